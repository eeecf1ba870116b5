/*
 * Tests MainActivity's startup jobs under Robolectric through the shared Steps helpers: the
 * version check over OkHttp, the push alias kept in a SharedPreferences file, the pay-code scan
 * and the bottom bar's orders tab. Each test starts screens with Steps.start, then lets app time
 * pass with Steps.waitUntil or Steps.settle before it reads views, dialogs or recorded intents.
 * The @Before method zeroes the static user id so each test begins logged out, and grants the
 * location permission that the home tab asks for.
 */
package com.zendatra.bjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.encode.CodeCreator;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.test.view.BottomBar;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.tkactivity.UserDetailActivity;
import com.zendatra.bjt.tkactivity.UserPayForShopActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Dispatcher;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's jobs: the update check, the push alias, scanning a shop's pay code, the bottom bar's orders tab. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void loggedOutWithLocation() {
        // MyApplication.mUserId is static and outlives a test in the same JVM, so it is zeroed
        // here; 0 is also what Steps.newProcess uses for nobody logged in.
        MyApplication.mUserId = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void startOffersANewerVersionAndNotTheSameOne() {
        Steps.start(MainActivity.class);
        // Draining OkHttp's dispatcher first makes the null check below mean that no offer came
        // back, not that the reply has not arrived yet.
        waitForUpdateCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An older install (version 0) than the server's newest (version 1).
        Context app = RuntimeEnvironment.getApplication();
        // Lowering versionCode in Robolectric's package info makes the installed app look older;
        // the second Steps.start builds a new MainActivity, which runs the check again against
        // that value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Steps.start(MainActivity.class);
        // The offer follows an OkHttp reply, and Steps.settle only counts Volley requests, so the
        // test polls app time until a dialog exists.
        Steps.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.0.0版本？", shadowOf(offer).getTitle().toString());
        // startsWith checks only the beginning of the message and leaves whatever follows the size
        // unchecked.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("新版本大小：18M"));
    }

    @Test
    public void pushAliasIsSetAtLoginAndAtStartAndRemovedAtLogOut() {
        Steps.logIn();
        assertEquals("bjtuser1", pushAlias());

        // commit writes the removal synchronously, so the restart below must write the alias again
        // for a user who is already logged in.
        pushPrefs().edit().remove("alias").commit();
        Steps.start(MainActivity.class);
        assertEquals("bjtuser1", pushAlias());

        UserDetailActivity profile = Steps.start(UserDetailActivity.class);
        profile.findViewById(R.id.vLogoutBtn).performClick();
        // The logout asks for confirmation; only the dialog's positive button leads on to the
        // alias being removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle lets any Volley request sent by the logout finish before the alias is read back.
        Steps.settle();
        assertNull(pushAlias());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningAShopsPayCodeOpensItsPaymentAndAnotherCodeNothing() throws IOException {
        MainActivity main = Steps.start(MainActivity.class);
        RecyclerView home = main.findViewById(R.id.vTkHomeRv);
        // The scan button sits in a row of the home RecyclerView that may not be bound straight
        // after start, so the test polls until findViewById finds it.
        Steps.waitUntil(() -> home.findViewById(R.id.vScanBtn) != null);

        // Asked for the camera first; once allowed, the scanner opens.
        home.findViewById(R.id.vScanBtn).performClick();
        // 22 is the request code the launcher uses for the camera permission; MainActivityTest
        // delivers a result with the same code.
        assertEquals(22, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer a permission request by itself, so the test grants CAMERA
        // and then calls onRequestPermissionsResult with the matching code.
        main.onRequestPermissionsResult(22, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Allowed already: the scanner opens at once.
        home.findViewById(R.id.vScanBtn).performClick();
        // Second tap: the camera is granted now, so no request is made and scan reads the
        // for-result intent this tap started.
        scan(main, "ShopId=3&PayType=3");
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPayForShopActivity.class.getName(), pay.getComponent().getClassName());
        // ShopId comes back as an int extra, the value 3 read from the scanned text.
        assertEquals(3, pay.getIntExtra("ShopId", 0));

        home.findViewById(R.id.vScanBtn).performClick();
        // The same shop with PayType=1 starts no activity at all.
        scan(main, "ShopId=3&PayType=1");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void ordersTabAsksALoggedOutUserToLogInAndListsTheUsersOrders() throws IOException {
        // resetServer returns the backend to its seed data and clears the static user and the
        // default EventBus, so only the seeded orders are listed.
        Steps.resetServer();
        MainActivity main = Steps.start(MainActivity.class);
        BottomBar bar = main.findViewById(R.id.bottomBar);
        // Item 1 is the orders tab, in the bar order MainActivityTest fixes.
        bar.getItem(1).performClick();
        Steps.settle();
        assertTrue(Steps.texts(main).contains("您未登录，请登录后查看订单"));
        main.findViewById(R.id.vLoginBtn).performClick();
        // The login screen is only checked as started, not run; Steps.logIn does the actual login
        // next.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Steps.logIn();
        MainActivity again = Steps.start(MainActivity.class);
        // The post reaches every subscriber on the default bus, including the first MainActivity
        // built earlier in this test, since the bus was cleared before both were started.
        EventBus.getDefault().post(new BusEvent(36, 1));
        Steps.settle();
        ViewPager pages = again.findViewById(R.id.orderViewPage);
        // The orders load after start, so the test polls the ViewPager's visible texts until the
        // seeded shop name appears.
        Steps.waitUntil(() -> Steps.texts(pages).contains("兔兔炸鸡（大学城店）"));
        List<String> texts = Steps.texts(pages);
        assertTrue(texts.contains("订单已完成"));
        assertTrue(texts.contains("￥35.5"));
    }

    /** Hands the scanner stand-in an image of a QR code of text, and its answer back to the launcher. */
    private static void scan(MainActivity main, String text) throws IOException {
        // Takes the intent the last scan tap started for result; request code 8 is what the
        // launcher matches when the answer comes back.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8, asked.requestCode);
        File image = new File(main.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            CodeCreator.createQRCode(text, 400, 400, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner gets the same intent with the PNG's file Uri as data, and must finish within
        // setup so that its result code and intent can be read at once.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(asked.intent).setData(Uri.fromFile(image))).setup().get();
        assertTrue(scanner.isFinishing());
        // Throws away activities already recorded, so the caller's getNextStartedActivity sees
        // only what the delivered result starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the scan's answer starts is looked at
        }
        // receiveResult matches on the original intent, so MainActivity gets request code 8 with
        // the scanner's result code and intent.
        shadowOf(main).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Lets the update check (over OkHttp) come back, then the main thread run its answer. */
    private static void waitForUpdateCheck() {
        // OkHttpUtils keeps a single client whose dispatcher counts running and queued calls,
        // which the Volley-based settle cannot see.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        Steps.waitUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        // Once both counts are zero, settle runs the callbacks that the replies posted to the main
        // looper.
        Steps.settle();
    }

    private static SharedPreferences pushPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    private static String pushAlias() {
        // Returns null when no alias is stored, which the logout step expects.
        return pushPrefs().getString("alias", null);
    }
}
