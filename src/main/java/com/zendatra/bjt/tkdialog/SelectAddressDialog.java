/*
 * Shows a bottom-anchored dialog that lists the user's saved addresses for a shop, marks the
 * address passed in as the current one, and hands the tapped address back through DialogListener.
 * init reads the "AddressObj" and "ShopId" arguments, starts the request, binds the views and
 * slides the panel up. The response appends to mList, which the adapter shares, or shows the
 * no-data text. Tapping a row, or tapping the shadow with null, slides the panel down and passes
 * that value to the listener before dismissing; the add button opens MyAddressActivity and
 * dismisses at once.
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
import com.zendatra.bjt.entity.Address;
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

public class SelectAddressDialog extends BaseDialog implements View.OnClickListener {
    private LoadingRedDialog mLoadingRedDialog;

    /**
     * Set through setDialogListener and invoked without a check at the end of every closeAnim, so
     * it must be set before the user can close the dialog.
     */
    private DialogListener mDialogListener;


    private LinearLayout mInnerLayout;
    private View mViewShadow;
    private TextView vAddAddressBtn;
    private RecyclerView mAddressRv;
    private TextView vNoDataText;

    /**
     * Screen height from initScreen, used as the off-screen translationY in both animations.
     */
    private int mHeightPixels;
    /**
     * 将动画执行时间设置成长一点或者短一点，可以看到不同的效果
     */
    private static final long TIME = 300;

    private SelectAddressAdapter mSelectAddressAdapter;
    private List<Address> mList = new ArrayList<Address>();

    /**
     * Address given by the caller; bindData shows the select icon on the row with the same
     * AddressId.
     */
    private Address mAddressObj;
    private int mShopId;
    @Override
    protected void init(View view) {

        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        // initData sends the request before initView creates the adapter; this works because
        // Volley delivers the response later on the main thread, after init has finished
        // synchronously.
        initData();
        initView(view);
        initScreen();
        initEvent();

        openAnim();
    }

    private void initView(View view) {


        // The add-address button uses the btnLeft id, which onClick matches.
        vAddAddressBtn = view.findViewById(R.id.btnLeft);
        mInnerLayout = view.findViewById(R.id.vInnerLayout);
        mViewShadow = view.findViewById(R.id.view_shadow);

        vNoDataText = view.findViewById(R.id.vNoDataText);
        mAddressRv = view.findViewById(R.id.vAddressRv);
        mSelectAddressAdapter = new SelectAddressAdapter(getActivity(),mList);
        mAddressRv.setAdapter(mSelectAddressAdapter);
    }


    private void initData() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mAddressObj = (Address) mBundle.getSerializable("AddressObj");
            mShopId = mBundle.getInt("ShopId",0);
        }
        // The list is replaced here before initView passes it to the adapter, so the adapter, the
        // click handler and the response all share this instance.
        mList = new ArrayList<Address>();
        getAddressList();
    }


    private void initEvent() {
        vAddAddressBtn.setOnClickListener(this);
        mViewShadow.setOnClickListener(this);
        // The position indexes mList directly, because that list also backs the adapter.
        mSelectAddressAdapter.setOnItemClickListener((view,posiion)->{
            closeAnim(mList.get(posiion));
        });
    }

    // 获取地址列表
    private void getAddressList() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "take");
        params.put("a", "getAddressList");
        params.put("UserId", Integer.toString(MyApplication.mUserId));
        params.put("ShopId", Integer.toString(mShopId));

        String url = MyComonFunction.getUrl(params);
        // Logs the full request URL, including UserId and ShopId.
        Log.i("HJK-LOG",url);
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

                                List<Address> addressList = GsonUtils.fromJson(response.getString("AddressList"), new TypeToken<List<Address>>(){}.getType());

                                // A non-empty result hides the no-data text and appends to the
                                // shared list; an empty one only shows the text.
                                if(!addressList.isEmpty()){
                                    vNoDataText.setVisibility(View.GONE);

                                    mList.addAll(addressList);
                                    mSelectAddressAdapter.notifyDataSetChanged();
                                }else{
                                    vNoDataText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is shown the same way as an empty list.
                            vNoDataText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();

                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // 20000 ms timeout with one retry at the same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }


    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        //获取屏幕高
        mHeightPixels = dm.heightPixels;
    }


    public void openAnim() {
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        mAnim.setDuration(TIME);
        mAnim.start();
    }


    public void closeAnim(Address mAddress) {
        // Moves the panel from 0 down by the screen height over TIME ms; the end listener is added
        // after start but still fires, because the animation only ends TIME ms later.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        mAnim.setDuration(TIME);
        mAnim.start();

        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener gets the tapped Address, or null when the shadow was tapped, before
                // the dialog closes.
                mDialogListener.callback(mAddress);
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void clearCartGoodsDialog() {


    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_address;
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


    public void setDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 添加收获地址
            case R.id.btnLeft:
                // Leaves without the slide animation and without calling the listener.
                startActivity(new Intent(getActivity(), MyAddressActivity.class));
                dismiss();
                break;

            case R.id.vRefreshBtn:// 刷新
                mLoadingRedDialog.show();
                getAddressList();
                break;
            case R.id.view_shadow:
                // Null tells the listener that no address was chosen.
                closeAnim(null);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("ALL")
    private class SelectAddressAdapter extends BaseRecyclerAdapter<Address> {
        private Context mContext;

        public SelectAddressAdapter(Context context, List<Address> data) {
            super(context, data);
            mContext = context;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, Address item) {

            String mSex;
            // A Sex value of 0 gives the male title; any other value gives the female title.
            if(item.Sex == 0){
                mSex = "先生";
            }else {
                mSex = "女士";
            }

            TextView vAddressStr = (TextView) holder.getView(R.id.vAddressStr);
            TextView vName = (TextView) holder.getView(R.id.vName);

            // Builds "school-floor-storey-room" and then the detail text, leaving out any null
            // level; for example, a school "A", no floor name, storey "3" and room "301" give
            // "A-3-301" followed by five spaces and item.Address.
            String address = item.SchoolObj.Name;
            if(item.FloorObj.Name != null){
                address += "-"+item.FloorObj.Name;
            }

            if(item.StoreyObj.Name != null){
                address += "-"+item.StoreyObj.Name;
            }
            if(item.RoomObj.Name != null){
                address += "-"+item.RoomObj.Name;
            }
            address +="     "+item.Address;
            vAddressStr.setText(address);

            // The contact line joins the name, the title and the phone number, separated by runs
            // of spaces.
            String addressStr = item.Name+"      "+mSex+"          "+item.Phone;
            vName.setText(addressStr);

            ImageView vSelectIcon = holder.getImageView(R.id.vSelectIcon);
            // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows
            // stay aligned.
            if(item.AddressId == mAddressObj.AddressId){
                vSelectIcon.setVisibility(View.VISIBLE);
            }else{
                vSelectIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_select_address;
        }
    }


}
