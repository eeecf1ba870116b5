/*
 * Serializable featured-selection record with an id, name and photo address.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class QjbChoice implements Serializable{
    public int ChoiceId;//精选ID
    public String Name;//名称
    public String Photo;//图文地址
}
