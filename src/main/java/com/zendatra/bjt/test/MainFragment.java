/*
 * Hosts three tab pages under a three-tab bottom bar and switches between them by showing one
 * child fragment and hiding the previous one. onCreateView registers with EventBus and builds the
 * bar. onActivityCreated fills mFragments, either with new pages or with the ones restored from
 * saved state. Tab positions then index into that array. A BusEvent with code 36 selects a tab
 * from outside, and reselecting a tab reports its index to the hosting MainActivity.
 */
package com.zendatra.bjt.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatra.bjt.MainActivity;
import com.zendatra.bjt.R;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.test.fragment.ChildHomeFragment;
import com.zendatra.bjt.tkfragment.HomeOrderFragment;
import com.zendatra.bjt.test.fragment.HomeUserFragment;
import com.zendatra.bjt.test.view.BottomBar;
import com.zendatra.bjt.test.view.BottomBarTab;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends SupportFragment {
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FORTH = 3;
    public static final int FIRTH = 4;

    //请求码
    private static final int REQ_MSG = 10;

    private BottomBar mBottomBar;
    /**
     * Slots FIRST, SECOND and THIRD hold the home, order and user pages, in the same order as the
     * tabs added in initView.
     */
    private SupportFragment[] mFragments = new SupportFragment[3];

    public static MainFragment newInstance() {
        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so code 36 events can switch tabs while
        // the fragment exists.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.wechat_fragment_main, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a ChildHomeFragment is found, the children were restored from saved state. In that
        // case the existing instances are looked up instead of loading a second set.
        SupportFragment firstFragment = findChildFragment(ChildHomeFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = ChildHomeFragment.newInstance();
            mFragments[THIRD] = HomeUserFragment.newInstance();
            mFragments[SECOND] = new HomeOrderFragment();

            // Adds all three pages to the container and shows index FIRST; the other two stay
            // hidden until their tab is picked.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]
            );
        } else {
            // 取回已恢复的子Fragment引用
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(HomeOrderFragment.class);
            mFragments[THIRD] = findChildFragment(HomeUserFragment.class);
        }
    }

    private void initView(View view) {

        mBottomBar = view.findViewById(R.id.bottomBar);
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.mipmap.aol, R.mipmap.aok, "首页"))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.aop, R.mipmap.aoo, "订单"))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.aon, R.mipmap.aom, "我的"));


        //点击，切换Fragment
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Shows the page at the new position and hides the old one. For example, moving
                // from tab 0 to tab 2 shows mFragments[2] and hides mFragments[0].
                showHideFragment(mFragments[position], mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Assumes the host activity is MainActivity; the cast fails otherwise.
                MainActivity mMainActivity=(MainActivity)getActivity();
                mMainActivity.setMCurrentTabIndex(position);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result on to each child page that exists, so the page that made the request
        // can handle it.
        for (SupportFragment fragment : mFragments) {
            if (fragment != null)
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

    }
    //编写一个打开一个View界面的
    public void startBrotherFragment(SupportFragment targetFragment) {
        // Opens targetFragment with this fragment's own start rather than a child page's.
        start(targetFragment);
    }

    @Subscribe
    public void onEventMainThread(BusEvent event){
        switch (event.getAct()){
            case 36:
                // Code 36 carries the tab index as a boxed Integer; a null or non-Integer value
                // fails here.
                int id = (int) event.getObj();

                mBottomBar.setCurrentItem(id);
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
