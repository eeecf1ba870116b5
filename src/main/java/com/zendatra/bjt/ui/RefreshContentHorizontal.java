/*
 * Adapts SmartRefreshLayout's content wrapper to horizontal scrolling. When a refresh or load
 * finishes with the spinner still offset, scrollContentWhenFinished checks whether the content can
 * scroll in the matching direction. If it can, the wrapper returns itself as the animator
 * listener, so the content scrolls along while the spinner animates back to 0.
 */
package com.zendatra.bjt.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AbsListView;

import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.scwang.smart.refresh.layout.wrapper.RefreshContentWrapper;

public class RefreshContentHorizontal extends RefreshContentWrapper {

  RefreshContentHorizontal(View contentView) {
    super(contentView);
  }

  @Override
  public ValueAnimator.AnimatorUpdateListener scrollContentWhenFinished(int spinner) {
    // A negative spinner needs room to scroll right (direction 1) and a positive one needs room to
    // scroll left (-1); returning null means the content is not scrolled.
    if (mScrollableView != null && spinner != 0) {
      if ((spinner < 0 && mScrollableView.canScrollHorizontally(1))
              || (spinner > 0 && mScrollableView.canScrollHorizontally(-1))) {
        mLastSpinner = spinner;
        return this;
      }
    }
    return null;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    int currentValue = (Integer) animation.getAnimatedValue();
    // Per-frame delta; for example, moving from -120 to -80 scrolls the content by 40.
    int newSpinner = currentValue - mLastSpinner;
    try {
      if (mScrollableView instanceof AbsListView) {
        SmartUtil.scrollListBy((AbsListView) mScrollableView, newSpinner);
      } else {
        //horizontal
        mScrollableView.scrollBy(currentValue - mLastSpinner, 0);
      }

    } catch (Throwable e) {
    }
    // Updated after every frame so the next delta is relative to it; errors thrown while scrolling
    // are swallowed.
    mLastSpinner = currentValue;
  }
}
