/*
 * Serializable video record linked to a Shop and a Goods list, with a static helper that turns a
 * JSON array string into Video objects through Gson.
 */
package com.zendatra.bjt.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Video implements Serializable{

    public int VideoId;
    public String Name;
    public String Url;
    public String Photo;
    public int ShopId;
    public int PlCount;
    public int DzCount;
    public Shop ShopObj = new Shop();
    public List<Goods> GoodsList = new ArrayList<>();   //关联商品

    public String ShopName;   //店铺名称
    public String ShopPhoto;   //店铺头像
    public int isDz = 0;  //是否已点赞
    public int isGz = 0;  //是否已关注

    public static List<Video> arrayVideoFromData(String str){

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Video
        // objects instead of plain maps.
        Type listType = new TypeToken<ArrayList<Video>>(){}.getType();

        return new Gson().fromJson(str, listType);
    }
}
