/*
 * Binds SystemAddress entries to item_take_search_address rows, which also show each entry's
 * Distance next to its Name and Snippet.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.SystemAddress

class TakeSearchAddressAdapter(val context: Context, data: List<SystemAddress>):
BaseQuickAdapter<SystemAddress,BaseViewHolder>(data){

    init {
        mLayoutResId=R.layout.item_take_search_address
    }

    override fun convert(helper: BaseViewHolder, item: SystemAddress) {
        // setText returns the holder, so the calls chain; Distance goes through toString, so it
        // appears exactly as that value prints, with no unit or rounding added.
        helper
                .setText(R.id.vAddressStr,item.Name)
                .setText(R.id.vAddressStrSpare,item.Snippet)
                .setText(R.id.vAddressDistance,item.Distance.toString())
        val vAddressStr = helper.getView<TextView>(R.id.vAddressStr)
        val vAddressStrSpare = helper.getView<TextView>(R.id.vAddressStrSpare)
        vAddressStr.text =item.Name
        vAddressStrSpare.text=item.Snippet
    }
}
