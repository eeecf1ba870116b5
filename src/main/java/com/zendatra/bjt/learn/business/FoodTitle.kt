/*
 * Wraps a GoodsCategory as a multi-type list entry of view type FoodAdapter.TYPE_TITLE.
 */
package com.zendatra.bjt.learn.business

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.entity.GoodsCategory

class FoodTitle(val goodsCategory:GoodsCategory)
    :MultiItemEntity{
    override fun getItemType(): Int {
        return FoodAdapter.TYPE_TITLE
    }

}
