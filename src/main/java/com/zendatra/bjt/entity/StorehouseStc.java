/*
 * Serializable data holder for a column entry, created from an id and a name.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class StorehouseStc implements Serializable {

    public int StorehouseStcId;   //栏目ID，负数为全部推荐
    public String Name;   //栏目名称
    public String Link;   //外联栏目的链接
    public String Photo;   //栏目广告图
    public int ShopTkCategoryId;   //对应的自定义栏目
    public int Type;   //管理分类类型：0管理分类 1自定义栏目
    public String Intro;   //引导语
    public String Sign;   //标签

    /**
     * Sets only the id and name; every other field keeps its default until assigned directly.
     */
    public StorehouseStc(int storehouseStcId, String name) {
        this.StorehouseStcId = storehouseStcId;
        this.Name = name;
    }
}
