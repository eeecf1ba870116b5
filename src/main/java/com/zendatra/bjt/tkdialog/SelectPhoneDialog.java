/*
 * Shows a dialog anchored to the bottom of the screen that lists the phone numbers passed in the
 * arguments under "PhoneList", and places a call to the number the user taps. init reads the
 * arguments before it builds the list adapter, then measures the screen and slides the panel up
 * from below. A tap stores the number in mPhone. The call then starts at once, or first asks for
 * the CALL_PHONE permission, and onRequestPermissionsResult dials the stored number once the
 * answer arrives. The add-address button opens MyAddressActivity, and tapping the shaded area
 * closes the dialog.
 */
package com.zendatra.bjt.tkdialog;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.tkactivity.MyAddressActivity;
import com.zendatra.bjt.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectPhoneDialog extends BaseDialog implements View.OnClickListener {
    public static final String CART_GOODS = "cartGoods";
    private static final long TIME = 300;

    private  SelectPhoneAdapter mAdapter;
    private TextView vAddAddressBtn;
    private LinearLayout mInnerLayout;
    private View mViewShadow;
    private RecyclerView mPhoneRv;
    private LoadingRedDialog mLoadingRedDialog;

    private List<String> mList = new ArrayList<>();
    private List<String> mPhoneList = new ArrayList<>();
    private String mPhone;

    private int mHeightPixels;

    @Override
    protected void init(View view) {
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        // initData must run before initView: it replaces mPhoneList with the list from the
        // arguments, and the adapter is built around whichever list object mPhoneList holds at
        // that moment.
        initData();
        initView(view);
        // initScreen must come before openAnim, because the slide distance is mHeightPixels, which
        // stays 0 until it is measured here.
        initScreen();//初始化屏幕
        initEvent();
        openAnim();
    }

    private void initView(View rootView) {
        vAddAddressBtn = rootView.findViewById(R.id.vAddAddressBtn);

        mInnerLayout = (LinearLayout) rootView.findViewById(R.id.vInnerLayout);
        mViewShadow = rootView.findViewById(R.id.view_shadow);

        mPhoneRv = (RecyclerView) rootView.findViewById(R.id.vPhoneRv);
        mAdapter = new SelectPhoneAdapter(getActivity(), mPhoneList);
        mPhoneRv.setAdapter(mAdapter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPhoneList = bundle.getStringArrayList("PhoneList");
        }
    }

    private void initEvent() {
        vAddAddressBtn.setOnClickListener(this);
        mViewShadow.setOnClickListener(this);

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The number is kept in a field so that the permission callback, which receives no
                // position, can still dial the number that was tapped.
                mPhone = mPhoneList.get(position);
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the value that onRequestPermissionsResult matches. The
                    // dialog stays open until the answer comes back there.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone));
                    startActivity(intent);
                    closeAnim();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Dials only when the first result is a grant. An empty result array counts as a
                // refusal and shows the settings hint. The dialog closes in both cases.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone)));
                } else {
                    Toast.makeText(getActivity(), "请在应用管理中打开打电话访问权限！", Toast.LENGTH_LONG).show();
                }
                closeAnim();
                break;
            default:
                break;
        }
    }

    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Only the height is kept. It is the distance the panel travels in openAnim and closeAnim.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //高
        mHeightPixels = outMetrics.heightPixels;
    }

    public void openAnim() {
        // Starts the panel a full screen height below its resting place and moves it to 0 over
        // TIME ms. On a 1920-pixel screen it slides from +1920 to 0 in 300 ms.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        translationY.setDuration(TIME);
        translationY.start();
    }

    public void closeAnim() {
        // Reverses openAnim, from 0 down to mHeightPixels. dismiss is called right after start,
        // without waiting for the animation to end.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        translationY.setDuration(TIME);
        translationY.start();
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to full width and lets its height follow the list; together
        // with Gravity.BOTTOM this lays it out as a bottom sheet.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vAddAddressBtn:
                // Opens the address screen and dismisses directly, without the slide-out used for
                // the shaded area.
                startActivity(new Intent(getActivity(), MyAddressActivity.class));
                dismiss();
                break;
            case R.id.view_shadow:
                closeAnim();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_phone;
    }

    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public float setAlpha() {
        return 0.3f;
    }

    /**
     * Binds each phone string into the vPhone text view of item_phone. The click listener set in
     * initEvent reports a position, which is looked up in mPhoneList.
     */
    private class SelectPhoneAdapter extends BaseRecyclerAdapter<String> {
        public SelectPhoneAdapter(Context context, List<String> datas) {
            super(context, datas);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_phone;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, String itemModel) {
            TextView vPhone = (TextView) holder.getView(R.id.vPhone);
            vPhone.setText(itemModel);
        }
    }

    public interface DialogListener {
        public void callback(Object object);
    }
}
