package com.zendatra.bjt.wxentity;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat APP-pay parameters sent by the server as WeiXinPayObj (the fields of a PayReq).
 */
public class WeiXinPay {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
