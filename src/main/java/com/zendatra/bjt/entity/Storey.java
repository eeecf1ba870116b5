package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder for a storey record; StoreyId defaults to zero.
 */
public class Storey implements Serializable {

    public int StoreyId = 0;
    public int SchoolId;
    public int FloorId;   //楼层编号
    public String Name;
}
