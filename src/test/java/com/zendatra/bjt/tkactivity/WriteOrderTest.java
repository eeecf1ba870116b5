/*
 * Drives the order form, opened the way a shop's settle opens it. The address, delivery time and
 * coupon are picked from dialogs and the remark from its own screen, then the test checks the
 * form's texts, the order the server stored and the pay screen that opens. The other tests pay an
 * immediate order, pick a coupon below its minimum and submit an empty cart. dialog() reads
 * whichever dialog opened last, so each pick must directly follow the click that opened its
 * dialog.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: placing an order: the order form's address, delivery time, coupon and remark, then the order and its payment screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WriteOrderTest {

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
    public void theFormsChoicesMakeTheOrderThenItsPaymentScreenOpens() throws Exception {
        // The address is stored on the server first so it is among the address dialog's choices;
        // its non-ASCII fields are URL-encoded as UTF-8.
        Steps.serverCall("c=take&a=editAddress&UserId=1&Name=" + URLEncoder.encode("李同学", StandardCharsets.UTF_8)
                + "&Phone=13900000001&Sex=1&FloorId=2&StoreyId=3&RoomId=4&Address=" + URLEncoder.encode("宿舍楼下", StandardCharsets.UTF_8));
        // Goods 4 is put in the cart before the form loads it.
        Steps.serverCall("c=ewangBk&a=insGoodsCart&UserId=1&GoodsId=4");
        WriteOrderActivity form = Steps.start(WriteOrderActivity.class, settleOf(1));
        // Before any choice, the form shows the default address, immediate delivery, no coupon and
        // a total of 23.5.
        assertTrue(Steps.texts(form).containsAll(List.of("张同学(先生)      13800000000", "立即送达", "大约30分钟送达", "奥尔良鸡腿堡",
                "柠檬红茶", "请选择优惠券", "口味、偏好等要求", "￥23.5")));

        form.findViewById(R.id.vSelectAddressLayout).performClick();
        Steps.settle();
        Steps.tap(dialog(), "示例大学（花溪校区）-2号宿舍楼-1单元-301     宿舍楼下");
        form.findViewById(R.id.vPeiSongTimeBtn).performClick();
        Steps.settle();
        // The day is picked before the time slot, which is tapped in the same dialog.
        Steps.tap(dialog(), "明天");
        Steps.tap(dialog(), "09:00-09:30");
        form.findViewById(R.id.vUserCouponLayout).performClick();
        Steps.settle();
        Steps.tap(dialog(), "满20减4");
        form.findViewById(R.id.vBeiZhuBtn).performClick();
        // The remark screen is started with the very Intent the form sent, and receiveResult
        // delivers its result back as the system would.
        Intent remark = shadowOf(form).getNextStartedActivity();
        AddOrderBeiZhuActivity remarkScreen = Steps.start(AddOrderBeiZhuActivity.class, remark);
        Steps.tap(remarkScreen, "不吃辣");
        Steps.tap(remarkScreen, "保存");
        shadowOf(form).receiveResult(remark, shadowOf(remarkScreen).getResultCode(), shadowOf(remarkScreen).getResultIntent());
        Steps.settle();
        // Sex=1 shows as 女士, and the coupon takes 4.0 off: 23.5 − 4.0 = 19.5. The remark comes
        // back with a trailing space.
        assertTrue(Steps.texts(form).containsAll(List.of("李同学(女士)      13900000001", "指定时间", "明天09:00-09:30", "-￥4.0",
                "不吃辣 ", "￥19.5")));

        form.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The OrderId extra falls back to 0 if missing.
        JsonObject order = Steps.serverCall("c=take&a=getOrderDetail&UserId=1&OrderId=" + pay.getIntExtra("OrderId", 0)).getAsJsonObject("OrderObj");
        // The server stores the slot without its day, the remark with its trailing space, and the
        // coupon and final amounts as text.
        assertEquals(List.of("李同学", "09:00-09:30", "不吃辣 ", "4.0", "19.5"), List.of(order.get("UserName").getAsString(),
                order.get("YuPeiSongTime").getAsString(), order.get("BeiZhu").getAsString(), order.get("CouponPrice").getAsString(),
                order.get("FianlPrice").getAsString()));
        assertTrue(Steps.texts(Steps.start(PayActivity.class, pay)).containsAll(List.of("￥19.5", "兔兔炸鸡（大学城店）")));
    }

    @Test
    public void anOrderSentAtOnceShowsSoInItsDetail() {
        // With nothing changed, the order goes out for immediate delivery.
        WriteOrderActivity form = Steps.start(WriteOrderActivity.class, settleOf(1));
        form.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        PayActivity pay = Steps.start(PayActivity.class, shadowOf(form).getNextStartedActivity());
        Steps.tap(pay, "确认支付");
        // Confirming payment makes the pay screen start the order detail, which is opened with
        // that Intent.
        OrderDetailActivity detail = Steps.start(OrderDetailActivity.class, shadowOf(pay).getNextStartedActivity());
        assertTrue(Steps.texts(detail).contains("立即配送"));
    }

    @Test
    public void aCouponBelowItsMinimumIsRefused() {
        // Without the goods added in the first test, the cart stays below the coupon's 20.0
        // minimum.
        WriteOrderActivity form = Steps.start(WriteOrderActivity.class, settleOf(1));
        form.findViewById(R.id.vUserCouponLayout).performClick();
        Steps.settle();
        assertTrue(Steps.texts(dialog()).containsAll(List.of("满20减4", "满20.0可用")));
        Steps.tap(dialog(), "满20减4");
        assertEquals("不能使用该优惠券", ShadowToast.getTextOfLatestToast());
        // The prompt still shows, so the refused coupon was not applied.
        assertTrue(Steps.texts(form).contains("请选择优惠券"));
    }

    @Test
    public void anOrderOfAnEmptyCartShowsTheServersError() {
        // Shop 2 has nothing in user 1's cart here.
        WriteOrderActivity form = Steps.start(WriteOrderActivity.class, settleOf(2));
        form.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        assertEquals("1购物车是空的", ShadowToast.getTextOfLatestToast());
        // When the server refuses, no pay screen is started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** The Intent a shop's settle sends. */
    private static Intent settleOf(int shopId) {
        // Besides ShopId, the form gets the shop's latitude and longitude, the same for every shop
        // in these tests.
        return new Intent().putExtra("ShopId", shopId).putExtra("ShopLat", 26.413).putExtra("ShopLng", 106.671);
    }

    private static View dialog() {
        // The decor view covers the whole dialog window, so texts and taps search all of it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
