/*
 * Captures the generic type List<QjbGoods> so Gson can deserialize such lists.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.QjbGoods

class QjbSearchGoodsListType : TypeToken<List<QjbGoods>>() {

}
