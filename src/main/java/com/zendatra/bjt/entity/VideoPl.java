package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder for one VideoPl entry tied to a VideoId; isDz is an int flag starting
 * at zero.
 */
public class VideoPl implements Serializable{

    public int VideoPlId;
    public int VideoId;
    public int UserId;   //用户ID
    public String UserName;   //用户名称
    public String UserPhoto;   //用户头像
    public String AddTime;
    public String Content;
    public int DzCount;
    public int isDz = 0;  //是否已点赞
}
