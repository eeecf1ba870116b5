/*
 * Serializable bank record holding only an id and a name.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Bank implements Serializable {
    public int BankId;
    public String Name;
}
