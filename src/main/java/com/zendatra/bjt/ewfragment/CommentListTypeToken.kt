/*
 * Gives Gson the full List<GoodsComment> type needed to parse comment arrays.
 */
package com.zendatra.bjt.ewfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.GoodsComment

class CommentListTypeToken : TypeToken<List<GoodsComment>>()
