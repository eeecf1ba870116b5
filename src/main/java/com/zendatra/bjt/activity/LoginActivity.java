/*
 * Logs a user in either with phone and password or through WeChat, and stores the returned user
 * id. The password route goes from onClick to loginByAccount. The WeChat route starts with
 * WxUitl.login and resumes through EventBus messages: type 1 carries an authorization code that is
 * traded for a token, and type 4 carries the user's profile, which loginByWXin2 posts. Both routes
 * end in postLogin, which sends the request through the shared Volley queue and saves the UserId
 * on success. The activity registers with EventBus in initEvent and unregisters in onDestroy.
 */
package com.zendatra.bjt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.EventMessage;
import com.zendatra.bjt.entity.User;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.plugin.NormalPostRequest;
import com.zendatra.bjt.util.GsonUtils;
import com.zendatra.bjt.wxapi.WxUitl;
import com.zendatra.bjt.wxentity.WeiXin;
import com.zendatra.bjt.wxentity.WeiXinInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout mBackBtn;
    private LinearLayout mLoginLayout;
    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    private TextView mForgetBtn;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private LinearLayout mWeiXinBtn;
    private LoadingRedDialog mLoadingRedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initEvent();


    }

    private void initView(){
        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mBackBtn = (RelativeLayout) findViewById(R.id.login_back_btn);
        mLoadingRedDialog = new LoadingRedDialog(this);
        mPhoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);
        mForgetBtn = (TextView) findViewById(R.id.login_forget_btn);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterBtn = (Button) findViewById(R.id.login_register_btn);

        mWeiXinBtn = (LinearLayout) findViewById(R.id.login_weixin_btn);
        // The layout is shared with the live login screens: this screen shows its own block in place of theirs.
        findViewById(R.id.vPhoneLoginLayout).setVisibility(View.GONE);
        findViewById(R.id.vWxLoginLayout).setVisibility(View.GONE);
        ((View) mPhoneEdit.getParent()).setVisibility(View.VISIBLE);
        // The arrow passes its tap on to login_back_btn.
        findViewById(R.id.vBackBtn).setClickable(false);


    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mForgetBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mWeiXinBtn.setOnClickListener(this);

        // Paired with the unregister in onDestroy; events posted before this call are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    /**
     * With no threadMode given, EventBus calls this on the thread that posted the event; the
     * message type decides how MessageObject is cast.
     */
    @Subscribe
    public void onEventMainThread(EventMessage event){
        int msgType =  event.MessageType;
        Log.i("ansen", msgType + "");
        switch(msgType){
            case 1:
                // Type 1 must carry a WeiXin; any other object type throws ClassCastException at
                // this cast.
                WeiXin weiXin = (WeiXin)event.MessageObject;
                // Trades the authorization code for a token; on this screen the flow continues
                // when a type 4 message arrives.
                WxUitl.getAccessToken(weiXin.getCode());
                break;
            case 4:
                WeiXinInfo weiXinInfo = (WeiXinInfo)event.MessageObject;
                // Falls through into default, which only breaks, so nothing more runs for type 4.
                loginByWXin2(weiXinInfo);
            default:
                break;
        }
    }

    private void loginByWXin2(final WeiXinInfo weiXinInfo){
        Map<String, String> params = new HashMap<>();
        params.put("c", "ewangBk");
        params.put("a", "loginByWXin2");
        Map<String, String> postparams = new HashMap<>();
        // The WeChat profile fields become the form body; sex is sent as its decimal string, e.g.
        // 1 becomes "1".
        postparams.put("OpenId", weiXinInfo.openid);
        postparams.put("Name", weiXinInfo.nickname);
        postparams.put("Photo", weiXinInfo.headimgurl);
        postparams.put("Sex", Integer.toString(weiXinInfo.sex));
        postparams.put("UnionId", weiXinInfo.unionid);
        Log.i("hjk_log", MyComonFunction.getUrlCommonParam(postparams));
        postLogin(params, postparams);
    }

    /**
     * Posts a login to the backend. On success the returned UserId is stored under "UserId" in the
     * "shop_share" store.
     */
    private void postLogin(Map<String, String> params, Map<String, String> postparams){
        // The "c" and "a" entries build the URL, while the credentials go as the POST body through
        // ToPostMap.
        String url = MyComonFunction.getUrl(params);
        NormalPostRequest request = new NormalPostRequest(
                url,
                MyComonFunction.ToPostMap(postparams),
                new com.android.volley.Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the dialog closes on every outcome:
                        // success, a server error code or a malformed reply.
                        mLoadingRedDialog.dismiss();
                        try {
                            int error = Integer.parseInt(response.getString("error"));
                            String errorName = response.getString("errorname");
                            // A nonzero code shows only the server's message and saves nothing.
                            if(error != 0){
                                Toast.makeText(LoginActivity.this, errorName,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // UserObj arrives as a JSON string and is parsed into a User with
                            // Gson.
                            User user = GsonUtils.fromJson(response.getString("UserObj"), User.class);
                            MyComonFunction.saveObject(LoginActivity.this,
                                    "shop_share", "UserId", user.UserId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                // A network or server failure also closes the dialog and shows Volley's message.
                mLoadingRedDialog.dismiss();
                Toast.makeText(LoginActivity.this, arg0.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

        });
        MyApplication.getHttpQueues().add(request);
    }


    /** Posts the phone and password as tkactivity.LoginActivity's password login does. */
    private void loginByAccount(String account, String password){
        Map<String, String> params = new HashMap<>();
        params.put("c", "take");
        params.put("a", "loginByAccount");
        Map<String, String> postparams = new HashMap<>();
        postparams.put("Account", account);
        postparams.put("Password", password);
        postLogin(params, postparams);
    }

    public void initData(){

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_back_btn:
                this.finish();
                break;
            case R.id.login_btn:
                // The dialog is shown before the request and closed by postLogin's callbacks.
                mLoadingRedDialog.show();
                // The fields are sent exactly as typed, with no trimming and no empty check.
                String mobile = mPhoneEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();
                loginByAccount(mobile, password);
                break;
            case R.id.login_register_btn:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_weixin_btn:
                // Starts the WeChat sign-in; its result returns through onEventMainThread as a
                // type 1 message.
                WxUitl.login();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "dfsfsdfsdf", Toast.LENGTH_SHORT).show();
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so these two animations
        // become the closing transition.
        this.overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close);
    }

    @Override
    protected void onDestroy() {
        // Without this, EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
        this.overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close);
        super.onDestroy();
    }
}
