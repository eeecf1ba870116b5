/*
 * Captures the generic type List<CycleImage> so Gson can deserialize such lists.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.CycleImage

class HomeCycleImageListType : TypeToken<List<CycleImage>>() {

}
