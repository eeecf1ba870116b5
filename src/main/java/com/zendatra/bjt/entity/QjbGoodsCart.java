/*
 * Serializable cart line holding goods, price, attribute and shipping-template figures;
 * isEditSelected is a local edit-mode flag defaulting to false.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/*
  购物车商品实体类
 */
public class QjbGoodsCart implements Serializable {
    public int GoodsCartId;//购物车记录ID
    public int UserId;
    public int Pm_Select;
    public int Pm_FreeShip;
    public int GoodsId;//商品ID
    public String GoodsName;//商品名称
    public double PresentPrice;//销售价格
    public double VipPrice;//VIP价格
    public int ShipType;
    public String YunType;
    public double AddPrice, ShipPrice, yunfare, AllMoney;
    public int AddCount;

    public String GoodsOrigImg;//商品图标
    public int BuyCount;//购买数量（单位）
    /**
     * Ids are joined by commas, for example 3,7 for two selected values, so split on commas to
     * read them back.
     */
    public String GoodsAttrIds;//商品属性值Id，用逗号隔开
    public String AttrName;//属性的规格名
    public int ShipModelId;//运费模版Id

    public double DefaultPrice;
    public int DefaultCount;

    public boolean isEditSelected = false;//是否选中
}
