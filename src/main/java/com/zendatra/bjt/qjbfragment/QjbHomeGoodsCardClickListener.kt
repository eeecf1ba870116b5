/*
 * Click handler that opens QjbGoodsDetailActivity for one goods item. It passes the item's GoodsId
 * as the "GoodsId" extra and starts the activity from the home adapter's context.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Intent
import android.view.View
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity

internal class QjbHomeGoodsCardClickListener(private val goods: QjbGoods,
                                             private val adapter: QjbHomeFragment.QjbHomeAdapter,
                                             private val helper: BaseViewHolder,
                                             private val goodsCard: CardView) : View.OnClickListener {
    /**
     * The clicked view is ignored; only the goods item captured at construction decides which
     * detail page opens.
     */
    override fun onClick(view: View?) {
        val intent = Intent(adapter.context, QjbGoodsDetailActivity::class.java)
        intent.putExtra("GoodsId", goods.GoodsId)
        adapter.context.startActivity(intent)
    }
}
