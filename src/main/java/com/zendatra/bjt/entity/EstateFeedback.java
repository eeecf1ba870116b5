/*
 * Serializable feedback entry with type, photos, content, time and reply strings; UserObj is an
 * int.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class EstateFeedback implements Serializable {
    public int UserFeedbackId;
    public int UserObj;
    public String Type;
    public String Photos;
    public String Content;
    public String AddTime;
    public String Reply;
}
