/*
 * Serializable address with contact, coordinate and school, storey, floor and room parts. Storey,
 * floor and room objects start non-null, while SchoolObj starts null.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Address implements Serializable {
    public int AddressId=0;
    public int UserId;
    public int Sex;
    public int Pm_Default;
    public String Name;
    public String Phone;
    public String City="";
    public String DoorNumber;
    public String Address;
    public Double Lat=0.0;
    public Double Lng=0.0;
    public School SchoolObj;
    public Storey StoreyObj=new Storey();
    public Floor FloorObj=new Floor();
    public Room RoomObj=new Room();
}
