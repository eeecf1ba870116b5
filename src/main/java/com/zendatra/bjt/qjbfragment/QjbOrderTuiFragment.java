/*
 * Shows a paged list of after-sales orders fetched from the server, with the fragment's "Type"
 * argument choosing which list it shows. initData reads the type and calls getTypeList, which
 * sends type 0 to getShouHouOrderList and types 1 and 2 to getTuiOrderList. Pull-to-refresh resets
 * mPageNo to 0 and load-more increments it before calling getTypeList again. Responses are parsed
 * with Gson into QjbOrder or QjbOrderReturn lists and wrapped in HomeItem with a view type. They
 * are then appended to mOrderList, the list shared with OrderAdapter, which picks a row layout per
 * view type. Type-0 rows contain a nested goods list whose rows open the write or detail
 * activities.
 */
package com.zendatra.bjt.qjbfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.QjbOrder;
import com.zendatra.bjt.entity.QjbOrderGoods;
import com.zendatra.bjt.entity.QjbOrderReturn;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.qjbactivity.QjbOrderTuiDetailActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderTuiWriteActivity;
import com.zendatra.bjt.util.GsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one list whose contents and endpoint depend on mType, with paging state kept in mPageNo.
 */
public class QjbOrderTuiFragment extends MyFragment implements View.OnClickListener{

    private RecyclerView mRecyclerView;
    private OrderAdapter mRecyclerAdapter;
    private RefreshLayout mRefreshLayout;

    private RelativeLayout mLoadLayout;
    private LoadingRedDialog mLoadingRedDialog;

    /**
     * Zero-based page index sent as PageNo; the error listeners step it back so a failed page is
     * requested again.
     */
    private int mPageNo=0;
    /**
     * Page size sent to the server and also the threshold that decides whether more pages may
     * exist.
     */
    private int mPageCount=10;
    /**
     * Selects the endpoint in getTypeList; values other than 0, 1 and 2 make getTypeList send
     * nothing.
     */
    private int mType=0;

    /**
     * The same instance is handed to OrderAdapter, so adding to or clearing it followed by a
     * notify call is what updates the screen.
     */
    private List<HomeItem> mOrderList;
    /**
     * Once true, every onResume reloads page 0; the success listener of getShouHouOrderList and
     * setLoad are the only places that set it.
     */
    private boolean mHadLoad=false;
    @Override
    public void onResume() {
        super.onResume();
        if(mHadLoad) {
            mPageNo=0;
            getTypeList();
        }
    }
    /**
     * Sets the flag onResume checks: false stops the reload on resume, true turns it on even
     * before a response has arrived.
     */
    public void setLoad(boolean hadLoad) {
        mHadLoad=hadLoad;
    }
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must exist before the adapter is built, because the adapter keeps this list as its data.
        mOrderList = new ArrayList<>();
        mLoadingRedDialog=new LoadingRedDialog(getActivity());

        View view = inflater.inflate(R.layout.fragment_order_tui, container, false);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        mRecyclerAdapter = new OrderAdapter(getContext(),mOrderList);
        mRecyclerAdapter.setEnableLoadMore(true);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mLoadLayout = view.findViewById(R.id.vLoadLayout);

        initEvent();
        // The loading layout stays visible until a response or error listener hides it.
        MyFun.showLoadLayout(mLoadLayout);
        return view;
    }


    @Override
    public void initData() {
        // Bundle.getInt returns 0 when "Type" is absent, which selects the after-sales list.
        mType= getArguments().getInt("Type");
        getTypeList();
    }

    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Page 0 makes the success listener clear the list, so a refresh replaces the rows
                // instead of appending to them.
                mPageNo=0;
                getTypeList();
            }
        });
        mRecyclerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // If this page fails, the error listener decrements mPageNo. For example, a failed
                // request for page 2 sets it back to 1, so the next load-more asks for page 2
                // again.
                mPageNo++;
                getTypeList();
            }
        }, mRecyclerView);
        mRecyclerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int type=mOrderList.get(position).Type;
            }
        });
    }

    private void getTypeList(){
        // Type 0 uses one endpoint; types 1 and 2 share getTuiOrderList, which forwards mType so
        // the server can tell them apart.
        switch (mType){
            case 0://售后中
                getShouHouOrderList();
                break;
            case 1:
            case 2:
                getTuiOrderList();
                break;
        }
    }
    private void getShouHouOrderList(){
        // These parameters are turned into the request URL by MyComonFunction.getUrl; the request
        // body is null, so all data travels in the URL.
        Map<String, String> prams = new HashMap<String, String>();
        prams.put("c", "Custom");
        prams.put("a", "getShouHouOrderList");
        prams.put("PageNo", Integer.toString(mPageNo));
        prams.put("PageCount", Integer.toString(mPageCount));
        prams.put("UserId", Integer.toString(MyApplication.mUserId));

        String url = MyComonFunction.getUrl(prams);
        Log.i("HJK-LOG", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingRedDialog.dismiss();
                mRefreshLayout.finishRefresh();
                MyFun.hideLoadLayout(mLoadLayout);
                // Only this endpoint's success sets the flag, which then enables reloading on
                // resume.
                mHadLoad=true;
                try {
                    // The server reports status as the string field error: 0 means success, and
                    // any other code is shown in a toast together with errorname.
                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    if (error == 0) {
                        // Clearing only on page 0 lets later pages append below the rows already
                        // shown.
                        if(mPageNo==0)
                            mOrderList.clear();

                        // A short page ends paging. For example, 7 orders with mPageCount 10 calls
                        // loadMoreEnd, while exactly 10 calls loadMoreComplete, and a later empty
                        // page then ends it.
                        List<QjbOrder> orderList = GsonUtils.fromJson(response.getString("OrderList"), new TypeToken<List<QjbOrder>>() {}.getType());
                        //不足一页时结束加载更多
                        if(orderList.size()<mPageCount)
                            mRecyclerAdapter.loadMoreEnd();
                        else
                            mRecyclerAdapter.loadMoreComplete();

                        for(int i=0;i<orderList.size();i++){
                            // View type TYPE_ITEM_1 tells OrderAdapter to cast ItemData to QjbOrder, so the
                            // type and the object must always match.
                            mOrderList.add(new HomeItem(orderList.get(i),OrderAdapter.TYPE_ITEM_1));
                        }
                        // One full refresh after all rows of the page are appended.
                        mRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the refresh spinner, hides the loading layout and marks load-more as
                // failed so the adapter can offer a retry.
                mRefreshLayout.finishRefresh();
                MyFun.hideLoadLayout(mLoadLayout);
                mRecyclerAdapter.loadMoreFail();
                if(mPageNo>0)
                    mPageNo--;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Volley gives a 20000 ms timeout with one retry; the backoff multiplier of 1.0 keeps the
        // retry at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        // Queued on the application-wide Volley queue; Volley delivers the listeners on the main
        // thread, so they can touch views directly.
        MyApplication.getHttpQueues().add(request);
    }
    private void getTuiOrderList(){
        Map<String, String> prams = new HashMap<String, String>();
        prams.put("c", "Custom");
        prams.put("a", "getTuiOrderList");
        prams.put("PageNo", Integer.toString(mPageNo));
        prams.put("PageCount", Integer.toString(mPageCount));
        prams.put("UserId", Integer.toString(MyApplication.mUserId));
        // Unlike the after-sales request, this one carries Type so the server returns the list for
        // tab 1 or tab 2.
        prams.put("Type", Integer.toString(mType));

        String url = MyComonFunction.getUrl(prams);
        Log.i("HJK-LOG", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingRedDialog.dismiss();
                mRefreshLayout.finishRefresh();
                MyFun.hideLoadLayout(mLoadLayout);
                try {
                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    if (error == 0) {
                        if(mPageNo==0) {
                            mOrderList.clear();
                            // Announcing the removal before the inserts keeps the adapter's count
                            // equal to the list size, so the per-item insert positions below are
                            // correct.
                            mRecyclerAdapter.notifyDataSetChanged();
                        }

                        List<QjbOrderReturn> orderList = GsonUtils.fromJson(response.getString("OrderList"), new TypeToken<List<QjbOrderReturn>>() {}.getType());
                        //不足一页时结束加载更多
                        if(orderList.size()<mPageCount)
                            mRecyclerAdapter.loadMoreEnd();
                        else
                            mRecyclerAdapter.loadMoreComplete();

                        for(int i=0;i<orderList.size();i++){
                            // View type TYPE_ITEM_2 tells OrderAdapter to cast ItemData to QjbOrderReturn.
                            mOrderList.add(new HomeItem(orderList.get(i),OrderAdapter.TYPE_ITEM_2));
                            // Each row is announced at its final index. For example, with 10 rows
                            // already present, the new row sits at index 10.
                            mRecyclerAdapter.notifyItemInserted(mOrderList.size()-1);
                        }

                    } else {
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshLayout.finishRefresh();
                MyFun.hideLoadLayout(mLoadLayout);
                mRecyclerAdapter.loadMoreFail();
                if(mPageNo>0)
                    mPageNo--;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        MyApplication.getHttpQueues().add(request);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Maps each HomeItem view type to a row layout; convert must cast ItemData to the class that
     * matches that type.
     */
    private class OrderAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
        private static final int TYPE_ITEM_1=0;
        private static final int TYPE_ITEM_2=1;

        public OrderAdapter(Context context, List<HomeItem> homeItem) {
            super(homeItem);
            // Stored for the Glide call in TYPE_ITEM_2 rows.
            mContext=context;
            addItemType(TYPE_ITEM_1, R.layout.item_order_tui);
            addItemType(TYPE_ITEM_2, R.layout.item_qjb_order_tui_1);
        }
        @Override
        protected void convert(BaseViewHolder holder, HomeItem item) {
            switch (holder.getItemViewType()) {
                case TYPE_ITEM_1:
                    QjbOrder order = (QjbOrder)item.ItemData;
                    holder.setText(R.id.vOrderNo,"订单编号："+order.OrderNo);
                    final List<QjbOrderGoods> goodsList=order.GoodsList;
                    RecyclerView vRecyclerView=holder.getView(R.id.vRecyclerView);
                    // A new goods adapter is built on every bind, so a recycled row always shows
                    // the current order's goods.
                    BaseRecyclerAdapter<QjbOrderGoods> recyclerAdapter = new BaseRecyclerAdapter<QjbOrderGoods>(getContext(),goodsList) {
                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, QjbOrderGoods goods) {
                            ImageView vImageView=holder.getView(R.id.vImageView);
                            RequestOptions options = new RequestOptions();
                            options.placeholder(R.mipmap.img_blank);
                            // The image URL is the fixed base joined with the goods' GoodsOrigImg
                            // path; img_blank shows until the image loads.
                            Glide.with(getActivity()).load("https://shop-images.example//qjb/"+goods.GoodsOrigImg).apply(options).into(vImageView);

                            holder.getTextView(R.id.vGoodsName).setText(goods.GoodsName);
                            holder.getTextView(R.id.vGoodsCount).setText("数量："+goods.BuyCount);
                            TextView vHadTuiBtn=holder.getView(R.id.vHadTuiBtn),vApplyTuiBtn=holder.getView(R.id.vApplyTuiBtn);
                            // Both buttons are hidden first because recycled rows keep their old
                            // visibility; the branch below then shows exactly one.
                            vHadTuiBtn.setVisibility(View.GONE);
                            vApplyTuiBtn.setVisibility(View.GONE);
                            Log.i("hjk_log", ""+goods.Pm_Status);
                            // Any Pm_Status except 4 shows the apply button, which opens
                            // QjbOrderTuiWriteActivity with the goods' OrderGoodsId; status 4
                            // shows the other button and attaches no listener.
                            if(goods.Pm_Status!=4){
                                vApplyTuiBtn.setVisibility(View.VISIBLE);
                                vApplyTuiBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(getActivity(), QjbOrderTuiWriteActivity.class);
                                        intent.putExtra("OrderGoodsId",goods.OrderGoodsId);
                                        startActivity(intent);
                                    }
                                });
                            }
                            else{
                                vHadTuiBtn.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_qjb_order_tui_goods;
                        }
                    };
                    recyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A click on a goods row opens the detail screen only when Pm_Status
                            // equals 1; other statuses do nothing.
                            int status=goodsList.get(position).Pm_Status;
                            if(status==1){
                                Intent intent=new Intent(getActivity(),QjbOrderTuiDetailActivity.class);
                                intent.putExtra("OrderGoodsId",goodsList.get(position).OrderGoodsId);
                                startActivity(intent);
                            }

                        }
                    });
                    // The nested list needs its own layout manager, or RecyclerView lays out no
                    // rows.
                    vRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    vRecyclerView.setAdapter(recyclerAdapter);

                    break;
                case TYPE_ITEM_2:
                    QjbOrderReturn orderReturn = (QjbOrderReturn)item.ItemData;
                    // Service rows show one goods entry each, with its order number, name and
                    // returned quantity.
                    holder.setText(R.id.vOrderNo,"服务单号："+orderReturn.OrderNo)
                            .setText(R.id.vGoodsName,orderReturn.GoodsName)
                            .setText(R.id.vGoodsCount,"数量："+orderReturn.TuiCount);
                    ImageView vFileImg = holder.getView(R.id.vImageView);
                    Glide.with(mContext).load("https://shop-images.example//qjb/"+orderReturn.GoodsOrigImg)
                            .apply(new RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(vFileImg);
                    break;
            }
        }
    }

}
