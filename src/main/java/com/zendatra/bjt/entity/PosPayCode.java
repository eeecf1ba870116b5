/*
 * Serializable payment code record in which Money and UserId are held as strings, not numbers.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 消费码
 */
public class PosPayCode implements Serializable {
    public int PosPayCodeId;
    public String Money;
    public String OrderNo;
    public String AddTime;
    public String PayCode;
    public String UserId;
}
