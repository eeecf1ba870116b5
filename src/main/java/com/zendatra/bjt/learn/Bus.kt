/*
 * Integer event codes that tag messages sent between classes.
 */
package com.zendatra.bjt.learn

//可能需要在不同类之间需要通讯
object Bus {
    // Sequential event ids, starting at 1
    private var EVENT_ID_PRODUCER = 1

    /**
     * Initializers run top to bottom, so these five take 1 to 5 in declaration order, and
     * reordering them renumbers the events.
     */
    val FOOD_TOP_HEIGHT = EVENT_ID_PRODUCER++
    val FOOD_RECOMMEND_HEIGHT = EVENT_ID_PRODUCER++
    val FOOD_LEFT_TITLE = EVENT_ID_PRODUCER++
    val FOOD_RIGHT_CONTENT = EVENT_ID_PRODUCER++
    val SHOP_DETAIL_CLOSE = EVENT_ID_PRODUCER++

    @JvmField var SHOP_LAYOU_ANIM = 121
    @JvmField var SHOP_COMMENT_UPD = 122
    @JvmField var GOODS_CART_UPD = 101
    @JvmField var CART_EDIT_UPD = 155
    const val FOOT_CONTENT_UPD = 111
}
