package com.zendatra.bjt.tkfragment

import android.content.Intent
import android.view.View
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity

/**
 * Behaves like QjbGoodsClickListener: a tap on the card opens the goods detail screen with
 * only GoodsId as extra.
 */
internal class QjbGoodsCardClickListener(private val goods: QjbGoods, private val adapter: HomeBkFragment.HomeAdapter, private val holder: BaseViewHolder, private val vGoodsCard: CardView) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(adapter.context, QjbGoodsDetailActivity::class.java)
        intent.putExtra("GoodsId", goods.GoodsId)
        adapter.context.startActivity(intent)
    }
}
