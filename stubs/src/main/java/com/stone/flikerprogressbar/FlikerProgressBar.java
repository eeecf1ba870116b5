// Stand-in for FlikerProgressBar (com.stone.flikerprogressbar.FlikerProgressBar): the app only places it in
// layouts and sets nothing on it, so it draws an empty bar.
package com.stone.flikerprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FlikerProgressBar extends View {

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
