/*
 * Serializable price and stock variant record whose fields default to zero, one or empty strings
 * rather than null.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class GoodsFormat implements Serializable {
    public int GoodsFormatId=0;
    public int GoodsId=0;
    public String Name="";
    public double Price=0;
    public int Pm_Stock=1;
    public int StockCount=0;
    public int LunchBoxCount=1;
    public double LunchBoxPrice=0;
    public String AddTime="";
}
