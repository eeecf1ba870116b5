/*
 * Exercises login, phone binding for a WeChat-created user, and the agreement screen against the
 * server through Steps. When a screen opens another, the test reads the intent Robolectric
 * recorded and passes that intent to Steps.start, so the extras reach the next screen as the app
 * set them. Login results are read from toasts and from the static MyApplication.mUserId, which is
 * reset to 0 before each test.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in (password, SMS code, WeChat), binding a WeChat user's phone, and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void loggedOut() {
        // mUserId is static, so without this reset a test could start already logged in from the
        // one before.
        MyApplication.mUserId = 0;
    }

    @Test
    public void logInWithThePasswordOrWithAnSmsCode() throws IOException {
        Steps.resetServer();
        LoginActivity login = Steps.start(LoginActivity.class);
        // A new login screen starts on the SMS-code form, as the second half shows. This click
        // switches to the password form and its own fields.
        login.findViewById(R.id.vLoginTypeText).performClick();
        ((TextView) login.findViewById(R.id.vPhoneEdit)).setText("13800000000");
        ((TextView) login.findViewById(R.id.vPasswordEdit)).setText("654321");
        login.findViewById(R.id.vLoginBtn).performClick();
        Steps.settle();
        assertEquals("1账号或密码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.vPasswordEdit)).setText("123456");
        login.findViewById(R.id.vLoginBtn).performClick();
        Steps.settle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MyApplication.mUserId);
        assertTrue(login.isFinishing());

        // The id is cleared by hand because the @Before reset runs only once per test, and the
        // SMS-code half must start logged out.
        MyApplication.mUserId = 0;
        LoginActivity byCode = Steps.start(LoginActivity.class);
        ((TextView) byCode.findViewById(R.id.vPhoneEdit1)).setText("13800000000");
        byCode.findViewById(R.id.vGetCodeBtn).performClick();
        Steps.settle();
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        ((TextView) byCode.findViewById(R.id.vCodeEdit)).setText("111111");
        byCode.findViewById(R.id.vLoginBtn).performClick();
        Steps.settle();
        assertEquals("1验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the user logged out.
        assertEquals(0, MyApplication.mUserId);
        ((TextView) byCode.findViewById(R.id.vCodeEdit)).setText("123456");
        byCode.findViewById(R.id.vLoginBtn).performClick();
        Steps.settle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MyApplication.mUserId);
    }

    @Test
    public void weChatLoginSendsItsRequestToTheWeChatSdk() {
        // The list is taken before the click, and its size after the click shows it collected the
        // request the button sent.
        List<BaseReq> sent = Steps.weChatRequests();
        LoginActivity login = Steps.start(LoginActivity.class);
        login.findViewById(R.id.vWxLoginBtn).performClick();
        Steps.settle();

        assertEquals(1, sent.size());
        // snsapi_userinfo is the WeChat OAuth scope for reading the user's profile. It is carried
        // on the SendAuth request.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        // No WeChat app on this device: the SDK refuses and the login ends.
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MyApplication.mUserId);
    }

    @Test
    public void weChatUserBindsAPhoneWithItsSmsCode() throws IOException {
        Steps.resetServer();
        int wechatUser = weChatUserOnTheServer();
        // The UserId extra names the WeChat-created user whose phone is bound.
        BindPhoneActivity bind = Steps.start(BindPhoneActivity.class, new Intent().putExtra("UserId", wechatUser));
        ((TextView) bind.findViewById(R.id.vPhoneEdit)).setText("13811112222");
        bind.findViewById(R.id.vBindBtn).performClick();
        Steps.settle();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindCodeActivity.class.getName(), next.getComponent().getClassName());

        BindCodeActivity code = Steps.start(BindCodeActivity.class, next);
        // The code view is a LinearLayout, and its first child is the EditText that takes all six
        // digits. Setting that text submits the code with no button click, as the toast after
        // Steps.settle shows.
        EditText digits = (EditText) ((LinearLayout) code.findViewById(R.id.vCodeView)).getChildAt(0);
        digits.setText("000000");
        Steps.settle();
        assertEquals("1验证码错误", ShadowToast.getTextOfLatestToast());
        digits.setText("123456");
        Steps.settle();
        assertTrue(code.isFinishing());
        assertEquals(wechatUser, MyApplication.mUserId);
        // After binding, the alias saved in that preferences file is bjtuser followed by the user
        // id, for example bjtuser7 for user 7.
        assertEquals("bjtuser" + wechatUser, RuntimeEnvironment.getApplication()
                .getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));

        UserDetailActivity profile = Steps.start(UserDetailActivity.class);
        // The new phone shows on the logged-in user's profile, so the bind reached the server.
        assertEquals("13811112222", ((TextView) profile.findViewById(R.id.vPhoneText)).getText().toString());
    }

    @Test
    public void agreementShowsTheServersText() {
        LoginActivity login = Steps.start(LoginActivity.class);
        login.findViewById(R.id.vXeiYiBtn).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), open.getComponent().getClassName());

        UserAgreementActivity agreement = Steps.start(UserAgreementActivity.class, open);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.vTitleText)).getText().toString());
        WebView page = agreement.findViewById(R.id.vWv);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("欢迎使用吧唧兔"));
    }

    /** A user whom WeChat signed up, with no phone yet, as the server makes one at a first WeChat login. */
    private static int weChatUserOnTheServer() throws IOException {
        JsonObject user = Steps.serverCall("c=take&a=loginByWXin&OpenId=wx-test-1&UnionId=wx-union-1&UserName=wx").getAsJsonObject("UserObj");
        // A first WeChat login creates a user with an empty Phone, and this check makes sure there
        // is something to bind.
        assertEquals("", user.get("Phone").getAsString());
        return user.get("UserId").getAsInt();
    }
}
