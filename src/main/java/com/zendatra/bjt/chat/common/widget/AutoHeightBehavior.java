/*
 * Extends the app-bar scrolling behavior so that each time the dependency view changes, a child
 * that is an AutoHeightLayout has its maximum parent height reset to its own height minus the
 * dependency's height. An optional listener, held in one field and set through the setter, is then
 * called with the same three views. Children of any other type get only the standard behavior,
 * with no height update and no callback.
 */
package com.zendatra.bjt.chat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import sj.keyboard.widget.AutoHeightLayout;

/**
 * 在viewpage 有scroll的滑动时，监听其y偏移量，并更新底部自动软键盘高度
 */

public class AutoHeightBehavior extends AppBarLayout.ScrollingViewBehavior {

    private OnDependentViewChangedListener onDependentViewChangedListener;

    public AutoHeightBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Super runs first so the standard offset is applied before the height is recomputed; its
        // result is returned unchanged.
        boolean ret = super.onDependentViewChanged(parent, child, dependency);
        if (child instanceof AutoHeightLayout) {
            AutoHeightLayout ahlv = (AutoHeightLayout) child;
            // Example: a child 1200 px tall under a 200 px dependency gets a maximum of 1000 px.
            ahlv.updateMaxParentHeight(child.getHeight() - dependency.getHeight());
            if (onDependentViewChangedListener != null) {
                onDependentViewChangedListener.onDependentViewChangedListener(parent, child, dependency);
            }
        }
        return ret;
    }

    public void setOnDependentViewChangedListener(OnDependentViewChangedListener onDependentViewChangedListener) {
        this.onDependentViewChangedListener = onDependentViewChangedListener;
    }

    /**
     * Called after the height update, and only for AutoHeightLayout children.
     */
    public interface OnDependentViewChangedListener {
        void onDependentViewChangedListener(CoordinatorLayout parent, View child, View dependency);
    }
}
