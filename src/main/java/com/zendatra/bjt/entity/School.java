/*
 * Serializable school record whose Name defaults to empty and Distance to zero.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class School implements Serializable {
    public int SchoolId;
    public String Name="";
    public double Distance;
}
