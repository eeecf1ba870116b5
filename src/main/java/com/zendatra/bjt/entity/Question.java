/*
 * Serializable question record with a number, content and answer.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Question implements Serializable {
    public int QuestionId;
    public String QuestionNo;
    public String Content;
    public String Answer;//问题答案
}
