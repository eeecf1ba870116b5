// Stand-in for okhttputils (com.zhy.http.okhttp.builder.PostFormBuilder): params form the url-encoded body.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    protected Request buildRequest() {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is posted as empty here; the library passes it on, and OkHttp
                // throws.
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return new Request.Builder().url(url).tag(tag).post(body.build()).build();
    }
}
