/*
 * Serializable goods comment with the commenting User object and int flags Pm_NiMing, Pm_Reply and
 * Pm_Show. It also holds integer scores Core and RiderCore, goods, order and order-goods ids, and
 * content, image and reply strings.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class GoodsComment  implements Serializable {
    public int GoodsCommentId;
    public User UserObj;
    public int Pm_NiMing;
    public int Pm_Reply;
    public int Pm_Show;
    public int Core;
    public int RiderCore;
    public int GoodsId;
    public String GoodsName;
    public String MainImage;
    public String AddTime;
    public String Content;
    public String Image;
    public String ReplyContent;
    public int OrderId;
    public String OrderNo;
    public int OrderGoodsId;
}
