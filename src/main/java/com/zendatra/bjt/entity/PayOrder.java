/*
 * Plain balance payment record with its id, name, photo, time, order number and amount.
 */
package com.zendatra.bjt.entity;

/**
 * 余额支付接口
 */
public class PayOrder {
    public int UserPayOrderId;
    public String Name;
    public String Photo;
    public String AddTime;
    public String OrderNo;
    public double Money;
}
