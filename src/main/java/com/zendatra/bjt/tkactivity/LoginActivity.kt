/*
 * Runs the login screen, which offers three ways to sign in: phone number with an SMS code,
 * account with a password, or WeChat. Each way sends a Volley request built from a parameter map,
 * and a shared response shape (an "error" code, an "errorname" message and, on success, a
 * "UserObj" JSON string) leads to finishLogin, which either stores the user and closes or opens
 * phone binding. The code button is driven by the mPm_GetCode flag, which the phone text watcher,
 * the countdown Timer and mHandler all write. The WeChat path starts with WxUitl.login() and
 * continues through EventBus events 100011 and then 4, so the activity must stay registered on the
 * bus between them.
 */
package com.zendatra.bjt.tkactivity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.ClearEditText
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.wxapi.WxUitl
import com.zendatra.bjt.wxentity.WeiXin
import com.zendatra.bjt.wxentity.WeiXinInfo

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles all taps itself through onClick and receives bus events in handleBusEvent while it is
 * alive.
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    private var mLoginType = 0 //登录方式 0为验证码登录 1为密码登录
    private var mShowPassword = false  //密码是否明文显示
    lateinit var mLoadingDialog:LoadingDialog  //进度条对话框(等待)
    private var mPm_GetCode = false //是否可以获得验证码
    /**
     * The counter is lowered on the Timer's thread and read on the main thread through mHandler; a
     * fresh Timer replaces the old one each time a code is sent.
     */
    var iGetCodeTime = 60;var mGetCodeTimer = Timer();var mGetCodeTimerTask : TimerTask? = null //用于获取验证码的倒计时
    private lateinit var mLoadingRedDialog:LoadingRedDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Registration here is matched by unregister in onDestroy, and it is what lets
        // handleBusEvent receive the WeChat results.
        EventBus.getDefault().register(this)
        SystemUtil.setStatusBarTransparent(this)
        initView()
        initEvent()
    }
    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        // The status bar is made transparent on the line above, so the toolbar is padded down by
        // its height to keep its contents from drawing under it.
        findViewById<RelativeLayout>(R.id.vToolbar).setPadding(0,SystemUtil.getStatusBarHeight(this),0,0) //状态栏
        //输入手机号自动判断是否能获取验证码
        findViewById<ClearEditText>(R.id.vPhoneEdit1).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Exactly 11 characters with the flag still clear enables the code button. The else
            // branch also runs when the length stays at 11 and the flag is already set, which
            // disables the button again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length==11 && !mPm_GetCode){
                    //得到正确手机号
                    mPm_GetCode=true
                    findViewById<Button>(R.id.vGetCodeBtn).setBackgroundResource(R.drawable.button_bg_2)
                    findViewById<Button>(R.id.vGetCodeBtn).setTextColor(resources.getColor(R.color.colorBlack))
                }else{
                    mPm_GetCode=false
                    findViewById<Button>(R.id.vGetCodeBtn).setBackgroundResource(R.drawable.button_bg_4)
                    findViewById<Button>(R.id.vGetCodeBtn).setTextColor(resources.getColor(R.color.colorTextLight))
                }
            }
        })
    }
    fun initEvent(){
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vGetCodeBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vWxLoginBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vLoginTypeText).setOnClickListener(this)
        findViewById<Button>(R.id.vLoginBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vXeiYiBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.vShowPasswordBtn).setOnClickListener(this)
    }
    //完成登录
    private fun finishLogin(vUserObj:User){
        // An empty Phone means the account has no bound number. The activity then stays open and
        // hands the UserId to BindPhoneActivity instead of saving it.
        if(vUserObj.Phone!=""){
            // The UserId is persisted under key "UserId" in "shop_share" and mirrored into
            // MyApplication.mUserId. Bus events 7 and 21 are then posted, and 7 is also handled by
            // this activity's own handleBusEvent.
            MyComonFunction.saveObject(this, "shop_share","UserId",vUserObj.UserId)
            MyApplication.mUserId = vUserObj.UserId
            postEvent(this,7)
            postEvent(this,21)
            Toast.makeText(this,"登录成功", Toast.LENGTH_SHORT).show()
            //注册JPush
            MyFun.registerJPush(this)
            finish()
        }else{
            //跳转到绑定手机
            val thisIntent = Intent(this , BindPhoneActivity::class.java)
            thisIntent.putExtra("UserId",vUserObj.UserId)
            startActivity(thisIntent)
        }
    }
    //获取验证码
    private fun getPhoneValidateCode(vPhoneStr:String){
        // "c" and "a" select the server action, and the phone goes into the same map that
        // MyComonFunction.getUrl turns into the request URL, so the POST body is null.
        val Params : HashMap<String,String> = HashMap()
        Params["c"] = "take"
        Params["a"] = "getPhoneValidateCode"
        Params["Phone"] = vPhoneStr
        val Url = MyComonFunction.getUrl(Params)
        Log.i("HJK-LOG",Url)
        mLoadingDialog.setTitle("正在获取验证码")
        mLoadingDialog.show()
        val jsonRequest = JsonObjectRequest(Request.Method.POST,Url,null, Response.Listener<JSONObject> {
            response ->
            mLoadingDialog.dismiss()
            try {
                // A missing "error" or "errorname" key throws JSONException, which is only
                // printed. The dialog has already been dismissed, so the screen just returns to
                // idle.
                val Error = response.getString("error").toInt()
                val ErrorName = response.getString("errorname")
                if(Error==0){
                    //发送验证码成功
                    findViewById<Button>(R.id.vGetCodeBtn).setBackgroundResource(R.drawable.button_bg_4)
                    findViewById<Button>(R.id.vGetCodeBtn).setTextColor(resources.getColor(R.color.colorTextLight))

                    // Each tick lowers the counter before posting message 1, so the first run, at
                    // 0 ms, already shows "59s后重试".
                    mGetCodeTimerTask = object : TimerTask() { override fun run() {
                        iGetCodeTime--
                        val message = Message.obtain()
                        message.what = 1
                        mHandler.sendMessage(message)
                    } }
                    // A cancelled java.util.Timer cannot be scheduled again, so the old one is
                    // cancelled and a new Timer is created. The counter is reset to 60 so that a
                    // repeated request restarts the countdown.
                    mGetCodeTimer.cancel();iGetCodeTime = 60
                    mGetCodeTimer = Timer();mGetCodeTimer.schedule(mGetCodeTimerTask,0,1000)
                    Toast.makeText(this,"获取验证码成功", Toast.LENGTH_SHORT).show()
                }else{
                    //发送验证码失败
                    Toast.makeText(this,ErrorName, Toast.LENGTH_SHORT).show()
                }
            }catch (e: JSONException){ e.printStackTrace() }
        }, Response.ErrorListener {
            error -> mLoadingDialog.dismiss()
            Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
        })
        // Volley waits 20 s on the first try and allows one retry. Because the retry adds timeout
        // × multiplier, the retry waits 40 s.
        jsonRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(jsonRequest)
    }
    /**
     * Built with no explicit Looper while the activity is being constructed, so it runs on the
     * main thread, and Timer ticks can safely change the button there.
     */
    @SuppressLint("HandlerLeak")
    val mHandler = Handler(Handler.Callback { msg ->
        when(msg.what){  //倒计时获取验证码
            // Trace: the counter starts at 60, and after 60 ticks (about 59 s) it reaches 0. The
            // button is then reset to its enabled look and text, the flag is set again, and the
            // counter goes back to 60.
            1 -> if(iGetCodeTime<=0){
                iGetCodeTime=60;mGetCodeTimer.cancel();mPm_GetCode=true;findViewById<Button>(R.id.vGetCodeBtn).text = "获取验证码"
                findViewById<Button>(R.id.vGetCodeBtn).setBackgroundResource(R.drawable.button_bg_2)
                findViewById<Button>(R.id.vGetCodeBtn).setTextColor(resources.getColor(R.color.colorBlack))
            } else{
                // The flag is held false on every tick, so onClick ignores taps on the code button
                // during the countdown.
                mPm_GetCode=false;findViewById<Button>(R.id.vGetCodeBtn).text = iGetCodeTime.toString()+"s后重试"
            }
        }
        // Returning true marks the message as consumed.
        true
    })
    //使用手机号登录
    private fun loginByPhone(vPhoneStr:String,vCode:String){
        // Phone and code both travel in the URL map, as in getPhoneValidateCode.
        val Params : HashMap<String,String> = HashMap()
        Params["c"] = "take"
        Params["a"] = "loginByPhone"
        Params["Phone"] = vPhoneStr
        Params["Code"] = vCode
        val Url = MyComonFunction.getUrl(Params)
        Log.i("HJK-LOG",Url)
        mLoadingDialog.setTitle("正在登录中")
        mLoadingDialog.show()
        val jsonRequest = JsonObjectRequest(Request.Method.POST,Url,null, Response.Listener<JSONObject> {
            response ->
            mLoadingDialog.dismiss()
            try {
                val Error = response.getString("error").toInt()
                val ErrorName = response.getString("errorname")
                if(Error==0){
                    //登录成功
                    val UserObj = GsonUtils.fromJson(response.getString("UserObj"), User::class.java)
                    finishLogin(UserObj)
                }else{
                    //登录失败
                    Toast.makeText(this,Error.toString()+ErrorName, Toast.LENGTH_SHORT).show()
                }
            }catch (e: JSONException){ e.printStackTrace() }
        }, Response.ErrorListener {
            error -> mLoadingDialog.dismiss()
            Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
        })
        jsonRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(jsonRequest)
    }
    //使用帐号登录
    private fun loginByAccount(vAccount:String,vPassword:String){
        val Params : HashMap<String,String> = HashMap()
        Params["c"] = "take"
        Params["a"] = "loginByAccount"
        // The account and password go in a separate map passed to NormalPostRequest, not in the
        // map used to build the URL.
        val PostParams: HashMap<String,String> = HashMap()
        PostParams["Account"] = vAccount
        PostParams["Password"] = vPassword
        val Url = MyComonFunction.getUrl(Params)
        mLoadingDialog.setTitle("正在登录中")
        mLoadingDialog.show()
        val jsonRequest = NormalPostRequest(Url, MyComonFunction.ToPostMap(PostParams), Response.Listener<JSONObject> {
            response ->
            mLoadingDialog.dismiss()
            try {
                val Error = response.getString("error").toInt()
                val ErrorName = response.getString("errorname")
                if(Error==0){
                    //登录成功
                    val UserObj = GsonUtils.fromJson(response.getString("UserObj"), User::class.java)
                    finishLogin(UserObj)
                }else{
                    //登录失败
                    Toast.makeText(this,Error.toString()+ErrorName, Toast.LENGTH_SHORT).show()
                }
            }catch (e: JSONException){ e.printStackTrace() }
        }, Response.ErrorListener {
            error -> mLoadingDialog.dismiss()
            Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
        })
        jsonRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(jsonRequest)
    }
    //微信登录
    private fun loginByWXin(openId: String,photo: String,userName: String,sex: Int,unionId:String){
        val Params : HashMap<String,String> = HashMap()
        Params["c"] = "take"
        Params["a"] = "loginByWXin"
        val PostParams: HashMap<String,String> = HashMap()
        PostParams["OpenId"] = openId
        PostParams["UnionId"] = unionId
        PostParams["Photo"] = photo
        PostParams["UserName"] = userName
        // Sex arrives as an Int and is sent as its decimal string.
        PostParams["Sex"] = sex.toString()
        val Url = MyComonFunction.getUrl(Params)
        Log.i("hjk_log",MyComonFunction.getUrlCommonParam(PostParams))
        val jsonRequest = NormalPostRequest(Url, MyComonFunction.ToPostMap(PostParams), Response.Listener<JSONObject> {
            response ->
            mLoadingDialog.dismiss()
            try {
                val Error = response.getString("error").toInt()
                val ErrorName = response.getString("errorname")
                if(Error==0){
                    //登录成功
                    val UserObj = GsonUtils.fromJson(response.getString("UserObj"), User::class.java)
                    finishLogin(UserObj)
                }else{
                    //登录失败
                    Toast.makeText(this,ErrorName, Toast.LENGTH_SHORT).show()
                }
            }catch (e: JSONException){ e.printStackTrace() }
        }, Response.ErrorListener {
            error -> mLoadingDialog.dismiss()
            Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
        })
        // No retry policy is set, so this request uses the default one of NormalPostRequest.
        MyApplication.getHttpQueues().add(jsonRequest)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        val id = v?.id
        if(id == R.id.vBackBtn){
            finish();overridePendingTransition(R.anim.bottom_silent ,R.anim.bottom_close)
        }else if(id == R.id.vGetCodeBtn){
            if(mPm_GetCode){
                getPhoneValidateCode(findViewById<ClearEditText>(R.id.vPhoneEdit1).text.toString())
            }
        }else if(id == R.id.vLoginTypeText){
            // 0 is code login and 1 is password login. The label always names the mode you would
            // switch to.
            if(mLoginType==0){
                mLoginType = 1
                findViewById<LinearLayout>(R.id.vPhoneCodeLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vPasswordLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vLoginTypeText).text = "验证码登录"
            }else{
                mLoginType = 0
                findViewById<LinearLayout>(R.id.vPhoneCodeLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.vPasswordLayout).visibility = View.GONE
                findViewById<TextView>(R.id.vLoginTypeText).text = "密码登录"
            }
        }else if(id == R.id.vLoginBtn){
            if(mLoginType==0){ //验证码登录
                loginByPhone(findViewById<ClearEditText>(R.id.vPhoneEdit1).text.toString(),findViewById<ClearEditText>(R.id.vCodeEdit).text.toString())
            }else{ //密码登录
                // Password login reads vPhoneEdit, a different field from the vPhoneEdit1 used by
                // code login.
                loginByAccount(findViewById<ClearEditText>(R.id.vPhoneEdit).text.toString(),findViewById<ClearEditText>(R.id.vPasswordEdit).text.toString())
            }
        }else if(id == R.id.vWxLoginBtn){ //微信登录
            WxUitl.login()
        }else if(id == R.id.vXeiYiBtn){ //用户协议
            startActivity(Intent(this, UserAgreementActivity::class.java))
        }else if(id == R.id.vShowPasswordBtn){
            // While mShowPassword is false, the tap switches the field to plain text. The flag is
            // flipped only after both branches, so it records the new state.
            if (mShowPassword) {
                findViewById<ClearEditText>(R.id.vPasswordEdit).setTransformationMethod(PasswordTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.vShowPasswordBtn).setImageResource(R.mipmap.biz_account_ic_hide_password)
            } else {
                findViewById<ClearEditText>(R.id.vPasswordEdit).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.vShowPasswordBtn).setImageResource(R.mipmap.biz_account_ic_show_password)
            }
            mShowPassword = !mShowPassword
            findViewById<ClearEditText>(R.id.vPasswordEdit).postInvalidate()
        }
    }
    /**
     * Delivered on the main thread, so views and dialogs can be used directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //使用本地事件总线
    fun handleBusEvent(event: BusEvent) {
        when(event.act){
            4 ->{ //微信登录返回数据
                // The cast assumes that event 4 always carries a WeiXinInfo and throws
                // ClassCastException otherwise.
                val WxInfo : WeiXinInfo = event.obj as WeiXinInfo
                Log.i("hjk_login",WxInfo.unionid)
                loginByWXin(WxInfo.openid,WxInfo.headimgurl,WxInfo.nickname,WxInfo.sex,WxInfo.unionid)
            }
            7 ->{ //关闭当前窗口
                finish();overridePendingTransition(R.anim.bottom_silent ,R.anim.bottom_close)
            }
            //微信登录回调
            100011 -> {
                val obj : WeiXin = event.obj as WeiXin
                Log.i("hjk_log",obj.getErrCode().toString())
                // Error code 0 means the authorisation succeeded. The loading dialog opened here
                // stays up until loginByWXin's response or error dismisses it. Any other code ends
                // the flow with a cancel toast.
                if(obj.getErrCode()==0){
                    mLoadingDialog.setTitle("正在登录中")
                    mLoadingDialog.show()
                    WxUitl.getAccessToken(obj.getCode())
                }else
                    Toast.makeText(this,"取消登录", Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.bottom_silent ,R.anim.bottom_close)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering, cancelling the timer and clearing pending ticks stop late callbacks from
        // reaching a destroyed activity's views.
        EventBus.getDefault().unregister(this)
        mGetCodeTimer.cancel()
        // Passing null to removeCallbacksAndMessages removes every queued message, including
        // countdown ticks already posted.
        mHandler.removeCallbacksAndMessages(null)
        overridePendingTransition(R.anim.bottom_silent ,R.anim.bottom_close)
    }
}
