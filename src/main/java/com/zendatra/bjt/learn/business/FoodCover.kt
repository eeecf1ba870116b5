/*
 * Holds an image URL as a list entry of view type FoodAdapter.TYPE_CONTENT_IMAGE.
 */
package com.zendatra.bjt.learn.business

import com.chad.library.adapter.base.entity.MultiItemEntity

class FoodCover(val url:String):MultiItemEntity{
    override fun getItemType(): Int {
        return FoodAdapter.TYPE_CONTENT_IMAGE
    }

}
