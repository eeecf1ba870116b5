/*
 * Serializable order record gathering payment, invoice, address, tracking and amount data;
 * GoodsList starts as an empty ArrayList, while every other object field starts null.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单实体类
 */
public class QjbOrder implements Serializable{
    public String OrderTime;
    public String OrderNo;
    public int OrderId;

    public int Pm_Pay;//是否支付
    public int Pm_Vip;//是否VIP
    public int Pm_LiBuy;//是否礼品卡兑换
    public int Pm_Status;
    public String StatusTxt;//状态文字
    public String SmallStatusTxt;

    /**
     * KeFen, GoodFen and WuFen are plain ints, and no range is enforced here.
     */
    public int KeFen;
    public int GoodFen;
    public int WuFen;

    public int PayId;
    public int PayType;
    public String PayName;
    public String PayTime;

    public String LeaveWord;//留言
    public String InvoiceTitle;//发票抬头
    public String InvoiceContent;//发票内容
    public String InvoiceType;//发票类型
    public String PayVoucher;//支付凭证

    public int AddressId;
    public String Receiver;
    public String Phone;
    public String DetailAddr;

    public int BuyGoodsCount;//购物车商品总数

    public double GoodsPaySum;//商品支付金额总数
    public double PromotePrice;//促销费用

    public String TrackNo;//快递单号
    public String TrackName;//物流公司
    public String TrackPy;
    public String TrackShortName;//物流公司简写
    /**
     * The field shares its type's name, so inside this class a bare DeliveryMsg in an expression
     * resolves to the field rather than the type.
     */
    public DeliveryMsg DeliveryMsg;//物流信息
    public ArrayList<QjbOrderGoods> GoodsList=new ArrayList<>();

    public int UserId;//订单用户
    public String UserName;
    public double ShipPrice;//物流配送金额
    public double FinalPayMoney;//最后支付总金额

    public double PaySum;//支付总金额
}
