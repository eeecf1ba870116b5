package com.zendatra.bjt.entity;

import java.io.Serializable;

public class UserPayOrder implements Serializable {

    public int UserPayOrderId;   //ID
    /**
     * Type codes: 0 balance, 1 WeChat, 2 Alipay.
     */
    public int Type;   //支付方式：0余额 1微信 2支付宝
    public String OrderNo;   //订单号
    public double Money;   //支付金额
    public double Integral;   //赠送积分
    public String Name;   //充值方式简介
    public String AddTime;   //生成时间
}
