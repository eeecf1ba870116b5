/*
 * Shows a bottom sheet for picking a delivery time slot, with a column of days beside the slots
 * for the chosen day, and returns the chosen slot to a listener. init reads the distance, the shop
 * id, the current slot and an extra slot from the arguments, then requests the days and slots. It
 * also builds both lists, measures the screen and slides the panel up. The response fills mDayList
 * and a list of slot lists kept at matching indexes. Tapping a day copies that day's slots into
 * the list the slot adapter shows. Tapping a slot, or the shade, slides the panel down and then
 * passes mPeiSongTimeObj to the listener.
 */
package com.zendatra.bjt.tkdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zendatra.bjt.entity.PeiSongTime;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.ui.BaseDialog;
import com.zendatra.bjt.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPeiSongTimeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Gets the selected slot when the sheet closes. closeAnim calls it directly, so it must be set
     * first.
     */
    private DialogListener mDialogListener;
    private LoadingRedDialog mLoadingRedDialog;

    private View mViewShadow;
    private LinearLayout mInnerLayout;
    private static final long TIME = 300;

    private RecyclerView mDayRv;
    private DayAdapter mDayAdapter;
    /**
     * Day labels; index i lines up with index i of mTimeParentList.
     */
    private List<String> mDayList = new ArrayList<>();

    private RecyclerView mTimeRv;
    private TimeAdapter mTimeAdapter;
    /**
     * One list of slots per day, in the order the days appear in the response's TimeList.
     */
    private List<List<PeiSongTime>> mTimeParentList = new ArrayList<>();
    /**
     * The rows the slot adapter shows. The adapter holds this instance, so initTimeList refills it
     * in place instead of replacing it.
     */
    private List<PeiSongTime> mTimeList = new ArrayList<>();

    /**
     * Read with getFloat, which yields 0 when the key is missing, and sent to the server as text.
     */
    private float mDistance;

    /**
     * The currently selected slot. bindData compares its Id with every row, so it has to be
     * non-null before slots are shown, and closing the sheet returns it.
     */
    private PeiSongTime mPeiSongTimeObj;

    /**
     * Index of the selected day into both mDayList and mTimeParentList; starts at the first day.
     */
    private int mCurrentDayIndex = 0;

    private int mShopId;

    /**
     * Extra slot shown only at the top of the first day's list.
     */
    private PeiSongTime mOPeiSongTimeObj;

    private int mHeightPixels;

    @Override
    protected void init(View view) {
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        initData();
        initView(view);
        initScreen();
        initEvent();
        openAnim();
    }

    private void initView(View view) {
        mInnerLayout = view.findViewById(R.id.vInnerLayout);
        mViewShadow = view.findViewById(R.id.view_shadow);

        mDayRv = view.findViewById(R.id.vSelectDayRv);
        mDayAdapter = new DayAdapter(getActivity(), mDayList);
        mDayRv.setAdapter(mDayAdapter);

        mTimeRv = view.findViewById(R.id.vSelectTimeRv);
        mTimeAdapter = new TimeAdapter(getActivity(), mTimeList);
        mTimeRv.setAdapter(mTimeAdapter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDistance = bundle.getFloat("Distance");
            mShopId = bundle.getInt("ShopId", 0);
            mPeiSongTimeObj = (PeiSongTime) bundle.getSerializable("PeiSongTimeObj");
            mOPeiSongTimeObj = (PeiSongTime) bundle.getSerializable("OPeiSongTimeObj");
        }

        // The response arrives later on the main thread, by which time initView has created both
        // adapters.
        getPeiSongTimeList();
    }

    private void initEvent() {
        mViewShadow.setOnClickListener(this);

        mDayAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rebinds every day row so only the new index gets the white background, then
                // swaps in that day's slots.
                mCurrentDayIndex = position;
                mDayAdapter.notifyDataSetChanged();

                initTimeList();
            }
        });

        mTimeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The selection is stored before closing so that closeAnim hands this slot to the
                // listener.
                mPeiSongTimeObj = mTimeList.get(position);
                mTimeAdapter.notifyDataSetChanged();
                closeAnim();
            }
        });
    }

    /**
     * 初始化时间列表
     */
    private void initTimeList() {
        // Cleared and refilled in place because the adapter holds this list.
        mTimeList.clear();

        // On day 0 with three slots from the server, the list becomes the extra slot plus those
        // three, giving four rows. On any later day it holds only that day's slots.
        if (mCurrentDayIndex == 0) {
            mTimeList.add(mOPeiSongTimeObj);
        }

        // Needs an entry in mTimeParentList at this index. The days and their slot lists come from
        // the same response.
        mTimeList.addAll(mTimeParentList.get(mCurrentDayIndex));
        mTimeAdapter.notifyDataSetChanged();

        // Scrolls back to the top so a newly chosen day is not shown at the old scroll offset.
        mTimeRv.scrollToPosition(0);
    }

    /**
     * 获取配送时间列表
     */
    private void getPeiSongTimeList() {
        // MyComonFunction.getUrl turns these parameters into the URL; no JSON body is sent.
        Map<String, String> map = new HashMap<>();
        map.put("c", "ewangBk");
        map.put("a", "getPeiSongTimeList");
        map.put("Distance", Float.toString(mDistance));
        map.put("ShopId", Integer.toString(mShopId));

        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);

        mLoadingRedDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mLoadingRedDialog.dismiss();

                try {
                    // A nonzero error code shows the code and errorname in one toast, and nothing
                    // is loaded.
                    int c = Integer.parseInt(jsonObject.getString("error"));
                    String errorMsg = jsonObject.getString("errorname");

                    if (c != 0) {
                        Toast.makeText(getActivity(), c + errorMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // WeekList becomes the day labels.
                    List<String> dayList = GsonUtils.fromJson(jsonObject.getString("WeekList"), new TypeToken<List<String>>() {
                    }.getType());

                    mDayList.addAll(dayList);
                    mDayAdapter.notifyDataSetChanged();

                    // Each TimeList element is itself an array of one day's slots. It is turned
                    // back into text and parsed by Gson, so there is one slot list per element.
                    JSONArray jsonArray = jsonObject.getJSONArray("TimeList");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        Log.i("HJK-LOG", jsonArray.get(i).toString());

                        List<PeiSongTime> dayTimeList = GsonUtils.fromJson(jsonArray.get(i).toString(), new TypeToken<List<PeiSongTime>>() {
                        }.getType());

                        mTimeParentList.add(dayTimeList);
                    }

                    // Shows the first day's slots, since mCurrentDayIndex is still 0 once all days
                    // are loaded.
                    initTimeList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //设置请求超时时间 单位毫秒
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue with a 20-second initial timeout.
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_peisongtime;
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

    public interface DialogListener {
        void callback(Object object);
    }

    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        mHeightPixels = metrics.heightPixels;
    }

    public void openAnim() {
        // Slides the panel up from one screen height below to its resting place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        animator.setDuration(TIME);
        animator.start();
    }

    public void closeAnim() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        animator.setDuration(TIME);
        animator.start();
        // A listener added after start still gets the end event, which arrives on a later frame.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The listener gets the current selection: the tapped slot, or the one passed in
                // when the shade closed the sheet.
                mDialogListener.callback(mPeiSongTimeObj);
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set once the dialog window exists, so the sheet spans the full width and wraps its
        // content height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void clearCartGoodsDialog() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vGoToCenterText:
                closeAnim();
                break;
            // Closing from the shade returns the selection unchanged, whereas a slot tap returns
            // the new slot.
            case R.id.view_shadow:
                closeAnim();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 天 适配器
     */
    private class DayAdapter extends BaseRecyclerAdapter<String> {
        private Context mContext;

        public DayAdapter(Context context, List<String> list) {
            super(context, list);
            mContext = context;
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_peisongtime_day;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, String item) {
            TextView vDayText = holder.getTextView(R.id.vDayText);
            vDayText.setText(item);

            // Rows are recycled, so one of the two backgrounds is set on every bind.
            if (mCurrentDayIndex == position) {
                vDayText.setBackgroundResource(R.color.colorWhite);
            } else {
                vDayText.setBackgroundResource(R.color.colorTransparent);
            }

            holder.setText(R.id.vDayText, item);
        }
    }

    /**
     * 时间 适配器
     */
    private class TimeAdapter extends BaseRecyclerAdapter<PeiSongTime> {
        private Context mContext;

        public TimeAdapter(Context context, List<PeiSongTime> list) {
            super(context, list);
            mContext = context;
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_peisongtime_time;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, PeiSongTime item) {
            TextView vPeiSongTimeText = holder.getTextView(R.id.vPeiSongTimeText);
            TextView vPeiSongPriceText = holder.getTextView(R.id.vPeiSongPriceText);
            ImageView vPeiSongIcon = holder.getImageView(R.id.vPeiSongIcon);
            vPeiSongTimeText.setText(item.TimeStr);
            vPeiSongPriceText.setText(item.PeiSongPrice + "元配送费");

            // A slot with Id 0 is labelled as immediate delivery, whatever its TimeStr holds.
            if (item.Id == 0) {
                vPeiSongTimeText.setText("立即送达");
            } else {
                vPeiSongTimeText.setText(item.TimeStr);
            }

            // The selection is matched by Id, so every row sharing the selected Id shows the icon
            // and the highlight colour.
            if (mPeiSongTimeObj.Id == item.Id) {
                vPeiSongIcon.setVisibility(View.VISIBLE);
                vPeiSongTimeText.setTextColor(mContext.getResources().getColor(R.color.colorText));
                vPeiSongPriceText.setTextColor(mContext.getResources().getColor(R.color.colorText));
            } else {
                vPeiSongIcon.setVisibility(View.INVISIBLE);
                vPeiSongTimeText.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                vPeiSongPriceText.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            }
        }
    }
}
