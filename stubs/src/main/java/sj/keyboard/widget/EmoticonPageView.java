// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.EmoticonPageView): one page, a grid of emoticon cells.
package sj.keyboard.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.RelativeLayout;

public class EmoticonPageView extends RelativeLayout {
    private final GridView mGridView;

    public EmoticonPageView(Context context) {
        super(context);
        mGridView = new GridView(context);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getEmoticonsGridView() {
        return mGridView;
    }

    public void setNumColumns(int numColumns) {
        mGridView.setNumColumns(numColumns);
    }
}
