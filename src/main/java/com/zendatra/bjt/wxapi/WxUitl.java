package com.zendatra.bjt.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zendatra.bjt.entity.EventMessage;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyConstant;
import com.zendatra.bjt.util.GsonUtils;
import com.zendatra.bjt.wxentity.WeiXin;
import com.zendatra.bjt.wxentity.WeiXinInfo;
import com.zendatra.bjt.wxentity.WeiXinPay;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat login, pay and share through MyApplication.mWxApi. WeChat answers through its callback
 * activities; a login that cannot even be sent is reported at once as event 100011 with an error.
 */
public class WxUitl {

    /** Event of a login result (payload WeiXin) and of the user profile (payload WeiXinInfo). */
    static final int ACT_LOGIN_RESULT = 100011;
    private static final int ACT_USER_INFO = 4;
    /** Placeholder: the app secret belongs to the WeChat open platform account; none is kept here. */
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bjt_login";
        if (!MyApplication.mWxApi.sendReq(req)) {
            EventBus.getDefault().post(new BusEvent(ACT_LOGIN_RESULT, new WeiXin(BaseResp.ErrCode.ERR_UNSUPPORT, null)));
        }
    }

    /**
     * Exchanges the login code for a token at WeChat's sign-in server, then fetches the user profile
     * and posts it as event 4 (BusEvent and EventMessage). An error answer (errcode) is only logged.
     */
    public static void getAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + MyConstant.WECHAT_APPID
                + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        MyApplication.getHttpQueues().add(new JsonObjectRequest(Request.Method.GET, url, null, token -> {
            String infoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token.optString("access_token")
                    + "&openid=" + token.optString("openid");
            MyApplication.getHttpQueues().add(new JsonObjectRequest(Request.Method.GET, infoUrl, null, info -> {
                if (info.has("errcode")) {
                    Log.i("hjk_log", "WeChat sign-in failed: " + info);
                    return;
                }
                WeiXinInfo weiXinInfo = GsonUtils.fromJson(info.toString(), WeiXinInfo.class);
                EventBus.getDefault().post(new BusEvent(ACT_USER_INFO, weiXinInfo));
                EventBus.getDefault().post(new EventMessage(ACT_USER_INFO, weiXinInfo));
            }, error -> Log.i("hjk_log", "WeChat userinfo failed: " + error)));
        }, error -> Log.i("hjk_log", "WeChat access_token failed: " + error)));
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
