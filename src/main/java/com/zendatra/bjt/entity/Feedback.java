/*
 * Serializable feedback form: its strings default to empty and its ids to 0, and AddTime is an
 * int.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Feedback implements Serializable {
    public int FeedbackId;
    public int SellerId = 0; //操作者Id;
    public int ShopId =0; //商家Id
    public String Type ="";//问题类型
    public int AddTime;
    public String Photos ="";//图片组合
    public String Content ="";//反馈内容
    public String Phone ="";//手机
}
