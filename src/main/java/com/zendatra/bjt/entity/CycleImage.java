package com.zendatra.bjt.entity;

import java.io.Serializable;

public class CycleImage implements Serializable {
    public int CycleImageId;//轮播图Id
    public int Type;//类型;  1-首页轮播图片; 2-发现页面轮播图片
    public int LinkId;//链接Id
    /**
     * LinkId is read according to LinkType.
     */
    public int LinkType;//链接类型; 1-文章详情; 2-商品详情; 3-竞拍场次详情 ;4-拼团列表
    public String LinkUrl;//链接地址
    public String ImageExp;//轮播图说明
    public String CycleImage;//轮播图地址
    public String ImageLink;//轮播图源地址，用于商家轮播图
    /**
     * For example, an image with 5 shows before one with 2.
     */
    public int SortOrder;//轮播图排序号，数字越大越靠前
}
