package com.zendatra.bjt.entity;

import java.io.Serializable;

//设备
public class Device implements Serializable {
    public int DeviceId;
    public String Photo;//图片
    public String AppKey;//AppKey
    public String AppSecret;
    /**
     * ShopId is a String here, but an int in Goods and Coupon.
     */
    public String ShopId;//商家Id
    public String ShopName;//商家名称
    public String Name;//名称
    public String UUID;//云平台
    public String BindTime;//绑定时间
    public String AddTime;//添加时间
    public String Pm_Use;
}
