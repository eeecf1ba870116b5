/*
 * Robolectric tests drive the points cart, both as the cart tab inside MainActivity and as the
 * standalone cart screen. Each test resets the server, logs in and fills the cart with
 * Steps.addToPointsCart before opening it. The tests then tap counts, ticks, settle and delete,
 * and check the totals line and the buy button text. placeOrder completes an order from the intent
 * that 结算 recorded, after which the cart that is still open must show empty. The cartTab, totals
 * and text helpers find the cart view and read its TextViews.
 */
package com.zendatra.bjt.qjbfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.qjbactivity.MainActivity;
import com.zendatra.bjt.qjbactivity.QjbGoodsCartActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderActivity;
import com.zendatra.bjt.test.view.BottomBar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The points cart: the points shop's cart tab (QjbCartFragment) and the cart screen (QjbGoodsCartActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbCartTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void countsAndTicksChangeTheSumAndSettleOpensTheOrder() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // Goods 1 costs 1200 and goods 3 costs 600 积分, so the two rows give 2 items and 1200 + 600
        // = 1800.
        Steps.addToPointsCart(1);
        Steps.addToPointsCart(3);
        View tab = cartTab();
        RecyclerView rows = tab.findViewById(R.id.vCartRv);
        assertEquals(List.of("商品总数：2件", "1800.0积分"), totals(tab));

        // Raising the second row to 2 adds another 600, making 3 items and 1800 + 600 = 2400.
        rows.getChildAt(1).findViewById(R.id.vCountAddBtn).performClick();
        Steps.settle();
        assertEquals("2", text(rows.getChildAt(1), R.id.vBuyCountText));
        assertEquals(List.of("商品总数：3件", "2400.0积分"), totals(tab));

        // Unticking the first row removes its 1200, leaving 2 items and 2400 − 1200 = 1200.
        rows.getChildAt(0).findViewById(R.id.vSelectLayout).performClick();
        Steps.settle();
        assertEquals(List.of("商品总数：2件", "1200.0积分"), totals(tab));

        tab.findViewById(R.id.vBuyBtn).performClick();
        // Only the target class of the started screen is checked, not its extras.
        assertEquals("com.zendatra.bjt.qjbactivity.QjbOrderActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAnOrderOfTheCartTheTabIsEmpty() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        Steps.addToPointsCart(1);
        View tab = cartTab();
        tab.findViewById(R.id.vBuyBtn).performClick();
        // The order is placed while this tab view is still held, so the checks below read the same
        // view after it empties.
        placeOrder(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(List.of(), Steps.texts(tab.findViewById(R.id.vCartRv)));
        assertEquals(List.of("商品总数：0件", "0.0积分"), totals(tab));
        // With nothing selected, the buy button reads 请选择商品.
        assertEquals("请选择商品", text(tab, R.id.vBuyBtn));
    }

    @Test
    public void tooFewPointsStopSettlingAndACountStaysAtLeastOne() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // Two adds of goods 2 make one row of count 2, since one minus later fixes the button; the
        // sum exceeds the user's points, so the button reads 积分不足.
        Steps.addToPointsCart(2);
        Steps.addToPointsCart(2);
        View tab = cartTab();
        assertEquals("积分不足", text(tab, R.id.vBuyBtn));
        tab.findViewById(R.id.vBuyBtn).performClick();
        // While points fall short, tapping the button starts nothing, so the shadow's queue stays
        // empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        RecyclerView rows = tab.findViewById(R.id.vCartRv);
        // One minus brings the row to 1 and the sum within the points, so the button turns to 结算.
        rows.getChildAt(0).findViewById(R.id.vCountDescBtn).performClick();
        Steps.settle();
        assertEquals("结算", text(tab, R.id.vBuyBtn));
        // A second minus at count 1 is refused with a toast, and the count stays 1.
        rows.getChildAt(0).findViewById(R.id.vCountDescBtn).performClick();
        Steps.settle();
        assertEquals("1数量不能少于1件", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(rows.getChildAt(0), R.id.vBuyCountText));
    }

    @Test
    public void theCartScreenDeletesTheTickedRows() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        Steps.addToPointsCart(1);
        Steps.addToPointsCart(3);
        QjbGoodsCartActivity cart = Steps.start(QjbGoodsCartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.vCartRv);
        cart.findViewById(R.id.vEditCartBtn).performClick();
        Steps.settle();
        // A count changed while editing reloads the rows, which stay in edit mode.
        rows.getChildAt(1).findViewById(R.id.vCountAddBtn).performClick();
        Steps.settle();
        // Ticking row 0, the cup, marks it for deletion; the box in row 1 must stay after the
        // dialog is confirmed.
        rows.getChildAt(0).findViewById(R.id.vSelectLayout).performClick();
        cart.findViewById(R.id.vDelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        List<String> left = Steps.texts(rows);
        assertTrue(left.contains("宿舍收纳盒"));
        assertFalse(left.contains("不锈钢保温杯 500ml"));
    }

    @Test
    public void afterAnOrderFromTheCartScreenItIsEmpty() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        Steps.addToPointsCart(1);
        QjbGoodsCartActivity cart = Steps.start(QjbGoodsCartActivity.class);
        cart.findViewById(R.id.vBuyBtn).performClick();
        // Here the intent is read from the cart activity's own shadow, not the application's.
        placeOrder(shadowOf(cart).getNextStartedActivity());

        // The activity's content view is passed so totals and text can search it as they search
        // the tab; this screen shows the sum as ￥0.0, not in 积分.
        View screen = cart.findViewById(android.R.id.content);
        assertEquals(List.of(), Steps.texts(screen.findViewById(R.id.vCartRv)));
        assertEquals(List.of("商品总数：0件", "￥0.0"), totals(screen));
        assertEquals("请选择商品", text(screen, R.id.vBuyBtn));
    }

    /** Places the order that 结算 opened: 确认兑换, then yes. */
    private static void placeOrder(Intent settle) {
        // The order screen is started from the recorded intent, 确认兑换 is tapped and the dialog
        // accepted; the success toast must read 购买成功.
        QjbOrderActivity order = Steps.start(QjbOrderActivity.class, settle);
        order.findViewById(R.id.vSureBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
    }

    private static View cartTab() {
        // Bottom item 2 is the cart, and its fragment is looked up as a child of the MainFragment
        // placed in fl_container.
        MainActivity shop = Steps.start(MainActivity.class);
        ((BottomBar) shop.findViewById(R.id.bottomBar)).getItem(2).performClick();
        Steps.settle();
        MainFragment main = (MainFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        return main.findChildFragment(QjbCartFragment.class).getView();
    }

    private static List<String> totals(View tab) {
        // The item count comes first and the sum second, the order in which the assertions list
        // them.
        return List.of(text(tab, R.id.vBuyCountAllText), text(tab, R.id.vAllPriceText));
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
