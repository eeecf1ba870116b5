/*
 * Serializable shipping template that, per its field comments, prices by a default quantity and
 * fee plus an increment quantity and fee; deepClone copies all eleven fields from another instance
 * into this one.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * 运费模板
 */
public class ShipModel implements Serializable {
    public int ShipModelId;
    public String ShipModelName;
    public int Pm_FreeShip;
    public int ShipType;
    public String ShipTime;
    public String ShipTimeTip;

    public String DefaultUnit;//默认单位
    public int DefaultCount;//默认量
    public double DefaultPrice;//默认费用
    public int AddCount;//续加量
    public double AddPrice;//续加费用


    /**
     * Copies field by field into the existing instance, so holders such as QjbGoods keep their
     * reference; a null argument throws NullPointerException.
     */
    public void deepClone(ShipModel shipModel) {
        this.ShipModelId=shipModel.ShipModelId;
        this.ShipModelName=shipModel.ShipModelName;
        this.ShipTime=shipModel.ShipTime;
        this.ShipTimeTip=shipModel.ShipTimeTip;
        this.Pm_FreeShip=shipModel.Pm_FreeShip;
        this.ShipType=shipModel.ShipType;
        this.DefaultUnit=shipModel.DefaultUnit;
        this.DefaultCount=shipModel.DefaultCount;
        this.DefaultPrice=shipModel.DefaultPrice;
        this.AddCount=shipModel.AddCount;
        this.AddPrice=shipModel.AddPrice;
    }
}
