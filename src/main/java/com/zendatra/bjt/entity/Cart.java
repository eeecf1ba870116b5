/*
 * Serializable cart summary for one shop: price totals, coupon and reduction amounts, an item
 * count, and the list of GoodsCart lines. deepClone refreshes this cart in place from another
 * cart, so holders of this object or its list see the new values.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//购物车
public class Cart implements Serializable {
    public double PeiSongPrice=0;
    public double GoodsCartPriceSum=0;
    public double UserCouponPrice;
    public int GoodsCartCount=0;
    public String CouponTip="";
    public double CouponPrice=0;
    public double ManJianPrice=0;
    public double ShouPrice=0;
    public double FianlPrice=0;
    public double OriginPriceSum=0;
    public double DifferQiSongPrice=0;//距离起送差价;
    public double LunchPriceSum=0;
    public Shop ShopObj=new Shop();
    public List<GoodsCart> GoodsCartList=new ArrayList<>();

    /**
     * A UI selection flag that deepClone leaves untouched.
     */
    public boolean isCheck=false;

    /**
     * Assigns every price, count and coupon field from bean, then replaces the contents of
     * GoodsCartList. ShopObj and isCheck keep this cart's values. The GoodsCart entries are shared
     * with bean, not copied.
     */
    public void deepClone(Cart bean) {
        PeiSongPrice=bean.PeiSongPrice;
        GoodsCartPriceSum=bean.GoodsCartPriceSum;
        UserCouponPrice=bean.UserCouponPrice;
        GoodsCartCount=bean.GoodsCartCount;
        CouponTip=bean.CouponTip;
        CouponPrice=bean.CouponPrice;
        ManJianPrice=bean.ManJianPrice;
        ShouPrice=bean.ShouPrice;
        FianlPrice=bean.FianlPrice;
        OriginPriceSum=bean.OriginPriceSum;
        DifferQiSongPrice=bean.DifferQiSongPrice;//距离起送差价
        LunchPriceSum=bean.LunchPriceSum;
        // Clear then addAll keeps the same list instance. If bean is this cart, clear also empties
        // the source, so the list ends empty.
        GoodsCartList.clear();
        GoodsCartList.addAll(bean.GoodsCartList);
    }
}
