package com.zendatra.bjt.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zendatra.bjt.util.SystemUtil;

/**
 * Moves a toolbar below a transparent status bar.
 */
public class StatusBarUtil {

    /** Adds the status bar height to the view's top padding (and to its fixed height, if any). */
    public static void setPaddingSmart(Context context, View view) {
        int h = SystemUtil.getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) lp.height += h;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Adds the status bar height to the view's top margin. */
    public static void setMargin(Context context, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += SystemUtil.getStatusBarHeight(context);
            view.requestLayout();
        }
    }
}
