/*
 * Holds the List<School> generic type so Gson can parse school search results.
 */
package com.zendatra.bjt.tkactivity

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.School

class SchoolListTypeToken : TypeToken<List<School>>()
