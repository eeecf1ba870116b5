package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//商品属性;
public class GoodsAttr implements Serializable {
    public int GoodsAttrId=0; //商品属性Id
    public int GoodsId=0; //商品Id
    public String Name=""; //名称
    public String Label=""; //可选标签
    /**
     * Starts empty and is kept separate from the Label string.
     */
    public List<String> LabelList=new ArrayList<>();
    //4种情况: 1: 空  2: [V]  3:[V|] [|] 4:[ ]

    public String EditLabel="";
    /**
     * Defaults to false.
     */
    public boolean Pm_CanAdd;
}
