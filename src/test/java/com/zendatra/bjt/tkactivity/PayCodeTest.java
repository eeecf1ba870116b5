/*
 * Checks the pay-code flows on a reset server with user 1 logged in. The code screen shows a
 * number with QR and barcode images, and a shop's scan of that number closes it and leads to a
 * payment detail. Coming back to the screen gives a different code. Paying a shop directly takes
 * money from the balance or refuses a bad amount. balance() reads the server's figure, which
 * starts at 200, so a 12.5 payment leaves 187.5.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs: my pay code, which a shop scans; and paying a shop whose code the user scanned. */
@RunWith(RobolectricTestRunner.class)
public class PayCodeTest {

    /**
     * Every test starts from the reset data with the user whose id is 1 in the server calls below.
     */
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
    public void myPayCodeShowsAsQrAndBarcodeAndAShopsScanShowsThePayment() throws Exception {
        BarcodePayActivity code = Steps.start(BarcodePayActivity.class);
        TextView number = code.findViewById(R.id.vCodeText);
        // The number is filled in after the screen starts, so the test waits for non-empty text
        // before reading it.
        Steps.waitUntil(() -> number.getText().length() > 0);
        // The code is expected to be 28 followed only by digits.
        assertTrue(number.getText().toString().matches("28\\d+"));
        assertNotNull(((ImageView) code.findViewById(R.id.vQrCodeImage)).getDrawable());
        assertNotNull(((ImageView) code.findViewById(R.id.vBarCodeImage)).getDrawable());

        // The scan is sent to the server the way a shop would, for shop 2 and 12.5, and its answer
        // holds the order number checked later.
        JsonObject scan = Steps.serverCall("c=shop&a=posScan&ShopId=2&Money=12.5&PayCode=" + number.getText());
        // The code screen is expected to finish by itself once the scan is seen, and the intent it
        // started is the one for the detail screen.
        Steps.waitUntil(code::isFinishing);
        Intent paid = shadowOf(code).getNextStartedActivity();
        PayCodeDetailActivity detail = Steps.start(PayCodeDetailActivity.class, paid);
        String orderNo = scan.getAsJsonObject("PosPayCodeObj").get("OrderNo").getAsString();
        // The 12.5 is shown as 12.50, and the balance falls from 200 to 187.5.
        assertTrue(Steps.texts(detail).containsAll(List.of("支付成功", "12.50", "订单编号", orderNo)));
        assertEquals(187.5, balance(), 0.001);
    }

    @Test
    public void comingBackToThePayCodeShowsANewCode() throws Exception {
        // A controller is built here instead of using the helper, so the same instance can be
        // paused and resumed.
        ActivityController<BarcodePayActivity> screen = Robolectric.buildActivity(BarcodePayActivity.class).setup();
        TextView number = screen.get().findViewById(R.id.vCodeText);
        Steps.waitUntil(() -> number.getText().length() > 0);
        String first = number.getText().toString();
        // Pausing and then resuming stands for leaving the screen and coming back, after which the
        // code should change.
        screen.pause().resume();
        // Polls at most 50 times at 100 ms, about five seconds, and stops as soon as the text
        // differs. Idling the main looper each round lets posted updates reach the view.
        for (int wait = 0; wait < 50 && number.getText().toString().equals(first); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(first, number.getText().toString());
    }

    @Test
    public void payingAScannedShopTakesTheAmountFromTheBalance() throws Exception {
        UserPayForShopActivity pay = Steps.start(UserPayForShopActivity.class, new Intent().putExtra("ShopId", 2));
        // The page is expected to name shop 2, the same shop the scan test used.
        assertTrue(Steps.texts(pay).containsAll(List.of("付款给商家", "阿香米线", "付款金额")));
        ((EditText) pay.findViewById(R.id.vPayMoneyText)).setText("12.5");
        ((EditText) pay.findViewById(R.id.vBeiZhuText)).setText("午饭");
        // With 12.5 and a note typed in, the pay button gives the success toast and starts the
        // detail screen.
        Steps.tap(pay, "付款");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        PayCodeDetailActivity detail = Steps.start(PayCodeDetailActivity.class, shadowOf(pay).getNextStartedActivity());
        assertTrue(Steps.texts(detail).containsAll(List.of("支付成功", "12.50")));
        assertEquals(187.5, balance(), 0.001);
        // The server's first pay record for user 1 must now be this shop with 12.5.
        JsonObject record = Steps.serverCall("c=ewangBk&a=getUserPayList&UserId=1").getAsJsonArray("UserPayOrderList").get(0).getAsJsonObject();
        assertEquals(List.of("阿香米线", "12.5"), List.of(record.get("Name").getAsString(), record.get("Money").getAsString()));
    }

    @Test
    public void aWrongAmountOrTooLittleBalanceIsNotPaid() throws Exception {
        UserPayForShopActivity pay = Steps.start(UserPayForShopActivity.class, new Intent().putExtra("ShopId", 2));
        // An empty amount and then 0 both give the wrong-amount toast. Then 500, more than the 200
        // balance, gives the too-little-balance toast.
        Steps.tap(pay, "付款");
        assertEquals("请填写正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.vPayMoneyText)).setText("0");
        Steps.tap(pay, "付款");
        assertEquals("请填写正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.vPayMoneyText)).setText("500");
        Steps.tap(pay, "付款");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // After all three refusals the screen is still open and the balance is untouched at 200.
        assertFalse(pay.isFinishing());
        assertEquals(200.0, balance(), 0.001);
    }

    /**
     * Reads user 1's Money from the server's user detail, so checks see the server's figure and
     * not a screen's.
     */
    private static double balance() throws Exception {
        return Steps.serverCall("c=ewangBk&a=getUserDetail&UserId=1").getAsJsonObject("UserObj").get("Money").getAsDouble();
    }
}
