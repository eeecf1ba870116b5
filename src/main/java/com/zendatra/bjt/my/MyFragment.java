package com.zendatra.bjt.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 基础Fragment. Subclasses build their view in initView and load their data in initData.
 * initData is called here once per view, when the fragment has its view and has been made visible
 * by a ViewPager (setUserVisibleHint(true)); fragments shown another way call initData themselves.
 */
public abstract class MyFragment extends SupportFragment {

    public Context mContext;

    private boolean mVisibleHinted;
    private boolean mViewReady;
    private boolean mDataLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewReady = true;
        lazyLoad();
    }

    /**
     * A pager or a detach may destroy the view of a fragment it keeps; the rebuilt view is loaded again, and its
     * initView registers on EventBus again, so the registration made with the old view ends with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mViewReady = false;
        mDataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mVisibleHinted = true;
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (mVisibleHinted && mViewReady && !mDataLoaded) {
            mDataLoaded = true;
            initData();
        }
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initData();
}
