/*
 * Shows a scrolling shop home page as one list of typed rows, filled from JSON responses to
 * requests queued through Volley. Start-up or a chosen address sets the location. getHomeMessage
 * then loads the storehouse and the banner, shortcut and life rows, and starts
 * getEwCategoryList(-1). That call loads the top categories, chains to the first one's children
 * and then to getGoodsList, which appends goods two per row and pages on load-more. The nested
 * HomeListAdapter binds each row type, and both tab bars and the child grid lead back into the
 * same request chain. A main-thread Handler takes scroll offsets and countdown ticks and uses them
 * to animate the toolbar and the timer text.
 */
package com.zendatra.bjt.ewactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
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
import com.zendatra.bjt.test.fragment.MainNewHomeFragment;
import com.zendatra.bjt.tkactivity.NoticeListActivity;
import com.zendatra.bjt.tkactivity.SelectAddressActivity;
import com.zendatra.bjt.tkactivity.UserPayForShopActivity;
import com.zendatra.bjt.tkfragment.HomeBkFragment;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the toolbar buttons. It is also its own global layout
 * listener, added after a successful home load so the cart button can be measured once. State
 * shared by all requests lives in fields. mHomeList is the row list the adapter reads.
 * mStorehouseId and mChildEwCategoryId choose what the goods request asks for. mPageNo and
 * mSelectTab track paging and the chosen top category.
 */
public class EwHomeActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener,View.OnClickListener {
    /**
     * Row type ids. Each is registered to a layout in HomeListAdapter and stored in HomeItem.Type.
     * getHomeListIndex and updHomeList stop at the first row with a given type, so a type that
     * appears twice is only found at its first row.
     */
    private static final int mCycleImageItem=1;
    private static final int mBShortcutItem=2;
    private static final int mSShortcutItem=3;
    private static final int mMarqueeItem=4;
    private static final int mGgItem=5;
    private static final int mQiangGuoItem=6;
    private static final int mBrandItem=7;
    private static final int mHomeLifeItem=8;
    private static final int mEwCategoryItem=9;
    private static final int mGoodsItem=10;
    /**
     * Shown before tab, child category and flash-sale requests, and closed by the matching
     * response or error handler. getHomeMessage also dismisses it.
     */
    private LoadingRedDialog mLoadingRedDialog;
    private RecyclerView mHomeLRv;
    private LinearLayoutManager mHomeLinearLayoutManager;
    private BaseMultiItemQuickAdapter mHomeAdapter;
    /**
     * Built on the first bind of the flash-sale row, when the footer view is added. Later binds
     * only swap in the new inner adapter, so that footer is added once and kept.
     */
    private HeaderAndFooterWrapper mQiangGuoHeaderAndFooterWrapper=null;
    private HeaderAndFooterWrapper mHomeLifeHeaderAndFooterWrapper=null;
    private View mEmptyView=null;
    /**
     * The same list object is handed to mHomeAdapter, so every change here must be followed by a
     * notify call on the adapter before the screen updates. The order is: the seeded rows from
     * initPage, life rows inserted just before the category row, then goods rows appended at the
     * end.
     */
    private LinkedList<HomeItem> mHomeList;
    /**
     * Zero-based goods page. A reload resets it to 0 so that getGoodsList clears the old goods
     * rows. Load-more raises it, and the goods error handler lowers it again when that page fails.
     */
    private int mPageNo=0;
    /**
     * Page size sent to the server. A response shorter than this tells the adapter there is
     * nothing more to load.
     */
    private int mPageCount=10;
    /**
     * Used until the first home response replaces it with the storehouse returned by the server.
     */
    private int mStorehouseId=1;
    private int mQiangGuoId=0;
    /**
     * One map instance is reused as the category row's data. EwCategoryList holds the top
     * categories, ChildEwCategoryList holds the children of the selected one, and TabSelectIndex
     * is reset to 0 with each child load.
     */
    private Map<String,Object> mEwCategoryMap=new HashMap<>();
    /**
     * Child category whose goods getGoodsList requests. The child grid also colors the label with
     * this id as the selected one.
     */
    private int mChildEwCategoryId=0;
    /**
     * Starts in dp and is converted to pixels in place by initPage. Running initPage twice would
     * convert the value twice.
     */
    private int mCycleImageHeight=145;
    /**
     * Second copy of the category tabs, pinned at the top of the screen. The scroll handler shows
     * it once the tab row inside the list has scrolled away. Its tabs are added during the first
     * bind of the category row.
     */
    private TabLayout mFixedEwCategoryTabLayout;
    private RelativeLayout vContentLayout;
    private RelativeLayout vCartBtn;
    private RelativeLayout vFixedTabLayout;
    private List<EwCategory> mEwCategoryList=new ArrayList<>();
    private ImageView vLocationImage;
    private TextView vLocationText;
    private LinearLayout vLocationBtn;
    private LinearLayout vToolbar;
    private ImageView vCartImage;
    private ImageView vScanBtn;
    private ImageView vMsgBtn;
    private LinearLayout vParentView;
    private RelativeLayout vSearchBtn;
    private LinearLayout vSearchLayout;
    private LinearLayout vNoShopLayout;
    /**
     * Search bar animation values, all in pixels and set by initPage: slide right by 72dp, rise by
     * 44dp, start at the screen width minus 24dp, narrow by 144dp. The toolbar starts at 100dp
     * plus the status bar height.
     */
    private int mSearchTranX=0;
    private int mSearchTranY=0;
    private int mSearchStartW=0;
    private int mSearchScaleX=0;
    private int mSearchLayoutH=0;
    private SmartRefreshLayout vRefreshLayout;
    private RelativeLayout vLoadLayout;
    /**
     * Horizontal distance used to slide the floating cart button. It is computed once in
     * onGlobalLayout and used by event acts 34 and 35.
     */
    private int mCartMoveDistance=0;
    private ImageView vBackBtn;
    /**
     * True once the toolbar has reached its fully collapsed state. The scroll handler then skips
     * repeated layout work while the list keeps scrolling down.
     */
    private boolean mTranFinish=false;
    private int mScrollTop=0;
    /**
     * Index of the chosen top category, shared by both tab bars. The select methods compare
     * against it to ignore repeated selections.
     */
    private int mSelectTab=0;
    public static MainNewHomeFragment newInstance() {
        Bundle bundle = new Bundle();
        MainNewHomeFragment fragment = new MainNewHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Seeds the four rows the page starts with, so updHomeList and getHomeListIndex have targets
     * before any data arrives. It must run before initView, which hands mHomeList to the adapter.
     * Each seed row carries null data, and convert skips null data, so these rows show nothing
     * until a response fills them.
     */
    public void initPage(){
        mCycleImageHeight=MyComonFunction.dip2px(this,mCycleImageHeight);
        mHomeList=new LinkedList<>();
        mHomeList.add(new HomeItem(null,mCycleImageItem));
        mHomeList.add(new HomeItem(null,mBShortcutItem));
        mHomeList.add(new HomeItem(null,mHomeLifeItem));
        mHomeList.add(new HomeItem(null,mEwCategoryItem));
        mSearchTranX= DensityUtil.dp2px(this,72);
        mSearchTranY=-DensityUtil.dp2px(this,44);
        // Start width of the search bar. For example, if dp2px(24) gives 72 px on a 1080 px wide
        // display, the bar starts at 1008 px. At full collapse it is 144dp narrower.
        mSearchStartW=getWindowManager().getDefaultDisplay().getWidth()-DensityUtil.dp2px(this,24);
        mSearchScaleX=DensityUtil.dp2px(this,144);
        mSearchLayoutH=DensityUtil.dp2px(this,100)+SystemUtil.getStatusBarHeight(this);
    }

    /**
     * Stores a new location globally, shows the address text and reloads the whole page from page
     * 0. An empty city string keeps the previous MyApplication.mCity. A null city passes the check
     * and is stored.
     */
    private void updStorehouse(double lat,double lng,String address,String city){
        mPageNo=0;
        MyApplication.mLat=lat;
        MyApplication.mLng=lng;
        if(!"".equals(city)){
            MyApplication.mCity=city;
        }
        vLocationText.setText(address);
        getHomeMessage();
    }
    /**
     * Handles a tab chosen in the tab row inside the list. If the index is unchanged it returns at
     * once. This also ends the round trip when the fixed tab's select() fires its own listener and
     * reaches selectFixedTab, because mSelectTab already holds the index by then. Otherwise it
     * shows the dialog, resets paging, copies the choice to the fixed bar, scrolls the list to the
     * category row and loads that category's children.
     */
    private void selectItemTab(int mSelectTab){
        if(this.mSelectTab==mSelectTab){
            return;
        }
        mLoadingRedDialog.show();
        mPageNo=0;
        this.mSelectTab=mSelectTab;
        mFixedEwCategoryTabLayout.getTabAt(mSelectTab).select();
        int index=MyFun.getHomeListIndex(mHomeList,mEwCategoryItem);
        new MyKtFun().moveToPosition(mHomeLinearLayoutManager,mHomeLRv,index);
        getEwCategoryList(mEwCategoryList.get(this.mSelectTab).EwCategoryId);
    }
    /**
     * Counterpart for the pinned tab bar. It does not select the in-list tab directly. Instead it
     * rebinds the category row, and that bind selects the tab at mSelectTab. The in-list listener
     * then finds the index already stored and returns without a second request.
     */
    private void selectFixedTab(int mSelectTab){
        if(this.mSelectTab==mSelectTab){
            return;
        }
        mLoadingRedDialog.show();
        mPageNo=0;
        this.mSelectTab=mSelectTab;
        int index=MyFun.getHomeListIndex(mHomeList,mEwCategoryItem);
        mHomeAdapter.notifyItemChanged(index);
        new MyKtFun().moveToPosition(mHomeLinearLayoutManager,mHomeLRv,index);
        getEwCategoryList(mEwCategoryList.get(this.mSelectTab).EwCategoryId);
    }

    /**
     * Linear search that returns the index of the first row with the given type, or -1 when there
     * is none. For example, with the seeded list cycle, shortcut, life, category, asking for the
     * category type returns 3.
     */
    private int getHomeListIndex(int itemType){
        for (int i=0;i<mHomeList.size();i++){
            if(mHomeList.get(i).Type==itemType){
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the data of the first row with the given type. Later rows of that type keep their
     * data. When no row has the type, the data is dropped without error. The adapter is not
     * notified, so callers must do that themselves.
     */
    private void updHomeList(Object itemData,int itemType){
        for (int i=0;i<mHomeList.size();i++){
            if(mHomeList.get(i).Type==itemType){
                mHomeList.get(i).ItemData=itemData;
                break;
            }
        }
    }

    /**
     * Loads the page head for the coordinates in MyApplication. Success and failure both dismiss
     * the dialog, hide the load layout and end a pull-to-refresh, so this one response closes
     * start-up, address change and refresh alike. A successful response that has a shop fills the
     * rows and then starts the category chain.
     */
    private void getHomeMessage() {
        Map<String,String> par=new HashMap<>();
        par.put("c","ewangBk");
        par.put("a","getHomeMessage");
        par.put("Lng",""+MyApplication.mLng);
        par.put("Lat",""+MyApplication.mLat);
        String url=MyComonFunction.getUrl(par);
        Log.i("app_log",url);
        JsonObjectRequest MyObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingRedDialog.dismiss();
                        MyFun.hideLoadLayout(vLoadLayout);
                        vRefreshLayout.finishRefresh();
                        try {
                            int error=Integer.parseInt(response.getString("error"));
                            String errorname=response.getString("errorname");
                            if(error==0){
                                // The storehouse id from the response is stored in MyApplication
                                // and in this activity's mStorehouseId field, which the requests
                                // below send.
                                StoreHouse mStoreHouseModel =GsonUtils.fromJson(response.getString("StoreHouseObj"), StoreHouse.class);
                                MyApplication.mStorehouseId=mStoreHouseModel.StorehouseId;
                                mStorehouseId=mStoreHouseModel.StorehouseId;
                                // ShopId 0 means no shop serves this location. The no-shop panel
                                // replaces the content, and the method returns before any row is
                                // filled or the category chain starts. Rows from an earlier load
                                // stay in the list, hidden.
                                if(mStoreHouseModel.ShopId==0){
                                    vNoShopLayout.setVisibility(View.VISIBLE);
                                    vContentLayout.setVisibility(View.GONE);
                                    return;
                                }
                                vNoShopLayout.setVisibility(View.GONE);
                                vContentLayout.setVisibility(View.VISIBLE);
                                //轮播图
                                List<CycleImage> mCycleImageModelList=GsonUtils.fromJson(response.getString("CycleImageList"),new TypeToken<List<CycleImage>>(){}.getType());
                                // Only the image addresses are kept, in server order, because the
                                // banner row binds a plain list of strings.
                                List<String> mList=new ArrayList<>();
                                for(int i=0;i<mCycleImageModelList.size();i++){
                                    mList.add(mCycleImageModelList.get(i).CycleImage);
                                }
                                updHomeList(mList,mCycleImageItem);
                                //分类
                                List<EwCategory> mECategoryModelList=GsonUtils.fromJson(response.getString("EwCategoryList"),new TypeToken<List<EwCategory>>(){}.getType());
                                // The same top category list also becomes the data of the shortcut
                                // pager. The category row gets its own copy later from
                                // getEwCategoryList.
                                updHomeList(mECategoryModelList,mBShortcutItem);
                                //跑马灯
                                List<Notice> mNoticeModelList=GsonUtils.fromJson(response.getString("NoticeList"),new TypeToken<List<Notice>>(){}.getType());
                                List<String> mMarqueeList=new ArrayList<>();
                                for(int i=0;i<mNoticeModelList.size();i++){
                                    mMarqueeList.add(mNoticeModelList.get(i).Name);
                                }
                                String mGgString="http://www.shop.example/uploads/Shop/2018-10-04/1538663115_1229502158.gif";
                                // A fixed image address goes to the first row of the gg type.
                                // updHomeList does nothing if no such row exists in the list.
                                updHomeList(mGgString,mGgItem);
                                //品牌照
                                String mHomeBrandPhoto=response.getString("HomeBrandPhoto");
                                updHomeList(mHomeBrandPhoto,mBrandItem);
                                //生活
                                List<HomeLife> mHomeLifeModelList=GsonUtils.fromJson(response.getString("HomeLifeList"),new TypeToken<List<HomeLife>>(){}.getType());
                                // Removes every existing life row before the new ones go in, so a
                                // refresh replaces the section instead of growing it. The index of
                                // the first removed row is kept as the insertion point.
                                int first = getHomeListIndex(mHomeLifeItem);
                                if(first!=-1){
                                    mHomeList.remove(first);
                                    int next;
                                    while((next = getHomeListIndex(mHomeLifeItem))!=-1){
                                        mHomeList.remove(next);
                                    }
                                }
                                // Inserting in reverse order at the same index leaves the entries
                                // in server order. When no life row remains, the entries go in
                                // just before the category row. initPage seeds one life row so
                                // the first load finds a position.
                                if(first==-1){
                                    first=getHomeListIndex(mEwCategoryItem);
                                }
                                // Worked example: server list [A, B, C] with first = 2. C goes in
                                // at 2, then B at 2, then A at 2. That leaves A, B, C at indexes 2
                                // to 4, and the category row moves to 5.
                                for(int i=mHomeLifeModelList.size()-1;i>=0;i--){
                                    mHomeList.add(first,new HomeItem(mHomeLifeModelList.get(i),mHomeLifeItem));
                                }
                                // One full refresh after all the row edits, because the inserts
                                // and removals shifted the positions of the later rows.
                                mHomeAdapter.notifyDataSetChanged();

                                // -1 asks for the top categories. The response chains to the child
                                // categories and then to the first goods page.
                                getEwCategoryList(-1);
                                // The size of the cart button is read on the next layout pass,
                                // after the content panel has become visible. onGlobalLayout
                                // removes the listener after that one reading.
                                vCartBtn.getViewTreeObserver().addOnGlobalLayoutListener(EwHomeActivity.this);
                            }else{
                                Toast.makeText(EwHomeActivity.this,""+error+errorname,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                MyFun.hideLoadLayout(vLoadLayout);
                vRefreshLayout.finishRefresh();
                Toast.makeText(EwHomeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        // 20 second timeout, one retry, and a backoff multiplier of 1 so the timeout does not
        // grow. All four requests here use this policy.
        MyObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(MyObjectRequest);
    }
    /**
     * Loads up to 10 flash-sale goods for the current storehouse and the session in mQiangGuoId.
     * It packs the chosen session, the session list and the goods into one map under the keys the
     * flash-sale binder reads, and makes that map the flash-sale row's data.
     */
    private void getQiangGuoGoodsList() {
        Map<String,String> par=new HashMap<>();
        par.put("c","ewangBk");
        par.put("a","getQiangGuoGoodsList");
        par.put("GoodsCount","10");
        par.put("StorehouseId",mStorehouseId+"");
        par.put("QiangGuoId",mQiangGuoId+"");
        String url=MyComonFunction.getUrl(par);
        Log.i("app_log",url);
        JsonObjectRequest MyObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingRedDialog.dismiss();
                        try {
                            int error=Integer.parseInt(response.getString("error"));
                            String errorname=response.getString("errorname");
                            if(error==0){
                                Map<String,Object> mMap=new HashMap<>();
                                //选中的抢购
                                mMap.put("SelectQiangGuoObj",GsonUtils.fromJson(response.getString("SelectQiangGuoObj"),QiangGuo.class));
                                //抢购列表
                                mMap.put("QiangGuoList",GsonUtils.fromJson(response.getString("QiangGuoList"),new TypeToken<List<QiangGuo>>(){}.getType()));
                                //抢购商品列表
                                mMap.put("QiangGuoGoodsList",GsonUtils.fromJson(response.getString("QiangGuoGoodsList"),new TypeToken<List<Goods>>(){}.getType()));
                                updHomeList(mMap,mQiangGuoItem);
                                mHomeAdapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(EwHomeActivity.this,""+error+errorname,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(EwHomeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        MyObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(MyObjectRequest);
    }
    /**
     * Serves two steps of one chain. With -1 it loads the top categories, takes the first one's
     * id, selects tab 0 and calls itself with that id. With a real id it stores the children,
     * makes the first child current and requests goods page mPageNo. Example: top list [Fruit id
     * 5, Dairy id 8] leads to a second call with 5; if its children are [12, 13],
     * mChildEwCategoryId becomes 12 before getGoodsList runs.
     */
    private void getEwCategoryList(int ParentEwCategoryId) {
        Map<String,String> par=new HashMap<>();
        par.put("c","ewang");
        par.put("a","getEwCategoryList");
        par.put("EwCategoryId",""+ParentEwCategoryId);
        par.put("StorehouseId",""+mStorehouseId);
        String url=MyComonFunction.getUrl(par);
        Log.i("APP-LOG",url);
        JsonObjectRequest MyObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int error=Integer.parseInt(response.getString("error"));
                            String errorname=response.getString("errorname");
                            if(error==0){
                                List<EwCategory> mEwCategoryModelList=GsonUtils.fromJson(response.getString("EwCategoryList"),new TypeToken<List<EwCategory>>(){}.getType());
                                if(ParentEwCategoryId==-1){
                                    // Needs at least one top category. get(0) on an empty list
                                    // throws IndexOutOfBoundsException, which is not a
                                    // JSONException and so is not caught below.
                                    mChildEwCategoryId=mEwCategoryModelList.get(0).EwCategoryId;
                                    mSelectTab=0;
                                    if(mFixedEwCategoryTabLayout.getTabCount()>0){
                                        mFixedEwCategoryTabLayout.getTabAt(0).select();
                                    }
                                    // The recursive request is queued before the maps below are
                                    // filled. Volley delivers its response later on the main
                                    // thread, so EwCategoryList and mEwCategoryList are already
                                    // set by the time the child response calls notifyItemChanged.
                                    getEwCategoryList(mChildEwCategoryId);
                                    mEwCategoryMap.put("EwCategoryList",mEwCategoryModelList);
                                    mEwCategoryList.clear();
                                    mEwCategoryList.addAll(mEwCategoryModelList);
                                    // The map instance stays the same across reloads. The row
                                    // keeps pointing at it, so later put calls are seen on the
                                    // next bind.
                                    updHomeList(mEwCategoryMap,mEwCategoryItem);
                                }else{
                                    mEwCategoryMap.put("ChildEwCategoryList",mEwCategoryModelList);
                                    // An empty child list keeps the previous mChildEwCategoryId,
                                    // so goods are then requested for the earlier child.
                                    if(mEwCategoryModelList.size()>0){
                                        mChildEwCategoryId=mEwCategoryModelList.get(0).EwCategoryId;
                                    }
                                    mEwCategoryMap.put("TabSelectIndex",0);
                                    // Rebinds only the category row, which rebuilds its child grid
                                    // from the new map contents.
                                    mHomeAdapter.notifyItemChanged(getHomeListIndex(mEwCategoryItem));
                                    // On success this chain does not dismiss the loading dialog
                                    // itself. The dialog shown by a tab change is closed by the
                                    // getGoodsList response.
                                    getGoodsList();
                                }
                            }else{
                                mLoadingRedDialog.dismiss();
                                Toast.makeText(EwHomeActivity.this,""+error+errorname,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            mLoadingRedDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(EwHomeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        MyObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(MyObjectRequest);
    }
    /**
     * Requests one page of goods for mChildEwCategoryId and appends them as rows of two. On page 0
     * all goods rows are deleted first, so a category change or refresh starts clean. Later pages
     * only append.
     */
    private void getGoodsList() {
        Map<String,String> par=new HashMap<>();
        par.put("c","ewangBk");
        par.put("a","getGoodsList");
        par.put("EwCategoryId",""+mChildEwCategoryId);
        par.put("StorehouseId",""+mStorehouseId);
        par.put("PageNo",""+mPageNo);
        par.put("PageCount",""+mPageCount);
        String url=MyComonFunction.getUrl(par);
        Log.i("APP-LOG",url);
        JsonObjectRequest MyObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mLoadingRedDialog.dismiss();
                            int error=Integer.parseInt(response.getString("error"));
                            String errorname=response.getString("errorname");
                            if(error==0){
                                List<Goods> mGoodsModelList=GsonUtils.fromJson(response.getString("GoodsList"),new TypeToken<List<Goods>>(){}.getType());

                                if(mPageNo==0){
                                    Log.i("app-log",""+mGoodsModelList.size());
                                    MyFun.deleteHomeItemByType(mHomeList,mGoodsItem);
                                    mHomeAdapter.notifyDataSetChanged();
                                }
                                // A short page ends load-more and a full page arms it again. With
                                // mPageCount 10, a page of 10 goods calls loadMoreComplete and a
                                // page of 7 calls loadMoreEnd.
                                if(mGoodsModelList.size()<mPageCount){
                                    mHomeAdapter.loadMoreEnd();
                                }else{
                                    mHomeAdapter.loadMoreComplete();
                                }
                                // The number of rows is the goods count divided by 2, rounded up.
                                // Example: 7 goods give 7 % 2 = 1, so 3 + 1 = 4 rows. The fourth
                                // row holds the seventh goods item as Goods1 and a null Goods2,
                                // and the binder hides the empty cell.
                                int mGoodsArrayState=mGoodsModelList.size()%2;
                                int mGoodsArrayCount=0;
                                if(mGoodsArrayState==0){
                                    mGoodsArrayCount=mGoodsModelList.size()/2;
                                }else{
                                    mGoodsArrayCount=mGoodsModelList.size()/2+1;
                                }
                                for (int i = 0; i < mGoodsArrayCount; i++) {
                                    Map<String,Goods> mMap=new HashMap<>();
                                    if(i*2<mGoodsModelList.size()){
                                        mMap.put("Goods1",mGoodsModelList.get(i*2));
                                    }else{
                                        mMap.put("Goods1",null);
                                    }
                                    if(i*2+1<mGoodsModelList.size()){
                                        mMap.put("Goods2",mGoodsModelList.get(i*2+1));
                                    }else{
                                        mMap.put("Goods2",null);
                                    }
                                    mHomeList.add(new HomeItem(mMap,mGoodsItem));
                                    // Each new row is announced alone at its position at the end
                                    // of the list, so the rows above it are not rebound.
                                    mHomeAdapter.notifyItemInserted(mHomeList.size()-1);
                                }

                            }else{
                                Toast.makeText(EwHomeActivity.this,""+error+errorname,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a load-more page is rolled back. mPageNo goes back one, so the next
                // load-more asks for the failed page again. A failed page 0 leaves the old goods
                // rows in place, because they are only deleted on success.
                mLoadingRedDialog.dismiss();
                if(mPageNo>0){
                    mPageNo--;
                    mHomeAdapter.loadMoreFail();
                }
                Toast.makeText(EwHomeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        MyObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(MyObjectRequest);
    }
    private void initData() {

    }
    public void removeView(View view) {

    }
    /**
     * EventBus handler, registered in onCreate and unregistered in onDestroy. Act 21 refreshes the
     * cart count. Acts 34 and 35 slide the floating cart button by mCartMoveDistance. Act 1001
     * carries an address choice: obj is the address kind and obj2 the model. Kind 100 is read as a
     * SystemAddress and kind 101 as a UserAddress, and each leads to a full reload through
     * updStorehouse. Any other kind under 1001 is ignored.
     */
    @Subscribe
    public void onEventMainThread(BusEvent msg){
        switch (msg.getAct()){
            case 21:
                new MyKtFun().getEwShopCartCount(this,vCartBtn);
                break;
            case 34:
                new MyKtFun().showFloatImage(mCartMoveDistance,vCartBtn);
                break;
            case 35:
                new MyKtFun().hideFloatImage(mCartMoveDistance,vCartBtn);
                break;
            case 1001:
                int addressType=(Integer)msg.getObj();
                Object mAddressModel=msg.getObj2();
                if(addressType==100){
                    SystemAddress mSystemAddressModel=(SystemAddress)mAddressModel;
                    updStorehouse(mSystemAddressModel.Lat,mSystemAddressModel.Lng,mSystemAddressModel.Name,mSystemAddressModel.City);
                }else if(addressType==101){
                    UserAddress mUserAddressModel=(UserAddress)mAddressModel;
                    updStorehouse(mUserAddressModel.lat,mUserAddressModel.lng,mUserAddressModel.Address,mUserAddressModel.City);
                }
                break;
        }
    }
    @Override
    public void onGlobalLayout() {
        // Distance from the cart button's centre to the right edge of the screen: screen width
        // minus the button's right edge plus half its width. Example: 1080 px screen, right edge
        // at 1000 and width 120 give 1080 - 1000 + 60 = 140.
        mCartMoveDistance=new MyKtFun().getScreenWidth(this)-vCartBtn.getRight()+vCartBtn.getWidth()/2;
        // Removing the listener keeps the distance from being recomputed on every later layout
        // pass.
        vCartBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
    /**
     * Routes the toolbar clicks. The location button and the location text both need a logged-in
     * user; when mUserId is 0 they open the login flow instead. The scan button starts the scanner
     * for request 8 only when camera permission is already granted. If it is not granted, the tap
     * only asks for it with request code 22.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vMsgBtn:
                startActivity(new Intent(this,NoticeListActivity.class));
                break;
            case R.id.vLocationBtn:
                if (MyApplication.mUserId==0){
                    MyFun.getLogin(this);
                    return;
                }
                startActivity(new Intent(this,SelectAddressActivity.class));
                break;
            case R.id.vLocationText:
                if (MyApplication.mUserId==0){
                    MyFun.getLogin(this);
                    return;
                }
                startActivity(new Intent(this,SelectAddressActivity.class));
                break;
            case R.id.vSearchBtn:
                startActivity(new Intent(this, EwSearchActivity.class));
                break;
            case R.id.vBackBtn:
                finish();;
                break;
            case R.id.vScanBtn:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 22);
                } else {
                    startActivityForResult(new Intent(this, CaptureActivity.class), 8);
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8 is the scanner. A scanned "ShopId=<digits>&PayType=3" opens that shop's
        // payment; any other text is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 8 && data != null) {
            // find() searches anywhere in the scanned text, so a longer link that contains the
            // pair still matches. For example, text ending in ShopId=57&PayType=3 opens payment
            // for shop 57.
            Matcher m = Pattern.compile("ShopId=(\\d+)\\&PayType=3").matcher(data.getStringExtra("codedContent"));
            if (m.find()) {
                Intent intent = new Intent(this, UserPayForShopActivity.class);
                intent.putExtra("ShopId", Integer.parseInt(m.group(1)));
                startActivity(intent);
            }
        }
    }
    /**
     * Multi-type adapter over mHomeList. The constructor maps each row type to a layout. convert
     * builds the row from HomeItem.ItemData, whose runtime type depends on the row: a string list,
     * a category list, a map, a single model or a string. As an inner class it reads and writes
     * the activity's fields directly, so row clicks change paging and category state and start the
     * activity's requests.
     */
    private class HomeListAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>{
        private Context mContext=null;
        /**
         * Created on the first flash-sale bind and then kept. Later binds only reset mStartTime,
         * mEndTime and mTimeTip, which the running task reads every second.
         */
        private Timer mQiangGuoTimer=null;
        private long mStartTime=0;
        private long mEndTime=0;
        private String mTimeTip="";
        private boolean isLoad=false;
        public HomeListAdapter(Context context,List<HomeItem> data){
            super(data);
            this.mContext=context;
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
            int viewType=helper.getItemViewType();
            // Rows whose data is still null, such as the seeded rows before the first response,
            // skip all binding.
            if(item.ItemData==null){
                return;
            }
            switch (viewType){
                case mCycleImageItem:
                    BGABanner bgaBanner=helper.getView(R.id.home_banner);
                    // A new banner adapter is set on every bind. Glide loads each image address
                    // with a blank placeholder.
                    bgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                            RequestOptions requestOptions=new RequestOptions();
                            requestOptions.placeholder(R.mipmap.img_blank);
                            Glide.with(mContext).load(model).apply(requestOptions).into(itemView);
                        }
                    });
                    bgaBanner.setData((List<String>)item.ItemData,null);
                    break;
                case mBShortcutItem:
                    List<EwCategory> iEwCategoryList=(List<EwCategory>)item.ItemData;
                    //初始化ViewPager容器中每页RecyclerView的数据
                    ViewPager viewPager=(ViewPager)helper.getView(R.id.vViewPager);
                    List<View> mCategoryPager= new ArrayList<>();
                    // Ten categories per page in a 5-column grid. Example: 23 categories give
                    // ceil(2.3) = 3 pages. The click handler maps a tap back to the full list with
                    // position + page * 10, so the 4th item on the second page (page 1) is index 3
                    // + 10 = 13.
                    int mPagerCount=(int)Math.ceil((iEwCategoryList.size() * 1.0 / 10));
                    for (int i = 0; i < mPagerCount; i++) {
                        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.item_category_rv, viewPager, false);
                        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
                        final EwCategoryAdapter categoryPagerAdapter=new EwCategoryAdapter(mContext,iEwCategoryList,i,10);
                        recyclerView.setAdapter(categoryPagerAdapter);
                        mCategoryPager.add(recyclerView);
                        final int iPager=i;
                        categoryPagerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent=new Intent(mContext,EwShopCategoryActivity.class);
                                intent.putExtra("EwCategoryObj",iEwCategoryList.get(position+iPager*10));
                                startActivity(intent);
                            }
                        });
                    }
                    viewPager.setAdapter(new HomeBkFragment.HomeCategoryViewPagerAdapter(mContext,mCategoryPager));
                    //添加Indicator
                    final CircleIndicatorView indicatorView=(CircleIndicatorView)helper.getView(R.id.vIndicatorView);
                    // A single page needs no indicator. Otherwise the indicator is tied to the
                    // pager.
                    if (mPagerCount==1){
                        indicatorView.setVisibility(View.GONE);
                    }else {
                        indicatorView.setVisibility(View.VISIBLE);
                        indicatorView.setUpWithViewPager(viewPager);
                    }
                    //分类不超过一行时降低高度
                    if(iEwCategoryList.size()<=5){
                        ViewGroup.LayoutParams layoutParams=viewPager.getLayoutParams();
                        layoutParams.height=MyComonFunction.dip2px(mContext,80);
                        viewPager.setLayoutParams(layoutParams);
                    }else{
                        ViewGroup.LayoutParams layoutParams=viewPager.getLayoutParams();
                        layoutParams.height=MyComonFunction.dip2px(mContext,150);
                        viewPager.setLayoutParams(layoutParams);
                    }
                    break;
                case mSShortcutItem:
                    // Horizontal strip of circle-cropped shortcut icons with their names. The
                    // adapter is rebuilt on each bind.
                    List<Shortcut> mSShortcutList=(List<Shortcut>)item.ItemData;
                    RecyclerView SShortcutRecyclerView=helper.getView(R.id.rv);
                    //商城快捷菜单RecyclerView
                    BaseRecyclerAdapter SShortcutAdapter=new BaseRecyclerAdapter<Shortcut>(mContext,mSShortcutList) {
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.ui_shortcut_s;
                        }

                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Shortcut item) {
                            ImageView imageView = holder.getImageView(R.id.shortcut_image);
                            RequestOptions requestOptions=new RequestOptions();
                            requestOptions.circleCrop();
                            requestOptions.placeholder(R.mipmap.img_blank);
                            Glide.with(mContext).load(item.ShortcutImage).apply(requestOptions).into(imageView);
                            holder.getTextView(R.id.shortcut_text).setText(item.ShortcutName);
                        }
                    };
                    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
                    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    SShortcutRecyclerView.setLayoutManager(linearLayoutManager);
                    SShortcutRecyclerView.setAdapter(SShortcutAdapter);
                    break;
                case mMarqueeItem:
                    // Each bind builds a new marquee factory and starts flipping again.
                    List<String> mMarqueeList=(List<String>)item.ItemData;
                    SimpleMF marqueeFactory=new SimpleMF(mContext);
                    marqueeFactory.setData(mMarqueeList);
                    SimpleMarqueeView marqueeView=helper.getView(R.id.marqueeView);
                    marqueeView.setMarqueeFactory(marqueeFactory);
                    marqueeView.startFlipping();
                    break;
                case mGgItem:
                    String mGgString=(String)item.ItemData;
                    ImageView ggImageView=helper.getView(R.id.img);
                    RequestOptions ggRequestOptions=new RequestOptions();
                    Glide.with(mContext).load(mGgString).apply(ggRequestOptions).into(ggImageView);
                    break;
                // Flash-sale row: a countdown, a grid of sessions, and a horizontal goods strip
                // that opens the full list. The selected session is recoloured in the session
                // grid.
                case mQiangGuoItem:
                    Map<String,Object> map=(Map<String,Object>)item.ItemData;
                    final QiangGuo iSelectQiangGuoObj=(QiangGuo)map.get("SelectQiangGuoObj");
                    final List<QiangGuo> iQiangGuoList=(List<QiangGuo>)map.get("QiangGuoList");
                    final List<Goods> iQiangGuoGoodsList=(List<Goods>)map.get("QiangGuoGoodsList");
                    // Picks what the countdown measures; all times are in seconds. During the
                    // selected session it counts to the end with the label 距结束. Otherwise it
                    // counts to the start with 距开始. Example: start 1000, end 4600, now 2000 gives
                    // a count from 2000 to 4600.
                    long mCurTime=new Date().getTime()/1000;
                    long mCurStartTime=MyComonFunction.dateToStamp(iSelectQiangGuoObj.StartTime);
                    long mCurEndTime=MyComonFunction.dateToStamp(iSelectQiangGuoObj.EndTime);
                    final TextView vTimeTipText=(TextView)helper.getView(R.id.vTimeTipText);
                    if(mCurTime>=mCurStartTime && mCurTime<=mCurEndTime){
                        mStartTime=mCurTime;
                        mEndTime=mCurEndTime;
                        mTimeTip="距结束";
                    }else{
                        mStartTime=mCurTime;
                        mEndTime=mCurStartTime;
                        mTimeTip="距开始";
                    }
                    if(mQiangGuoTimer==null){
                        mQiangGuoTimer=new Timer();
                        // Ticks every second on the Timer thread and advances its own clock by one
                        // instead of reading the wall clock again. Past mEndTime it reports the
                        // time elapsed since the target, with the label 已结束. It never touches
                        // views itself. It posts message 2 with the text view, the time parts and
                        // the label to mHandler, which applies them on the main thread.
                        mQiangGuoTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mStartTime=mStartTime+1;
                                Map<String,String> timeExpend;
                                if (mStartTime>mEndTime){
                                    timeExpend=MyComonFunction.getTimeExpend(mEndTime,mStartTime);
                                    mTimeTip="已结束";
                                }else{
                                    timeExpend=MyComonFunction.getTimeExpend(mStartTime,mEndTime);
                                }
                                Map<String,Object> mMap=new HashMap<>();
                                mMap.put("TimeTipText",vTimeTipText);
                                mMap.put("TimeMap",timeExpend);
                                mMap.put("TimeTip",mTimeTip);
                                Message msg=new Message();
                                msg.what=2;
                                msg.obj=mMap;
                                mHandler.sendMessage(msg);
                            }
                        },0,1000);
                    }
                    ImageView btnQiangGuoGoodsList=helper.getView(R.id.vQiangGouBtn);
                    btnQiangGuoGoodsList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(mContext, EwQiangGuoGoodsActivity.class);
                            startActivity(intent);
                        }
                    });
                    RecyclerView iQiangGuoRecyclerView=helper.getView(R.id.qiang_guo_time_rv);
                    final BaseRecyclerAdapter<QiangGuo> mQiangGuoAdapter=new BaseRecyclerAdapter<QiangGuo>(mContext,iQiangGuoList) {
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_qiang_guo_time;
                        }
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, QiangGuo item) {
                            TextView vDay=holder.getTextView(R.id.day);
                            TextView vTimeStr=holder.getTextView(R.id.timestr);
                            vDay.setText(item.Day);
                            vTimeStr.setText(item.Name);
                            if(iSelectQiangGuoObj.QiangGuoId==item.QiangGuoId){
                                vDay.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                                vTimeStr.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            }else{
                                vDay.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                                vTimeStr.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                            }
                        }
                    };
                    iQiangGuoRecyclerView.setLayoutManager(new GridLayoutManager(mContext,4));
                    iQiangGuoRecyclerView.setNestedScrollingEnabled(false);
                    iQiangGuoRecyclerView.setFocusable(false);
                    iQiangGuoRecyclerView.setAdapter(mQiangGuoAdapter);
                    // Picking a session stores its id and reloads the flash-sale data. The rebind
                    // that follows recolours the grid around the new selection.
                    mQiangGuoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            mQiangGuoId=iQiangGuoList.get(position).QiangGuoId;
                            mLoadingRedDialog.show();
                            getQiangGuoGoodsList();
                        }
                    });
                    CustomRecycleView iQiangGuoGoodsRecyclerView=helper.getView(R.id.qiang_guo_goods_rv);
                    BaseRecyclerAdapter qiangGuoGoodsAdapter=new BaseRecyclerAdapter<Goods>(mContext, iQiangGuoGoodsList) {
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_qiang_guo_goods;
                        }
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Goods item) {
                            ImageView imImg=holder.getImageView(R.id.image);
                            RequestOptions requestOptions=new RequestOptions();
                            requestOptions.placeholder(R.mipmap.img_blank);
                            Glide.with(mContext).load(item.MainImage).apply(requestOptions).into(imImg);
                            holder.getTextView(R.id.name).setText(item.Name);
                            holder.getTextView(R.id.price).setText("￥"+item.Price);
                            TextView vOrginPrice=holder.getTextView(R.id.origin_price);
                            vOrginPrice.setText("￥"+item.OriginPrice);
                            vOrginPrice.getPaint().setFlags(vOrginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    };
                    LinearLayoutManager qiangGuoGoodsLayoutManager =new LinearLayoutManager(mContext);
                    qiangGuoGoodsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    iQiangGuoGoodsRecyclerView.setLayoutManager(qiangGuoGoodsLayoutManager);
                    qiangGuoGoodsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            Intent intent=new Intent(EwHomeActivity.this,EwGoodsDetailActivity.class);
                            intent.putExtra("GoodsId",iQiangGuoGoodsList.get(position).GoodsId);
                            startActivity(intent);
                        }
                    });
                    if(mQiangGuoHeaderAndFooterWrapper ==null){
                        mQiangGuoHeaderAndFooterWrapper =new HeaderAndFooterWrapper(qiangGuoGoodsAdapter,EwHomeActivity.this);
                        View view= LayoutInflater.from(EwHomeActivity.this).inflate(R.layout.ui_textview,null);
                        mQiangGuoHeaderAndFooterWrapper.addFootView(view);
                    }else{
                        mQiangGuoHeaderAndFooterWrapper.setAdapter(qiangGuoGoodsAdapter);
                    }
                    iQiangGuoGoodsRecyclerView.setAdapter(mQiangGuoHeaderAndFooterWrapper);
                    // Scrolling to the end of the goods strip, which raises the updateData
                    // callback, opens the full flash-sale goods list.
                    iQiangGuoGoodsRecyclerView.setiRecycleView(new CustomRecycleView.IRecycleView() {
                        @Override
                        public void updateData() {
                            Intent intent=new Intent(mContext, EwQiangGuoGoodsActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case mBrandItem:
                    String mBrandPhotoStr=(String)item.ItemData;
                    ImageView vImageView=helper.getView(R.id.brand_image);
                    RequestOptions brandRequestOptions=new RequestOptions();
                    brandRequestOptions.placeholder(R.mipmap.img_blank);
                    Glide.with(EwHomeActivity.this).load(mBrandPhotoStr).apply(brandRequestOptions).into(vImageView);
                    vImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(EwHomeActivity.this, MerchantActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                // Each life row shows one section. A banner image opens the section page, and a
                // horizontal goods strip opens goods details. The add button puts an item in the
                // cart. Once MyFun reports success through the callback, an item animates from the
                // button to the cart icon.
                case mHomeLifeItem:
                    final HomeLife iHomeLifeObj=(HomeLife)item.ItemData;
                    ImageView imImg=helper.getView(R.id.home_life_image);
                    RequestOptions homeLifeRequestOptions=new RequestOptions();
                    homeLifeRequestOptions.placeholder(R.mipmap.img_blank);
                    homeLifeRequestOptions.fitCenter();
                    Glide.with(EwHomeActivity.this).load(iHomeLifeObj.Photo).apply(homeLifeRequestOptions).into(imImg);
                    imImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(EwHomeActivity.this, EwHomeLifeActivity.class);
                            intent.putExtra("HomeLifeId",iHomeLifeObj.HomeLifeId);
                            startActivity(intent);
                        }
                    });
                    LinearLayoutManager homeLifeGoodsLayoutManager=new LinearLayoutManager(EwHomeActivity.this);
                    homeLifeGoodsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    RecyclerView mRecyclerView=helper.getView(R.id.goods_rv);
                    BaseRecyclerAdapter<Goods> mBaseRecyclerAdapter=new BaseRecyclerAdapter<Goods>(EwHomeActivity.this,iHomeLifeObj.GoodsList) {
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_home_life_goods;
                        }
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Goods GoodsItem) {
                            ImageView v = holder.getView(R.id.image);
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.placeholder(R.mipmap.img_blank);
                            Glide.with(EwHomeActivity.this).load(GoodsItem.MainImage).apply(requestOptions).into(v);
                            holder.getTextView(R.id.name).setText(GoodsItem.Name);
                            holder.getTextView(R.id.price).setText("￥" + GoodsItem.Price);

                            TextView vOriginPrice = (TextView) holder.getView(R.id.vOriginPrice);
                            // The struck-through original price shows only when it differs from
                            // the current price. When the two are equal it is hidden.
                            if (GoodsItem.Price != GoodsItem.OriginPrice) {
                                vOriginPrice.setVisibility(View.VISIBLE);
                                vOriginPrice.setText("￥" + GoodsItem.OriginPrice);
                                vOriginPrice.setPaintFlags(vOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                vOriginPrice.setVisibility(View.GONE);
                            }

                            final ImageView vAddBtn = holder.getImageView(R.id.vAddBtn);
                            new LoadingRedDialog(mContext);
                            vAddBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MyFun.insGoodsCart(mContext, GoodsItem.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                        @Override
                                        public void callback() {
                                            AnimUtil.addToCart(mContext, vParentView, vCartImage, vAddBtn);
                                        }
                                    });
                                }
                            });
                        }
                    };
                    mRecyclerView.setLayoutManager(homeLifeGoodsLayoutManager);
                    mRecyclerView.setAdapter(mBaseRecyclerAdapter);
                    mBaseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            Intent intent=new Intent(EwHomeActivity.this,EwGoodsDetailActivity.class);
                            intent.putExtra("GoodsId",iHomeLifeObj.GoodsList.get(position).GoodsId);
                            startActivity(intent);
                        }
                    });
                    break;
                // Tabs are built only while the in-list tab bar is empty, so later binds of the
                // same view reuse them and attach the listener only once for that view. The fixed
                // bar is filled at the same time, but only if it is still empty. Keeping both bars
                // in the same order is what lets one tag index serve both.
                case mEwCategoryItem:
                    Map<String,Object> ewCategoryMap=(Map<String,Object>)item.ItemData;
                    final List<EwCategory> mEwCategoryTabList=(List<EwCategory>)ewCategoryMap.get("EwCategoryList");
                    TabLayout ewCategoryTabLayouut=helper.getView(R.id.tab);
                    if(ewCategoryTabLayouut.getTabCount()==0){
                        for (int i=0;i<mEwCategoryTabList.size();i++){
                            // Each tag holds the tab's index, which the listeners cast back to int
                            // to index mEwCategoryList.
                            ewCategoryTabLayouut.addTab(ewCategoryTabLayouut.newTab().setText(mEwCategoryTabList.get(i).Name).setTag(i));
                        }
                        if(mFixedEwCategoryTabLayout.getTabCount()==0){
                            for (int i=0;i<mEwCategoryTabList.size();i++){
                                mFixedEwCategoryTabLayout.addTab(mFixedEwCategoryTabLayout.newTab().setText(mEwCategoryTabList.get(i).Name).setTag(i));
                            }
                        }
                        ewCategoryTabLayouut.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                selectItemTab((int)tab.getTag());
                            }
                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }
                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });
                    }
                    // Brings the tab row in line with mSelectTab after a choice made on the fixed
                    // bar. The select fires the listener, and the listener returns early because
                    // the index is already stored.
                    if(!ewCategoryTabLayouut.getTabAt(mSelectTab).isSelected()){
                        ewCategoryTabLayouut.getTabAt(mSelectTab).select();
                    }
                    final List<EwCategory> mChildEwCategoryList=(List<EwCategory>)ewCategoryMap.get("ChildEwCategoryList");
                    RecyclerView mChildEwCategoryRecyclerView=helper.getView(R.id.rv);
                    final BaseRecyclerAdapter iChildEwCategoryAdapter=new BaseRecyclerAdapter<EwCategory>(EwHomeActivity.this,mChildEwCategoryList) {
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_child_ewcategory;
                        }
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, EwCategory item) {
                            TextView vText=holder.getTextView(R.id.text);
                            vText.setText(item.Name);
                            if(mChildEwCategoryId==item.EwCategoryId){
                                vText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            }else{
                                vText.setTextColor(getResources().getColor(R.color.colorBlack));
                            }
                        }
                    };
                    mChildEwCategoryRecyclerView.setLayoutManager(new GridLayoutManager(EwHomeActivity.this,4));
                    mChildEwCategoryRecyclerView.setNestedScrollingEnabled(false);
                    mChildEwCategoryRecyclerView.setHasFixedSize(true);
                    mChildEwCategoryRecyclerView.setAdapter(iChildEwCategoryAdapter);
                    // Picking a child updates the current id, recolours the grid, scrolls to the
                    // category row and reloads goods from page 0 without fetching the categories
                    // again.
                    iChildEwCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            mChildEwCategoryId=mChildEwCategoryList.get(position).EwCategoryId;
                            iChildEwCategoryAdapter.notifyDataSetChanged();
                            int index=MyFun.getHomeListIndex(mHomeList,mEwCategoryItem);
                            new MyKtFun().moveToPosition(mHomeLinearLayoutManager,mHomeLRv,index);
                            mLoadingRedDialog.show();
                            mPageNo=0;
                            getGoodsList();
                        }
                    });
                    break;
                case mGoodsItem:
                    // Each goods row has two cells, and a null entry hides its cell. Goods2 is
                    // null in the last row of a page with an odd count. Each cell opens goods
                    // details, and its add button adds the item to the cart.
                    Map<String,Goods> mGoodsMap=(Map<String, Goods>)item.ItemData;
                    final Goods iGoods1=mGoodsMap.get("Goods1");
                    final Goods iGoods2=mGoodsMap.get("Goods2");
                    LinearLayout goods1Btn=helper.getView(R.id.goods_1);
                    LinearLayout good2Btn=helper.getView(R.id.goods_2);

                    if(iGoods1!=null){
                        goods1Btn.setVisibility(View.VISIBLE);
                        ImageView goodsImage1=helper.getView(R.id.image1);
                        RequestOptions rq1 = new RequestOptions();
                        rq1.placeholder(R.mipmap.img_blank);
                        Glide.with(EwHomeActivity.this).load(iGoods1.MainImage).apply(rq1).into(goodsImage1);
                        helper.setText(R.id.name1,iGoods1.Name);
                        helper.setText(R.id.price1,"￥"+iGoods1.Price);

                        TextView vOriginPrice=(TextView)helper.getView(R.id.origin_price1);
                        if (iGoods1.Price!= iGoods1.OriginPrice) {
                            vOriginPrice.setVisibility(View.VISIBLE);
                            vOriginPrice.setText("￥" + iGoods1.OriginPrice);
                            vOriginPrice.getPaint().setFlags(vOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            vOriginPrice.setVisibility(View.GONE);
                        }
                        final ImageView iAddGoodsBtn=(ImageView)helper.getView(R.id.vAddBtn1);
                        iAddGoodsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyFun.insGoodsCart(mContext, iGoods1.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                    @Override
                                    public void callback() {
                                        AnimUtil.addToCart(mContext, vParentView, vCartImage, iAddGoodsBtn);
                                    }
                                });
                            }
                        });
                        goods1Btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(EwHomeActivity.this, EwGoodsDetailActivity.class);
                                intent.putExtra("GoodsId",iGoods1.GoodsId);
                                startActivity(intent);
                            }
                        });
                    }else{
                        goods1Btn.setVisibility(View.GONE);
                    }

                    if(iGoods2!=null){
                        good2Btn.setVisibility(View.VISIBLE);
                        ImageView goodsImage2=helper.getView(R.id.image2);
                        RequestOptions rq2 = new RequestOptions();
                        rq2.placeholder(R.mipmap.img_blank);
                        Glide.with(EwHomeActivity.this).load(iGoods2.MainImage).apply(rq2).into(goodsImage2);
                        helper.setText(R.id.name2,iGoods2.Name);
                        helper.setText(R.id.price2,"￥"+iGoods2.Price);

                        TextView vOriginPrice=(TextView)helper.getView(R.id.origin_price2);
                        if (iGoods2.Price!= iGoods2.OriginPrice) {
                            vOriginPrice.setVisibility(View.VISIBLE);
                            vOriginPrice.setText("￥" + iGoods2.OriginPrice);
                            vOriginPrice.getPaint().setFlags(vOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            vOriginPrice.setVisibility(View.GONE);
                        }
                        final ImageView iAddGoodsBtn=(ImageView)helper.getView(R.id.vAddBtn2);
                        iAddGoodsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyFun.insGoodsCart(mContext, iGoods2.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                                    @Override
                                    public void callback() {
                                        AnimUtil.addToCart(mContext, vParentView, vCartImage, iAddGoodsBtn);
                                    }
                                });
                            }
                        });
                        good2Btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(EwHomeActivity.this, EwGoodsDetailActivity.class);
                                intent.putExtra("GoodsId",iGoods2.GoodsId);
                                startActivity(intent);
                            }
                        });
                    }else{
                        good2Btn.setVisibility(View.GONE);
                    }
                    break;
                default:
                    this.isLoad=true;
                    break;
            }
        }
    }
    /**
     * Order matters. initPage builds mHomeList before initView gives it to the adapter, and
     * initView finds the views that initEvent attaches listeners to. With stored coordinates the
     * page loads at once; otherwise it waits for the location callback. A coordinate of exactly 0
     * on either axis counts as unknown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ew_home);
        EventBus.getDefault().register(this);
        SystemUtil.setStatusBarTransparent(this);
        initPage();
        initView();
        initEvent();
        if(MyApplication.mLat!=0&&MyApplication.mLng!=0){
            MyFun.showLoadLayout(vLoadLayout);
            getHomeMessage();
        }else{
            MyLocation.getLonLat(this, new MyLocation.OnLocationCallback() {
                @Override
                public void callback(Object location) {
                    AMapLocation loc=(AMapLocation)location;
                    updStorehouse(loc.getLatitude(),loc.getLongitude(),loc.getStreet()+loc.getStreetNum(),loc.getCity());
                    MyFun.showLoadLayout(vLoadLayout);
                    getHomeMessage();
                }
            });
        }
        // The cart count is fetched separately from the home load, so it runs whether or not a
        // location is known yet.
        new MyKtFun().getEwShopCartCount(this,vCartBtn);
    }
    private void initView(){
        mLoadingRedDialog=new LoadingRedDialog(this);
        vToolbar=(LinearLayout)findViewById(R.id.vToolbar);
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this),0,0);
        mEmptyView=new View(this);
        vLocationImage=(ImageView)findViewById(R.id.vLocationImage);
        vLoadLayout=(RelativeLayout)findViewById(R.id.vLoadLayout);
        vLocationText=(TextView)findViewById(R.id.vLocationText);
        vMsgBtn=(ImageView)findViewById(R.id.vMsgBtn);
        vScanBtn=(ImageView)findViewById(R.id.vScanBtn);
        vLocationBtn=(LinearLayout)findViewById(R.id.vLocationBtn);
        vRefreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        vBackBtn=(ImageView)findViewById(R.id.vBackBtn);
        vFixedTabLayout=(RelativeLayout)findViewById(R.id.vFixedTabLayout);
        mFixedEwCategoryTabLayout=(TabLayout) findViewById(R.id.fixed_tab);
        mHomeLRv=(RecyclerView)findViewById(R.id.contentPanel);
        // The adapter works on the same list object, so later edits to mHomeList are what it
        // shows, after the matching notify call.
        mHomeAdapter=new HomeListAdapter(this,mHomeList);
        mHomeAdapter.setEnableLoadMore(true);
        mHomeLinearLayoutManager=new OffsetLinearLayoutManager(this);
        mHomeLRv.setLayoutManager(mHomeLinearLayoutManager);
        mHomeLRv.setHasFixedSize(true);
        mHomeLRv.setAdapter(mHomeAdapter);
        mHomeAdapter.openLoadAnimation();
        vParentView=(LinearLayout)findViewById(R.id.vParentView);
        vSearchBtn=(RelativeLayout)findViewById(R.id.vSearchBtn);
        vCartImage=(ImageView)findViewById(R.id.vCartImage);
        vNoShopLayout=(LinearLayout)findViewById(R.id.vNoShopLayout);
        vContentLayout=(RelativeLayout)findViewById(R.id.vContentLayout);
        vCartBtn=(RelativeLayout)findViewById(R.id.vCartBtn);
    }
    /**
     * Pull-to-refresh reloads from page 0, and the home response ends the refresh animation.
     * Scroll events go to mHandler as message 1 with the vertical change. Load-more raises mPageNo
     * before requesting, and the goods error handler lowers it again on failure.
     */
    private void initEvent(){
        vMsgBtn.setOnClickListener(this);
        vScanBtn.setOnClickListener(this);
        vSearchBtn.setOnClickListener(this);
        vLocationText.setOnClickListener(this);
        vLocationBtn.setOnClickListener(this);
        vBackBtn.setOnClickListener(this);
        vRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPageNo=0;
                getHomeMessage();
            }
        });
        mHomeLRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mEmptyView is a detached view created in initView and is scrolled along with the
                // list.
                mEmptyView.scrollBy(0,dy);
                Message msg=new Message();
                msg.what=1;
                msg.obj=dy;
                mHandler.sendMessage(msg);
            }
        });
        mHomeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPageNo++;
                getGoodsList();
            }
        },mHomeLRv);
        mFixedEwCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectFixedTab((int)tab.getTag());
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
     * Created while the activity is constructed on the main thread, so both kinds of message run
     * on the UI thread. This is what lets the Timer task change views through it. Message 1
     * (scroll) toggles the pinned tab bar and animates the toolbar. Message 2 (countdown) writes
     * the flash-sale timer text.
     */
    Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    int dy=(int)msg.obj;
                    // mScrollTop adds up each reported change in scroll position.
                    mScrollTop=mScrollTop+dy;
                    int firstPosition = mHomeLinearLayoutManager.findFirstVisibleItemPosition();
                    View firstVisiableChildView=mHomeLinearLayoutManager.findViewByPosition(firstPosition);
                    if(firstVisiableChildView!=null){
                        int top =firstVisiableChildView.getTop();
                        int height=firstVisiableChildView.getHeight();
                        int fixIndex=getHomeListIndex(mEwCategoryItem);
                        //分类栏滚出顶部后显示固定的分类栏
                        if(firstPosition<getHomeListIndex(mEwCategoryItem) && (firstPosition+1!=fixIndex || height+top> MyComonFunction.dip2px(EwHomeActivity.this,0))){
                            vFixedTabLayout.setVisibility(View.GONE);
                        }else{
                            vFixedTabLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // With no view for the first position, as before the first layout,
                        // handling ends here and the toolbar is not animated.
                        return false;
                    }
                    // The toolbar animation depends only on the absolute scroll offset. It runs in
                    // two halves across 250dp, followed by a fixed collapsed state.
                    float distance = mHomeLRv.computeVerticalScrollOffset();
                    int showDistance=MyComonFunction.dip2px(EwHomeActivity.this,250);
                    int tranY=-MyComonFunction.dip2px(EwHomeActivity.this,16);
                    // At the very top every value returns to its start: no offset, full width,
                    // opaque location text and full toolbar height.
                    if(distance==0){
                        vSearchBtn.setTranslationX(0);
                        vSearchBtn.setTranslationY(0);
                        vLocationText.setAlpha(1);
                        ViewGroup.LayoutParams LayoutParams=vSearchBtn.getLayoutParams();
                        LayoutParams.width=mSearchStartW;
                        vSearchBtn.setLayoutParams(LayoutParams);
                        ViewGroup.LayoutParams ToolbarLayoutParams = vToolbar.getLayoutParams();
                        ToolbarLayoutParams.height =mSearchLayoutH;
                        vToolbar.setLayoutParams(ToolbarLayoutParams);
                        mTranFinish =false;
                    }else if(distance>0 && distance<=(float)showDistance/2){
                        float percent=distance/((float)showDistance/2);
                        int mTranXSize=(int)(mSearchTranX*percent);
                        int mTranYSize=(int)(tranY*percent);
                        vSearchBtn.setTranslationX(mTranXSize);
                        vSearchBtn.setTranslationY(mTranYSize);
                        vLocationText.setAlpha(1-(distance/(float)(showDistance)));

                        ViewGroup.LayoutParams LayoutParams=vSearchBtn.getLayoutParams();
                        LayoutParams.width = mSearchStartW-(int)(mSearchScaleX *percent);
                        vSearchBtn.setLayoutParams(LayoutParams);

                        ViewGroup.LayoutParams ToolbarLayoutParams = vToolbar.getLayoutParams();
                        ToolbarLayoutParams.height =mSearchLayoutH +mTranYSize;
                        vToolbar.setLayoutParams(ToolbarLayoutParams);

                        mTranFinish =false;
                    }else if(distance>(float)showDistance/2 && distance<=showDistance){
                        float percent=(distance-(float)showDistance/2)/((float)showDistance/2);
                        int mTranScaleSize=(int)((mSearchTranY-tranY)*percent)+tranY;

                        vLocationText.setAlpha(1-(distance/(float)(showDistance)));

                        ViewGroup.LayoutParams LayoutParams=vSearchBtn.getLayoutParams();
                        LayoutParams.width=mSearchStartW-mSearchScaleX;
                        vSearchBtn.setLayoutParams(LayoutParams);

                        ViewGroup.LayoutParams ToolbarLayoutParams = vToolbar.getLayoutParams();
                        ToolbarLayoutParams.height =(int)(mSearchLayoutH +tranY-(DensityUtil.dp2px(EwHomeActivity.this,44)+tranY)*percent);
                        vToolbar.setLayoutParams(ToolbarLayoutParams);

                        vSearchBtn.setTranslationX(mSearchTranX);
                        vSearchBtn.setTranslationY(mTranScaleSize);
                        mTranFinish =false;
                    }else{
                        if(mTranFinish){
                            return true;
                        }
                        mTranFinish =true;
                        vSearchBtn.setTranslationX(mSearchTranX);
                        vSearchBtn.setTranslationY(mSearchTranY);
                        ViewGroup.LayoutParams LayoutParams = vSearchBtn.getLayoutParams();
                        LayoutParams.width = mSearchStartW -mSearchScaleX;
                        vSearchBtn.setLayoutParams(LayoutParams);
                        vLocationText.setAlpha(0);
                        ViewGroup.LayoutParams ToolbarLayoutParams = vToolbar.getLayoutParams();
                        ToolbarLayoutParams.height = mSearchLayoutH -DensityUtil.dp2px(EwHomeActivity.this,44);
                        vToolbar.setLayoutParams(ToolbarLayoutParams);
                    }
                    break;
                case 2:
                    // Builds text such as 距结束, two spaces, then the hour, minute and second parts,
                    // each followed by 时, 分 or 秒. The time parts come from
                    // MyComonFunction.getTimeExpend.
                    Map<String,Object> mObjectMap=(Map<String,Object>)msg.obj;
                    TextView mTextView=(TextView)mObjectMap.get("TimeTipText");
                    Map<String,String> mStringMap=(Map<String,String>)mObjectMap.get("TimeMap");
                    String mTimeTip=(String)mObjectMap.get("TimeTip");

                    String timeStr=mTimeTip+"  "+mStringMap.get("hour")+"时"+mStringMap.get("minute")+"分"+mStringMap.get("second")+"秒";
                    mTextView.setText(timeStr);
                    break;
            }
            return true;
        }
    });
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, matching the register call in onCreate, so events stop
        // reaching this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
