/*
 * Gson type token for List<QjbCategory>, the same generic type that QjbCategoryListTypeToken
 * captures.
 */
package com.zendatra.bjt.qjbfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.QjbCategory

internal class TabCategoryListTypeToken: TypeToken<List<QjbCategory>>()
