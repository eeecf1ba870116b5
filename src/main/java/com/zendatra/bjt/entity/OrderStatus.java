/*
 * Serializable status step record made of a name, its time and a numeric status.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 订单状态类
 */
public class OrderStatus implements Serializable {
    public String Name;
    public String Time;//时间
    public int Status;
}
