/*
 * Shows coupon records in three pages, a ViewPager linked to a TabLayout, each page a
 * CouponRecordFragment built with a "Type" argument 0, 1 or 2 matching the tab title at the same
 * index. The starting page comes from the "PageItem" intent extra. The top-bar edit button is
 * visible only while page 0 shows, and it toggles edit mode on that first fragment, clearing every
 * coupon's Pm_Check flag when edit mode ends. A Handler lets messages switch the first fragment's
 * edit flag off or check one of its items. initDatas must run before initView because the adapter
 * and the tab views read the lists it builds.
 */
package com.zendatra.bjt.tkactivity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Coupon;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.tkfragment.CouponRecordFragment;
import com.zendatra.bjt.util.SystemUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 优惠券使用记录页面：未使用、使用记录、已过期
 */
public class CouponRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private TabLayout mTabLayout;
    private TabLayoutAdapter mRecordPagerAdapter;
    private ViewPager mRecordViewPager;
    /**
     * Indexed by page position; the adapter writes back the instances the FragmentManager actually
     * uses, and the Handler and editItems cast entry 0 to CouponRecordFragment.
     */
    private List<MyFragment> myFragmentList;
    private List<String> mTabTitles;
    private ImageButton mBackBtn;//返回
    private TextView mEditBtn;//编辑
    private AppBarLayout vToolBar;
    /**
     * Page to open first, from the intent, 0 when the extra is absent.
     */
    private int mCurrentPageItem;
    /***** 全局化 Handler *****/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the first page is acted on: what 1 clears its mEditStatus flag without touching
            // the layout, what 2 passes arg1 to checkedItem, and any other what is ignored.
            CouponRecordFragment mCouponUseRecordFragment = (CouponRecordFragment) myFragmentList.get(0);
            switch (msg.what) {
                case 1:
                    mCouponUseRecordFragment.mEditStatus = false;
                    break;
                case 2:
                    mCouponUseRecordFragment.checkedItem(msg.arg1);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponrecord);
        initDatas();
        initView();
        initEvent();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Order matters: the title at index i labels the fragment whose Type is i.
        mTabTitles = new ArrayList<String>() {
            {
                add("未使用");
                add("使用记录");
                add("已经过期");
            }
        };

        // For example a PageItem of 2 opens the "已经过期" page.
        mCurrentPageItem = getIntent().getIntExtra("PageItem", 0);

        myFragmentList = new ArrayList<>();
        CouponRecordFragment mCouponUseRecordFragment = new CouponRecordFragment();
        Bundle mBundle1 = new Bundle();
        // Type 0, 1 and 2 select the unused, used and expired lists, in the same order as
        // mTabTitles.
        mBundle1.putInt("Type", 0);
        mCouponUseRecordFragment.setArguments(mBundle1);

        CouponRecordFragment mCouponUseRecordFragment2 = new CouponRecordFragment();
        Bundle mBundle2 = new Bundle();
        mBundle2.putInt("Type", 1);
        mCouponUseRecordFragment2.setArguments(mBundle2);

        CouponRecordFragment mCouponUseRecordFragment3 = new CouponRecordFragment();
        Bundle mBundle3 = new Bundle();
        mBundle3.putInt("Type", 2);
        mCouponUseRecordFragment3.setArguments(mBundle3);

        myFragmentList.add(mCouponUseRecordFragment);
        myFragmentList.add(mCouponUseRecordFragment2);
        myFragmentList.add(mCouponUseRecordFragment3);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        vToolBar = findViewById(R.id.vToolBar);
        SystemUtil.setStatusBarTransparent(this);
        vToolBar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0);

        mBackBtn = findViewById(R.id.vBackBtn);
        mEditBtn = findViewById(R.id.vEditBtn);

        /***  给vp设置自定义 TabLayoutAdapter ***/
        mRecordViewPager = findViewById(R.id.vCouponVp);
        // The adapter keeps the same list object, so its write-back in instantiateItem is seen
        // through myFragmentList.
        mRecordPagerAdapter = new TabLayoutAdapter(getSupportFragmentManager(), myFragmentList, mTabTitles);
        mRecordViewPager.setAdapter(mRecordPagerAdapter);

        mTabLayout = findViewById(R.id.vCouponTl);
        // setupWithViewPager builds one tab per page from getPageTitle, which is why the custom
        // tab views are applied after this call.
        mTabLayout.setupWithViewPager(mRecordViewPager);
        //设置滑动到指定页面
        mRecordViewPager.setCurrentItem(mCurrentPageItem, false);
        // The page listener is added later in initEvent, so onPageSelected does not fire for the
        // jump above; visibility is set here by hand instead.
        mEditBtn.setVisibility(mRecordViewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);

        /**** 自定义选中文字样式 *****/
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab mTab = mTabLayout.getTabAt(i);
            if (mTab != null) {
                mTab.setCustomView(getTabView(i));
                if (mTab.getCustomView() != null) {
                    // The custom view's parent is the tab's own view; it carries its index as a
                    // tag so the click handler can read which page to open.
                    View mTabView = (View) mTab.getCustomView().getParent();
                    mTabView.setTag(i);
                    mTabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            //点击 tab 时不带滑动动画切换页面
                            mRecordViewPager.setCurrentItem(pos, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * 用来标示Tab
     */
    public View getTabView(int position) {
        TextView title = new TextView(this);
        title.setText(mTabTitles.get(position));
        // setTextAlignment exists only from API 17, so older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        return title;
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mRecordViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Editing applies only to the first fragment, so the button is hidden on the other
                // two pages.
                if (i == 0) {
                    mEditBtn.setVisibility(View.VISIBLE);
                } else {
                    mEditBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 顶部栏编辑按钮点击事件处理
     */
    private void editItems() {
        CouponRecordFragment mCouponUseRecordFragment = (CouponRecordFragment) myFragmentList.get(0);
        // The state is read from the button text itself, so the two strings must match exactly;
        // any other text makes a click do nothing.
        if ("编辑".equals(mEditBtn.getText().toString())) {
            mEditBtn.setText("完成");
            mCouponUseRecordFragment.mEditorLayout.setVisibility(View.VISIBLE);
            mCouponUseRecordFragment.setEditStatus(true);
        } else if ("完成".equals(mEditBtn.getText().toString())) {
            mEditBtn.setText("编辑");
            mCouponUseRecordFragment.mEditorLayout.setVisibility(View.GONE);
            // Every item is cast to HomeItem and its ItemData to Coupon, so the list must hold
            // only coupons wrapped this way.
            Iterator iterator = mCouponUseRecordFragment.mCouponList.iterator();
            while (iterator.hasNext()) {
                Coupon mCoupon = (Coupon) ((HomeItem) iterator.next()).ItemData;
                mCoupon.Pm_Check = false;
            }
            // Called after every flag is cleared, so the fragment leaves edit mode with no item
            // checked.
            mCouponUseRecordFragment.setEditStatus(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBackBtn:
                finish();
                break;
            case R.id.vEditBtn:
                editItems();
                break;
        }
    }

    /********* 自定义内部类 TabLayoutAdapter ********/
    class TabLayoutAdapter extends FragmentPagerAdapter {
        private List<MyFragment> list_fragment;
        private List<String> list_Title;

        public TabLayoutAdapter(FragmentManager fm, List<MyFragment> list_fragment, List<String> list_Title) {
            super(fm);
            this.list_fragment = list_fragment;
            this.list_Title = list_Title;
        }

        @Override
        public Fragment getItem(int i) {
            return list_fragment.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyFragment fragment = (MyFragment) super.instantiateItem(container, position);
            // Stores the instance actually used, which after a restore may differ from the one
            // created in initDatas.
            list_fragment.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the titles, so the titles and the fragments must have the same
            // length, three here.
            return list_Title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title list; for positions 0 to 2 it returns
            // the same position.
            return list_Title.get(position % list_Title.size());
        }
    }
}
