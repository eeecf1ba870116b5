// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.AutoHeightLayout): base of the keyboard layout.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoHeightLayout extends LinearLayout {
    protected int mMaxParentHeight;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Height available to the layout in its parent; this layout sizes itself, so the value is only kept. */
    public void updateMaxParentHeight(int maxParentHeight) {
        mMaxParentHeight = maxParentHeight;
    }
}
