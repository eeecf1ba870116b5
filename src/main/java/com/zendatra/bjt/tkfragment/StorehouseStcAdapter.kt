/*
 * Binds item_home_category_item rows in one of two modes chosen by type. With type 0 each item is
 * a single StorehouseStc shown on the first card, and the second card is hidden. With type 1 each
 * item is an ArrayList whose first two StorehouseStc fill both cards. Before the data is bound,
 * the layout params are reset, and then the first and last positions get an extra 8dp edge margin.
 */
package com.zendatra.bjt.tkfragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.StorehouseStc
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.my.MyComonFunction

import java.util.ArrayList

class StorehouseStcAdapter(val context: Context, val data: List<Any>, val type : Int) : BaseRecyclerAdapter<Any>(context, data) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_home_category_item;
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: Any) {

        val layout = holder.getView(R.id.vCategoryLayout) as LinearLayout
        // Start each bind from the params the view was created with.
        val baseParams = layout.getTag(R.id.vCategoryLayout) as? ViewGroup.LayoutParams
                ?: layout.layoutParams.also { layout.setTag(R.id.vCategoryLayout, it) }
        // Recycled views keep the params of their last bind, so a holder that was once first or
        // last would keep its edge margin at a middle position without this reset.
        layout.layoutParams = baseParams
        //修改第一个和最后一个的间距
        if(position == 0){
            var layoutParams = LinearLayout.LayoutParams(layout.layoutParams)
            layoutParams.leftMargin = MyComonFunction.dip2px(context,8.0f)
            layout.layoutParams = layoutParams

        }
        if(position == data.size-1){
            var layoutParams = LinearLayout.LayoutParams(layout.layoutParams)
            layoutParams.rightMargin = MyComonFunction.dip2px(context,8.0f)
            layout.layoutParams = layoutParams
        }

        // Any type other than 0 or 1 sets only the margins, so text, images and second-card
        // visibility stay as the view last showed them.
        when(type){
            0 ->{
                var category :StorehouseStc= item as StorehouseStc
                holder.getTextView(R.id.vNameText).text = category.Name
                holder.getTextView(R.id.vIntroText).text = category.Intro
                Glide.with(context).load(category.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(holder.getView(R.id.vCategoryImage) as ImageView)
                // Visibility is set in both branches because a recycled holder may have been bound
                // in the other mode.
                holder.getView<View>(R.id.vCategoryCard1).visibility =View.GONE
            }
            1 ->{
                // In type 1, each item must hold at least two entries; index 0 fills the first
                // card and index 1 fills the second.
                var list = (item as ArrayList<StorehouseStc>)
                holder.getTextView(R.id.vNameText).text = list[0].Name
                holder.getTextView(R.id.vIntroText).text = list[0].Intro
                Glide.with(context).load(list[0].Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(holder.getView(R.id.vCategoryImage) as ImageView)

                holder.getTextView(R.id.vNameText1).text = list[1].Name
                holder.getTextView(R.id.vIntroText1).text = list[1].Intro
                Glide.with(context).load(list[1].Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(holder.getView(R.id.vCategoryImage1) as ImageView)
                holder.getView<View>(R.id.vCategoryCard1).visibility = View.VISIBLE
            }
        }

    }


}
