/*
 * Serializable estate with contact details, photo, an integer Percent, double coordinates, and
 * detail and image strings.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Estate implements Serializable {
    public int EstateId;
    public String Name;
    public String Area;
    public String Address;
    public String Phone;
    public String Photo;
    public int Percent;
    public double Lng;
    public double Lat;
    public String Detail;
    public String Images;
}
