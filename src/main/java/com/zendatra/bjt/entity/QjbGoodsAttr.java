/*
 * Serializable attribute value with its price and owning ids; Pm_Select is a local flag defaulting
 * to false.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 商品属性值类
 */
public class QjbGoodsAttr implements Serializable{
    public int GoodsAttrId;//属性值Id
    public String AttrValue;//属性值
    public double AttrPrice;//属性值价格
    public int GoodsId;
    public int AttributeId;//属性Id
    public boolean Pm_Select=false;//是否被加入到购物车
}
