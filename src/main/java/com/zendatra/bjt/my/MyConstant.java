package com.zendatra.bjt.my;

public class MyConstant {
    /** WeChat open platform app id: a placeholder, no real key. */
    public static final String WECHAT_APPID = "wx0000000000000000";
}
