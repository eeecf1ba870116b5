/*
 * Application subclass that sets up process-wide services once at startup and exposes them through
 * static fields. These fields include a Volley request queue reachable under two names, the
 * application Context, the WeChat API handle and a stored user id. onCreate initialises JPush,
 * GalleryFinal image picking with a Glide loader and the primary theme colour, the OkHttpUtils
 * client and Fragmentation, in that order. The remaining static fields hold location, city, area
 * and id values shared across screens, and start at zero or empty.
 */
package com.zendatra.bjt.my;

import android.app.Application;
import android.content.Context;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps2d.model.LatLng;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zendatra.bjt.R;
import com.zendatra.bjt.plugin.GlideImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.helper.ExceptionHandler;

import okhttp3.OkHttpClient;

/**
 * Application
 */

public class MyApplication extends Application {
    public static RequestQueue mQueues;
    public static RequestQueue httpQueues; // the same queue as mQueues, for Kotlin's MyApplication.httpQueues
    private static MyApplication mInstance;
    /**
     * Latitude and longitude stay at 0.0 until they are assigned; onCreate does not set them.
     */
    public static double mLat;
    public static double mLng;
    public static IWXAPI mWxApi;

    public static String mCity = "";
    public static int mSchoolId = 0;
    public static int mStorehouseId = 0;
    public static int mUserId = 0;
    public static List<List<LatLng>> mAreaList = new ArrayList<>();
    public static List<Map<Integer, List<LatLng>>> mAreaMapList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getContext() has a value for the rest of onCreate; before
        // onCreate runs, getContext() returns null.
        context = getApplicationContext();

        // Both static names point at one queue, so requests added through either name share it.
        httpQueues = mQueues = Volley.newRequestQueue(getApplicationContext());
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //读取用户id
        Object obj = MyComonFunction.readObject(this, "shop_share",
                "UserId");
        // A missing value leaves mUserId at 0; a stored value must be an Integer for the unboxing
        // cast to succeed.
        if (obj != null)
            mUserId = (int) obj;
        //注册微信sdk
        registToWX();
        // 图片选择初始化
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(getResources().getColor(R.color.colorPrimary))
                .setCheckSelectedColor(getResources().getColor(R.color.colorPrimary))
                .setFabNornalColor(getResources().getColor(R.color.colorPrimary))
                .setFabPressedColor(getResources().getColor(R.color.colorPrimary)).build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true).build();

        // The theme and function configs are folded into this CoreConfig, so they must be built
        // before GalleryFinal.init.
        CoreConfig coreConfig = new CoreConfig.Builder(this, new GlideImageLoader(), theme)
                .setFunctionConfig(functionConfig)
                .build();
        GalleryFinal.init(coreConfig);
        // 初始化网络请求框架
        initOKHttpUtils();

        Boolean isOpenAutoUpdate;
        Object openAutoUpdate = MyComonFunction.readObject(this, "shop_share",
                "AutoUpdate");
        if (openAutoUpdate == null) {
            isOpenAutoUpdate = true;
        }
        // Exceptions that Fragmentation reports go to a handler whose body is empty.
        Fragmentation.builder()
                .debug(false)
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                    }
                }).install();
    }


    /**
     * Set once in onCreate to the application context, which lives as long as the process.
     */
    protected static Context context;

    public static RequestQueue getHttpQueues() {
        return mQueues;
    }

    // 初始化okhttp
    private void initOKHttpUtils() {
        // Sets 20-second connect and read timeouts; Proxy.NO_PROXY makes OkHttp connect directly
        // even when a system proxy is set.
        OkHttpUtils
                .initClient(new OkHttpClient.Builder()
                        .connectTimeout(20 * 1000L, TimeUnit.MILLISECONDS)
                        .readTimeout(20 * 1000L, TimeUnit.MILLISECONDS)
                        .proxy(Proxy.NO_PROXY)
                        .build());
    }

    // 微信api注册
    private void registToWX() {
        // The same app id both creates and registers the handle, which is kept in mWxApi for use
        // elsewhere in the app.
        mWxApi = WXAPIFactory.createWXAPI(this, MyConstant.WECHAT_APPID, true);
        mWxApi.registerApp(MyConstant.WECHAT_APPID);
    }

    public static Context getContext() {
        return context;
    }

}
