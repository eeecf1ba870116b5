/*
 * Selling time window whose begin and end strings default to empty.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

//商家配送时间段
public class SellTime implements Serializable{
    public String BeginTime="";
    public String EndTime="";
}
