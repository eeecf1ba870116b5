package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder for a Week entry with a selection flag starting false.
 */
public class Week implements Serializable {

    public int WeekId;
    public String Name;
    public boolean Pm_Select = false;  //是否被选中
}
