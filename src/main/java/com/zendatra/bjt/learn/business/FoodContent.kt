/*
 * Wraps a Goods as a list entry whose view type is FoodAdapter.TYPE_CONTENT.
 */
package com.zendatra.bjt.learn.business

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.entity.Goods

class FoodContent(val goods: Goods) : MultiItemEntity {
    override fun getItemType(): Int {
        return FoodAdapter.TYPE_CONTENT
    }
}
