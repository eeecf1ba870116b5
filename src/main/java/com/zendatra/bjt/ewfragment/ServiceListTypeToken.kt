/*
 * Captures the runtime type List<GoodsService?>? so that Gson can deserialize service lists.
 */
package com.zendatra.bjt.ewfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.GoodsService

class ServiceListTypeToken : TypeToken<List<GoodsService?>?>() {

}
