/*
 * Carries the generic List<Goods?> type so Gson can deserialize pages of goods.
 */
package com.zendatra.bjt.ewfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Goods

class GoodsListTypeToken : TypeToken<List<Goods?>?>()
