/*
 * Serializable city with an id, a province code, its own code and a name.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class City implements Serializable {
    public int CityId;
    public String ProvinceCode;
    public String Code;
    public String Name;
}
