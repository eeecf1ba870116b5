package com.zendatra.bjt.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;
import com.zendatra.bjt.adapter.BannerImageAdapter;

/**
 * The youth Banner, with its adapter typed as BannerImageAdapter so that code holding a
 * Banner&lt;*, *&gt; (Kotlin) can still set one, also through the property form (banner.adapter = ...).
 */
public class Banner<T, BA extends BannerAdapter<T, ? extends RecyclerView.ViewHolder>> extends com.youth.banner.Banner<T, BA> {

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    public Banner setAdapter(BannerImageAdapter adapter) {
        super.setAdapter((BA) adapter);
        return this;
    }

    @Override
    public BannerImageAdapter getAdapter() {
        return (BannerImageAdapter) super.getAdapter();
    }
}
