/*
 * Provides a RecyclerView adapter base whose rows all switch together between a closed and an open
 * slide state. Subclasses supply the row layout for each view type and bind each item. This class
 * inflates rows, attaches click listeners, and applies the shared state on every bind.
 * openItemAnimation and closeItemAnimation set that state and animate every holder created so far,
 * while onBindViewHolder opens or closes each row without animation, so rows bound later match.
 */
package com.zendatra.bjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.holder.SlideViewHolder;
import com.zendatra.bjt.plugin.SlideRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class SlideAdapter<T> extends RecyclerView.Adapter<SlideViewHolder> {
    public static final int NORMAL = 1000;
    public static final int SLIDE = 2000;

    /**
     * Shared slide state, either NORMAL or SLIDE, read again on each bind.
     */
    private int mState = NORMAL;

    protected final Context mContext;
    protected LayoutInflater mInflater;

    protected final List<T> mData;

    /**
     * Every holder made by onCreateViewHolder is kept here, including ones not bound at the
     * moment, so a state switch reaches all rows.
     */
    private List<SlideViewHolder> mSlideViewHolders = new ArrayList<>();

    private OnItemLongClickListener mLongClickListener;
    private OnItemClickListener mClickListener;

    public SlideAdapter(Context context, List<T> datas) {
        // A null list is replaced by an empty one, so getItemCount and the edit methods never see
        // null.
        mData = datas == null ? new ArrayList<T>() : datas;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void openItemAnimation() {
        mState = SLIDE;
        for (SlideViewHolder holder : mSlideViewHolders) {
            holder.openItemAnimation();
        }
    }

    public void closeItemAnimation() {
        mState = NORMAL;
        for (SlideViewHolder holder : mSlideViewHolders) {
            holder.closeItemAnimation();
        }
    }


    public abstract void bindData(SlideViewHolder holder, int position, T item);

    public abstract int getItemLayoutId(int viewType);

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        final SlideViewHolder holder = new SlideViewHolder(mContext, itemView);
        // Listeners are read when a holder is created, so they must be set before the list creates
        // rows; holders made earlier get none.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, so it follows rows moved
                    // by add or delete.
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
        mSlideViewHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int position) {
        // Each row layout must contain a SlideRelativeLayout with id list_slide_item_root; its
        // open or closed state comes from mState before the subclass binds data.
        SlideRelativeLayout slideRootLayout = holder.getView(R.id.list_slide_item_root);
        switch (mState) {
            case (NORMAL): {
                slideRootLayout.close();
            }
            break;
            case (SLIDE): {
                slideRootLayout.open();
            }
            break;
        }
        bindData(holder, position, mData.get(position));
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int position, T item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void updateData(List<T> datas) {
        // If datas is the same list as mData, clearing would empty it before addAll, so the copy
        // is skipped and only the refresh runs.
        if (datas != mData) {
            mData.clear();
            mData.addAll(datas);
        }
        notifyDataSetChanged();
    }
}
