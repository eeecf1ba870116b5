/*
 * Threshold and discount amounts are kept as strings and default to empty rather than null.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class ManJian implements Serializable {
    public String ManMoney="";
    public String JianMoney="";
}
