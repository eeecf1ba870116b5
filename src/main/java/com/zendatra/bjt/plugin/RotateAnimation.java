package com.zendatra.bjt.plugin;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Half-turn flip of a view about its vertical axis through (centerX, centerY), seen in 3-D. Past
 * the middle the view is drawn from the other side unmirrored, so a text changed at that moment
 * (see InterpolatedTimeListener) reads correctly. decrease flips one way, otherwise the other.
 */
public class RotateAnimation extends Animation {

    private static final long DURATION = 800;
    private static final float DEPTH_Z = 310f;

    private final float mCenterX;
    private final float mCenterY;
    private final boolean mDecrease;
    private Camera mCamera;
    private InterpolatedTimeListener mListener;

    public RotateAnimation(float centerX, float centerY, boolean decrease) {
        mCenterX = centerX;
        mCenterY = centerY;
        mDecrease = decrease;
        setDuration(DURATION);
        setInterpolator(new AccelerateInterpolator());
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        mListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mListener != null) mListener.interpolatedTime(interpolatedTime);
        float degree = 180f * interpolatedTime;
        if (interpolatedTime > 0.5f) degree -= 180f;
        if (mDecrease) degree = -degree;
        float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * DEPTH_Z;
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.translate(0, 0, depth);
        mCamera.rotateY(degree);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }

    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }
}
