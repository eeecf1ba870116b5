package com.zendatra.bjt.plugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Row whose content slides right by SLIDE_DP when opened, revealing what the layout places to the
 * left of its visible area (the edit checkbox of a cart row).
 */
public class SlideRelativeLayout extends RelativeLayout {

    private static final int SLIDE_DP = 50;
    private static final long DURATION = 300;

    public SlideRelativeLayout(Context context) {
        super(context);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int slideWidth() {
        return (int) (SLIDE_DP * getResources().getDisplayMetrics().density);
    }

    public void open() {
        scrollTo(-slideWidth(), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    public void openAnimation() {
        animateScroll(-slideWidth());
    }

    public void closeAnimation() {
        animateScroll(0);
    }

    private void animateScroll(int targetX) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), targetX);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        animator.start();
    }
}
