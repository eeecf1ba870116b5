/*
 * Adapter for the images attached to an order comment. Each HomeItem is drawn either as an
 * add-button cell (TYPE_NULL) or as a picked photo (TYPE_IMAGE) whose ItemData is a PhotoInfo. A
 * photo's remove button edits the shared data list directly and redraws every row, restoring the
 * add cell when the count drops from five.
 */
package com.zendatra.bjt.ewactivity

import android.content.Context
import android.widget.ImageView

import cn.finalteam.galleryfinal.model.PhotoInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem

class OrderCommentImagesAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

    init {
        // BaseMultiItemQuickAdapter picks each row's layout from its item type, as registered
        // here.
        addItemType(OrderCommentImagesAdapter.TYPE_NULL, R.layout.item_image_add_btn)
        addItemType(OrderCommentImagesAdapter.TYPE_IMAGE, R.layout.item_add_image)
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {
        when (helper.itemViewType) {
            OrderCommentImagesAdapter.TYPE_NULL -> {
            }
            OrderCommentImagesAdapter.TYPE_IMAGE -> {
                val ivImage = helper.getView<ImageView>(R.id.image)
                val info = item.ItemData as PhotoInfo
                Glide.with(context)
                        .load("file://" + info.photoPath)
                        .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                        .into(ivImage)
                helper.getView<ImageView>(R.id.remove_image_btn).setOnClickListener {
                    // Image items are counted at tap time, skipping add cells: four photos plus an
                    // add cell give 4.
                    var imageCount = 0
                    for (i in 0 until data.size) {
                        if (data[i].Type == TYPE_IMAGE){
                            imageCount++
                        }
                    }
                    // Removing from a full list brings the add button back
                    if (imageCount == 5) {
                        data.add(HomeItem(null, TYPE_NULL))
                    }
                    // notifyDataSetChanged rebinds every row, so each remove listener is set again
                    // on its current item.
                    data.remove(item)
                    notifyDataSetChanged()
                }
            }
            else -> {
            }
        }

    }

    companion object {

        val TYPE_NULL = 1
        val TYPE_IMAGE = 2
        private var TYPE_PRODUCER = 3
    }

}
