package com.zendatra.bjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.finalteam.galleryfinal.GalleryPickActivity;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderDetailActivity;
import com.zendatra.bjt.tkactivity.LoginActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The job tests' shared steps: start a screen, let the backend stand-in's replies arrive, read a screen, log in. */
public final class Steps {
    private static RequestQueue watchedQueue;
    private static int inFlight;

    private Steps() {
    }

    /**
     * Starts again from scratch: the backend stand-in from its seed data, and the app's process-wide state as a new
     * process has it (no user, no EventBus subscribers left by the screens of earlier tests in this JVM).
     */
    public static void resetServer() throws IOException {
        assertEquals(0, ask("/standin/reset").get("error").getAsInt());
        newProcess();
    }

    /** What a new process starts with: nobody logged in, and no screen of an earlier test still listening to the app's events. */
    public static void newProcess() {
        MyApplication.mUserId = 0;
        MyApplication.mLat = MyApplication.mLng = 0;
        MyApplication.mCity = "";
        MyApplication.mSchoolId = MyApplication.mStorehouseId = 0;
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Starts a screen with the Intent its caller sends and lets its first replies arrive. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        watchRequests();
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets app time pass (100 ms a step, the network's replies arriving between steps) until done holds, for up to
     * 90 s of app time: offline, AMap's location SDK may answer only after its 30 s time-out.
     */
    public static void waitUntil(BooleanSupplier done) {
        watchRequests();
        for (int step = 0; step < 900 && !done.getAsBoolean(); step++) {
            tick();
        }
        assertTrue("waited 90 s of app time", done.getAsBoolean());
    }

    /** Lets the replies of the requests sent so far arrive, and what they start, until nothing is pending. */
    public static void settle() {
        watchRequests();
        int quiet = 0;
        for (int step = 0; step < 300 && quiet < 3; step++) {
            tick();
            quiet = inFlight == 0 ? quiet + 1 : 0;
        }
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(inFlight == 0 ? 5 : 20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the app's Volley requests that are sent and not yet answered. */
    private static void watchRequests() {
        RequestQueue queue = MyApplication.getHttpQueues();
        if (queue != watchedQueue) {
            watchedQueue = queue;
            inFlight = 0;
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight++;
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight--;
                }
            });
        }
    }

    /** The URLs of the app's Volley requests sent from now on. */
    public static List<String> urlsSent() {
        List<String> urls = new ArrayList<>();
        MyApplication.getHttpQueues().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Logs the demo user in with the password, through the login screen as the app does. */
    public static void logIn() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.vLoginTypeText).performClick();
        ((TextView) login.findViewById(R.id.vPhoneEdit)).setText("13800000000");
        ((TextView) login.findViewById(R.id.vPasswordEdit)).setText("123456");
        login.findViewById(R.id.vLoginBtn).performClick();
        settle();
        assertNotEquals(0, MyApplication.mUserId);
    }

    /** Sends one call to the backend stand-in as another client would (query: c, a and the parameters) and returns its reply. */
    public static JsonObject serverCall(String query) throws IOException {
        return ask("/take/index.php?" + query);
    }

    /** Binds the logged-in user's house in estate 1 with an SMS code, as the estate's bind screen sends it: under review. */
    public static void bindHouse() throws IOException {
        assertEquals(0, serverCall("c=ewangBk&a=getPhoneValidateCode&Phone=13800000000").get("error").getAsInt());
        assertEquals(0, serverCall("c=Estate&a=insEstateUser&EstateId=1&Address=3-201&HouseNo=2&Name=Lee&Sex=1"
                + "&Phone=13800000000&Code=123456&UserId=" + MyApplication.mUserId).get("error").getAsInt());
    }

    /** The estate office approves the logged-in user's house binding (the backend stand-in's side of it). */
    public static void approveHouse() throws IOException {
        assertEquals(0, ask("/standin/estate/approve?UserId=" + MyApplication.mUserId).get("error").getAsInt());
    }

    /** WeChat's word that the newest pending WeChat payment is paid (only a test's own call pays one). */
    public static void weChatPaid() throws IOException {
        assertEquals(0, ask("/standin/wxpaid").get("error").getAsInt());
    }

    /** A POST of path to the backend stand-in, and its JSON reply. */
    private static JsonObject ask(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://shop.example" + path).openConnection();
        c.setRequestMethod("POST");
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Taps a visible text as a finger would: the tap goes to the nearest clickable view (the text or a parent); then replies arrive. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no visible text " + text, view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the dialog on top with the button of this text; then replies arrive. */
    public static void answer(String button) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    /**
     * Notes each request that the app hands to WeChat's SDK from now on; the SDK still gets each call (and, with no
     * WeChat on this device, sends nothing on).
     */
    public static List<BaseReq> weChatRequests() {
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI sdk = MyApplication.mWxApi;
        MyApplication.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    try {
                        return method.invoke(sdk, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        return sent;
    }

    /** In the picker that the app just opened through GalleryFinal, picks one photo (made here) as the user would. */
    public static void pickPhoto() throws IOException {
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, open).setup().get();
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    /** Adds one of a points goods to the points cart through its detail: 加入购物车, then 加入购物车 in the attribute dialog. */
    public static void addToPointsCart(int goodsId) {
        QjbGoodsDetailActivity detail = start(QjbGoodsDetailActivity.class, new Intent().putExtra("GoodsId", goodsId));
        detail.findViewById(R.id.vAddCartBtn).performClick();
        settle();
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("qjbSelectAttrDialog")).getView().findViewById(R.id.vAddBtn).performClick();
        settle();
        detail.finish();
    }

    /** Exchanges one of a points goods at once (立即兑换, then 确认兑换) and shows its order. */
    public static QjbOrderDetailActivity exchangePoints(int goodsId) {
        QjbGoodsDetailActivity detail = start(QjbGoodsDetailActivity.class, new Intent().putExtra("GoodsId", goodsId));
        detail.findViewById(R.id.vBuyBtn).performClick();
        settle();
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("qjbSelectAttrDialog")).getView().findViewById(R.id.vAddBtn).performClick();
        settle();
        QjbOrderActivity order = start(QjbOrderActivity.class, shadowOf(detail).getNextStartedActivity());
        order.findViewById(R.id.vSureBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return start(QjbOrderDetailActivity.class, shadowOf(order).getNextStartedActivity());
    }

    /** The shop ships the paid points orders now (the backend stand-in ships them two minutes after they are placed). */
    public static void shipPointsOrders() throws IOException {
        assertEquals(0, serverCall("c=standin&a=shipQjbOrders").get("error").getAsInt());
    }
}
