package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 订单商品实体类
 */
public class QjbOrderGoods implements Serializable {
    public int OrderGoodsId;//订单商品Id
    public int Pm_Status;
    public int BuyCount;//购买数量
    public String GoodsName;//商品名
    public int UserId;
    public int OrderId;//订单Id
    public String GoodsOrigImg;//图标
    public String GoodsAttrNames;//商品属性名
    public String GoodsAttrIds;//商品属性ids
    public int GoodsId;
    public String GoodsNo;
    public double PresentPrice;//销售价格
    public double VipPrice;//VIP会员价格
    /**
     * Stored separately from PresentPrice and VipPrice; this class never derives it from them.
     */
    public double GoodsPrice;//商品的销售金额
}
