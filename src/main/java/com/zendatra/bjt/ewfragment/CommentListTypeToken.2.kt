/*
 * Captures the runtime type List<GoodsComment?>? so Gson can deserialize lists of comments into
 * the right element type.
 */
package com.zendatra.bjt.ewfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.GoodsComment

class CommentListTypeToken : TypeToken<List<GoodsComment?>?>() {

}
