package com.zendatra.bjt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback for a payment: WeChat starts it with its answer. A paid one is posted as event 3,
 * which the pay screens wait for; a failed or cancelled one posts nothing. Then it closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** Event of a payment made. */
    private static final int ACT_PAID = 3;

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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new BusEvent(ACT_PAID));
        }
    }
}
