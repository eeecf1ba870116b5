/*
 * Shows a bottom-anchored dialog that lists the time-stamped status history of one order, fetched
 * from the server by order id. init runs its steps in a fixed order: it reads the "OrderId"
 * argument, binds the views and the adapter to the shared mList, measures the screen height, wires
 * the clicks, sends the request and then slides the panel up from below. The response callback
 * fills mList newest-first and refreshes the adapter. Closing slides the panel back down by the
 * screen height and dismisses the dialog once that animation ends.
 */
package com.zendatra.bjt.tkdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.OrderTime;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.ui.BaseDialog;
import com.zendatra.bjt.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class OrderTimeDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Loading overlay shown while the request is in flight; both the success and the error
     * callbacks dismiss it.
     */
    private LoadingRedDialog mLoadingRedDialog;

    private LinearLayout mInnerLayout;
    private View mViewShadow;
    private RecyclerView vOrderTimeRv;
    private ImageView vCloseBtn;

    /**
     * Screen height in pixels, used as the off-screen translationY for both animations; initScreen
     * sets it, so it must run before openAnim or the slide would start from 0.
     */
    private int mHeightPixels;
    /**
     * 将动画执行时间设置成长一点或者短一点，可以看到不同的效果
     */
    private static final long TIME = 300;

    private OrderTimeAdapter mAdapter;
    /**
     * Same list instance the adapter was built with, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<HomeItem> mList = new ArrayList<>();

    /**
     * Stays 0 when there are no arguments or no "OrderId" key, and is sent to the server as 0 in
     * that case.
     */
    private int mOrderId = 0;

    @Override
    protected void init(View view) {

        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        // initData must precede getOrderTime so mOrderId is set, initView must precede initEvent
        // because listeners need the views, and initScreen must precede openAnim.
        initData();
        initView(view);
        initScreen();
        initEvent();
        getOrderTime();
        openAnim();
    }

    private void initView(View view) {
        vCloseBtn = view.findViewById(R.id.vCloseBtn);
        mInnerLayout = view.findViewById(R.id.vInnerLayout);
        mViewShadow = view.findViewById(R.id.view_shadow);

        vOrderTimeRv = view.findViewById(R.id.vOrderTimeRv);
        mAdapter = new OrderTimeAdapter(getActivity(),mList);
        vOrderTimeRv.setAdapter(mAdapter);
    }


    private void initData() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mOrderId = mBundle.getInt("OrderId", 0);
        }
    }


    private void initEvent() {
        vCloseBtn.setOnClickListener(this);
        vOrderTimeRv.setOnClickListener(this);
        mViewShadow.setOnClickListener(this);
    }

    // 获取订单时间
    private void getOrderTime() {

        // Key/value pairs that MyComonFunction.getUrl turns into the request URL; the JSON body
        // itself is null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "ewangBk");
        params.put("a", "getOrderTime");
        params.put("UserId", Integer.toString(MyApplication.mUserId));
        params.put("OrderId", Integer.toString(mOrderId));

        String url = MyComonFunction.getUrl(params);
        mLoadingRedDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingRedDialog.dismiss();

                        try {
                            int error = Integer.parseInt(response.getString("error"));
                            String errorname = response.getString("errorname");
                            if (error == 0) {
                                // 订单
                                List<OrderTime> orderTimeList = GsonUtils.fromJson(response.getString("OrderTimeList"), new TypeToken<List<OrderTime>>(){}.getType());

                                // 倒序加入，最新的一条显示为当前状态
                                for (int i= orderTimeList.size()-1;i>=0;i--){
                                    // The loop runs from last to first, so the last server entry
                                    // becomes the top row in the current-state layout; with 3
                                    // entries, i=2 gives ITEM_TIME_CURRENT, i=1 gives ITEM_TIME,
                                    // and i=0 gives ITEM_TIME with isLast set, at the bottom; with
                                    // a single entry only the first branch runs, so isLast stays
                                    // unset.
                                    if (i+1==orderTimeList.size()){
                                        mList.add(new HomeItem(orderTimeList.get(i),OrderTimeAdapter.ITEM_TIME_CURRENT));
                                    }else if(i==0){
                                        // isLast makes convert hide the connecting track line
                                        // under the bottom row.
                                        orderTimeList.get(i).isLast = true;
                                        mList.add(new HomeItem(orderTimeList.get(i),OrderTimeAdapter.ITEM_TIME));
                                    }else {
                                        mList.add(new HomeItem(orderTimeList.get(i),OrderTimeAdapter.ITEM_TIME));
                                    }
                                }

                                mAdapter.notifyDataSetChanged();

                            } else if (getActivity() != null) {
                                // Shows the numeric code joined directly to its message; it is
                                // skipped once the dialog is detached from its activity.
                                Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 20000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the
        // same 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }



    private void initScreen() {
        // mActivity comes from BaseDialog; only the height of the default display is kept.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        //获取屏幕高
        mHeightPixels = dm.heightPixels;
    }


    public void openAnim() {
        // Starts the panel one screen height below its place and moves it to 0 over TIME ms.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        mAnim.setDuration(TIME);
        mAnim.start();
    }


    public void closeAnim() {
        // Reverse of openAnim: moves the panel from 0 down by the full screen height.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        mAnim.setDuration(TIME);
        // dismiss is called when the animation ends.
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        mAnim.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, making the window full width and as tall as its content; together
        // with Gravity.BOTTOM, the panel sits at the bottom edge.
        getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_order_time;
    }

    @Override
    public float setAlpha() {
        return 0.3F;
    }

    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }


    public interface DialogListener {
        void callback(Object data);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The close button and the shadow share the animated close; vOrderTimeRv is also
        // registered, but it falls to default and does nothing.
        switch (v.getId()) {
            case R.id.vCloseBtn:// 关闭
            case R.id.view_shadow:
                closeAnim();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("ALL")
    private class OrderTimeAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {

        /**
         * View-type keys stored in each HomeItem; the constructor maps each one to its own row
         * layout.
         */
        private static final int ITEM_TIME = 0;
        private static final int ITEM_TIME_CURRENT = 1;

       public OrderTimeAdapter(Context context, List<HomeItem> mList) {
            super(mList);
           mContext = context;
           addItemType(ITEM_TIME, R.layout.item_tk_order_time);
           addItemType(ITEM_TIME_CURRENT, R.layout.item_tk_order_time_current);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            // Every HomeItem in mList is built from an OrderTime in the response handler, so this
            // cast matches.
            OrderTime orderTime = (OrderTime) item.ItemData;

            helper.setText(R.id.vTipText,orderTime.Tip)
                    .setText(R.id.vOrderTimeText,orderTime.Time);

            View mView = helper.getView(R.id.track_bottom_line);
            // Both branches set visibility because rows are recycled and may keep the state of an
            // earlier item.
            if(orderTime.isLast){
                mView.setVisibility(View.GONE);
            }else{
                mView.setVisibility(View.VISIBLE);
            }
        }


    }


}
