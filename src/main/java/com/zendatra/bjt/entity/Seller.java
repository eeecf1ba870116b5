/*
 * Serializable seller record with account, contact, photo and review status.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Seller implements Serializable {
    public int SellerId;
    public String Account;
    public String Phone;
    public String Photo;
    public int Status;//0待审核,-1审核不通过，1通过
}
