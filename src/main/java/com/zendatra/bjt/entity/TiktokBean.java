/*
 * Pairs a play URL with its goods, an empty list by default.
 */
package com.zendatra.bjt.entity;

import java.util.ArrayList;
import java.util.List;

public class TiktokBean {

    public String videoPlayUrl;
    public List<Goods> goodsList = new ArrayList<>();   //关联商品
}
