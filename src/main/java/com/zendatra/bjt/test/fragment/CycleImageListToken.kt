/*
 * Gson type token giving fromJson the generic type List<CycleImage?>.
 */
package com.zendatra.bjt.test.fragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.CycleImage

internal class CycleImageListToken : TypeToken<List<CycleImage?>?>()
