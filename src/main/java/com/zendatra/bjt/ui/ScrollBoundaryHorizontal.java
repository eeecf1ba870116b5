/*
 * Decides, for horizontal content, whether a pull may start a refresh (canRefresh, left edge) or a
 * load-more (canLoadMore, right edge). Each test first checks the content itself and then recurses
 * into the child under the touch point.
 */
package com.zendatra.bjt.ui;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class ScrollBoundaryHorizontal {

  public static boolean canRefresh(View content, PointF mActivePointF) {
    // Content that is not visible does not block the gesture, even if it can scroll.
    if (content.canScrollHorizontally(-1) && content.getVisibility() == View.VISIBLE) {
      return false;
    }
    //查找触点所在的子 View，从最上层开始
    if (content instanceof ViewGroup && mActivePointF != null) {
      ViewGroup viewGroup = (ViewGroup) content;
      int count = viewGroup.getChildCount();
      PointF point = new PointF();
      // Counts down from the last child, which is drawn on top, so the topmost child under the
      // point is chosen.
      for (; count > 0; count--) {
        View child = viewGroup.getChildAt(count - 1);
        if (SmartUtil.isTransformedTouchPointInView(viewGroup, child, mActivePointF.x, mActivePointF.y, point)) {
          // A child tagged "fixed" under the touch point blocks the gesture outright.
          if ("fixed".equals(child.getTag())) {
            return false;
          }
          // The point is shifted into the child's coordinates for the recursive call and shifted
          // back afterwards, so the caller's PointF is unchanged.
          mActivePointF.offset(point.x, point.y);
          boolean result = canRefresh(child, mActivePointF);  //判断子view的子view
          mActivePointF.offset(-point.x, -point.y);
          return result;
        }
      }
    }
    // True when the content is not a ViewGroup, when there is no touch point, or when no child
    // contains the point.
    return true;
  }

  public static boolean canLoadMore(View content, PointF mActivePointF, boolean enableLoadMoreWhenContentNotFull) {
    if (content.canScrollHorizontally(1) && content.getVisibility() == View.VISIBLE) {
      return false;
    }
    //查找触点所在的子 View
    if (content instanceof ViewGroup && mActivePointF != null && !SmartUtil.isScrollableView(content)) {
      ViewGroup viewGroup = (ViewGroup) content;
      int count = viewGroup.getChildCount();
      PointF point = new PointF();
      // Scrollable views are not searched, because their own canScrollHorizontally check above has
      // already decided.
      for (int i = count - 1; i >= 0; i--) {
        View child = viewGroup.getChildAt(i);
        if (SmartUtil.isTransformedTouchPointInView(viewGroup, child, mActivePointF.x, mActivePointF.y, point)) {
          if ("fixed".equals(child.getTag())) {
            return false;
          }
          mActivePointF.offset(point.x, point.y);
          boolean result = canLoadMore(child, mActivePointF, enableLoadMoreWhenContentNotFull);  //判断子view的子view
          mActivePointF.offset(-point.x, -point.y);
          return result;
        }
      }
    }
    // At the right edge, load-more is allowed if the flag is set or the content has scrolled away
    // from its left edge; content too short to scroll either way depends only on the flag.
    return enableLoadMoreWhenContentNotFull || content.canScrollHorizontally(-1);
  }
}
