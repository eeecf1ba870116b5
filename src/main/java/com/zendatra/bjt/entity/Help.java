/*
 * Serializable help article record carrying its title, content, category id and category name
 * together.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Help implements Serializable{
    public int HelpId;
    public String HelpTitle;
    public int HelpCategoryId;
    public String CategoryName;
    public String AddTime;
    public String HelpContent;
}
