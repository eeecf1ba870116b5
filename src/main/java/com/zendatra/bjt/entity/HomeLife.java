/*
 * Serializable home-page service entry holding a name, a list image, a detail image and its goods.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.List;

//首页服务项
public class HomeLife implements Serializable {
    public int HomeLifeId;
    public String Name;
    public String Photo;//列表小图
    public String DetailPhoto;//详情大图
    public List<Goods> GoodsList;
}
