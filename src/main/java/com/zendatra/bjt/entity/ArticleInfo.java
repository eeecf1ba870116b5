/*
 * Serializable block of article content linked to one goods item's id, name, image and price.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class ArticleInfo implements Serializable {
    public int ArticleInfoId;//Id
    public String InfoContent;//内容
    public int GoodsId;
    public String GoodsName;
    public String GoodsImg;
    public double PresentPrice;//价格
}
