// Stand-in for okhttputils (com.zhy.http.okhttp.request.RequestCall): runs the request, answers on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // A canceled call reports nothing here, while the library also sends cancellations
                // to onError.
                if (!call.isCanceled()) {
                    postError(utils, callback, call, e);
                }
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // The id passed to every callback is always 0 here, while the library passes
                    // the id set on the request builder.
                    final T result = callback.parseNetworkResponse(response, 0);
                    utils.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    postError(utils, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void postError(OkHttpUtils utils, final Callback<T> callback, final Call call, final Exception e) {
        utils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
