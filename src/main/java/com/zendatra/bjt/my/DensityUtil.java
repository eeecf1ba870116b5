/*
 * Delegates dp-to-pixel conversion to MyComonFunction.dip2px.
 */
package com.zendatra.bjt.my;

import android.content.Context;

public class DensityUtil {

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return MyComonFunction.dip2px(context, dpValue);
    }
}
