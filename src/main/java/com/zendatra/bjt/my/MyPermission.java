/*
 * Shows a dialog saying a needed permission is missing. Its positive button opens the system's
 * details page for this app, where the user can grant the permission; the negative button only
 * dismisses the dialog.
 */
package com.zendatra.bjt.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells the user a permission is missing and offers the app's settings page.
 */
public class MyPermission {

    public void showMissingPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限，请点击“设置”-“权限”打开所需权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI names this app, so the settings screen opens on its own
                    // page instead of a general list.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                })
                .show();
    }
}
