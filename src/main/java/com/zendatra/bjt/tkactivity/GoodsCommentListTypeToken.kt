/*
 * Supplies Gson the generic type needed to deserialize a GoodsComment list.
 */
package com.zendatra.bjt.tkactivity

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.GoodsComment

class GoodsCommentListTypeToken : TypeToken<List<GoodsComment>>() {
}
