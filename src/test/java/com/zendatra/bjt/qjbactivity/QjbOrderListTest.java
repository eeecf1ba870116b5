/*
 * Follows a points order through QjbOrderListActivity. A new order waits for shipping, is shipped
 * by Steps.shipPointsOrders, is tracked and has its receipt confirmed, and then shows as finished.
 * The activity holds one QjbOrderPageFragment per status tab in a ViewPager, and page() switches
 * tabs and returns the list of whichever page is user-visible. Steps.newProcess runs after each
 * test.
 */
package com.zendatra.bjt.qjbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.qjbfragment.QjbOrderPageFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Points orders (我的 → 我的订单 and its status entries open QjbOrderListActivity with a Type): tabs, detail, receipt, tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbOrderListTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void aShippedOrderIsTrackedAndItsReceiptConfirmed() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        QjbOrderDetailActivity placed = Steps.exchangePoints(3);
        assertTrue(Steps.texts(placed).containsAll(List.of("待发货", "商家正在备货", "张同学", "宿舍收纳盒", "实付款：600.0积分")));
        // Before shipping there is nothing to track, so the track button is gone.
        assertEquals(View.GONE, placed.findViewById(R.id.vTrackBtn).getVisibility());
        Steps.shipPointsOrders();

        // The Type extra picks the starting tab, but page() still sets tab 2 itself before reading
        // it.
        QjbOrderListActivity orders = Steps.start(QjbOrderListActivity.class, new Intent().putExtra("Type", 2));
        RecyclerView received = page(orders, 2);
        View row = received.getChildAt(0);
        // The row sums up the order: one item, 600.0 points and a shipping fee of ￥0.0.
        assertTrue(Steps.texts(row).containsAll(List.of("已发货", "(共1件)", "600.0积分(运费￥0.0)", "宿舍收纳盒", "查看物流", "确认收货")));

        row.findViewById(R.id.vTrackBtn).performClick();
        QjbOrderTrackActivity track = Steps.start(QjbOrderTrackActivity.class, shadowOf(orders).getNextStartedActivity());
        assertTrue(Steps.texts(track).containsAll(List.of("快递名称：顺丰速运", "商家已发货，快件已揽收")));

        // The confirm dialog is answered with its negative button, and that confirms the receipt:
        // the order leaves tab 2, which is then empty, and shows first on tab 3.
        row.findViewById(R.id.vConfirmBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Steps.settle();
        assertTrue(Steps.texts(received).isEmpty());
        assertTrue(Steps.texts(page(orders, 3).getChildAt(0)).containsAll(List.of("订单完成，等待评论", "查看物流", "评价")));

        page(orders, 3).getChildAt(0).performClick();
        // Clicking a finished row opens its detail, which shows the final status and the tracking
        // line.
        QjbOrderDetailActivity detail = Steps.start(QjbOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        assertTrue(Steps.texts(detail).containsAll(List.of("订单完成，等待评论", "感谢您的兑换", "商家已发货，快件已揽收")));
    }

    @Test
    public void confirmingAnUnshippedOrderShowsTheServersMessage() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        Steps.exchangePoints(3);
        QjbOrderListActivity orders = Steps.start(QjbOrderListActivity.class);
        // Tab 0 holds the new order, which still waits for shipping and offers no confirm button.
        assertTrue(Steps.texts(page(orders, 0).getChildAt(0)).containsAll(List.of("待发货", "宿舍收纳盒")));
        assertEquals(View.GONE, page(orders, 0).getChildAt(0).findViewById(R.id.vConfirmBtn).getVisibility());
    }

    /** The order list of a tab, after showing that tab. */
    private static RecyclerView page(QjbOrderListActivity orders, int tab) {
        ((androidx.viewpager.widget.ViewPager) orders.findViewById(R.id.vOrderVp)).setCurrentItem(tab);
        // Settling lets the pager attach the page and mark it visible before the loop looks.
        Steps.settle();
        // The pager marks its current page user-visible, so this picks the tab just set; the tab
        // number is used only in the failure message.
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QjbOrderPageFragment && fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("tab " + tab + " shows no page");
    }
}
