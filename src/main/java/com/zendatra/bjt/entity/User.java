package com.zendatra.bjt.entity;

import java.io.Serializable;

public class User implements Serializable {

    public int UserId;   //用户ID
    public String OpenId;   //用户OpenId
    public String Name;   //昵称
    public String Photo;   //头像
    public String Phone;   //手机
    /**
     * Uses the same 0/1 sex codes as UserAddress.
     */
    public int Sex;   //性别：0男 1女
    public String Account;   //帐号
    public double Money;   //红包
    public double Integral;   //积分
    public String UserNo;   //第三方会员号
    public String YaoImg;   //邀请好友图
}
