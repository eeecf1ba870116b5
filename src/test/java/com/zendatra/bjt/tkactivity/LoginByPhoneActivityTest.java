/*
 * Fills LoginByPhoneActivity's fields and clicks its buttons, then checks the latest toast, the
 * static MyApplication.mUserId and whether the screen finishes. One test logs in with an SMS code.
 * The other sends a wrong code and then, after switching the login type, a wrong password. Each
 * failure must surface the server's error text as a toast.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another version's login screen: with an SMS code, and with the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneActivityTest {

    @Test
    public void smsCodeLogsTheUserIn() throws IOException {
        Steps.resetServer();
        Steps.newProcess();
        LoginByPhoneActivity login = Steps.start(LoginByPhoneActivity.class);
        type(login, R.id.vPhoneEdit1, "13800000000");
        login.findViewById(R.id.vGetCodeBtn).performClick();
        Steps.settle();
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        type(login, R.id.vCodeEdit, "123456");
        login.findViewById(R.id.vLoginBtn).performClick();
        Steps.settle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login leaves the user id, here 1, in MyApplication.mUserId and finishes the
        // screen.
        assertEquals(1, MyApplication.mUserId);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongCodeOrPasswordShowsTheServersError() throws IOException {
        Steps.resetServer();
        LoginByPhoneActivity login = Steps.start(LoginByPhoneActivity.class);
        type(login, R.id.vPhoneEdit1, "13800000000");
        type(login, R.id.vCodeEdit, "000000");
        login.findViewById(R.id.vLoginBtn).performClick();
        Steps.settle();
        // The toast carries the server's message exactly as shown, leading 1 included, so it is
        // compared whole.
        assertEquals("1验证码错误", ShadowToast.getTextOfLatestToast());

        // Clicking the login-type text switches to the password form. That form reads vPhoneEdit
        // and vPasswordEdit, not the code form's vPhoneEdit1 and vCodeEdit.
        login.findViewById(R.id.vLoginTypeText).performClick();
        type(login, R.id.vPhoneEdit, "13800000000");
        type(login, R.id.vPasswordEdit, "654321");
        login.findViewById(R.id.vLoginBtn).performClick();
        Steps.settle();
        assertEquals("1账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(LoginByPhoneActivity login, int field, String text) {
        ((TextView) login.findViewById(field)).setText(text);
    }
}
