/*
 * Creates one unpaid order for user 1 at shop 1 before each test and keeps its id in orderId. Each
 * test ends with Steps.newProcess. Tests move that order along with direct server calls (pay,
 * accept, deliver) before opening OrderDetailActivity. They then tap texts and answer dialogs, and
 * check both the screen and the stored order that order() reads back. OrderActivity's tabs are
 * read through page, and screens opened from another are started with the intent Robolectric
 * recorded, so their extras come from the app.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.learn.business.MerchantActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: the orders by status, and an order's detail, unpaid and paid, with what each offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderTest {
    /**
     * Id of the order made in setUp; every test works on this one order.
     */
    private int orderId;

    @Before
    public void setUp() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // The insOrder reply carries the new order's id in its OrderId field.
        orderId = Steps.serverCall("c=take&a=insOrder&UserId=1&ShopId=1").get("OrderId").getAsInt();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void tabsListTheOrdersOfTheirStatusAndARowOpensItsDetail() {
        OrderActivity orders = Steps.start(OrderActivity.class, new Intent().putExtra("Type", 0));
        // Tab 0 lists every status, so it holds both the new unpaid order and a finished one
        // already on the reset server.
        assertTrue(Steps.texts(page(orders, 0)).containsAll(List.of("等待支付", "去支付", "订单已完成", "评价", "再来一单")));
        Steps.tap(orders, "待付款");
        // The unpaid tab holds only the new order, whose texts appear in layout order and are
        // followed by the end-of-list footer. ￥15.0 is the item price, and ￥17.5 is the amount the
        // detail screen shows again.
        assertEquals(List.of("兔兔炸鸡（大学城店）", "等待支付", "奥尔良鸡腿堡", "￥15.0", "x1", "￥17.5", "取消订单", "去支付", "没有更多了"),
                Steps.texts(page(orders, 1)));
        // Tapping the row's amount opens the detail screen. The recorded intent's OrderId extra
        // must be the new order, and getIntExtra gives 0 if the extra is absent.
        Steps.tap(page(orders, 1), "￥17.5");
        assertEquals(orderId, shadowOf(orders).getNextStartedActivity().getIntExtra("OrderId", 0));

        // Tab 3 shows the finished order but never the unpaid one.
        Steps.tap(orders, "待收货");
        assertTrue(Steps.texts(page(orders, 3)).containsAll(List.of("订单已完成", "香脆炸鸡（半只）", "￥35.5", "评价", "再来一单")));
        assertFalse(Steps.texts(page(orders, 3)).contains("等待支付"));
    }

    @Test
    public void anUnpaidOrdersDetailCountsDownOnceASecondAndCancels() throws Exception {
        OrderDetailActivity detail = Steps.start(OrderDetailActivity.class, new Intent().putExtra("OrderId", orderId));
        assertTrue(Steps.texts(detail).containsAll(List.of("等待支付", "去支付", "取消订单", "修改订单", "￥17.5")));
        TextView countdown = detail.findViewById(R.id.vTimeText);
        String shown = countdown.getText().toString();
        // The countdown reads minutes and seconds. Just after creation it is 14:xx or 15:xx, for
        // example 14:59.
        assertTrue(shown.matches("1[45]:\\d\\d"));
        // The main looper is drained first, so nothing left over from startup counts as the tick.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        Thread.sleep(1100);
        // Both a real 1.1-second sleep and one second of looper time pass before the text is read
        // again, and the shown time must have changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(shown, countdown.getText().toString());

        Steps.tap(detail, "取消订单");
        Steps.answer("确定");
        assertTrue(Steps.texts(detail).containsAll(List.of("用户取消", "再来一单")));
        // After the cancel, the order's Status on the server is -1.
        assertEquals(-1, order().get("Status").getAsInt());
    }

    @Test
    public void anUnpaidOrdersRemarkAndPhoneAreEdited() throws Exception {
        OrderDetailActivity detail = Steps.start(OrderDetailActivity.class, new Intent().putExtra("OrderId", orderId));
        Steps.tap(detail, "修改订单");
        EditOrderActivity edit = Steps.start(EditOrderActivity.class, shadowOf(detail).getNextStartedActivity());
        assertTrue(Steps.texts(edit).containsAll(List.of("口味、偏好等要求", "13800000000")));

        Steps.tap(edit, "备注");
        AddOrderBeiZhuActivity remark = Steps.start(AddOrderBeiZhuActivity.class, shadowOf(edit).getNextStartedActivity());
        // Tapping a quick-remark tag adds it to the remark. The saved remark keeps a trailing
        // space, as the final assertion shows.
        Steps.tap(remark, "少放辣");
        Steps.tap(remark, "保存");
        assertTrue(remark.isFinishing());
        Steps.tap(edit, "电话");
        EditPhoneActivity phone = Steps.start(EditPhoneActivity.class, shadowOf(edit).getNextStartedActivity());
        ((EditText) phone.findViewById(R.id.vPhoneEdit)).setText("1390000");
        // A seven-digit number is refused with a toast and the screen stays open. The eleven-digit
        // one that follows is accepted and closes it.
        Steps.tap(phone, "确认修改");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.vPhoneEdit)).setText("13900000009");
        Steps.tap(phone, "确认修改");
        assertTrue(phone.isFinishing());
        // Both edits reach the server: the remark with its trailing space, and the new phone.
        assertEquals(List.of("少放辣 ", "13900000009"), List.of(order().get("BeiZhu").getAsString(), order().get("Phone").getAsString()));
    }

    @Test
    public void aPaidOrderIsHurriedAndItsTimeLineShown() throws Exception {
        // The order is paid with PayId=3, which the detail then shows as balance payment, and
        // acceptOrder marks it accepted by the shop.
        Steps.serverCall("c=take&a=payOrder&UserId=1&PayId=3&OrderId=" + orderId);
        Steps.serverCall("c=shop&a=acceptOrder&OrderId=" + orderId);
        OrderDetailActivity detail = Steps.start(OrderDetailActivity.class, new Intent().putExtra("OrderId", orderId));
        assertTrue(Steps.texts(detail).containsAll(List.of("商家已接单", "催单", "申请退款", "余额支付")));
        Steps.tap(detail, "催单");
        Steps.answer("确定");
        assertEquals("已发送催单", ShadowToast.getTextOfLatestToast());

        Steps.tap(detail, "商家已接单");
        // Tapping the status opens a dialog, and its window's decor view holds the time line.
        View timeLine = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> texts = Steps.texts(timeLine);
        // The time line lists the newest event first. The hurry comes before the acceptance, and
        // the payment comes before the submission.
        assertTrue(texts.indexOf("用户催单") < texts.indexOf("商家已接单") && texts.indexOf("订单已支付") < texts.indexOf("订单已提交"));
    }

    @Test
    public void aPaidOrderAsksForARefundWithAReason() throws Exception {
        Steps.serverCall("c=take&a=payOrder&UserId=1&PayId=3&OrderId=" + orderId);
        Steps.serverCall("c=shop&a=acceptOrder&OrderId=" + orderId);
        OrderDetailActivity detail = Steps.start(OrderDetailActivity.class, new Intent().putExtra("OrderId", orderId));
        Steps.tap(detail, "申请退款");
        OrderTuiActivity refund = Steps.start(OrderTuiActivity.class, shadowOf(detail).getNextStartedActivity());
        Steps.tap(refund, "提交");
        // A refund with no reason is refused with a toast, and the screen stays open for the
        // reason to be typed.
        assertEquals("1请填写退款原因", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.vReasonEdit)).setText("不想要了");
        Steps.tap(refund, "提交");
        assertEquals("正在申请退款，请等待", ShadowToast.getTextOfLatestToast());
        assertEquals("不想要了", order().get("OrderTuiReason").getAsString());

        // The first detail screen is used again. A second refund request is refused while the
        // first is still pending.
        Steps.tap(detail, "申请退款");
        assertEquals("您正在申请退款中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeliveredOrderIsReceivedAndOrderedAgain() throws Exception {
        Steps.serverCall("c=take&a=payOrder&UserId=1&PayId=3&OrderId=" + orderId);
        // Paying and then delivering, with no accept step, is enough to reach the delivered state
        // shown below.
        Steps.serverCall("c=shop&a=deliverOrder&OrderId=" + orderId);
        OrderDetailActivity detail = Steps.start(OrderDetailActivity.class, new Intent().putExtra("OrderId", orderId));
        assertTrue(Steps.texts(detail).containsAll(List.of("已送达", "确认取餐")));
        Steps.tap(detail, "确认取餐");
        Steps.answer("确定");
        assertTrue(Steps.texts(detail).containsAll(List.of("订单已完成", "再来一单")));

        Steps.tap(detail, "再来一单");
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), shop.getComponent().getClassName());
        // Ordering again opens the shop with ShowCart set to 1. The server's cart count for user 1
        // at shop 1 is then 1.
        assertEquals(1, shop.getIntExtra("ShowCart", 0));
        assertEquals(1, Steps.serverCall("c=ewangBk&a=getShopGoodsCartCount&UserId=1&ShopId=1").get("GoodsCartCount").getAsInt());
    }

    /**
     * Reads the order back from the server as user 1, so assertions see what was stored rather
     * than what the screen shows.
     */
    private JsonObject order() throws Exception {
        return Steps.serverCall("c=take&a=getOrderDetail&UserId=1&OrderId=" + orderId).getAsJsonObject("OrderObj");
    }

    /**
     * Returns the root view of the fragment that OrderActivity's pager adapter gives for the tab
     * index.
     */
    private static View page(OrderActivity orders, int tab) {
        return orders.getMRecordPagerAdapter().getItem(tab).getView();
    }
}
