/*
 * Serializable goods record holding identity, pricing, sale-limit settings, flags and nested shop,
 * image, user, attribute and format data. Most fields have defaults, and ShopObj and the four
 * lists start as empty instances. This lets deepClone refill them in place rather than replace
 * them. Code that holds a reference to this Goods, its ShopObj or one of its lists keeps seeing
 * current data after a clone.
 */
package com.zendatra.bjt.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Goods implements Serializable {
    public int GoodsId=0; //商品Id
    public int ShopId=0; //商家Id
    public String GoodsTip = ""; //商品标签
    public String Name = ""; //商品名称
    public String GoodsName = "";//商品名称
    public int GoodsCategoryId=0; //商品分类Id
    public int TkLiekeActivityId;
    public int ShopTkCategoryId;
    public String Photo = "";//图标
    public String Distance = ""; //距离
    public String MainImage=""; //图片
    public Bitmap MainImageData;//图片对象
    public String Images="";  //图片
    public double Price=0;  //价格
    public double OriginPrice=0;  //原价格
    public double Discount=0;  //优惠力度
    public double MarketPrice=0;  //市场价格
    public String Unit = "份";  //规格描述,份,两、只等
    public int MinBuyCount=1; //最小购买数量
    public int St_MonthCount=0; //月销数量
    public int Pm_QiangGuo=0; //是否抢购商品
    public int Pm_Retail; //零售商品
    public int QiangGuoId=0; //抢购Id
    public int Pm_SellTime=0; //限时，1-限时禁用
    public String SellWeekStr=""; //销售星期
    public String SellTimeStr=""; //销售时间段
    public int Pm_Collect=0; //是否收藏
    public int Pm_XiaJia=0; //是否下架商品
    public int Pm_ZhaoPai=0; //是否招牌商品
    public int TcUserCount=1; //套餐可选份数
    public int St_SellCount=0; //销售数量
    public int Pm_Sale=0; //限时、限量、限购;  -1 无效商品  1限时  2限量  4限购;
    public int LimitCount=0; //限购数量
    public double SalePrice=0; //限时、限量、限购价格
    public int BuyCount=0; //购物车数量
    public int MyBuyCount=0; //我的购物车数量
    public String Describe;
    public int Pm_TaoCan=0; //是否套餐商品
    public int Pm_Attr=0; //是否有自定义属性
    public int Pm_Format=0; //是否有规格属性
    public Shop ShopObj = new Shop();
    public List<String> DescribeImages = new ArrayList<>();
    public List<User> UserList = new ArrayList<>();
    public List<GoodsAttr> GoodsAttrList = new ArrayList<>();
    public List<GoodsFormat> GoodsFormatList = new ArrayList<>();
    public boolean Pm_OperateChecked=false;

    /**
     * Copies bean into this object field by field. Numbers and strings are assigned directly, and
     * MainImageData becomes the same Bitmap reference. ShopObj is refilled through Shop's
     * deepClone instead of being reassigned, and each list is cleared and refilled with bean's
     * elements, which are shared rather than copied. SalePrice and Pm_OperateChecked are not
     * copied and keep this object's values.
     */
    public void deepClone(Goods bean) {
        GoodsId=bean.GoodsId;
        ShopId=bean.ShopId;
        GoodsTip=bean.GoodsTip;
        Name=bean.Name;
        GoodsName=bean.GoodsName;
        GoodsCategoryId=bean.GoodsCategoryId;
        Photo=bean.Photo;
        TkLiekeActivityId=bean.TkLiekeActivityId;
        ShopTkCategoryId=bean.ShopTkCategoryId;
        Pm_Retail=bean.Pm_Retail;
        Distance=bean.Distance;
        Pm_QiangGuo=bean.Pm_QiangGuo;
        QiangGuoId=bean.QiangGuoId;
        MainImage=bean.MainImage;
        MainImageData=bean.MainImageData;
        Images=bean.Images;
        Describe=bean.Describe;
        Price=bean.Price;
        OriginPrice=bean.OriginPrice;
        BuyCount=bean.BuyCount;

        Describe=bean.Describe;
        Pm_Collect=bean.Pm_Collect;
        Pm_SellTime=bean.Pm_SellTime;

        Unit=bean.Unit;
        MinBuyCount=bean.MinBuyCount;
        Pm_SellTime=bean.Pm_SellTime;
        SellTimeStr=bean.SellTimeStr;
        SellWeekStr=bean.SellWeekStr;
        St_SellCount=bean.St_SellCount;

        MarketPrice=bean.MarketPrice;
        Pm_XiaJia=bean.Pm_XiaJia;
        Pm_ZhaoPai=bean.Pm_ZhaoPai;
        Pm_TaoCan=bean.Pm_TaoCan;
        TcUserCount=bean.TcUserCount;
        Pm_Sale=bean.Pm_Sale;
        LimitCount=bean.LimitCount;
        MyBuyCount=bean.MyBuyCount;
        BuyCount=bean.BuyCount;
        Discount=bean.Discount;
        St_MonthCount=bean.St_MonthCount;

        Pm_Attr=bean.Pm_Attr;
        Pm_Format=bean.Pm_Format;
        // Calls Shop's deepClone on the existing ShopObj instead of assigning bean.ShopObj, so the
        // shop object's identity is kept.
        ShopObj.deepClone(bean.ShopObj);

        // If bean is this object, clear empties the source too, so each of the four lists ends
        // empty.
        UserList.clear();
        UserList.addAll(bean.UserList);

        DescribeImages.clear();
        DescribeImages.addAll(bean.DescribeImages);

        GoodsAttrList.clear();
        GoodsAttrList.addAll(bean.GoodsAttrList);

        GoodsFormatList.clear();
        GoodsFormatList.addAll(bean.GoodsFormatList);



    }

}
