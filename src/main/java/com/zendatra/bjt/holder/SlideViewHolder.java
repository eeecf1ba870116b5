/*
 * Row holder for list items that slide open. It combines the same id-keyed view cache and chained
 * setters as the generic holder with direct access to a SlideRelativeLayout root and a checkbox.
 * The constructor looks these two up by fixed ids, so the item layout must contain
 * list_slide_item_root for the open and close calls to work. openItemAnimation and
 * closeItemAnimation hand off to that layout's own animations.
 */
package com.zendatra.bjt.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.plugin.SlideRelativeLayout;

public class SlideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * State codes for the row. mState starts at NORMAL and is visible to the whole package.
     */
    final int NORMAL=1000;
    final int SLIDE = 2000;
    int mState = NORMAL;

    private Context mContext;

    private SparseArray<View> mViews; //减少findViewById的耗时        用于存储ViewHolder里面的view  findViewById在复杂布局中蛮耗时的

    private SlideRelativeLayout mSlideRelativeLayout;
    private CheckBox mCheckBox;

    public SlideViewHolder(Context context, final View itemView) {
        super(itemView);
        mContext = context;
        mViews = new SparseArray<View>();
        mSlideRelativeLayout = (SlideRelativeLayout)itemView.findViewById(R.id.list_slide_item_root);
        mCheckBox =(CheckBox)itemView.findViewById(R.id.item_checkbox);
    }

    /**
     * Same cache as the generic holder: a miss searches itemView and stores the result by id, and
     * later calls for that id return the stored view.
     */
    private <T extends View> T findViewById(int viewId) {

        View view = mViews.get(viewId);

        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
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

    public SlideViewHolder setText(int viewById, String str) {
        TextView tv = findViewById(viewById);
        tv.setText(str);
        return this;//方便链式调用

    }

    public SlideViewHolder setBackground(int viewById, int resId) {
        View view = findViewById(viewById);
        view.setBackgroundResource(resId);
        return this;
    }

    public SlideViewHolder setClickListener(int viewById, View.OnClickListener listener) {
        View view = findViewById(viewById);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Does nothing, so clicks routed to this holder have no effect.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Throws NullPointerException if the item layout lacks list_slide_item_root, because the
     * constructor then stored null.
     */
    public void openItemAnimation(){
        this.mSlideRelativeLayout.openAnimation();
    }

    public void closeItemAnimation(){
        this.mSlideRelativeLayout.closeAnimation();
    }
}
