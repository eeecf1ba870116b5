/*
 * Serializable pair of an order status code and its order count.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 订单状态实体类
 */
public class QjbOrderStatus implements Serializable {
    public int Status;
    public int OrderCount;
}
