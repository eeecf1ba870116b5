/*
 * A RelativeLayout that inflates view_apps into itself and fills its gv_apps grid, through an
 * AppsAdapter, with a fixed list of two entries. Both constructors end in init, which is protected
 * and may be overridden.
 */
package com.zendatra.bjt.chat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zendatra.bjt.R;
import com.zendatra.bjt.chat.common.adapter.AppsAdapter;
import com.zendatra.bjt.chat.common.data.AppBean;

import java.util.ArrayList;

public class SimpleAppsGridView extends RelativeLayout {

    protected View view;

    public SimpleAppsGridView(Context context) {
        this(context, null);
    }

    public SimpleAppsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout and returns this view, so view.findViewById
        // searches the inflated children.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_apps, this);
        // Must follow inflation, because init looks up gv_apps.
        init();
    }

    protected void init() {
        GridView gridView = (GridView) view.findViewById(R.id.gv_apps);
        ArrayList<AppBean> list = new ArrayList<>();
        // Each AppBean pairs an icon resource with a label; list order is grid order.
        list.add(new AppBean(R.mipmap.icon_photo, "图片"));
        list.add(new AppBean(R.mipmap.icon_camera, "拍照"));
        AppsAdapter mAdapter = new AppsAdapter(getContext(), list);
        gridView.setAdapter(mAdapter);
    }
}
