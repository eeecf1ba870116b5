package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Same fields as HotSearch, kept in a separate class.
 */
public class QjbHotSearch implements Serializable {
    public int HotSearchId;
    public int Type;
    public String AddTime;
    public String Name;
}
