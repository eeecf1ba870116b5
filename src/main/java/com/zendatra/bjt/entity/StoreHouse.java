/*
 * Serializable data holder for a storehouse record; fields only, no behavior.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class StoreHouse implements Serializable {

    public int StorehouseId;
    public String Name;
    public String Location;
    public String Phone;
    public String City;  //城市
    public int ShopId;
    /**
     * Boxed Double, so unset coordinates stay null instead of zero.
     */
    public Double Lat;
    public Double Lng;
    public String QuYuArr;
}
