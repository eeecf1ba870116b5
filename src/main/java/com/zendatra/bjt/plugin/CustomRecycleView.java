/*
 * Watches every touch gesture before the list handles it. The x of the press is kept in mDownX. On
 * release, if the finger moved left by more than the touch slop and the list cannot scroll any
 * further right, the callback is called.
 */
package com.zendatra.bjt.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list that calls IRecycleView.updateData when the user drags it further left after it
 * has reached its end (where the "more" footer shows).
 */
public class CustomRecycleView extends RecyclerView {

    private IRecycleView mIRecycleView;
    private float mDownX;
    private final int mTouchSlop;

    public CustomRecycleView(Context context) {
        this(context, null);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setiRecycleView(IRecycleView iRecycleView) {
        mIRecycleView = iRecycleView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            // For example, with a slop of 24 px, pressing at x 300 and releasing at x 250 (a 50 px
            // move) while canScrollHorizontally(1) is false calls updateData.
            if (mIRecycleView != null && mDownX - e.getX() > mTouchSlop && !canScrollHorizontally(1)) {
                mIRecycleView.updateData();
            }
        }
        // The event is always passed on, so normal scrolling and item clicks keep working.
        return super.dispatchTouchEvent(e);
    }

    public interface IRecycleView {
        void updateData();
    }
}
