// Stand-in for AppUpdate (com.vector.update_app.HttpManager): the app supplies the network access.
package com.vector.update_app;

import java.util.Map;

public interface HttpManager {

    /** Fetches url with params; the reply (or the error) goes to callBack on the main thread. */
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }
}
