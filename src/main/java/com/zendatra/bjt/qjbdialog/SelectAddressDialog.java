/*
 * Lets the signed-in user pick one of their saved addresses from a bottom sheet and hands the
 * choice back through a DialogListener. init creates the loading dialog, reads the preselected
 * address id from the arguments and posts a Volley request for the address list. It then binds the
 * views, reads the screen height, wires the clicks and slides the panel up. The response fills
 * mList, which the adapter renders and the item-click handler reads by position. Picking a row or
 * tapping the shadow slides the panel down and then calls the listener with the address or with
 * null. The add button dismisses at once and opens the address management screen.
 */
package com.zendatra.bjt.qjbdialog;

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
import com.zendatra.bjt.entity.UserAddress;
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

public class SelectAddressDialog extends BaseDialog implements View.OnClickListener {
    public static final String CART_GOODS = "cartGoods";
    private int mHeightPixels;
    private LinearLayout mInnerLayout;
    private View mViewShadow;
    /**
     * Spinner shown while the address request is in flight; both the success and the error
     * callbacks dismiss it.
     */
    private LoadingRedDialog mLoadingRedDialog;
    private LinearLayout mClearBtn;
    private RecyclerView mAddressRv;
    /**
     * Row position n maps to mList.get(n) in the click handler, so this list and the adapter's
     * rows must stay in the same order.
     */
    private List<UserAddress> mList =new ArrayList<>();
    private static final long TIME = 300;
    /**
     * Set by setDialogListener. closeAnim calls it without a null check, so it must be set before
     * the sheet can close.
     */
    private DialogListener mDialogListener;
    private SelectAddressAdapter mSelectAddressAdapter;
    private TextView vAddAddressBtn;
    /**
     * Id of the address to mark as selected; it is 0 when the arguments carry none.
     */
    private int mAddressId=0;
    private TextView vNoDataText;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_address;
    }

    @Override
    protected void init(View view) {
        // Created first because getAddressList, reached through initData, shows it straight away.
        mLoadingRedDialog =new LoadingRedDialog(getActivity());
        // Runs before initView because the request only starts here. Its response touches the
        // views and the adapter, and it is delivered later on the main thread, after init has
        // bound them.
        initData();
        initView(view);
        initScreen();
        initEvent();
        openAnim();
    }

    private void initView(View view) {
        mInnerLayout = (LinearLayout) view.findViewById(R.id.vInnerLayout);
        mViewShadow = view.findViewById(R.id.view_shadow);
        mClearBtn = (LinearLayout) view.findViewById(R.id.btn_clear);
        mAddressRv =(RecyclerView) view.findViewById(R.id.vAddressRv);
        mSelectAddressAdapter=new SelectAddressAdapter(getActivity(), mList);
        mAddressRv.setAdapter(mSelectAddressAdapter);
        vAddAddressBtn=(TextView)view.findViewById(R.id.vAddAddressBtn);
        vNoDataText=(TextView)view.findViewById(R.id.vNoDataText);
    }

    private void initData() {
        Bundle bundle=getArguments();
        if(bundle!=null) {
            // Falls back to 0 if the bundle has no UserAddressId entry.
            mAddressId = bundle.getInt("UserAddressId", 0);
        }
        // Replaces the list before initView passes it to the adapter. The list that the response
        // fills and the click handler reads is therefore the one the adapter was given.
        mList=new ArrayList<>();
        getAddressList();
    }

    private void initEvent() {
        vAddAddressBtn.setOnClickListener(this);
        mViewShadow.setOnClickListener(this);
        mSelectAddressAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes mList directly.
                UserAddress userAddress=mList.get(position);
                closeAnim(userAddress);
            }
        });
    }

    private void getAddressList() {
        Map<String,String> map=new HashMap<>();
        map.put("c","take");
        map.put("a","getAddressList");
        // The user id is sent as a URL parameter, using MyApplication.mUserId as it stands when
        // the dialog opens.
        map.put("UserId", Integer.toString(MyApplication.mUserId));
        String url= MyComonFunction.getUrl(map);
        Log.i("HJK-LOG",url);
        mLoadingRedDialog.show();
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        mLoadingRedDialog.dismiss();
                        try {
                            // The server reports its status in a string field, and any value other
                            // than 0 is treated as a failure.
                            int error=Integer.parseInt(result.getString("error"));
                            String errorName=result.getString("errorname");
                            if(error!=0){
                                // Shows the code joined to the message; for example, error 2 with
                                // errorname E gives "2E". The list is left untouched.
                                Toast.makeText(getActivity(),error+errorName,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            List<UserAddress> userAddressList= GsonUtils.fromJson(result.getString("UserAddressList"),new TypeToken<List<UserAddress>>() {}.getType());
                            // An empty list shows the no-data text and hides the RecyclerView.
                            if(userAddressList.size()==0){
                                vNoDataText.setVisibility(View.VISIBLE);
                                mAddressRv.setVisibility(View.GONE);
                            }else{
                                vNoDataText.setVisibility(View.GONE);
                                mAddressRv.setVisibility(View.VISIBLE);
                                // Sorted by MyFun before being appended, so the display order and
                                // the mList order match.
                                MyFun.sortUserAddressList(userAddressList);
                                // Appends rather than replaces. mList is empty at this point
                                // because initData creates a new list and sends one request.
                                mList.addAll(userAddressList);
                                mSelectAddressAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing field only reveals the no-data text and leaves the
                            // RecyclerView's visibility as it was.
                            vNoDataText.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mLoadingRedDialog.dismiss();
                        Toast.makeText(getActivity(),volleyError.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // 20000 ms initial timeout, one retry and a backoff multiplier of 1.0, so Volley waits 20
        // s and then 40 s on the retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);

    }

    // 获取屏幕的尺寸
    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mHeightPixels = dm.heightPixels;
    }

    public void openAnim() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        anim.setDuration(TIME);
        anim.start();
    }

    public void closeAnim(UserAddress userAddressObj) {
        // Mirrors openAnim, sliding from 0 down one screen height in 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        anim.setDuration(TIME);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Passes the chosen UserAddress, or null when the sheet is closed from the shadow,
                // so a listener must handle null.
                mDialogListener.callback(userAddressObj);
                // Dismiss runs after the callback, so the listener sees the choice while the
                // dialog is still attached.
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public float setAlpha() {
        return 0.3f;
    }

    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vAddAddressBtn:
                // Closes without the slide and without calling the listener, then opens the
                // address management screen.
                dismiss();
                Intent intent=new Intent(getActivity(), MyAddressActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.view_shadow:
                closeAnim(null);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void clearCartGoodsDialog() {
    }

    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }

    public interface DialogListener {
        void callback(Object obj);
    }
    private class SelectAddressAdapter extends BaseRecyclerAdapter<UserAddress> {
        private Context mContext;
        public SelectAddressAdapter(Context context, List<UserAddress> list) {
            super(context, list);
            mContext=context;
        }
        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_select_address;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, UserAddress item) {
            // Picks one of two fixed labels: the first when Sex is 0 and the second for any other
            // value.
            String sex=item.Sex==0?"\u5148\u751f":"\u5973\u58eb";
            TextView vAddressStr=holder.getTextView(R.id.vAddressStr);
            TextView vNameStr=holder.getTextView(R.id.vNameStr);
            // The address and the door number are joined with no separator.
            vAddressStr.setText(item.Address+item.DoorNumber);
            vNameStr.setText(item.Name+"      "+sex+"          "+item.Phone);
            ImageView vSelectIcon=holder.getImageView(R.id.vSelectIcon);
            // Marks the row whose id equals the preselected id. With the default of 0, no row is
            // marked unless an address has id 0.
            if(item.UserAddressId==mAddressId){
                vSelectIcon.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the icon's space, so unmarked rows line up with the marked one.
                vSelectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
