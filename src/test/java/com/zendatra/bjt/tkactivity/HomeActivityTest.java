/*
 * Drives HomeActivity and ChildHomeActivity under Robolectric through the Steps helpers. Each test
 * starts a screen, clicks tab views or dispatches touches, and then checks the visible texts, the
 * latest toast or a view's animation. Content that loads asynchronously is polled with
 * Steps.waitUntil, while plain tab switches call Steps.settle before asserting. Location
 * permission is granted before the home screens start.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The video launcher of another version: its five tabs, the first one shown again. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachTabShowsItsPageAndTheFirstAgain() {
        // The permission is granted on the application's shadow before the activity is created, so
        // it is already held when the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Steps.newProcess();
        HomeActivity home = Steps.start(HomeActivity.class);
        // The first tab's content arrives asynchronously, so the test polls for one of its texts
        // instead of asserting straight after start.
        Steps.waitUntil(() -> Steps.texts(home).contains("现炸炸鸡，咔嚓脆"));

        home.findViewById(R.id.vTkHomeTab2).performClick();
        Steps.settle();
        assertTrue(Steps.texts(home).contains("搜索商品"));

        home.findViewById(R.id.vTkHomeTab3).performClick();
        Steps.settle();
        assertTrue(Steps.texts(home).contains("您未登录，请登录后查看订单"));

        home.findViewById(R.id.vTkHomeTab4).performClick();
        Steps.settle();
        assertTrue(Steps.texts(home).contains("登录/注册"));

        home.findViewById(R.id.vTkHomeTab5).performClick();
        Steps.waitUntil(() -> Steps.texts(home).contains("推荐商家"));
        RecyclerView shops = home.findViewById(R.id.vTkHomeRv);
        // Scrolling to the last adapter position makes the list bind its final rows. One of their
        // texts must then match the whole pattern: digits, a dot and one digit, as in 起送￥20.0.
        shops.scrollToPosition(shops.getAdapter().getItemCount() - 1);
        Steps.waitUntil(() -> Steps.texts(home).stream().anyMatch(text -> text.matches("起送￥\\d+\\.\\d")));

        home.findViewById(R.id.vTkHomeTab1).performClick();
        // The test waits here rather than settling, because the first page's text must come back
        // after the other four tabs were shown.
        Steps.waitUntil(() -> Steps.texts(home).contains("现炸炸鸡，咔嚓脆"));
    }

    @Test
    public void theFirstBannersShopsShowAndAScrollSlidesTheirCartAside() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Steps.newProcess();
        ChildHomeActivity child = Steps.start(ChildHomeActivity.class, new Intent().putExtra("ShopTkCategoryId", 135));
        Steps.waitUntil(() -> Steps.texts(child).contains("推荐商家"));
        // A down at (100, 500) and, 10 ms later, a move to (100, 400) make an upward drag of 100
        // pixels. The check only needs the cart button to have an animation set, not its
        // direction.
        child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        child.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertNotNull(child.findViewById(R.id.vCartBtn).getAnimation());
    }

    @Test
    public void anOrderCancelledOnTheOrdersTabShownAgainReloadsItsList() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // The unpaid order is created on the server before the screen opens, so the orders tab has
        // something to cancel.
        Steps.serverCall("c=take&a=insOrder&UserId=1&ShopId=1");
        HomeActivity home = Steps.start(HomeActivity.class);
        home.findViewById(R.id.vTkHomeTab3).performClick();
        Steps.settle();
        // Going to tab four and back to tab three shows the orders page a second time, and the
        // cancel happens on that second showing.
        home.findViewById(R.id.vTkHomeTab4).performClick();
        Steps.settle();
        home.findViewById(R.id.vTkHomeTab3).performClick();
        Steps.settle();
        Steps.tap(home, "取消订单");
        Steps.answer("确定");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The unpaid status text must be gone after the cancel.
        assertFalse(Steps.texts(home).contains("等待支付"));
        Steps.newProcess();
    }
}
