/*
 * Covers the balance screen, a recharge handed to WeChat's SDK, the recharge records and the
 * payment history. Each test starts on a reset server with the user logged in, and ends with
 * Steps.newProcess. Requests to WeChat are collected by Steps.weChatRequests, so the payment
 * request can be checked without paying.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Job: the balance, a recharge up to WeChat's SDK, the recharge records and the payment history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BalanceTest {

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
    public void aRechargeReachesWeChatAndTheBalanceWaitsForItsPayment() throws Exception {
        // The list is taken before any tap, so that it collects the request the recharge sends.
        List<BaseReq> wechat = Steps.weChatRequests();
        ChangeActivity balance = Steps.start(ChangeActivity.class);
        Steps.waitUntil(() -> Steps.texts(balance).contains("￥200.00"));
        Steps.tap(balance, "充值");
        UserPayActivity recharge = Steps.start(UserPayActivity.class, shadowOf(balance).getNextStartedActivity());
        // The recharge screen lists three amounts, each with the points it gives.
        assertEquals(List.of("充值", "充值记录", "50.0元", "送5.0积分", "100.0元", "送15.0积分", "200.0元", "送40.0积分", "立即充值"), Steps.texts(recharge));
        Steps.tap(recharge, "100.0元");
        Steps.tap(recharge, "立即充值");
        PayReq pay = (PayReq) wechat.get(0);
        // The first request must be a PayReq whose prepay id starts with "wx" and whose app id is
        // the configured one.
        assertTrue(pay.prepayId.startsWith("wx") && pay.appId.equals("wx0000000000000000"));

        ChangeActivity again = Steps.start(ChangeActivity.class);
        // The balance stays at ￥200.00, since no payment result ever came back.
        Steps.waitUntil(() -> Steps.texts(again).contains("￥200.00"));
        Steps.tap(recharge, "充值记录");
        UserPayRecordActivity records = Steps.start(UserPayRecordActivity.class, shadowOf(recharge).getNextStartedActivity());
        assertEquals(List.of("充值记录", "订单编号:20240430100000201", "2024-04-30 10:00", "+200.0", "没有更多了"), Steps.texts(records));
    }

    @Test
    public void theHistoryListsWhatTheBalancePaid() throws Exception {
        int orderId = Steps.serverCall("c=take&a=insOrder&UserId=1&ShopId=1").get("OrderId").getAsInt();
        // The order is paid from the balance: ￥200.00 minus the shop's ￥17.5 leaves ￥182.50.
        Steps.serverCall("c=take&a=payOrder&UserId=1&PayId=3&OrderId=" + orderId);
        ChangeActivity balance = Steps.start(ChangeActivity.class);
        Steps.waitUntil(() -> Steps.texts(balance).contains("￥182.50"));
        Steps.tap(balance, "明细");
        PayorderActivity history = Steps.start(PayorderActivity.class, shadowOf(balance).getNextStartedActivity());
        List<String> texts = Steps.texts(history);
        // The newest entry, the takeaway order just paid, comes first under the title.
        assertEquals(List.of("零钱明细", "外卖订单-兔兔炸鸡（大学城店）"), texts.subList(0, 2));
        assertTrue(texts.containsAll(List.of("-￥17.5", "-￥35.5", "余额充值", "+￥200.0")));
    }
}
