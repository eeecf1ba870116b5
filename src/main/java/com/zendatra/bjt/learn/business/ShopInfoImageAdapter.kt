/*
 * Fills each row of a RecyclerView with one image loaded from its URL string. BaseRecyclerAdapter
 * calls bindData per position and inflates the layout returned by getItemLayoutId, which must
 * contain a view with id vImage.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.holder.RecyclerViewHolder

class ShopInfoImageAdapter(val context: Context, val data: List<String>) : BaseRecyclerAdapter<String>(context, data) {

    /**
     * Glide loads item into vImage asynchronously and shows img_blank until the image arrives.
     */
    override fun bindData(holder: RecyclerViewHolder, position: Int, item: String) {
        //显示id=vImage的这个图片
        val imageView = holder.getView<ImageView>(R.id.vImage)
        //调用Glide自带的解析Url并填充图片框方法显示图片

        Glide.with(context)
            //加载地址
            .load(item)
            //设置参数
            .apply(
                RequestOptions()
                    //设置加载时的占位图
                    .placeholder(R.mipmap.img_blank)
            )
            //设置图片绑定到哪个控件
            .into(imageView)

        val resultObj = HashMap<String, Any>()
        resultObj.put("CurrentItem", position)
        resultObj.put("ImageList", data)
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_shop_detail_image
    }
}
