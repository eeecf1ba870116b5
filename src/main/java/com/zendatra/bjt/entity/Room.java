/*
 * Serializable room record linked to its school, storey and floor ids.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Room implements Serializable {
    public int RoomId=0;
    public int SchoolId;
    public int StoreyId;
    public int FloorId;
    public String Name;
}
