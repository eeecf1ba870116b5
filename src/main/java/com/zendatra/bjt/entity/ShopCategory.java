/*
 * Serializable data holder for a shop category; fields only, no behavior.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class ShopCategory implements Serializable {

    public int ShopCategoryId;
    public String Name;
    public int ParentId;
    public int Level;
}
