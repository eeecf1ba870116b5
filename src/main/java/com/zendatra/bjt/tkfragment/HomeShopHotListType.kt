/*
 * Captures the generic type List<Shop> so Gson can deserialize such lists.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Shop

class HomeShopHotListType : TypeToken<List<Shop>>() {

}
