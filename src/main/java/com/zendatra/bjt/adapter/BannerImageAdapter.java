/*
 * The URL list goes to the banner library's base adapter, which calls onBindView for each page.
 */
package com.zendatra.bjt.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.holder.BannerImageHolder;
import com.zendatra.bjt.R;

import java.util.List;

/**
 * Banner pages showing the images at the given URLs.
 */
public class BannerImageAdapter extends com.youth.banner.adapter.BannerImageAdapter<String> {

    public BannerImageAdapter(List<String> urls) {
        super(urls);
    }

    @Override
    public void onBindView(BannerImageHolder holder, String url, int position, int size) {
        // Glide loads the page's URL into the holder's image view, showing img_blank until the
        // image arrives.
        Glide.with(holder.itemView).load(url)
                .apply(new RequestOptions().placeholder(R.mipmap.img_blank))
                .into(holder.imageView);
    }
}
