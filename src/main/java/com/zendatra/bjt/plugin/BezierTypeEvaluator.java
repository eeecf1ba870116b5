package com.zendatra.bjt.plugin;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Point on the quadratic Bézier curve from the start value to the end value through mControl.
 */
public class BezierTypeEvaluator implements TypeEvaluator<PointF> {

    private final PointF mControl;

    public BezierTypeEvaluator(PointF control) {
        mControl = control;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        float u = 1 - t;
        return new PointF(u * u * start.x + 2 * t * u * mControl.x + t * t * end.x,
                u * u * start.y + 2 * t * u * mControl.y + t * t * end.y);
    }
}
