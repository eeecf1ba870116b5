/*
 * General-purpose RecyclerView row holder that finds child views by id through a per-holder cache,
 * so binding the same row again reuses earlier lookups. The typed getters cast the cached view to
 * the widget class the caller asks for. The setters return the holder so calls can be chained. An
 * optional view type is stored for adapters that tell rows apart.
 */
package com.zendatra.bjt.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用recyclerView ViewHolder
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int mViewType;
    private Context mContext;
    private SparseArray<View> mViews; //减少findViewById的耗时        用于存储ViewHolder里面的view  findViewById在复杂布局中蛮耗时的

    public RecyclerViewHolder(final Context context, final View itemView) {
        super(itemView);
        mContext = context;
        mViews = new SparseArray<View>();
    }

    public RecyclerViewHolder(Context context, View itemView, int type) {
        super(itemView);
        mContext = context;
        mViews = new SparseArray<View>();
        mViewType = type;

    }

    /**
     * On a cache miss it searches itemView and stores the result under the id. A null result is
     * stored too, but get returns null for it again, so that id is searched each time. The
     * unchecked cast means a wrong widget type fails with ClassCastException where the result is
     * used.
     */
    private <T extends View> T findViewById(int viewId) {

        View view = mViews.get(viewId);

        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public int getViewType() {
        return mViewType;
    }

    /**
     * 获取itemview里面的view，因为返回了findViewById（viewById）
     * 找出view之后，就存储在了SpareArray -> mViews中
     */
    public <T extends View> T getView(int viewById) {
        return findViewById(viewById);
    }

    public TextView getTextView(int viewById) {
        return (TextView) getView(viewById);
    }

    public Button getButton(int viewById) {
        return (Button) getView(viewById);
    }

    public ImageView getImageView(int viewById) {
        return (ImageView) getView(viewById);
    }

    public ImageButton getImageButton(int viewById) {
        return (ImageButton) getView(viewById);
    }

    public EditText getEditText(int viewById){
        return (EditText)getView(viewById);
    }

    /**
     * Throws NullPointerException if the id is not in this row's layout, because the lookup then
     * returns null.
     */
    public RecyclerViewHolder setText(int viewById, String str) {
        TextView tv = findViewById(viewById);
        tv.setText(str);
        return this;//方便链式调用

    }

    public RecyclerViewHolder setBackground(int viewById, int resId) {
        View view = findViewById(viewById);
        view.setBackgroundResource(resId);
        return this;
    }

    public RecyclerViewHolder setClickListener(int viewById, View.OnClickListener listener) {
        View view = findViewById(viewById);
        view.setOnClickListener(listener);
        return this;
    }


}
