/*
 * Carries out the update library's asynchronous GET by building an OkHttpUtils request from the
 * URL and query params. The string reply or error is then relayed to the library's callback.
 */
package com.zendatra.bjt.plugin;

import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * The update checker's network access, through OkHttpUtils (the client set up in MyApplication).
 */
public class OKHttpUpdateHttpService implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        OkHttpUtils.get()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the exception's message is passed on, and getMessage() may be null.
                        callBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onResponse(response);
                    }
                });
    }
}
