/*
 * Serializable chat message record with non-null defaults; isSend is a local flag telling whether
 * the sender produced the message.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 消息
 */
public class Msg implements Serializable {
    public int MsgId=0;
    public String SendId="";//发送人Id
    public int ChatUserId=0;
    public int FId=0;//上一记录的Id
    public int Pm_MType=0;//消息类型
    public String ChatContent="";//消息内容
    public String Name="";
    public String Photo="";
    public String AddTime="";
    public boolean isSend=false;//判断是否是发送人发送的消息
}
