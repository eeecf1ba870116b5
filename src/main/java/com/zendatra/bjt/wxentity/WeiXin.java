package com.zendatra.bjt.wxentity;

/**
 * Result of a WeChat login request (SendAuth.Resp): errCode 0 with the auth code, or the error.
 */
public class WeiXin {
    private int errCode;
    private String code;

    public WeiXin(int errCode, String code) {
        this.errCode = errCode;
        this.code = code;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }
}
