package com.zendatra.bjt.wxentity;

/**
 * WeChat user profile, as WeChat's sns/userinfo answers it.
 */
public class WeiXinInfo {
    public String openid;
    public String nickname;
    public int sex;
    public String headimgurl;
    public String unionid;
}
