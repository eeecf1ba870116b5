/*
 * Drives the login screen the way a user would, by typing into fields, tapping views that are
 * shown and, for the back arrow, dispatching real touch events. Each outcome is read from the
 * latest toast or from the user id saved under "shop_share"/"UserId". Tests that depend on server
 * data call Steps.resetServer() first, so accounts and new ids start from a known state.
 * Registration runs on a RegisterActivity started from the intent the login screen fired. WeChat
 * login is finished by posting a profile event on the default EventBus.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.entity.EventMessage;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.wxentity.WeiXinInfo;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's login: with the password, with WeChat, and a new account registered with an SMS code, through
 * the views that it shows; its back arrow.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void passwordLoginKeepsTheUser() throws IOException {
        Steps.resetServer();
        LoginActivity login = Steps.start(LoginActivity.class);
        logIn(login, "13800000000", "654321");
        // The first attempt uses a wrong password, so the toast reports the mismatch and no user
        // id is stored yet.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(savedUser(login));

        logIn(login, "13800000000", "123456");
        // The same phone with the right password saves user id 1.
        assertEquals(1, savedUser(login));
    }

    @Test
    public void theBackArrowClosesTheScreen() {
        LoginActivity login = Steps.start(LoginActivity.class);
        // shown() asserts that the arrow is visible and has a size, so the touch below lands on a
        // laid-out view.
        View arrow = shown(login, R.id.vBackBtn);
        int[] at = new int[2];
        arrow.getLocationInWindow(at);
        // The touch point is the arrow's centre in window coordinates: its window location plus
        // half its width and half its height.
        float x = at[0] + arrow.getWidth() / 2f, y = at[1] + arrow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View screen = login.getWindow().getDecorView();
        // A down and an up 50 ms apart at the same point travel from the decor view to the arrow
        // as a real tap would, rather than through performClick.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Steps.settle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void registersAnAccountWithAnSmsCodeThatThenLogsIn() throws IOException {
        Steps.resetServer();
        LoginActivity login = Steps.start(LoginActivity.class);
        shown(login, R.id.login_register_btn).performClick();
        // The register screen is started from the intent the login screen recorded, so it receives
        // whatever extras the app put there.
        RegisterActivity register = Steps.start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        type(register, R.id.login_phone_edit, "13700000000");
        register.findViewById(R.id.register_getcode_btn).performClick();
        Steps.settle();
        type(register, R.id.login_code_edit, "123456");
        type(register, R.id.login_password_edit, "abc123");
        type(register, R.id.login_password_edit_2, "abc123");
        // The list of request addresses is taken before the register tap and is then checked so
        // that none of them carries the plain password.
        List<String> urls = Steps.urlsSent();
        register.findViewById(R.id.register_btn).performClick();
        Steps.settle();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(urls.stream().noneMatch(url -> url.contains("abc123")));

        logIn(login, "13700000000", "abc123");
        // The new phone logs in with the password it registered, and its saved user id is 3.
        assertEquals(3, savedUser(login));
    }

    @Test
    public void registrationRefusesABadPhoneCodeOrPasswordPair() throws IOException {
        Steps.resetServer();
        RegisterActivity register = Steps.start(RegisterActivity.class);
        // Each step fixes the field refused before and leaves the next one wrong, so every toast
        // belongs to one check: first a seven-digit phone, then a four-digit code, then two
        // different passwords.
        type(register, R.id.login_phone_edit, "1370000");
        assertEquals("请输入正确的手机号码", register(register));
        type(register, R.id.login_phone_edit, "13700000000");
        type(register, R.id.login_code_edit, "1234");
        assertEquals("请输入正确的验证码", register(register));
        type(register, R.id.login_code_edit, "123456");
        type(register, R.id.login_password_edit, "abc123");
        type(register, R.id.login_password_edit_2, "abc124");
        assertEquals("两个密码不相同", register(register));
        type(register, R.id.login_password_edit_2, "abc123");
        // Unlike the registering test, no code was requested for this phone first, and the same
        // code 123456 is refused.
        assertEquals("1验证码错误", register(register));
    }

    @Test
    public void weChatLoginReachesItsSdkAndItsProfileMakesAUser() throws IOException {
        Steps.resetServer();
        LoginActivity login = Steps.start(LoginActivity.class);
        // The request list is taken before the tap, so the request the WeChat button sends is
        // found at index 0.
        List<BaseReq> sent = Steps.weChatRequests();
        shown(login, R.id.login_weixin_btn).performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        // What WeChat's sign-in hands the app after the user agreed: the user's profile.
        WeiXinInfo profile = new WeiXinInfo();
        profile.openid = "openid-of-a-new-user";
        profile.unionid = "unionid-of-a-new-user";
        profile.nickname = "微信用户";
        profile.headimgurl = "";
        // The profile is posted as an EventMessage with code 4; after settling, a new user with id
        // 3 is saved.
        EventBus.getDefault().post(new EventMessage(4, profile));
        Steps.settle();
        assertEquals(3, savedUser(login));
    }

    /**
     * All three views must be visible and laid out, because shown() asserts it; the result is read
     * only after Steps.settle().
     */
    private static void logIn(LoginActivity login, String phone, String password) {
        ((TextView) shown(login, R.id.login_phone_edit)).setText(phone);
        ((TextView) shown(login, R.id.login_password_edit)).setText(password);
        shown(login, R.id.login_btn).performClick();
        Steps.settle();
    }

    /** A view of the screen that a user sees: shown and laid out. */
    private static View shown(LoginActivity login, int id) {
        View view = login.findViewById(id);
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /**
     * Taps register and returns the newest toast, which is the refusal or success message produced
     * by that tap.
     */
    private static String register(RegisterActivity register) {
        register.findViewById(R.id.register_btn).performClick();
        Steps.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Yields null when no user has been saved, as the failed password login shows.
     */
    private static Object savedUser(LoginActivity login) {
        return MyComonFunction.readObject(login, "shop_share", "UserId");
    }

    /**
     * Unlike shown(), this does not check visibility, so it also works for fields on the register
     * screen.
     */
    private static void type(android.app.Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }
}
