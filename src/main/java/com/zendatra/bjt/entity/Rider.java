/*
 * Serializable rider record with account details, photo, coordinates and an int online flag.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

//骑手对象
public class Rider implements Serializable {
    public int RiderId;
    public String Account;
    public String Password;
    public String Name;
    public String Phone;
    public String Photo;
    public double Lat;
    public double Lng;
    public int Pm_Online;//0离线，1在线
    public String Pm_Rider;
}
