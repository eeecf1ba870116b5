/*
 * Draws three dots in a row that jump up one after another in a loop. show() makes the view
 * visible and starts a single repeating 900 ms animator. The animator's value, from 0 to 1, is
 * stored in mPhase and triggers a redraw, and onDraw turns that phase into each dot's height.
 * stop() cancels the animator, and detaching from the window calls stop().
 */
package com.zendatra.bjt.plugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zendatra.bjt.R;

/**
 * Three dots bouncing one after another while shown.
 */
public class BounceLoadingView extends View {

    private static final int DOTS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;

    public BounceLoadingView(Context context) {
        this(context, null);
    }

    public BounceLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 60x30 dp, but resolveSize lets an exact or smaller limit from the parent win.
        setMeasuredDimension(resolveSize((int) (60 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    public void show() {
        setVisibility(VISIBLE);
        // The animator is built once and reused, so repeated show() calls neither add update
        // listeners nor restart a running animation.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(900);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(a -> {
                mPhase = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        if (!mAnimator.isStarted()) mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) mAnimator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The radius is chosen so that three dots spaced 3r apart fit the width and a jump fits
        // the height; for example, 60x30 px gives min(6.67, 7.5) = 6.67.
        float r = Math.min(w / (DOTS * 3f), h / 4f);
        for (int i = 0; i < DOTS; i++) {
            // Each dot lags the one before it by a third of a cycle, and adding 1 keeps the value
            // positive before the modulo. For example, at phase 0.1, dot 0 gets 0.1, dot 1 gets
            // 0.767 and dot 2 gets 0.433.
            float t = (mPhase + 1f - i / (float) DOTS) % 1f;
            // A dot rises and falls during the first half of its cycle, as a sine going 0 to 1 and
            // back to 0, and rests for the second half.
            float lift = t < 0.5f ? (float) Math.sin(t * 2 * Math.PI) : 0f;
            float cx = w / 2 + (i - (DOTS - 1) / 2f) * r * 3;
            // At lift 0 the dot touches the bottom edge; at lift 1 its top touches the top edge,
            // since cy becomes r.
            float cy = h - r - lift * (h - 2 * r);
            canvas.drawCircle(cx, cy, r, mPaint);
        }
    }
}
