package com.zendatra.dkplayer.widget.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendatra.bjt.R;

/**
 * Control layer laid over a video page: the thumbnail (iv_thumb), shown until the video plays,
 * and a tap listener.
 */
public class TikTokView extends FrameLayout {

    public interface OnTapListener {
        void onTap();
    }

    private final ImageView mThumb;

    public TikTokView(Context context) {
        this(context, null);
    }

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumb = new ImageView(context);
        mThumb.setId(R.id.iv_thumb);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A tap on the page; a later call replaces the earlier listener, null removes it. */
    public void setOnClickListener(final OnTapListener listener) {
        super.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTap();
            }
        });
    }
}
