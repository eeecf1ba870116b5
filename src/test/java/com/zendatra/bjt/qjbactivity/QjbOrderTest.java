/*
 * Places points orders through QjbOrderActivity in three cases. One orders the points cart with an
 * address chosen in the address dialog, one buys goods with a shipping fee paid through WeChat,
 * and one lacks points. Each test confirms through the AlertDialog's positive button, then checks
 * the toast and the started activity or the WeChat request. The first test also reopens the cart,
 * the points page and the points record to see the order's effects. Steps.newProcess runs after
 * each test.
 */
package com.zendatra.bjt.qjbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Placing a points order (QjbOrderActivity, opened by the cart's 结算 or by 立即兑换). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbOrderTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void anOrderOfTheCartTakesThePointsAndEmptiesTheCart() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // Goods 1 and 3 cost 1200.0 and 600.0 points, so the order totals 1800.0 and leaves 5000.0
        // − 1800.0 = 3200.0.
        Steps.addToPointsCart(1);
        Steps.addToPointsCart(3);
        // Adds a second address for user 1, so the address dialog has a second row for ticks() to
        // read.
        Steps.serverCall("c=take&a=editAddress&AddressId=0&UserId=1&Sex=1&Name=Li&Phone=13811112222&DoorNumber=&Address=A&FloorId=1&StoreyId=1&RoomId=1");
        QjbOrderActivity order = Steps.start(QjbOrderActivity.class);
        assertTrue(Steps.texts(order).containsAll(List.of("不锈钢保温杯 500ml", "宿舍收纳盒", "1800.0积分", "5000.0积分", "3200.0积分", "免运费")));

        RecyclerView rows = addressRows(order);
        // The seeded address is row 0 and starts ticked.
        assertEquals(List.of("示例大学（花溪校区）1号宿舍楼1单元101放宿舍门口", "张同学      先生          13800000000"), Steps.texts(rows.getChildAt(0)));
        assertEquals(List.of(View.VISIBLE, View.INVISIBLE), ticks(rows));
        // Choosing row 1 puts its name and phone on the address button, and reopening the dialog
        // shows the tick moved.
        rows.getChildAt(1).performClick();
        Steps.settle();
        assertEquals(List.of("Li", "13811112222"), Steps.texts(order.findViewById(R.id.vSelectAddressBtn)).subList(0, 2));
        rows = addressRows(order);
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE), ticks(rows));
        // Row 1 is clicked again in the reopened dialog, leaving Li as the chosen address before
        // the order is placed.
        rows.getChildAt(1).performClick();
        Steps.settle();

        order.findViewById(R.id.vSureBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // A successful order opens its detail page.
        assertEquals(QjbOrderDetailActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        // Afterwards the points cart is empty, the points page shows 3200 and 1800, and the newest
        // record is a -1800.0 points-shop exchange.
        assertEquals(View.VISIBLE, Steps.start(QjbGoodsCartActivity.class).findViewById(R.id.vNoDataLayout).getVisibility());
        assertTrue(Steps.texts(Steps.start(QjbUserIntegralActivity.class)).containsAll(List.of("3200", "1800", "1")));
        RecyclerView records = Steps.start(QjbUserIntegralRecordActivity.class).findViewById(R.id.vIntegralRecordRv);
        assertTrue(Steps.texts(records.getChildAt(0)).containsAll(List.of("积分商城兑换", "-1800.0")));
    }

    /** Opens the address dialog (收货地址) and returns its rows. */
    private static RecyclerView addressRows(QjbOrderActivity order) {
        // Clicks the address button on every call, so each call opens the dialog anew and returns
        // rows from its current state.
        order.findViewById(R.id.vSelectAddressBtn).performClick();
        Steps.settle();
        DialogFragment addresses = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("SelectAddress");
        return addresses.getView().findViewById(R.id.vAddressRv);
    }

    /** Each address row's tick: VISIBLE on the chosen one. */
    private static List<Integer> ticks(RecyclerView rows) {
        // Only rows 0 and 1 are read, so the dialog must have laid out at least two rows;
        // otherwise getChildAt returns null and this throws NullPointerException.
        return List.of(rows.getChildAt(0).findViewById(R.id.vSelectIcon).getVisibility(), rows.getChildAt(1).findViewById(R.id.vSelectIcon).getVisibility());
    }

    @Test
    public void aShippingFeeIsHandedToWeChatPayWithTheServersPayment() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        List<BaseReq> weChat = Steps.weChatRequests();
        // GoodsId 2 costs 3500.0 points and carries a ￥6.0 shipping fee, which is paid through
        // WeChat Pay.
        QjbGoodsDetailActivity detail = Steps.start(QjbGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 2));
        detail.findViewById(R.id.vBuyBtn).performClick();
        Steps.settle();
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("qjbSelectAttrDialog")).getView().findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        QjbOrderActivity order = Steps.start(QjbOrderActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Steps.texts(order).containsAll(List.of("￥6.0", "微信支付", "支付：3500.0积分")));

        order.findViewById(R.id.vSureBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        // The first WeChat request is the payment, and its fields come from the server's payment
        // data.
        PayReq pay = (PayReq) weChat.get(0);
        assertTrue(pay.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", pay.packageValue);
        // The order page stays open while the payment is with WeChat.
        assertFalse(order.isFinishing());
    }

    @Test
    public void tooFewPointsShowTheServersMessage() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // Two of goods 2 at 3500.0 points each need 7000.0 against 5000.0, so the order shows 5000
        // − 7000 = -2000.0 left.
        Steps.addToPointsCart(2);
        Steps.addToPointsCart(2);
        QjbOrderActivity order = Steps.start(QjbOrderActivity.class);
        assertTrue(Steps.texts(order).contains("-2000.0积分"));
        order.findViewById(R.id.vSureBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        // The server refuses the order; its message is shown as the toast and the page stays open.
        assertEquals("1积分不足", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
    }
}
