/*
 * Serializable message pairing an int type with a payload of any Object, both assigned by the
 * single constructor.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class EventMessage implements Serializable {

    public EventMessage (int messageType, Object messageObject) {
        this.MessageType = messageType;
        this.MessageObject = messageObject;
    }

    public Object MessageObject;// 消息内容
    public int MessageType;// 消息类型


}
