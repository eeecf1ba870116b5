/*
 * Serializable goods attribute with its list of values; GoodsAttrList starts as an empty list, so
 * callers can add to it or iterate it without a null check.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 规格属性类
 */
public class QjbAttribute implements Serializable {
    public int AttributeId;//属性Id
    public int Pm_EnterType;//数据属性(尚未确定作用)
    public String AttributeName;//属性名称
    public int SelectList;
    public int Pm_Search;//搜索类型，0表示按照文字区分搜索范围，1按照所有数值区分搜索范围
    public List<QjbGoodsAttr> GoodsAttrList=new ArrayList<>();//属性值
    public int Pm_Select;
    public int Pm_Related;
    public int GoodsTypeId;
}
