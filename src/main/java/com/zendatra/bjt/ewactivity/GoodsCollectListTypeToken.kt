/*
 * Gson type token capturing List<GoodsCollect> for parsing collected goods.
 */
package com.zendatra.bjt.ewactivity

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.GoodsCollect

class GoodsCollectListTypeToken : TypeToken<List<GoodsCollect>>(){

}
