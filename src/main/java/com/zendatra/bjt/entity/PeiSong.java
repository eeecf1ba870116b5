/*
 * Delivery time window and price, kept as strings that default to empty.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 配送时间对象
 */
public class PeiSong implements Serializable{
    public String BeginTime="";
    public String EndTime="";
    public String Price="";
}
