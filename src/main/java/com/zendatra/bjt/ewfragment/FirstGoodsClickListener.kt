/*
 * On click, opens EwGoodsDetailActivity for the bound goods item. The item's GoodsId is passed
 * under the "GoodsId" extra, which is the key that EwGoodsDescribeFragment also reads from its
 * arguments.
 */
package com.zendatra.bjt.ewfragment

import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.ewactivity.EwGoodsDetailActivity

class FirstGoodsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(adapter.context, EwGoodsDetailActivity::class.java)
        intent.putExtra("GoodsId", goods.GoodsId)
        adapter.context.startActivity(intent)
    }

    private lateinit var goods: Goods
    private lateinit var adapter: EwGoodsDetailFragment.GoodsAdapter
    private lateinit var helper: BaseViewHolder

    /**
     * All the fields are lateinit, and this constructor is the only place they are set.
     */
    constructor(goods: Goods, adapter: EwGoodsDetailFragment.GoodsAdapter, helper: BaseViewHolder) {
        this.goods = goods
        this.adapter = adapter
        this.helper = helper
    }
}
