/*
 * Captures the generic type List<StorehouseStc> so Gson can deserialize such lists.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.StorehouseStc

class HomeStorehouseStcListType : TypeToken<List<StorehouseStc>>() {

}
