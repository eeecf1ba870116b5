/*
 * Creates one order for user 1 at shop 1 before each test and opens the payment screen on its id.
 * Paying by balance settles the order and opens its detail. Choosing WeChat sends a request that
 * the test reads from the captured SDK requests. Choosing Alipay is checked through the log and
 * then a failure toast. order() and balance() read the server after each step, so a refused
 * payment is shown to leave Pm_Pay at 0 and the balance unchanged.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job: paying an order on its payment screen: by balance, and up to WeChat's and Alipay's SDKs (Alipay, offline, answers that it failed). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PayTest {
    /**
     * Id of the order created in setUp; every test and order() use it.
     */
    private int orderId;

    @Before
    public void setUp() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // The order is created on the server before any screen opens, so the payment screen loads
        // a real order.
        orderId = Steps.serverCall("c=take&a=insOrder&UserId=1&ShopId=1").get("OrderId").getAsInt();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void balancePaysTheOrderAndItsDetailFollows() throws Exception {
        PayActivity pay = Steps.start(PayActivity.class, new Intent().putExtra("OrderId", orderId));
        List<String> texts = Steps.texts(pay);
        // The second text is the countdown, expected at 14 or 15 minutes left, since some seconds
        // may pass after the order is made.
        assertTrue(texts.get(1).matches("支付剩余时间  1[45]:\\d\\d"));
        // The order total of 17.5 appears with a currency sign, next to the shop, the order number
        // and all three pay methods.
        assertTrue(texts.containsAll(List.of("￥17.5", "兔兔炸鸡（大学城店）", order().get("OrderNo").getAsString(), "微信支付", "支付宝", "余额支付")));

        // No method is tapped first, and the detail afterwards names balance payment, so 200 minus
        // 17.5 leaves 182.5.
        Steps.tap(pay, "确认支付");
        OrderDetailActivity detail = Steps.start(OrderDetailActivity.class, shadowOf(pay).getNextStartedActivity());
        assertTrue(Steps.texts(detail).containsAll(List.of("等待商家接单", "支付方式", "余额支付")));
        assertEquals(182.5, balance(), 0.001);
    }

    @Test
    public void tooLittleBalanceShowsTheServersError() throws Exception {
        // A shop scan of 190 spends the balance down to 10, below the 17.5 order, before the
        // payment screen opens.
        String code = Steps.serverCall("c=ewangBk&a=getUserPayCode&UserId=1").get("PayCode").getAsString();
        Steps.serverCall("c=shop&a=posScan&ShopId=2&Money=190&PayCode=" + code);
        PayActivity pay = Steps.start(PayActivity.class, new Intent().putExtra("OrderId", orderId));
        Steps.tap(pay, "确认支付");
        assertEquals("1余额不足", ShadowToast.getTextOfLatestToast());
        // The refused order stays unpaid, with Pm_Pay still 0.
        assertEquals(0, order().get("Pm_Pay").getAsInt());
    }

    @Test
    public void weChatAndAlipayGetTheOrderTheServerMade() throws Exception {
        // The request list is fetched before the screen starts and read after the WeChat tap.
        List<BaseReq> wechat = Steps.weChatRequests();
        String orderNo = order().get("OrderNo").getAsString();
        PayActivity pay = Steps.start(PayActivity.class, new Intent().putExtra("OrderId", orderId));
        Steps.tap(pay, "微信支付");
        Steps.tap(pay, "确认支付");
        PayReq req = (PayReq) wechat.get(0);
        // The prepay id is expected to be wx followed by the order number, with a fixed app id and
        // package value.
        assertEquals(List.of("wx0000000000000000", "wx" + orderNo, "Sign=WXPay"), List.of(req.appId, req.prepayId, req.packageValue));

        Steps.tap(pay, "支付宝");
        Steps.tap(pay, "确认支付");
        // The Alipay order string is checked only in the log under the yl-edu tag, where it must
        // carry biz_content with the order number.
        assertTrue(ShadowLog.getLogsForTag("yl-edu").stream().anyMatch(log -> log.msg.contains("biz_content=" + orderNo)));
        Steps.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither SDK path pays the order or changes the balance.
        assertEquals(0, order().get("Pm_Pay").getAsInt());
        assertEquals(200.0, balance(), 0.001);
    }

    /**
     * Reads this test's order from the server's order detail for user 1.
     */
    private JsonObject order() throws Exception {
        return Steps.serverCall("c=take&a=getOrderDetail&UserId=1&OrderId=" + orderId).getAsJsonObject("OrderObj");
    }

    /**
     * Reads user 1's Money from the server's user detail.
     */
    private static double balance() throws Exception {
        return Steps.serverCall("c=ewangBk&a=getUserDetail&UserId=1").getAsJsonObject("UserObj").get("Money").getAsDouble();
    }
}
