/*
 * Shows the user's payment records in a pull-to-refresh, load-more list loaded one page at a time,
 * with a placeholder when there are none. getPayOrderList sends the current mPageNo. Its handler
 * appends that page to mPayOrderList, clearing it first on page 0, and initPayOrderList rebuilds
 * mHomeItemList, which PayOrderAdapter shares and renders. Refresh resets the page to 0, load-more
 * advances it, and a failed load-more steps it back. The placeholder appears only when page 0
 * comes back empty, and tapping it requests again.
 */
package com.zendatra.bjt.tkactivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.UserPayOrder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.util.GsonUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayorderActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton vBackBtn;
    private SmartRefreshLayout mRefreshLayout;

    private PayOrderAdapter mAdapter;
    private RecyclerView mQjbPayOrderRv;
    private RelativeLayout vNoDataLayout;

    /**
     * Rows the adapter renders. The adapter holds this same instance, so it is refilled in place.
     */
    private List<HomeItem> mHomeItemList;
    /**
     * All records loaded so far across pages, in server order.
     */
    private List<UserPayOrder> mPayOrderList;

    /**
     * Zero-based page to request next. A failed load-more undoes its increment so the same page is
     * retried.
     */
    private int mPageNo = 0;
    /**
     * Page size sent as PageCount. A shorter reply marks the last page.
     */
    private int mPageCount = 20;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payorder);

        // initView needs the lists from initDatas, and initEvent needs the views and adapter from
        // initView, so the three must run in this order.
        initDatas();
        initView();
        initEvent();
        mLoadingDialog.show();
        getPayOrderList();
    }

    private void initEvent() {
        vBackBtn.setOnClickListener(this);
        // The empty-data placeholder is clickable and acts as a retry.
        vNoDataLayout.setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Restarts at the first page. The handler then drops the old records because
                // mPageNo is 0.
                mPageNo = 0;
                getPayOrderList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances before requesting, so the request carries the next page number.
                mPageNo++;
                getPayOrderList();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int ItemType = mHomeItemList.get(position).Type;
            }

        });

        Animation animation= AnimationUtils.loadAnimation(this,R.anim.rotate_1);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);

    }

    private void initDatas() {
        mHomeItemList = new ArrayList<>();
        mPayOrderList = new ArrayList<>();
    }

    /**
     * 账单Adapter
     */
    private class PayOrderAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>{

        /**
         * View type given to every row; addItemType maps it to the record layout.
         */
        private static final int CONTENT_ITEM = 1;

        public PayOrderAdapter(Context mContext,List<HomeItem> mList){
            super(mList);
            this.mContext = mContext;
            addItemType(CONTENT_ITEM, R.layout.item_user_integral);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            switch (helper.getItemViewType()){
                case CONTENT_ITEM:{
                    UserPayOrder iObj = (UserPayOrder)item.ItemData;
                    helper.setText(R.id.integral_addtime,iObj.AddTime)
                            .setText(R.id.integral_title,iObj.Name);
                    TextView vAmount = helper.getView(R.id.amount_tv);
                    // Type 1 and 2 are shown as outgoing amounts, with a minus sign and the error
                    // colour; Type 0 is shown as incoming, with a plus sign and colorSort. For
                    // example, Type 2 with Money 15 shows "-￥15". Any other value leaves the
                    // amount view untouched.
                    switch (iObj.Type){
                        case 1:
                        case 2:{
                            vAmount.setText("-￥"+iObj.Money);
                            vAmount.setTextColor(getResources().getColor(R.color.colorTextError));
                            break;
                        }case 0:{
                            vAmount.setText("+￥"+iObj.Money);
                            vAmount.setTextColor(getResources().getColor(R.color.colorSort));
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                default:
                    break;
            }
        }

    }
    private void initView() {
        // Created only once; the null check keeps an existing dialog if initView runs again.
        if(mLoadingDialog == null) mLoadingDialog = new LoadingDialog(this);
        vBackBtn = findViewById(R.id.back_btn);
        mRefreshLayout = findViewById(R.id.vRefreshlayout);
        mQjbPayOrderRv = findViewById(R.id.vPayOrderRv);
        // The adapter keeps this very list, so later changes go through clear and add followed by
        // notifyDataSetChanged.
        mAdapter = new PayOrderAdapter(this,mHomeItemList);
        mAdapter.setEnableLoadMore(true);
        mQjbPayOrderRv.setAdapter(mAdapter);
        vNoDataLayout = findViewById(R.id.no_data_layout);

    }

    private void getPayOrderList() {
        Map<String,String> mGetParams = new HashMap<>();
        // Same URL format as the other lists, with its own c value and action.
        mGetParams.put("c", "ewangBk");
        mGetParams.put("a", "getUserPayList");
        mGetParams.put("UserId",""+MyApplication.mUserId);
        mGetParams.put("PageNo",""+mPageNo);
        mGetParams.put("PageCount",""+mPageCount);
        String url = MyComonFunction.getUrl(mGetParams);

        Log.i("HJK-LOG",url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the dialog and the refresh spinner are cleared whatever the
                        // outcome.
                        mLoadingDialog.dismiss();
                        mRefreshLayout.finishRefresh();
                        try {
                            // error arrives as a string and is parsed. Only 0 goes on to read the
                            // records.
                            int errorcode = Integer.parseInt(response.getString("error"));
                            String errormsg = response.getString("errorname");
                            if(errorcode != 0){
                                Toast.makeText(PayorderActivity.this,errorcode+errormsg,Toast.LENGTH_SHORT).show();
                                // Only a load-more is rolled back. A failed page 3 returns mPageNo
                                // to 2, so the next load-more asks for page 3 again.
                                if (mPageNo > 0) {
                                    mPageNo--;
                                    mAdapter.loadMoreFail();
                                }
                                return;
                            }
                            // UserPayOrderList holds a JSON string, which Gson decodes into
                            // UserPayOrder objects.
                            List<UserPayOrder> mPayOrderListTemp = GsonUtils.fromJson(response.getString("UserPayOrderList"),new TypeToken<List<UserPayOrder>>(){}.getType());
                            // A short page ends load-more. For example, 25 records come as 20 on
                            // page 0 and 5 on page 1, after which no further request is made.
                            if (mPayOrderListTemp.size() < mPageCount) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }

                            // The placeholder is hidden on each successful reply and shown again
                            // just below, only for an empty first page.
                            vNoDataLayout.setVisibility(View.GONE);
                            // On page 0 the old records are dropped and the adapter notified at
                            // once. An empty reply then leaves the placeholder covering the list.
                            if(mPageNo == 0){
                                mPayOrderList.clear();
                                mAdapter.notifyDataSetChanged();
                                if(mPayOrderListTemp.isEmpty()) vNoDataLayout.setVisibility(View.VISIBLE);
                            }
                            mPayOrderList.addAll(mPayOrderListTemp);
                            initPayOrderList();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        mRefreshLayout.finishRefresh();
                        // Same rollback as for a non-zero error code: only a load-more is undone
                        // and flagged as failed.
                        if (mPageNo > 0) {
                            mPageNo--;
                            mAdapter.loadMoreFail();
                        }
                        Toast.makeText(PayorderActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyApplication.getHttpQueues().add(request);
    }

    /**
     * 初始化首页项目List
     */
    private void initPayOrderList() {
        // Rebuilds every row from the full order list. Each row uses the adapter's CONTENT_ITEM type.
        mHomeItemList.clear();
        for(int i=0; i < mPayOrderList.size(); i++){
            mHomeItemList.add(new HomeItem(mPayOrderList.get(i),PayOrderAdapter.CONTENT_ITEM));
        }
        Log.i("Tag",""+mHomeItemList.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.no_data_layout:
                // Retries with the current page, which is normally 0 because the placeholder only
                // appears after an empty first page. No loading dialog is shown for this retry.
                getPayOrderList();
                break;
            default:
                break;
        }
    }

}
