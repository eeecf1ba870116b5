/*
 * Supplies lists of food detail entities, menu titles and recommendations. Each function returns
 * an empty list, so callers receive no entries.
 */
package com.zendatra.bjt.learn

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.learn.business.FoodContent
import com.zendatra.bjt.learn.business.FoodTitle

object Data {

    fun foodDetails(): List<MultiItemEntity> {
        return emptyList()
    }

    fun foodMenus(): List<FoodTitle> {
        return emptyList()
    }

    private fun foodRecommends(): List<FoodContent> {
        return emptyList()
    }

}
