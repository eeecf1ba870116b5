/*
 * Shows a bottom panel that lists estate feedback types fetched from the server and passes the
 * chosen type to a listener set by the caller. On opening, it reads a preselected id from the
 * arguments, starts the request, binds the list to the recycler view and slides the panel up from
 * below the screen. The adapter, the response handler and both click paths share one list object,
 * so the response fills the same list the adapter draws. Tapping a row, the confirm button or the
 * shadow runs the slide-down animation, which reports a type or null and then dismisses.
 */
package com.zendatra.bjt.wydialog;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.EstateFeedbackType;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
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

public class SelectEstateFeedbackTypeDialog extends BaseDialog implements View.OnClickListener {
    //动画持续时间
    private static final long TIME = 300;
    //布局
    private LinearLayout mInnerLayout;
    /**
     * Area behind the panel; tapping it closes the dialog with a null result.
     */
    private View mViewShadow;
    //屏幕高度
    private int mHeightPixels;
    //对外接口
    private DialogListener mDialogListener;
    private LoadingRedDialog mLoadingRedDialog;
    private RecyclerView vTypeRv;
    private TextView vSureBtn;

    private SelectEstateFeedbackTypeAdapter mSelectEstateFeedbackTypeAdapter;
    /**
     * The response handler fills this list in place, and the adapter holds this same instance, so
     * it must not be reassigned after initView.
     */
    private List<EstateFeedbackType> mList = new ArrayList<>();
    /**
     * Id of the type to preselect, taken from the "Id" argument and 0 when that is absent. It
     * marks the row that shows the check icon and is the id the confirm button looks up. Nothing
     * changes it while the dialog is open.
     */
    private int mId = 0;


    @Override
    protected void init(View view) {
        // Created first because getEstateFeedbackTypeList, called from initData, shows it at once.
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        // Runs before initView, so mList is replaced before the adapter captures it. The response
        // arrives later on the main thread, after the adapter exists.
        initData();
        //初始化视图
        initView(view);
        //获取屏幕高度
        initScreen();
        //初始化事件
        initEvent();
        //弹出Dialog
        openAnim();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_feedback_type;
    }

    private void initView(View view) {
        vSureBtn = (TextView) view.findViewById(R.id.vSureBtn);
        //内容布局
        mInnerLayout = (LinearLayout) view.findViewById(R.id.vInnerLayout);
        //阴影遮罩
        mViewShadow = view.findViewById(R.id.view_shadow);

        vTypeRv = view.findViewById(R.id.vTypeRv);
        mSelectEstateFeedbackTypeAdapter = new SelectEstateFeedbackTypeAdapter(getActivity(), mList);
        vTypeRv.setAdapter(mSelectEstateFeedbackTypeAdapter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mId = bundle.getInt("Id", 0);
        }
        mList = new ArrayList<>();
        getEstateFeedbackTypeList();
    }

    private void initEvent() {
        vSureBtn.setOnClickListener(this);
        mViewShadow.setOnClickListener(this);
        mSelectEstateFeedbackTypeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row returns that row at once, whatever mId is.
                EstateFeedbackType estateFeedbackType = mList.get(position);
                closeAnim(estateFeedbackType);
            }
        });
    }

    public void clearCartGoodsDialog() {

    }

    /**
     * Asks the server for the type list for the current user. On error 0 it appends the parsed
     * types and redraws; otherwise it toasts the error code followed by its name, so code 2 and
     * name "x" show "2x". Both listeners dismiss the loading dialog first.
     */
    private void getEstateFeedbackTypeList() {
        Map<String, String> map = new HashMap<>();
        map.put("c", "Estate");
        map.put("a", "getEstateFeedbackTypeList");
        map.put("UserId", Integer.toString(MyApplication.mUserId));
        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);
        mLoadingRedDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mLoadingRedDialog.dismiss();
                try {
                    // The server sends "error" as a string, so it is parsed to an int before the
                    // comparison with 0.
                    int error = Integer.parseInt(jsonObject.getString("error"));
                    String errorName = jsonObject.getString("errorname");
                    if (error == 0) {
                        String EstateFeedbackTypeList = jsonObject.getString("EstateFeedbackTypeList");
                        List<EstateFeedbackType> list = GsonUtils.fromJson(EstateFeedbackTypeList, new TypeToken<List<EstateFeedbackType>>() {
                        }.getType());
                        mList.addAll(list);
                        mSelectEstateFeedbackTypeAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), error + errorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingRedDialog.dismiss();
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt gets 20 s and one retry is allowed. Volley grows the timeout by the 1.0
        // multiplier, so the retry waits 20000 + 20000 × 1.0 = 40000 ms.
        int socketTimeout = 20000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }


    /**
     * Stores the display height in pixels, which both animations use as the off-screen offset.
     */
    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.
                getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }


    /**
     * 启动打开动画
     */
    public void openAnim() {
        // Slides the panel from one screen height below its place up to 0; on a 1920 px display it
        // moves 1920 px in 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY",
                new float[]{mHeightPixels, 0});
        animator.setDuration(TIME);
        animator.start();
    }


    /**
     * 启动退出动画
     */
    public void closeAnim(final EstateFeedbackType estateFeedbackType) {
        // Reverse slide. The argument goes to the listener when the slide ends, and null means
        // nothing was chosen.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY",
                new float[]{0, mHeightPixels});
        animator.setDuration(TIME);
        animator.start();
        // Adding the listener after start still works because the end is reported on a later
        // frame.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is called without a null check, so setDialogListener must be called
                // before the dialog can close.
                mDialogListener.callback(estateFeedbackType);
                dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        //调整窗口与屏幕相匹配
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * 底部显示
     */
    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }


    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vAddAddressBtn:
                startActivity(new Intent(getActivity(), MyAddressActivity.class));
                dismiss();
                break;
            case R.id.vReloadLayout:
                mLoadingRedDialog.show();
                getEstateFeedbackTypeList();
                break;
            case R.id.view_shadow:
                // A tap on the shadow closes the dialog without a choice.
                closeAnim(null);
                break;
            // Confirm returns the list entry whose id equals mId, or null when none matches, for
            // example mId 0 from missing arguments when no type has id 0.
            case R.id.vSureBtn: {
                EstateFeedbackType selected = null;
                for (EstateFeedbackType type : mList) {
                    if (type.EstateFeedbackTypeId == mId) {
                        selected = type;
                        break;
                    }
                }
                closeAnim(selected);
                break;
            }
            default:
                break;
        }
    }


    /**
     * 对外接口
     */
    public interface DialogListener {
        /**
         * Receives an EstateFeedbackType or null, typed as Object.
         */
        void callback(Object obj);
    }




    @Override
    public float setAlpha() {
        return 0.3f;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * An inner, non-static class, so bindData reads the dialog's mId directly.
     */
    private class SelectEstateFeedbackTypeAdapter extends BaseRecyclerAdapter<EstateFeedbackType> {

        private Context mContext;

        public SelectEstateFeedbackTypeAdapter(Context context, List<EstateFeedbackType> list) {
            super(context, list);
            mContext = context;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, EstateFeedbackType item) {
            holder.getTextView(R.id.vTypeText).setText(item.Name);
            ImageView vSelectIcon = holder.getImageView(R.id.vSelectIcon);
            // INVISIBLE rather than GONE keeps the icon's space in unselected rows.
            if (item.EstateFeedbackTypeId == mId) {
                vSelectIcon.setVisibility(View.VISIBLE);
            } else {
                vSelectIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_select_estate_feedback_type;
        }
    }

}
