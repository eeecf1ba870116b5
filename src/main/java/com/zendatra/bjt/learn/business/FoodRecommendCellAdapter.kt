/*
 * Fills merchant_food_list_recommend_cell cells with each FoodContent's price after a currency
 * sign, its name and main image. Only the first cell has no left margin; each later one gets 2dp,
 * so the gap falls between cells.
 */
package com.zendatra.bjt.learn.business

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.dp

class FoodRecommendCellAdapter(data:MutableList<FoodContent>)
    : BaseQuickAdapter<FoodContent, BaseViewHolder>(data) {
    init {
        this.mLayoutResId= R.layout.merchant_food_list_recommend_cell
    }

    override fun convert(helper: BaseViewHolder, item: FoodContent) {

        //设置左边距
        var layoutParams = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // indexOf uses equals, which for FoodContent is identity, so one instance listed twice
        // gets margin 0 at both places.
        layoutParams.leftMargin = if (mData.indexOf(item) == 0) {
            0
        } else {
            dp(this, 2)
        }
        helper.setText(R.id.vPrice, "￥" + item.goods.Price)
            .setText(R.id.vName, item.goods.Name)
        helper.setImageUrl(R.id.vImage, item.goods.MainImage)
    }

}
