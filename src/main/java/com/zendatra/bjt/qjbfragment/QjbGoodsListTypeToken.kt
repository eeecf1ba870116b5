/*
 * Gson type token capturing List<QjbGoods>, so a JSON array parses into a typed list.
 */
package com.zendatra.bjt.qjbfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.QjbGoods

internal class QjbGoodsListTypeToken: TypeToken<List<QjbGoods>>()
