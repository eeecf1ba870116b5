/*
 * Builds an order screen of five tabbed pages, each a HomeOrderPageFragment given an integer
 * "Type" argument, shown in a ViewPager tied to a TabLayout whose tabs use custom text views.
 * initView inflates the layout, registers with EventBus, then runs initData, the view setup,
 * initEvent and resetData in that order. resetData switches between the order content and a
 * not-logged-in panel based on MyApplication.mUserId. EventBus events with act 7 repeat that
 * check, and act 11 refreshes the selected page and flags the others; onDestroy undoes the
 * registration.
 */
package com.zendatra.bjt.tkfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendatra.bjt.R;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeOrderFragment extends MyFragment implements View.OnClickListener {



    private ViewPager mRecordViewPager;
    private TabLayoutAdapter mRecordPagerAdapter;

    private TabLayout mTabLayout;
    private List<String> mTabTitles;//页卡标题集合
    private List<MyFragment> myFragmentList;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_tk_home_order, container, false);
        // The check keeps a recreated view from registering the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: initData must fill mTabTitles and myFragmentList before the adapter and
        // tab views read them, and resetData needs the layouts found during view setup.
        initData();
        initView(mRootView);
        initEvent();
        resetData();

        return mRootView;
    }

    @Override
    public void initData() {


    // Titles are matched to pages by index, and getCount uses this list's size, so it must hold
    // exactly as many entries as myFragmentList.
    mTabTitles = new ArrayList<String>() {{
        add("全部");
        add("待付款");
        add("进行中");
        add("已完成");
        add("已取消");
    }};



        // Each page's "Type" equals its tab index, 0 for the first tab through 4 for the last.
        myFragmentList = new ArrayList<MyFragment>();
        HomeOrderPageFragment orderAllFragment = new HomeOrderPageFragment();
        Bundle bundleAll = new Bundle();
        bundleAll.putInt("Type", 0);
        orderAllFragment.setArguments(bundleAll);

        HomeOrderPageFragment orderBqrFragment = new HomeOrderPageFragment();
        Bundle bundleBqr = new Bundle();
        bundleBqr.putInt("Type", 1);
        orderBqrFragment.setArguments(bundleBqr);

        HomeOrderPageFragment orderJxzFragment = new HomeOrderPageFragment();
        Bundle bundleJzx = new Bundle();
        bundleJzx.putInt("Type", 2);
        orderJxzFragment.setArguments(bundleJzx);

        HomeOrderPageFragment orderYwcFragment = new HomeOrderPageFragment();
        Bundle bundleYwc = new Bundle();
        bundleYwc.putInt("Type", 3);
        orderYwcFragment.setArguments(bundleYwc);

        HomeOrderPageFragment orderYqxFragment = new HomeOrderPageFragment();
        Bundle bundleYqx = new Bundle();
        bundleYqx.putInt("Type", 4);
        orderYqxFragment.setArguments(bundleYqx);





        myFragmentList.add(orderAllFragment);
        myFragmentList.add(orderBqrFragment);
        myFragmentList.add(orderJxzFragment);
        myFragmentList.add(orderYwcFragment);
        myFragmentList.add(orderYqxFragment);



    }
    public void resetData(){

        // A user id of 0 is treated as not logged in; any other value shows the order content.
        if(MyApplication.mUserId==0){
            //没有登录
            vContentLayout.setVisibility(View.GONE);
            vNoLoginLayout.setVisibility(View.VISIBLE);
        }else{
            //已经登录
            vContentLayout.setVisibility(View.VISIBLE);
            vNoLoginLayout.setVisibility(View.GONE);
        }


    }


    private LinearLayout vContentLayout;
    private RelativeLayout vNoLoginLayout;
    private TextView vNoLoginTipText;
    private TextView vLoginBtn;



    private RelativeLayout vToolbar;

    private void initView(View mRootView) {

        mRecordViewPager = mRootView.findViewById(R.id.orderViewPage);

        // The adapter keeps this same list object, so its instantiateItem writes restored
        // fragments straight back into myFragmentList.
        mRecordPagerAdapter = new TabLayoutAdapter(getChildFragmentManager(),myFragmentList,mTabTitles);
        mRecordViewPager.setAdapter(mRecordPagerAdapter);


        //没有登录
        vContentLayout = mRootView.findViewById(R.id.vContentLayout);
        vNoLoginLayout = mRootView.findViewById(R.id.vNoLoginLayout);
        vLoginBtn = mRootView.findViewById(R.id.vLoginBtn);
        vNoLoginTipText = mRootView.findViewById(R.id.vNoLoginTipText);
        vNoLoginTipText.setText("您未登录，请登录后查看订单");


        mTabLayout = mRootView.findViewById(R.id.orderTabLayout);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle; the loop
        // below then gives each tab a custom view.
        mTabLayout.setupWithViewPager(mRecordViewPager);



        vToolbar = mRootView.findViewById(R.id.rl_toolbar_home);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        int statusHeight = SystemUtil.getStatusBarHeight(mContext);
        vToolbar.setPadding(0,statusHeight,0,0);


        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            //给每一个tab设置view
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(getTabView(i));

                if(tabAt.getCustomView()!=null){
                    // The custom view's parent is the tab's own view; tagging it with the index
                    // lets each click handler know which page to open, and setCurrentItem with
                    // false jumps there without the scroll animation.
                    View tabView = (View) tabAt.getCustomView().getParent();
                    tabView.setTag(i);
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            mRecordViewPager.setCurrentItem(pos,false);
                        }
                    });
                }
            }
        }
    }



    //自定义tabview
    public View getTabView(int currentPosition) {
        TextView tv = new TextView(getActivity());

        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setText(mTabTitles.get(currentPosition));//设置每一个tab展示的文字
        return tv;

    }

    private void initEvent() {
        vLoginBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.vLoginBtn){

            startActivity(new Intent(getActivity(),LoginActivity.class));
            // Called right after startActivity so the login screen enters with the bottom_open
            // animation.
            getActivity().overridePendingTransition(R.anim.bottom_open, R.anim.bottom_silent);

        }
    }

    //TabLayout适配器
    class TabLayoutAdapter extends FragmentPagerAdapter {
        private List<MyFragment> list_fragment;//页面集合
        private List<String> list_Title;//页面标题集合


        public TabLayoutAdapter(@NonNull FragmentManager fm , List<MyFragment> listFragment, List<String> listTitle) {
            super(fm);
            list_fragment = listFragment;
            list_Title = listTitle;

        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return list_fragment.get(i);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds, for example
            // after state restore, instead of the one from getItem; storing it keeps
            // myFragmentList pointing at the attached instances that the act 11 handler calls.
            MyFragment fragment = (MyFragment) super.instantiateItem(container, position);
            list_fragment.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return list_Title.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // For the five valid positions the modulo returns the same index, for example 3 % 5 =
            // 3.
            return list_Title.get(position % list_Title.size());
        }
    }

    @Subscribe
    public void onEventMainThread(BusEvent busEvent){
        int act = busEvent.getAct();
        if(act==7){
            Log.i("hjk_log","进来了");
            resetData();
        }else if(act==11){
            //刷新当前页，其余页标记为待刷新
            int selectedTabPosition = mTabLayout.getSelectedTabPosition();
            HashMap<String,Integer> mOrderNum = (HashMap<String, Integer>) busEvent.getObj2();

            // The cast assumes every entry is a HomeOrderPageFragment, which holds because
            // initData adds only that type and instantiateItem stores instances of the same pages.
            for(int i=0;i<myFragmentList.size();i++){
                if(i==selectedTabPosition){
                    ((HomeOrderPageFragment)myFragmentList.get(i)).getOrderList();
                }else{
                    ((HomeOrderPageFragment)myFragmentList.get(i)).mIsRefreshList = true;
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the destroyed fragment stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }


}
