/*
 * Click handler that starts QjbGoodsDetailActivity from the home adapter's context, passing the
 * captured goods item's GoodsId as the "GoodsId" extra, whichever view was clicked.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity

internal class QjbHomeGoodsClickListener(private val goods: QjbGoods,
                                         private val adapter: QjbHomeFragment.QjbHomeAdapter,
                                         private val helper: BaseViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(adapter.context, QjbGoodsDetailActivity::class.java)
        intent.putExtra("GoodsId", goods.GoodsId)
        adapter.context.startActivity(intent)
    }
}
