/*
 * Fills each home banner slot with an image that Glide loads from the model URL, showing img_blank
 * until the image arrives, and gives the slot a HomeBannerClickListener holding its index.
 */
package com.zendatra.bjt.tkfragment

import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R

internal class HomeBannerAdapter<V : View, M>(val adapter: HomeBkFragment.HomeAdapter) :
        BGABanner.Adapter<ImageView, String> {
    override fun fillBannerItem(banner: BGABanner?, itemView: ImageView?, model: String?, position: Int) {

        val options = RequestOptions().placeholder(R.mipmap.img_blank)
        // The itemView!! below throws if the banner passes a null view; Glide uses the home
        // adapter's context.
        Glide.with(adapter.mContext)
                .load(model)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(itemView!!)
        // The listener routes by slot index, not by the image URL in model.
        itemView.setOnClickListener(HomeBannerClickListener(this, position))
    }
}
