/*
 * Serializable consumption record with a POS id, order number, price, time and flow number.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 消费记录
 */
public class PosOrder implements Serializable {
    public int PosOrderId;
    public int PosId;
    public String OrderNo;
    public double Price;
    public String AddTime;
    public String FlowNo;
}
