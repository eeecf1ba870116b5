/*
 * Captures the generic type List<QjbCategory> so Gson can deserialize such lists.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.QjbCategory

class HomeTabListType : TypeToken<List<QjbCategory>>() {

}
