// Stand-in for PinnedSectionItemDecoration (com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration):
// draws a copy of the nearest row of the pinned view type at the top of the list, pushed up by the next such row,
// and reports taps on it. The divider drawable is not drawn (callers pass a transparent one).
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private final int mPinnedType;
    private final boolean mDisableHeaderClick;
    private final int[] mClickIds;
    private final OnHeaderClickListener mListener;

    private RecyclerView mParent;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.ViewHolder mHeaderHolder;
    private int mHeaderPosition = RecyclerView.NO_POSITION;
    private boolean mShowing;
    private int mHeaderTop;
    private float mDownX, mDownY;
    private boolean mDownInHeader;

    private PinnedHeaderItemDecoration(Builder b) {
        mPinnedType = b.pinnedType;
        mDisableHeaderClick = b.disableHeaderClick;
        mClickIds = b.clickIds;
        mListener = b.listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mParent != parent) {
            mParent = parent;
            parent.addOnItemTouchListener(this);
        }
        mShowing = false;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        if (adapter != mAdapter) {
            mAdapter = adapter;
            mHeaderHolder = null;
            adapter.registerAdapterDataObserver(new Rebind(adapter));
        }
        View first = parent.getChildAt(0);
        int firstPos = parent.getChildAdapterPosition(first);
        if (firstPos == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPos = RecyclerView.NO_POSITION;
        for (int p = Math.min(firstPos, adapter.getItemCount() - 1); p >= 0; p--) {
            if (adapter.getItemViewType(p) == mPinnedType) {
                headerPos = p;
                break;
            }
        }
        if (headerPos == RecyclerView.NO_POSITION || (headerPos == firstPos && first.getTop() >= parent.getPaddingTop())) {
            return;
        }
        if (mHeaderHolder == null) {
            mHeaderHolder = adapter.createViewHolder(parent, mPinnedType);
            mHeaderPosition = RecyclerView.NO_POSITION;
        }
        if (headerPos != mHeaderPosition) {
            adapter.bindViewHolder(mHeaderHolder, headerPos);
            mHeaderPosition = headerPos;
        }
        View header = mHeaderHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int hSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), hSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        int top = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos > headerPos && pos != RecyclerView.NO_POSITION && adapter.getItemViewType(pos) == mPinnedType) {
                top = Math.min(top, child.getTop() - header.getHeight());
                break;
            }
        }
        mHeaderTop = top;
        mShowing = true;
        c.save();
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restore();
    }

    /**
     * Only taps reach the listener: a long press is never detected, so onHeaderLongClick is never
     * called here, unlike the library, which reports long presses on the pinned header too.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mDisableHeaderClick || mListener == null || !mShowing || mHeaderHolder == null) {
            return false;
        }
        View header = mHeaderHolder.itemView;
        float x = e.getX() - rv.getPaddingLeft();
        float y = e.getY() - mHeaderTop;
        boolean inHeader = x >= 0 && x < header.getWidth() && y >= 0 && y < header.getHeight();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownInHeader = inHeader;
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && mDownInHeader && inHeader) {
            int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
            if (Math.abs(e.getX() - mDownX) < slop && Math.abs(e.getY() - mDownY) < slop) {
                performClick(header, (int) x, (int) y);
                return true;
            }
        }
        return false;
    }

    private void performClick(View header, int x, int y) {
        if (mClickIds != null && header instanceof ViewGroup) {
            Rect r = new Rect();
            for (int id : mClickIds) {
                View v = header.findViewById(id);
                if (v == null || v.getVisibility() != View.VISIBLE) {
                    continue;
                }
                v.getDrawingRect(r);
                ((ViewGroup) header).offsetDescendantRectToMyCoords(v, r);
                if (r.contains(x, y)) {
                    mListener.onHeaderClick(v, id, mHeaderPosition);
                    return;
                }
            }
        }
        mListener.onHeaderClick(header, header.getId(), mHeaderPosition);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Any change of the adapter's data rebinds the pinned copy on the next draw. */
    private class Rebind extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter adapter;

        Rebind(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        private void reset() {
            if (adapter == mAdapter) {
                mHeaderPosition = RecyclerView.NO_POSITION;
            }
        }

        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            reset();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            reset();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            reset();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            reset();
        }
    }

    public static class Builder {
        private final int pinnedType;
        private boolean disableHeaderClick;
        private int[] clickIds;
        private OnHeaderClickListener listener;

        public Builder(int pinnedViewType) {
            this.pinnedType = pinnedViewType;
        }

        public Builder setDividerId(int dividerId) {
            return this;
        }

        public Builder disableHeaderClick(boolean disable) {
            this.disableHeaderClick = disable;
            return this;
        }

        public Builder setClickIds(int... clickIds) {
            this.clickIds = clickIds;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener listener) {
            this.listener = listener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
