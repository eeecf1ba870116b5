/*
 * Covers the cart, with goods from two shops, through CartActivity against a reset server. Each
 * test logs in and adds goods 6 to the cart at the server before starting the screen, and ends
 * with a new process. Deletions are checked both on screen and through getUserCart at the server.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendatra.bjt.Steps;
import com.zendatra.bjt.learn.business.MerchantActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: the cart across shops: its list, editing and deleting, settling a shop, and a row opening its shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CartTest {

    @Before
    public void setUp() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // Goods 6 is added on top of the server's reset cart, and the two-shop layout below
        // depends on it.
        Steps.serverCall("c=ewangBk&a=insGoodsCart&UserId=1&GoodsId=6");
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void cartListsEachShopWithItsGoodsAndTotals() {
        CartActivity cart = Steps.start(CartActivity.class);
        // Each shop's total adds packing and delivery to its goods: 15.0 + 0.5 + 2.0 = 17.5 for
        // the first shop.
        assertEquals(List.of("购物车", "编辑", "兔兔炸鸡（大学城店）", "满30减5，满50减10", "奥尔良鸡腿堡", "x1", "￥15.0", "包装费", "￥0.5",
                "配送费", "￥2.0", "合计", "￥17.5", "去结算", "阿香米线", "麻辣牛肉米线", "x1", "￥16.0", "￥18.0", "包装费", "￥1.0", "合计", "￥17.0", "去结算"),
                Steps.texts(cart));
    }

    @Test
    public void editingDeletesTheChosenGoodsAtTheServer() throws Exception {
        CartActivity cart = Steps.start(CartActivity.class);
        Steps.tap(cart, "编辑");
        Steps.tap(cart, "删除");
        // Confirming with nothing chosen gives a toast and closes the dialog without deleting.
        Steps.answer("删除");
        assertEquals("请选择删除商品", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Steps.tap(cart, "麻辣牛肉米线");
        Steps.tap(cart, "删除");
        Steps.answer("删除");
        assertFalse(Steps.texts(cart).contains("阿香米线"));
        // Removing the only goods of 阿香米线 removes the whole shop, and one cart entry is left at
        // the server.
        assertEquals(1, Steps.serverCall("c=ewangBk&a=getUserCart&UserId=1").getAsJsonArray("CartList").size());

        // Edit mode is entered again before the last goods can be chosen.
        Steps.tap(cart, "编辑");
        Steps.tap(cart, "奥尔良鸡腿堡");
        Steps.tap(cart, "删除");
        Steps.answer("删除");
        // With no goods left, the screen shows the empty-cart text and the server cart is empty.
        assertTrue(Steps.texts(cart).contains("购物车是空的"));
        assertEquals(0, Steps.serverCall("c=ewangBk&a=getUserCart&UserId=1").getAsJsonArray("CartList").size());
    }

    @Test
    public void aShopBelowItsMinimumShowsWhatIsStillMissing() throws Exception {
        Steps.serverCall("c=ewangBk&a=insGoodsCart&UserId=1&GoodsId=7");
        CartActivity cart = Steps.start(CartActivity.class);
        // Adding goods 7 leaves a shop under its minimum order, and the shop shows the 8.0 still
        // missing.
        assertTrue(Steps.texts(cart).contains("差8.0元起送"));
    }

    @Test
    public void settlingAShopOpensItsOrderFormAndARowOpensTheShop() {
        CartActivity cart = Steps.start(CartActivity.class);
        Steps.tap(cart, "去结算");
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(WriteOrderActivity.class.getName(), order.getComponent().getClassName());
        // 去结算 is tapped on the first shop, so the order form gets ShopId 1.
        assertEquals(1, order.getIntExtra("ShopId", 0));

        Steps.tap(cart, "麻辣牛肉米线");
        Intent shop = shadowOf(cart).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), shop.getComponent().getClassName());
        // Tapping a goods row outside edit mode opens that goods' shop, which is shop 2 here.
        assertEquals(2, shop.getIntExtra("ShopId", 0));
    }
}
