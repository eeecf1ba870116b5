/*
 * Serializable delivery slot record, built either empty or through a constructor that sets every
 * field.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 配送时间对象
 */
public class PeiSongTime implements Serializable{
    public int Id=0;
    public int DayType=0;
    public String DayTip="";
    public String TimeStr;
    public double PeiSongPrice;

    /**
     * Leaves TimeStr null, while DayTip defaults to empty.
     */
    public PeiSongTime(){

    }
    /**
     * Arguments come in the order Id, DayType, DayTip, TimeStr, PeiSongPrice; because DayType is
     * an int and DayTip a String, swapping them fails to compile.
     */
    public PeiSongTime(int Id,int DayType,String DayTip,String TimeStr,double PeiSongPrice){
        this.Id=Id;
        this.DayTip=DayTip;
        this.DayType=DayType;
        this.TimeStr=TimeStr;
        this.PeiSongPrice=PeiSongPrice;
    }
}
