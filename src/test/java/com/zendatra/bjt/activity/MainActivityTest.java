/*
 * Starts the main screen with fine location granted and checks each bottom tab by a text that only
 * its page shows, including a return to the first tab and a tab with no page. The second test
 * seeds the server with a logged-in user and cart entries through Steps before it opens the cart
 * tab.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other version's launcher: each tab shows its page, the first one again after the others. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabShowsItsPageAndTheFirstAgain() {
        // The location grant is made before the activity starts, so it is already in place when
        // the screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Steps.start(MainActivity.class);
        assertTrue(Steps.texts(main).contains("搜索商品"));

        main.findViewById(R.id.main_tab_2).performClick();
        Steps.settle();
        assertTrue(Steps.texts(main).contains("休闲零食"));

        main.findViewById(R.id.main_tab_3).performClick();
        Steps.settle();
        assertTrue(Steps.texts(main).contains("大学城美食地图"));

        main.findViewById(R.id.main_tab_4).performClick();
        Steps.settle();
        assertTrue(Steps.texts(main).contains("结算"));

        main.findViewById(R.id.main_tab_1).performClick();
        Steps.settle();
        assertTrue(Steps.texts(main).contains("搜索商品"));

        // 我的 has no page here: the home stays shown.
        main.findViewById(R.id.main_tab_5).performClick();
        Steps.settle();
        assertTrue(Steps.texts(main).contains("搜索商品"));
    }

    @Test
    public void theCartTabTotalsTheSelectedGoods() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        // The same goods is added to user 1's cart twice, so the cart holds two of goods 9.
        Steps.serverCall("c=ewangBk&a=insGoodsCart&UserId=1&GoodsId=9");
        Steps.serverCall("c=ewangBk&a=insGoodsCart&UserId=1&GoodsId=9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Steps.start(MainActivity.class);
        main.findViewById(R.id.main_tab_4).performClick();
        Steps.settle();
        // Goods 9 costs 8.5, as the collected-goods list shows, so two of it total 2 × 8.5 =
        // 17.0元.
        assertEquals("17.0元", ((TextView) main.findViewById(R.id.list_price_sum)).getText().toString());
        // Steps.newProcess() runs after the assertion, as the last step of this logged-in test.
        Steps.newProcess();
    }
}
