/*
 * Opens EwGoodsDetailActivity when the second goods slot is clicked. The bound item's GoodsId goes
 * in the "GoodsId" extra, and the activity is started from the adapter's context. The behaviour is
 * the same as FirstGoodsClickListener, except that the constructor also takes that slot's
 * vGoodsCard.
 */
package com.zendatra.bjt.ewfragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.ewactivity.EwGoodsDetailActivity

class SecondGoodsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(adapter.context, EwGoodsDetailActivity::class.java)
        intent.putExtra("GoodsId", goods.GoodsId)
        adapter.context.startActivity(intent)
    }

    private lateinit var goods: Goods
    private lateinit var adapter: EwGoodsDetailFragment.GoodsAdapter
    private lateinit var helper: BaseViewHolder
    private lateinit var vGoodsCard: LinearLayout

    /**
     * Every lateinit field is assigned here, so onClick can read goods and adapter without an
     * uninitialized-property error.
     */
    constructor(goods: Goods, adapter: EwGoodsDetailFragment.GoodsAdapter, helper: BaseViewHolder, vGoodsCard: LinearLayout) {
        this.goods = goods
        this.adapter = adapter
        this.helper = helper
        this.vGoodsCard = vGoodsCard
    }
}
