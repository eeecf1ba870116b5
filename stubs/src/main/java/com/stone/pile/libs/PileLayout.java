// Stand-in for PileLayout (com.stone.pile.libs.PileLayout): shows the adapter's items side by side in a
// horizontally scrolling row instead of a pile.
package com.stone.pile.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class PileLayout extends HorizontalScrollView {

    public static abstract class Adapter {
        public abstract int getLayoutId();

        public abstract int getItemCount();

        public void bindView(View view, int index) {
        }

        public void displaying(int position) {
        }

        public void onItemClick(View view, int position) {
        }
    }

    private final LinearLayout mRow;
    private Adapter mAdapter;

    public PileLayout(Context context) {
        this(context, null);
    }

    public PileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(final Adapter adapter) {
        mAdapter = adapter;
        mRow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int index = i;
            View item = inflater.inflate(adapter.getLayoutId(), mRow, false);
            adapter.bindView(item, i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onItemClick(v, index);
                }
            });
            mRow.addView(item);
        }
        // displaying is reported only once, for the first item, when the adapter is set, and
        // scrolling never reports another position, unlike the library, which calls it whenever
        // the front card changes.
        if (adapter.getItemCount() > 0) {
            adapter.displaying(0);
        }
    }
}
