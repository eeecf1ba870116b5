/*
 * Serializable cart line for one goods item in one shop. It carries the chosen attribute ids and
 * names, the format id and name, unit and summed prices, discount, quantity and sale limits, and
 * the shop's name and photo. Pm_Select and Pm_XiaJia default to 0 and isCheck to false; every
 * other field takes the Java default until assigned.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class GoodsCart implements Serializable {
    public int GoodsCartId;
    public int UserId;
    public int GoodsId;
    public String MainImage;
    public String GoodsName;
    public int EwCategoryId;
    public String GoodsAttrIds;
    public String GoodsAttrNames;
    public int GoodsFormatId;
    public String GoodsFormatName;
    public double Discount;
    public double GoodsPrice;
    public double OriginPrice;
    public double OriginPriceSum;
    public int BuyCount;
    public double SumPrice;
    public int GoodsCategoryId;
    public int ShopId;
    public int Pm_Sale;
    public int LimitCount;
    public String ShopName;
    public String ShopPhoto;
    public int Pm_QiangGuo; //是否抢购商品

    public int Pm_Select=0;
    public int Pm_XiaJia=0;
    public boolean isCheck=false;

}
