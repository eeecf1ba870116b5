/*
 * Shows one category of the user's coupons as a paged list fetched from the server, and in edit
 * mode lets the user check coupons and delete them. getMyCouponList posts the page number, page
 * size, Type and user id. Its callback either replaces the list (page 0) or appends to it, and the
 * adapter draws from the same mCouponList object that the fragment changes. Pull-to-refresh, the
 * empty-state layout and a finished delete all reset mPageNo to 0 and reload, while scrolling to
 * the end raises mPageNo and fetches the next page. Selection is stored on each Coupon as
 * Pm_Check, and delCouponRecord sends the checked ids.
 */
package com.zendatra.bjt.tkfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zendatra.bjt.entity.Coupon;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.ewactivity.EwHomeActivity;
import com.zendatra.bjt.learn.business.MerchantActivity;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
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

public class CouponRecordFragment extends MyFragment implements View.OnClickListener {
    private SmartRefreshLayout mCouponSwipeRefresh;

    private RecyclerView mCouponRecyclerView;
    public CouponRecordAdapter mCouponRecyclerAdapter;

    private LoadingRedDialog mLoadingRedDialog;

    public RelativeLayout vLoadLayout;
    private RelativeLayout vNoDataLayout;

    public RelativeLayout mEditorLayout;
    public CheckBox mSelectAllCheckBox;
    public Button mDelAllBtn;

    /**
     * Shared by reference with the adapter: every add, clear or flag change made here is what the
     * list shows after a notify call.
     */
    public List<HomeItem> mCouponList = new ArrayList<>();
    /**
     * Zero-based page index sent as PageNo. Load-more raises it; refresh, reload and delete reset
     * it to 0; a failed later page steps it back.
     */
    private int mPageNo = 0;
    /**
     * Page size sent as PageCount. It is also the threshold that decides whether more pages
     * remain.
     */
    private int mPageCount = 10;
    /**
     * Overwritten in initData from the "Type" argument, which defaults to 0 there. It selects
     * which coupons the server returns and how rows are styled.
     */
    private int mType = 1;

    //是否处于编辑模式
    public boolean mEditStatus = false;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.couponrecord_fragment, container, false);
        mEditorLayout = rootView.findViewById(R.id.mEditorLayout);
        mSelectAllCheckBox = rootView.findViewById(R.id.vSelectAllCheckBox);
        mDelAllBtn = rootView.findViewById(R.id.vDelAllBtn);

        //初始化对象
        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        //初始化下拉刷新
        mCouponSwipeRefresh = rootView.findViewById(R.id.vCouponRecordSwipe);

        vLoadLayout = rootView.findViewById(R.id.vLoadLayout);

        vNoDataLayout = rootView.findViewById(R.id.vNoDataLayout);

        //绑定RecyclerView
        mCouponRecyclerView = rootView.findViewById(R.id.vCouponRecordRv);
        mCouponRecyclerAdapter = new CouponRecordAdapter(getActivity(), mCouponList);
        // The load-more listener in initEvent is attached with mCouponRecyclerView, so the adapter
        // can tell when the last row scrolls into view.
        mCouponRecyclerAdapter.setEnableLoadMore(true);
        mCouponRecyclerView.setAdapter(mCouponRecyclerAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mCouponRecyclerView.setLayoutManager(layoutManager);

        initEvent();

        return rootView;
    }

    @Override
    public void initData() {
        // getArguments() must not be null here, since the value is read without a check.
        mType = getArguments().getInt("Type", 0);
        MyFun.showLoadLayout(vLoadLayout);//开启读条
        getMyCouponList();
    }

    //初始化事件
    private void initEvent() {
        //为控件绑定监听器
        mSelectAllCheckBox.setOnClickListener(this);
        mDelAllBtn.setOnClickListener(this);
        vNoDataLayout.setOnClickListener(this);

        //点击条目
        mCouponRecyclerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap opens the coupon's shop, unless the list is Type 0 and in edit mode; then
                // the tap toggles the coupon's check instead. Other types never enter selection by
                // tapping.
                if(mType != 0 || !mEditStatus){
                    Coupon coupon = (Coupon) mCouponList.get(position).ItemData;
                    // ShopType 0 opens MerchantActivity with the ShopId. Any other ShopType opens
                    // EwHomeActivity without extras.
                    if(coupon.ShopObj.ShopType == 0 ) {
                        Intent intent = new Intent(getActivity(), MerchantActivity.class);//商家模式
                        intent.putExtra("ShopId", coupon.ShopId);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(),EwHomeActivity.class);//圈模式
                        startActivity(intent);
                    }
                }else{
                    checkedItem(position);
                }
            }
        });

        //优惠券list后滚加载
        mCouponRecyclerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request is sent. The error callback lowers it
                // again, so a retry asks for the same page.
                mPageNo++;
                getMyCouponList();
            }
        }, mCouponRecyclerView);

        mCouponSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 0, which makes the response clear the list before
                // adding to it.
                mPageNo=0;
                getMyCouponList();
            }
        });
    }

    /**
     * Keeps the fragment's flag and the adapter's flag equal and redraws all rows, so the
     * checkboxes appear or disappear in one pass.
     */
    public void setEditStatus(boolean editStatus){
        mEditStatus = editStatus;
        mCouponRecyclerAdapter.setEdit(mEditStatus);
        mCouponRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Flips one coupon's Pm_Check, then sets the select-all box to checked only if every coupon is
     * checked. With three coupons of which two are checked, checking the third ticks the box, and
     * unchecking any one clears it.
     */
    public void checkedItem(int index){
        Coupon coupon = (Coupon) mCouponList.get(index).ItemData;

        if(coupon.Pm_Check){
            coupon.Pm_Check = false;
        }else{
            coupon.Pm_Check = true;
        }

        boolean selectAllCheckBox = true;
        //修改全选状态变量
        for (HomeItem item: mCouponList) {
            Coupon currentCoupon = (Coupon) item.ItemData;
            if(!currentCoupon.Pm_Check){
                selectAllCheckBox = false;
                break;
            }
        }
        mSelectAllCheckBox.setChecked(selectAllCheckBox);
        mCouponRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * 删除优惠券
     */
    private void delCouponRecord() {
        // Joins the ids of checked coupons with commas. Ids 12 and 15 give "12,15,", and the
        // trailing comma is cut to leave "12,15". With nothing checked the string stays empty and
        // is sent as it is.
        String couponIds = "";
        for (HomeItem item: mCouponList) {
            if(((Coupon)item.ItemData).Pm_Check){
                couponIds += ((Coupon)item.ItemData).UserCouponId + ",";
            }
        }

        int length = couponIds.length();
        if(length > 0){
            couponIds = couponIds.substring(0, length - 1) ;
        }

        Map<String, String> map = new HashMap<>();
        map.put("c", "ewangBk");
        map.put("a", "delCouponRecord");
        map.put("UserCouponIds", couponIds);

        String url = MyComonFunction.getUrl(map);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loading dialog shown in onClick is closed before parsing, so it also
                    // closes when the response lacks the expected fields.
                    mLoadingRedDialog.dismiss();
                    int error = Integer.parseInt(response.getString("error"));
                    String errorName = response.getString("errorname");

                    if (error == 0) {
                        //删除成功后 刷新列表
                        mPageNo = 0;
                        getMyCouponList();
                    } else {
                        // Shows the numeric error code followed directly by the server's error
                        // name.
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
        MyApplication.getHttpQueues().add(jsonRequest);
    }

    /**
     * 根据用户id，加载用户优惠卷列表数据
     */
    private void getMyCouponList() {
        Map<String, String> map = new HashMap<>();
        map.put("c", "ewangBk");
        map.put("a", "getMyCouponList");
        map.put("PageNo", Integer.toString(mPageNo));
        map.put("PageCount", Integer.toString(mPageCount));
        map.put("Type", Integer.toString(mType));
        // MyApplication.mUserId decides whose coupons are returned.
        map.put("UserId", Integer.toString(MyApplication.mUserId));

        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hides the initial loading layout and the refresh spinner on any reply,
                    // including one that carries a server error.
                    MyFun.hideLoadLayout(vLoadLayout);//关闭读条
                    mCouponSwipeRefresh.finishRefresh();//停止刷新

                    mLoadingRedDialog.dismiss();
                    int error = Integer.parseInt(response.getString("error"));
                    String errorName = response.getString("errorname");

                    if (error == 0) {
                        String couponList = response.getString("CouponList");
                        List<Coupon> list = GsonUtils.fromJson(couponList, new TypeToken<List<Coupon>>() {}.getType());

                        // Page 0 replaces the list. The list is emptied, select-all is cleared,
                        // and the empty-state layout is shown when the first page has no coupons.
                        if(mPageNo==0){
                            mCouponList.clear();
                            mSelectAllCheckBox.setChecked(false);
                            mCouponRecyclerAdapter.notifyDataSetChanged();//刷新RecyclerView

                            if(list.size()<=0){
                                vNoDataLayout.setVisibility(View.VISIBLE);
                            }else{
                                vNoDataLayout.setVisibility(View.GONE);
                            }
                        }

                        //单次取数比PageCount小,则取数结束
                        if(list.size()<mPageCount){
                            // With PageCount 10, a page of 7 ends loading. A full page of 10
                            // allows another request, which may come back empty and end loading
                            // then.
                            mCouponRecyclerAdapter.loadMoreEnd();
                        }else{
                            mCouponRecyclerAdapter.loadMoreComplete();
                        }

                        for (int i = 0; i < list.size(); i++) {
                            // Each coupon is wrapped in a HomeItem of type mCouponItem and
                            // inserted one at a time after the rows already shown.
                            mCouponList.add(new HomeItem(list.get(i), CouponRecordAdapter.mCouponItem));
                            mCouponRecyclerAdapter.notifyItemInserted(mCouponList.size() - 1);
                        }
                    } else {
                        Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyFun.hideLoadLayout(vLoadLayout);//关闭读条
                mCouponSwipeRefresh.finishRefresh();//停止刷新
                // Only load-more failures undo the page increment and mark the footer as failed. A
                // failed first page leaves mPageNo at 0.
                if (mPageNo > 0) {
                    mPageNo--;
                    mCouponRecyclerAdapter.loadMoreFail();
                }
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(jsonRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vDelAllBtn://全部删除按钮
                // The loading dialog stays up until a callback of delCouponRecord dismisses it.
                mLoadingRedDialog.show();
                delCouponRecord();
                break;
            case R.id.vNoDataLayout://重新加载
                mPageNo=0;
                MyFun.showLoadLayout(vLoadLayout);//开启读条
                getMyCouponList();
                break;
            case R.id.vSelectAllCheckBox:
                // By the time this listener runs the box has already toggled, so isChecked gives
                // the new state, which is copied to every coupon.
                if (mSelectAllCheckBox.isChecked()) {
                    for (HomeItem item: mCouponList) {
                        Coupon coupon = (Coupon) item.ItemData;
                        coupon.Pm_Check = true;
                    }
                } else {
                    for (HomeItem item: mCouponList) {
                        Coupon coupon = (Coupon) item.ItemData;
                        coupon.Pm_Check = false;
                    }
                }
                mCouponRecyclerAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    //整个界面RecyclerView的适配器
    private class CouponRecordAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
        /**
         * Only mCouponItem is registered, so every row uses item_couponrecord. getMyCouponList
         * creates each HomeItem with this type.
         */
        public final static int mCouponItem = 0;     //优惠券模版样式
        private Context mContext;

        /**
         * Mirrors the fragment's mEditStatus and is set only through setEdit.
         */
        private  boolean mIsEdit = false;

        public CouponRecordAdapter(Context context, List<HomeItem> data) {
            super(data);
            mContext = context;
            addItemType(mCouponItem, R.layout.item_couponrecord);
        }

        public void setEdit(boolean isEdit){
            mIsEdit = isEdit;
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            int itemViewType = helper.getItemViewType();

            Coupon coupon = (Coupon) item.ItemData;
            switch (itemViewType) {
                case mCouponItem:
                    LinearLayout vLeftLayout = (LinearLayout) helper.getView(R.id.vLeftLayout);
                    RelativeLayout detailBtn = (RelativeLayout) helper.getView(R.id.vDetailBtn);
                    ImageView vDetailIcon = (ImageView) helper.getView(R.id.vDetailIcon);
                    final LinearLayout mDetailLayout = (LinearLayout) helper.getView(R.id.coupon_detail_layout);
                    // Visibility is reset on each bind because rows are reused. The state actually
                    // shown comes from Pm_ShowDetail below.
                    mDetailLayout.setVisibility(View.GONE);
                    final CouponRecordAdapter adapter = this;

                    detailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips Pm_ShowDetail against what is currently visible and redraws
                            // the list, so the expanded state lives on the Coupon rather than on
                            // the row view.
                            if (mDetailLayout.getVisibility() == View.VISIBLE) {
                                coupon.Pm_ShowDetail = false;
                            } else {
                                coupon.Pm_ShowDetail = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                    if (!coupon.Pm_ShowDetail) {
                        vDetailIcon.setImageResource(R.mipmap.aph);
                        mDetailLayout.setVisibility(View.GONE);
                    } else {
                        vDetailIcon.setImageResource(R.mipmap.api);
                        mDetailLayout.setVisibility(View.VISIBLE);
                    }

                    ImageView vShopImage = (ImageView) helper.getView(R.id.vShopImage);
                    //glide请求选项，配置占位符和圆形裁剪
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.mipmap.img_blank);
                    options.circleCrop();
                    Glide.with(getActivity())
                            .load(coupon.ShopObj.Photo)
                            .apply(options).into(vShopImage);

                    TextView vPriceText = (TextView) helper.getView(R.id.vPriceText);
                    TextView vMinPriceText = (TextView) helper.getView(R.id.vMinPriceText);
                    TextView vEndTimeText = (TextView) helper.getView(R.id.vEndTimeText);
                    TextView vShopNameText = (TextView) helper.getView(R.id.vShopNameText);

                    //优惠券描述为空， 则不显示描述按钮， 否则显示
                    if (coupon.Describe.equals("")) {
                        // INVISIBLE rather than GONE keeps the button's space, so rows with and
                        // without a description line up the same way.
                        detailBtn.setVisibility(View.INVISIBLE);
                    } else {
                        detailBtn.setVisibility(View.VISIBLE);
                    }

                    ImageView couponTip = (ImageView) helper.getView(R.id.coupon_tip_image);
                    // Types 0, 1 and 2 change only the left panel background and the end-time
                    // color, and only Type 2 assigns the tip image a background here. Other Type
                    // values keep the layout's defaults.
                    couponTip.setVisibility(View.VISIBLE);
                    //未使用、已过期、已使用券
                    if (mType == 0) {
                        vEndTimeText.setTextColor(getResources().getColor(R.color.colorWhite));
                        vLeftLayout.setBackgroundResource(R.mipmap.asj);
                    } else if (mType == 1) {
                        vLeftLayout.setBackgroundResource(R.mipmap.asi);
                        vEndTimeText.setTextColor(getResources().getColor(R.color.colorCouponOverdue));
                    } else if (mType == 2) {
                        couponTip.setBackgroundResource(R.mipmap.b03);
                        vLeftLayout.setBackgroundResource(R.mipmap.asi);
                        vEndTimeText.setTextColor(getResources().getColor(R.color.colorCouponOverdue));
                    }
                    helper.setText(R.id.vNameText, coupon.Name);
                    helper.setText(R.id.vDescribeText, coupon.Describe);

                    // Pm_Limit 1 shows a permanent validity. Any other value shows "有效期：" followed
                    // by EndTime and "前有效".
                    if (coupon.Pm_Limit == 1) {
                        vEndTimeText.setText("有效期：永久");
                    } else {
                        vEndTimeText.setText("有效期：" + coupon.EndTime + "前有效");
                    }
                    vPriceText.setText(""+coupon.Price);
                    // A MinPrice of 50 renders as "满50可用".
                    vMinPriceText.setText("满"+coupon.MinPrice+"可用");

                    vShopNameText.setText(coupon.ShopObj.Name);


                    //控制CheckBox隐藏和显示
                    CheckBox vCheckBox = (CheckBox) helper.getView(R.id.vCheckBox);

                    // The checkbox state is rebound from Pm_Check on every bind, so a reused row
                    // never shows another coupon's check.
                    if(mIsEdit){
                        vCheckBox.setVisibility(View.VISIBLE);
                        CheckBox selectBox = (CheckBox) helper.getView(R.id.vCheckBox);
                        selectBox.setChecked(coupon.Pm_Check);
                    }else{
                        vCheckBox.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
