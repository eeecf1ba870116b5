/*
 * Serializable search history entry with an id, time, term and user id.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class QjbSearchHist implements Serializable{
    public int SearchHistId;
    public String AddTime;
    public String Name;
    public int UserId;
}
