/*
 * Serializable category node that can nest: ChildList holds subcategories and GoodList holds its
 * goods, and both start empty so trees can be built by appending.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
  商品分类实体类
 */
public class QjbCategory implements Serializable {
    public int CategoryId;//分类ID
    public String CategoryName;//分类名称
    public String CategoryImg;//分类图标
    public String CategoryTVImg;//电视分类图标地址
    public String CategoryUnit;
    public List<QjbGoods> GoodList=new ArrayList<>();
    public List<QjbCategory> ChildList=new ArrayList<>();

    public boolean isSelected=false;//是否是当前选中的分类
}
