/*
 * Gson type token that keeps List<CycleImage> for generic deserialization.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.CycleImage

class CycleImageListType : TypeToken<List<CycleImage>>() {

}
