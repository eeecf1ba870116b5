package com.zendatra.bjt.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide loads that are skipped when the activity is already finishing (Glide throws then).
 */
public class GlideLoadUtils {

    private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();

    public static GlideLoadUtils getInstance() {
        return INSTANCE;
    }

    public void glideLoad(Activity activity, String url, ImageView imageView, int placeholderRes) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        Glide.with(activity).load(url).apply(new RequestOptions().placeholder(placeholderRes)).into(imageView);
    }
}
