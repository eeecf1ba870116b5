/*
 * Binds each image URL of one comment to a grid cell, loading it with Glide behind a blank
 * placeholder. Tapping a cell passes the tapped position, the whole URL list and the comment text
 * to OnShopCommentItemClickListener.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.holder.RecyclerViewHolder

class CommentImageAdapter(val context: Context, val data: List<String>
                          , val content:String)
    : BaseRecyclerAdapter<String>(context,data){

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_image
    }

    override fun bindData(
        holder:RecyclerViewHolder, position:Int, item:String) {
        val iv =holder.getView(R.id.vImage) as ImageView
        Glide.with(this.context).load(item)
            .apply(RequestOptions()
                .placeholder(R.mipmap.img_blank))
            .into(iv)

        // A fresh map is built on every bind, so a recycled cell's listener always carries the
        // position it now shows.
        val map= HashMap<String,Any>()
        map.put("CurrentItem",position)
        map.put("ImageList",data)
        map.put("Content",content)
        iv.setOnClickListener(OnShopCommentItemClickListener(context,
            map))
    }
}
