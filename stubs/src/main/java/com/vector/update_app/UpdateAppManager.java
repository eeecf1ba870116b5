// Stand-in for AppUpdate (com.vector.update_app.UpdateAppManager): asks the update URL whether a new version
// exists ({"update":"Yes"|"No","new_version","apk_file_url","update_log","target_size","constraint","new_md5"})
// and, if so, offers it in a dialog whose button opens apk_file_url in the browser.
package com.vector.update_app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class UpdateAppManager {
    private final AppCompatActivity mActivity;
    private final HttpManager mHttpManager;
    private final String mUpdateUrl;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mHttpManager = builder.httpManager;
        mUpdateUrl = builder.updateUrl;
    }

    public void update() {
        mHttpManager.asyncGet(mUpdateUrl, new HashMap<String, String>(), new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    return; // a reply that is not JSON offers nothing
                }
                if ("Yes".equals(json.optString("update")) && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    showDialog(json);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void showDialog(JSONObject json) {
        final String apkUrl = json.optString("apk_file_url");
        boolean constraint = json.optBoolean("constraint", false);
        String message = json.optString("update_log");
        String size = json.optString("target_size");
        if (size.length() > 0) {
            message = "新版本大小：" + size + "\n\n" + message;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity)
                .setTitle("是否升级到" + json.optString("new_version") + "版本？")
                .setMessage(message)
                .setCancelable(!constraint)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The APK is neither downloaded nor installed here, unlike the library,
                        // which downloads it through the HttpManager and then starts the install.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    }
                });
        if (!constraint) {
            b.setNegativeButton("以后再说", null);
        }
        b.show();
    }

    public static class Builder {
        private AppCompatActivity activity;
        private HttpManager httpManager;
        private String updateUrl;

        public Builder setActivity(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
