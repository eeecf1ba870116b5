/*
 * Holds one collected-shop entry: a Shop, its id, time and selection flag.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class ShopCollect implements Serializable {

    public Shop ShopObj = new Shop();
    public int ShopCollectId;
    public String AddTime;
    public boolean isSelected = false;
}
