/*
 * Serializable record of two strings, AcceptStation and AcceptTime.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class DeliveryMsg implements Serializable {
    public String AcceptStation;
    public String AcceptTime;
}
