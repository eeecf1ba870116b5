/*
 * Recycler adapter that uses item_hot as the row layout for every view type and shows each Shop's
 * Name in vHotText.
 */
package com.zendatra.bjt.tkfragment

import android.content.Context

import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.holder.RecyclerViewHolder

class ShopHotAdapter(val context : Context,val data : List<Shop>) : BaseRecyclerAdapter<Shop>(context,data){
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_hot
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shop) {
        holder.getTextView(R.id.vHotText).text = item.Name
    }

}
