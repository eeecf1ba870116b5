/*
 * Serializable flash-sale session record with start, end and display times, a theme name, an index
 * and a day.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 抢购对象
 */
public class QiangGuo implements Serializable {
    public int QiangGuoId;
    public String StartTime;
    public String EndTime;
    public String TimeStr;
    public String Name;//风暴主题
    public int Index;//资源Id值
    public String Day;//指当前默认抢购主题日期
}
