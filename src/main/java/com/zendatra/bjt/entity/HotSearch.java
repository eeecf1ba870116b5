/*
 * Serializable hot search term record with an id, name, time and type.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

//首页热门搜素
public class HotSearch implements Serializable {
    public int HotSearchId;
    public String Name;
    public String AddTime;
    public int Type;
}
