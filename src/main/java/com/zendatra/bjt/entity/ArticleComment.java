/*
 * Serializable comment tying article and user ids to content, a time string, and the commenter's
 * name and photo.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

//文章评论
public class ArticleComment implements Serializable {
    public int ArticleCommentId;//Id
    public int ArticleId;//Id
    public int UserId;
    public String Content;//评价
    public String AddTime;//时间
    public String UserName;
    public String Photo;
}
