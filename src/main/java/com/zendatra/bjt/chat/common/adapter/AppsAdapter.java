/*
 * getView inflates item_app only when there is no view to reuse, then sets the icon resource and
 * label of the AppBean at that position. Item ids are the positions themselves.
 */
package com.zendatra.bjt.chat.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.chat.common.data.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the chat's extra functions (photo, camera): icon above label.
 */
public class AppsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<AppBean> mData;

    public AppsAdapter(Context context, List<AppBean> data) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mData = data == null ? new ArrayList<AppBean>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old icon and label until the two set calls below overwrite them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_app, parent, false);
        }
        AppBean appBean = mData.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(appBean.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(appBean.getFuncName());
        return convertView;
    }
}
