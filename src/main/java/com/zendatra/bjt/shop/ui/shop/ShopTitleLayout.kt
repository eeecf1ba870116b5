package com.zendatra.bjt.shop.ui.shop

import com.zendatra.bjt.learn.business.MerchantTitleLayout

/**
 * The title bar of the shop page (id layout_title) is the merchant page's title bar: back, search,
 * collect and menu buttons, filled by setData(Shop).
 */
typealias ShopTitleLayout = MerchantTitleLayout
