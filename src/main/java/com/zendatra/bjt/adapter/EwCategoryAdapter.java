package com.zendatra.bjt.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.EwCategory;
import com.zendatra.bjt.holder.RecyclerViewHolder;

import java.util.List;

/**
 * Page pageIndex of a category grid over the whole list, pageSize categories a page; positions are
 * page-local. Each cell is a round image over the category name, built in code.
 */
public class EwCategoryAdapter extends BaseRecyclerAdapter<EwCategory> {

    private final int mPageIndex;
    private final int mPageSize;

    public EwCategoryAdapter(Context context, List<EwCategory> data, int pageIndex, int pageSize) {
        super(context, data);
        mPageIndex = pageIndex;
        mPageSize = pageSize;
    }

    @Override
    public int getItemCount() {
        return Math.max(0, Math.min(mPageSize, mData.size() - mPageIndex * mPageSize));
    }

    /** Not used: the cell is built in onCreateViewHolder. */
    @Override
    public int getItemLayoutId(int viewType) {
        return 0;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float d = mContext.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, (int) (8 * d), 0, (int) (8 * d));
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.addView(new ImageView(mContext), new LinearLayout.LayoutParams((int) (44 * d), (int) (44 * d)));
        TextView name = new TextView(mContext);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(mContext.getResources().getColor(R.color.colorText));
        name.setSingleLine();
        name.setPadding(0, (int) (4 * d), 0, 0);
        cell.addView(name);
        return new RecyclerViewHolder(mContext, cell);
    }

    /** Binds the category at the page-local position (the item the base class passes is not used). */
    @Override
    public void bindData(RecyclerViewHolder holder, int position, EwCategory unused) {
        EwCategory item = mData.get(position + mPageIndex * mPageSize);
        ViewGroup cell = (ViewGroup) holder.itemView;
        Glide.with(mContext).load(item.Photo)
                .apply(new RequestOptions().placeholder(R.mipmap.img_blank).circleCrop())
                .into((ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(item.Name);
    }
}
