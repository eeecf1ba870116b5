/*
 * Serializable data holder for system-wide settings; it has fields only, so every value is
 * assigned by whatever code fills it.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class TkSystem implements Serializable {

    public int SystemId;
    public int ChouPercent;  //抽取比例
    public String XiaoFeiQuRule;
    public String DuiHuanQuRule;
    public String DuiHuanRule;
    public String SearchTxt;
    public double AddPriSongPrice;
    /**
     * Typed as String rather than boolean, so this on/off state is carried as text.
     */
    public String GetPrintTaskState;  //是否启用飞蛾打印机
    /**
     * Also a String, so it is read as text, not as a boolean.
     */
    public String GetDeviceState;  //是否启用蜂鸟打印机
    public String GetDeviceMac;  //蜂鸟打印机Mac
    public String PrintHtmlContent;  //小票打印内容
    public String PrintContent2;  //小票打印内容2
    public String GoodsShare;  //商品分享标题和图片
    public String ShopShare;  //店铺分享标题和图片
    public double ShouDanPrice;  //首单立减赠送的金额
    public double PaoPeiSongPrice;  //跑腿配送费
    public double PaoShopPeiSongPrice;  //跑腿代商家购租的配送费
    public String PaoTime;  //几点后跑腿需要自己发布
    /**
     * Unlike ChouPercent, which is an int, this ratio is a double and can hold a fraction.
     */
    public double PaoChou;  //跑腿抽取比例
    public int NowQiangGuoId;  //本期棒槌活动ID
    public String JiFenShopImg;  //积分弹框图片
    public String UserBind;  //分校绑定协议
    public String UserXieYi;  //分校注册协议
    public String HomeBrandPhoto;  //品牌首页图片
    public int OrderTuiKuanTime;  //订单退款时间
    public String PaoPeiSongTimeStr;  //跑腿配送时段范围
    public String PeiSongPriceStr;  //跑腿配送费范围
    public double PeiSongPrice;  //普通配送费
}
