/*
 * Shows the signed-in user's balance and links to the top-up and detail screens. onCreate
 * registers with the default EventBus, binds the views and buttons, then sends one HTTP GET whose
 * JSON reply fills the money label. The same request runs again whenever a BusEvent with act code
 * 39 arrives, so other screens can ask for a refresh while this one is alive. A loading dialog
 * covers each request and is dismissed in both the error and the response callback.
 */
package com.zendatra.bjt.tkactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.User;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.util.GsonUtils;
import com.zendatra.bjt.util.SystemUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额明细页面
 */
public class ChangeActivity extends Activity implements View.OnClickListener {

    private RelativeLayout vToolbar;
    private ImageButton vBackBtn;
    private TextView vMoney, vChangeDetailBtn;
    private Button vUserPayBtn;
    /* 加载提示弹窗 */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change);

        // Registered here and unregistered in onDestroy, so onEventMainThread can refresh the
        // balance for the whole life of the activity.
        EventBus.getDefault().register(this);

        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Created first because initData runs after initView and getUserChangeDetail shows this
        // dialog straight away.
        mLoadingDialog = new LoadingDialog(this);

        SystemUtil.setStatusBarTransparent(this);
        vToolbar = findViewById(R.id.vToolbar);
        // Top padding equal to the status bar height keeps the toolbar content below the now
        // transparent status bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0);

        vBackBtn = findViewById(R.id.vBackBtn);

        vMoney = findViewById(R.id.money);
        vUserPayBtn = findViewById(R.id.vUserPayBtn);
        vChangeDetailBtn = findViewById(R.id.vChangeDetailBtn);

        vBackBtn.setOnClickListener(this);

        vUserPayBtn.setOnClickListener(this);
        vChangeDetailBtn.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //请求用户余额
        getUserChangeDetail();
    }

    /**
     * 请求用户余额
     */
    private void getUserChangeDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("c", "EwangBk");
        params.put("a", "getUserChangeDetail");
        // Read at call time, so every refresh queries whoever is the current user; the
        // empty-string prefix turns the number into text.
        params.put("UserId", "" + MyApplication.mUserId);
        String url = MyComonFunction.getUrl("https://service.example//take/index.php", params);
        Log.i("hjk_log", url);
        // Shown before the asynchronous call; it stays up until one of the two callbacks below
        // dismisses it.
        mLoadingDialog.show();
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingDialog.dismiss();
                        try {
                            JSONObject mJSONObject = new JSONObject(response);
                            // The error code comes as a string and is parsed to int; only 0 counts
                            // as success, and any other value leaves the label unchanged.
                            int error = Integer.parseInt(mJSONObject.getString("error"));
                            String errorname = mJSONObject.getString("errorname");
                            if (error == 0) {
                                // UserObj is read as a JSON string and mapped onto User with Gson.
                                User mUser = GsonUtils.fromJson(mJSONObject.getString("UserObj"), User.class);
                                // Two decimals with a yuan sign, e.g. a balance of 12.5 shows as
                                // ￥12.50.
                                vMoney.setText("￥" + String.format("%.2f", Double.valueOf(mUser.Money)));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only prints the stack trace; the
                            // dialog is already dismissed and the label keeps its old text.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread; only act code 39
     * triggers a new request, any other code is ignored.
     */
    @Subscribe
    public void onEventMainThread(BusEvent event) {
        if (event.getAct() == 39) {
            //刷新用户余额
            getUserChangeDetail();
        }
    }


    /**
     * 监听点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Back closes this screen; the other two buttons open the top-up and the detail screens on
        // top of it.
        switch (view.getId()) {
            case R.id.vBackBtn:
                finish();
                break;
            case R.id.vUserPayBtn:
                startActivity(new Intent(ChangeActivity.this, UserPayActivity.class));
                break;
            case R.id.vChangeDetailBtn:
                startActivity(new Intent(ChangeActivity.this, PayorderActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this activity so no refresh runs after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
