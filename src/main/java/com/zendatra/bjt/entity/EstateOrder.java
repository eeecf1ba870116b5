/*
 * Serializable order with amount, integral, order number, leave-money amount and time string.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class EstateOrder implements Serializable {
    public int EstateOrderId;
    public double Money;
    public int Integral;
    public String OrderNo;
    public double LeaveMoney;
    public String AddTime;

}
