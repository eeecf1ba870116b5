/*
 * Gson type token giving fromJson the generic type List<Shortcut?>.
 */
package com.zendatra.bjt.test.fragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Shortcut

internal class ShortcutListToken : TypeToken<List<Shortcut?>?>()
