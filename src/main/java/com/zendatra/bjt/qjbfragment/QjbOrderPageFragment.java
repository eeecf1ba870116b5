/*
 * Shows one status-filtered, paged list of orders, with the status passed in the "Type" argument.
 * initView builds the views and an adapter bound to the shared mOrderList, and initData sets the
 * empty-state text and requests the first page. getGiftOrderList posts a Volley request for page
 * mPageNo and merges the reply into mOrderList, and refresh and load-more change mPageNo before
 * calling it. A row's confirm button goes through a dialog to SrueShouHuo, which reloads from page
 * 0 on success and posts two EventBus events.
 */
package com.zendatra.bjt.qjbfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.QjbOrder;
import com.zendatra.bjt.entity.QjbOrderGoods;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.qjbactivity.QjbOrderDetailActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderTrackActivity;
import com.zendatra.bjt.util.GsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订单页
 */
public class QjbOrderPageFragment extends MyFragment implements View.OnClickListener{
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private OrderAdapter mRecyclerAdapter;
    /**
     * The list the adapter renders, kept as the same instance so clear() and addAll() in the
     * response handler are what the adapter sees before notifyDataSetChanged.
     */
    private List<QjbOrder> mOrderList;
    /**
     * Zero-based page index sent as PageNo; refresh sets it to 0, load-more raises it before the
     * request, and a failed request lowers it again while it is above 0.
     */
    private int mPageNo=0;
    /**
     * Page size sent as PageCount and also the threshold for ending load-more: a page shorter than
     * this is taken as the last one.
     */
    private int mPageCount=10;
    private RelativeLayout vNoDataLayout;
    private LinearLayout vNoDataBtn;
    private RelativeLayout mLoadLayout;
    private LoadingRedDialog mLoadingRedDialog;
    private int mType=0;//-1全部，1待发货，2已发货，3待评价，4已完成
    private TextView vNoDataText;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOrderList = new ArrayList<>();

        // Created here but only shown by the retry button and the confirm-receipt path; every
        // response handler dismisses it, so dismissing when it was never shown happens on the
        // first load.
        mLoadingRedDialog=new LoadingRedDialog(getActivity());
        View layout = inflater.inflate(R.layout.fragment_qjb_order,container,false);
        mRefreshLayout=layout.findViewById(R.id.refreshLayout);
        mRecyclerView=layout.findViewById(R.id.recyclerView);
        // The adapter gets mOrderList itself, so later edits to that list need only a notify call,
        // not a new adapter.
        mRecyclerAdapter=new OrderAdapter(R.layout.item_qjb_order,mOrderList) ;
        mRecyclerAdapter.setEnableLoadMore(true);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        vNoDataLayout=layout.findViewById(R.id.vNoDataLayout);
        vNoDataBtn=layout.findViewById(R.id.vNoDataBtn);
        vNoDataText=layout.findViewById(R.id.vNoDataText);
        mLoadLayout=layout.findViewById(R.id.vLoadLayout);
        initEvent();

        // The full-screen loading layout stays up until the first response or error, each of which
        // hides it.
        MyFun.showLoadLayout(mLoadLayout);
        return layout;
    }

    @Override
    public void initData() {
        // Bundle.getInt returns 0 when "Type" is absent, and 0 matches no case below, so the
        // empty-state text keeps its layout default.
        mType=getArguments().getInt("Type");
        switch (mType)
        {
            case -1:
                vNoDataText.setText("没有相关订单");
                break;
            case 1:
                vNoDataText.setText("没有待发货订单");
                break;
            case 2:
                vNoDataText.setText("没有已发货订单");
                break;
            case 3:
                vNoDataText.setText("没有待评价订单");
                break;
            case 4:
                vNoDataText.setText("没有已完成订单");
                break;
        }
        getGiftOrderList();

    }

    private void initEvent()
    {
        vNoDataBtn.setOnClickListener(this);
        //刷新和上拉加载
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request so the request carries the next page; on a
                // network error the error listener steps it back so the same page is asked for
                // again.
                mPageNo++;
                getGiftOrderList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPageNo=0;
                getGiftOrderList();
            }
        });
        //订单列表选中
        mRecyclerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getActivity(), QjbOrderDetailActivity.class);
                // position indexes mOrderList directly, which holds because the adapter was built
                // on that same list.
                intent.putExtra("OrderId",mOrderList.get(position).OrderId);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取订单列表
     */
    public void getGiftOrderList()
    {
        // Query parameters are turned into a URL by MyComonFunction.getUrl, and the request body
        // is null, so everything travels in the URL even though the method is POST.
        Map<String,String> params=new HashMap<>() ;
        params.put("c","Custom");
        params.put("a","getGiftOrderList");
        params.put("PageNo",Integer.toString(mPageNo));
        params.put("PageCount",Integer.toString(mPageCount));
        params.put("UserId",Integer.toString(MyApplication.mUserId));
        // Filter sent as the raw mType value from the fragment argument.
        params.put("Pm_Status",Integer.toString(mType));

        String url= MyComonFunction.getUrl(params);
        Log.i("HJK-LOG",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Every loading indicator is closed first, before parsing, so even an error code
                // or a JSON failure leaves no spinner running.
                mLoadingRedDialog.dismiss();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                MyFun.hideLoadLayout(mLoadLayout);
                try {
                    int iError=Integer.parseInt(jsonObject.getString("error"));
                    String sErrorName=jsonObject.getString("errorname");
                    if (iError!=0)
                    {
                        // A nonzero code shows the code followed by its name and returns before
                        // the list is touched, so the rows on screen stay as they were.
                        Toast.makeText(getActivity(),iError+sErrorName,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<QjbOrder> orderList= GsonUtils.fromJson(jsonObject.getString("OrderList"), new TypeToken<List<QjbOrder>>(){}.getType());
                    // Hidden on every success and shown again only when page 0 comes back empty,
                    // so a later page with no rows never brings back the empty view.
                    vNoDataLayout.setVisibility(View.GONE);
                    if (mPageNo==0)
                    {
                        // Page 0 replaces the list rather than appending, which is how both a
                        // pull-to-refresh and the reload after confirming receipt discard the old
                        // rows.
                        mOrderList.clear();
                        if (orderList.size()<=0)
                        {
                            vNoDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    mOrderList.addAll(orderList);
                    // For example, with mPageCount 10, a reply of 7 orders calls loadMoreEnd,
                    // while a reply of 10 calls loadMoreComplete so another page can be asked for.
                    if (orderList.size()<mPageCount)
                    {
                        mRecyclerAdapter.loadMoreEnd();
                    }else {
                        mRecyclerAdapter.loadMoreComplete();
                    }
                    mRecyclerAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingRedDialog.dismiss();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                MyFun.hideLoadLayout(mLoadLayout);
                // Undoes the increment made by onLoadMore; page 0 is never lowered below zero. For
                // example, a failed load of page 3 leaves mPageNo at 2.
                if (mPageNo>0)
                {
                    mPageNo--;
                }
                Toast.makeText(getActivity(),volleyError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        // Timeout of 20000 ms, one retry, and a backoff multiplier of 1.0, so the retry waits the
        // same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }
    /*
    确认收货
     */
    private void SrueShouHuo(int iOrderId)
    {
        Map<String,String> params=new HashMap<>() ;
        params.put("c","Custom");
        params.put("a","SrueShouHuo");
        params.put("OrderId",Integer.toString(iOrderId));
        params.put("UserId",Integer.toString(MyApplication.mUserId));
        // A fixed status value of 3 is sent with this request, whatever the fragment's own mType.
        params.put("Pm_Status",Integer.toString(3));
        String url= MyComonFunction.getUrl(params);
        Log.i("HJK-LOG",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mLoadingRedDialog.dismiss();
                try {
                    int iError=Integer.parseInt(jsonObject.getString("error"));
                    String sErrorName=jsonObject.getString("errorname");
                    if (iError!=0)
                    {
                        Toast.makeText(getActivity(),iError+sErrorName,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog dismissed just above is shown again for the reload, and the
                    // reload's own listener dismisses it.
                    mLoadingRedDialog.show();
                    mPageNo=0;
                    getGiftOrderList();

                    // Two events are posted after a successful confirmation, one carrying 40 and 3
                    // and one carrying 9; whatever subscribes to them is outside this file.
                    EventBus.getDefault().post(new BusEvent(40,3));//这里值代表页面类型
                    EventBus.getDefault().post(new BusEvent(9));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(getActivity(),volleyError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /*
    绑定
     */
    private class OrderAdapter extends BaseQuickAdapter<QjbOrder, BaseViewHolder> {

        public OrderAdapter(int layoutResId, List<QjbOrder> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QjbOrder item) {
            // Status labels indexed by Pm_Status minus one, so the lookup relies on Pm_Status
            // being 1 to 4. For example, status 2 reads index 1, the second label.
            List<String> list=new ArrayList<>();
            list.add("待发货");
            list.add("已发货");
            list.add("订单完成，等待评论");
            list.add("订单完成");
            helper.setText(R.id.vOrderNo,"编号:"+item.OrderNo)//编号
                    .setText(R.id.vOrderStatusText,""+list.get(item.Pm_Status-1))//状态
                    .setText(R.id.vGoodsCount,"(共"+item.BuyGoodsCount+"件)")//数量
                    .setText(R.id.vOrderPaySum, item.PaySum +"积分"+
                            "(运费￥"+item.ShipPrice+")")
                    .setText(R.id.vOrderTime,item.OrderTime);
            //订单状态事件
            TextView vTrackBtn=helper.getView(R.id.vTrackBtn);
            TextView vConfirmBtn=helper.getView(R.id.vConfirmBtn);
            TextView vCommentBtn=helper.getView(R.id.vCommentBtn);
            // Rows are recycled, so every button is hidden first and only the ones this status
            // needs are shown again below; otherwise a reused row would keep the buttons of the
            // order it showed before.
            vTrackBtn.setVisibility(View.GONE);
            vConfirmBtn.setVisibility(View.GONE);
            vCommentBtn.setVisibility(View.GONE);
            // The listeners capture this bind's item, so rebinding a recycled row replaces them
            // with listeners for the new order.
            vTrackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(), QjbOrderTrackActivity.class);
                    intent.putExtra("OrderId",item.OrderId);
                    startActivity(intent);
                }
            });
            //确认收货事件
            vConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("确认收货？");
                    // The positive slot is labelled as the cancel action and only closes the
                    // dialog. The negative slot is labelled as the confirm action and is the one
                    // that starts SrueShouHuo.
                    builder.setPositiveButton("取消", (dialog, which) -> dialog.dismiss());
                    builder.setNegativeButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        mLoadingRedDialog.show();
                        SrueShouHuo(item.OrderId);
                    });
                    builder.create().show();
                }
            });
            // Status 2 shows track and confirm, 3 shows track and comment, and 4 shows track only.
            // Any other value, including 1, leaves all three hidden.
            switch (item.Pm_Status)
            {
                case 2:
                    vTrackBtn.setVisibility(View.VISIBLE);
                    vConfirmBtn.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    vTrackBtn.setVisibility(View.VISIBLE);
                    vCommentBtn.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    vTrackBtn.setVisibility(View.VISIBLE);
                    break;
            }
            vCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext,"暂不支持评论",Toast.LENGTH_SHORT).show();
                }
            });
            //商品
            RecyclerView recyclerView=helper.getView(R.id.vGoodsRecyclerView);
            // A new nested adapter is built on every bind, fed with that order's GoodsList.
            BaseRecyclerAdapter<QjbOrderGoods> recyclerAdapter = new BaseRecyclerAdapter<QjbOrderGoods>(mContext,item.GoodsList) {
                @Override
                public void bindData(RecyclerViewHolder holder, int position, QjbOrderGoods object) {
                    Glide.with(getActivity()).load("https://shop.example//qjb/"+object.GoodsOrigImg).into(holder.getImageView(R.id.vGoodsImg));
                    holder.setText(R.id.vGoodsName,object.GoodsName)
                            .setText(R.id.vGoodsCount,"x"+object.BuyCount)
                            .setText(R.id.vGoodsPrice,object.PresentPrice+"积分");
                }

                @Override
                public int getItemLayoutId(int viewType) {
                    return R.layout.item_qjb_order_list_goods;
                }

            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(recyclerAdapter);
            // Tapping a goods line opens the same order detail as tapping the row.
            recyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent=new Intent(getActivity(), QjbOrderDetailActivity.class);
                    intent.putExtra("OrderId",item.OrderId);
                    startActivity(intent);
                }
            });
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Only the empty-state button is handled; it reloads using the current mPageNo as it
        // stands, without resetting it to 0.
        switch (view.getId())
        {
            case R.id.vNoDataBtn:
                mLoadingRedDialog.show();
                getGiftOrderList();
                break;
        }
    }
}
