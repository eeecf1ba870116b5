/*
 * Gson type token capturing List<QjbChoice>, so a JSON array parses into a typed list.
 */
package com.zendatra.bjt.qjbfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.QjbChoice

internal class QjbChoiceListTypeToken: TypeToken<List<QjbChoice>>()
