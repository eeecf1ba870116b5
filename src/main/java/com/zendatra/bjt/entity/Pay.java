/*
 * Serializable payment option record; Pm_Use starts at 1 while Pm_Enable starts at 0.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 支付实体类
 */
public class Pay implements Serializable {
    public int Pm_Use=1;
    public int Pm_Enable;
    public String PayName;
    public String PayImage;
    public String Descript;
    public int PayId;
}
