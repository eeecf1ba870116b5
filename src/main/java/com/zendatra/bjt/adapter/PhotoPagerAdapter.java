/*
 * instantiateItem builds one ImageView per page, loads its path with Glide and adds it to the
 * container. The view itself is the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view. The touch listener stores the down point and the click
 * listener sends it on, so each reported point belongs to the press that made the click.
 */
package com.zendatra.bjt.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendatra.bjt.R;

import java.util.List;

/**
 * Full-screen image pages for the image viewer; a tap on a page reaches PhotoViewClickListener
 * with the tap point as fractions (0..1) of the page's width and height.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mPaths;
    /**
     * May stay null; taps are then ignored.
     */
    private PhotoViewClickListener mListener;

    public PhotoPagerAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final float[] tap = new float[2];
        imageView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Math.max(1, ...) avoids dividing by zero before layout; a tap at x=270 on a
                // 1080-wide page gives 0.25.
                tap[0] = event.getX() / Math.max(1, v.getWidth());
                tap[1] = event.getY() / Math.max(1, v.getHeight());
            }
            // Returning false lets the view's own click handling run, which then fires the click
            // listener below.
            return false;
        });
        imageView.setOnClickListener(v -> {
            if (mListener != null) mListener.OnPhotoTapListener(v, tap[0], tap[1]);
        });
        Glide.with(mContext).load(mPaths.get(position))
                .apply(new RequestOptions().placeholder(R.mipmap.img_blank))
                .into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float x, float y);
    }
}
