/*
 * Binds a list of SystemAddress entries to item_take_address rows, showing each entry's Name and
 * Snippet in two text views; the base adapter calls convert once per bound row.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.SystemAddress

class TakeAddressAdapter(val context: Context, data: List<SystemAddress>) :
    BaseQuickAdapter<SystemAddress,BaseViewHolder>(data){

    init {
        // The base class is built with data only, so the row layout is assigned here before any
        // row is created.
        mLayoutResId=R.layout.item_take_address
    }

    override fun convert(helper: BaseViewHolder, item: SystemAddress) {
        val vAddressStr = helper.getView<TextView>(R.id.vAddressStr)
        val vAddressStrSpare = helper.getView<TextView>(R.id.vAddressStrSpare)
        vAddressStr.text =item.Name
        vAddressStrSpare.text=item.Snippet

    }
}
