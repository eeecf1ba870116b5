/*
 * Shows one type of the user's orders as a paged list loaded from the server, with
 * pull-to-refresh, load-more, and per-order actions: pay, cancel, buy again, comment, and open the
 * shop or the order. getOrderList builds the request from mPageNo, mPageCount, mType and the user
 * id, and its callback appends rows to mOrderList, which the adapter displays directly. mPageNo,
 * isLoad and mIsFirstLoad are shared by the refresh listeners, visibility changes and EventBus
 * events, all of which reset or step the page and call getOrderList. getOrderList needs the views,
 * adapter and list that initView creates. Bus events 7 and 11 reload from page 0, and event 31
 * refreshes a single order in place.
 */
package com.zendatra.bjt.tkfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.Order;
import com.zendatra.bjt.entity.OrderGoods;
import com.zendatra.bjt.entity.Shop;
import com.zendatra.bjt.ewactivity.EwHomeActivity;
import com.zendatra.bjt.ewactivity.EwOrderGoodsActivity;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.learn.business.MerchantActivity;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.tkactivity.OrderCommentActivity;
import com.zendatra.bjt.tkactivity.OrderDetailActivity;
import com.zendatra.bjt.tkactivity.PayActivity;
import com.zendatra.bjt.util.GsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeOrderPageFragment extends MyFragment implements View.OnClickListener {


    private RecyclerView mRecyclerView;
    private OrderAdapter mRecyclerAdapter;
    private List<HomeItem> mOrderList;
    private RefreshLayout mRefreshLayout;
    private RelativeLayout vNoDataLayout;
    private LinearLayout vNoDataBtn,vRefreshBtn;
    private TextView vNoDataText;
    private RelativeLayout vLoadLayout;
    private LoadingRedDialog mLoadingRedDialog;
    /**
     * Zero-based page index sent as PageNo. Load-more increments it, a refresh resets it to 0, and
     * a failed load-more steps it back.
     */
    private int mPageNo = 0;
    /**
     * Page size sent as PageCount. A reply holding fewer rows than this is taken as the last page.
     */
    private int mPageCount = 20;
    /**
     * Order category read from the "Type" argument in initData and sent unchanged with each list
     * request.
     */
    private int mType = 0;



    /**
     * Sends every GET request in this class and calls back with either the parsed JSON reply or an
     * exception.
     */
    private MyKtFun myKtFun = new MyKtFun();



    private boolean mEditStatus = false;


    /**
     * Stays true until getOrderList passes its guard for the first time. While it is true,
     * setUserVisibleHint does not reload and a page-1 request is dropped.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Cleared whenever a list or detail reply or error arrives. Nothing in this class reads it.
     */
    public boolean mIsRefreshList = true;
    /**
     * Set true when a list request is sent, and set false again on a successful reply or a network
     * error.
     */
    public boolean isLoad = false;//表示是否正在加载

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //在状态可见的情况下,进行数据的重新加载
        if(isVisibleToUser){
            // Reloads on becoming visible only after the first request has been sent and while
            // none is pending. It reloads from page 0.
            if(!mIsFirstLoad && !isLoad){
                mPageNo = 0;
                getOrderList();
            }
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //数据
        mOrderList = new ArrayList<>();

        // Shown by the rebuy and cancel buttons before their requests. Every request callback
        // dismisses it.
        mLoadingRedDialog=new LoadingRedDialog(getActivity());
        View view = inflater.inflate(R.layout.fragment_tk_order, container, false);

        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // The adapter holds mOrderList itself, so each change to that list must be followed by a
        // notify call on the adapter.
        mRecyclerAdapter = new OrderAdapter(getActivity(), mOrderList);
        mRecyclerAdapter.setEnableLoadMore(true);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        vNoDataLayout = view.findViewById(R.id.noDataLayout);
        vNoDataBtn = view.findViewById(R.id.noDataBtn);
        vNoDataText = view.findViewById(R.id.noDataText);
        vRefreshBtn = view.findViewById(R.id.vRefreshBtn);


        vLoadLayout = view.findViewById(R.id.loadLayout);
        // Covers the list until the first list reply or error hides it again.
        MyFun.showLoadLayout(vLoadLayout);


        initEvent();

        // Registration lasts until onDestroy, so events posted between onDestroyView and onDestroy
        // still reach this fragment.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void initData() {

        // Requires the fragment to have arguments. A missing "Type" key gives type 0.
        Bundle bundle=getArguments();
        mType = bundle.getInt("Type",0);
        getOrderList();
    }

    private void initEvent() {
        vRefreshBtn.setOnClickListener(this);
        vNoDataBtn.setOnClickListener(this);
        // Pull-to-refresh resets mPageNo to 0, so its reply clears the list. Load-more asks for
        // the next page, and its reply is appended.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mPageNo++;
                getOrderList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPageNo = 0;
                getOrderList();
            }
        });


        mRecyclerAdapter.setOnItemClickListener((adapter, view, position) -> {

            // The position indexes mOrderList directly. The cast holds because getOrderList adds
            // only Order rows.
            Order order=(Order)mOrderList.get(position).ItemData;
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("OrderId",order.OrderId);
            startActivity(intent);

        });


        // The adapter requests more rows when the list scrolls to its end. loadMoreEnd,
        // loadMoreComplete and loadMoreFail in the reply callbacks close that state.
        mRecyclerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPageNo++;
                getOrderList();
            }
        }, mRecyclerView);


    }

    /**
     * Multi-type adapter with a single row type. Rows are recycled, so convert resets every view
     * and listener it touches on each bind.
     */
    private class OrderAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {

        private static final int COMMON_ORDER_ITEM = 0;

        public OrderAdapter(Context context,List<HomeItem> homeItems){
            super(homeItems);
            // mContext is the base adapter's field. The goods sub-adapter is built with it.
            mContext = context;
            addItemType(COMMON_ORDER_ITEM, R.layout.item_order_1);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {

            // Only COMMON_ORDER_ITEM is registered, so every row takes the branch below.
            int type=helper.getItemViewType();

            if(type==COMMON_ORDER_ITEM){

                Order iOrderObj = (Order)item.ItemData;
                // The row assumes each order carries its shop object.
                Shop shop = iOrderObj.ShopObj;

                ImageView photo = helper.getView(R.id.vShopPhoto);
                //加载图片
                Glide.with(HomeOrderPageFragment.this.getActivity()).load(shop.Photo).into(photo);

                helper.setText(R.id.vShopName,shop.Name)
                        .setText(R.id.vOrderStatus,iOrderObj.StatusTip)
                        .setText(R.id.vOrderPrice,"￥"+iOrderObj.FianlPrice);
                TextView vCouponPrice=helper.getView(R.id.vCouponPrice);
                // The discount note is always filled in but shown only when CouponPrice is
                // non-zero. For example, 5 shows "(已优惠￥5)", while 0 hides the note.
                vCouponPrice.setText("(已优惠￥"+iOrderObj.CouponPrice+")");
                if(iOrderObj.CouponPrice==0){
                    vCouponPrice.setVisibility(View.GONE);
                }else{
                    vCouponPrice.setVisibility(View.VISIBLE);
                }

                RelativeLayout vShopBtn=helper.getView(R.id.vShopBtn);
                vShopBtn.setOnClickListener(v -> {
                    // ShopType 0 opens that merchant by ShopId and 1 opens the store home. Any
                    // other value does nothing.
                    switch(shop.ShopType){
                        case 0:
                            Intent intent = new Intent(getActivity(), MerchantActivity.class);
                            intent.putExtra("ShopId",shop.ShopId);
                            startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(getActivity(), EwHomeActivity.class);
                            startActivity(intent);
                            break;

                    }
                });



                //列表
                RecyclerView recyclerView = helper.getView(R.id.vGoodsRecyclerView);
                // A new goods adapter is built over this order's GoodsList on every bind, so a
                // recycled row never keeps the previous order's goods.
                BaseRecyclerAdapter adapter =new BaseRecyclerAdapter<OrderGoods>(mContext, iOrderObj.GoodsList) {
                    @Override
                    public void bindData(RecyclerViewHolder holder, int position, OrderGoods item) {

                        Glide.with(HomeOrderPageFragment.this.getActivity()).load(item.MainImage).into(holder.getImageView(R.id.vGoodsImage));

                        holder.setText(R.id.vGoodsName,item.GoodsName)
                                .setText(R.id.vGoodsNumber,"x"+item.BuyCount)
                                .setText(R.id.vGoodsPrice,"￥"+item.SumPrice);
                        TextView vLinePriceText = holder.getTextView(R.id.vLinePriceText);
                        // The strike-through flag is OR-ed into the existing paint flags, so
                        // rebinding the same view keeps the other flags and sets it once.
                        vLinePriceText.getPaint().setFlags(vLinePriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //实现中划线

                        // The struck-out price is OriginPrice times BuyCount. For example, 12 × 3
                        // shows "￥36", and the line is visible only when Pm_Sale is non-zero.
                        vLinePriceText.setText("￥"+item.OriginPrice*item.BuyCount);
                        if(item.Pm_Sale==0){
                            vLinePriceText.setVisibility(View.GONE);
                        }else{
                            vLinePriceText.setVisibility(View.VISIBLE);
                        }


                    }

                    @Override
                    public int getItemLayoutId(int viewType) {
                        return R.layout.item_tk_order_goods;
                    }
                };

                recyclerView.setAdapter(adapter);

                // Tapping any goods line opens the detail of the order that contains it.
                adapter.setOnItemClickListener((resultView, position) -> {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("OrderId",iOrderObj.OrderId);
                    startActivity(intent);
                });




                TextView vCloseTipText = helper.getView(R.id.vCloseTipText);
                // The close tip is hidden only when Pm_Close is 1. Any other value shows it.
                if(shop.Pm_Close==1){
                    vCloseTipText.setVisibility(View.GONE);
                }else{
                    vCloseTipText.setVisibility(View.VISIBLE);
                }

                TextView vOnceOrderBtn = helper.getView(R.id.vOnceOrderBtn);
                vOnceOrderBtn.setOnClickListener(v -> {
                    if(mLoadingRedDialog!=null){
                        mLoadingRedDialog.show();
                    }
                    // onceOrder's callbacks dismiss the dialog shown just above, on success or on
                    // error.
                    onceOrder(iOrderObj.OrderId);
                });

                TextView vCloseBtn = helper.getView(R.id.vCloseBtn);
                vCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("您确定要取消订单？");
                        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                        // Only the confirm button shows the loading dialog and sends the cancel
                        // request. The other button just closes the dialog.
                        builder.setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            if(mLoadingRedDialog!=null){
                                mLoadingRedDialog.show();
                            }
                            cancelOrder(iOrderObj.OrderId);
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });

                TextView vPayBtn = helper.getView(R.id.vPayBtn);
                vPayBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    intent.putExtra("OrderId",iOrderObj.OrderId);
                    startActivity(intent);
                });

                TextView commentedText = helper.getView(R.id.commentedText);

                TextView vCommentBtn = helper.getView(R.id.vCommentBtn);
                vCommentBtn.setOnClickListener(v -> {

                    // The comment page depends on ShopType: 0 opens the order comment page and 1
                    // opens the store's order goods page. Other types do nothing.
                    if(iOrderObj.ShopObj.ShopType==0){
                        Intent intent = new Intent(getActivity(), OrderCommentActivity.class);
                        intent.putExtra("OrderId",iOrderObj.OrderId);
                        startActivity(intent);
                    }else if(iOrderObj.ShopObj.ShopType==1){
                        Intent intent = new Intent(getActivity(), EwOrderGoodsActivity.class);
                        intent.putExtra("OrderId",iOrderObj.OrderId);
                        startActivity(intent);
                    }

                });


                int Status =iOrderObj.Status;
                // Every action view is hidden first because rows are recycled. The switch below
                // then shows only those the status allows.
                vOnceOrderBtn.setVisibility(View.GONE);
                vCloseBtn.setVisibility(View.GONE);
                vPayBtn.setVisibility(View.GONE);
                vCommentBtn.setVisibility(View.GONE);
                commentedText.setVisibility(View.GONE);
                // Status 0 shows cancel, plus pay when Pm_Pay is 0. Status 6 shows buy-again, plus
                // the comment button when Pm_Comment is 0 or the "(已评论)" note otherwise. Any other
                // status shows only buy-again.
                switch(Status){
                    case 0:
                        vCloseBtn.setVisibility(View.VISIBLE);
                        if(iOrderObj.Pm_Pay==0){
                            vPayBtn.setVisibility(View.VISIBLE);
                        }else{
                            vPayBtn.setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        vOnceOrderBtn.setVisibility(View.VISIBLE);
                        if(iOrderObj.Pm_Comment==0){
                            vCommentBtn.setVisibility(View.VISIBLE);
                        }else{
                            commentedText.setVisibility(View.VISIBLE);
                            commentedText.setText("(已评论)");
                        }
                        break;
                    default:
                        vOnceOrderBtn.setVisibility(View.VISIBLE);
                        break;


                }



            }
        }
    }

    /**
     * 获取订单数据
     */
    public void getOrderList(){


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c","ewangBk");
        params.put("a","getOrderList");
        // The page sent is mPageNo at call time, so callers set mPageNo before calling.
        params.put("PageNo",Integer.toString(mPageNo));
        params.put("PageCount",Integer.toString(mPageCount));
        params.put("UserId",Integer.toString(MyApplication.mUserId));
        params.put("Type",Integer.toString(mType));

        String url = MyComonFunction.getUrl(params);



        // Before the first request has gone out, a call for page 1 is dropped and the page reset
        // to 0. For example, a load-more firing before the initial load moves mPageNo from 0 to 1,
        // lands here and returns.
        if((mIsFirstLoad && mPageNo==1) || (mIsFirstLoad && isLoad)){
            mPageNo = 0;
            return;
        }else{
            mIsFirstLoad = false;
            isLoad= true;
        }
        // Fixes which page this request was for, since mPageNo can change while the reply is
        // pending. For example, if load-more asks for page 2 and a refresh then asks for page 0,
        // the page-2 reply arrives with 2 > 0 and is dropped.
        final int requestPageNo = mPageNo;

        Log.i("hjk_log",url);

        // Objects.requireNonNull throws when the fragment has no activity, so no request is sent
        // after detaching.
        myKtFun.volleyGet(Objects.requireNonNull(getActivity()), url, new MyKtFun.OnVolleyCallback() {
            @Override
            public void callback(JSONObject response) {
                if(mLoadingRedDialog!=null){
                    mLoadingRedDialog.dismiss();
                }
                // A reply for a page later than mPageNo belongs to a list that has since been reset.
                if(requestPageNo>mPageNo){
                    return;
                }
                if(mRefreshLayout!=null){
                    // Both layout states are closed here. The adapter's load-more state is
                    // closed by loadMoreEnd or loadMoreComplete below.
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
                mIsRefreshList = false;
                // The loading cover and the retry button are hidden on any reply that is not
                // dropped, whatever its error code.
                MyFun.hideLoadLayout(vLoadLayout);
                vRefreshBtn.setVisibility(View.GONE);

                try {
                    int error=Integer.parseInt(response.getString("error"));
                    String errorname=response.getString("errorname");
                    if(error!=0){
                        // The toast shows the numeric code followed by the server's error name,
                        // and the list is left unchanged.
                        Toast.makeText(getActivity(), error+errorname,Toast.LENGTH_SHORT).show();
                    }else {



                        String retObject = response.getString("OrderList");
                        List<Order> orders = GsonUtils.fromJson(retObject, new TypeToken<List<Order>>(){}.getType());

                        //先隐藏无数据提示
                        vNoDataLayout.setVisibility(View.GONE);

                        //刷新列表，清空原有数据
                        if(requestPageNo==0){
                            mOrderList.clear();
                            mRecyclerAdapter.notifyDataSetChanged();
                            if(orders.size()==0){
                                vNoDataLayout.setVisibility(View.VISIBLE);
                            }

                        }


                        //没有更多数据
                        if(orders.size()<mPageCount){
                            mRecyclerAdapter.loadMoreEnd();
                        }else{
                            mRecyclerAdapter.loadMoreComplete();
                        }



                        // Rows are added one at a time with type COMMON_ORDER_ITEM, the only type OrderAdapter
                        // maps to a layout.
                        for(int i=0;i<orders.size();i++){
                            mOrderList.add(new HomeItem(orders.get(i),OrderAdapter.COMMON_ORDER_ITEM));
                            mRecyclerAdapter.notifyItemInserted(mOrderList.size()-1);
                        }

                        // isLoad is cleared here only on a reply with error 0, so after a server
                        // error or a JSON failure it stays true and setUserVisibleHint
                        // no longer reloads.
                        isLoad = false;


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(Exception e) {
                if(mLoadingRedDialog!=null){
                    mLoadingRedDialog.dismiss();
                }
                // The same stale-reply rule as the success callback applies here, so an error for
                // an abandoned page changes nothing.
                if(requestPageNo>mPageNo){
                    return;
                }
                if(mRefreshLayout!=null){
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
                // A failed load-more steps the page back so the next attempt asks for the same
                // page again. For example, if page 3 fails, mPageNo drops to 2 and the next
                // load-more asks for 3. The page is left alone if mPageNo already differs, and a
                // failed page 0 leaves both the page and the list as they were.
                if(requestPageNo>0){
                    if(requestPageNo==mPageNo){
                        mPageNo--;
                    }
                    mRecyclerAdapter.loadMoreFail();
                }
                isLoad = false;
                //出错后，关闭刷新，停止刷新
                mIsRefreshList = false;
                MyFun.hideLoadLayout(vLoadLayout);
                vRefreshBtn.setVisibility(View.GONE);
            }
        });


    }



    /**
     * 根据订单获取单个订单
     */
    public void getOrderDetailForPage(int vOrderId){


        // Fetches one order so its row can be redrawn without reloading the list. It is triggered
        // by bus event 31.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c","ewangBk");
        params.put("a","getOrderDetailForPage");
        params.put("OrderId",Integer.toString(vOrderId));
        params.put("UserId",Integer.toString(MyApplication.mUserId));

        String url = MyComonFunction.getUrl(params);
        Log.i("HJK-LOG",url);

        myKtFun.volleyGet(Objects.requireNonNull(getActivity()), url, new MyKtFun.OnVolleyCallback() {
            @Override
            public void callback(JSONObject response) {
                if(mLoadingRedDialog!=null){
                    mLoadingRedDialog.dismiss();
                }
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                mIsRefreshList = false;
                MyFun.hideLoadLayout(vLoadLayout);

                try {
                    int error=Integer.parseInt(response.getString("error"));
                    String errorname=response.getString("errorname");
                    if(error!=0){
                        Toast.makeText(getActivity(), error+errorname,Toast.LENGTH_SHORT).show();
                    }else {



                        String retObject = response.getString("OrderObj");
                        Order order = GsonUtils.fromJson(retObject, Order.class);


                        // Every row whose OrderId matches is replaced and redrawn, so duplicates
                        // are all updated. If no row matches, the reply changes nothing. The row
                        // type is checked before the cast to Order.
                        for(int i=0;i<mOrderList.size();i++){
                            if(mOrderList.get(i).Type==OrderAdapter.COMMON_ORDER_ITEM && ((Order)mOrderList.get(i).ItemData).OrderId==vOrderId){
                                mOrderList.get(i).ItemData=order;
                                mRecyclerAdapter.notifyItemChanged(i);
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(Exception e) {
                if(mLoadingRedDialog!=null){
                    mLoadingRedDialog.dismiss();
                }
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                //出错后，关闭刷新，停止刷新
                mIsRefreshList = false;
                MyFun.hideLoadLayout(vLoadLayout);
            }
        });


    }


    /**
     * 再次购买
     */
    public void onceOrder(int vOrderId){

        // Asks the server to reorder and opens the shop named in the reply with the cart shown.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c","ewangBk");
        params.put("a","onceOrder");
        params.put("UserId",Integer.toString(MyApplication.mUserId));
        params.put("OrderId",Integer.toString(vOrderId));

        String url = MyComonFunction.getUrl(params);
        Log.i("HJK-LOG",url);
        myKtFun.volleyGet(Objects.requireNonNull(getActivity()), url, new MyKtFun.OnVolleyCallback() {
            @Override
            public void callback(JSONObject response) {

                mLoadingRedDialog.dismiss();
                try {
                    int error=Integer.parseInt(response.getString("error"));
                    String errorname=response.getString("errorname");
                    if(error!=0){
                        Toast.makeText(getActivity(), error+errorname,Toast.LENGTH_SHORT).show();
                    }else {

                        String retObject = response.getString("ShopObj");
                        Shop shop = GsonUtils.fromJson(retObject, Shop.class);

                        Intent intent = null;
                        // Unlike the shop button in each row, any non-zero ShopType here opens the
                        // store home.
                        if(shop.ShopType==0){
                            intent = new Intent(getActivity(), MerchantActivity.class);
                            intent.putExtra("ShopId",shop.ShopId);
                            intent.putExtra("ShowCart",1);
                            startActivity(intent);
                        }else{
                            intent = new Intent(getActivity(), EwHomeActivity.class);
                            intent.putExtra("ShowCart",1);
                            startActivity(intent);
                        }

                        // Announces event 21 to other subscribers. This fragment's own handler
                        // ignores that code.
                        EventBus.getDefault().post(new BusEvent(21));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(Exception e) {
                mLoadingRedDialog.dismiss();
            }
        });

    }


    /**
     * 取消订单
     */
    public void cancelOrder(int vOrderId){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c","ewangBk");
        params.put("a","cancelOrder");
        params.put("UserId",Integer.toString(MyApplication.mUserId));
        params.put("OrderId",Integer.toString(vOrderId));

        String url = MyComonFunction.getUrl(params);
        Log.i("hjk_log",url);
        myKtFun.volleyGet(Objects.requireNonNull(getActivity()), url, new MyKtFun.OnVolleyCallback() {
            @Override
            public void callback(JSONObject response) {
                mLoadingRedDialog.dismiss();
                try {
                    int error=Integer.parseInt(response.getString("error"));
                    String errorname=response.getString("errorname");
                    if(error!=0){
                        Toast.makeText(getActivity(), error+errorname,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "取消成功",Toast.LENGTH_SHORT).show();
                        // Event 11 also reaches this fragment's own handler, which reloads the
                        // list from page 0 to show the cancelled order's new status.
                        EventBus.getDefault().post(new BusEvent(11));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(Exception e) {
                mLoadingRedDialog.dismiss();

            }
        });

    }

    /**
     * With no thread mode given, EventBus runs this handler on the posting thread. Codes other
     * than 31, 7 and 11 are ignored.
     */
    @Subscribe
    public void onEventMainThread(BusEvent busEvent) {


        switch (busEvent.getAct()) {
            case 31:
                // The event object must be the order id as an Integer. Any other type fails the
                // cast.
                getOrderDetailForPage((int)busEvent.getObj());
                break;
            case 7:
                mPageNo=0;
                getOrderList();
                break;
            case 11:
                mPageNo=0;
                getOrderList();
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The retry button reloads at the current mPageNo without resetting it. The no-data button
        // first shows the loading cover and then reloads the same way.
        switch(v.getId()){
            case R.id.vRefreshBtn:
                //刷新列表
                getOrderList();
                break;
            case R.id.noDataBtn:
                MyFun.showLoadLayout(vLoadLayout);
                getOrderList();
                break;
        }
    }


}
