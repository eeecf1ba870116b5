/*
 * Tests the e-shop home: its content list of banner, category, goods and tab rows, adding a goods
 * to the cart and opening the cart dialog, and the scan button leading through a QR result to a
 * shop payment screen. Permissions are granted on the application before the home starts, location
 * for the content test and camera for the scan test, so the screen already holds them when it
 * asks.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.yzq.zxinglibrary.android.CaptureActivity;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.learn.dialog.ShoppingCartDialog;
import com.zendatra.bjt.tkactivity.UserPayForShopActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The e-shop home, opened from a ShopType 1 cart, order or coupon row (no extras). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwHomeTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void homeShowsItsRowsAndTheFirstCategorysGoodsAndAddsToTheCart() throws Exception {
        Steps.resetServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Steps.logIn();
        EwHomeActivity home = Steps.start(EwHomeActivity.class);
        // The home is polled until the last goods text appears, then settled so that remaining
        // layout and requests finish before children are read by index.
        Steps.waitUntil(() -> Steps.texts(home).contains("巧克力夹心饼干"));
        Steps.settle();

        // Children of contentPanel are read by position: 0 is the banner, 1 the categories, 2 and
        // 3 goods rows, 4 the category tabs with the first category's children, and 5 that
        // category's goods.
        RecyclerView list = home.findViewById(R.id.contentPanel);
        assertEquals(1, ((BGABanner) list.getChildAt(0).findViewById(R.id.home_banner)).getItemCount());
        assertEquals(List.of("休闲零食", "酒水饮料", "日用百货"), Steps.texts(list.getChildAt(1)));
        assertEquals(List.of("奶盐苏打饼干", "￥8.5", "￥9.9", "每日坚果", "￥29.9", "￥35.0", "巧克力夹心饼干", "￥6.5"), Steps.texts(list.getChildAt(2)));
        assertEquals(List.of("可乐 330ml", "￥3.0", "￥3.5", "矿泉水 550ml", "￥2.0"), Steps.texts(list.getChildAt(3)));
        // The first category's tab and its children, then its goods from page 0.
        assertEquals(List.of("休闲零食", "酒水饮料", "日用百货", "饼干糕点", "坚果炒货"), Steps.texts(list.getChildAt(4)));
        View goods = list.getChildAt(5);
        assertEquals(List.of("奶盐苏打饼干", "￥8.5", "￥9.9", "巧克力夹心饼干", "￥6.5"), Steps.texts(goods));

        goods.findViewById(R.id.vAddBtn1).performClick();
        Steps.settle();
        View cart = home.findViewById(R.id.vCartBtn);
        // The cart button shows the count, then the total: one 奶盐苏打饼干 at 8.5.
        assertEquals(List.of("1", "8.5"), Steps.texts(cart));

        cart.performClick();
        Steps.settle();
        // The cart opens as a ShoppingCartDialog fragment under the tag cartGoods.
        ShoppingCartDialog dialog = (ShoppingCartDialog) home.getSupportFragmentManager().findFragmentByTag("cartGoods");
        assertTrue(Steps.texts(dialog.getView()).containsAll(List.of("奶盐苏打饼干", "￥8.5", "去结算")));
    }

    @Test
    public void scanningAShopsPayCodeOpensItsPayment() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EwHomeActivity home = Steps.start(EwHomeActivity.class);
        home.findViewById(R.id.vScanBtn).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The scanner was started for a result, so its request is taken from the for-result list
        // and answered below.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();

        // The scanner result carries the scanned text under codedContent, and its ShopId=3 must
        // come out as the payment screen's ShopId extra of 3.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "ShopId=3&PayType=3"));
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(UserPayForShopActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("ShopId", 0));
    }
}
