package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单实体类
 */
public class Order implements Serializable {
    public int OrderId;
    public String Name;//订单标题
    public int OrderType;//订单类型0为普通订单，1为拼单
    public double OPrice;//原价
    public double Price;//商品总价(优惠后)
    public double ShouPrice;//收取比例费用
    public double FianlPrice;//实际下单金额，商品价格+配送费
    public double ChouPrice;//抽佣金
    public double ShopPrice;
    public String PayTypeTip;//支付类型文字
    public String PayTimeTip;//支付剩余时间
    public int PayTime;//支付时间（秒为单位）

    public String UserName;
    public String Phone;//订单接收手机号
    public int UserId;
    public User UserObj;
    public Shop ShopObj = new Shop();//商家信息
    public int ShopId;//商家Id
    public String ShopName;
    public double ShopLat;
    public double ShopLng;
    public School SchoolObj;//学校信息
    public Storey StoreyObj;//楼栋信息
    public Floor FloorObj;//楼层信息
    public String DoorNumber;//寝室或门牌号
    public int Sex;//订单性别
    public UserAddress UserAddressObj;
    public String AddressStr;
    public String CityCode;
    public double UserLat;
    public double UserLng;

    //文字描述
    public String YuPeiSongTime;//预定配送时间
    public int PeiSongType;//0为立即送出，1为预定配送
    /**
     * Starts as an empty list because deepClone clears and refills it without a null check.
     */
    public List<OrderGoods> GoodsList = new ArrayList<>();//套餐+单品类列表
    public String BeiZhu;//订单备注

    //优惠券实体
    public double CouponPrice;
    public String CouponTip;
    public Coupon CouponObj;
    public int UserCouponId;//用户已领取的优惠券Id

    //满减
    public String ManJianTip;
    public String ManJianStr;
    public double ManJianPrice;

    //金额展示
    public String AddTimeStr;//订单提交时间
    public double QiSongPrice;//起送价格
    public double PeiSongPrice;//商家收取的配送费
    public double LunchPrice;//餐盒费用
    public int RiderId;
    public Rider RiderObj;
    public double RiderDistance;
    public String CancelTypeTip;//取消类型文字
    public int CancelType;//0，表示用户自主取消
    public String PeiSongTime;

    //配送费设置
    public int Distance;//取送的直线距离（单位为m）
    public double RiderPeiSongPrice;//平台配送员抽取的 配送费
    public String ShopPeiSongTime;
    public double ShopPeiSongPrice;
    public String ShopDealTime;
    public String PeiSongFinishTime;
    public String RiderShopTime;
    public String OrderFinishTime;
    public String RiderReceiveTime;
    public String RiderGoodsTime;

    public int OwnerType;//表示下单者身份
    public int TodayOrderNum;//当天订单号
    public String OrderNo;//实际显示的订单号
    public int Status;//-1为已退款，0为等待商家接单，1商家已接单，2骑手已接单，3配送中，4已送达
    public String StatusTip;//状态文字

    public int Pm_New;//是否是新订单
    public int Pm_Pay;//是否已付款
    public int Pm_Cui;//是否已被催单
    public int Pm_Tui;//是否已申请退款
    public String OrderTuiReason;//申请退款理由
    public int Pm_BeiCan;//是否给了餐具（为0表示未给）
    public int BeiCanTime;//设置量餐量
    public int Pm_Comment;//是否已评论商家
    public int Pm_RiderShopComment;//是否已评论骑手

    public int Index;//排序使用
    public String AddTime;//订单提交时间
    public int ShopBuyCount;
    /**
     * Leaves every object field null except ShopObj and GoodsList, which deepClone fills in place.
     */
    public Order(){

    }

    /**
     * 拷贝方法
     */
    public void deepClone(Order order) {
        // Copies only ids, prices, status flags, shop and goods; every other field keeps its
        // current value.
        this.OrderId = order.OrderId;
        this.ShopId = order.ShopId;
        this.FianlPrice = order.FianlPrice;
        this.Name = order.Name;
        this.CouponPrice = order.CouponPrice;
        this.Status = order.Status;
        this.Pm_Pay = order.Pm_Pay;
        this.Pm_Comment = order.Pm_Comment;
        // The existing ShopObj is updated in place, not replaced.
        this.ShopObj.deepClone(order.ShopObj);
        // The list is refilled with the same OrderGoods references, so both orders share item
        // objects. Passing this order itself empties the list.
        this.GoodsList.clear();
        this.GoodsList.addAll(order.GoodsList);
    }
}
