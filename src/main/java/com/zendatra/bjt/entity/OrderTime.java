/*
 * Serializable time and tip pair; isLast marks the final entry and defaults to false.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class OrderTime implements Serializable {
    public String Time;
    public String Tip;
    public boolean isLast=false;
}
