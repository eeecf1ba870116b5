package com.zendatra.bjt.entity;

import java.io.Serializable;

//优惠卷
public class Coupon implements Serializable {
    public int CouponId;//优惠券Id
    public int UserCouponId=0;//我的优惠券Id
    public String Name="";//优惠券名称
    public int ShopId=0;//所属商家Id
    public double Price=0;//价格
    public double MinPrice=0; //满足价格;
    /**
     * Decides whether MinPrice is checked against a price or against a count.
     */
    public int Pm_Limit=1;//满减类型; 1-满足价格; 2-满足数量
    public int PublishCount = 0;//发布数量
    public int ReceiverCount = 0;//领取数量
    public int UseCount = 0;//使用数量
    public String Photo = "";//图片
    public String Describe = "";//描述信息
    public String StartTime = "";//开始时间
    public String EndTime = "";//到期时间
    /**
     * UseDay applies with 1. With 2, StartTime to EndTime applies.
     */
    public int Pm_UseTime = 1;//使用期限 1-天数  2-日期区间
    public int UseDay = 30;//使用期限,天数

    /**
     * Starts null, unlike ShopObj in Cart.
     */
    public Shop ShopObj;

    public boolean Pm_Check=false;
    public boolean Pm_ShowDetail=false;
    public boolean Pm_CanUse=false;


}
