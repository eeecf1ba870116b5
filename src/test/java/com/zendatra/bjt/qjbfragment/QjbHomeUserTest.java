/*
 * Robolectric tests open the points shop, switch to bottom item 3 and check the user tab. When
 * logged in, the card shows the server's user name, points and balance, and each entry button is
 * tapped in turn and must start the named screen. When signed out, the card reads 登录/注册 and an
 * entry opens the login screen instead.
 */
package com.zendatra.bjt.qjbfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.qjbactivity.MainActivity;
import com.zendatra.bjt.test.view.BottomBar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The points shop's 我的 tab: the user's card from the server and each entry's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class QjbHomeUserTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void showsTheUsersCardAndEachEntryOpensItsScreen() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        View tab = userTab();
        // These are the reset server's user name, points 5000.00 and balance ￥200.00.
        assertTrue(Steps.texts(tab).containsAll(List.of("兔兔同学", "5000.00", "￥200.00")));

        // The map links button ids to class names under com.zendatra.bjt, and LinkedHashMap keeps
        // insertion order as the tap order, so a failure names the first entry that broke.
        Map<Integer, String> entries = new LinkedHashMap<>();
        entries.put(R.id.vUserMsgBtn, "tkactivity.UserDetailActivity");
        entries.put(R.id.vSettingBtn, "tkactivity.SettingActivity");
        entries.put(R.id.vPayCodeBtn, "tkactivity.BarcodePayActivity");
        entries.put(R.id.vChangeBtn, "tkactivity.ChangeActivity");
        entries.put(R.id.vMoreOrderBtn, "qjbactivity.QjbOrderListActivity");
        entries.put(R.id.vTuiBtn, "qjbactivity.QjbOrderTuiActivity");
        entries.put(R.id.vAddressBtn, "tkactivity.MyAddressActivity");
        entries.put(R.id.vPayOrderBtn, "tkactivity.UserPayActivity");
        entries.put(R.id.vRedPacketBtn, "tkactivity.CouponRecordActivity");
        entries.put(R.id.vFeedbackBtn, "tkactivity.FeedbackActivity");
        entries.put(R.id.vShopCollectBtn, "tkactivity.ShopCollectActivity");
        entries.put(R.id.vShopBrowseBtn, "tkactivity.ShopBrowseActivity");
        entries.put(R.id.vGoodsCollectBtn, "ewactivity.EwGoodsCollectActivity");
        entries.put(R.id.vGoodsBrowseBtn, "ewactivity.EwGoodsBrowseActivity");
        entries.put(R.id.vGoodsCommentBtn, "ewactivity.EwGoodsCommentListActivity");
        entries.put(R.id.vUserIntegralBtn, "qjbactivity.QjbUserIntegralActivity");
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            tab.findViewById(entry.getKey()).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity returns null when a tap starts nothing, and this message
            // names the entry before the class check could throw.
            assertNotNull(entry.getValue() + " opens nothing", opened);
            assertEquals("com.zendatra.bjt." + entry.getValue(), opened.getComponent().getClassName());
        }
        // The second order-status button opens the order list with Type 2.
        tab.findViewById(R.id.vOrder2Btn).performClick();
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("Type", 0));
    }

    @Test
    public void signedOutTheCardAsksToLogInAndAnEntryOpensTheLogin() throws Exception {
        // No logIn call comes first, so the tab shows the signed-out card.
        View tab = userTab();
        assertTrue(Steps.texts(tab).contains("登录/注册"));
        // A signed-out tap on an entry goes to LoginActivity instead of the entry's own screen.
        tab.findViewById(R.id.vGoodsCollectBtn).performClick();
        assertEquals("com.zendatra.bjt.tkactivity.LoginActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static View userTab() {
        MainActivity shop = Steps.start(MainActivity.class);
        ((BottomBar) shop.findViewById(R.id.bottomBar)).getItem(3).performClick();
        Steps.settle();
        MainFragment main = (MainFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        return main.findChildFragment(QjbHomeUserFragment.class).getView();
    }
}
