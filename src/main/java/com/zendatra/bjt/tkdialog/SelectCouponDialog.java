/*
 * Shows a bottom sheet listing the user's coupons for one shop and hands the coupon the user taps
 * to a listener supplied by the caller. init reads the arguments (the applied coupon, the shop id
 * and the order total) and starts the coupon request. It then builds the list, measures the screen
 * height and slides the panel up. The response marks a coupon usable when its minimum spend is
 * within the order total, sorts the coupons and appends them to the list the adapter renders.
 * Tapping a usable coupon, or the shaded area, slides the panel down, and only then passes the
 * coupon, or null, to the listener and dismisses.
 */
package com.zendatra.bjt.tkdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.Coupon;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.tkactivity.MyAddressActivity;
import com.zendatra.bjt.ui.BaseDialog;
import com.zendatra.bjt.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCouponDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Receives the chosen coupon, or null when the shade is tapped. closeAnim calls it directly,
     * so it has to be set before the panel closes.
     */
    private DialogListener mDialogListener;
    private LoadingRedDialog mLoadingRedDialog;

    private View mViewShadow;
    private LinearLayout mInnerLayout;
    /**
     * Duration in milliseconds of both the slide-in and the slide-out animation.
     */
    private static final long TIME = 300;

    private RecyclerView mCouponRv;
    private SelectCouponAdapter mSelectCouponAdapter;
    /**
     * Backing list handed to the adapter by reference. The response fills it in place with addAll,
     * and the adapter shows the new rows after notifyDataSetChanged.
     */
    private List<Coupon> mList = new ArrayList<>();
    /**
     * Coupon the caller already applied. Its UserCouponId decides which row's checkbox is ticked,
     * with 0 meaning none. bindData reads it for every row, so the CouponObj argument needs to be
     * present.
     */
    private Coupon mCouponObj;

    /**
     * Screen height in pixels, used as the off-screen translationY at the start of the slide-in
     * and the end of the slide-out.
     */
    private int mHeightPixels;

    private int mShopId;
    /**
     * Order total that each coupon's MinPrice is checked against. It defaults to 0 when not
     * passed, so no coupon with a positive MinPrice passes the check.
     */
    private double mOriginPriceSum;

    private TextView vNoDataText;

    @Override
    protected void init(View view) {
        // Created first because getCouponList, which initData starts, shows it at once.
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        // initData must run before initView because it replaces mList, and the adapter has to be
        // built on that final list. The request it starts answers later on the main thread, after
        // the views below exist.
        initData();
        initView(view);
        // The screen height has to be known before openAnim uses it as the starting offset.
        initScreen();
        initEvent();
        openAnim();
    }

    private void initView(View view) {
        mInnerLayout = view.findViewById(R.id.vInnerLayout);
        mViewShadow = view.findViewById(R.id.view_shadow);
        vNoDataText = view.findViewById(R.id.vNoDataText);

        mCouponRv = view.findViewById(R.id.vCouponRv);
        mSelectCouponAdapter = new SelectCouponAdapter(getActivity(), mList);
        mCouponRv.setAdapter(mSelectCouponAdapter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCouponObj = (Coupon) bundle.getSerializable("CouponObj");
            mShopId = bundle.getInt("ShopId", 0);
            mOriginPriceSum = bundle.getDouble("OriginPriceSum", 0);
        }

        // A fresh list for each init; initView then gives this same instance to the adapter.
        mList = new ArrayList<>();

        getCouponList();
    }

    private void initEvent() {
        mViewShadow.setOnClickListener(this);

        mSelectCouponAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mList directly because the adapter was built on that list.
                Coupon couponObj = mList.get(position);

                // A coupon whose minimum spend is above the order total is refused with a toast,
                // and the sheet stays open.
                if (!couponObj.Pm_CanUse) {
                    Toast.makeText(getActivity(), "不能使用该优惠券", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The coupon reaches the listener only after the slide-out ends.
                closeAnim(couponObj);
            }
        });
    }

    /**
     * 获取优惠券列表
     */
    private void getCouponList() {
        // MyComonFunction.getUrl turns these parameters into the request URL; the POST carries no
        // JSON body.
        Map<String, String> map = new HashMap<>();
        map.put("c", "ewangBk");
        map.put("a", "getCouponList");
        map.put("UserId", Integer.toString(MyApplication.mUserId));
        map.put("ShopId", Integer.toString(mShopId));

        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);

        // Dismissed again in both the success callback and the error callback.
        mLoadingRedDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mLoadingRedDialog.dismiss();

                try {
                    // The status arrives as a string in error. A nonzero code shows the code and
                    // errorname joined into one toast, and the list is left unchanged.
                    int c = Integer.parseInt(jsonObject.getString("error"));
                    String errorMsg = jsonObject.getString("errorname");

                    if (c != 0) {
                        Toast.makeText(getActivity(), c + errorMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // CouponList is read as text and parsed by Gson into Coupon objects.
                    List<Coupon> couponList = GsonUtils.fromJson(jsonObject.getString("CouponList"), new TypeToken<List<Coupon>>() {
                    }.getType());

                    //计算优化券可用状态
                    for (int i = 0; i < couponList.size(); i++) {
                        // A coupon is usable when its minimum spend is at or below the order
                        // total: with a total of 48.5, MinPrice 30 qualifies and MinPrice 50 does
                        // not. The loop only ever sets true, so a row that fails the test keeps
                        // the value it was parsed with.
                        if (couponList.get(i).MinPrice <= mOriginPriceSum) {
                            couponList.get(i).Pm_CanUse = true;
                        }
                    }

                    // An empty result swaps the list for the no-data text. The check can run
                    // before sorting because sorting does not change the size.
                    if (couponList.isEmpty()) {
                        vNoDataText.setVisibility(View.VISIBLE);
                        mCouponRv.setVisibility(View.GONE);
                    } else {
                        vNoDataText.setVisibility(View.GONE);
                        mCouponRv.setVisibility(View.VISIBLE);
                    }

                    MyFun.sortCouponList(couponList);

                    // Rows are appended to the adapter's list rather than replacing it.
                    mList.addAll(couponList);

                    mSelectCouponAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingRedDialog.dismiss();
                // Volley's error message becomes the toast text.
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //设置请求超时时间 单位毫秒
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent through the application-wide Volley queue. The policy above gives a 20-second
        // initial timeout, which Volley's default backoff grows on each retry.
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_coupon;
    }

    @Override
    public float setAlpha() {
        return 0.3f;
    }

    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
    }

    /**
     * A single callback that takes Object; from this dialog it receives a Coupon or null.
     */
    public interface DialogListener {
        void callback(Object object);
    }

    private void initScreen() {
        // mActivity comes from BaseDialog. The full display height is used so the panel starts
        // entirely below the visible area.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        mHeightPixels = metrics.heightPixels;
    }

    public void openAnim() {
        // Moves the inner panel from one screen height below its place up to 0 over TIME ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        animator.setDuration(TIME);
        animator.start();
    }

    /**
     * vCouponObj is final so the end listener can pass it on; null means no coupon was chosen.
     */
    public void closeAnim(final Coupon vCouponObj) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        animator.setDuration(TIME);
        animator.start();
        // A listener added after start still gets the end event, which arrives on a later frame.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is told before dismiss, so the caller gets the result while the
                // dialog is still attached.
                mDialogListener.callback(vCouponObj);
                dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, once the dialog window exists, so the sheet spans the full width and
        // wraps its content height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_shadow:
                // Tapping the shade closes with null, not with the coupon that was already
                // applied.
                closeAnim(null);
                break;
            case R.id.vGoShopText:
                startActivity(new Intent(getActivity(), MyAddressActivity.class));
                dismiss();
                break;
            case R.id.vReloadBtn:
                mLoadingRedDialog.show();
                getCouponList();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 优惠券 适配器
     */
    private class SelectCouponAdapter extends BaseRecyclerAdapter<Coupon> {
        private Context mContext;

        public SelectCouponAdapter(Context context, List<Coupon> list) {
            super(context, list);
            mContext = context;
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_select_coupon;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, final Coupon item) {
            // Rows are recycled, so each view state below is set on both branches at every bind.
            final RelativeLayout detailBtn = (RelativeLayout) holder.getView(R.id.vDetailBtn);
            final ImageView detailIcon = (ImageView) holder.getView(R.id.vDetailIcon);
            final LinearLayout mDetailLayout = (LinearLayout) holder.getView(R.id.coupon_detail_layout);
            // Hidden first; the Pm_ShowDetail check below sets the final visibility.
            mDetailLayout.setVisibility(View.GONE);

            final SelectCouponAdapter that = this;
            detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the coupon's own Pm_ShowDetail based on the panel's current
                    // visibility, then rebinds every row. The state survives recycling, and the
                    // icon and the panel follow it.
                    if (mDetailLayout.getVisibility() == View.VISIBLE) {
                        item.Pm_ShowDetail = false;
                    } else {
                        item.Pm_ShowDetail = true;
                    }

                    that.notifyDataSetChanged();
                }
            });

            if (!item.Pm_ShowDetail) {
                detailIcon.setImageResource(R.mipmap.aph);
                mDetailLayout.setVisibility(View.GONE);
            } else {
                detailIcon.setImageResource(R.mipmap.api);
                mDetailLayout.setVisibility(View.VISIBLE);
            }

            TextView vPriceText = holder.getView(R.id.vPriceText);
            TextView vMinPriceText = holder.getView(R.id.vMinPriceText);
            TextView vLimitText = holder.getView(R.id.vLimitText);

            // With an empty description, the detail toggle is hidden but still takes up its space.
            if (item.Describe.equals("")) {
                detailBtn.setVisibility(View.INVISIBLE);
            } else {
                detailBtn.setVisibility(View.VISIBLE);
            }

            //设置优惠券值
            holder.setText(R.id.vTitleText, item.Name);
            holder.setText(R.id.vDescribeText, item.Describe);
            // A Pm_Limit of 1 shows a permanent validity; any other value shows EndTime.
            if (item.Pm_Limit == 1) {
                vLimitText.setText("有效期：永久");
            } else {
                vLimitText.setText("有效期：" + item.EndTime + "前有效");
            }
            vPriceText.setText(item.Price + "");
            vMinPriceText.setText("满" + item.MinPrice + "可用");

            CheckBox vCheckBox = (CheckBox) holder.getView(R.id.vCheckBox);
            // Only the row whose UserCouponId matches the applied coupon is ticked. An applied
            // UserCouponId of 0 leaves every row unticked.
            if (mCouponObj.UserCouponId != 0) {
                if (mCouponObj.UserCouponId == item.UserCouponId) {
                    vCheckBox.setChecked(true);
                } else {
                    vCheckBox.setChecked(false);
                }
            } else {
                vCheckBox.setChecked(false);
            }

            LinearLayout vLeftLayout = holder.getView(R.id.vLeftLayout);
            // An unusable coupon gets the grey background and the overdue text colour.
            if (!item.Pm_CanUse) {
                vLeftLayout.setBackgroundResource(R.mipmap.asi);
                vLimitText.setTextColor(getResources().getColor(R.color.colorCouponOverdue));
            } else {
                vLimitText.setTextColor(getResources().getColor(R.color.colorPrimary));
                vLeftLayout.setBackgroundResource(R.mipmap.asj);
            }
        }
    }
}
