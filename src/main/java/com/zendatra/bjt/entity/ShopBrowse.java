/*
 * Holds one browsed-shop entry: a Shop, its id, time and selection flag.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class ShopBrowse implements Serializable {

    public Shop ShopObj = new Shop();
    public int ShopBrowseId;
    public String AddTime;
    public boolean isSelected = false;
}
