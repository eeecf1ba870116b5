/*
 * Gson type token giving fromJson the generic type List<Shop?>.
 */
package com.zendatra.bjt.test.fragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Shop

internal class ShopListToken : TypeToken<List<Shop?>?>()
