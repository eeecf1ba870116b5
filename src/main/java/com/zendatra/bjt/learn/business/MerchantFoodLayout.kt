package com.zendatra.bjt.learn.business

import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.learn.load

/**
 * Returns this holder so further setter calls can be chained.
 */
fun BaseViewHolder.setImageUrl(viewId: Int, imageUrl: String): BaseViewHolder {
    getView<ImageView>(viewId).load(imageUrl)
    return this
}
