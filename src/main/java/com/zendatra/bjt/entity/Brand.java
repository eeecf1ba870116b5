package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Nothing is initialized, so every string may be null.
 */
public class Brand implements Serializable {
    public int BrandId;//品牌Id
    public int CategoryId;//分类Id
    public String BrandName;//品牌名称
    public String BrandLogo;//品牌标志
    public String SiteUrl;//官网地址
    public String Describe;//描述信息
}
