/*
 * Covers the coupon screen, whose pager has three tabs (unused, used, expired), against a reset
 * server with the user logged in. page() reads a tab's fragment view through the pager adapter's
 * getItem. The test reads the unused tab, taps coupons to open their shops, then uses one coupon
 * at the server and deletes another. Last it checks that the other two tabs list the used and the
 * expired coupons.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.ewactivity.EwHomeActivity;
import com.zendatra.bjt.learn.business.MerchantActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: my coupons in three tabs (unused, used, expired): their lists, deleting, and using one in its shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CouponRecordTest {

    @Before
    public void setUp() throws Exception {
        Steps.resetServer();
        Steps.logIn();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void unusedCouponsOpenTheirShopAndAreDeletedThenTheUsedAndExpiredTabsList() throws Exception {
        CouponRecordActivity coupons = Steps.start(CouponRecordActivity.class);
        assertEquals(List.of("4.0", "满20.0可用", "兔兔炸鸡（大学城店）", "满20减4", "有效期：2099-12-31前有效", "使用说明",
                "3.0", "满15.0可用", "E网便利超市", "平台通用券", "有效期：永久", "使用说明", "没有更多了"), Steps.texts(page(coupons, 0)));
        // A shop coupon opens MerchantActivity for its shop, and the platform coupon opens
        // EwHomeActivity.
        Steps.tap(page(coupons, 0), "满20减4");
        Intent shop = shadowOf(coupons).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("ShopId", 0));
        Steps.tap(page(coupons, 0), "平台通用券");
        assertEquals(EwHomeActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());

        Steps.serverCall("c=ewangBk&a=insGoodsCart&UserId=1&GoodsId=4");
        // The order is placed with user coupon 1, which moves 满20减4 from unused to used; the
        // screen is started again to load that.
        Steps.serverCall("c=take&a=insOrder&UserId=1&ShopId=1&UserCouponId=1");
        coupons = Steps.start(CouponRecordActivity.class);
        Steps.tap(coupons, "编辑");
        Steps.tap(page(coupons, 0), "平台通用券");
        Steps.tap(page(coupons, 0), "删除");
        assertTrue(Steps.texts(page(coupons, 0)).contains("暂无优惠券，点击刷新"));
        // Deleting the last unused coupon empties the tab on screen and the Type=0 list at the
        // server.
        assertEquals(0, Steps.serverCall("c=ewangBk&a=getMyCouponList&UserId=1&Type=0").getAsJsonArray("CouponList").size());

        Steps.tap(coupons, "使用记录");
        assertTrue(Steps.texts(page(coupons, 1)).containsAll(List.of("满20减4", "兔兔炸鸡（大学城店）", "有效期：2099-12-31前有效")));
        Steps.tap(coupons, "已经过期");
        assertTrue(Steps.texts(page(coupons, 2)).containsAll(List.of("满30减6", "鲜果时光水果店", "有效期：2023-12-31前有效")));
    }

    private static View page(CouponRecordActivity coupons, int tab) {
        // The pager's adapter is a FragmentPagerAdapter, and its getItem gives the fragment for
        // the tab index.
        ViewPager pager = coupons.findViewById(R.id.vCouponVp);
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }
}
