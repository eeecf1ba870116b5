/*
 * Serializable province record with a numeric id, code and name.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 省份实体类
 */
public class Province implements Serializable {
    public int ProvinceId;
    public String Code;
    public String Name;
}
