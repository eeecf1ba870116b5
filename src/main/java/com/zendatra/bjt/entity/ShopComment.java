package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopComment implements Serializable {

    public int ShopCommentId;   //评论ID
    public int OrderId;   //订单
    public int UserId;   //顾客
    public String UserName;   //顾客
    public String UserPhoto;   //顾客头像
    public int RiderId;   //骑手
    public int ShopId;   //店铺ID
    public String AddTime;   //评论时间
    public float BaoCore;   //包装
    public float ManCore;   //满意
    /**
     * WeiCore is a String here, while BaoCore and ManCore are floats and Shop.WeiCore is a float.
     */
    public String WeiCore;   //物流评分
    public int RiderManYi;   //骑手是否满意 0不满意 1满意
    public String RiderComment;   //备注
    public String Image;   //图片
    public String ShopComment;   //备注
    public int Pm_Reply;   //0 未回复 1已回复
    public int Pm_Ne;   //未阅读标识
    public String ReplyContent;   //回复
    public String OrderDetail;   //订单详情

    public String ShopPhoto;   //店铺头像
    public String ShopName;   //店铺名称

    public Shop ShopObj = new Shop();
    /**
     * OrderGoodsList starts empty.
     */
    public List<OrderGoods> OrderGoodsList = new ArrayList<>();
    /**
     * ImageList has no default, so it may be null.
     */
    public List<String> ImageList;
}
