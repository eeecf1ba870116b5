/*
 * Wraps any object with an integer type, so a multi-type list adapter can pick a layout through
 * getItemType.
 */
package com.zendatra.bjt.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class HomeItem implements Serializable, MultiItemEntity {
    public Object ItemData;
    public int Type;

    public HomeItem(Object ItemData, int Type) {
        this.Type = Type;
        this.ItemData = ItemData;
    }

    @Override
    public int getItemType() {
        return Type;
    }
}
