/*
 * Serializable article category with an id, a name and a description.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class ArticleCategory implements Serializable {
    public int ArticleCategoryId;
    public String Name;
    public String Describe;
}
