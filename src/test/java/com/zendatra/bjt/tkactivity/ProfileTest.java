/*
 * Drives the profile screens against a reset server. The profile is reached from the main screen's
 * user tab, an avatar is chosen through an image picker and a crop screen, and then the user logs
 * out. Other tests change the password with an SMS code and edit the phone of an order the shop
 * has not yet accepted. Picker and crop results are handed back through the activity shadows.
 * Server calls confirm each change: the uploaded photo link, a login with the new password, and
 * the saved order phone.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.zendatra.bjt.MainActivity;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.test.MainFragment;
import com.zendatra.bjt.test.fragment.HomeUserFragment;
import com.zendatra.bjt.test.view.BottomBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile: a new avatar from a picked and cropped image, logging out, the password, an order's phone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Each test starts logged out with fine location granted, and the tests that need a user reset
     * the server and log in themselves.
     */
    @Before
    public void loggedOutWithLocation() {
        MyApplication.mUserId = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void pickedAndCroppedImageBecomesTheAvatarThenTheUserLogsOut() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        MainActivity main = Steps.start(MainActivity.class);
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(2).performClick();
        // Item 2 of the bottom bar is the user tab, and settling lets the fragment switch finish
        // before its view is looked up.
        Steps.settle();
        // The tab's view is kept so the same view can be checked for the login prompt after
        // logout.
        View tab = ((MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container))
                .findChildFragment(HomeUserFragment.class).getView();
        tab.findViewById(R.id.vUserMsgBtn).performClick();
        // The profile starts from the intent the main screen sent and shows the logged-in user's
        // name and phone.
        UserDetailActivity profile = Steps.start(UserDetailActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("兔兔同学", text(profile, R.id.vNameText));
        assertEquals("13800000000", text(profile, R.id.vPhoneText));

        profile.findViewById(R.id.vUserPhoto).performClick();
        // Item 0 of the photo dialog asks for an image with ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 300 by 200 PNG is written to the cache directory, and its file uri is returned as the
        // picker's result.
        Uri picked = image(profile, "picked.png", 300, 200);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // uCrop crops natively, which can't run here: its screen is given the picked image and answers with the square.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // Getting the picked image makes the profile start uCrop with that uri as input and an
        // output uri of its own.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A 200 by 200 square is written at uCrop's output path, the shape a square crop of the
        // 300 by 200 image gives, and that uri is returned as the crop result.
        writePng(new File(cropped.getPath()), 200, 200);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        Steps.settle();

        // The uploaded avatar's link is read back from the server and must lie under the upload
        // path.
        String photo = Steps.serverCall("c=ewangBk&a=getUserDetail&UserId=1").getAsJsonObject("UserObj").get("Photo").getAsString();
        assertTrue(photo.startsWith("https://img.example/upload/"));

        profile.findViewById(R.id.vLogoutBtn).performClick();
        // Logging out asks first, and the positive button then clears the user id to 0 and closes
        // the profile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.settle();
        assertEquals(0, MyApplication.mUserId);
        assertTrue(profile.isFinishing());
        // The user tab kept from earlier now shows the login/register prompt.
        assertTrue(Steps.texts(tab).contains("登录/注册"));
    }

    @Test
    public void passwordChangesWithTheSmsCodeSentToTheUsersPhone() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        UserDetailActivity profile = Steps.start(UserDetailActivity.class);
        profile.findViewById(R.id.vPasswordBtn).performClick();
        UserPasswordActivity password = Steps.start(UserPasswordActivity.class, shadowOf(profile).getNextStartedActivity());
        // The password screen shows the user's own phone, and the code button sends the SMS code.
        assertEquals("13800000000", text(password, R.id.phone_text));
        password.findViewById(R.id.login_getcode_btn).performClick();
        Steps.settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        ((TextView) password.findViewById(R.id.passwrod_edit_1)).setText("abc");
        ((TextView) password.findViewById(R.id.login_code_edit)).setText("123456");
        // The three-letter password is refused with the server's message that passwords need at
        // least 6 characters.
        password.findViewById(R.id.sure_btn).performClick();
        Steps.settle();
        assertEquals("1密码至少6位", ShadowToast.getTextOfLatestToast());
        ((TextView) password.findViewById(R.id.passwrod_edit_1)).setText("abcdef");
        ((TextView) password.findViewById(R.id.login_code_edit)).setText("654321");
        // 654321 is not the code that was sent, and the server answers with its wrong-code
        // message.
        password.findViewById(R.id.sure_btn).performClick();
        Steps.settle();
        assertEquals("1验证码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) password.findViewById(R.id.login_code_edit)).setText("123456");
        // The list is fetched before the tap and checked after it, so it must hold no URL carrying
        // the new password.
        List<String> urls = Steps.urlsSent();
        password.findViewById(R.id.sure_btn).performClick();
        Steps.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(urls.stream().noneMatch(url -> url.contains("abcdef")));
        assertTrue(password.isFinishing());

        // A server login with the new password now answers error 0.
        JsonObject login = Steps.serverCall("c=take&a=loginByAccount&Account=13800000000&Password=abcdef");
        assertEquals(0, login.get("error").getAsInt());
    }

    @Test
    public void unacceptedOrdersPhoneIsChanged() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        // An order of the user's cart at the first shop, not yet accepted by the shop.
        int order = Steps.serverCall("c=take&a=insOrder&UserId=1&ShopId=1").get("OrderId").getAsInt();

        // The edit screen opens on the order's current phone, which is the user's own.
        EditPhoneActivity edit = Steps.start(EditPhoneActivity.class, new Intent().putExtra("OrderId", order));
        assertEquals("13800000000", text(edit, R.id.vPhoneEdit));
        ((TextView) edit.findViewById(R.id.vPhoneEdit)).setText("1389999");
        // 1389999 has only 7 digits and is refused with the enter-a-correct-phone toast.
        edit.findViewById(R.id.vEditBtn).performClick();
        Steps.settle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.vPhoneEdit)).setText("13899998888");
        edit.findViewById(R.id.vEditBtn).performClick();
        Steps.settle();
        // An 11-digit number is accepted and the screen closes.
        assertTrue(edit.isFinishing());

        // A new screen for the same order reads the saved number back.
        EditPhoneActivity again = Steps.start(EditPhoneActivity.class, new Intent().putExtra("OrderId", order));
        assertEquals("13899998888", text(again, R.id.vPhoneEdit));
    }

    /**
     * Returns the text of the view with this id; the cast fails if the id names something other
     * than a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Writes a PNG of the given size to the screen's cache directory and returns its file uri.
     */
    private static Uri image(Activity screen, String name, int width, int height) throws IOException {
        File file = new File(screen.getCacheDir(), name);
        writePng(file, width, height);
        return Uri.fromFile(file);
    }

    private static void writePng(File file, int width, int height) throws IOException {
        // The ARGB_8888 bitmap is filled with one colour, and since PNG is lossless the quality of
        // 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 120, 40));
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
