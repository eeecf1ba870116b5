/*
 * Robolectric tests drive the return flow for points orders through its screens. In the first
 * test, the goods tab lists a shipped order with 申请售后 and the write screen takes a reason and a
 * photo and submits. After that, tab 0 shows 已申请 and tab 1 lists the request; once a server call
 * handles it, the detail screen shows the review message. The second test submits with no reason
 * and expects a refusal. The page helper switches the ViewPager, then reads the list of whichever
 * fragment is visible.
 */
package com.zendatra.bjt.qjbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Points returns (我的 → 售后 opens QjbOrderTuiActivity): the request with a reason and a photo, the lists, the detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbOrderTuiTest {

    @After
    public void leave() {
        // JUnit runs this after every test, whether it passed or failed, so each test ends with
        // Steps.newProcess().
        Steps.newProcess();
    }

    @Test
    public void aReturnWithAReasonAndAPhotoIsListedAndShown() throws Exception {
        // These steps come before Steps.start, so the list loads after the order is exchanged and
        // shipped; row 0 of tab 0 is then expected to hold the cup, quantity 1 and 申请售后.
        Steps.resetServer();
        Steps.logIn();
        Steps.exchangePoints(1);
        Steps.shipPointsOrders();
        QjbOrderTuiActivity returns = Steps.start(QjbOrderTuiActivity.class);
        View goods = page(returns, 0).getChildAt(0);
        assertTrue(Steps.texts(goods).containsAll(List.of("不锈钢保温杯 500ml", "数量：1", "申请售后")));

        goods.findViewById(R.id.vApplyTuiBtn).performClick();
        // In Robolectric the click only records an intent on the shadow, so the write screen is
        // started by hand from getNextStartedActivity and gets the extras the list built.
        QjbOrderTuiWriteActivity write = Steps.start(QjbOrderTuiWriteActivity.class, shadowOf(returns).getNextStartedActivity());
        assertTrue(Steps.texts(write).contains("不锈钢保温杯 500ml"));
        ((TextView) write.findViewById(R.id.vReasonEdit)).setText("杯盖漏水");
        ((RecyclerView) write.findViewById(R.id.vImagesRv)).getChildAt(0).performClick();
        // Steps.pickPhoto follows the tap on the first cell of the image list, the order in which
        // a user adds a photo.
        Steps.pickPhoto();
        write.findViewById(R.id.vSubmitBtn).performClick();
        // Submitting finishes later than the click, so the test waits on isFinishing before
        // reading the latest toast.
        Steps.waitUntil(write::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // A fresh start reloads both tabs, where the submitted request must now appear.
        QjbOrderTuiActivity again = Steps.start(QjbOrderTuiActivity.class);
        assertTrue(Steps.texts(page(again, 0).getChildAt(0)).contains("已申请"));
        assertTrue(Steps.texts(page(again, 1).getChildAt(0)).containsAll(List.of("不锈钢保温杯 500ml", "数量：1")));

        // The review message is URL-encoded as UTF-8 so its Chinese characters and full-width
        // comma survive the query string; the detail screen must later show it after 审核留言：.
        Steps.serverCall("c=shop&a=handleReturn&OrderGoodsId=1&Message=" + URLEncoder.encode("同意退货，请寄回", StandardCharsets.UTF_8));
        QjbOrderTuiActivity handled = Steps.start(QjbOrderTuiActivity.class);
        // The first row of the list holds its own inner list of goods, and a tap on its first
        // child opens the detail screen.
        RecyclerView goodsRows = page(handled, 0).getChildAt(0).findViewById(R.id.vRecyclerView);
        goodsRows.getChildAt(0).performClick();
        QjbOrderTuiDetailActivity detail = Steps.start(QjbOrderTuiDetailActivity.class, shadowOf(handled).getNextStartedActivity());
        assertTrue(Steps.texts(detail).containsAll(List.of("不锈钢保温杯 500ml", "数量：1", "审核留言：同意退货，请寄回")));
    }

    @Test
    public void anEmptyReasonIsRefusedAndTheSpinnerCloses() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        Steps.exchangePoints(1);
        Steps.shipPointsOrders();
        // The write screen is started directly with OrderGoodsId 1, skipping the list, and submit
        // is pressed while the reason field is still empty.
        QjbOrderTuiWriteActivity write = Steps.start(QjbOrderTuiWriteActivity.class, new Intent().putExtra("OrderGoodsId", 1));
        write.findViewById(R.id.vSubmitBtn).performClick();
        // The refusal toast may arrive after the click returns, hence the wait; the screen must
        // then stay open and the latest dialog must be closed.
        Steps.waitUntil(() -> "请填写退货原因".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(write.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The list of a tab, after showing that tab. */
    private static RecyclerView page(QjbOrderTuiActivity returns, int tab) {
        ((ViewPager) returns.findViewById(R.id.vOrderVp)).setCurrentItem(tab);
        // Settling lets the pager attach and show the chosen tab's fragment before the search.
        Steps.settle();
        for (Fragment fragment : returns.getSupportFragmentManager().getFragments()) {
            // The page counts as current only if its fragment has the user-visible hint set and a
            // view; ViewPager adapters set that hint on the selected page.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        // Fails the test when, after settling, no visible fragment has a view.
        throw new AssertionError("tab " + tab + " shows no page");
    }
}
