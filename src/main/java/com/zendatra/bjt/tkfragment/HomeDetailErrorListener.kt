/*
 * Shared Volley error listener whose handler is empty, so request failures are ignored.
 */
package com.zendatra.bjt.tkfragment

import com.android.volley.Response
import com.android.volley.VolleyError

object HomeDetailErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {

    }
}
