/*
 * Serializable favourites entry wrapping a non-null Goods, a time string and a selection flag that
 * starts false.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class GoodsCollect implements Serializable {
    public int GoodsCollectId;
    public Goods GoodsObj = new Goods();
    public String AddTime;
    public boolean isSelected=false;
}
