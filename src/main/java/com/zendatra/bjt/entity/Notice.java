/*
 * Serializable notice record in which IsRead is an int flag rather than a boolean.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

//通知实体类
public class Notice implements Serializable {
    public int NoticeId;
    public String Name;
    public String Title;
    public String Content;
    public int IsRead;//是否已读取
    public String AddTime;
}
