/*
 * Serializable return or exchange request; Type picks return or exchange, Pm_Status tracks
 * approval, and Images packs several pictures into one string.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 订单退换货
 */
public class QjbOrderReturn implements Serializable{
    public int GiftGoodReturnId;
    public int UserId;
    public int OrderGoodsId;//订单商品Id
    public int Type;//0表示退货，1表示换货
    public String OrderNo;
    /**
     * Split on commas to get each image path; a single image has no comma.
     */
    public String Images;//多张图，逗号隔开
    public String GoodsName;//商品名
    public String GoodsOrigImg;
    public int Pm_Status;//状态（0,待审批，1,待平台发货,2同意待平台收货,3已审批）

    public String AddTime;
    public int ShipId;//配送方式Id
    public String DeliveryNo;//快递单号
    public String Reason;//申请原因
    public int TuiCount;//退货数量
    public String Liuyan;
}
