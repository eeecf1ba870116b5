/*
 * Serializable news article record holding its picture, source, time, column, title, body and
 * author details.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 新闻实体类
 */
public class News implements Serializable {
    public int NewId;
    public String pic;
    public String src;
    public String time;
    public String category;//栏目
    public String title;//标题
    public String content;//新闻正文
    public int AuthorId;//发布人Id
    public String AuthorName;//发布人名称
    public String AuthorPhoto;//发布人头像
}
