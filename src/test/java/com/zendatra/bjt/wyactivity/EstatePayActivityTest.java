/*
 * Two Robolectric tests drive EstatePayActivity against the test server through the Steps helpers.
 * Each one resets the server, logs in, binds a house and has it approved, then starts the
 * activity. It picks a way to pay by clicking a row of vPayRv, presses vSureBtn and settles before
 * it checks the toasts and the screen's texts. Pay records are checked by starting
 * EstatePayRecordActivity with the intent that the vPayHistBtn click fired.
 */
package com.zendatra.bjt.wyactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paying the estate fee: with the balance (the fee is gone and the record shows), or handed to WeChat's SDK. */
@RunWith(RobolectricTestRunner.class)
public class EstatePayActivityTest {

    @Test
    public void balancePaysTheFeeAndTheRecordShowsIt() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        Steps.bindHouse();
        Steps.approveHouse();
        EstatePayActivity pay = Steps.start(EstatePayActivity.class);
        // 5000 points stand for ¥50, so the ¥120 fee leaves ¥70 to pay.
        assertTrue(Steps.texts(pay).containsAll(List.of("花溪阳光小区物业", "￥120.00", "-￥50.0(5000.0积分)", "￥70.00")));

        choose(pay, 1);
        pay.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // After the payment, both the amount due and the points offset show zero.
        assertTrue(Steps.texts(pay).containsAll(List.of("￥0.00", "-￥0.0(0.0积分)")));

        pay.findViewById(R.id.vPayHistBtn).performClick();
        List<String> records = Steps.texts(Steps.start(EstatePayRecordActivity.class, shadowOf(pay).getNextStartedActivity()));
        // The record shows the whole ¥120 fee, split into the 5000 points worth ¥50 and the ¥70
        // paid from the balance.
        assertTrue(records.containsAll(List.of("-￥120.0", "5000积分(￥50.0)", "￥70.0")));

        pay.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        // A second payment of the cleared fee is refused, and the toast puts the error code before
        // the message, as 10002 does in the next test.
        assertEquals("1暂无待缴费用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatGetsThePaymentTheServerMadeAndItsLateWordPaysNoFeeTwice() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        EstatePayActivity pay = Steps.start(EstatePayActivity.class);
        // With no house bound, the screen only gets this error.
        assertEquals("10002您还没有绑定小区", ShadowToast.getTextOfLatestToast());

        Steps.bindHouse();
        Steps.approveHouse();
        pay = Steps.start(EstatePayActivity.class);
        // The list is taken before the click and read after it, so this check relies on it gaining
        // requests that are sent later.
        List<BaseReq> sent = Steps.weChatRequests();
        choose(pay, 0);
        pay.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        assertTrue(((PayReq) sent.get(0)).prepayId.startsWith("wx"));
        // Creating the WeChat order alone leaves the fee due.
        assertTrue(Steps.texts(pay).contains("￥120.00"));

        // The fee paid with the balance instead; WeChat's word for the payment left pending comes late.
        choose(pay, 1);
        pay.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        // WeChat's confirmation of the first order arrives after the balance has already paid the
        // fee.
        Steps.weChatPaid();
        pay.findViewById(R.id.vPayHistBtn).performClick();
        List<String> records = Steps.texts(Steps.start(EstatePayRecordActivity.class, shadowOf(pay).getNextStartedActivity()));
        // A single ¥120 record means the late confirmation did not complete the fee a second time.
        assertEquals(1, Collections.frequency(records, "-￥120.0"));
    }

    private static void choose(EstatePayActivity pay, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the click
        // throws if the list has not shown that position.
        RecyclerView ways = pay.findViewById(R.id.vPayRv);
        ways.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
