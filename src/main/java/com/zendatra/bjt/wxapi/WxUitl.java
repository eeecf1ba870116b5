package com.zendatra.bjt.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.wxentity.WeiXin;
import com.zendatra.bjt.wxentity.WeiXinPay;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat login, pay and share through MyApplication.mWxApi. WeChat answers through its callback
 * activities; a login that cannot even be sent is reported at once as event 100011 with an error.
 */
public class WxUitl {

    /** Event of a login result (payload WeiXin). */
    private static final int ACT_LOGIN_RESULT = 100011;

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bjt_login";
        if (!MyApplication.mWxApi.sendReq(req)) {
            EventBus.getDefault().post(new BusEvent(ACT_LOGIN_RESULT, new WeiXin(BaseResp.ErrCode.ERR_UNSUPPORT, null)));
        }
    }

    /**
     * Stand-in for the sign-in exchange of the login code at WeChat's server (a sign-in service that can't be had
     * here): it answers nothing, so no user profile (event 4) follows.
     */
    public static void getAccessToken(String code) {
        Log.i("hjk_log", "WeChat sign-in is not available: code " + code + " is not exchanged");
    }

    public static void pay(WeiXinPay pay) {
        PayReq req = new PayReq();
        req.appId = pay.appid;
        req.partnerId = pay.partnerid;
        req.prepayId = pay.prepayid;
        req.packageValue = pay.packageValue;
        req.nonceStr = pay.noncestr;
        req.timeStamp = pay.timestamp;
        req.sign = pay.sign;
        MyApplication.mWxApi.sendReq(req);
    }

    /** Shares the goods page to a chat, or with isFriend to the friends' timeline (朋友圈). */
    public static void shareShop(Activity activity, boolean isFriend, Goods goods) {
        Map<String, String> params = new HashMap<>();
        params.put("c", "ewangBk");
        params.put("a", "getGoodsSharePage");
        params.put("GoodsId", Integer.toString(goods.GoodsId));
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(MyComonFunction.getUrl(activity, params)));
        message.title = goods.Name;
        message.description = "￥" + goods.Price;
        if (goods.MainImageData != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(goods.MainImageData, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "goods" + System.currentTimeMillis();
        req.message = message;
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        MyApplication.mWxApi.sendReq(req);
    }
}
