package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain data holder whose field names serve as keys when Gson fills it, since
 * Video.arrayVideoFromData parses nested Shop objects by name. Renaming a field silently stops it
 * being filled.
 */
public class Shop implements Serializable {

    public int ShopId;
    public int PeiSongType;   //配送类型：0商家配送 1蜂鸟騎士配送
    public String Name;   //商家名称
    public String Photo;   //头像
    /**
     * Fields given a "" or 0 default are non-null even when absent from the data. Fields without a
     * default start as null.
     */
    public String ShopFacePhoto = "";   //脸面
    public String Linkman;   //联系人
    public int UserType = 0;   //0-个人  1-公证 2-公证
    public String UserName = "";   //姓名
    public String IDCardNo = "";   //身份证号
    public int BankId = 0;   //开户银行
    public String BankName = "";   //开户银行
    public String BankNo = "";   //银行卡
    public String BankPhone = "";   //银行预留手机
    public int Pm_FinishStep1 = 0;   //是否主体填写完成
    public int Pm_FinishStep2 = 0;   //是否业务填写完成
    public int Pm_FinishStep3 = 0;   //是否角色填写完成
    public int Pm_FinishStep4 = 0;   //是否审核通过
    public int Pm_SellStatus = 0;   //营业状态：0正常营业 1休息中
    public int ShopCategoryId;   //一级类目
    public String ShopCategoryStr;   //一级类目
    /**
     * Several opening periods are joined with '+', and colons must be the ASCII ':'.
     */
    public String SellTimeStr = "";   //营业时段，多个时间使用+号隔开，:号用英文的
    public String SellWeekStr = "";   //星期
    public String IDCardPhoto;   //身份证图
    public String IDCardBackPhoto;   //身份证图
    public String BusinessPhoto;   //营业执照图
    public String PermitPhoto;   //食品许可证
    public String ShopInPhoto;   //店铺内景
    public String LastEditTime;   //最后修改时间
    public int SellerId;   //审核人
    public String AddTime;   //添加时间
    /**
     * PeiSongPriceStr, PeiSongPriceTimeStr and PeiSongPriceGLStr each hold several values joined
     * with '+'.
     */
    public String PeiSongPriceStr = "";   //配送费，多个以+号分隔
    public String PeiSongPriceTimeStr = "";   //配送费时段，多个以+号分隔，例如08:10:20+21:00:22
    public String PeiSongPriceGLStr = "";   //配送费公里数，多个以+号分隔，例如0.0+1.1+2
    public String PhoneStr = "";   //联系方式，多个以+号分隔
    public String ShopTopImage = "";   //首页图片
    public String Announce;   //店铺公告
    public String ManJianTip;   //店铺是否有满减活动
    public String ManJian = "";   //店铺是否有满减活动
    public float St_Score;   //评分
    public int St_SellCount;   //销售量
    public String Distance;   //距离最大收货距离
    public float Core = 0f;   //综合评分
    public float WeiCore = 0f;   //物流评分
    public float BaoCore = 0f;   //包装评分
    public double QiSongPrice = 0.0;   //起送价
    public double PeiSongPrice = 0.0;   //配送费
    public double NewUserPrice = 0.0;   //新用户立减
    public int Pm_PeiSongPrice = 0;   //需否第三方配送
    public int ShopType = 0;  //商店类型：0派送 1自取
    public double MianPeiSongPrice = 0.0;   //免配送费
    public int PeiSongTime = 0;   //配送时间
    public String PeiSongTimeStr = "";   //配送时间
    public int Status = 0;   //0-禁用 1正常 -1为删除 2待审核 3审核不通过
    public int Pm_ShangChao = 0;   //0无 1有
    public double Lng = 0.0;   //位置经
    public double Lat = 0.0;    //位置纬
    public int Pm_DingWei = 0;    //是否定位标识
    public int Pm_Close = 0;    //是否关闭
    public int Pm_Collect;  //我是否收藏  0否 1是
    public int Pm_YinYe;  //我是否我的营业 0否 1是
    public int AllCommentCount = 0;  //全部评论数量
    public int GoodCommentCount = 0;  //好评
    public int MidCommentCount = 0;  //中评
    public int BadCommentCount = 0;  //差评
    public int HadImageCommentCount = 0;  //有图
    public String StorehouseId;  //所属仓库
    public int TkLiekeActivityId = 0;  //我的专属活动
    public String DingWeiAddress;  //自定义地址
    public int BuyCartCount = 0;  //店铺购物车数量
    public String HomePhoto = "";  //店铺首页图
    public String AddressStr;  //保存的位置
    public String AddressDetailStr;  //详细保存的位置
    public String StorehousePhone;  //反馈的电话
    public ArrayList<Goods> GoodsList = new ArrayList<>();  //商品列表
    /**
     * Set and read only inside the app to track whether the goods list is expanded.
     */
    public boolean Pm_ExpandGoods = false;  //是否展开商品 应用判断

    /**
     * Copies only the listed fields; every other field of this object keeps its value. The list
     * object itself is kept, but after clear and addAll it holds the same Goods instances as
     * shopObj.
     */
    public void deepClone(Shop shopObj) {
        this.ShopId = shopObj.ShopId;
        this.Name = shopObj.Name;
        this.Photo = shopObj.Photo;
        this.ManJian = shopObj.ManJian;
        this.Pm_SellStatus = shopObj.Pm_SellStatus;
        this.SellWeekStr = shopObj.SellWeekStr;
        this.SellTimeStr = shopObj.SellTimeStr;
        this.ShopType = shopObj.ShopType;
        this.Pm_Close = shopObj.Pm_Close;
        this.GoodsList.clear();
        this.GoodsList.addAll(shopObj.GoodsList);
    }
}
