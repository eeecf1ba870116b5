package com.zendatra.bjt.util;

import android.app.Activity;
import android.widget.Toast;

import com.zendatra.bjt.R;

public class ClickUtils {

    /** Two back presses within this many milliseconds leave the app. */
    private static final long EXIT_INTERVAL = 2000;
    private static long sLastBackTime = 0;

    /** The first press only shows a hint; a second press within EXIT_INTERVAL finishes the activity. */
    public static void exitBy2Click(Activity activity) {
        long now = System.currentTimeMillis();
        if (now - sLastBackTime < EXIT_INTERVAL) {
            sLastBackTime = 0;
            activity.finish();
        } else {
            sLastBackTime = now;
            Toast.makeText(activity, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        }
    }
}
