/*
 * Serializable record pairing a numeric id with a display name.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class GoodsService implements Serializable {
    public int GoodsServiceId;
    public String Name;
}
