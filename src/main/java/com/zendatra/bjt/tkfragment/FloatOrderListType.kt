/*
 * Captures the generic type List<Order> so Gson can deserialize order lists.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Order

class FloatOrderListType : TypeToken<List<Order>>() {

}
