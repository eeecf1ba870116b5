/*
 * Binds each category's name into a single text row and colours the row by its isSelected flag.
 * The selected category shows primary-coloured text on white, and every other category shows plain
 * text on the background colour.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Context
import android.widget.TextView
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.holder.RecyclerViewHolder

class QjbCategoryLeftAdapter(val context: Context, val data: List<QjbCategory>) : BaseRecyclerAdapter<QjbCategory>(context, data) {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_category
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbCategory) {
        val text = holder.getTextView(R.id.cartegory_sort_text)
        text.text = item.CategoryName
        // Selection is read only at bind time, so after isSelected changes the row must be rebound
        // before its colours update.
        if(item.isSelected){
            text.setTextColor(context!!.resources.getColor(R.color.colorPrimary))
            text.setBackgroundColor(context!!.resources.getColor(R.color.colorWhite))
        }else{
            text.setTextColor(context!!.resources.getColor(R.color.colorText))
            text.setBackgroundColor(context!!.resources.getColor(R.color.colorBackground))
        }
    }
}
