/*
 * Hosts four tab fragments in one container under a custom bottom bar, together with an overlay
 * card of shortcut buttons. onActivityCreated either creates the four children and loads them with
 * the first one shown, or, after a state restore, looks up the existing ones. Tab selection then
 * shows the chosen child and hides the previous one by their indexes in mFragments. The fragment
 * registers with EventBus in onCreateView and unregisters in onDestroy. Its events switch the
 * bar's tab or set the cart tab's badge, and initView fetches the badge count and posts it back
 * through the same bus. Each shortcut button opens an activity after a login check and slides the
 * card away.
 */
package com.zendatra.bjt.qjbfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;
import com.zendatra.bjt.qjbactivity.QjbOrderListActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderTuiActivity;
import com.zendatra.bjt.qjbactivity.QjbUserIntegralActivity;
import com.zendatra.bjt.test.view.BottomBar;
import com.zendatra.bjt.test.view.BottomBarTab;
import com.zendatra.bjt.tkactivity.MyAddressActivity;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends SupportFragment implements View.OnClickListener {
    /**
     * Indexes into mFragments. They must match the order in which initView adds the tabs, since
     * onTabSelected uses the bar position as the array index.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FORTH = 3;
    private static final int REQ_MSG = 10;
    private SupportFragment[] mFragments = new SupportFragment[4];
    private BottomBar mBottomBar;
    /**
     * Tab the bar is returned to when the overlay closes. It starts at 0 and changes only in
     * onTabReselected.
     */
    private int mCurrentTabIndex = 0;
    private TextView vOrderBtn;
    private TextView vCustomServiceBtn;
    private TextView vAddressBtn;
    private TextView vIntegralBtn;
    private RelativeLayout vMySelectLayout;
    private CardView vMySelectCard;

    /**
     * The arguments bundle is empty, and nothing in this class reads from it.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before initView, so the cart-count event posted from there can reach this
        // fragment.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.qjb_fragment_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The home child serves as a marker: if it exists, the children were restored with the
        // fragment's state and must not be created again.
        SupportFragment firstFragment = findChildFragment(QjbHomeFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = QjbHomeFragment.newInstance();
            mFragments[SECOND] = QjbCategoryFragment.newInstance();
            mFragments[THIRD] = QjbCartFragment.newInstance();
            mFragments[FORTH] = QjbHomeUserFragment.newInstance();
            // Adds all four children to fl_tab_container with index FIRST shown and the other
            // three hidden.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST, mFragments[FIRST], mFragments[SECOND], mFragments[THIRD],mFragments[FORTH]);
        } else {
            // 这里我们需要拿到mFragments的引用,通过findChildFragment查找已存在的子Fragment
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(QjbCategoryFragment.class);
            mFragments[THIRD] = findChildFragment(QjbCartFragment.class);
            mFragments[FORTH] = findChildFragment(QjbHomeUserFragment.class);
        }
    }
    private void initView(View view) {
        vOrderBtn=(TextView)view.findViewById(R.id.vOrderBtn);
        vOrderBtn.setOnClickListener(this);
        vCustomServiceBtn=(TextView)view.findViewById(R.id.vCustomServiceBtn);
        vCustomServiceBtn.setOnClickListener(this);
        vAddressBtn=(TextView)view.findViewById(R.id.vAddressBtn);
        vAddressBtn.setOnClickListener(this);
        vIntegralBtn=(TextView)view.findViewById(R.id.vIntegralBtn);
        vIntegralBtn.setOnClickListener(this);
        vMySelectLayout=(RelativeLayout)view.findViewById(R.id.vMySelectLayout);
        vMySelectLayout.setOnClickListener(this);
        vMySelectCard=(CardView)view.findViewById(R.id.vMySelectCard);
        mBottomBar = view.findViewById(R.id.bottomBar);
        mBottomBar
                .addItem(new BottomBarTab(_mActivity, R.mipmap.icon_home_deselected_1, R.mipmap.icon_home_selected_1,getString(R.string.qjbtab1)))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.icon_category_deselected_1, R.mipmap.icon_category_selected_1,getString(R.string.qjbtab2)))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.icon_cart_deselected_1, R.mipmap.icon_cart_selected_1,getString(R.string.qjbtab3)))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.icon_mine_deselected_1, R.mipmap.icon_mine_selected_1,getString(R.string.tab5)));
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Shows the new child and hides the previous one; for example, moving from tab 0
                // to tab 2 shows mFragments[2] and hides mFragments[0].
                showHideFragment(mFragments[position], mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Records the tapped position so that closeSelectLayout can return the bar to it.
                mCurrentTabIndex = position;
            }
        });
        // 获取购物车商品数量并通知底部栏显示
        MyKtFun myKtFun=new MyKtFun();
        // The count arrives as obj and is re-posted as event 100045, which onEventMainThread uses
        // to badge the cart tab.
        myKtFun.getQjbGoodsCartCount(getActivity(),new MyKtFun.OnCallback() {
            @Override
            public void callback(Object obj) {
                EventBus.getDefault().post(new BusEvent(100045,obj));
            }

            @Override
            public void callback() {
            }
        });
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    // start other BrotherFragment
    public void startBrotherFragment(SupportFragment targetFragment) {
        // Starts the target from this host fragment rather than from a child tab.
        start(targetFragment);
    }

    /**
     * No threadMode is given, so EventBus uses its default mode and runs this method on the
     * posting thread.
     */
    @Subscribe
    public void onEventMainThread(BusEvent busEvent) {
        switch (busEvent.getAct()) {
            case 36: {
                // Event 36 carries a tab position as an Integer. The cast unboxes it and throws on
                // any other type.
                int obj=(int) busEvent.getObj();
                mBottomBar.setCurrentItem(obj);
                break;
            }
            case 100045:{
                int obj=(int) busEvent.getObj();
                // Event 100045 sets the badge on the cart tab at index THIRD to the posted count.
                mBottomBar.getItem(THIRD).setUnreadCount(obj);
                break;
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    //关闭底部选择的布局
    private void closeSelectLayout() {
        // Slides the card down by 120 dp, converted to pixels by dip2px, over 200 ms. The card
        // stays at that offset, so showing it again requires moving it back.
        ObjectAnimator anim = ObjectAnimator.ofFloat(vMySelectCard, "translationY", 0, MyComonFunction.dip2px(getActivity(),120));
        anim.setDuration(200);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding waits for the slide to finish, so the card is seen leaving.
                vMySelectLayout.setVisibility(View.GONE);
                // Returns the bar to mCurrentTabIndex once the overlay is hidden.
                mBottomBar.setCurrentItem(mCurrentTabIndex);

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vAddressBtn: {
                // A logged-out user (id 0) is sent to login and the overlay stays open; the same
                // check guards every shortcut button.
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), MyAddressActivity.class);
                startActivity(intent);
                // The activity is started first, and the card slides away behind it.
                closeSelectLayout();
                break;
            }
            case R.id.vCustomServiceBtn: {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), QjbOrderTuiActivity.class);
                startActivity(intent);
                closeSelectLayout();
                break;
            }
            case R.id.vIntegralBtn: {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), QjbUserIntegralActivity.class);
                startActivity(intent);
                closeSelectLayout();
                break;
            }

            case R.id.vOrderBtn: {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), QjbOrderListActivity.class);
                startActivity(intent);
                closeSelectLayout();
                break;
            }
            case R.id.vMySelectLayout: {
                // Tapping the overlay outside the card only closes it.
                closeSelectLayout();
                break;
            }
        }
    }
}
