/*
 * Serializable recharge tier pairing an amount with its points.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class RechargeConfig implements Serializable {
    public int RechargeConfigId;
    public double Money;
    public double Integral;
}
