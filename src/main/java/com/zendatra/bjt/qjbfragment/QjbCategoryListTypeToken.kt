/*
 * Gson type token capturing List<QjbCategory>, so a JSON array parses into a typed list.
 */
package com.zendatra.bjt.qjbfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.QjbCategory

internal class QjbCategoryListTypeToken: TypeToken<List<QjbCategory>>()
