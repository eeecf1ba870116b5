package com.zendatra.bjt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zendatra.bjt.entity.EventMessage;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.wxentity.WeiXin;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback for a login: WeChat starts it with its answer. The result is posted as event
 * 100011 (BusEvent with a WeiXin) and, when it carries the auth code, as EventMessage 1; then it closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.mWxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WeiXin weiXin = new WeiXin(resp.errCode, ((SendAuth.Resp) resp).code);
            EventBus.getDefault().post(new BusEvent(WxUitl.ACT_LOGIN_RESULT, weiXin));
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new EventMessage(1, weiXin));
            }
        }
    }
}
