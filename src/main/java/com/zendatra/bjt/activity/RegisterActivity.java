/*
 * Registers a user by phone number. The user enters a phone number, requests an SMS code, then
 * submits the code and a password typed twice. The code button is armed only while the phone field
 * holds exactly 11 characters. After a successful code request, a Timer ticks once a second and
 * posts to mHandler, which shows the seconds left on the button and re-arms it when the count
 * reaches zero. Registration checks the phone format, a 6-character code and matching passwords,
 * then sends a POST. Success closes the screen; a server error clears the code and password
 * fields.
 */
package com.zendatra.bjt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.bjt.R;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.plugin.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    //加载动画
    private LoadingRedDialog mLoadingRedDialog;

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mPasswordEdit;
    private EditText mSurePasswordEdit;

    private Button mGetCodeBtn;
    private Button mRegisterBtn;
    private LinearLayout mWeiXinBtn;

    /**
     * True while a tap on the code button may send a request. The text watcher sets it from the
     * phone length, a successful request clears it, and the end of the countdown sets it again.
     * Editing the phone field during a countdown recomputes it from the length alone.
     */
    private boolean mPm_GetCode = false;

    /**
     * Created up front so that onDestroy and the handler can always call cancel, even if no code
     * was ever requested.
     */
    private Timer mGetCodeTimer = new Timer();
    private TimerTask mGetCodeTimerTask = null;
    /**
     * Seconds left in the countdown, starting from 60. It is decremented on the timer's thread and
     * read on the main thread in mHandler.
     */
    private int iGetCodeTime = 60;

    @Override
    public void onResume(){
        super.onResume();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initEvent();
    }
    private void initDatas() {

    }
    private void initView(){
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLoadingRedDialog = new LoadingRedDialog(this);

        mPhoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        mCodeEdit = (EditText) findViewById(R.id.login_code_edit);
        mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);
        mSurePasswordEdit = (EditText) findViewById(R.id.login_password_edit_2);

        mGetCodeBtn = (Button) findViewById(R.id.register_getcode_btn);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mWeiXinBtn = (LinearLayout) findViewById(R.id.register_weixin_btn);
    }
    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mWeiXinBtn.setOnClickListener(this);

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only the character count is checked here; the full format check with
                // isChinaPhoneLegal happens when the user taps register.
                if(charSequence.length() == 11){
                    mPm_GetCode = true;
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2);
                }else{
                    mPm_GetCode = false;
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    //获取短信验证码
    public void getPhoneValidateCode(String Phone){
        // The loading dialog is shown before the request is queued, and both the success and error
        // callbacks dismiss it.
        mLoadingRedDialog.show();
        String Url;
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewang");
        map.put("a", "getPhoneValidateCode");
        map.put("Phone", Phone);
        Url = MyComonFunction.getUrl(map);

        JsonObjectRequest HttpRequest = new JsonObjectRequest(
                Request.Method.POST,Url,null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject RequestJsonObjects){
                        mLoadingRedDialog.dismiss();
                        try{
                            int RequestResult = 1;
                            RequestResult = Integer.parseInt(RequestJsonObjects.getString("error"));
                            String errorname = RequestJsonObjects.getString("errorname");

                            if(RequestResult != 0) {
                                Toast.makeText(RegisterActivity.this, RequestResult+errorname, Toast.LENGTH_SHORT).show();
                            } else {
                                // Disarming the button right away keeps the user from requesting
                                // another code while the countdown runs.
                                mPm_GetCode = false;
                                mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4);
                                // With a delay of 0 the first tick fires at once, so the button
                                // shows "59s后重试" immediately, then 58 and so on, once every 1000
                                // ms, until the handler sees 0.
                                mGetCodeTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        iGetCodeTime--;
                                        Message message = Message.obtain();
                                        message.what = 1;
                                        mHandler.sendMessage(message);
                                    }
                                };
                                // 已取消的Timer不能再调度，每次倒计时使用新的Timer
                                mGetCodeTimer.cancel();
                                mGetCodeTimer = new Timer();
                                mGetCodeTimer.schedule(mGetCodeTimerTask, 0, 1000);
                                // On success, errorname carries the server's message, which is
                                // shown to the user as is.
                                Toast.makeText(RegisterActivity.this, errorname, Toast.LENGTH_SHORT).show();
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        mLoadingRedDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
        );
        MyApplication.getHttpQueues().add(HttpRequest);
    }
    //用户注册
    public void UserRegister(String Phone,String Code,String Password,String Password1){
        // Repeats the check made in onClick, so a direct caller of this method gets the same
        // guard.
        if(!Password.equals(Password1)){
            Toast.makeText(RegisterActivity.this, "两个密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        String Url;
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "User");
        map.put("a", "UserRegister");
        map.put("Phone", Phone);
        map.put("Code", Code);
        // The phone and code go in the URL through getUrl, while both passwords are sent as a form
        // body built by ToPostMap.
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("Password", Password);
        postMap.put("Password1", Password1);
        Url = MyComonFunction.getUrl(map);
        mLoadingRedDialog.show();
        NormalPostRequest HttpRequest = new NormalPostRequest(
                Url,MyComonFunction.ToPostMap(postMap),
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject RequestJsonObjects){
                        mLoadingRedDialog.dismiss();
                        try{
                            int RequestResult = 1;
                            RequestResult = Integer.parseInt(RequestJsonObjects.getString("error"));
                            String ErrorName = RequestJsonObjects.getString("errorname");
                            if(RequestResult != 0) {
                                Toast.makeText(RegisterActivity.this, RequestResult+ErrorName, Toast.LENGTH_SHORT).show();
                                // Clearing the code and both password fields on a server error
                                // makes the user enter them again; the phone number is kept.
                                mCodeEdit.setText("");
                                mPasswordEdit.setText("");
                                mSurePasswordEdit.setText("");
                            } else {
                                Toast.makeText(RegisterActivity.this, ErrorName, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        mLoadingRedDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
        );
        MyApplication.getHttpQueues().add(HttpRequest);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.register_btn:
                String mPhone = mPhoneEdit.getText().toString();
                String mCode = mCodeEdit.getText().toString();
                String mPassword = mPasswordEdit.getText().toString();
                String mSurePassword = mSurePasswordEdit.getText().toString();
                // The checks run in order, and the first one that fails shows its toast and stops,
                // so the user sees one problem at a time.
                if(!MyComonFunction.isChinaPhoneLegal(mPhone)){Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();return;}
                if(mCode.length() != 6){Toast.makeText(RegisterActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();return;}
                if(!mPassword.equals(mSurePassword)){Toast.makeText(RegisterActivity.this, "两个密码不相同", Toast.LENGTH_SHORT).show();return;}
                UserRegister(mPhone,mCode,mPassword,mSurePassword);

                break;
            case R.id.register_getcode_btn:
                // Taps are ignored unless the phone length is 11 and no countdown is running.
                if(!mPm_GetCode) return;
                String Phone = mPhoneEdit.getText().toString();
                getPhoneValidateCode(Phone);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and dropping any queued tick messages keeps the handler from
        // updating the button of a destroyed activity.
        mGetCodeTimer.cancel();
        mHandler.removeMessages(1);
    }
    //通知接收
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){

        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, the
     * main thread, so handleMessage may update the button directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // When the count reaches zero it is reset to 60 for the next request, the timer is
                // stopped, and the button is re-armed with its original label and background.
                if(iGetCodeTime <= 0){
                    iGetCodeTime = 60;
                    mGetCodeTimer.cancel();
                    mPm_GetCode = true;
                    mGetCodeBtn.setText("获取验证码");
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2);
                } else {
                    mGetCodeBtn.setText(iGetCodeTime+"s后重试");
                }
            }
        }
    };
}
