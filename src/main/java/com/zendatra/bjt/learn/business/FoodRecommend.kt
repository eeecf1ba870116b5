/*
 * Wraps a Goods as a list entry of view type FoodAdapter.TYPE_RECOMMEND, distinct from
 * FoodContent.
 */
package com.zendatra.bjt.learn.business

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.entity.Goods

class FoodRecommend(val goods: Goods) : MultiItemEntity {
    override fun getItemType(): Int {
        return FoodAdapter.TYPE_RECOMMEND
    }

}
