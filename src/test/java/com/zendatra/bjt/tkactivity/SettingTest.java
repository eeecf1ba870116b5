/*
 * Walks the settings screen in two states. Logged out, about us shows its version text and a link
 * to its page, and the delete-account button leads to login. Logged in, deleting the account goes
 * through an SMS code screen, then a confirmation screen whose notice page is fetched and read,
 * then a final dialog. After that the user id is 0 and the old password no longer logs in.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.activity.WebActivity;
import com.zendatra.bjt.my.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: about us, and deleting the account with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void loggedOut() {
        // Tests start logged out; the deletion test resets the server and logs in itself.
        MyApplication.mUserId = 0;
    }

    @Test
    public void aboutUsShowsTheVersionAndItsPages() {
        SettingActivity settings = Steps.start(SettingActivity.class);
        settings.findViewById(R.id.vAboutUsBtn).performClick();
        AboutUsActivity about = Steps.start(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity());
        // The version name is expected to read V1.0.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.vVersionNameText)).getText().toString());
        about.findViewById(R.id.vSecretBtn).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        // The page button opens the web screen with the page address in the LoadUrl extra.
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/take/question/index.html", page.getStringExtra("LoadUrl"));

        // Deleting an account asks a logged-out user to log in first.
        settings.findViewById(R.id.vLogoutAccountBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountIsDeletedAfterTheSmsCodeAndAConfirmation() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        SettingActivity settings = Steps.start(SettingActivity.class);
        settings.findViewById(R.id.vLogoutAccountBtn).performClick();
        LogoutActivity code = Steps.start(LogoutActivity.class, shadowOf(settings).getNextStartedActivity());
        // The phone is shown with its middle four digits masked.
        assertEquals("138****0000", ((TextView) code.findViewById(R.id.vPhoneText)).getText().toString());
        code.findViewById(R.id.vGetCodeBtn).performClick();
        Steps.settle();
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        ((TextView) code.findViewById(R.id.vCodeEdit)).setText("000000");
        code.findViewById(R.id.vNextBtn).performClick();
        Steps.settle();
        // 000000 is refused with the server's wrong-code message, and 123456 then passes and
        // closes the code screen.
        assertEquals("1验证码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) code.findViewById(R.id.vCodeEdit)).setText("123456");
        code.findViewById(R.id.vNextBtn).performClick();
        Steps.settle();
        assertTrue(code.isFinishing());

        // The confirmation screen starts from the intent the code screen sent and repeats the
        // masked phone.
        LogoutSureActivity sure = Steps.start(LogoutSureActivity.class, shadowOf(code).getNextStartedActivity());
        assertEquals("将138****0000所绑定的账号注销", ((TextView) sure.findViewById(R.id.vPhoneText)).getText().toString());
        sure.findViewById(R.id.vSureTipBtn).performClick();
        String tip = shadowOf(sure).getNextStartedActivity().getStringExtra("LoadUrl");
        // The tip's address is opened as a plain URL stream and read as UTF-8; it must be the
        // deletion notice and not the points rules.
        try (InputStream page = new URL(tip).openStream()) {
            String shown = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(shown.contains("注销须知") && !shown.contains("积分规则"));
        }
        sure.findViewById(R.id.vSureBtn).performClick();
        // The positive button of the final dialog carries out the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.settle();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MyApplication.mUserId);
        // A login with the phone and 123456 now fails with the wrong account-or-password message.
        assertEquals("账号或密码错误",
                Steps.serverCall("c=take&a=loginByAccount&Account=13800000000&Password=123456").get("errorname").getAsString());
    }
}
