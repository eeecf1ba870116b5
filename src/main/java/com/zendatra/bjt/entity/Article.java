/*
 * Serializable article with text, author, video, image, time and category fields, and read and
 * related-goods counts. The mRelateGoods list starts null until assigned.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {
    public int ArticleId;
    public String Title;
    public String Summary;
    public String Content;
    public String Author;
    public String AuthorPhoto;
    public String VideoUrl;
    public String AddTime;
    public String CategoryName;
    public int Pm_Type; //展示类型;  1商品评价;
    public int RelateGoodsCount; //商品评价数量;
    public int ReadCount; //阅读量;
    public int Pm_Stick; //是否推送; 置顶
    public String MainImages;
    public List<Goods> mRelateGoods;
}
