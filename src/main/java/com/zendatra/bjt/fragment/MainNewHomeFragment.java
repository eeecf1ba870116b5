/*
 * Renders a shop home screen as one RecyclerView whose rows are a LinkedList of HomeItem slots,
 * each tagged with an item-type constant and filled in place from network responses. initView
 * seeds the slots and gets a location, then getHomeMessage fills the banner, shortcut and HomeLife
 * rows and chains getQiangGuoGoodsList and getEwCategoryList(-1). That call chains a second
 * getEwCategoryList for child categories, which ends in getGoodsList, where products are appended
 * two per row as the user pages. A main-thread Handler shares the view fields with the adapter:
 * scroll messages shrink and move the search bar and show a pinned copy of the category tabs, and
 * timer messages redraw the sale countdown. EventBus events reload everything for a new address or
 * refresh the cart badge, and onDestroy unregisters and stops the timer.
 */
package com.zendatra.bjt.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.adapter.EwCategoryAdapter;
import com.zendatra.bjt.entity.CycleImage;
import com.zendatra.bjt.entity.EwCategory;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.HomeLife;
import com.zendatra.bjt.entity.Notice;
import com.zendatra.bjt.entity.QiangGuo;
import com.zendatra.bjt.entity.Shortcut;
import com.zendatra.bjt.entity.StoreHouse;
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
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;
import com.zendatra.bjt.my.MyLocation;
import com.zendatra.bjt.plugin.CustomRecycleView;
import com.zendatra.bjt.plugin.HeaderAndFooterWrapper;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.plugin.OffsetLinearLayoutManager;
import com.zendatra.bjt.tkactivity.SelectAddressActivity;
import com.zendatra.bjt.tkfragment.HomeBkFragment;
import com.zendatra.bjt.util.DensityUtil;
import com.zendatra.bjt.util.GsonUtils;
import com.zendatra.bjt.util.SystemUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouwei.indicatorview.CircleIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the home screen; it is itself the click listener for the search button and the
 * location text, and its fields carry the paging, category selection and search-bar geometry
 * shared by the adapter, the Handler and the network callbacks.
 */
public class MainNewHomeFragment extends MyFragment implements View.OnClickListener {

    /**
     * Each constant is both a view type registered in HomeListAdapter and the Type stored in a
     * HomeItem; slots are found by type (getHomeListIndex, updHomeList), so the values must stay
     * distinct.
     */
    private static final int mCycleImageItem = 1;
    private static final int mBShortcutItem = 2;
    private static final int mSShortcutItem = 3;
    private static final int mMarqueeItem = 4;
    private static final int mGgItem = 5;
    private static final int mQiangGuoItem = 6;
    private static final int mBrandItem = 7;
    private static final int mHomeLifeItem = 8;
    private static final int mEwCategoryItem = 9;
    private static final int mGoodsItem = 10;

    /**
     * vParentView, vCartImage and the add buttons are the three views AnimUtil.addToCart receives
     * when a product is put in the cart.
     */
    private LinearLayout vParentView;
    private ImageView vCartImage;
    private RelativeLayout vCartBtn;
    private RelativeLayout vSearchBtn;
    private RelativeLayout vContentLayout;
    /**
     * vNoShopLayout and vContentLayout are toggled as a pair by getHomeMessage depending on
     * whether the returned storehouse has a shop.
     */
    private LinearLayout vNoShopLayout;

    private LinearLayout vToolbar;
    private RelativeLayout vLoadLayout;
    private SmartRefreshLayout vRefreshLayout;
    /**
     * Pinned copy of the category tabs, shown by the scroll handler once the in-list category row
     * reaches the top; its tabs are added in convert alongside the in-list tabs.
     */
    private RelativeLayout vFixedTabLayout;
    private TabLayout mFixedEwCategoryTabLayout;
    private RecyclerView mHomeLRv;
    private LinearLayoutManager mHomeLinearLayoutManager;
    private BaseMultiItemQuickAdapter mHomeAdapter;
    /**
     * Kept across binds so the QiangGuo goods list gets its footer view only once; later binds
     * swap the inner adapter instead of building a new wrapper.
     */
    private HeaderAndFooterWrapper mQiangGuoHeaderAndFooterWrapper = null;
    private HeaderAndFooterWrapper mHomeLifeHeaderAndFooterWrapper = null;
    /**
     * A detached View that only receives scrollBy calls from the scroll listener; it is never
     * added to the layout here.
     */
    private View mEmptyView = null;
    private LinearLayout vSearchLayout;
    private ImageView vLocationImage;
    private TextView vLocationText;

    private LoadingRedDialog mLoadingRedDialog;
    /**
     * Backing list of the home adapter; the same instance is handed to HomeListAdapter, so every
     * add, remove or ItemData change must be followed by a notify call on mHomeAdapter.
     */
    private LinkedList<HomeItem> mHomeList;
    /**
     * Zero-based page index for getGoodsList; every path that starts a fresh goods list sets it to
     * 0 first, and load-more increments it before the request.
     */
    private int mPageNo = 0;
    /**
     * Page size sent to the server; a page shorter than this tells the adapter there is nothing
     * more to load.
     */
    private int mPageCount = 10;

    /**
     * Overwritten with the storehouse from getHomeMessage and sent with the QiangGuo, category and
     * goods requests.
     */
    private int mStorehouseId = 1;
    /**
     * Selected sale slot; 0 until the user taps a time slot in the QiangGuo row.
     */
    private int mQiangGuoId = 0;
    /**
     * One shared map is the ItemData of the category slot; getEwCategoryList puts the top-level
     * list under EwCategoryList and the children under ChildEwCategoryList, and convert reads both
     * keys back.
     */
    private Map<String,Object> mEwCategoryMap = new HashMap<>();
    /**
     * Child category whose goods are listed; set from the first child on each category load or
     * from a tap, and used to colour the selected child in the grid.
     */
    private int mChildEwCategoryId = 0;
    private int mCycleImageHeight = 145;
    /**
     * Top-level categories in tab order; a tab's tag is its index here, which selectItemTab and
     * selectFixedTab use to find the category id.
     */
    private List<EwCategory> mEwCategoryList = new ArrayList<>();

    /**
     * Search-bar animation geometry, in pixels, filled in by initPage: horizontal and vertical
     * travel, starting width, width lost, and the toolbar's full height.
     */
    private int mSearchTranX = 0;
    private int mSearchTranY = 0;
    private int mSearchStartW = 0;
    private int mSearchScaleX = 0;
    private int mSearchLayoutH = 0;
    /**
     * Set once the fully collapsed state has been applied, so scrolling further past the limit
     * does not reapply the same layout params on every scroll message.
     */
    private boolean mTranFinish = false;
    /**
     * Running sum of the scroll deltas received by the Handler.
     */
    private int mScrollTop = 0;
    /**
     * Index of the selected top-level tab, shared by the in-list and pinned tab layouts so that
     * each can tell whether a selection is new.
     */
    private int mSelectTab = 0;

    /**
     * Built with only a callback, so it runs on the looper of the thread that creates the
     * fragment; the scroll listener and the countdown Timer post here so that views are changed in
     * one place, the timer from its own background thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // what 1 comes from onScrolled with the vertical delta boxed as an Integer.
                    int mDy = (int) msg.obj;
                    mScrollTop += mDy;
                    // The pinned tabs show when the first visible row is the category slot or any
                    // row after it, or when it is the row just above the category slot and that
                    // row's bottom (top plus height) has reached a 0dp threshold. Example:
                    // category slot at 4, first visible row 3 with top -300 and height 300 gives
                    // 0, so the pinned tabs appear.
                    int mPosition = mHomeLinearLayoutManager.findFirstVisibleItemPosition();
                    View mFirstView = mHomeLinearLayoutManager.findViewByPosition(mPosition);
                    int mFirstTopViewTop = mFirstView.getTop();
                    int mFirstTopViewHeight = mFirstView.getHeight();
                    int mCateGoryPosition = getHomeListIndex(mEwCategoryItem);
                    if (
                            (mPosition >= getHomeListIndex(mEwCategoryItem))
                        ||
                            (mPosition+1 == mCateGoryPosition
                                &&
                             mFirstTopViewHeight + mFirstTopViewTop <= MyComonFunction.dip2px(getActivity(),0)
                        )
                    ){
                        vFixedTabLayout.setVisibility(View.VISIBLE);
                    }else{
                        vFixedTabLayout.setVisibility(View.GONE);
                    }

                    // Total pixels scrolled; the search-bar animation depends on this absolute
                    // offset, not on the single delta, so it ends in the same state however fast
                    // the list moves.
                    float mScrollOffset = mHomeLRv.computeVerticalScrollOffset();
                    // The 250dp range splits into two halves of 125dp: in the first the bar slides
                    // right and up by 16dp while narrowing, in the second it keeps its x and width
                    // and rises the rest of the way.
                    int mMaxScrollL = MyComonFunction.dip2px(mContext,250);
                    int mTranY = - MyComonFunction.dip2px(mContext,16);

                    // At the very top every transform and size is restored and mTranFinish
                    // cleared, so the collapse can run again.
                    if(mScrollOffset == 0){
                        vSearchBtn.setTranslationX(0);
                        vSearchBtn.setTranslationY(0);
                        vLocationText.setAlpha(1.0f);
                        ViewGroup.LayoutParams mSearchLayoutParams = vSearchBtn.getLayoutParams();
                        mSearchLayoutParams.width = mSearchStartW;
                        vSearchBtn.setLayoutParams(mSearchLayoutParams);
                        ViewGroup.LayoutParams mLayoutParams = vToolbar.getLayoutParams();
                        mLayoutParams.height = mSearchLayoutH;
                        vToolbar.setLayoutParams(mLayoutParams);
                        mTranFinish = false;
                    }else{
                        // First half. Example at 62.5dp scrolled: scale 0.5, x 18dp of 36dp, y
                        // -8dp, width reduced by 54dp of 108dp, toolbar 8dp shorter, location text
                        // alpha 1 - 62.5/250 = 0.75. The early return skips the second-half and
                        // collapsed checks.
                        if( mScrollOffset > 0
                                && mScrollOffset <= (mMaxScrollL/2.0f)){
                            float mScale = mScrollOffset / (mMaxScrollL/2.0f);
                            int mNowTranX = (int) (mSearchTranX * mScale);
                            int mNowTranY = (int) (mTranY * mScale);
                            vSearchBtn.setTranslationX(mNowTranX);
                            vSearchBtn.setTranslationY(mNowTranY);
                            vLocationText.setAlpha(1-mScrollOffset/mMaxScrollL);
                            ViewGroup.LayoutParams mSearchLayoutParams = vSearchBtn.getLayoutParams();
                            mSearchLayoutParams.width = mSearchStartW - (int) (mSearchScaleX * mScale);
                            vSearchBtn.setLayoutParams(mSearchLayoutParams);
                            ViewGroup.LayoutParams mLayoutParams = vToolbar.getLayoutParams();
                            mLayoutParams.height = mSearchLayoutH + (mNowTranY);
                            vToolbar.setLayoutParams(mLayoutParams);
                            mTranFinish = false;
                            return true;
                        }
                        // Second half: y moves from -16dp to mSearchTranY (-44dp) and the toolbar
                        // from H-16dp to H-44dp. Example at scale 0.5: y = (-44+16)*0.5 - 16 =
                        // -30dp, height = H - 16dp - 28dp*0.5 = H - 30dp, so both meet the
                        // collapsed state exactly at 250dp.
                        if( (mScrollOffset > mMaxScrollL/2.0f) && (mScrollOffset <= mMaxScrollL)){
                            float mScale = (mScrollOffset - (mMaxScrollL/2.0f)) / (mMaxScrollL/2.0f);
                            int mNowTranY = (int) ((mSearchTranY - mTranY) * mScale) + mTranY;
                            vLocationText.setAlpha(1-mScrollOffset/mMaxScrollL);
                            ViewGroup.LayoutParams mSearchLayoutParams = vSearchBtn.getLayoutParams();
                            mSearchLayoutParams.width = mSearchStartW - mSearchScaleX;
                            vSearchBtn.setLayoutParams(mSearchLayoutParams);
                            ViewGroup.LayoutParams mLayoutParams = vToolbar.getLayoutParams();
                            mLayoutParams.height = (int) (mSearchLayoutH + mTranY - (mTranY+ DensityUtil.dp2px(mContext,44))*mScale);
                            vToolbar.setLayoutParams(mLayoutParams);
                            vSearchBtn.setTranslationX(mSearchTranX);
                            vSearchBtn.setTranslationY(mNowTranY);
                            mTranFinish = false;
                        }else if(!mTranFinish){
                            mTranFinish = true;
                            vSearchBtn.setTranslationX(mSearchTranX);
                            vSearchBtn.setTranslationY(mSearchTranY);
                            ViewGroup.LayoutParams mSearchLayoutParams = vSearchBtn.getLayoutParams();
                            mSearchLayoutParams.width = mSearchStartW - mSearchScaleX;
                            vSearchBtn.setLayoutParams(mSearchLayoutParams);
                            vLocationText.setAlpha(0);
                            ViewGroup.LayoutParams mLayoutParams = vToolbar.getLayoutParams();
                            mLayoutParams.height = mSearchLayoutH - DensityUtil.dp2px(mContext,44);
                            vToolbar.setLayoutParams(mLayoutParams);
                        }
                    }
                    break;
                // what 2 comes from the countdown task with the target TextView, the tip text and
                // the hour, minute and second strings from getTimeExpend; the line reads as the
                // tip, two spaces, then each value followed by its unit character.
                case 2:
                    Map mLRMap = (Map) msg.obj;
                    TextView mTimeTipText = (TextView) mLRMap.get("TimeTipText");
                    Map mTMap = (Map) mLRMap.get("TimeMap");
                    String mTTip = (String) mLRMap.get("TimeTip");
                    mTimeTipText.setText(mTTip+"  "+(String) mTMap.get("hour")
                            +"时"+(String) mTMap.get("minute")+"分"
                            +(String) mTMap.get("second")+"秒");
                    break;
            }
            return true;
        }
    });

    @Override
    public void initData() {

    }

    /**
     * Order matters here: initPage must run before the adapter is built because it creates
     * mHomeList, and initEvent needs every view looked up first. The EventBus registration is
     * paired with the unregister in onDestroy.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPage();
        View view = inflater.inflate(R.layout.fragment_new_main_home, container, false);

        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        EventBus.getDefault().register(this);

        vToolbar = (LinearLayout) view.findViewById(R.id.vToolbar);
        // The top padding pushes the toolbar content below the status bar; mSearchLayoutH adds the
        // same height so the animated toolbar height still includes it.
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(mContext),0,0);
        mEmptyView = new View(getActivity());
        vLocationImage = (ImageView) view.findViewById(R.id.vLocationImage);
        vLoadLayout = (RelativeLayout) view.findViewById(R.id.vLoadLayout);
        MyFun.showLoadLayout(vLoadLayout);
        vLocationText = (TextView) view.findViewById(R.id.vLocationText);
        vRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.vRefreshLayout);
        vFixedTabLayout = (RelativeLayout) view.findViewById(R.id.vFixedTabLayout);
        mFixedEwCategoryTabLayout = (TabLayout) view.findViewById(R.id.fixed_tab);

        mHomeLRv = (RecyclerView) view.findViewById(R.id.contentPanel);
        mHomeAdapter = new HomeListAdapter(getActivity(),mHomeList);
        // Enabling load more makes the adapter ask for the next goods page through the listener
        // added in initEvent.
        mHomeAdapter.setEnableLoadMore(true);

        // The scroll handler relies on this manager for findFirstVisibleItemPosition and
        // findViewByPosition.
        mHomeLinearLayoutManager = new OffsetLinearLayoutManager(mContext);
        mHomeLRv.setLayoutManager(mHomeLinearLayoutManager);
        mHomeLRv.setHasFixedSize(true);
        mHomeLRv.setAdapter(mHomeAdapter);
        mHomeAdapter.openLoadAnimation();

        vParentView = (LinearLayout) view.findViewById(R.id.parent_view);

        vSearchBtn = (RelativeLayout) view.findViewById(R.id.vSearchBtn);
        vCartImage = (ImageView) view.findViewById(R.id.vCartImage);
        vNoShopLayout = (LinearLayout) view.findViewById(R.id.vNoShopLayout);
        vContentLayout = (RelativeLayout) view.findViewById(R.id.vContentLayout);
        vSearchLayout = (LinearLayout) view.findViewById(R.id.vSearchLayout);
        vCartBtn = (RelativeLayout) view.findViewById(R.id.vCartBtn);

        initEvent();
        // A stored latitude and longitude of 0 mean no position is known yet; otherwise the home
        // data loads at once, and without one a location fix is requested and updStorehouse stores
        // it and loads the data.
        if (MyApplication.mLat != 0 && MyApplication.mLng != 0){
            getHomeMessage();
        }else{
            MyLocation.getLonLat(getActivity(), new MyLocation.OnLocationCallback() {
                @Override
                public void callback(Object obj) {
                    AMapLocation mAMapLocation = (AMapLocation) obj;
                    updStorehouse(mAMapLocation.getLatitude(),mAMapLocation.getLongitude(),mAMapLocation.getStreet()+mAMapLocation.getStreetNum(),mAMapLocation.getCity());
                }
            });
        }
        // Fills the cart badge on vCartBtn; the same call runs again on EventBus act 21.
        new MyKtFun().getEwShopCartCount(getActivity(),vCartBtn);

        return view;
    }

    /**
     * Wires the search button, the location text, pull-to-refresh, the scroll forwarding, paging
     * and the pinned tab selection; call only after initView has found the views.
     */
    private void initEvent(){
        vSearchBtn.setOnClickListener(this);

        vLocationText.setOnClickListener(this);

        vRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts paging at 0 and reloads the whole screen, which in turn
                // reloads the sale row, the categories and the first goods page.
                mPageNo = 0;
                getHomeMessage();
            }
        });

        mHomeLRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event is posted as what 1 so the search-bar and pinned-tab logic
                // runs in the Handler.
                mEmptyView.scrollBy(0,dy);
                Message mMessage = new Message();
                mMessage.what = 1;
                mMessage.obj = dy;
                mHandler.sendMessage(mMessage);
            }
        });

        mHomeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; getGoodsList steps it back on any
                // failure so the next load-more retries the same page.
                mPageNo++;
                getGoodsList();
            }
        },mHomeLRv);
        mFixedEwCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tags are the tab indexes set when tabs are created in convert, so the cast to
                // int holds for every tab.
                int tabIndex = (int) tab.getTag();
                selectFixedTab(tabIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A user id of 0 is treated as logged out, so tapping the location first sends the user to log
     * in; a chosen address comes back as EventBus act 1001.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vSearchBtn:
                startActivity(new Intent(getActivity(), EwSearchActivity.class));
                break;
            case R.id.vLocationText:
                if (MyApplication.mUserId == 0){
                    MyFun.getLogin(getActivity());
                }else{
                    startActivity(new Intent(getActivity(), SelectAddressActivity.class));
                }
                break;
        }
    }

    /**
     * Seeds the row order: banner, big shortcuts, sale, one HomeLife placeholder and the category
     * tabs; goods rows are appended after them later. The seeded slots carry null data, which
     * convert skips, so they show only their empty layouts until responses arrive. It also
     * converts dp sizes to pixels, and the width read requires mContext to be an
     * AppCompatActivity.
     */
    public void initPage(){
        mCycleImageHeight = MyComonFunction.dip2px(getActivity(),mCycleImageHeight);
        mHomeList = new LinkedList<>();
        mHomeList.add(new HomeItem(null,mCycleImageItem));
        mHomeList.add(new HomeItem(null,mBShortcutItem));
        mHomeList.add(new HomeItem(null,mQiangGuoItem));
        mHomeList.add(new HomeItem(null,mHomeLifeItem));
        mHomeList.add(new HomeItem(null,mEwCategoryItem));
        mSearchTranX = DensityUtil.dp2px(mContext,36);
        Log.i("hjk_log",""+mSearchTranX);
        mSearchTranY = - DensityUtil.dp2px(mContext,44);
        Log.i("hjk_log",""+mSearchTranY);
        // Starting search-bar width is the screen width minus 24dp of margin; the bar narrows by
        // mSearchScaleX when collapsed.
        mSearchStartW = ((AppCompatActivity)mContext).getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dp2px(mContext,24);
        mSearchScaleX = DensityUtil.dp2px(mContext,108);
        // Full toolbar height is 100dp plus the status bar, matching the padding set in initView.
        mSearchLayoutH = DensityUtil.dp2px(mContext,100)+SystemUtil.getStatusBarHeight(mContext);
        Log.i("hjk_log",mSearchStartW+"宽");
    }

    /**
     * Multi-type adapter that maps each slot type to its layout and builds the nested lists for
     * each row in convert; the countdown fields and timer live here so the one Timer keeps running
     * across rebinds of the sale row.
     */
    private class HomeListAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>{

        private Context mContext;
        /**
         * Countdown state in seconds: mStartTime is the running clock, mEndTime the current target
         * and mSaleEndTime the end of the selected sale; mTimeTip is the label shown with the
         * time.
         */
        private long mStartTime = 0;
        private long mEndTime = 0;
        private long mSaleEndTime = 0;
        private String mTimeTip = "";
        private Timer mQiangGuoTimer = null;

        public HomeListAdapter(Context context,List<HomeItem> data) {
            super(data);
            this.mContext = context;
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
            int mViewType = helper.getItemViewType();
            // Seeded slots have null ItemData, so nothing is bound for a slot until its response
            // has filled it in.
            if (item.ItemData == null)return;
            switch (mViewType){
                case mCycleImageItem: {
                    // The banner receives a list of image URLs built in getHomeMessage, each
                    // loaded with Glide over a blank placeholder.
                    List<String> mEwCycleImageList = (List<String>) item.ItemData;
                    BGABanner vCycleBgaBanner = (BGABanner) helper.getView(R.id.home_banner);
                    vCycleBgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                            RequestOptions options = new RequestOptions();
                            options.placeholder(R.mipmap.img_blank);
                            Glide.with(mContext).load(model).apply(options).into(itemView);
                        }
                    });
                    vCycleBgaBanner.setData(mEwCycleImageList,null);
                    break;
                }
                case mBShortcutItem: {
                    final List<EwCategory> iEwCategoryList = (List<EwCategory>) item.ItemData;
                    ViewPager mCategoryViewPager =  helper.getView(R.id.vViewPager);

                    List<RecyclerView> mViewPagerList = new ArrayList<>();
                    //计算页数
                    int mPageNum = (int) Math.ceil(iEwCategoryList.size() * 1.0 / 10);
                    //分页
                    for (int i = 0; i < mPageNum; i++){
                        //每个viewpage创建RecyclerView实例
                        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.item_category_rv, mCategoryViewPager,false);
                        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
                        // Each page is a 5-column grid sharing the whole list; the adapter
                        // receives the page index and page size 10, so each page holds two rows. A
                        // tap converts back to the full-list index: page 1, position 3 gives item
                        // 13; 23 categories give ceil(2.3) = 3 pages.
                        final EwCategoryAdapter mEwCategoryAdapter = new EwCategoryAdapter(mContext,iEwCategoryList,i,10);
                        recyclerView.setAdapter(mEwCategoryAdapter);
                        mViewPagerList.add(recyclerView);
                        final int iPageNo = i;
                        mEwCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(mContext,EwShopCategoryActivity.class);
                                intent.putExtra("EwCategoryObj",iEwCategoryList.get(position+iPageNo*10));
                                startActivity(intent);
                            }
                        });
                    }
                    HomeBkFragment.HomeCategoryViewPagerAdapter mHomeBShortcunPagerAdapter =
                            new HomeBkFragment.HomeCategoryViewPagerAdapter(mContext,mViewPagerList);
                    mCategoryViewPager.setAdapter(mHomeBShortcunPagerAdapter);
                    CircleIndicatorView mIndicatorView = helper.getView(R.id.vIndicatorView);
                    // The dot indicator is hidden when there is just one page and bound to the
                    // ViewPager otherwise.
                    if (mPageNum == 1){
                        mIndicatorView.setVisibility(View.GONE);
                    }else{
                        mIndicatorView.setVisibility(View.VISIBLE);
                        //关联ViewPager，显示指示器
                        mIndicatorView.setUpWithViewPager(mCategoryViewPager);
                    }
                    // Up to five categories fit one row of the 5-column grid, so the pager is 80dp
                    // tall; with more it is 150dp for two rows.
                    if (iEwCategoryList.size() <= 5){
                        ViewGroup.LayoutParams mLayoutParams = mCategoryViewPager.getLayoutParams();
                        mLayoutParams.height = MyComonFunction.dip2px(mContext,80);
                        mCategoryViewPager.setLayoutParams(mLayoutParams);
                    }else{
                        ViewGroup.LayoutParams mEmptyViewLayoutParams = mCategoryViewPager.getLayoutParams(); //取控件当前的布局参数
                        mEmptyViewLayoutParams.height = MyComonFunction.dip2px(mContext,150);// 控件的高强制设成
                        mCategoryViewPager.setLayoutParams(mEmptyViewLayoutParams); // 使设置好的布局参数应用到控件
                    }
                    break;
                }
                case mSShortcutItem: {
                    // Small shortcuts are a horizontal list with circle-cropped icons and their
                    // names.
                    List<Shortcut> iSShortcutLst = (List<Shortcut>) item.ItemData;
                    RecyclerView vSShortcutRv = (RecyclerView) helper.getView(R.id.rv);
                    BaseRecyclerAdapter iSShortcutAdapter = new BaseRecyclerAdapter<Shortcut>(mContext,iSShortcutLst) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Shortcut item) {
                            ImageView iImageView;
                            iImageView = holder.getImageView(R.id.shortcut_image);
                            RequestOptions options = new RequestOptions();
                            options.circleCrop();
                            options.placeholder(R.mipmap.img_blank);
                            Glide.with(mContext).load(item.ShortcutImage).apply(options).into(iImageView);
                            holder.getTextView(R.id.shortcut_text).setText(item.ShortcutName);
                        }
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.ui_shortcut_s;
                        }
                    };
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
                    mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    vSShortcutRv.setLayoutManager(mLinearLayoutManager);
                    vSShortcutRv.setAdapter(iSShortcutAdapter);
                    break;
                }
                case mMarqueeItem: {
                    // Marquee ItemData is a plain list of items for the scrolling notice line;
                    // flipping starts on each bind.
                    List iMarqueeList = (List) item.ItemData;
                    //声明一个MarqueeFactory对象
                    SimpleMF mFactory = new SimpleMF<>(mContext);
                    //为MarqueeFactory设置数据
                    mFactory.setData(iMarqueeList);
                    //获取布局文件中的MarqueeView
                    SimpleMarqueeView mSimpleMarqueeView = helper.getView(R.id.marqueeView);
                    //将MarqueeFactory设置给MarqueeView
                    mSimpleMarqueeView.setMarqueeFactory(mFactory);
                    // 开始轮播
                    mSimpleMarqueeView.startFlipping();
                    break;
                }
                case mGgItem: {
                    String iGgImg = (String) item.ItemData;
                    ImageView vGgImageView = (ImageView) helper.getView(R.id.img);
                    RequestOptions mRequestOptions = new RequestOptions();
                    Glide.with(mContext).load(iGgImg).apply(mRequestOptions).into(vGgImageView);
                    break;
                }
                case mQiangGuoItem: {
                    // Keys match the map built in getQiangGuoGoodsList: the selected sale, every
                    // time slot and the goods of the selected slot.
                    Map<String,Object> mQiangGuoMap = (Map<String, Object>) item.ItemData;
                    final QiangGuo iSelectQiangGuoObj = (QiangGuo) mQiangGuoMap.get("SelectQiangGuoObj");
                    final List<QiangGuo> iQiangGuoList = (List<QiangGuo>) mQiangGuoMap.get("QiangGuoList");
                    final List<Goods> iQiangGuoGoodsList = (List<Goods>) mQiangGuoMap.get("QiangGuoGoodsList");
                    // Current time in seconds, compared directly with the stamps converted from
                    // the sale's start and end strings.
                    long mTimeStamp = new Date().getTime() / 1000;
                    long mStartStamp = MyComonFunction.dateToStamp(iSelectQiangGuoObj.StartTime);
                    long mEndStamp = MyComonFunction.dateToStamp(iSelectQiangGuoObj.EndTime);
                    final TextView vTimeTipText = (TextView) helper.getView(R.id.vTimeTipText);
                    mSaleEndTime = mEndStamp;
                    // Inside the sale window the count runs to the end; otherwise it runs to the
                    // start. When the sale is already over, the target (start) is behind the
                    // clock, so the first tick shows elapsed time with the 已结束 tip.
                    if(mTimeStamp >= mStartStamp && mTimeStamp <= mEndStamp){
                        mStartTime = mTimeStamp;
                        mEndTime = mEndStamp;
                        mTimeTip = "距结束";
                    }else{
                        mStartTime = mTimeStamp;
                        mEndTime = mStartStamp;
                        mTimeTip = "距开始";
                    }
                    // Only the first bind creates the timer; later binds only reset the shared
                    // countdown fields, which the running task picks up on its next tick. The task
                    // keeps the TextView it captured on that first bind.
                    if(mQiangGuoTimer == null){
                        mQiangGuoTimer = new Timer();
                        TimerTask mTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The clock is advanced by one per tick instead of being reread,
                                // so it assumes ticks every 1000 ms as scheduled below.
                                mStartTime++;
                                // Once the start is reached, count down to the sale end instead.
                                if ("距开始".equals(mTimeTip) && mStartTime > mEndTime && mStartTime <= mSaleEndTime){
                                    mEndTime = mSaleEndTime;
                                    mTimeTip = "距结束";
                                }
                                Map<String, String> mTimeMap;
                                // Past the target the difference is taken in the other order so
                                // getTimeExpend gets a non-negative span, and the tip is switched
                                // to 已结束.
                                if( mStartTime > mEndTime){
                                    mTimeMap = MyComonFunction.getTimeExpend(mEndTime, mStartTime);
                                    mTimeTip = "已结束";
                                }else{
                                    mTimeMap = MyComonFunction.getTimeExpend(mStartTime,mEndTime);
                                }
                                // The task runs on the Timer's thread, so it hands the view and
                                // values to the Handler as what 2 instead of setting the text
                                // itself.
                                Map<String,Object> mLRMap = new HashMap<>();
                                mLRMap.put("TimeTipText",vTimeTipText);
                                mLRMap.put("TimeMap",mTimeMap);
                                mLRMap.put("TimeTip",mTimeTip);
                                Message mMessage = new Message();
                                mMessage.what = 2;
                                mMessage.obj = mLRMap;
                                mHandler.sendMessage(mMessage);
                            }
                        };
                        // Starts immediately and repeats every 1000 ms until onDestroy cancels it.
                        mQiangGuoTimer.schedule(mTimerTask,0,1000);
                    }
                    ImageView vQiangGuoBtn = (ImageView) helper.getView(R.id.vQiangGouBtn);
                    vQiangGuoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mIntent = new Intent(mContext,EwQiangGuoGoodsActivity.class);
                            startActivity(mIntent);
                        }
                    });
                    RecyclerView mQiangTimeRv = helper.getView(R.id.qiang_guo_time_rv);
                    BaseRecyclerAdapter mTimeBaseRecyclerAdapter = new BaseRecyclerAdapter<QiangGuo>(mContext,iQiangGuoList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, QiangGuo item) {
                            TextView vDay = holder.getTextView(R.id.day);
                            TextView vTimestr = holder.getTextView(R.id.timestr);
                            vDay.setText(item.Day);
                            vTimestr.setText(item.Name);
                            // The selected slot is matched by QiangGuoId and drawn in the primary
                            // colour; the others use the normal text colours.
                            if (iSelectQiangGuoObj.QiangGuoId == item.QiangGuoId){
                                vDay.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                                vTimestr.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            }else{
                                vDay.setTextColor(mContext.getResources().getColor(R.color.colorText));
                                vTimestr.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                            }
                        }
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_qiang_guo_time;
                        }
                    };
                    // Nested scrolling and focus are turned off so the outer list keeps control of
                    // scrolling and is not moved to this inner grid.
                    mQiangTimeRv.setLayoutManager(new GridLayoutManager(mContext,4));
                    mQiangTimeRv.setNestedScrollingEnabled(false);
                    mQiangTimeRv.setFocusable(false);
                    mQiangTimeRv.setAdapter(mTimeBaseRecyclerAdapter);
                    mTimeBaseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Tapping a slot stores its id and refetches; the response replaces
                            // the sale slot's data and rebinds this whole row with the new
                            // selection.
                            mQiangGuoId = iQiangGuoList.get(position).QiangGuoId;
                            mLoadingRedDialog.show();
                            getQiangGuoGoodsList();
                        }
                    });

                    CustomRecycleView vGoodsRv = (CustomRecycleView) helper.getView(R.id.qiang_guo_goods_rv);
                    BaseRecyclerAdapter mGoodsBaseRecyclerAdapter = new BaseRecyclerAdapter<Goods>(mContext,iQiangGuoGoodsList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Goods item) {
                            ImageView vImage = holder.getImageView(R.id.image);
                            RequestOptions mRequestOptions = new RequestOptions();
                            mRequestOptions.placeholder(R.mipmap.img_blank);
                            Glide.with(mContext).load(item.MainImage).apply(mRequestOptions).into(vImage);
                            holder.getTextView(R.id.name).setText(item.Name);
                            holder.getTextView(R.id.price).setText("￥"+item.Price);
                            TextView vOPriceTv = holder.getTextView(R.id.origin_price);
                            vOPriceTv.setText("￥"+item.OriginPrice);
                            // ORing in the strike-through flag keeps the paint's other flags while
                            // drawing the original price crossed out.
                            vOPriceTv.getPaint().setFlags(vOPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_qiang_guo_goods;
                        }
                    };
                    LinearLayoutManager mLinearLayoutManager2 = new LinearLayoutManager(mContext);
                    mLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                    vGoodsRv.setLayoutManager(mLinearLayoutManager2);
                    mGoodsBaseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                            intent.putExtra("GoodsId",iQiangGuoGoodsList.get(position).GoodsId);
                            startActivity(intent);
                        }
                    });
                    // The footer view is added only when the wrapper is created, so rebinding does
                    // not stack footers; later binds just point the wrapper at the new goods
                    // adapter.
                    if(mQiangGuoHeaderAndFooterWrapper == null){
                        mQiangGuoHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mGoodsBaseRecyclerAdapter,getActivity());
                        View mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_textview, null);
                        mQiangGuoHeaderAndFooterWrapper.addFootView(mEmptyView);
                    }else{
                        mQiangGuoHeaderAndFooterWrapper.setAdapter(mGoodsBaseRecyclerAdapter);
                    }
                    vGoodsRv.setAdapter(mQiangGuoHeaderAndFooterWrapper);
                    // The list's updateData callback opens the same sale goods screen as the sale
                    // button.
                    vGoodsRv.setiRecycleView(new CustomRecycleView.IRecycleView() {
                        @Override
                        public void updateData() {
                            Intent mIntent = new Intent(mContext,EwQiangGuoGoodsActivity.class);
                            startActivity(mIntent);
                        }
                    });
                    break;
                }
                case mBrandItem: {
                    String iBrandImg = (String) item.ItemData;
                    ImageView vBrandImage = (ImageView) helper.getView(R.id.brand_image);
                    RequestOptions mRequestOptions = new RequestOptions();
                    mRequestOptions.placeholder(R.mipmap.img_blank);
                    // The brand banner opens the merchant screen when tapped.
                    Glide.with(getActivity()).load(iBrandImg).apply(mRequestOptions).into(vBrandImage);
                    vBrandImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent2 = new Intent(getActivity(), MerchantActivity.class);
                            startActivity(mIntent2);
                        }
                    });
                    break;
                }
                case mHomeLifeItem: {
                    // Each HomeLife entry gets its own slot, inserted by getHomeMessage; the image
                    // and the list's updateData callback both open that entry's detail screen.
                    final HomeLife iHomeLifeObj = (HomeLife) item.ItemData;
                    ImageView vHomeLifeImage = (ImageView) helper.getView(R.id.home_life_image);
                    RequestOptions mRequestOptions2 = new RequestOptions();
                    mRequestOptions2.placeholder(R.mipmap.img_blank);
                    mRequestOptions2.fitCenter();
                    Glide.with(getActivity()).load(iHomeLifeObj.Photo).apply(mRequestOptions2).into(vHomeLifeImage);
                    vHomeLifeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), EwHomeLifeActivity.class);
                            intent.putExtra("HomeLifeId",iHomeLifeObj.HomeLifeId);
                            startActivity(intent);
                        }
                    });

                    LinearLayoutManager mLinearLayoutManager3 = new LinearLayoutManager(getActivity());
                    mLinearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
                    CustomRecycleView vHomeLifeGoodsRv = (CustomRecycleView) helper.getView(R.id.goods_rv);
                    BaseRecyclerAdapter mHomeLifeGoodsBaseRecyclerAdapter = new BaseRecyclerAdapter<Goods>(getContext(),iHomeLifeObj.GoodsList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, final Goods GoodsItem) {
                            ImageView vImage = holder.getImageView(R.id.image);
                            RequestOptions mRequestOptions = new RequestOptions();
                            mRequestOptions.placeholder(R.mipmap.img_blank);
                            Glide.with(getActivity()).load(GoodsItem.MainImage).apply(mRequestOptions).into(vImage);
                            holder.getTextView(R.id.name).setText(GoodsItem.Name);
                            holder.getTextView(R.id.price).setText("￥"+GoodsItem.Price);
                            final ImageView vAddBtn = holder.getImageView(R.id.vAddBtn);
                            LoadingRedDialog mLoadingRedDialog1 = new LoadingRedDialog(mContext);
                            vAddBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cart insert runs first and the fly-to-cart animation
                                    // only in its callback, from the add button toward vCartImage.
                                    MyFun.insGoodsCart(mContext,GoodsItem.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                        @Override
                                        public void callback() {
                                            AnimUtil.addToCart(mContext, vParentView, vCartImage, vAddBtn);
                                        }
                                    });
                                }
                            });

                        }
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_home_life_goods;
                        }
                    };
                    vHomeLifeGoodsRv.setLayoutManager(mLinearLayoutManager3);

                    // Similar reuse as the QiangGuo wrapper, but each HomeLife row view keeps its
                    // own wrapper.
                    if(!(vHomeLifeGoodsRv.getAdapter() instanceof HeaderAndFooterWrapper)){
                        // The current adapter of this row's RecyclerView tells whether it already
                        // has a wrapper; the shared field only holds the wrapper of the row bound
                        // last.
                        mHomeLifeHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mHomeLifeGoodsBaseRecyclerAdapter,getActivity());
                        View mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_textview, null);
                        mHomeLifeHeaderAndFooterWrapper.addFootView(mEmptyView);
                    }else{
                        mHomeLifeHeaderAndFooterWrapper = (HeaderAndFooterWrapper) vHomeLifeGoodsRv.getAdapter();
                        mHomeLifeHeaderAndFooterWrapper.setAdapter(mHomeLifeGoodsBaseRecyclerAdapter);
                    }
                    vHomeLifeGoodsRv.setAdapter(mHomeLifeHeaderAndFooterWrapper);
                    vHomeLifeGoodsRv.setiRecycleView(new CustomRecycleView.IRecycleView() {
                        @Override
                        public void updateData() {
                            Intent intent = new Intent(getActivity(), EwHomeLifeActivity.class);
                            intent.putExtra("HomeLifeId",iHomeLifeObj.HomeLifeId);
                            startActivity(intent);
                        }
                    });

                    mHomeLifeGoodsBaseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                            intent.putExtra("GoodsId",iHomeLifeObj.GoodsList.get(position).GoodsId);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case mEwCategoryItem: {
                    // ItemData is the shared mEwCategoryMap, so this row sees whatever lists
                    // getEwCategoryList last stored.
                    Map<String,Object> mEwCategoryDataMap = (Map<String,Object>) item.ItemData;
                    List<EwCategory> mEwCategoryTabList = ( List<EwCategory>) mEwCategoryDataMap.get("EwCategoryList");
                    TabLayout vTabLayout = (TabLayout) helper.getView(R.id.tab);
                    // Tabs are built only while this row's TabLayout is empty, and each pass adds
                    // the same names to the pinned TabLayout with the index as tag, keeping both
                    // layouts in step.
                    if (vTabLayout.getTabCount() == 0) {
                        for (int i = 0; i < mEwCategoryTabList.size(); i ++){
                            vTabLayout.addTab(vTabLayout.newTab().setText(mEwCategoryTabList.get(i).Name).setTag(i));
                            mFixedEwCategoryTabLayout.addTab(mFixedEwCategoryTabLayout.newTab().setText(mEwCategoryTabList.get(i).Name).setTag(i));
                        }
                        vTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                int tabIndex = (int) tab.getTag();
                                selectItemTab(tabIndex);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    }
                    // Brings the in-list tabs in line with mSelectTab after a pinned tab changed
                    // it; the select fires selectItemTab, which returns at once because the index
                    // already matches.
                    if (!vTabLayout.getTabAt(mSelectTab).isSelected())
                        vTabLayout.getTabAt(mSelectTab).select();
                    final List<EwCategory> mChildEwCategoryList = (List<EwCategory>) mEwCategoryDataMap.get("ChildEwCategoryList");
                    RecyclerView vChildEwCategoryRv = (RecyclerView) helper.getView(R.id.rv);
                    final BaseRecyclerAdapter childEwCategoryAdapter = new BaseRecyclerAdapter<EwCategory>(getActivity(),mChildEwCategoryList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, EwCategory item) {
                            TextView vText = holder.getTextView(R.id.text);
                            vText.setText(item.Name);
                            // The child whose id equals mChildEwCategoryId is drawn in the primary
                            // colour.
                            if (mChildEwCategoryId == item.EwCategoryId){
                                vText.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            }else {
                                vText.setTextColor(getActivity().getResources().getColor(R.color.colorText));
                            }
                        }
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_child_ewcategory;
                        }
                    };
                    vChildEwCategoryRv.setLayoutManager(new GridLayoutManager(getActivity(),4));
                    vChildEwCategoryRv.setNestedScrollingEnabled(false);
                    vChildEwCategoryRv.setHasFixedSize(true);
                    vChildEwCategoryRv.setAdapter(childEwCategoryAdapter);
                    childEwCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Tapping a child restarts paging on that category: it recolours the
                            // grid, scrolls the category row to the top and loads goods page 0.
                            mChildEwCategoryId = mChildEwCategoryList.get(position).EwCategoryId;
                            mPageNo = 0;
                            childEwCategoryAdapter.notifyDataSetChanged();
                            int mEwCategoryIndex = MyFun.getHomeListIndex(mHomeList,mEwCategoryItem);
                            MyKtFun myKtFun = new MyKtFun();
                            myKtFun.moveToPosition(mHomeLinearLayoutManager,mHomeLRv,mEwCategoryIndex);
                            mLoadingRedDialog.show();
                            getGoodsList();
                        }
                    });

                    break;
                }
                case mGoodsItem: {
                    // A goods row holds up to two products under Goods1 and Goods2; a null side is
                    // hidden, as in the last row of an odd-length page.
                    final Map<String,Goods> mGoodsMap = (Map<String, Goods>) item.ItemData;
                    final Goods iGoods1 = mGoodsMap.get("Goods1");
                    final Goods iGoods2 = mGoodsMap.get("Goods2");
                    LinearLayout mGoodsLayout1 = (LinearLayout) helper.getView(R.id.goods_1);
                    LinearLayout mGoodsLayout2 = (LinearLayout) helper.getView(R.id.goods_2);
                    if (iGoods1 != null){
                        mGoodsLayout1.setVisibility(View.VISIBLE);
                        ImageView vImage1 = (ImageView) helper.getView(R.id.image1);
                        RequestOptions mRequestOptions = new RequestOptions();
                        mRequestOptions.placeholder(R.mipmap.img_blank);
                        Glide.with(getActivity()).load(iGoods1.MainImage).apply(mRequestOptions).into(vImage1);
                        helper.setText(R.id.name1,iGoods1.Name);
                        helper.setText(R.id.price1,"￥"+iGoods1.Price);
                        TextView vOPriceTv1 = (TextView) helper.getView(R.id.origin_price1);
                        vOPriceTv1.setText("￥"+iGoods1.OriginPrice);
                        vOPriceTv1.getPaint().setFlags(vOPriceTv1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        final ImageView iAddGoodsBtn1 = (ImageView) helper.getView(R.id.vAddBtn1);
                        iAddGoodsBtn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyFun.insGoodsCart(mContext,iGoods1.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                    @Override
                                    public void callback() {
                                        AnimUtil.addToCart(mContext, vParentView, vCartImage, iAddGoodsBtn1);
                                    }
                                });
                            }
                        });
                        mGoodsLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                                intent.putExtra("GoodsId",iGoods1.GoodsId);
                                startActivity(intent);
                            }
                        });
                    }else{
                        mGoodsLayout1.setVisibility(View.GONE);
                    }
                    if (iGoods2 != null){
                        mGoodsLayout2.setVisibility(View.VISIBLE);
                        ImageView vImage2 = (ImageView) helper.getView(R.id.image2);
                        RequestOptions mRequestOptions = new RequestOptions();
                        mRequestOptions.placeholder(R.mipmap.img_blank);
                        Glide.with(getActivity()).load(iGoods2.MainImage).apply(mRequestOptions).into(vImage2);
                        helper.setText(R.id.name2,iGoods2.Name);
                        helper.setText(R.id.price2,"￥"+iGoods2.Price);
                        TextView vOPriceTv2 = (TextView) helper.getView(R.id.origin_price2);
                        vOPriceTv2.setText("￥"+iGoods2.OriginPrice);
                        vOPriceTv2.getPaint().setFlags(vOPriceTv2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        final ImageView iAddGoodsBtn2 = (ImageView) helper.getView(R.id.vAddBtn2);
                        iAddGoodsBtn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyFun.insGoodsCart(mContext,iGoods2.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                    @Override
                                    public void callback() {
                                        AnimUtil.addToCart(mContext, vParentView, vCartImage, iAddGoodsBtn2);
                                    }
                                });
                            }
                        });
                        mGoodsLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), EwGoodsDetailActivity.class);
                                intent.putExtra("GoodsId",iGoods2.GoodsId);
                                startActivity(intent);
                            }
                        });
                    }else{
                        mGoodsLayout2.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stores a new position in the app-wide fields and reloads the home screen from page 0; an
     * empty city keeps the previous one.
     */
    private void updStorehouse(double vLat, double vLng, String vAdress, String vCity){
        mPageNo = 0;
        MyApplication.mLat = vLat;
        MyApplication.mLng = vLng;
        if (!"".equals(vCity)){
            MyApplication.mCity = vCity;
        }
        getHomeMessage();
    }

    /**
     * Handles a tap on the in-list tabs. mSelectTab is set before the pinned tab is selected, so
     * the pinned listener's selectFixedTab sees the same index and returns rather than loading
     * twice. It then scrolls to the category row and loads the children of the chosen category.
     */
    private void selectItemTab(int tabIndex){
        if (mSelectTab != tabIndex) {
            mLoadingRedDialog.show();
            mPageNo = 0;
            mSelectTab = tabIndex;
            mFixedEwCategoryTabLayout.getTabAt(mSelectTab).select();
            int mEwCategoryIndex = MyFun.getHomeListIndex(mHomeList,mEwCategoryItem);
            MyKtFun myKtFun = new MyKtFun();
            myKtFun.moveToPosition(mHomeLinearLayoutManager,mHomeLRv,mEwCategoryIndex);
            getEwCategoryList(mEwCategoryList.get(mSelectTab).EwCategoryId);
        }
    }

    /**
     * Handles a tap on the pinned tabs: rebinding the category row makes convert select the
     * matching in-list tab, whose listener then no-ops because mSelectTab is already updated.
     */
    private void selectFixedTab(int tabIndex) {
        if (mSelectTab != tabIndex) {
            mLoadingRedDialog.show();
            mPageNo = 0;
            mSelectTab = tabIndex;
            int mEwCategoryIndex = MyFun.getHomeListIndex(mHomeList,mEwCategoryItem);
            mHomeAdapter.notifyItemChanged(mEwCategoryIndex);
            MyKtFun myKtFun = new MyKtFun();
            myKtFun.moveToPosition(mHomeLinearLayoutManager,mHomeLRv,mEwCategoryIndex);
            getEwCategoryList(mEwCategoryList.get(mSelectTab).EwCategoryId);
        }
    }

    /**
     * Returns the index of the first slot with the given type, or -1 when none is present.
     */
    private int getHomeListIndex(int mItemType){
        for (int i = 0; i < mHomeList.size(); i++){
            if (mHomeList.get(i).Type == mItemType){
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes data into the first slot of the given type only; when no slot of that type is in the
     * list, nothing changes.
     */
    private void updHomeList(Object data, int itemType){
        for (int i = 0; i < mHomeList.size(); i++){
            if (mHomeList.get(i).Type == itemType){
                mHomeList.get(i).ItemData = data;
                break;
            }
        }
    }

    /***********下面是网络数据 开始************/

    private void getHomeMessage(){
        // The c and a parameters pick the server action, and the stored position goes with it; the
        // response chooses the storehouse for that point.
        Map<String,String> mParams = new HashMap<>();
        mParams.put("c","ewangBk");
        mParams.put("a","getHomeMessage");
        mParams.put("Lng",""+MyApplication.mLng);
        mParams.put("Lat",""+MyApplication.mLat);
        String mRequestUrl = MyComonFunction.getUrl(mParams);
        Log.i("hjk_log",mRequestUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, mRequestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Loading indicators are cleared before parsing so they disappear whether
                        // the response succeeds, fails or does not parse.
                        mLoadingRedDialog.dismiss();
                        MyFun.hideLoadLayout(vLoadLayout);
                        vRefreshLayout.finishRefresh();
                        try {
                            // A non-zero error field is shown as the code followed by errorname,
                            // and nothing on screen is changed.
                            int mError = Integer.parseInt(response.getString("error"));
                            String mErrorName = response.getString("errorname");
                            if (mError !=0){
                                Toast.makeText(getActivity(), mError+mErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            StoreHouse mStoreHouse = GsonUtils.fromJson(response.getString("StoreHouseObj"),StoreHouse.class);
                            MyApplication.mStorehouseId = mStoreHouse.StorehouseId;
                            mStorehouseId = mStoreHouse.StorehouseId;
                            // A storehouse with ShopId 0 swaps in the no-shop layout and stops, so
                            // the rows and the follow-up requests are skipped.
                            if (mStoreHouse.ShopId == 0){
                                vNoShopLayout.setVisibility(View.VISIBLE);
                                vContentLayout.setVisibility(View.GONE);
                                return;
                            }
                            vNoShopLayout.setVisibility(View.GONE);
                            vContentLayout.setVisibility(View.VISIBLE);

                            // The banner slot receives only the image URLs, in server order.
                            List<CycleImage> mCycleImageList = GsonUtils.fromJson(response.getString("CycleImageList"),new TypeToken<List<CycleImage>>(){}.getType());//把返回来的数据封装成泛型
                            List<String> mEwCycleImageList = new ArrayList<>();
                            for (int i = 0; i < mCycleImageList.size(); i++){
                                mEwCycleImageList.add(mCycleImageList.get(i).CycleImage);
                            }
                            updHomeList(mEwCycleImageList,mCycleImageItem);

                            List<EwCategory> mEwCategoryList = GsonUtils.fromJson(response.getString("EwCategoryList"),new TypeToken<List<EwCategory>>(){}.getType());
                            // The top categories from this response feed the big shortcut pager;
                            // the category tab row is filled separately by getEwCategoryList.
                            updHomeList(mEwCategoryList,mBShortcutItem);

                            List<Notice> mNoticeList = GsonUtils.fromJson(response.getString("NoticeList"),new TypeToken<List<Notice>>(){}.getType());
                            List<String> mStringNoticeList = new ArrayList<>();
                            for (int i = 0; i < mNoticeList.size(); i++){
                                mStringNoticeList.add(mNoticeList.get(i).Name);
                            }
                            updHomeList("http://cdn.shop.example/uploads/Shop/2018-10-04/1538663115_1229502158.gif",mGgItem);

                            updHomeList(response.getString("HomeBrandPhoto"),mBrandItem);

                            List<HomeLife> mHomeLifeList = GsonUtils.fromJson(response.getString("HomeLifeList"),new TypeToken<List<HomeLife>>(){}.getType());
                            // Rebuilds the HomeLife rows at the place of the first old one.
                            // Example: banner, shortcuts, sale, L1, L2, category gives index 3;
                            // both old rows are removed, then new A, B, C are each inserted at 3
                            // in reverse so they end up A, B, C before the category row. With no
                            // HomeLife rows left, the category row's index is used.
                            int mEwCategoryIndex4 = getHomeListIndex(mHomeLifeItem);
                            if (mEwCategoryIndex4 != -1){
                                mHomeList.remove(mEwCategoryIndex4);
                                while (true) {
                                    int mHomeLifeIndex = getHomeListIndex(mHomeLifeItem);
                                    if (mHomeLifeIndex == -1) {
                                        break;
                                    }
                                    mHomeList.remove(mHomeLifeIndex);
                                }
                            }else{
                                mEwCategoryIndex4 = getHomeListIndex(mEwCategoryItem);
                            }
                            for (int i = mHomeLifeList.size()-1; i >= 0; i--){
                                mHomeList.add(mEwCategoryIndex4,new HomeItem(mHomeLifeList.get(i),mHomeLifeItem));
                            }

                            mHomeAdapter.notifyDataSetChanged();

                            // The sale row and the categories load next; -1 asks getEwCategoryList
                            // for the top-level list.
                            getQiangGuoGoodsList();
                            getEwCategoryList(-1);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingRedDialog.dismiss();
                        MyFun.hideLoadLayout(vLoadLayout);
                        vRefreshLayout.finishRefresh();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // 20-second timeout, one retry, and a backoff multiplier of 1, so the retry waits just as
        // long.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,1,1f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Loads up to 10 goods for the sale slot in mQiangGuoId (0 before any tap) and stores the
     * result in the sale slot, replacing its map.
     */
    private void getQiangGuoGoodsList(){
        Map<String,String> mParams = new HashMap<>();
        mParams.put("c","ewangBk");
        mParams.put("a","getQiangGuoGoodsList");
        mParams.put("GoodsCount","10");
        mParams.put("StorehouseId",""+mStorehouseId);
        mParams.put("QiangGuoId",""+mQiangGuoId);
        String mRequestUrl = MyComonFunction.getUrl(mParams);
        Log.i("hjk_log",mRequestUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, mRequestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingRedDialog.dismiss();
                        try {
                            int mError = Integer.parseInt(response.getString("error"));
                            String mErrorName = response.getString("errorname");
                            if (mError !=0){
                                Toast.makeText(getActivity(), mError+mErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Map<String,Object> mQiangGuoMap = new HashMap<>();
                            QiangGuo mSelectQiangGuoObj = GsonUtils.fromJson(response.getString("SelectQiangGuoObj"),QiangGuo.class);
                            mQiangGuoMap.put("SelectQiangGuoObj",mSelectQiangGuoObj);
                            List<QiangGuo> mQiangGuoList = GsonUtils.fromJson(response.getString("QiangGuoList"),new TypeToken<List<QiangGuo>>(){}.getType());
                            mQiangGuoMap.put("QiangGuoList",mQiangGuoList);
                            List<Goods> mQiangGuoGoodsList = GsonUtils.fromJson(response.getString("QiangGuoGoodsList"),new TypeToken<List<Goods>>(){}.getType());
                            mQiangGuoMap.put("QiangGuoGoodsList",mQiangGuoGoodsList);
                            updHomeList(mQiangGuoMap,mQiangGuoItem);

                            mHomeAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingRedDialog.dismiss();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,1,1f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Works in two modes: -1 loads the top-level tabs and then calls itself with the first
     * category's id; any other id loads that category's children, stores them in the category row
     * and fetches goods page 0 for the first child.
     */
    private void getEwCategoryList(final int vEwCategoryId){
        Map<String,String> mParams = new HashMap<>();
        mParams.put("c","ewang");
        mParams.put("a","getEwCategoryList");
        mParams.put("EwCategoryId",""+vEwCategoryId);
        mParams.put("StorehouseId",""+mStorehouseId);
        String mRequestUrl = MyComonFunction.getUrl(mParams);
        Log.i("HJK-LOG",mRequestUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, mRequestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int mError = Integer.parseInt(response.getString("error"));
                            String mErrorName = response.getString("errorname");
                            if (mError !=0){
                                Toast.makeText(getActivity(), mError+mErrorName, Toast.LENGTH_SHORT).show();
                                mLoadingRedDialog.dismiss();
                                return;
                            }
                            List<EwCategory> mEwCategoryList = GsonUtils.fromJson(response.getString("EwCategoryList"),new TypeToken<List<EwCategory>>(){}.getType());
                            if (vEwCategoryId == -1){
                                if (mEwCategoryList.size() > 0){
                                    // The first top-level id is stored in mChildEwCategoryId just
                                    // so it can be passed to the recursive call; the child
                                    // response then overwrites it with the first child's id.
                                    mChildEwCategoryId = mEwCategoryList.get(0).EwCategoryId;
                                    mSelectTab = 0;
                                    if (mFixedEwCategoryTabLayout.getTabCount() > 0){
                                        mFixedEwCategoryTabLayout.getTabAt(0).select();
                                    }
                                    getEwCategoryList(mChildEwCategoryId);
                                }
                                // The row data is refreshed only once the child request answers,
                                // which calls updHomeList and rebinds the row; an empty top-level
                                // list chains no request.
                                mEwCategoryMap.put("EwCategoryList",mEwCategoryList);
                                // The qualified name reaches the field, because the local list of
                                // the same name shadows it here.
                                MainNewHomeFragment.this.mEwCategoryList.clear();
                                MainNewHomeFragment.this.mEwCategoryList.addAll(mEwCategoryList);
                            }else{
                                // Children replace the previous ones in the shared map; the first
                                // child becomes the one whose goods are listed.
                                mEwCategoryMap.put("ChildEwCategoryList",mEwCategoryList);
                                if (mEwCategoryList.size() > 0)
                                    mChildEwCategoryId = mEwCategoryList.get(0).EwCategoryId;
                                mEwCategoryMap.put("TabSelectIndex",0);
                                updHomeList(mEwCategoryMap,mEwCategoryItem);
                                int mEwCategoryIndex1 = getHomeListIndex(mEwCategoryItem);
                                mHomeAdapter.notifyItemChanged(mEwCategoryIndex1);
                                getGoodsList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingRedDialog.dismiss();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,1,1f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Loads page mPageNo of mPageCount goods for mChildEwCategoryId and appends them to the end of
     * the home list as two-product rows.
     */
    private void getGoodsList(){
        Map<String,String> mParams = new HashMap<>();
        mParams.put("c","ewang");
        mParams.put("a","getGoodsList");
        mParams.put("EwCategoryId",""+mChildEwCategoryId);
        mParams.put("StorehouseId",""+mStorehouseId);
        mParams.put("PageNo",""+mPageNo);
        mParams.put("PageCount",""+mPageCount);
        String mRequestUrl = MyComonFunction.getUrl(mParams);
        Log.i("HJK-LOG",mRequestUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, mRequestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mLoadingRedDialog.dismiss();
                            int mError = Integer.parseInt(response.getString("error"));
                            String mErrorName = response.getString("errorname");
                            if (mError !=0){
                                Toast.makeText(getActivity(), mError+mErrorName, Toast.LENGTH_SHORT).show();
                                // On failure the page number is only rolled back when loading
                                // more, so the next load-more asks for the same page; a failed
                                // page 0 keeps the existing rows.
                                if (mPageNo > 0){
                                    mPageNo--;
                                    mHomeAdapter.loadMoreFail();
                                }
                                return;
                            }
                            List<Goods> mGoodsList = GsonUtils.fromJson(response.getString("GoodsList"),new TypeToken<List<Goods>>(){}.getType());
                            // Page 0 clears the old goods rows only once the new page has arrived,
                            // so the previous products stay visible until then.
                            if (mPageNo == 0){
                                MyFun.deleteHomeItemByType(mHomeList,mGoodsItem);
                                mHomeAdapter.notifyDataSetChanged();
                            }
                            // A page shorter than mPageCount ends paging; a full page lets the
                            // adapter request the next one.
                            if (mGoodsList.size() < mPageCount){
                                mHomeAdapter.loadMoreEnd();
                            }else{
                                mHomeAdapter.loadMoreComplete();
                            }

                            // two goods per row
                            int mGoodsIndex = 0;
                            // The row count is the page length divided by two, rounded up: 7 goods
                            // give 4 rows, with Goods2 null in the last.
                            if (mGoodsList.size() % 2 == 0){
                                mGoodsIndex = mGoodsList.size()/2;
                            }else {
                                mGoodsIndex = (mGoodsList.size()/2)+1;
                            }
                            for (int i = 0; i < mGoodsIndex; i++){
                                Map<String,Goods> mHomeGoodsMap = new HashMap<>();
                                int mIndex1 = i*2;
                                int mIndex2 = i*2+1;

                                if (mIndex1 < mGoodsList.size()){
                                    mHomeGoodsMap.put("Goods1",mGoodsList.get(mIndex1));
                                }else{
                                    mHomeGoodsMap.put("Goods1",null);
                                }
                                if (mIndex2 < mGoodsList.size()){
                                    mHomeGoodsMap.put("Goods2",mGoodsList.get(mIndex2));
                                }else{
                                    mHomeGoodsMap.put("Goods2",null);
                                }
                                mHomeList.add(new HomeItem(mHomeGoodsMap,mGoodsItem));
                                // Rows are announced one by one as they are appended, so earlier
                                // rows are not rebound.
                                mHomeAdapter.notifyItemInserted(mHomeList.size()-1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPageNo > 0){
                                mPageNo--;
                                mHomeAdapter.loadMoreFail();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingRedDialog.dismiss();
                        if (mPageNo > 0){
                            mPageNo--;
                            mHomeAdapter.loadMoreFail();
                        }
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,1,1f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /*****************下面是eventbus**************/

    @Subscribe
    public void onEventMainThread(BusEvent event){
        int vAct = event.getAct();
        switch (vAct){
            case 1001:
                int vTag = (int) event.getObj();
                Object obj2 = event.getObj2();
                if (vTag == 100){
                    SystemAddress mSystemAddress = (SystemAddress) obj2;
                    updStorehouse(mSystemAddress.Lat,mSystemAddress.Lng,mSystemAddress.Name,mSystemAddress.City);
                }else if (vTag == 101){
                    UserAddress mUserAddress = (UserAddress) obj2;
                    updStorehouse(mUserAddress.lat,mUserAddress.lng,mUserAddress.Address,mUserAddress.City);
                }
                break;
            case 21:
                new MyKtFun().getEwShopCartCount(getActivity(),vCartBtn);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from EventBus to match initView, and cancels the countdown timer so it stops
     * posting ticks to the Handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mHomeAdapter != null && ((HomeListAdapter) mHomeAdapter).mQiangGuoTimer != null){
            ((HomeListAdapter) mHomeAdapter).mQiangGuoTimer.cancel();
            ((HomeListAdapter) mHomeAdapter).mQiangGuoTimer = null;
        }
    }

    public void removeView(View mView){
    }
}
