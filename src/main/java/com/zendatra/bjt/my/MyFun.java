/*
 * Static helpers shared by the app's screens: shopping-cart changes, checkout, update checks, list
 * sorting and small view utilities. Each network helper puts "c" and "a" keys plus its arguments
 * into a map, turns the map into a URL with MyComonFunction.getUrl, and adds a Volley POST to the
 * application's shared queue. Replies carry "error" and "errorname", and error 0 means success. A
 * cart reply is parsed into a Cart, posted on the default EventBus and then handed back through
 * OnGoodsCartCallback; initSettle draws such a Cart into the checkout bar and wires its button to
 * submitSettle, which opens the order-writing screen. Several methods read the logged-in id from
 * MyApplication.mUserId, where 0 means no user, and several cast their Context to
 * AppCompatActivity, so they need one.
 */
package com.zendatra.bjt.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Cart;
import com.zendatra.bjt.entity.Coupon;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.Shop;
import com.zendatra.bjt.entity.UserAddress;
import com.zendatra.bjt.learn.Bus;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.plugin.BounceLoadingView;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.plugin.OKHttpUpdateHttpService;
import com.zendatra.bjt.plugin.TagAliasOperatorHelper;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.tkactivity.WriteOrderActivity;
import com.zendatra.bjt.ui.BaseBottomSheetDialog;
import com.zendatra.bjt.ui.BaseDialog;
import com.zendatra.bjt.util.GsonUtils;
import com.vector.update_app.UpdateAppManager;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用工具方法
 */
public class MyFun {

    /**
     * Hook run after a cart request succeeds, once the updated Cart has been posted on the
     * EventBus; it takes no arguments, so a caller needing the new cart must read it from the bus
     * event.
     */
    public interface OnGoodsCartCallback {
        void callback();
    }


    //加入购物车
    public static void insGoodsCart(Context context, int GoodsId, int GoodsFormatId, String GoodsAttrNames, OnGoodsCartCallback onGoodsCartCallback) {
        // With no logged-in user (id 0) this opens the login screen and returns at once, so no
        // request is sent and the callback never runs.
        if (MyApplication.mUserId == 0) {/*判断是否登录*/
            MyFun.getLogin(context);
            return;
        }
        // "c" and "a" select the server action; ids go as decimal strings and GoodsAttrNames is
        // passed through unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewangBk");
        map.put("a", "insGoodsCart");
        map.put("GoodsId", GoodsId + "");
        map.put("UserId", MyApplication.mUserId + "");
        map.put("GoodsFormatId", GoodsFormatId + "");
        map.put("GoodsAttrNames", GoodsAttrNames);
        // All parameters travel in the URL, so the POST below sends a null JSON body.
        String url = MyComonFunction.getUrl(map);
        new LoadingRedDialog(context);
        Log.i("HJK-LOG", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // "error" arrives as a string and is parsed to an int; only 0 takes
                            // the success branch.
                            int error = Integer.parseInt(jsonObject.getString("error"));
                            String errorname = jsonObject.getString("errorname");
                            if (error == 0) {
                                // A non-empty ErrorTip is shown as a toast even though the add
                                // succeeded; an empty one is skipped.
                                String ErrorTip = jsonObject.getString("ErrorTip");
                                if (!ErrorTip.equals("")) {
                                    Toast.makeText(context, ErrorTip, Toast.LENGTH_SHORT).show();
                                }
                                // CartObj comes as a JSON string field and is parsed with Gson
                                // into a Cart.
                                String CartObjString = jsonObject.getString("CartObj");
                                Cart CartObj = GsonUtils.fromJson(CartObjString, Cart.class);
                                // Two events carrying the same Cart are posted before the caller's
                                // callback runs, so the callback must not be null on success.
                                EventBus.getDefault().post(new BusEvent(Bus.GOODS_CART_UPD,CartObj));
                                EventBus.getDefault().post(new BusEvent(21,CartObj));
                                onGoodsCartCallback.callback();
                            } else {
                                // The failure toast joins code and name with no separator, so
                                // error 3 with errorname "x" shows "3x".
                                Toast.makeText(context, error + errorname, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures, such as timeouts or no connection, show Volley's own
                // message, which may be null.
                Toast.makeText(context, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both listeners on the main thread, which is why they can show toasts
        // directly.
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    //更新版本
    public static void updateApk(Context context, int MoudleType) {
        // Parameters for the server's update check: app key, installed version code and the module
        // type given by the caller.
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewangBk");
        map.put("a", "getAndroidAppMsg");
        map.put("AppKey", "YOUR_APP_KEY");
        map.put("Version", MyComonFunction.getVersionCode(context) + "");
        map.put("Type", MoudleType + "");
        // Unlike the cart calls, this uses the getUrl overload that also takes the context.
        String url = MyComonFunction.getUrl(context, map);
        Log.i("hjk_log", url);
        // The context is cast to AppCompatActivity, so any other Context throws here; update()
        // starts the check through OKHttpUpdateHttpService.
        new UpdateAppManager
                .Builder()//必须设置，当前Activity
                .setActivity((AppCompatActivity) context)
                //必须设置，实现httpManager接口的对象
                .setHttpManager(new OKHttpUpdateHttpService())
                //必须设置，更新地址
                .setUpdateUrl(url)
                .build()
                .update();
    }

    //购物车 (-)
    public static void reduceGoodsCart(Context context, int GoodsId, int GoodsFormatId, String GoodsAttrNames, OnGoodsCartCallback onGoodsCartCallback) {
        // Same login gate as insGoodsCart: no user means the login screen opens and nothing is
        // sent.
        if (MyApplication.mUserId == 0) {//判断是否登录
            MyFun.getLogin(context);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewangBk");
        map.put("a", "reduceGoodsCart");
        map.put("GoodsId", GoodsId + "");
        map.put("UserId", MyApplication.mUserId + "");
        map.put("GoodsFormatId", GoodsFormatId + "");
        map.put("GoodsAttrNames", GoodsAttrNames);
        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);
        // Same request and reply handling as insGoodsCart, except that no ErrorTip is read or
        // shown.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int error = Integer.parseInt(jsonObject.getString("error"));
                            String errorname = jsonObject.getString("errorname");
                            if (error == 0) {
                                String CartObjString = jsonObject.getString("CartObj");
                                Cart CartObj = GsonUtils.fromJson(CartObjString, Cart.class);
                                EventBus.getDefault().post(new BusEvent(Bus.GOODS_CART_UPD,CartObj));
                                EventBus.getDefault().post(new BusEvent(21,CartObj));
                                onGoodsCartCallback.callback();
                            } else {
                                Toast.makeText(context, error + errorname, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    //清空购物车
    public static void clearGoodsCart(Context context, int ShopId, OnGoodsCartCallback onGoodsCartCallback) {
        // No login gate here: mUserId is sent as stored, even 0, along with the ShopId whose cart
        // is cleared.
        Map<String, String> map = new HashMap<>();
        map.put("c", "ewangBk");
        map.put("a", "clearGoodsCart");
        map.put("UserId", Integer.toString(MyApplication.mUserId));
        map.put("ShopId", Integer.toString(ShopId));
        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int error = Integer.parseInt(jsonObject.getString("error"));
                    String errorname = jsonObject.getString("errorname");
                    if (error == 0) {
                        // On success the emptied Cart is parsed, posted on the bus as the same two
                        // events as the other cart calls, and then the callback runs.
                        String CartObjString = jsonObject.getString("CartObj");
                        Cart CartObj = GsonUtils.fromJson(CartObjString, Cart.class);
                        EventBus.getDefault().post(new BusEvent(Bus.GOODS_CART_UPD,CartObj));
                        EventBus.getDefault().post(new BusEvent(21,CartObj));
                        onGoodsCartCallback.callback();
                    } else {
                        Toast.makeText(context, error + errorname, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    //初始化结算底部窗口
    public static void initSettle(Context context, View in, Cart cartObj) {
        // The view passed in must contain all six ids, since every lookup is used without a null
        // check.
        TextView vGoodsCartCountText = in.findViewById(R.id.vGoodsCartCountText);
        TextView vGoodsCartPriceSum = in.findViewById(R.id.vGoodsCartPriceSum);
        TextView vDiscounts = in.findViewById(R.id.vDiscounts);
        TextView vTip = in.findViewById(R.id.vTip);
        TextView vSubmit = in.findViewById(R.id.vSubmit);
        TextView vOriginPrice = in.findViewById(R.id.vOriginPrice);

        // The count is always set, but the badge is hidden when it is 0.
        vGoodsCartCountText.setText("" + cartObj.GoodsCartCount);
        vGoodsCartPriceSum.setText("￥" + cartObj.GoodsCartPriceSum);
        if (cartObj.GoodsCartCount == 0) {
            vGoodsCartCountText.setVisibility(View.GONE);
        } else {
            vGoodsCartCountText.setVisibility(View.VISIBLE);
        }
        // A delivery fee of exactly 0 shows the free-delivery label; any other value is shown
        // after the currency sign.
        if(cartObj.PeiSongPrice==0){
            vTip.setText("已免配送费");
        }else{
            vTip.setText("另需配送费￥"+cartObj.PeiSongPrice);
        }
        // CouponTip is rendered as HTML, so its markup shows as styled text.
        vDiscounts.setText(Html.fromHtml(cartObj.CouponTip));
        // Only Pm_Close == 1 leads to a checkout button; any other value shows the closed label
        // with no click handler.
        if (cartObj.ShopObj.Pm_Close == 1) {
            // A shortfall below the minimum order disables checkout, e.g. DifferQiSongPrice 5
            // shows "差￥5起送".
            if (cartObj.DifferQiSongPrice > 0) {
                vSubmit.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                vSubmit.setTextColor(context.getResources().getColor(R.color.colorTextDisable));
                vSubmit.setText("差￥"+cartObj.DifferQiSongPrice+"起送");
                // Clearing the listener matters because the same view may be redrawn after an
                // earlier render made it clickable.
                vSubmit.setOnClickListener(null);
            } else {
                vSubmit.setBackgroundResource(R.drawable.ms_head);
                vSubmit.setTextColor(context.getResources().getColor(R.color.colorBlack));
                vSubmit.setText("去结算");
                // The listener captures this cartObj, so a click uses the shop from the latest
                // render of this view.
                vSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyFun.submitSettle(context, cartObj.ShopObj);
                    }
                });
            }
        } else {
            vSubmit.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
            vSubmit.setTextColor(context.getResources().getColor(R.color.colorWhite));
            vSubmit.setText("已打烊");
            vSubmit.setOnClickListener(null);
        }
        // The original total is shown only when it exceeds the current total, e.g. 30 against 25
        // shows "￥30" struck through.
        if (cartObj.OriginPriceSum > cartObj.GoodsCartPriceSum) {
            vOriginPrice.setVisibility(View.VISIBLE);
            vOriginPrice.setText("￥" + cartObj.OriginPriceSum);//显示为原价格钱
            // OR-ing keeps the paint's existing flags and adds strike-through; while the view is
            // hidden the flag simply stays set.
            vOriginPrice.getPaint().setFlags(vOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        } else {
            vOriginPrice.setVisibility(View.GONE);
        }
    }

    //初始化结算底部窗口
    public static void initSettle(BaseDialog dialog, Context context, View in, Cart cartObj) {
        // Same rendering as the Context-only version, but the active button uses
        // settle_submit_shape with white text, and a click closes the dialog first.
        TextView vGoodsCartCountText = in.findViewById(R.id.vGoodsCartCountText);
        TextView vGoodsCartPriceSum = in.findViewById(R.id.vGoodsCartPriceSum);
        TextView vDiscounts = in.findViewById(R.id.vDiscounts);
        TextView vTip = in.findViewById(R.id.vTip);
        TextView vSubmit = in.findViewById(R.id.vSubmit);
        TextView vOriginPrice = in.findViewById(R.id.vOriginPrice);

        vGoodsCartCountText.setText("" + cartObj.GoodsCartCount);
        vGoodsCartPriceSum.setText("￥" + cartObj.GoodsCartPriceSum);
        if (cartObj.GoodsCartCount == 0) {
            vGoodsCartCountText.setVisibility(View.GONE);
        } else {
            vGoodsCartCountText.setVisibility(View.VISIBLE);
        }
        if(cartObj.PeiSongPrice==0){
            vTip.setText("已免配送费");
        }else{
            vTip.setText("另需配送费￥"+cartObj.PeiSongPrice);
        }
        vDiscounts.setText(Html.fromHtml(cartObj.CouponTip));
        if (cartObj.ShopObj.Pm_Close == 1) {
            if (cartObj.DifferQiSongPrice > 0) {
                vSubmit.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                vSubmit.setTextColor(context.getResources().getColor(R.color.colorTextDisable));
                vSubmit.setText("差￥"+cartObj.DifferQiSongPrice+"起送");
                vSubmit.setOnClickListener(null);
            } else {
                vSubmit.setBackgroundResource(R.drawable.settle_submit_shape);
                vSubmit.setTextColor(context.getResources().getColor(R.color.colorWhite));
                vSubmit.setText("去结算");
                vSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before submitSettle, so the order screen opens
                        // with no dialog left over it.
                        dialog.dismiss();
                        MyFun.submitSettle(context, cartObj.ShopObj);
                    }
                });
            }
        } else {
            vSubmit.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
            vSubmit.setTextColor(context.getResources().getColor(R.color.colorWhite));
            vSubmit.setText("已打烊");
            vSubmit.setOnClickListener(null);
        }
        if (cartObj.OriginPriceSum > cartObj.GoodsCartPriceSum) {
            vOriginPrice.setVisibility(View.VISIBLE);
            vOriginPrice.setText("￥" + cartObj.OriginPriceSum);//显示为原价格钱
            vOriginPrice.getPaint().setFlags(vOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        } else {
            vOriginPrice.setVisibility(View.GONE);
        }
    }

    //初始化结算底部窗口
    public static void initSettle(BaseBottomSheetDialog dialog, Context context, View in, Cart cartObj) {
        // Same as the Context-only version in look, with a bottom sheet that is dismissed before
        // checkout.
        TextView vGoodsCartCountText = in.findViewById(R.id.vGoodsCartCountText);
        TextView vGoodsCartPriceSum = in.findViewById(R.id.vGoodsCartPriceSum);
        TextView vDiscounts = in.findViewById(R.id.vDiscounts);
        TextView vTip = in.findViewById(R.id.vTip);
        TextView vSubmit = in.findViewById(R.id.vSubmit);
        TextView vOriginPrice = in.findViewById(R.id.vOriginPrice);

        vGoodsCartCountText.setText("" + cartObj.GoodsCartCount);
        vGoodsCartPriceSum.setText("￥" + cartObj.GoodsCartPriceSum);
        if (cartObj.GoodsCartCount == 0) {
            vGoodsCartCountText.setVisibility(View.GONE);
        } else {
            vGoodsCartCountText.setVisibility(View.VISIBLE);
        }
        if(cartObj.PeiSongPrice==0){
            vTip.setText("已免配送费");
        }else{
            vTip.setText("另需配送费￥"+cartObj.PeiSongPrice);
        }
        vDiscounts.setText(Html.fromHtml(cartObj.CouponTip));
        if (cartObj.ShopObj.Pm_Close == 1) {
            if (cartObj.DifferQiSongPrice > 0) {
                vSubmit.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                vSubmit.setTextColor(context.getResources().getColor(R.color.colorTextDisable));
                vSubmit.setText("差￥"+cartObj.DifferQiSongPrice+"起送");
                vSubmit.setOnClickListener(null);
            } else {
                vSubmit.setBackgroundResource(R.drawable.ms_head);
                vSubmit.setTextColor(context.getResources().getColor(R.color.colorBlack));
                vSubmit.setText("去结算");
                vSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        MyFun.submitSettle(context, cartObj.ShopObj);
                    }
                });
            }
        } else {
            vSubmit.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
            vSubmit.setTextColor(context.getResources().getColor(R.color.colorWhite));
            vSubmit.setText("已打烊");
            vSubmit.setOnClickListener(null);
        }
        if (cartObj.OriginPriceSum > cartObj.GoodsCartPriceSum) {
            vOriginPrice.setVisibility(View.VISIBLE);
            vOriginPrice.setText("￥" + cartObj.OriginPriceSum);//显示为原价格钱
            vOriginPrice.getPaint().setFlags(vOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        } else {
            vOriginPrice.setVisibility(View.GONE);
        }
    }

    //提交结算
    public static void submitSettle(Context context, Shop shopObj) {
        // The loading dialog is shown before the request is queued and dismissed first thing in
        // both listeners, so it closes whatever the outcome.
        LoadingRedDialog loadingDialog = new LoadingRedDialog(context);
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("c", "take");
        mapParams.put("a", "submitSettle");
        mapParams.put("ShopId", Integer.toString(shopObj.ShopId));
        mapParams.put("UserId", Integer.toString(MyApplication.mUserId));
        String url = MyComonFunction.getUrl(mapParams);
        Log.i("HJK-LOG", url);
        loadingDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                loadingDialog.dismiss();
                try {
                    int error = Integer.parseInt(jsonObject.getString("error"));
                    String errorname = jsonObject.getString("errorname");
                    if (error == 0) {
                        // Success opens WriteOrderActivity with ShopId, ShopLat and ShopLng extras
                        // taken from the Shop that was passed in.
                        Log.i("HJK-LOG",shopObj.Lat+","+shopObj.Lng);
                        Intent intent = new Intent(context, WriteOrderActivity.class);
                        intent.putExtra("ShopId", shopObj.ShopId);
                        intent.putExtra("ShopLat", shopObj.Lat);
                        intent.putExtra("ShopLng", shopObj.Lng);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, error + errorname, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();
                // Unlike the cart helpers, a transport failure here shows a fixed network-error
                // text rather than Volley's message.
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        // A 20000 ms timeout with one retry; Volley grows the timeout by the 1.0 multiplier, so
        // the retry waits up to 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    //地址排序，isArea为true的排在前面
    public static void sortUserAddressList(List<UserAddress> userAddressList) {
        // Only a differing isArea flag decides the order; List.sort is stable, so items with equal
        // flags keep their relative order, e.g. [F1, T1, F2, T2] becomes [T1, T2, F1, F2].
        userAddressList.sort(new Comparator<UserAddress>() {
            @Override
            public int compare(UserAddress t1, UserAddress t2) {
                if (t1.isArea ^ t2.isArea) {
                    return t1.isArea == true ? -1 : 1;
                }
                return 0;
            }
        });
    }

    //优惠券列表排序，按照可用到不可用排列
    public static void sortCouponList(List<Coupon> couponList) {
        // Usable coupons (Pm_CanUse true) come first; being a stable sort, it keeps the server
        // order within each group.
        couponList.sort(new Comparator<Coupon>() {
            @Override
            public int compare(Coupon t1, Coupon t2) {
                if (t1.Pm_CanUse ^ t2.Pm_CanUse) {
                    return t1.Pm_CanUse == true ? -1 : 1;
                }
                return 0;
            }
        });
    }

    //获取时间差
    public static String getTimeExpend(long s, long e) {
        // s and e are in seconds; e.g. s 0 and e 3725 give hour 1, minute 2, second 5, so
        // "01:02:05".
        long secondsPerHour = 1 * 60 * 60L;
        long diff = (e - s);
        long hour = diff / secondsPerHour;// 计算差多少小时
        // Minutes come from what is left after whole hours, so they stay in 0..59 when e is not
        // before s.
        long minute = (diff - hour * 60 * 60) / 60;// 计算差多少分
        long second = diff % 60;// 计算差多少秒
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minuteStr = minute < 10 ? "0" + minute : minute + "";
        String secondStr = second < 10 ? "0" + second : second + "";
        // The hour part is dropped when it is 0, e.g. a 125-second gap gives "02:05"; hours above
        // 99 print in full.
        if (hour == 0) {
            return minuteStr + ":" + secondStr;
        } else {
            return hourStr + ":" + minuteStr + ":" + secondStr;
        }
    }

    //删除主页列表元素通过Type
    public static void deleteHomeItemByType(List<HomeItem> homeItemList,int Type){
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // item with a matching Type, not just the first.
        Iterator <HomeItem> it = homeItemList.iterator();
        while (it.hasNext()) {
            if(it.next().Type==Type){
                it.remove();
            }
        }
    }

    //找到Type所在的位置
    public static int getHomeListIndex(List<HomeItem> homeItemList,int Type){
        // Returns the first index whose Type matches, or the list size when none does, e.g. Types
        // [1,4,4] give 1 for 4 and 3 for 9, so callers must check the result against size.
        int i;
        for(i=0;i<homeItemList.size();i++){
            if(homeItemList.get(i).Type==Type){
                break;
            }
        }
        return i;
    }

    /**
     * 滚动出现在可视的位置
     */
    public static void moveToMiddle(RecyclerView recyclerView,int mIndex) {
        // m is the midpoint of the first and last visible positions; the layout manager must be a
        // LinearLayoutManager or the cast throws.
        int m = (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition()) / 2;
        // n is the distance between the target and that midpoint.
        int n;
        if (mIndex - m < 0) {
            n = -(mIndex - m);
        } else {
            n = mIndex - m;
        }
        // A target at least as far away as there are attached children jumps with scrollToPosition
        // instead of scrolling smoothly.
        if (n >= recyclerView.getChildCount()) {
            recyclerView.scrollToPosition(mIndex);
        } else {
            // Otherwise the scroll amount is the top of child n; e.g. visible 10..20 gives m 15,
            // and target 18 gives n 3, scrolling down by child 3's top, while target 12 scrolls by
            // the negated top.
            if (mIndex < m) {
                recyclerView.scrollBy(0, -recyclerView.getChildAt(n).getTop());
            } else {
                recyclerView.scrollBy(0, recyclerView.getChildAt(n).getTop());
            }
        }
    }

    //显示loading界面
    public static void showLoadLayout(View view){
        // The view must contain a BounceLoadingView with id load; its animation starts before the
        // overlay is shown.
        BounceLoadingView load = (BounceLoadingView) view.findViewById(R.id.load);
        load.show();
        view.setVisibility(View.VISIBLE);
    }

    //隐藏loading界面
    public static void hideLoadLayout(View view){
        // The animation is stopped along with hiding the overlay, not left running under a gone
        // view.
        BounceLoadingView load = (BounceLoadingView) view.findViewById(R.id.load);
        load.stop();
        view.setVisibility(View.GONE);
    }

    //设置view的边距
    public static void setMargins(View v, int l, int t, int r, int b) {
        // Margins are set only when the layout params support them; otherwise nothing changes.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            // requestLayout is needed because changing the params object alone does not trigger a
            // new layout.
            v.requestLayout();
        }
    }

    //前往登录界面
    public static void getLogin(Context context) {
        // The context must be an AppCompatActivity; overridePendingTransition is called right
        // after startActivity so the bottom-slide animations apply to this launch.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        AppCompatActivity activity = (AppCompatActivity) context;
        activity.overridePendingTransition(R.anim.bottom_open, R.anim.bottom_silent);
    }


    //自定义下标长度
    public static void setIndicatorWidth(TabLayout tabLayout, final int margin) {
        // Posting defers the work until the TabLayout has been laid out, so tab and text widths
        // are usually known.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 拿到tabLayout的slidingTabIndicator属性
                    Field field = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
                    field.setAccessible(true);
                    LinearLayout mTabStrip = (LinearLayout) field.get(tabLayout);

                    for (int index = 0; index < mTabStrip.getChildCount(); index++) {
                        View tabView = mTabStrip.getChildAt(index);
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        final TextView mTextView = (TextView) textViewField.get(tabView);

                        // Zero padding lets the tab width equal its text width.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A text view not yet measured reports 0, so it is measured with
                        // unspecified specs (0, 0) to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        // Each tab becomes exactly as wide as its text, with the given margin on
                        // both sides, which sets the indicator length.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //判断是否能够定位
    public static void showLocationDialog(Context context) {
        // The dialog cannot be dismissed with the back key, so the user must pick one of the two
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("定位失败");
        builder.setMessage("打开定位服务来获取周围外卖信息");
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton("开启定位", (dialog, which) -> {
            // Opens the system location settings; the result returns to the activity's
            // onActivityResult with request code 37, and the context must be an AppCompatActivity.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ((AppCompatActivity) context).startActivityForResult(intent, 37);
        });
        builder.setCancelable(false);//返回键不可取消
        builder.show();
    }

    //注册极光推送
    public static void registerJPush(Context context) {
        // Nothing is registered without a logged-in user.
        if (MyApplication.mUserId == 0) {/*判空*/
            return;
        }
        // The alias is set only once a push registration ID exists; user 42 gets alias
        // "bjtuser42".
        if (!JPushInterface.getRegistrationID(context).isEmpty()) {
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = 2;
            tagAliasBean.alias = "bjtuser" + MyApplication.mUserId;
            Log.i("PushMessageReceiver", "bjtuser" + MyApplication.mUserId);
            tagAliasBean.isAliasAction = true;
            // The request goes through TagAliasOperatorHelper with its shared sequence number and
            // the bean's action 2.
            TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    //判断Activity是否销毁
    public static boolean isActivityEnable(Activity activity) {
        // True only for a non-null activity that is neither destroyed nor finishing.
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }
}
