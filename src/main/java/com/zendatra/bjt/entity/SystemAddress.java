package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder for an address result with coordinates, distance and an isArea flag
 * starting false.
 */
public class SystemAddress implements Serializable {

    public String Name;
    public String City;
    public String AdName;
    public double Lat;
    public double Lng;
    public double Distance;
    public String Snippet;
    public boolean isArea = false;
}
