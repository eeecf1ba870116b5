/*
 * Captures the runtime type List<Goods>? so that Gson can deserialize goods lists.
 */
package com.zendatra.bjt.ewfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Goods

class RecomGoodsListTypeToken : TypeToken<List<Goods>?>() {

}
