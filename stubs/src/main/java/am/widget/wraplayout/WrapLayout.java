// Stand-in for WrapLayout (am.widget.wraplayout.WrapLayout): lays children out left to right, wrapping into rows,
// as the FlowLayout stand-in does.
package am.widget.wraplayout;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.FlowLayout;

public class WrapLayout extends FlowLayout {

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
