package com.zendatra.bjt.entity;

import java.io.Serializable;

public class GoodsCategory implements Serializable {
    public int GoodsCategoryId;//分类Id
    public String Name;//分类名称
    public int GoodsCount;//商品数量
    public int ShopId;//商家Id
    public String Describe;//分类说明
    public int AddTime;//添加时间
    /**
     * Starts at 0 for each new category, separate from GoodsCount.
     */
    public int BuyCount = 0; //购物车数量;
}
