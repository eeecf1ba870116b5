/*
 * On click, adds one goods item to the cart through MyFun.insGoodsCart. The fly-to-cart animation
 * starts only after insGoodsCart invokes its callback. The animation runs from vAddBtn1 to the
 * adapter's cart image, inside the adapter's parent view.
 */
package com.zendatra.bjt.ewfragment

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyFun

class FirstGoodsAddCartClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        MyFun.insGoodsCart(adapter.mContext, goods.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
            override fun callback() {
                // The !! operators throw if the adapter's vParentView or vCardImage is still null
                // when the callback fires.
                AnimUtil.addToCart(adapter.mContext, adapter.vParentView!!, adapter.vCardImage!!, vAddBtn1)
            }
        })
    }

    private lateinit var goods: Goods
    private lateinit var vAddBtn1: ImageView
    private lateinit var adapter: EwGoodsDetailFragment.GoodsAdapter
    private lateinit var helper: BaseViewHolder

    constructor(goods: Goods, vAddBtn1: ImageView, adapter: EwGoodsDetailFragment.GoodsAdapter, helper: BaseViewHolder) {
        this.goods = goods
        this.vAddBtn1 = vAddBtn1
        this.adapter = adapter
        this.helper = helper
    }
}
