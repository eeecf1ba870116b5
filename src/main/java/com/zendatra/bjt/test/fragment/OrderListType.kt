/*
 * Lets Gson recover the full List<Order> type when OrderListResponseListener parses the order
 * list.
 */
package com.zendatra.bjt.test.fragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Order

class OrderListType : TypeToken<List<Order>>() {

    /**
     * 定义这个类，是为了获得 List<Order>.class 所对应的Type
     */

}
