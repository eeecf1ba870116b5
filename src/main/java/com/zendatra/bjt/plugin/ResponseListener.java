package com.zendatra.bjt.plugin;

import com.android.volley.Response;

/**
 * Reply and error callback of one Volley request (used by MyComonFunction.uploadImg/uploadImgs).
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
