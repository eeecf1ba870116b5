/*
 * Lets the user change their password after confirming a code sent to their phone, using Volley
 * requests whose results are shown as toasts. When a user id is set, onCreate fetches the
 * account's phone number into mPhoneText, and both later requests read the phone from that view. A
 * successful code request starts a once-per-second TimerTask on a background thread, which posts
 * messages to mHandler so that only the main thread updates the button. mPm_GetCode keeps a second
 * code request from starting until the 60-second countdown ends. The confirm button sends phone,
 * code and new password, and closes the screen on success.
 */
package com.zendatra.bjt.tkactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.bjt.R;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.ClearEditText;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.plugin.NormalPostRequest;
import com.zendatra.bjt.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout vToolbar;
    private ImageView mBackBtn;                         //  返回

    /**
     * Filled only by getUserDetail; the code request and the password update both read their phone
     * number from this view.
     */
    private TextView mPhoneText;
    private ClearEditText mPasswordEdit1;
    private ClearEditText mCodeEdit;
    private Button mGetCodeBtn;
    private Button mSureBtn;

    /**
     * Sent as the ShopId URL parameter by updPassword.
     */
    private int mShopId;
    /**
     * True while a code may be requested: cleared after the server accepts a code request and set
     * again when the countdown reaches zero; onClick ignores the get-code button while it is
     * false.
     */
    private boolean mPm_GetCode = true;
    /**
     * A single Timer serves the whole activity: each accepted code request schedules a new task on
     * it, and onDestroy cancels it.
     */
    private Timer mGetCodeTimer = new Timer();
    private TimerTask mGetCodeTimerTask = null;
    /**
     * Seconds left in the countdown; the timer thread decrements it and the handler reads it and
     * resets it on the main thread.
     */
    private int iGetCodeTime = 60;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_upd_pwd);

        initView();
        initEvent();

        // The phone lookup runs only when a user id is set; otherwise mPhoneText keeps its layout
        // text.
        if (MyApplication.mUserId != 0)
            getUserDetail();
    }

    private void initView() {
        SystemUtil.setStatusBarTransparent(this);

        mLoadingDialog = new LoadingDialog(this);

        vToolbar = findViewById(R.id.vToolbar);
        mBackBtn = findViewById(R.id.back_btn);

        mPhoneText = findViewById(R.id.phone_text);
        mPasswordEdit1 = findViewById(R.id.passwrod_edit_1);
        mCodeEdit = findViewById(R.id.login_code_edit);
        mGetCodeBtn = findViewById(R.id.login_getcode_btn);
        mSureBtn = findViewById(R.id.sure_btn);

        // The status bar was made transparent above, so the toolbar is padded down by its height
        // to keep its content from being drawn under it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);

        mSureBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
    }

    /**
     * Built while the activity is constructed on the main thread, so it uses the main looper; it
     * turns timer ticks (what == 1) into button updates there, because the TimerTask runs off the
     * UI thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Example: the task first runs at once, so the button shows 59s; after 60 ticks
                // the counter reaches 0, is reset to 60, the task is cancelled and the button
                // becomes clickable again.
                if (iGetCodeTime <= 0) {
                    iGetCodeTime = 60;
                    mGetCodeTimerTask.cancel();
                    mPm_GetCode = true;

                    mGetCodeBtn.setText("获取验证码");
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2);
                    mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorBlack));
                } else {
                    mGetCodeBtn.setText(iGetCodeTime + "s后重试");
                }
            }
        }
    };

    /**
     * Parameters are encoded into the URL by getUrl and the POST has no body; the server's "error"
     * string is parsed as an int, and a nonzero code is shown with errorname instead of reading
     * UserObj.
     */
    public void getUserDetail() {
        mLoadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("c", "take");
        params.put("a", "getUserDetail");
        params.put("Fields", "Phone");

        String strUrl = MyComonFunction.getUrl(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, strUrl, null,
                (JSONObject response) -> {
                    // Dismissed first, so the loading dialog closes on every path, including the
                    // error toast and a JSON failure.
                    mLoadingDialog.dismiss();
                    try {
                        int error = Integer.parseInt(response.getString("error"));
                        String errorname = response.getString("errorname");
                        if (error != 0) {
                            Toast.makeText(UserPasswordActivity.this, error + errorname, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        JSONObject UserObj = response.getJSONObject("UserObj");
                        mPhoneText.setText(UserObj.getString("Phone"));

                    } catch (JSONException e) {
                        // Missing keys are only logged; the phone text stays as it was.
                        e.printStackTrace();
                    }

                }, error -> {
            mLoadingDialog.dismiss();
            Toast.makeText(UserPasswordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Uses the same request and response pattern as getUserDetail; the countdown starts only after
     * the server reports error 0.
     */
    public void getPhoneValidateCode(String Phone) {
        mLoadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("c", "take");
        params.put("a", "getPhoneValidateCode");
        params.put("Phone", Phone);

        String strUrl = MyComonFunction.getUrl(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, strUrl, null,
                (JSONObject response) -> {
                    mLoadingDialog.dismiss();
                    try {
                        int error = Integer.parseInt(response.getString("error"));
                        String errorname = response.getString("errorname");
                        if (error != 0) {
                            Toast.makeText(UserPasswordActivity.this, error + errorname, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The button is locked and greyed out only once the server has accepted
                        // the request, so a failed request can be retried immediately.
                        mPm_GetCode = false;
                        mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4);
                        mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorTextLight));

                        mGetCodeTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                iGetCodeTime--;
                                Message message = Message.obtain();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        };
                        // Delay 0 and period 1000 ms: the first decrement happens immediately,
                        // then once a second.
                        mGetCodeTimer.schedule(mGetCodeTimerTask, 0, 1000);

                        // On success the server's errorname text is shown as the confirmation
                        // message.
                        Toast.makeText(UserPasswordActivity.this, errorname, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            mLoadingDialog.dismiss();
            Toast.makeText(UserPasswordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Phone, Code and ShopId travel in the URL, while Password goes only in the POST form body
     * through NormalPostRequest.
     */
    public void updPassword(String Phone, String Password, String Code) {
        mLoadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("c", "take");
        params.put("a", "updPassword");
        params.put("ShopId", "" + mShopId);
        params.put("Phone", Phone);
        params.put("Code", Code);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("Password", Password);

        String strUrl = MyComonFunction.getUrl(params);

        NormalPostRequest jsonObjectRequest = new NormalPostRequest(strUrl, MyComonFunction.ToPostMap(postParams),
                (JSONObject response) -> {
                    mLoadingDialog.dismiss();
                    try {
                        int error = Integer.parseInt(response.getString("error"));
                        String errorname = response.getString("errorname");
                        if (error != 0) {
                            Toast.makeText(UserPasswordActivity.this, error + errorname, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(UserPasswordActivity.this, errorname, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            // Unlike the other two requests, a network failure here only closes the loading dialog
            // and shows no toast.
            mLoadingDialog.dismiss();
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn:
                // The field contents are passed exactly as typed; this method does no local check
                // on empty values.
                updPassword(mPhoneText.getText().toString(), mPasswordEdit1.getText().toString(), mCodeEdit.getText().toString());
                break;
            case R.id.login_getcode_btn:
                if (mPm_GetCode)
                    getPhoneValidateCode(mPhoneText.getText().toString());
                break;
            case R.id.back_btn:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks, and clearing the handler drops ticks already
        // queued, so no update reaches the views after destroy.
        mGetCodeTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
    }

}
