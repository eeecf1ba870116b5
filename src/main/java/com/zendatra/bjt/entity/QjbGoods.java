package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
  商品实体类
 */
public class QjbGoods implements Serializable {
    public int GoodsId;//商品ID
    public String GoodsNo;//商品编号
    public String GoodsTip;//商品短描述
    public String GoodsName;//商品名称
    public String GoodsOrigImg;//原始图
    public String Describe;//商品描述
    public int ChoiceId;//精选分类
    public String WeightUnit;//当前重量单位
    public double ShipPrice;//配送费用
    public int St_BuyCount;
    public double PresentPrice;//销售价格
    public String Stock;//库存量
    public double MarketPrice;//市场价格，或者指促销活动价格。非活动中，此字段即是商品原价格
    public double VipPrice;//VIP价格
    public String BigImages;//商品大图
    public String GoodsUnit;//商品每一项单位，比如每克和每斤（根据不同用户选择不同规格，进行单位变化）
    public int BuyCount=0;//购买数量（属性值进行数据的累计）
    public int Weight;//商品重量值
    /**
     * Created up front because deepClone copies into this object in place instead of replacing it.
     */
    public ShipModel ShipModelObj=new ShipModel();//运费模版
    public int GiftDiscountId;//赠品ID
    public String TipsName;//优惠方案等
    public List<QjbAttribute> AttributeList=new ArrayList<>();//属性值列表

    /**
     * Copies every field, so a new field must be added here too; strings and list elements are
     * shared, not duplicated.
     */
    public void deepClone(QjbGoods goods) {
        this.GoodsId=goods.GoodsId;//商品ID
        this.GoodsNo=goods.GoodsNo;//商品编号
        this.GoodsTip=goods.GoodsTip;//商品短描述
        this.GoodsUnit=goods.GoodsUnit;//商品单位
        this.GoodsName=goods.GoodsName;//商品名称
        this.GoodsOrigImg=goods.GoodsOrigImg;//原始图
        this.BigImages=goods.BigImages;//商品大图
        this.PresentPrice=goods.PresentPrice;//销售价格
        this.MarketPrice=goods.MarketPrice;//市场价格，或者指促销活动价格。非活动中，此字段即是商品原价格
        this.VipPrice=goods.VipPrice;//VIP价格
        this.Stock=goods.Stock;//库存量
        this.Weight=goods.Weight;//商品重量值
        this.WeightUnit=goods.WeightUnit;//当前重量单位
        this.ShipPrice=goods.ShipPrice;//配送费用
        this.TipsName=goods.TipsName;//优惠方案等
        this.ChoiceId=goods.ChoiceId;//精选分类
        this.St_BuyCount=goods.St_BuyCount;
        this.BuyCount=goods.BuyCount;//购买数量
        this.Describe=goods.Describe;//商品描述
        this.GiftDiscountId=goods.GiftDiscountId;//赠品ID
        // goods.ShipModelObj must be non-null, since ShipModel.deepClone reads its fields
        // directly.
        this.ShipModelObj.deepClone(goods.ShipModelObj);//运费模版

        // The same QjbAttribute objects are shared afterward; cloning a goods into itself empties
        // this list.
        this.AttributeList.clear();
        this.AttributeList.addAll(goods.AttributeList);//属性值列表
    }
}
