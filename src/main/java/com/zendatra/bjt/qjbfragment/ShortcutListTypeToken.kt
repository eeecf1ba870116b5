/*
 * Gson type token capturing List<Shortcut>, so a JSON array parses into a typed list.
 */
package com.zendatra.bjt.qjbfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Shortcut

internal class ShortcutListTypeToken: TypeToken<List<Shortcut>>()
