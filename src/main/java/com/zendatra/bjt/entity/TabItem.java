package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder pairing a tab id with its name, both set by the constructor.
 */
public class TabItem implements Serializable {

    public int TabItemId;
    public String Name;

    public TabItem(int tabItemId, String name) {
        this.TabItemId = tabItemId;
        this.Name = name;
    }
}
