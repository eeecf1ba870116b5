package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder for a user address; UserAddressId starts at zero and City at an empty
 * string.
 */
public class UserAddress implements Serializable {

    public int UserAddressId = 0;
    public int UserId;
    public String Name;
    public int Sex;   //性别：0男 1女
    public String Phone;
    public String City = "";   //城市，支持城市选择
    /**
     * Boxed Double initialised to 0.0, so a new address has zero coordinates, not null.
     */
    public Double lng = 0.0;   //位置经
    public Double lat = 0.0;    //位置纬
    public String Address;
    public String DoorNumber;
    public boolean isArea = false;
}
