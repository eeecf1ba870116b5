/*
 * Carries no data and only reports view type FoodAdapter.TYPE_TOP.
 */
package com.zendatra.bjt.learn.business

import com.chad.library.adapter.base.entity.MultiItemEntity

class FoodTop:MultiItemEntity {
    override fun getItemType(): Int {
        return FoodAdapter.TYPE_TOP
    }

}
