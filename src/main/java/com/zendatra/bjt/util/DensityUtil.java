/*
 * Forwards dp-to-px conversion to MyComonFunction.dip2px with the caller's context.
 */
package com.zendatra.bjt.util;

import android.content.Context;

import com.zendatra.bjt.my.MyComonFunction;

public class DensityUtil {

    /** dp to px, rounded. */
    public static int dp2px(Context context, float dpValue) {
        return MyComonFunction.dip2px(context, dpValue);
    }
}
