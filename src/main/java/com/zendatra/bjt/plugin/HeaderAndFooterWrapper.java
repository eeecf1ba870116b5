/*
 * Wraps another adapter and appends the views added through addFootView after its items. Positions
 * below the inner count go to the inner adapter for view type, creation and binding. Each later
 * position maps to one footer whose view type encodes its index, and onCreateViewHolder turns that
 * type back into the stored view. Replacing the adapter or adding a footer refreshes the whole
 * list.
 */
package com.zendatra.bjt.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an inner adapter's items (of type T) followed by footer views.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of footers are FOOTER_TYPE + index, far from the inner adapter's types. */
    private static final int FOOTER_TYPE = 200000;

    private RecyclerView.Adapter mInnerAdapter;
    private final Context mContext;
    private final List<View> mFootViews = new ArrayList<>();

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter, Context context) {
        mInnerAdapter = adapter;
        mContext = context;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        notifyDataSetChanged();
    }

    public void addFootView(View view) {
        mFootViews.add(view);
        notifyDataSetChanged();
    }

    private int innerCount() {
        return mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 5 inner items, position 6 is the second footer and gets type 200001.
        return position < innerCount() ? mInnerAdapter.getItemViewType(position) : FOOTER_TYPE + position - innerCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE && viewType - FOOTER_TYPE < mFootViews.size()) {
            View view = mFootViews.get(viewType - FOOTER_TYPE);
            // A view can have only one parent, so a footer is detached from any earlier parent
            // before a new holder wraps it.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are not bound; each shows its view as it was added.
        if (position < innerCount()) mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return innerCount() + mFootViews.size();
    }
}
