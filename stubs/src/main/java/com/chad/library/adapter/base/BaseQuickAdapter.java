// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseQuickAdapter).
// Load more: a row after the data (only while load more is on and the data is not empty) asks for the next page
// when it is bound, and asks again only after loadMoreComplete; loadMoreEnd ends it; after loadMoreFail a tap asks again.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected int mLayoutResId;
    // Public: callers outside the adapter read it (e.g. Glide.with(adapter.mContext)).
    public Context mContext;
    protected List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private boolean mLoadMoreEnd;
    private boolean mLoadMoreFail;
    private static final int LOAD_MORE_VIEW = 0x00000222;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    private int getLoadMoreViewCount() {
        return mRequestLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    public void remove(int position) {
        mData.remove(position);
        // In this stub only the removal is notified; the library also calls notifyItemRangeChanged
        // on the rows after the removed one.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position == mData.size() ? LOAD_MORE_VIEW : getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == LOAD_MORE_VIEW) {
            // In this stub the load-more row is a plain TextView showing status text, while the
            // library inflates its own load-more layout with a progress bar.
            TextView footer = new TextView(mContext);
            footer.setGravity(android.view.Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            return (K) new BaseViewHolder(footer);
        }
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            bindLoadMoreView((TextView) holder.itemView);
            return;
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition());
                    }
                }
            });
        }
        convert(holder, mData.get(position));
    }

    private void bindLoadMoreView(TextView footer) {
        footer.setText(mLoadMoreEnd ? "没有更多了" : mLoadMoreFail ? "加载失败，点击重试" : "加载中…");
        footer.setOnClickListener(mLoadMoreFail ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreComplete();
            }
        } : null);
        if (mLoading || mLoadMoreEnd || mLoadMoreFail) {
            return;
        }
        mLoading = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRequestLoadMoreListener != null) {
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        int before = getLoadMoreViewCount();
        mRequestLoadMoreListener = listener;
        mLoading = false;
        mLoadMoreEnd = false;
        mLoadMoreEnable = false;
        setEnableLoadMore(true, before);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // In this stub the RecyclerView argument is ignored; the library keeps it as the adapter's
        // RecyclerView when it has none yet.
        setOnLoadMoreListener(listener);
    }

    public void setEnableLoadMore(boolean enable) {
        setEnableLoadMore(enable, getLoadMoreViewCount());
    }

    private void setEnableLoadMore(boolean enable, int before) {
        if (enable && !mLoadMoreEnable) {
            mLoadMoreEnd = false;
        }
        mLoadMoreEnable = enable;
        int after = getLoadMoreViewCount();
        if (before > after) {
            notifyItemRemoved(mData.size());
        } else if (after > before) {
            notifyItemInserted(mData.size());
        }
    }

    public void loadMoreComplete() {
        setLoadMoreEnd(false);
    }

    public void loadMoreEnd() {
        setLoadMoreEnd(true);
    }

    public void loadMoreFail() {
        setLoadMoreEnd(false);
        mLoadMoreFail = true;
    }

    private void setLoadMoreEnd(boolean end) {
        mLoading = false;
        mLoadMoreEnd = end;
        mLoadMoreFail = false;
        if (getLoadMoreViewCount() > 0) {
            notifyItemChanged(mData.size());
        }
    }

    /** Item animations are not played. */
    public void openLoadAnimation() {
    }
}
