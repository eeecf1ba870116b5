/*
 * Serializable floor with an id defaulting to 0 and a name that starts null.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Floor implements Serializable {

    public int FloorId = 0; //楼Id
    public String Name;//楼
}
