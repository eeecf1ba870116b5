/*
 * Drives a shop home screen: one RecyclerView shows typed rows held in mHomeList (banner, category
 * pager, home-life blocks, a category tab section and paired goods rows), and the inner
 * HomeListAdapter draws them. After lazy init it obtains a location if none is stored.
 * getHomeMessage then fills the fixed rows and chains into getEwCategoryList(-1), which loads the
 * top-level tabs, then their child categories, then the first goods page through getGoodsList.
 * Load-more, tab clicks, child clicks, pull-to-refresh and address events re-enter that chain,
 * resetting mPageNo where the list must start over. Two tab strips, one inside the list and one
 * pinned above it, share mSelectTab and mEwCategoryList. A Handler turns scroll deltas into the
 * collapsing-toolbar animation and turns countdown ticks into text.
 */
package com.zendatra.bjt.test.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.amap.api.location.AMapLocation;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.activity.WebActivity;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.adapter.EwCategoryAdapter;
import com.zendatra.bjt.entity.CycleImage;
import com.zendatra.bjt.entity.EwCategory;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.HomeLife;
import com.zendatra.bjt.entity.Notice;
import com.zendatra.bjt.entity.QiangGuo;
import com.zendatra.bjt.entity.StoreHouse;
import com.zendatra.bjt.entity.StorehouseStc;
import com.zendatra.bjt.entity.SystemAddress;
import com.zendatra.bjt.entity.UserAddress;
import com.zendatra.bjt.ewactivity.EwGoodsDetailActivity;
import com.zendatra.bjt.ewactivity.EwHomeLifeActivity;
import com.zendatra.bjt.ewactivity.EwQiangGuoGoodsActivity;
import com.zendatra.bjt.ewactivity.EwSearchActivity;
import com.zendatra.bjt.ewactivity.EwShopCategoryActivity;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.learn.business.MerchantActivity;
import com.zendatra.bjt.my.AnimUtil;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;
import com.zendatra.bjt.my.MyLocation;
import com.zendatra.bjt.plugin.CustomRecycleView;
import com.zendatra.bjt.plugin.HeaderAndFooterWrapper;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.plugin.OffsetLinearLayoutManager;
import com.zendatra.bjt.test.base.BaseMainFragment;
import com.zendatra.bjt.tkactivity.BarcodePayActivity;
import com.zendatra.bjt.tkactivity.NoticeListActivity;
import com.zendatra.bjt.tkactivity.SelectAddressActivity;
import com.zendatra.bjt.tkfragment.HomeBkFragment;
import com.zendatra.bjt.ui.SmartRefreshHorizontal;
import com.zendatra.bjt.util.DensityUtil;
import com.zendatra.bjt.util.GsonUtils;
import com.zendatra.bjt.util.SystemUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhouwei.indicatorview.CircleIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnGlobalLayoutListener only to measure the cart button once after a layout pass, and
 * OnClickListener for the toolbar views that initEvent wires to this.
 */
public class MainNewHomeFragment extends BaseMainFragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {


    /**
     * Declared as the library base type, but onDestroy casts it back to HomeListAdapter to reach
     * the countdown timer, so it must stay a HomeListAdapter.
     */
    private BaseMultiItemQuickAdapter mHomeAdapter;
    /**
     * One dialog shared by several chains: tab, child and time-slot clicks show it; getGoodsList's
     * response, getQiangGuoGoodsList's response or any error path dismisses it.
     */
    private LoadingRedDialog mLoadingRedDialog;
    /**
     * Kept across binds of the flash row so the footer view is inflated and attached once; later
     * binds only swap the inner adapter.
     */
    private HeaderAndFooterWrapper mQiangGuoHeaderAndFooterWrapper = null;
    private View mEmptyView = null;
    /**
     * Zero-based page index sent as PageNo. It is reset to 0 on refresh, tab change, child change
     * and address change, incremented before each load-more request, and decremented again when
     * that load-more request fails.
     */
    private int mPageNo = 0;
    /**
     * Page size sent as PageCount, and also the threshold for ending load-more: a page of 7 goods
     * is below 10, so getGoodsList calls loadMoreEnd.
     */
    private int mPageCount = 10;
    /**
     * Holds 1 until a successful getHomeMessage response replaces it with
     * StoreHouseObj.StorehouseId; getQiangGuoGoodsList, getEwCategoryList and getGoodsList all
     * send it.
     */
    private int mStorehouseId = 1;   //仓库ID
    /**
     * Stays 0 until a time slot is tapped in the flash row; getQiangGuoGoodsList sends it as
     * QiangGuoId.
     */
    private int mQiangGuoId = 0;
    /**
     * This exact map becomes the ItemData of the category row through updHomeList, so later puts
     * into it change that row in place; the row only redraws after a notifyItemChanged.
     */
    private Map<String, Object> mEwCategoryMap = new HashMap<String, Object>();
    /**
     * Child category whose goods getGoodsList requests; the child grid in convert also highlights
     * the entry with this id.
     */
    private int mChildEwCategoryId = 0;
    /**
     * Given in dp and converted in place to pixels by initPage.
     */
    private int mCycleImageHeight = 145;
    /*column*/
    private static final int mCycleImageItem = 1;
    private static final int mBShortcutItem = 2;
    private static final int mSShortcutItem = 3;
    private static final int mMarqueeItem = 4;
    private static final int mGgItem = 5;
    private static final int mQiangGuoItem = 6;
    private static final int mBrandItem = 7;
    private static final int mHomeLifeItem = 8;
    private static final int mEwCategoryItem = 9;
    /**
     * Goods rows are only appended at the end of mHomeList, each holding two goods under the keys
     * Goods1 and Goods2.
     */
    private static final int mGoodsItem = 10;

    /*column*/

    private List<EwCategory> mEwCategoryList = new ArrayList<EwCategory>();
    /**
     * Assigned an OffsetLinearLayoutManager in initView; the scroll handler reads the first
     * visible position from it, and the tab and child clicks scroll through it.
     */
    private LinearLayoutManager mHomeLinearLayoutManager;
    /**
     * Final horizontal shift of the search box, 36 dp in pixels, set in initPage.
     */
    private int mSearchTranX = 0;
    /**
     * Final vertical shift of the search box, minus 44 dp in pixels, reached when the toolbar is
     * fully collapsed.
     */
    private int mSearchTranY = 0;
    /**
     * Expanded search box width: display width minus 24 dp.
     */
    private int mSearchStartW = 0;
    /**
     * Width removed from the search box when collapsed, 108 dp, so the collapsed width is
     * mSearchStartW minus this.
     */
    private int mSearchScaleX = 0;
    /**
     * Expanded toolbar height: 100 dp plus the status bar height, which matches the top padding
     * initView puts on vToolbar.
     */
    private int mSearchLayoutH = 0;
    /**
     * Distance from the cart button's centre to the screen's right edge, measured in
     * onGlobalLayout and handed to showFloatImage and hideFloatImage.
     */
    private int mCartMoveDistance = 0;
    /**
     * Set once the collapsed state has been applied, so further scroll messages past 250 dp skip
     * rewriting layout params; every other branch clears it so the next collapse applies again.
     */
    private boolean mTranFinish = false;
    /**
     * Running sum of scroll deltas; the toolbar animation reads computeVerticalScrollOffset
     * instead.
     */
    private int mScrollTop = 0;

    /**
     * Index of the selected top-level tab, shared by both strips and used to index
     * mEwCategoryList. Both select methods compare against it first, which is what stops the two
     * strips from echoing selections back and forth.
     */
    private int mSelectTab = 0;
    private RecyclerView mHomeLRv;   //首页列表
    /**
     * Same list instance the adapter renders, so every add, remove or ItemData write must be
     * followed by a notify call for the screen to match.
     */
    private LinkedList<HomeItem> mHomeList;
    /**
     * Pinned copy of the category tabs outside the list; the scroll handler shows it once the
     * category row reaches the top of the list.
     */
    private TabLayout mFixedEwCategoryTabLayout;


    private LinearLayout vNoShopLayout;
    private LinearLayout vToolbar;
    private ImageView vMsgBtn;
    private ImageView vScanBtn;
    private RelativeLayout vSearchBtn;
    private LinearLayout vRefreshBtn;
    private TextView vLocationText;
    private RelativeLayout vLoadLayout;
    private LinearLayout vLocationBtn;
    private SmartRefreshLayout vRefreshLayout;
    private RelativeLayout vFixedTabLayout;
    private LinearLayout vParentView;
    private ImageView vCartImage;
    private RelativeLayout vContentLayout;
    private RelativeLayout vCartBtn;

    /**
     * Runs on the looper of the thread that builds the fragment. Message 1 comes from onScrolled
     * with dy and drives the toolbar; message 2 comes from the countdown TimerTask's background
     * thread, so its TextView update is made on the Handler's thread and not on the timer thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    int dy = (int) msg.obj;
                    // Accumulated but not read by the animation below.
                    mScrollTop = mScrollTop + dy;
                    int firstVisibleItemPosition = mHomeLinearLayoutManager.findFirstVisibleItemPosition();
                    View view = mHomeLinearLayoutManager.findViewByPosition(firstVisibleItemPosition);
                    // findViewByPosition gives null when nothing is laid out (for example
                    // NO_POSITION on an empty list); this delta is then dropped and the toolbar
                    // keeps its current state.
                    if (view == null) {
                        return false;
                    }

                    int top = view.getTop();
                    int itemHeight = view.getHeight();
                    int ewCategoryIndex = getHomeListIndex(mEwCategoryItem);

                    // The pinned strip shows when the category row or anything below it is first
                    // visible, or when the row just above it has scrolled fully out (its bottom at
                    // or above the list top, since dip2px of 0 is 0). Example: category row at
                    // index 3, first visible index 2 with top -300 and height 300, so 0 <= 0 and
                    // the strip is shown.
                    if (firstVisibleItemPosition >= getHomeListIndex(mEwCategoryItem) || ((firstVisibleItemPosition + 1 == ewCategoryIndex) && (top + itemHeight <= MyComonFunction.dip2px(getActivity(), 0)))) {
                        vFixedTabLayout.setVisibility(View.VISIBLE);
                    } else {
                        vFixedTabLayout.setVisibility(View.GONE);
                    }

                    // The toolbar follows the layout manager's total scroll offset rather than the
                    // summed deltas, so it matches the real list position after jumps from
                    // moveToPosition.
                    float mHomeLRvHeadTop = mHomeLRv.computeVerticalScrollOffset();
                    // The animation spans 250 dp, split into two halves of 125 dp each: the first
                    // slides and shrinks the search box, the second lifts it into the collapsed
                    // toolbar.
                    int maxDistance = MyComonFunction.dip2px(mContext, 250);
                    // Vertical shift reached at the end of the first half, minus 16 dp; the second
                    // half starts from it so the motion stays continuous.
                    int originTranY = -MyComonFunction.dip2px(mContext, 16);
                    // At the very top every property returns to the expanded values from initPage.
                    if (mHomeLRvHeadTop == 0) {
                        vSearchBtn.setTranslationX(0);
                        vSearchBtn.setTranslationY(0);
                        vLocationText.setAlpha(1);
                        ViewGroup.LayoutParams layoutParams = vSearchBtn.getLayoutParams();
                        layoutParams.width = mSearchStartW;
                        vSearchBtn.setLayoutParams(layoutParams);
                        ViewGroup.LayoutParams toolbarLayoutParams = vToolbar.getLayoutParams();
                        toolbarLayoutParams.height = mSearchLayoutH;
                        vToolbar.setLayoutParams(toolbarLayoutParams);
                        mTranFinish = false;
                    } else if (mHomeLRvHeadTop > 0 && mHomeLRvHeadTop <= (maxDistance / 2f)) {
                        float percentOfX = mHomeLRvHeadTop / (maxDistance / 2f);
                        int currentTranX = (int) (mSearchTranX * percentOfX);
                        int currentTranY = (int) (originTranY * percentOfX);
                        vSearchBtn.setTranslationX(currentTranX);
                        vSearchBtn.setTranslationY(currentTranY);
                        vLocationText.setAlpha(1 - (mHomeLRvHeadTop / maxDistance));
                        ViewGroup.LayoutParams layoutParams = vSearchBtn.getLayoutParams();
                        layoutParams.width = (mSearchStartW - (int) (mSearchScaleX * percentOfX));
                        vSearchBtn.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams toolbarLayoutParams = vToolbar.getLayoutParams();
                        toolbarLayoutParams.height = mSearchLayoutH + currentTranY;
                        vToolbar.setLayoutParams(toolbarLayoutParams);
                        mTranFinish = false;
                    } else if (mHomeLRvHeadTop > (maxDistance / 2f) && mHomeLRvHeadTop <= maxDistance) {
                        float percentOfY = (mHomeLRvHeadTop - (maxDistance / 2f)) / (maxDistance / 2f);
                        int currentTranY = (int) ((mSearchTranY - originTranY) * percentOfY) + originTranY;
                        vLocationText.setAlpha(1 - (mHomeLRvHeadTop / maxDistance));
                        ViewGroup.LayoutParams layoutParams = vSearchBtn.getLayoutParams();
                        layoutParams.width = mSearchStartW - mSearchScaleX;
                        vSearchBtn.setLayoutParams(layoutParams);
                        ViewGroup.LayoutParams toolbarLayoutParams = vToolbar.getLayoutParams();
                        // The height falls from mSearchLayoutH - 16 dp at p = 0 to mSearchLayoutH
                        // - 44 dp at p = 1, meeting the collapsed branch; at p = 0.5 it is
                        // mSearchLayoutH - 30 dp.
                        toolbarLayoutParams.height = (int) ((mSearchLayoutH + originTranY) - ((DensityUtil.dp2px(mContext, 44) + originTranY) * percentOfY));
                        vToolbar.setLayoutParams(toolbarLayoutParams);
                        vSearchBtn.setTranslationX(mSearchTranX);
                        vSearchBtn.setTranslationY(currentTranY);
                        mTranFinish = false;
                    } else {
                        if (mTranFinish == false) {
                            mTranFinish = true;
                            vSearchBtn.setTranslationX(mSearchTranX);
                            vSearchBtn.setTranslationY(mSearchTranY);
                            ViewGroup.LayoutParams layoutParams = vSearchBtn.getLayoutParams();
                            layoutParams.width = (mSearchStartW - mSearchScaleX);
                            vSearchBtn.setLayoutParams(layoutParams);
                            vLocationText.setAlpha(0);
                            ViewGroup.LayoutParams toolbarLayoutParams = vToolbar.getLayoutParams();
                            toolbarLayoutParams.height = mSearchLayoutH - DensityUtil.dp2px(mContext, 44);
                            vToolbar.setLayoutParams(toolbarLayoutParams);
                        }
                    }
                    break;
                case 2:
                    Map map = (Map) msg.obj;
                    // Keys match those put by the countdown TimerTask in the adapter: the target
                    // view, the hour/minute/second map from getTimeExpend, and the tip prefix.
                    TextView vTimeTipText = (TextView) map.get("TimeTipText");
                    Map timeMap = (Map) map.get("TimeMap");
                    String timeTip = (String) map.get("TimeTip");
                    // Tip, two spaces, then hour, minute and second values, each followed by its
                    // unit character.
                    vTimeTipText.setText(timeTip + "  " + timeMap.get("hour") + "时" + timeMap.get("minute") + "分" + timeMap.get("second") + "秒");
                    break;
            }
            return true;
        }
    });

    /**
     * Attaches an empty argument Bundle; nothing in this fragment reads arguments.
     */
    public static MainNewHomeFragment newInstance() {
        Bundle args = new Bundle();
        MainNewHomeFragment fragment = new MainNewHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // 当布局完全加载时执行
    @Override
    public void onGlobalLayout() {
        // Screen width minus the button's right edge plus half its width is the distance from the
        // button centre to the screen edge. Example: width 1080, right 1050, button width 120
        // gives 30 + 60 = 90 px.
        MyKtFun myKtFun = new MyKtFun();
        mCartMoveDistance = myKtFun.getScreenWidth(mContext) - vCartBtn.getRight() + (vCartBtn.getWidth() / 2);

        // Removing itself makes the measurement one-shot; each successful getHomeMessage response
        // registers the listener again for the new layout.
        vCartBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initPage must run before initView, because the adapter built there captures mHomeList
        // and initPage is what creates that list.
        initPage();
        //绑定布局
        View view = inflater.inflate(R.layout.fragment_new_main_home, container, false);

        initView(view);
        return view;
    }

    private void initView(View view) {
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        vToolbar = view.findViewById(R.id.vToolbar);
        // Pads the toolbar by the status bar height so content sits below it; mSearchLayoutH
        // includes the same height, so the animated heights stay consistent with this padding.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0);

        // Never attached to the layout; onScrolled only scrolls it by each delta.
        mEmptyView = new View(getActivity());
        vLoadLayout = view.findViewById(R.id.vLoadLayout);
        vLocationText = view.findViewById(R.id.vLocationText);
        vMsgBtn = view.findViewById(R.id.vMsgBtn);
        vScanBtn = view.findViewById(R.id.vScanBtn);
        vRefreshLayout = view.findViewById(R.id.vRefreshLayout);
        vLocationBtn = view.findViewById(R.id.vLocationBtn);
        vRefreshBtn = view.findViewById(R.id.vRefreshBtn);
        vFixedTabLayout = view.findViewById(R.id.vFixedTabLayout);
        mFixedEwCategoryTabLayout = view.findViewById(R.id.fixed_tab);
        mHomeLRv = view.findViewById(R.id.contentPanel);
        //适配器
        mHomeAdapter = new HomeListAdapter(getActivity(), mHomeList);
        // Enabled here, but no load happens until initEvent registers the load-more listener
        // against mHomeLRv.
        mHomeAdapter.setEnableLoadMore(true);
        //为RecyclerView添加布局管理器
        mHomeLinearLayoutManager = new OffsetLinearLayoutManager(mContext);
        mHomeLRv.setLayoutManager(mHomeLinearLayoutManager);
        // RecyclerView treats its own size as independent of adapter content, so inserts and
        // removals do not force it to re-measure itself.
        mHomeLRv.setHasFixedSize(true);
        //为RecyclerView加载适配器
        mHomeLRv.setAdapter(mHomeAdapter);

        // Uses the library's default item animation on first appearance.
        mHomeAdapter.openLoadAnimation();

        vParentView = view.findViewById(R.id.vParentView);
        vSearchBtn = view.findViewById(R.id.vSearchBtn);
        vCartImage = view.findViewById(R.id.vCartImage);
        vNoShopLayout = view.findViewById(R.id.vNoShopLayout);
        vContentLayout = view.findViewById(R.id.vContentLayout);
        vCartBtn = view.findViewById(R.id.vCartBtn);
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // 在这里实现Fragment数据的缓加载.
        EventBus.getDefault().register(this);
        // Listeners go on only after onCreateView has bound the views. The EventBus registration
        // just above is undone in onDestroy.
        initEvent();
        initHome();
    }

    private void initHome() {
        // A zero latitude or longitude counts as "no position yet" and triggers a fresh location
        // lookup before the home request.
        if (MyApplication.mLat == 0d || MyApplication.mLng == 0d) {
            MyFun.showLoadLayout(vLoadLayout);
            // The location callback feeds updStorehouse, which stores the coordinates and city,
            // resets paging and requests the home data; the callback then requests it again.
            MyLocation.getLonLat(getActivity(), new MyLocation.OnLocationCallback() {
                @Override
                public void callback(Object object) {
                    AMapLocation aMapLocation = (AMapLocation) object;
                    updStorehouse(aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getStreet() + aMapLocation.getStreetNum(), aMapLocation.getCity());
                    getHomeMessage();
                }
            });
        } else {
            MyFun.showLoadLayout(vLoadLayout);
            getHomeMessage();
        }

        // The cart badge is fetched on every initHome regardless of the location branch, including
        // when the refresh button calls it.
        MyKtFun myKtFun = new MyKtFun();
        myKtFun.getEwShopCartCount(getActivity(), vCartBtn);
    }

    private void initEvent() {
        vMsgBtn.setOnClickListener(this);
        vScanBtn.setOnClickListener(this);
        vSearchBtn.setOnClickListener(this);
        vLocationText.setOnClickListener(this);
        vLocationBtn.setOnClickListener(this);
        vRefreshBtn.setOnClickListener(this);
        /*下拉加载刷新*/
        vRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts paging; the getGoodsList that the chain ends in then
                // clears the existing goods rows because mPageNo is 0.
                mPageNo = 0;
                getHomeMessage();
            }
        });

        mHomeLRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the detached view's scroll position in step with the list.
                mEmptyView.scrollBy(0, dy);

                // Sends the delta through mHandler instead of animating here, so all toolbar
                // updates run in one place and in arrival order.
                Message message = new Message();
                message.what = 1;
                message.obj = dy;
                mHandler.sendMessage(message);
            }
        });

        //上滑加载更多的事件监听
        mHomeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request so getGoodsList sends the next page; its error
                // handler steps it back.
                mPageNo++;
                getGoodsList();
            }
        }, mHomeLRv);

        mFixedEwCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the int index set when convert builds the tabs, so it can index
                // mEwCategoryList directly.
                int index = (int) tab.getTag();
                selectFixedTab(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initData() {

    }

    public void removeView(View v) {
    }

    public void initPage() {
        // Converts the 145 dp banner height to pixels by overwriting the field, so the field holds
        // pixels from here on.
        mCycleImageHeight = MyComonFunction.dip2px(getActivity(), mCycleImageHeight);

        mHomeList = new LinkedList<HomeItem>();
        // Initial rows carry null ItemData; convert returns early for them, so they stay blank
        // until a response fills them.
        mHomeList.add(new HomeItem(null, mCycleImageItem));
        mHomeList.add(new HomeItem(null, mBShortcutItem));

        // Placeholder that marks where home-life rows go; getHomeMessage removes it and inserts
        // one row per HomeLife at its position.
        mHomeList.add(new HomeItem(null, mHomeLifeItem));

        // The category row is never removed by the code shown here; goods rows are appended after
        // it, and both tab strips and the scroll logic look it up by type.
        mHomeList.add(new HomeItem(null, mEwCategoryItem));


        mSearchTranX = DensityUtil.dp2px(mContext, 36);
        mSearchTranY = -DensityUtil.dp2px(mContext, 44);
        // Casts mContext to AppCompatActivity to read the display width, so the fragment must be
        // hosted by one.
        mSearchStartW = ((AppCompatActivity) mContext).getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dp2px(mContext, 24);
        mSearchScaleX = DensityUtil.dp2px(mContext, 108);
        // Toolbar height includes the status bar because initView pads vToolbar by that amount.
        mSearchLayoutH = DensityUtil.dp2px(mContext, 100) + SystemUtil.getStatusBarHeight(mContext);
    }

    private void updStorehouse(double lat, double lng, String address, String city) {
        // A new address invalidates the goods pages, so paging restarts before the home data is
        // refetched.
        mPageNo = 0;
        MyApplication.mLat = lat;
        MyApplication.mLng = lng;

        // An empty city keeps the previously stored MyApplication.mCity.
        if (!city.equals(""))
            MyApplication.mCity = city;

        getHomeMessage();
    }

    /**
     * Handles a tap on the in-list strip. mSelectTab is set before the pinned tab is selected, so
     * the pinned strip's listener calls selectFixedTab with the same index and returns at once.
     */
    private void selectItemTab(int index) {
        if (mSelectTab != index) {
            mLoadingRedDialog.show();
            mPageNo = 0;
            mSelectTab = index;
            mFixedEwCategoryTabLayout.getTabAt(mSelectTab).select();

            int ewCategoryIndex = MyFun.getHomeListIndex(mHomeList, mEwCategoryItem);
            MyKtFun ktFun = new MyKtFun();
            // Brings the category row to the top, which in turn makes the scroll handler show the
            // pinned strip.
            ktFun.moveToPosition(mHomeLinearLayoutManager, mHomeLRv, ewCategoryIndex);

            // Loads the children of the chosen tab; that response then triggers getGoodsList for
            // the first child.
            getEwCategoryList(mEwCategoryList.get(mSelectTab).EwCategoryId);
        }
    }

    /**
     * Handles a tap on the pinned strip. Instead of selecting the in-list tab directly, it rebinds
     * the category row: convert selects tab mSelectTab there, and the resulting selectItemTab call
     * finds the index unchanged and does nothing.
     */
    private void selectFixedTab(int index) {
        if (mSelectTab != index) {
            mLoadingRedDialog.show();
            mPageNo = 0;
            mSelectTab = index;

            int ewCategoryIndex = MyFun.getHomeListIndex(mHomeList, mEwCategoryItem);
            mHomeAdapter.notifyItemChanged(ewCategoryIndex);

            MyKtFun ktFun = new MyKtFun();
            ktFun.moveToPosition(mHomeLinearLayoutManager, mHomeLRv, ewCategoryIndex);

            getEwCategoryList(mEwCategoryList.get(mSelectTab).EwCategoryId);
        }
    }

    /**
     * Linear search returning the first index whose Type equals item, or -1 when no row has that
     * type.
     */
    private int getHomeListIndex(int item) {
        int index = -1;
        for (int j = 0; j < mHomeList.size(); j++) {
            if (mHomeList.get(j).Type == item) {
                index = j;
                break;
            }
        }
        return index;
    }

    /**
     * Writes only the first row of the given type and does not notify; when no row of that type
     * exists nothing changes.
     */
    private void updHomeList(Object obj, int item) {
        for (int j = 0; j < mHomeList.size(); j++) {
            if (mHomeList.get(j).Type == item) {
                mHomeList.get(j).ItemData = obj;
                break;
            }
        }
    }

    private void getHomeMessage() {
        Map<String, String> map = new HashMap<String, String>();
        // The map becomes the query of the URL built by getUrl; c and a pick the server action.
        map.put("c", "ewangBk");
        map.put("a", "getHomeMessage");
        map.put("Lng", "" + MyApplication.mLng);
        map.put("Lat", "" + MyApplication.mLat);
        String url = MyComonFunction.getUrl(map);
        Log.i("hjk_log", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Loading indicators are cleared before parsing, so a JSONException or an early
                // return still leaves the screen usable.
                mLoadingRedDialog.dismiss();
                MyFun.hideLoadLayout(vLoadLayout);
                vRefreshLayout.finishRefresh();
                try {
                    /*获取状态码*/
                    int error = Integer.parseInt(jsonObject.getString("error"));
                    String errorName = jsonObject.getString("errorname");
                    if (error == 0) {
                        vRefreshBtn.setVisibility(View.GONE);
                        StoreHouse storeHouseObj = GsonUtils.fromJson(jsonObject.getString("StoreHouseObj"), StoreHouse.class);
                        MyApplication.mStorehouseId = storeHouseObj.StorehouseId;
                        mStorehouseId = storeHouseObj.StorehouseId;

                        // A ShopId of 0 swaps in the no-shop layout and returns before any rows
                        // are filled, the category chain starts or the layout listener is
                        // registered.
                        if (storeHouseObj.ShopId == 0) {
                            vNoShopLayout.setVisibility(View.VISIBLE);
                            vContentLayout.setVisibility(View.GONE);
                            return;
                        }
                        vNoShopLayout.setVisibility(View.GONE);
                        vContentLayout.setVisibility(View.VISIBLE);

                        // The banner row only needs image URLs, so each CycleImage is reduced to
                        // its CycleImage string.
                        List<CycleImage> cycleImageList = GsonUtils.fromJson(jsonObject.getString("CycleImageList"), new TypeToken<List<CycleImage>>() {
                        }.getType());
                        List<String> cycleImageStringList = new ArrayList<String>();
                        for (int i = 0; i < cycleImageList.size(); i++) {
                            cycleImageStringList.add(cycleImageList.get(i).CycleImage);
                        }
                        updHomeList(cycleImageStringList, mCycleImageItem);

                        List<EwCategory> ewCategoryList = GsonUtils.fromJson(jsonObject.getString("EwCategoryList"), new TypeToken<List<EwCategory>>() {
                        }.getType());
                        // The shortcut pager gets the response's EwCategoryList, separate from the
                        // tab list that getEwCategoryList(-1) loads.
                        updHomeList(ewCategoryList, mBShortcutItem);

                        List<Notice> noticeList = GsonUtils.fromJson(jsonObject.getString("NoticeList"), new TypeToken<List<Notice>>() {
                        }.getType());
                        List<String> noticeStringList = new ArrayList<String>();
                        for (int i = 0; i < noticeList.size(); i++) {
                            noticeStringList.add(noticeList.get(i).Name);
                        }

                        String noticeMsg = "http://www.shop.example/uploads/home_notice.gif";
                        // updHomeList only writes when a row of that type exists; initPage adds no
                        // mGgItem or mBrandItem row, so these values appear only if such rows are
                        // in mHomeList.
                        updHomeList(noticeMsg, mGgItem);
                        String brandPhoto = jsonObject.getString("HomeBrandPhoto");
                        updHomeList(brandPhoto, mBrandItem);

                        //首页生活馆
                        List<HomeLife> homeLifeList = GsonUtils.fromJson(jsonObject.getString("HomeLifeList"), new TypeToken<List<HomeLife>>() {
                        }.getType());
                        // Replaces every existing home-life row with the new set at the position
                        // of the first one, or just before the category row if there is none.
                        // Example: [banner, shortcut, life, category] with two results A, B
                        // becomes [banner, shortcut, A, B, category].
                        int homeLifeIndex = getHomeListIndex(mHomeLifeItem);
                        if (homeLifeIndex != -1) {
                            mHomeList.remove(homeLifeIndex);
                            int restIndex;
                            while ((restIndex = getHomeListIndex(mHomeLifeItem)) != -1) {
                                mHomeList.remove(restIndex);
                            }
                        } else {
                            homeLifeIndex = getHomeListIndex(mEwCategoryItem);
                        }
                        // Inserting from the last to the first at the same index keeps the
                        // server's order: B goes to index 2, then A goes to index 2 and pushes B
                        // to 3.
                        for (int i = homeLifeList.size() - 1; i >= 0; i--) {
                            mHomeList.add(homeLifeIndex, new HomeItem(homeLifeList.get(i), mHomeLifeItem));
                        }

                        // One full refresh covers the row changes above. getEwCategoryList(-1)
                        // then starts the tab, child and goods chain, and the cart button's layout
                        // listener is re-registered so its distance is measured after this layout.
                        mHomeAdapter.notifyDataSetChanged();
                        getEwCategoryList(-1);
                        //初始化完成后添加监听
                        vCartBtn.getViewTreeObserver().addOnGlobalLayoutListener(MainNewHomeFragment.this);
                    } else {
                        // Shows the numeric error code directly followed by errorname.
                        Toast.makeText(getActivity(), error + errorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyFun.hideLoadLayout(vLoadLayout);
                mLoadingRedDialog.dismiss();
                // Only a network failure reveals the refresh button, which reruns initHome; a
                // successful response hides it again.
                vRefreshBtn.setVisibility(View.VISIBLE);
                vRefreshLayout.finishRefresh();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
        // Volley policy of a 20 s first timeout, one retry and multiplier 1.0; by Volley's rule
        // the retry waits 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        MyApplication.getHttpQueues().add(request);
    }


    /**
     * 获取抢购商品列表
     */
    private void getQiangGuoGoodsList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewangBk");
        map.put("a", "getQiangGuoGoodsList");
        // Requests at most 10 goods for the flash row.
        map.put("GoodsCount", "10");
        map.put("StorehouseId", "" + mStorehouseId);
        // Sends 0 until the user taps a time slot in the flash row.
        map.put("QiangGuoId", "" + mQiangGuoId);
        String url = MyComonFunction.getUrl(map);
        Log.i("hjk_log", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mLoadingRedDialog.dismiss();
                try {
                    /*获取状态码*/
                    int error = Integer.parseInt(jsonObject.getString("error"));
                    String errorName = jsonObject.getString("errorname");
                    if (error == 0) {
                        // Key names here must match those convert reads back for the mQiangGuoItem
                        // row.
                        Map<String, Object> qiangGuoMap = new HashMap<String, Object>();
                        QiangGuo selectQiangGuoObj = GsonUtils.fromJson(jsonObject.getString("SelectQiangGuoObj"), QiangGuo.class);
                        List<QiangGuo> qiangGuoList = GsonUtils.fromJson(jsonObject.getString("QiangGuoList"), new TypeToken<List<QiangGuo>>() {
                        }.getType());
                        List<Goods> qiangGuoGoodsList = GsonUtils.fromJson(jsonObject.getString("QiangGuoGoodsList"), new TypeToken<List<Goods>>() {
                        }.getType());

                        qiangGuoMap.put("SelectQiangGuoObj", selectQiangGuoObj);
                        qiangGuoMap.put("QiangGuoList", qiangGuoList);
                        qiangGuoMap.put("QiangGuoGoodsList", qiangGuoGoodsList);

                        // Only reaches the screen if a row of type mQiangGuoItem exists in
                        // mHomeList; the full refresh then redraws all rows.
                        updHomeList(qiangGuoMap, mQiangGuoItem);
                        mHomeAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), error + errorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        MyApplication.getHttpQueues().add(request);
    }

    /**
     * 获取列表
     */
    private void getEwCategoryList(final int ewCategoryId) {
        Map<String, String> map = new HashMap<String, String>();
        // Uses a different c value from the other requests in this class.
        map.put("c", "ewang");
        map.put("a", "getEwCategoryList");
        // -1 asks for the top-level tabs; any other value asks for the children of that category.
        map.put("EwCategoryId", "" + ewCategoryId);
        map.put("StorehouseId", "" + mStorehouseId);
        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    /*获取状态码*/
                    int error = Integer.parseInt(jsonObject.getString("error"));
                    String errorName = jsonObject.getString("errorname");
                    if (error == 0) {
                        List<EwCategory> ewCategoryList = GsonUtils.fromJson(jsonObject.getString("EwCategoryList"), new TypeToken<List<EwCategory>>() {
                        }.getType());
                        // The -1 call fetches the top-level tabs. It takes the entry of the
                        // selected tab (the first one when the list is shorter) as the child id
                        // and calls itself with it, so the server must return at least
                        // one category. mEwCategoryList is kept in step here because both tab
                        // handlers index into it by position.
                        if (ewCategoryId == -1) {
                            if (mSelectTab >= ewCategoryList.size()) mSelectTab = 0;
                            mChildEwCategoryId = ewCategoryList.get(mSelectTab).EwCategoryId;
                            getEwCategoryList(mChildEwCategoryId);
                            // The tab list goes into the shared map and is copied into
                            // mEwCategoryList, which the tab handlers index by mSelectTab; the row
                            // is not notified here because the child response does it.
                            mEwCategoryMap.put("EwCategoryList", ewCategoryList);
                            mEwCategoryList.clear();
                            mEwCategoryList.addAll(ewCategoryList);
                            updHomeList(mEwCategoryMap, mEwCategoryItem);
                        } else {
                            // The child response completes the shared map, so the notify below
                            // redraws the category row with both lists.
                            mEwCategoryMap.put("ChildEwCategoryList", ewCategoryList);
                            // An empty child list keeps mChildEwCategoryId as it was, so
                            // getGoodsList uses the last stored id. Example: tabs [10, 20] give id
                            // 10, then children [11, 12] give 11.
                            if (ewCategoryList.size() > 0)
                                mChildEwCategoryId = ewCategoryList.get(0).EwCategoryId;
                            mEwCategoryMap.put("TabSelectIndex", 0);
                            mHomeAdapter.notifyItemChanged(getHomeListIndex(mEwCategoryItem));

                            // The dialog stays up on this path until the goods response dismisses
                            // it; callers reset mPageNo to 0 beforehand when the list must start
                            // over.
                            getGoodsList();
                        }
                    } else {
                        // Error paths end the chain here, so the dialog is dismissed now.
                        mLoadingRedDialog.dismiss();
                        Toast.makeText(getActivity(), error + errorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    mLoadingRedDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        MyApplication.getHttpQueues().add(request);
    }

    /**
     * 获取列表
     */
    private void getGoodsList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewangBk");
        map.put("a", "getGoodsList");
        // Goods always follow the selected child category and the current storehouse.
        map.put("EwCategoryId", "" + mChildEwCategoryId);
        map.put("StorehouseId", "" + mStorehouseId);
        map.put("PageNo", "" + mPageNo);
        map.put("PageCount", "" + mPageCount);
        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    mLoadingRedDialog.dismiss();
                    /*获取状态码*/
                    int error = Integer.parseInt(jsonObject.getString("error"));
                    String errorName = jsonObject.getString("errorname");
                    if (error == 0) {
                        List<Goods> goodsList = GsonUtils.fromJson(jsonObject.getString("GoodsList"), new TypeToken<List<Goods>>() {
                        }.getType());
                        // Page 0 removes the old goods rows before appending, so refreshes and
                        // category changes replace the list instead of extending it.
                        if (mPageNo == 0) {
                            Log.i("hjk-log", "" + goodsList.size());
                            MyFun.deleteHomeItemByType(mHomeList, mGoodsItem);
                            mHomeAdapter.notifyDataSetChanged();
                        }
                        // A short page tells the adapter there is nothing more to load; a full
                        // page keeps load-more active for the next scroll to the bottom.
                        if (goodsList.size() < mPageCount) {
                            mHomeAdapter.loadMoreEnd();
                        } else {
                            mHomeAdapter.loadMoreComplete();
                        }
                        // Rows hold two goods, so the row count is n/2 rounded up. Example: 5
                        // goods give 3 rows, (0,1), (2,3), (4,null).
                        int maxI = goodsList.size() % 2 == 0 ? (goodsList.size() / 2) : (goodsList.size() / 2 + 1);
                        for (int i = 0; i < maxI; i++) {
                            Map<String, Goods> formatGoodsMap = new HashMap<String, Goods>();
                            if (i * 2 < goodsList.size()) {
                                formatGoodsMap.put("Goods1", goodsList.get(i * 2));
                            } else {
                                formatGoodsMap.put("Goods1", null);
                            }

                            if (i * 2 + 1 < goodsList.size()) {
                                formatGoodsMap.put("Goods2", goodsList.get(i * 2 + 1));
                            } else {
                                formatGoodsMap.put("Goods2", null);
                            }
                            mHomeList.add(new HomeItem(formatGoodsMap, mGoodsItem));
                            // Each appended row is announced at its final index, so existing rows
                            // are not rebound.
                            mHomeAdapter.notifyItemInserted(mHomeList.size() - 1);
                        }
                    } else {
                        Toast.makeText(getActivity(), error + errorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                // Only load-more pages roll back the index and show the retry state; a failed
                // first page leaves mPageNo at 0.
                if (mPageNo > 0) {
                    mPageNo--;
                    mHomeAdapter.loadMoreFail();
                }

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        MyApplication.getHttpQueues().add(request);
    }

    @Subscribe
    public void onEventMainThread(BusEvent event) {
        int act = event.getAct();
        switch (act) {
            // Event 21 refetches the cart badge count.
            case 21:
                MyKtFun myKtFun = new MyKtFun();
                myKtFun.getEwShopCartCount(getActivity(), vCartBtn);
                break;
            // Events 34 and 35 slide the cart button by the distance measured in onGlobalLayout.
            case 34:
                MyKtFun myKtFun2 = new MyKtFun();
                myKtFun2.showFloatImage(mCartMoveDistance, vCartBtn);
                break;
            case 35:
                MyKtFun myKtFun3 = new MyKtFun();
                myKtFun3.hideFloatImage(mCartMoveDistance, vCartBtn);
                break;
            // Event 1001 carries a source code in obj and an address object in obj2; either source
            // ends in updStorehouse, which resets paging and reloads the home data.
            case 1001:
                int from = (int) event.getObj();
                Object data = event.getObj2();
                switch (from) {
                    case 100:  //地图
                        SystemAddress systemAddress = (SystemAddress) data;
                        updStorehouse(systemAddress.Lat, systemAddress.Lng, systemAddress.Name, systemAddress.City);
                        break;
                    case 101:  //个人位置
                        UserAddress userAddress = (UserAddress) data;
                        updStorehouse(userAddress.lat, userAddress.lng, userAddress.Address, userAddress.City);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vSearchBtn:
                startActivity(new Intent(getActivity(), EwSearchActivity.class));
                break;
            case R.id.vMsgBtn:
                startActivity(new Intent(getActivity(), NoticeListActivity.class));
                break;
            case R.id.vLocationBtn:
            case R.id.vLocationText:
                // A user id of 0 counts as logged out, and the login flow opens instead of address
                // selection.
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), SelectAddressActivity.class));
                }
                break;
            case R.id.vScanBtn:
                // The permission request goes through the hosting activity with request code 22,
                // so its result reaches that activity's onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.CAMERA}, 22);
                } else {// 已经拥有相机权限
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // The scan is started from the fragment with request code 8, so its result
                    // arrives in this fragment's onActivityResult.
                    startActivityForResult(intent, 8);
                }
                break;
            case R.id.vRefreshBtn:
                // Reruns the full start-up path, including a location lookup when no position is
                // stored.
                initHome();
                break;
        }
    }

    /**
     * Binds each row type to its own layout and fills it from the row's ItemData, whose runtime
     * type depends on the row type (list, String, Map or HomeLife).
     */
    private class HomeListAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {

        /**
         * Created on the first bind of the flash row and cancelled in the fragment's onDestroy.
         */
        private Timer mQiangGuoTimer = null;
        /**
         * Simulated current time in seconds, advanced by one on each timer tick.
         */
        private long mStartTime = 0;
        private long mEndTime = 0;
        /**
         * Sale end in seconds, used to move from counting to the start to counting to the end.
         */
        private long mSaleEndTime = 0;
        private String mTimeTip = "";
        /**
         * Shadows the fragment's mContext with the context given to the constructor.
         */
        private Context mContext = null;
        /**
         * Set after the first bind of a banner row that carries data; from then on the banner's
         * adapter and data are left as they are.
         */
        private boolean isLoad = false;

        public HomeListAdapter(Context context, List<HomeItem> data) {
            super(data);
            mContext = context;

            // Each addItemType pairs a row type with its layout; a type without a mapping here
            // would have no layout to inflate.
            addItemType(mCycleImageItem, R.layout.item_ew_home_cycle_image);
            addItemType(mBShortcutItem, R.layout.item_category_vp);
            addItemType(mSShortcutItem, R.layout.item_home_rv);
            addItemType(mMarqueeItem, R.layout.item_home_marquee);
            addItemType(mGgItem, R.layout.item_home_img);
            addItemType(mQiangGuoItem, R.layout.item_home_qiang_guo);
            addItemType(mBrandItem, R.layout.item_home_brand);
            addItemType(mHomeLifeItem, R.layout.item_home_life);
            addItemType(mEwCategoryItem, R.layout.item_home_ewcategory);
            addItemType(mGoodsItem, R.layout.item_home_goods);
        }


        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            //通过getItemViewType（）获取到是哪一个模块，然后根据不同的模块设置不同 View
            int type = helper.getItemViewType();

            // Rows still holding placeholders (null ItemData) are left as inflated.
            if (item.ItemData == null) {
                return;
            }

            switch (type) {
                case mCycleImageItem:
                    // The banner gets its adapter and image list only once; later binds of this
                    // row skip the setup.
                    if (!isLoad) {
                        BGABanner bgaBanner = helper.getView(R.id.home_banner);
                        bgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                            @Override
                            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {
                                RequestOptions options = new RequestOptions();
                                Glide.with(mContext).load(model).apply(options).into(itemView);
                            }

                        });
                        bgaBanner.setData((List<String>) item.ItemData, null);
                    }
                    isLoad = true;
                    break;
                case mBShortcutItem:
                    List<EwCategory> bEwCategoryList = (List<EwCategory>) item.ItemData;
                    ViewPager bViewPager = helper.getView(R.id.vViewPager);
                    List<View> bViews = new ArrayList<View>();
                    // Pages of 10 categories in a 5-column grid, two rows each. Example: 23
                    // categories give ceil(2.3) = 3 pages, the last one holding indices 20 to 22.
                    int bPageCount = (int) Math.ceil(bEwCategoryList.size() * 1.0 / 10);
                    for (int j = 0; j < bPageCount; j++) {
                        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.item_category_rv, bViewPager, false);
                        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
                        EwCategoryAdapter ewCategoryAdapter = new EwCategoryAdapter(mContext, bEwCategoryList, j, 10);
                        recyclerView.setAdapter(ewCategoryAdapter);
                        bViews.add(recyclerView);

                        int finalJ = j;
                        ewCategoryAdapter.setOnItemClickListener((view, position) -> {
                            Intent intent = new Intent(mContext, EwShopCategoryActivity.class);
                            // Converts a position within page finalJ to a list index: position 1
                            // on page 1 is index 11.
                            intent.putExtra("EwCategoryObj", bEwCategoryList.get(position + (finalJ * 10)));
                            startActivity(intent);
                        });
                    }
                    bViewPager.setAdapter(new HomeBkFragment.HomeCategoryViewPagerAdapter(mContext, bViews));
                    CircleIndicatorView vIndicatorView = helper.getView(R.id.vIndicatorView);
                    // A single page needs no indicator.
                    if (bPageCount == 1) {
                        vIndicatorView.setVisibility(View.GONE);
                    } else {
                        vIndicatorView.setVisibility(View.VISIBLE);
                        vIndicatorView.setUpWithViewPager(bViewPager);
                    }

                    // Up to 5 categories fit in one grid row, so 80 dp is enough; more need two
                    // rows and 150 dp.
                    if (bEwCategoryList.size() <= 5) {
                        ViewGroup.LayoutParams lp = bViewPager.getLayoutParams();
                        lp.height = MyComonFunction.dip2px(mContext, 80);
                        bViewPager.setLayoutParams(lp);
                    } else {
                        ViewGroup.LayoutParams lp = bViewPager.getLayoutParams();
                        lp.height = MyComonFunction.dip2px(mContext, 150);
                        bViewPager.setLayoutParams(lp);
                    }
                    break;
                case mSShortcutItem:
                    List<StorehouseStc> sStorehouseStcList = (List<StorehouseStc>) item.ItemData;
                    RecyclerView rv = helper.getView(R.id.rv);
                    BaseRecyclerAdapter rvAdater = new BaseRecyclerAdapter<StorehouseStc>(mContext, sStorehouseStcList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, StorehouseStc item) {
                            ImageView imageView = holder.getView(R.id.vCategoryImage);
                            RequestOptions options = new RequestOptions();
                            Glide.with(mContext).load(item.Photo).apply(options).into(imageView);
                            holder.getTextView(R.id.vCategoryName).setText(item.Name);
                        }

                        @Override
                        public int getItemLayoutId(int i) {
                            return R.layout.item_home_category_item_1;
                        }
                    };
                    rv.setLayoutManager(new GridLayoutManager(mContext, 4));
                    rv.setAdapter(rvAdater);
                    rvAdater.setOnItemClickListener((view, position) -> {
                        StorehouseStc storehouseStc = sStorehouseStcList.get(position);
                        // Type picks the action and Link is its argument: an external VIEW intent,
                        // an in-app WebActivity, an internal action keyed by Link, or a
                        // bottom-menu switch.
                        switch (storehouseStc.Type) {
                            case 2:  //链接
                                String link = storehouseStc.Link;
                                Uri uri = Uri.parse(link);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(intent);
                                break;
                            case 0:  //网页
                                String loadUrl = storehouseStc.Link;
                                Intent intentWebActivity = new Intent(mContext, WebActivity.class);
                                intentWebActivity.putExtra("LoadUrl", loadUrl);
                                mContext.startActivity(intentWebActivity);
                                break;
                            case 3:  //内部
                                switch (storehouseStc.Link) {
                                    // Payment needs a logged-in user; otherwise the login flow
                                    // opens.
                                    case "zhifu":  //支付
                                        if (MyApplication.mUserId == 0) {
                                            MyFun.getLogin(mContext);
                                        } else {
                                            Intent barcodeIntent = new Intent(mContext, BarcodePayActivity.class);
                                            ((AppCompatActivity) mContext).startActivity(barcodeIntent);
                                        }
                                        break;
                                }
                                break;
                            case 1:  // 菜单
                                // Link must hold a decimal integer here, or parseInt throws; the
                                // index is posted as event 36 for whoever handles bottom
                                // navigation.
                                int bottomIndex = Integer.parseInt(storehouseStc.Link);
                                EventBus.getDefault().post(new BusEvent(36, bottomIndex));
                                break;
                        }
                    });
                    break;
                case mMarqueeItem:
                    List<String> marqueeList = (List<String>) item.ItemData;
                    SimpleMF simpleMF = new SimpleMF(mContext);
                    simpleMF.setData(marqueeList);
                    SimpleMarqueeView marqueeView = helper.getView(R.id.marqueeView);
                    marqueeView.setMarqueeFactory(simpleMF);
                    // startFlipping runs on every bind of this row.
                    marqueeView.startFlipping();
                    break;
                case mGgItem:
                    String homeImage = (String) item.ItemData;
                    ImageView ggImage = helper.getView(R.id.img);
                    RequestOptions options = new RequestOptions();
                    Glide.with(mContext).load(homeImage).apply(options).into(ggImage);
                    break;
                case mQiangGuoItem:
                    Map<String, Object> qiangGuoMap = (Map<String, Object>) item.ItemData;
                    QiangGuo selectQiangGuoObj = (QiangGuo) qiangGuoMap.get("SelectQiangGuoObj");
                    List<QiangGuo> qiangGuoList = (List<QiangGuo>) qiangGuoMap.get("QiangGuoList");
                    List<Goods> qiangGuoGoodsList = (List<Goods>) qiangGuoMap.get("QiangGuoGoodsList");
                    // Now in seconds, compared with the slot's StartTime and EndTime converted by
                    // dateToStamp.
                    long date = new Date().getTime() / 1000;
                    long StartTime = MyComonFunction.dateToStamp(selectQiangGuoObj.StartTime);
                    long EndTime = MyComonFunction.dateToStamp(selectQiangGuoObj.EndTime);
                    TextView vTimeTipText = helper.getView(R.id.vTimeTipText);
                    mSaleEndTime = EndTime;
                    // Inside the window it counts down to EndTime; otherwise it counts to
                    // StartTime, which lies in the past when the sale is over. Example: start
                    // 1000, end 1600, now 990 gives "距开始" counting to 1000.
                    if (date >= StartTime && date <= EndTime) {
                        mStartTime = date;
                        mEndTime = EndTime;
                        mTimeTip = "距结束";
                    } else {
                        mStartTime = date;
                        mEndTime = StartTime;
                        mTimeTip = "距开始";
                    }
                    // Only the first bind starts the timer; later binds refresh the time fields it
                    // reads, while the TimerTask keeps the TextView from the bind that created it.
                    if (mQiangGuoTimer == null) {
                        // Ticks every 1000 ms with no initial delay, on the Timer's own thread.
                        mQiangGuoTimer = new Timer();
                        mQiangGuoTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Counts local seconds instead of reading the clock. Continuing
                                // the example: the tick to 1001 passes 1000, so the target becomes
                                // 1600 with "距结束" and 599 s remaining.
                                mStartTime++;
                                // Once the start is reached, count down to the sale end instead.
                                if ("距开始".equals(mTimeTip) && mStartTime > mEndTime && mStartTime <= mSaleEndTime) {
                                    mEndTime = mSaleEndTime;
                                    mTimeTip = "距结束";
                                }
                                Map<String, String> timeMap;
                                // Past the target, the elapsed time since the target is shown
                                // under "已结束".
                                if (mStartTime > mEndTime) {
                                    timeMap = MyComonFunction.getTimeExpend(mEndTime, mStartTime);
                                    mTimeTip = "已结束";
                                } else {
                                    timeMap = MyComonFunction.getTimeExpend(mStartTime, mEndTime);
                                }
                                Map<String, Object> map = new HashMap<String, Object>();
                                // The tick does not touch the view; it hands everything to
                                // mHandler as message 2.
                                map.put("TimeTipText", vTimeTipText);
                                map.put("TimeMap", timeMap);
                                map.put("TimeTip", mTimeTip);
                                Message message = new Message();
                                message.what = 2;
                                message.obj = map;
                                mHandler.sendMessage(message);
                            }
                        }, 0, 1000);
                    }

                    ImageView qiangGuoBtn = helper.getView(R.id.vQiangGouBtn);
                    qiangGuoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, EwQiangGuoGoodsActivity.class);
                            startActivity(intent);
                        }
                    });
                    RecyclerView qiangGuoTimeRv = helper.getView(R.id.qiang_guo_time_rv);
                    BaseRecyclerAdapter<QiangGuo> qiangGuoTimeAdapter = new BaseRecyclerAdapter<QiangGuo>(mContext, qiangGuoList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, QiangGuo qiangGuoTimeItem) {
                            TextView day = holder.getTextView(R.id.day);
                            TextView timestr = holder.getTextView(R.id.timestr);
                            day.setText(qiangGuoTimeItem.Day);
                            timestr.setText(qiangGuoTimeItem.Name);
                            // Slots are matched by QiangGuoId against the selected one, which gets
                            // the primary colour.
                            if (selectQiangGuoObj.QiangGuoId == qiangGuoTimeItem.QiangGuoId) {
                                day.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                                timestr.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            } else {
                                day.setTextColor(mContext.getResources().getColor(R.color.colorText));
                                timestr.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                            }
                        }

                        @Override
                        public int getItemLayoutId(int i) {
                            return R.layout.item_qiang_guo_time;
                        }
                    };
                    qiangGuoTimeRv.setLayoutManager(new GridLayoutManager(mContext, 4));
                    qiangGuoTimeRv.setNestedScrollingEnabled(false);
                    qiangGuoTimeRv.setFocusable(false);
                    qiangGuoTimeRv.setAdapter(qiangGuoTimeAdapter);
                    qiangGuoTimeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Stores the tapped slot's id and reloads the flash row from the
                            // server for that slot.
                            mQiangGuoId = qiangGuoList.get(position).QiangGuoId;
                            mLoadingRedDialog.show();
                            getQiangGuoGoodsList();
                        }
                    });

                    CustomRecycleView qiangGuoRv = helper.getView(R.id.qiang_guo_goods_rv);
                    BaseRecyclerAdapter<Goods> qiangGuoGoodsAdapter = new BaseRecyclerAdapter<Goods>(mContext, qiangGuoGoodsList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Goods qiangGuoGoodsItem) {
                            ImageView image = holder.getView(R.id.image);
                            RequestOptions options = new RequestOptions();
                            Glide.with(mContext).load(qiangGuoGoodsItem.MainImage).apply(options).into(image);
                            holder.getTextView(R.id.name).setText(qiangGuoGoodsItem.Name);
                            holder.getTextView(R.id.price).setText("￥" + qiangGuoGoodsItem.Price);
                            //获取原价文本组件
                            TextView originPrice = holder.getTextView(R.id.origin_price);
                            // The strike-through flag is OR-ed into the paint each bind; OR-ing an
                            // already set flag changes nothing.
                            originPrice.setText("￥" + qiangGuoGoodsItem.OriginPrice);
                            //添加删除线
                            originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        @Override
                        public int getItemLayoutId(int i) {
                            return R.layout.item_qiang_guo_goods;
                        }
                    };

                    LinearLayoutManager mqiangGuoLayoutManager = new LinearLayoutManager(mContext);
                    mqiangGuoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    qiangGuoRv.setLayoutManager(mqiangGuoLayoutManager);

                    qiangGuoGoodsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                            intent.putExtra("GoodsId", qiangGuoGoodsList.get(position).GoodsId);
                            startActivity(intent);
                        }
                    });
                    // The first bind builds the wrapper with its footer; later binds only replace
                    // its inner adapter, so one footer stays attached.
                    if (mQiangGuoHeaderAndFooterWrapper == null) {
                        mQiangGuoHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(qiangGuoGoodsAdapter, getActivity());
                        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_textview, null);
                        mQiangGuoHeaderAndFooterWrapper.addFootView(footView);
                    } else {
                        mQiangGuoHeaderAndFooterWrapper.setAdapter(qiangGuoGoodsAdapter);
                    }
                    qiangGuoRv.setAdapter(mQiangGuoHeaderAndFooterWrapper);
                    // The list view's own updateData callback opens the full flash-sale screen.
                    qiangGuoRv.setiRecycleView(new CustomRecycleView.IRecycleView() {
                        @Override
                        public void updateData() {
                            Intent intent = new Intent(mContext, EwQiangGuoGoodsActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case mBrandItem:
                    String brandImage = (String) item.ItemData;
                    ImageView imageView = helper.getView(R.id.brand_image);
                    RequestOptions options1 = new RequestOptions();
                    // Tapping the brand image opens MerchantActivity.
                    Glide.with(getActivity()).load(brandImage).apply(options1).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MerchantActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case mHomeLifeItem:
                    HomeLife homeLife = (HomeLife) item.ItemData;
                    ImageView homeLifeImage = helper.getView(R.id.home_life_image);
                    RequestOptions homeLifeOption = new RequestOptions();
                    // fitCenter scales the image to fit the view while keeping its aspect ratio.
                    homeLifeOption.fitCenter();
                    Glide.with(mContext).load(homeLife.Photo).apply(homeLifeOption).into(homeLifeImage);
                    homeLifeImage.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity(), EwHomeLifeActivity.class);
                        intent.putExtra("HomeLifeId", homeLife.HomeLifeId);
                        startActivity(intent);
                    });

                    LinearLayoutManager homeLifeOrientationManager = new LinearLayoutManager(getActivity());
                    homeLifeOrientationManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView homeLifeGoodsRv = helper.getView(R.id.goods_rv);
                    BaseRecyclerAdapter<Goods> homeLifeGoodsAdapter = new BaseRecyclerAdapter<Goods>(getContext(), homeLife.GoodsList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Goods goods) {
                            ImageView image = holder.getView(R.id.image);
                            RequestOptions options = new RequestOptions();
                            options.placeholder(R.mipmap.img_blank);
                            Glide.with(getActivity()).load(goods.MainImage).apply(options).into(image);
                            holder.getTextView(R.id.name).setText(goods.Name);
                            holder.getTextView(R.id.price).setText("￥" + goods.Price);
                            TextView vOriginPrice = holder.getTextView(R.id.vOriginPrice);
                            // The original price appears struck through only when it differs from
                            // the price; otherwise it is hidden, which also resets recycled
                            // holders.
                            if (goods.Price != goods.OriginPrice) {
                                vOriginPrice.setVisibility(View.VISIBLE);
                                vOriginPrice.setText("￥" + goods.OriginPrice);
                                vOriginPrice.setPaintFlags(vOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                vOriginPrice.setVisibility(View.GONE);
                            }
                            ImageView vAddBtn = holder.getImageView(R.id.vAddBtn);
                            LoadingRedDialog progressDialog = new LoadingRedDialog(mContext);
                            vAddBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The fly-to-cart animation runs only from insGoodsCart's
                                    // callback.
                                    MyFun.insGoodsCart(mContext, goods.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                        @Override
                                        public void callback() {
                                            AnimUtil.addToCart(mContext, vParentView, vCartImage, vAddBtn);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public int getItemLayoutId(int i) {
                            return R.layout.item_home_life_goods;
                        }
                    };
                    homeLifeGoodsRv.setLayoutManager(homeLifeOrientationManager);
                    homeLifeGoodsRv.setAdapter(homeLifeGoodsAdapter);
                    SmartRefreshHorizontal vRefreshLayout = helper.getView(R.id.vHomeLifeRefreshLayout);
                    // Pulling past the end of the horizontal goods strip opens the full home-life
                    // screen for the same HomeLifeId.
                    vRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
                        Intent intent = new Intent(getActivity(), EwHomeLifeActivity.class);
                        intent.putExtra("HomeLifeId", homeLife.HomeLifeId);
                        startActivity(intent);
                    });
                    homeLifeGoodsAdapter.setOnItemClickListener((view, position) -> {
                        Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                        intent.putExtra("GoodsId", homeLife.GoodsList.get(position).GoodsId);
                        startActivity(intent);
                    });
                    break;
                case mEwCategoryItem:
                    Map<String, Object> ewCategoryMap = (Map<String, Object>) item.ItemData;
                    List<EwCategory> ewCategoryList = (List<EwCategory>) ewCategoryMap.get("EwCategoryList");
                    TabLayout tabLayout = helper.getView(R.id.tab);
                    // Tabs, their index tags and the listener are rebuilt only when a new
                    // category list is bound, so rebinding does not duplicate them. The fixed
                    // strip outside the list is filled the same way. The tags of both strips are
                    // indices into mEwCategoryList.
                    if (tabLayout.getTag() != ewCategoryList) {
                        // Tagging the strip with the list instance marks it as built for that
                        // list; each -1 response parses a new list, so a refresh rebuilds the
                        // tabs.
                        tabLayout.setTag(ewCategoryList);
                        // Clearing listeners first keeps a single listener on the strip after
                        // repeated rebuilds.
                        tabLayout.clearOnTabSelectedListeners();
                        tabLayout.removeAllTabs();
                        for (int i = 0; i < ewCategoryList.size(); i++) {
                            // Tabs are added unselected so building them fires no selection
                            // callbacks; the tag is the index used by both select methods.
                            tabLayout.addTab(tabLayout.newTab().setText(ewCategoryList.get(i).Name).setTag(i), false);
                        }
                        mFixedEwCategoryTabLayout.removeAllTabs();
                        for (int i = 0; i < ewCategoryList.size(); i++) {
                            mFixedEwCategoryTabLayout.addTab(mFixedEwCategoryTabLayout.newTab().setText(ewCategoryList.get(i).Name).setTag(i), false);
                        }
                        // Selecting the pinned tab fires its listener with mSelectTab, which
                        // selectFixedTab ignores because the index is unchanged;
                        // getEwCategoryList(-1) has already clamped mSelectTab into range.
                        mFixedEwCategoryTabLayout.getTabAt(mSelectTab).select();

                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                int index = (int) tab.getTag();
                                selectItemTab(index);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    }

                    // requireNonNull throws if mSelectTab is outside the strip. Selection is
                    // skipped when already selected so no extra callback is fired.
                    TabLayout.Tab tab = Objects.requireNonNull(tabLayout.getTabAt(mSelectTab));
                    if (!tab.isSelected()) {
                        tabLayout.getTabAt(mSelectTab).select();
                    }

                    List<EwCategory> childEwCategoryList = (List<EwCategory>) ewCategoryMap.get("ChildEwCategoryList");
                    RecyclerView childRecyclerView = helper.getView(R.id.rv);
                    BaseRecyclerAdapter<EwCategory> childEwCategoryAdapter = new BaseRecyclerAdapter<EwCategory>(getActivity(), childEwCategoryList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, EwCategory ewCategoryItem) {
                            TextView textView = holder.getTextView(R.id.text);
                            textView.setText(ewCategoryItem.Name);
                            // The child matching mChildEwCategoryId gets the primary colour; on a
                            // tap the whole grid is rebound to move the highlight.
                            if (mChildEwCategoryId == ewCategoryItem.EwCategoryId) {
                                textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            } else {
                                textView.setTextColor(getActivity().getResources().getColor(R.color.colorText));
                            }
                        }

                        @Override
                        public int getItemLayoutId(int i) {
                            return R.layout.item_child_ewcategory;
                        }
                    };
                    childRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                    childRecyclerView.setNestedScrollingEnabled(false);
                    childRecyclerView.setHasFixedSize(true);
                    childRecyclerView.setAdapter(childEwCategoryAdapter);
                    childEwCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A child tap keeps the current tab, scrolls the category row to the
                            // top and reloads goods from page 0 for that child.
                            mChildEwCategoryId = childEwCategoryList.get(position).EwCategoryId;
                            childEwCategoryAdapter.notifyDataSetChanged();
                            int ewCategoryIndex = MyFun.getHomeListIndex(mHomeList, mEwCategoryItem);
                            MyKtFun ktFun = new MyKtFun();
                            ktFun.moveToPosition(mHomeLinearLayoutManager, mHomeLRv, ewCategoryIndex);
                            mLoadingRedDialog.show();
                            mPageNo = 0;
                            getGoodsList();
                        }
                    });
                    break;
                case mGoodsItem:
                    Map<String, Goods> formatGoodsMap = (Map<String, Goods>) item.ItemData;
                    Goods goods1 = formatGoodsMap.get("Goods1");
                    Goods goods2 = formatGoodsMap.get("Goods2");
                    LinearLayout llGoods1 = helper.getView(R.id.goods_1);
                    LinearLayout llGoods2 = helper.getView(R.id.goods_2);
                    // Each half of a goods row is shown or hidden on every bind, so recycled
                    // holders do not keep a previous row's visibility; a null half is hidden.
                    if (goods1 != null) {
                        llGoods1.setVisibility(View.VISIBLE);
                        ImageView imageView1 = helper.getView(R.id.image1);
                        RequestOptions options2 = new RequestOptions();
                        Glide.with(getActivity()).load(goods1.MainImage).apply(options2).into(imageView1);
                        helper.setText(R.id.name1, goods1.Name);
                        helper.setText(R.id.price1, "￥" + goods1.Price);
                        TextView originPrice1 = helper.getView(R.id.origin_price1);
                        if (goods1.Price != goods1.OriginPrice) {
                            originPrice1.setVisibility(View.VISIBLE);
                            originPrice1.setText("￥" + goods1.OriginPrice);
                            originPrice1.getPaint().setFlags(originPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            originPrice1.setVisibility(View.GONE);
                        }
                        final ImageView vAddBtn1 = helper.getView(R.id.vAddBtn1);
                        vAddBtn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyFun.insGoodsCart(mContext, goods1.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                    @Override
                                    public void callback() {
                                        AnimUtil.addToCart(mContext, vParentView, vCartImage, vAddBtn1);
                                    }
                                });
                            }
                        });
                        llGoods1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                                intent.putExtra("GoodsId", goods1.GoodsId);
                                startActivity(intent);
                            }
                        });
                    } else {
                        llGoods1.setVisibility(View.GONE);
                    }
                    if (goods2 != null) {
                        llGoods2.setVisibility(View.VISIBLE);
                        ImageView imageView2 = helper.getView(R.id.image2);
                        RequestOptions options2 = new RequestOptions();
                        Glide.with(getActivity()).load(goods2.MainImage).apply(options2).into(imageView2);
                        helper.setText(R.id.name2, goods2.Name);
                        helper.setText(R.id.price2, "￥" + goods2.Price);
                        TextView originPrice2 = helper.getView(R.id.origin_price2);
                        if (goods2.Price != goods2.OriginPrice) {
                            originPrice2.setVisibility(View.VISIBLE);
                            originPrice2.setText("￥" + goods2.OriginPrice);
                            originPrice2.getPaint().setFlags(originPrice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            originPrice2.setVisibility(View.GONE);
                        }
                        final ImageView vAddBtn2 = helper.getView(R.id.vAddBtn2);
                        vAddBtn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyFun.insGoodsCart(mContext, goods2.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                    @Override
                                    public void callback() {
                                        AnimUtil.addToCart(mContext, vParentView, vCartImage, vAddBtn2);
                                    }
                                });
                            }
                        });
                        llGoods2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                                intent.putExtra("GoodsId", goods2.GoodsId);
                                startActivity(intent);
                            }
                        });
                    } else {
                        llGoods2.setVisibility(View.GONE);
                    }
                    break;
                // Types with no case above only set isLoad.
                default:
                    isLoad = true;
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onLazyInitView.
        EventBus.getDefault().unregister(this);
        // Stops the countdown thread so it no longer sends messages to mHandler after the fragment
        // is destroyed; clearing the field lets a later bind start a new one.
        if (mHomeAdapter != null && ((HomeListAdapter) mHomeAdapter).mQiangGuoTimer != null) {
            ((HomeListAdapter) mHomeAdapter).mQiangGuoTimer.cancel();
            ((HomeListAdapter) mHomeAdapter).mQiangGuoTimer = null;
        }
    }

}
