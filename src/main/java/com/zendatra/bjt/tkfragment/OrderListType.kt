/*
 * Gson type token that keeps List<Order> for generic deserialization.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Order

class OrderListType : TypeToken<List<Order>>() {

}
