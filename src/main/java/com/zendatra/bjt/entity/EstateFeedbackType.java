/*
 * Feedback type with an id and a name; isCheck starts false.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class EstateFeedbackType implements Serializable {
    public int EstateFeedbackTypeId;
    public String Name;
    public boolean isCheck=false;
}
