/*
 * Subclassing TypeToken keeps the StorehouseStc element type that Gson needs when deserializing
 * lists.
 */
package com.zendatra.bjt.test.fragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.StorehouseStc

class StorehouseStcListType : TypeToken<List<StorehouseStc>>() {

    /**
     * 定义这个类，是为了获得 List<StorehouseStc>.class 所对应的Type
     */

}
