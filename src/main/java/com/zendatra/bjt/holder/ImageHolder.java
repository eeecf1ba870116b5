/*
 * Holds a RecyclerView row whose whole item view is an ImageView, cast once here for direct
 * access.
 */
package com.zendatra.bjt.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public ImageHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView;
    }
}
