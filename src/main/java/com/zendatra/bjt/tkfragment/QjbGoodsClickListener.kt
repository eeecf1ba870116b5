/*
 * Opens the goods detail screen for the tapped item, launched from the adapter's context and
 * passing only its GoodsId.
 */
package com.zendatra.bjt.tkfragment

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity

internal class QjbGoodsClickListener(private val goods: QjbGoods, private val adapter: HomeBkFragment.HomeAdapter, private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(adapter.context, QjbGoodsDetailActivity::class.java)
        // The id travels under the extra key "GoodsId", the key any reader of this intent must
        // use.
        intent.putExtra("GoodsId", goods.GoodsId)
        adapter.context.startActivity(intent)
    }
}
