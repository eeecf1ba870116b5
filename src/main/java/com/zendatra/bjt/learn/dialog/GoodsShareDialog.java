/*
 * Bottom dialog that offers two share targets for one product. It reads a GoodsId from its
 * arguments and slides its inner panel up from below the screen on open. Tapping the close text or
 * the background slides the panel down before dismissing. Either share button asks the server for
 * the product's details through OkHttpUtils behind a loading dialog. On error code 0 it parses the
 * Goods and passes it to WxUitl.shareShop with a flag that tells the two targets apart.
 */
package com.zendatra.bjt.learn.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.ui.BaseDialog;
import com.zendatra.bjt.util.GsonUtils;
import com.zendatra.bjt.wxapi.WxUitl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsShareDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Slide duration in milliseconds.
     */
    private static final long TIME = 300L;

    /**
     * listener
     */
    public interface DialogListener {
        void callback(Object obj);
    }

    private LoadingDialog mLoadingDialog;

    private LinearLayout mShareWeiXinBtn;
    private LinearLayout mShareFriendBtn;

    private int mHeightPixels;
    private LinearLayout mInnerLayout;
    private View mBgLayout;
    private TextView mCloseBtn;

    /**
     * Stays 0 when there are no arguments or no GoodsId key, and that 0 is then sent as the
     * request parameter.
     */
    private int mGoodsId;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected void init(View view) {
        initView(view);
        initScreen();
        initEvent();
        //打开动画
        openAnim();
    }



    private void initView(View view) {
        Bundle args = getArguments();
        if(args!=null){
            mGoodsId =args.getInt("GoodsId",0);
        }
        mLoadingDialog = new LoadingDialog(getActivity());
        mInnerLayout = (LinearLayout) view.findViewById(R.id.vInnerLayout);
        mBgLayout = view.findViewById(R.id.vBgLayout);
        mCloseBtn = (TextView) view.findViewById(R.id.vCloseBtn);
        mShareWeiXinBtn = (LinearLayout) view.findViewById(R.id.vShareWeiXinBtn);
        mShareFriendBtn = (LinearLayout) view.findViewById(R.id.vShareFriendBtn);
    }

    private void initEvent() {
        // Tapping the dim background closes the dialog just like the close button.
        mBgLayout.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mShareWeiXinBtn.setOnClickListener(this);

        mShareFriendBtn.setOnClickListener(this);
    }

    private void initScreen(){
        //获取屏幕宽高
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }


    //开启动画
    public void openAnim() {
        // Starts the panel one screen height down and moves it to its place over TIME.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        translationY.setDuration(TIME);
        translationY.start();
    }

    /**
     * 关闭动画并且关闭弹窗
     */
    public void closeAnim() {
        // dismiss waits for the end of the slide-down, so the panel leaves the screen first.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        translationY.setDuration(TIME);
        translationY.start();
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    /*重写onResume方法*/
    @Override
    public void onResume() {
        super.onResume();
        // Full width but wrapped height, so the window covers only the panel at the bottom.
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vShareWeiXinBtn:
                // The WeChat button passes false and the friend button passes true as isFriend to
                // shareShop.
                getGoodsDetailForShareFriend(false);
                break;
            case R.id.vShareFriendBtn:
                getGoodsDetailForShareFriend(true);
                break;
            case R.id.vCloseBtn:
            case R.id.vBgLayout:
                closeAnim();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request URL with MyComonFunction.getUrl from the controller and action keys plus
     * the id as text (GoodsId 42 becomes "42"). The request runs asynchronously, and each handled
     * callback path dismisses the loading dialog.
     */
    public void getGoodsDetailForShareFriend(boolean isFriend){
        Map<String,String> params = new HashMap<>();
        params.put("c", "ewangBk");
        params.put("a", "getGoodsDetailForShare");
        params.put("GoodsId",Integer.toString(mGoodsId));
        String url = MyComonFunction.getUrl(params);
        Log.i("hjk_share",url);
        mLoadingDialog.show();
        mLoadingDialog.setTitle("正在进入分享...");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            mLoadingDialog.dismiss();
                            int errorCode = Integer.parseInt(jsonObject.getString("error"));
                            String error = jsonObject.getString("errorname");
                            // A nonzero code shows the code followed by errorname (code 3 with "x"
                            // gives "3x") and stops without sharing.
                            if (errorCode != 0) {
                                Toast.makeText(getActivity(),errorCode+error,Toast.LENGTH_SHORT).show();
                                return;
                            } else{
                                // The GoodsObj field holds a JSON string that Gson maps onto
                                // Goods.
                                Goods goodsObj = GsonUtils.fromJson(jsonObject.getString("GoodsObj"), Goods.class);
                                Log.i("hjk_share",goodsObj.Name);
                                WxUitl.shareShop(getActivity(),isFriend, goodsObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoadingDialog.dismiss();
                            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }



    @Override
    public int setGravity() {
        return (Gravity.BOTTOM);
    }

    @Override
    public float setAlpha() {
        return .3f;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
