/*
 * Handles a click on the second goods slot's add button. It calls MyFun.insGoodsCart with the
 * goods id, 0 and an empty string, and waits for the OnGoodsCartCallback. When that callback
 * fires, AnimUtil.addToCart animates from vAddBtn2 to the adapter's cart image inside vParentView.
 */
package com.zendatra.bjt.ewfragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyFun

/**
 * Same cart add as FirstGoodsAddCartClickListener, but the fly-to-cart animation starts at vAddBtn2 instead
 * of vAddBtn1.
 */
class SecondGoodsAddCartClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        MyFun.insGoodsCart(adapter.mContext, goods.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
            override fun callback() {
                // Throws if the adapter's vParentView or vCardImage is null when the cart callback
                // runs.
                AnimUtil.addToCart(adapter.mContext, adapter.vParentView!!, adapter.vCardImage!!, vAddBtn2)
            }
        })
    }

    private lateinit var goods: Goods
    private lateinit var vAddBtn2: ImageView
    private lateinit var adapter: EwGoodsDetailFragment.GoodsAdapter
    private lateinit var helper: BaseViewHolder
    private lateinit var vGoodsCard: LinearLayout

    constructor(goods: Goods, vAddBtn2: ImageView, adapter: EwGoodsDetailFragment.GoodsAdapter, helper: BaseViewHolder, vGoodsCard: LinearLayout) {
        this.goods = goods
        this.vAddBtn2 = vAddBtn2
        this.adapter = adapter
        this.helper = helper
        this.vGoodsCard = vGoodsCard
    }
}
