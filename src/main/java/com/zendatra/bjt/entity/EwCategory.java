/*
 * Serializable category with photo, name, link and a goods list that starts null; isSelect starts
 * false.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.List;

public class EwCategory implements Serializable {
    public String Photo;
    public String Name;
    public String Url;
    public List<Goods> GoodsList;
    public boolean isSelect=false; //是否是加号
    public int EwCategoryId; //小于等于0是加号
}
