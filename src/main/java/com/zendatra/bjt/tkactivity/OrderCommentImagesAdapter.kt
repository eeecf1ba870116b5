/*
 * Backs a photo picker grid where each entry is either an add button or a chosen local photo, with
 * the layout picked by the item's view type. The init block maps each type to its layout, and
 * convert fills image rows by loading the photo file with a placeholder. Removing a photo edits
 * the adapter's own list and redraws the whole grid, appending a blank add entry when the grid
 * held five photos.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.finalteam.galleryfinal.model.PhotoInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem

class OrderCommentImagesAdapter(val context: Context,data:List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

    companion object {
        val TYPE_NULL = 1
        private var TYPE_PRODUCER = 3

        // view type 类型，可以自定义
        val TYPE_IMAGE = 2
    }

    init {
        addItemType(TYPE_NULL, R.layout.item_image_add_btn)
        addItemType(TYPE_IMAGE, R.layout.item_add_image)
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {

        when (helper.itemViewType) {
            // Add-button rows need no binding, so only image rows are filled here.
            TYPE_NULL -> {}
            TYPE_IMAGE -> {

                //图片加载
                val imageView = helper.getView<ImageView>(R.id.image)
                // Image rows are expected to carry a PhotoInfo, whose local path is turned into a
                // file URI for Glide.
                val photoInfo = item.ItemData as PhotoInfo
                Glide.with(context)
                        .load("file://" + photoInfo.photoPath)
                        .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                        .into(imageView)
                helper.getView<ImageView>(R.id.remove_image_btn).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {

                        // Photos are counted before removal: at exactly five a blank add entry is
                        // appended before this one is dropped, so five photos become four plus the
                        // add entry, while below five nothing is appended.
                        var photoNum = 0
                        for (i in 0..data.size-1)
                        {
                            if(data.get(i).Type==TYPE_IMAGE)
                                photoNum++
                        }
                        if(photoNum==5) {
                            val blankItem = HomeItem(null, TYPE_NULL)
                            data.add(blankItem)
                        }
                        data.remove(item)
                        notifyDataSetChanged()
                    }
                })

            }
        }
    }
}
