/*
 * Gson type token capturing List<QjbBrand>, so a JSON array parses into a typed list.
 */
package com.zendatra.bjt.qjbfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.QjbBrand

internal class QjbBrandListTypeToken: TypeToken<List<QjbBrand>>()
