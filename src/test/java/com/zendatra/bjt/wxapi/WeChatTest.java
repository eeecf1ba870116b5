/*
 * Plays WeChat's side of login and payment. Each test starts one of the app's WeChat callback
 * screens with an Intent built the way WeChat sends one, carrying a SendAuth or PayResp answer. It
 * then checks what the waiting login, pay, recharge or points-order screen does and what the
 * server holds. Which screen an answer reaches depends on which one asked last, so the order of
 * starting screens and paying matters. There is no @Before, so each test resets the server itself.
 */
package com.zendatra.bjt.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.qjbactivity.QjbOrderActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderListActivity;
import com.zendatra.bjt.tkactivity.BindPhoneActivity;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.tkactivity.OrderDetailActivity;
import com.zendatra.bjt.tkactivity.PayActivity;
import com.zendatra.bjt.tkactivity.UserPayActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers to a login and a payment, which the test gives as WeChat would: through the app's callback screens. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Test
    public void weChatLoginSignsInAtTheSignInServerAndAsksANewUserToBindAPhone() throws Exception {
        Steps.resetServer();
        LoginActivity login = Steps.start(LoginActivity.class);
        // Clicking the WeChat button first makes the login screen the one awaiting the answer.
        login.findViewById(R.id.vWxLoginBtn).performClick();

        // A successful answer carries a code, and the server names the new user after it, as the
        // assertion on Name shows.
        Steps.start(WXEntryActivity.class, fromWeChat(auth(BaseResp.ErrCode.ERR_OK, "081aBc")));
        // settle lets the sign-in request finish before the started screens are read.
        Steps.settle();

        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bind Intent's UserId identifies the newly created user on the server.
        JsonObject user = Steps.serverCall("c=ewangBk&a=getUserDetail&UserId=" + bind.getIntExtra("UserId", 0)).getAsJsonObject("UserObj");
        assertEquals("微信用户081aBc", user.get("Name").getAsString());
        assertTrue(Steps.texts(Steps.start(BindPhoneActivity.class, bind)).contains("绑定手机"));
    }

    @Test
    public void cancelledWeChatLoginShowsCancelled() throws Exception {
        Steps.resetServer();
        LoginActivity login = Steps.start(LoginActivity.class);
        login.findViewById(R.id.vWxLoginBtn).performClick();
        // The toast and started screens from the button click are cleared, so the assertions see
        // only what the cancelled answer does.
        ShadowToast.reset();
        shadowOf(login).clearNextStartedActivities();

        // A cancelled login answer carries no code.
        Steps.start(WXEntryActivity.class, fromWeChat(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)));

        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatPaymentOfAnOrderOpensItsDetail() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // placeOrder uses goods 5 and shop 2.
        int orderId = placeOrder();
        payWithWeChat(orderId);
        // A recharge payment asked in between makes the order's payment older, so payWithWeChat is
        // called again below.
        Steps.start(UserPayActivity.class).findViewById(R.id.vPayBtn).performClick();
        Steps.settle();
        // The order's payment asked again after a recharge's is the newest: WeChat's word pays the order.
        PayActivity pay = payWithWeChat(orderId);

        // weChatPaid comes before the ERR_OK answer here, as in the recharge test.
        Steps.weChatPaid();
        Steps.start(WXPayEntryActivity.class, fromWeChat(payResp(BaseResp.ErrCode.ERR_OK)));

        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(pay.isFinishing());
        // The paid order's detail shows it waiting for the shop to accept.
        assertTrue(Steps.texts(Steps.start(OrderDetailActivity.class, detail)).contains("等待商家接单"));
    }

    @Test
    public void failedOrCancelledWeChatPaymentLeavesThePayScreenAndTheOrderUnpaid() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        int orderId = placeOrder();
        PayActivity pay = payWithWeChat(orderId);
        // The screen's texts are taken before the answers, minus the ticking countdown, so they
        // can be compared afterwards.
        List<String> shown = withoutCountdown(Steps.texts(pay));
        // Whatever paying started is cleared, so only the callbacks' effects are checked.
        shadowOf(pay).clearNextStartedActivities();

        // A communication error and then a cancel are delivered; neither may close the screen or
        // start another.
        Steps.start(WXPayEntryActivity.class, fromWeChat(payResp(BaseResp.ErrCode.ERR_COMM)));
        Steps.start(WXPayEntryActivity.class, fromWeChat(payResp(BaseResp.ErrCode.ERR_USER_CANCEL)));

        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertEquals(shown, withoutCountdown(Steps.texts(pay)));
        // Pm_Pay stays 0 on the server, so the order is still unpaid.
        assertEquals(0, Steps.serverCall("c=take&a=getOrderDetail&UserId=1&OrderId=" + orderId).getAsJsonObject("OrderObj").get("Pm_Pay").getAsInt());
    }

    @Test
    public void paidWeChatAnswerCompletesARechargeAndAPointsOrder() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        UserPayActivity recharge = Steps.start(UserPayActivity.class);
        recharge.findViewById(R.id.vPayBtn).performClick();
        Steps.settle();
        // Clicking pay alone leaves the balance at 200.0.
        assertEquals(200.0, Steps.serverCall("c=ewangBk&a=getUserDetail&UserId=1").getAsJsonObject("UserObj").get("Money").getAsDouble(), 0.001);
        Steps.weChatPaid();
        Steps.start(WXPayEntryActivity.class, fromWeChat(payResp(BaseResp.ErrCode.ERR_OK)));

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());
        // 250.0 − 200.0 shows that the recharge added 50.0 once the paid answer arrived.
        assertEquals(250.0, Steps.serverCall("c=ewangBk&a=getUserDetail&UserId=1").getAsJsonObject("UserObj").get("Money").getAsDouble(), 0.001);

        // A points order's cash part: WeChat's answer reaches the order screen the same way.
        QjbOrderActivity order = Steps.start(QjbOrderActivity.class);
        // Nothing is paid on the points order screen: the answer alone finishes it and opens the
        // points order list.
        Steps.start(WXPayEntryActivity.class, fromWeChat(payResp(BaseResp.ErrCode.ERR_OK)));

        assertEquals(QjbOrderListActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertTrue(order.isFinishing());
    }

    /** Puts a dish in the cart and places the order, as the shop and order screens do; answers its OrderId. */
    private static int placeOrder() throws Exception {
        // The order is placed from what is in the cart, so goods 5 goes in first.
        Steps.serverCall("c=ewangBk&a=insGoodsCart&UserId=1&GoodsId=5");
        // OrderId is read from the top level of the insOrder reply.
        return Steps.serverCall("c=take&a=insOrder&UserId=1&ShopId=2").get("OrderId").getAsInt();
    }

    /** Opens the pay screen as the order screens do, chooses WeChat and pays: the app hands the order to the WeChat SDK. */
    private static PayActivity payWithWeChat(int orderId) {
        PayActivity pay = Steps.start(PayActivity.class, new Intent().putExtra("OrderId", orderId));
        RecyclerView methods = pay.findViewById(R.id.vPayRv);
        // The first row of the payment-method list is taken as WeChat's.
        methods.findViewHolderForAdapterPosition(0).itemView.performClick();
        pay.findViewById(R.id.vSureBtn).performClick();
        // settle lets the pay request finish before the screen is handed back.
        Steps.settle();
        return pay;
    }

    /**
     * The state is fixed for every answer; code is null in the cancelled case.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "bjt_login";
        return resp;
    }

    /**
     * Only errCode is set, which is all these tests vary.
     */
    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /** The Intent WeChat starts a callback screen with: the response's own Bundle in WeChat's checked envelope. */
    private static Intent fromWeChat(BaseResp resp) {
        Bundle answer = new Bundle();
        // toBundle writes the response's fields into the Bundle that becomes the Intent's extras.
        resp.toBundle(answer);
        // The checksum is computed from the same content, SDK version and package that the other
        // extras carry, so the three must agree.
        String content = "weixin://sendresp";
        return new Intent().putExtras(answer)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, b.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    /** A screen's texts less the pay countdown, which goes on ticking. */
    private static List<String> withoutCountdown(List<String> texts) {
        // removeIf changes the given list in place and that same list is returned.
        texts.removeIf(text -> text.startsWith("支付剩余时间"));
        return texts;
    }
}
