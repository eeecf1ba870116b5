package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder for a feedback entry; UserObj is typed int, not an object reference.
 */
public class UserFeedback implements Serializable {

    public int UserFeedbackId;
    public int UserObj;
    public String Type;
    public String Content;
    public String AddTime;
    public String Reply;
    public String Photos;
}
