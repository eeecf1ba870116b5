/*
 * Shows one child category per row: its name goes into the text view, and its image is loaded with
 * Glide from a fixed server path joined with the item's CategoryImg.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.holder.RecyclerViewHolder

class QjbCategoryChildAdapter(val context: Context, val data: List<QjbCategory>) : BaseRecyclerAdapter<QjbCategory>(context, data) {

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbCategory) {
        holder.setText(R.id.vCategoryNameText, item.CategoryName)

        val vSubCategoryImg = holder.getView(R.id.vCategoryImg) as ImageView
        val mOptions = RequestOptions()
                .placeholder(R.mipmap.img_blank)
        // CategoryImg is appended to the base path exactly as it comes, and img_blank shows while
        // the request is loading.
        Glide.with(context).load("https://app-server.example//qjb/${item.CategoryImg}").apply(mOptions).into(vSubCategoryImg)

    }

    /**
     * Every row uses the same layout, whatever the view type.
     */
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_category_child
    }

}
