/*
 * Serializable order line record carrying goods, format, price, promotion and lunch-box details.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 订单明细实体类
 */
public class OrderGoods implements Serializable {
    public int OrderGoodsId;
    public int OrderId;
    public String MainImage;
    public int BuyCount;//购买数量
    public String GoodsName;//商品名
    public String AttrName;//属性名，如规格大小
    public int GoodsId;
    public String GoodsFormatName;//格式化
    public int GoodsFormatId;//格式化Id
    public int Pm_Sale;//是否是促销：1表示是促销商品，0不限时活动
    public double OriginPrice;
    public double Price;//销售价格（根据格式进行的变化）
    /**
     * Price 12.5 with BuyCount 2 gives SumPrice 25; this class does not compute it, so whoever
     * fills it must keep the three in step.
     */
    public double SumPrice;//商品总价格（价格*购买数量）
    public double LunchBoxPrice;//餐盒总费用

    public int LimitCount;//限量数量
    public int Pm_Comment;//是否已评论商品
    public int LunchBoxCount;//商品对应餐具数量
}
