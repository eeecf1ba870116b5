/*
 * A Volley request that sends mParams as the POST body through getParams. parseNetworkResponse
 * decodes the reply bytes as UTF-8 JSON, and deliverResponse hands the resulting JSONObject to the
 * listener.
 */
package com.zendatra.bjt.plugin;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley POST whose body is the form-encoded params map; the reply is parsed as a JSONObject.
 */
public class NormalPostRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;

    public NormalPostRequest(String url, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the request body.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The reply is read as UTF-8 whatever charset the server declares.
            String text = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A reply that is not a JSON object becomes a ParseError, which Volley reports to the
            // error listener instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
