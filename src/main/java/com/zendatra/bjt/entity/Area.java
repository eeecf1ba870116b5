/*
 * Serializable area with an id, a city code, its own code and a name.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Area implements Serializable {
    public int AreaId;
    public String CityCode;
    public String Code;
    public String Name;
}
