/*
 * Each added tab keeps the index it had when added and calls setCurrentItem with it when tapped.
 * Because mCurrentPosition starts at 0, the first tab added is shown selected. On a change, the
 * old tab is deselected and the new one selected before the listener hears onTabSelected and then
 * onTabUnselected. A tab must be added before its index is passed to setCurrentItem, as mTabs.get
 * looks it up by index.
 */
package com.zendatra.bjt.test.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏: a row of BottomBarTab views of equal width. Tapping a tab selects it and reports the
 * change; tapping the selected tab reports a reselection.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public BottomBar addItem(BottomBarTab tab) {
        final int position = mTabs.size();
        tab.setOnClickListener(v -> setCurrentItem(position));
        // Only the tab whose index equals the current position starts selected; the others start
        // unselected.
        tab.setSelected(position == mCurrentPosition);
        mTabs.add(tab);
        // Width 0 with weight 1 gives every tab an equal share: four tabs in 1080 px get 270 px
        // each.
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int position) {
        // A tap on the tab already selected changes nothing and only reports onTabReselected.
        if (position == mCurrentPosition) {
            if (mListener != null) mListener.onTabReselected(position);
            return;
        }
        int prePosition = mCurrentPosition;
        mCurrentPosition = position;
        mTabs.get(prePosition).setSelected(false);
        mTabs.get(position).setSelected(true);
        if (mListener != null) {
            mListener.onTabSelected(position, prePosition);
            mListener.onTabUnselected(prePosition);
        }
    }

    public BottomBarTab getItem(int index) {
        return mTabs.get(index);
    }
}
