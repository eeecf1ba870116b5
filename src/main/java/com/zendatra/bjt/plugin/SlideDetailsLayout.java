/*
 * Measures both children to its own full size and lays the second directly below the first. Both
 * move together by the same translationY, mOffset, which ranges from 0 down to minus the height.
 * onInterceptTouchEvent takes over a vertical drag only when the visible page cannot scroll
 * further that way. onTouchEvent then follows the finger and, on release, snaps through animateTo
 * to the open or closed end and reports any status change. Only the first two children are laid
 * out and moved.
 */
package com.zendatra.bjt.plugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages stacked vertically: the first child (front) fills the layout and the second (details)
 * lies below it. Dragging up past the end of the front opens the details; dragging down at the
 * top of the details closes them.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum Status { OPEN, CLOSE }

    public interface OnSlideDetailsListener {
        void onStatusChanged(Status status);
    }

    /** Share of the height a drag must pass to switch page. */
    private static final float SWITCH_RATIO = 0.2f;
    private static final long DURATION = 300;

    private final int mTouchSlop;
    /**
     * Starts closed, with the front page showing.
     */
    private Status mStatus = Status.CLOSE;
    private OnSlideDetailsListener mListener;
    /** 0 when closed, -height when open. */
    private float mOffset;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        mListener = listener;
    }

    public void smoothOpen(boolean smooth) {
        // Before layout getHeight() is 0, but the status is already OPEN, so onLayout then moves
        // the pages to -height.
        animateTo(-getHeight(), smooth, Status.OPEN);
    }

    public void smoothClose(boolean smooth) {
        animateTo(0, smooth, Status.CLOSE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        int cw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), ch = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        // Each child gets exactly this layout's size, so each page fills the whole view.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(cw, ch);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        // Recomputing from the status keeps the details page fully shown after a size change.
        if (mStatus == Status.OPEN) mOffset = -h;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            // Child i sits at i*h, so the details page starts just below the front page. For
            // example, h 1000 places it at 1000–2000, and an offset of -1000 brings it to 0.
            child.layout(0, i * h, w, (i + 1) * h);
            child.setTranslationY(mOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mDragging is reset on every press, so a finished drag does not carry into the
                // next gesture.
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // When closed, the drag must go up beyond the slop while the front page (including
                // anything inside it) cannot scroll down any further. When open, it must go down
                // beyond the slop while the details page cannot scroll up. Otherwise the child
                // keeps the gesture.
                if (mStatus == Status.CLOSE && dy < -mTouchSlop && !canScroll(getChildAt(0), 1)
                        || mStatus == Status.OPEN && dy > mTouchSlop && getChildCount() > 1 && !canScroll(getChildAt(1), -1)) {
                    mDragging = true;
                    // Restarting mLastY at the take-over point keeps the slop distance already
                    // moved from making the pages jump.
                    mLastY = ev.getY();
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
        // child.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims a press that no child consumed, so the following moves reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's change since the last event, clamped to [-height, 0]. For
                // example, with height 1000 and offset -950, moving up 80 gives -1030, clamped to
                // -1000.
                mOffset = Math.max(-getHeight(), Math.min(0, mOffset + ev.getY() - mLastY));
                mLastY = ev.getY();
                applyOffset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Distance moved away from the current page: measured from 0 when closed, and from
                // -height when open. For example, with height 1000 and closed, an offset of -250
                // gives 250.
                float moved = mStatus == Status.CLOSE ? -mOffset : getHeight() + mOffset;
                boolean toggle = moved > getHeight() * SWITCH_RATIO;
                // With height 1000, 250 > 200 switches pages. The check opens when closed and
                // switching, or when open and not switching; otherwise it closes.
                if (mStatus == Status.CLOSE == toggle) smoothOpen(true);
                else smoothClose(true);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Whether view or a visible descendant can still scroll in direction (1 down, -1 up). */
    private static boolean canScroll(View view, int direction) {
        // Missing or hidden views count as not scrollable, so they never block a page switch.
        if (view == null || view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(direction)) return true;
        // Searches the children depth first, so a scrolling list nested anywhere in the page also
        // blocks the switch.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount() && i < 2; i++) getChildAt(i).setTranslationY(mOffset);
    }

    private void animateTo(float target, boolean smooth, final Status status) {
        // The status is set before the animation starts. The listener fires only on an actual
        // change, and right away rather than when the animation ends.
        boolean changed = mStatus != status;
        mStatus = status;
        if (smooth) {
            // Starting from the present offset means a release part way animates only the
            // remaining distance, over the fixed 300 ms.
            ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
            animator.setDuration(DURATION);
            animator.addUpdateListener(a -> {
                mOffset = (float) a.getAnimatedValue();
                applyOffset();
            });
            animator.start();
        } else {
            mOffset = target;
            applyOffset();
        }
        if (changed && mListener != null) mListener.onStatusChanged(status);
    }
}
