/*
 * Gson type token capturing List<CycleImage>, so a JSON array parses into a typed list.
 */
package com.zendatra.bjt.qjbfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.CycleImage

internal class CycleImageListTypeToken: TypeToken<List<CycleImage>>()
