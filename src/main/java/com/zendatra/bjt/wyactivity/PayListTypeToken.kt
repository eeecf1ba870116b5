/*
 * Gives Gson the generic List<Pay> type for parsing PayList JSON.
 */
package com.zendatra.bjt.wyactivity

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Pay

class PayListTypeToken : TypeToken<List<Pay>>() {
}
