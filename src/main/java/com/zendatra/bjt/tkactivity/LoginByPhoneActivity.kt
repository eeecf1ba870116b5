/*
 * Signs a user in by SMS code, by account and password, or by WeChat, then stores the returned
 * user id and closes the screen. Button taps arrive in onClick, which picks a request builder by
 * the current mode. Each builder sends a Volley request through MyApplication.httpQueues and, on
 * error code 0, parses UserObj and hands it to finishLogin. WeChat login runs as a chain of
 * EventBus events: the button starts the WeChat flow, act 100011 carries the authorization result,
 * and act 4 carries the profile sent to the server. The SMS countdown is split between a Timer
 * thread, which decrements iGetCodeTime, and mHandler, which redraws the button on the main
 * thread.
 */
package com.zendatra.bjt.tkactivity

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
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.plugin.TagAliasOperatorHelper
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.wxapi.WxUitl
import com.zendatra.bjt.wxentity.WeiXin
import com.zendatra.bjt.wxentity.WeiXinInfo

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own View.OnClickListener, and initEvent routes all seven buttons to onClick.
 */
class LoginByPhoneActivity : BaseActivity(),View.OnClickListener {

    /**
     * Shared by all four login requests: each request shows it before sending, or has it shown by
     * handleBusEvent, and dismisses it in both the success and the error listener. It is assigned
     * in initView, so no request may run before onCreate has called initView.
     */
    lateinit var mLoadingDialog:LoadingDialog
    private var mLoadingRedDialog:LoadingRedDialog? = null

    /**
     * Read by the login button to choose loginByPhone (0) or loginByAccount (1), and flipped only
     * by taps on vLoginTypeText.
     */
    private var mLoginType = 0//0-验证码，1-密码

    /**
     * Set true when the phone field holds exactly 11 characters and when the countdown ends, and
     * false for any other length.
     */
    private var mPm_GetCode = false//获取验证码按钮样式

    /**
     * Toggled on each tap of vShowPasswordBtn; false means the password field masks its text.
     */
    private var mShowPassword: Boolean = false//密码是否可见

    /**
     * Registers with EventBus before the views are built, so WeChat and finish events can reach
     * handleBusEvent; onDestroy undoes the registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        EventBus.getDefault().register(this)

        SystemUtil.setStatusBarTransparent(this)
        initView()
        initEvent()
    }

    /**
     * Starts on the phone layout with the WeChat layout hidden, and pads the toolbar by the status
     * bar height because the status bar is made transparent in onCreate.
     */
    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        vPhoneLoginLayout.visibility = View.VISIBLE
        vWxLoginLayout.visibility = View.GONE

        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        vPhoneEdit1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // For example, typing the 11th digit turns the button white on button_bg_2, and
            // deleting one digit back to 10 greys it again. Any length other than 11, longer ones
            // included, gets the grey style.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length == 11) {
                    mPm_GetCode = true
                    vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2)
                    vGetCodeBtn.setTextColor(resources.getColor(R.color.colorWhite))
                }else{
                    mPm_GetCode = false
                    vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4)
                    vGetCodeBtn.setTextColor(resources.getColor(R.color.colorTextLight))
                }
            }

        })
    }

    /**
     * Every listener is this activity, so all taps are dispatched by view id in onClick.
     */
    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vGetCodeBtn.setOnClickListener(this)
        vWxLoginBtn.setOnClickListener(this)
        vLoginTypeText.setOnClickListener(this)
        vLoginBtn.setOnClickListener(this)
        vXeiYiBtn.setOnClickListener(this)
        vShowPasswordBtn.setOnClickListener(this)
    }

    /**
     * An empty Phone sends the user to BindPhoneActivity with the UserId, and this screen stays
     * open. Any other value completes the login.
     */
    private fun finishLogin(vUserObj:User){
        if(vUserObj.Phone != ""){
            // Persists UserId under the shop_share store and mirrors it in MyApplication.mUserId,
            // which the push alias below reads.
            MyComonFunction.saveObject(this,"shop_share","UserId", vUserObj.UserId)
            MyApplication.mUserId = vUserObj.UserId
            // handleBusEvent in this class finishes the screen with the closing animation when it
            // receives act 7.
            postEvent(7)
            postEvent(21)
            Toast.makeText(this,"登录成功",Toast.LENGTH_SHORT).show()
            Log.i("TAG-HJK","进来了")
            val registrationID = JPushInterface.getRegistrationID(activity(this))
            Log.i("TAG-HJK",registrationID)
            // The alias is set only once JPush has issued a registration id; for example, user id
            // 42 gives the alias ewuser42.
            if(registrationID.isNotEmpty()){
                val bean = TagAliasOperatorHelper.TagAliasBean()
                bean.action = 2
                bean.alias = "ewuser" + MyApplication.mUserId
                bean.isAliasAction = true

                TagAliasOperatorHelper.getInstance().handleAction(activity(this), TagAliasOperatorHelper.sequence, bean)
            }
            finish()
        }
        else{
            val i = Intent(this,BindPhoneActivity::class.java)
            i.putExtra("UserId",vUserObj.UserId)
            startActivity(i)
        }
    }

    /**
     * Requests an SMS code. On error 0 it greys the button and starts a one-second countdown.
     * Otherwise it shows the error code followed by errorname, so code 3 with message m is shown
     * as "3m".
     */
    private fun getPhoneValidateCode(vPhoneStr:String){
        var mapPram = HashMap<String,String>()

        mapPram.put("c","ewangBk")
        mapPram.put("a","getPhoneValidateCode")
        mapPram.put("Phone",vPhoneStr)

        val mUrl = MyComonFunction.getUrl(mapPram)
        Log.i("HJK-LOG",mUrl)
        mLoadingDialog.setTitle("正在获取验证码")
        mLoadingDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST,mUrl,null,object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject?) {
                mLoadingDialog.dismiss()
                try{
                    val iMsg = Integer.parseInt(response!!.getString("error"))
                    val sMsg = response!!.getString("errorname")
                    if(iMsg == 0){
                        vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4)
                        vGetCodeBtn.setTextColor(resources.getColor(R.color.colorTextLight))

                        // The task runs on the Timer's background thread, so it only decrements
                        // the counter and posts message 1. mHandler then updates the views on the
                        // main thread.
                        mGetCodeTimerTask = object : TimerTask(){
                            override fun run() {
                                iGetCodeTime--
                                val msg = Message.obtain()
                                msg.what = 1
                                mHandler.sendMessage(msg)
                            }

                        }
                        // A delay of 0 makes the first tick fire at once: 60 becomes 59, and the
                        // button reads 59s后重试 right away.
                        mGetCodeTimer.schedule(mGetCodeTimerTask,0,1000)
                        Toast.makeText(this@LoginByPhoneActivity,"获取验证码成功",Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this@LoginByPhoneActivity,"$iMsg$sMsg",Toast.LENGTH_SHORT).show()
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                }
            }
        },object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                mLoadingDialog.dismiss()
                Toast.makeText(this@LoginByPhoneActivity,"网络连接失败",Toast.LENGTH_SHORT).show()
            }

        })
        // Sets a 20000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also
        // waits 20 seconds.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f);
        MyApplication.httpQueues.add(jsonObjectRequest)
    }


    /**
     * 验证码登录
     */
    private fun loginByPhone(vPhoneStr: String, vCode:String){
        // Phone and Code travel as URL parameters through getUrl. A success response carries
        // UserObj as a JSON string, which Gson turns into a User.
        var mapPram = HashMap<String,String>()

        mapPram.put("c","ewangBk")
        mapPram.put("a","loginByPhone")
        mapPram.put("Phone",vPhoneStr)
        mapPram.put("Code",vCode)

        val mUrl = MyComonFunction.getUrl(mapPram)

        mLoadingDialog.setTitle("正在登录中")
        mLoadingDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST,mUrl,null,object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject?) {
                mLoadingDialog.dismiss()
                try{
                    val iMsg = Integer.parseInt(response?.getString("error"))
                    val sMsg = response!!.getString("errorname")
                    if(iMsg == 0){
                        // The same parse-and-finish path is shared by all three login methods, so
                        // a change to User parsing affects each of them.
                        val mUser = GsonUtils.fromJson<User>(response?.getString("UserObj"), User::class.java)
                        finishLogin(mUser)
                    }else{
                        Toast.makeText(this@LoginByPhoneActivity,"$iMsg$sMsg",Toast.LENGTH_SHORT).show()
                    }
                }catch (e: JSONException){
                    e.printStackTrace()
                }
            }
        },object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                mLoadingDialog.dismiss()
                Toast.makeText(this@LoginByPhoneActivity,"网络连接失败",Toast.LENGTH_SHORT).show()
            }

        })
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f);
        MyApplication.httpQueues.add(jsonObjectRequest)
    }

    /**
     * 帐号登录
     */
    private fun loginByAccount(vAccount:String,vPassword:String){
        // Unlike the SMS login, the account and password stay out of the map given to getUrl; they
        // are passed through ToPostMap to NormalPostRequest.
        var mapPram = HashMap<String,String>()

        mapPram.put("c","ewangBk")
        mapPram.put("a","loginByAccount")

        val mapBody = HashMap<String,String>()
        mapBody["Account"] = vAccount
        mapBody["Password"] = vPassword

        val mUrl = MyComonFunction.getUrl(mapPram)

        mLoadingDialog.setTitle("正在登录中")
        mLoadingDialog.show()
        val jsonObjectRequest = NormalPostRequest(mUrl,MyComonFunction.ToPostMap(mapBody),object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject?) {
                mLoadingDialog.dismiss()
                try{
                    val iMsg = Integer.parseInt(response?.getString("error"))
                    val sMsg = response!!.getString("errorname")
                    if(iMsg == 0){
                        val mUser = GsonUtils.fromJson<User>(response?.getString("UserObj"), User::class.java)
                        finishLogin(mUser)
                    }else{
                        Toast.makeText(this@LoginByPhoneActivity,"$iMsg$sMsg",Toast.LENGTH_SHORT).show()
                    }
                }catch (e: JSONException){
                    e.printStackTrace()
                }
            }
        },object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                mLoadingDialog.dismiss()
                Toast.makeText(this@LoginByPhoneActivity,"网络连接失败",Toast.LENGTH_SHORT).show()
            }

        })
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f);
        MyApplication.httpQueues.add(jsonObjectRequest)
    }

    /**
     * 微信登录
     */
    private fun loginByWXin(vOpenId:String,vPhoto:String,vUserName:String,vSex:Int,vUnionId:String){
        // Sends the WeChat identity with Sex as its decimal string. The loading dialog that its
        // listeners dismiss was shown by handleBusEvent on act 100011, not here.
        val MyMapPram = HashMap<String, String>()
        MyMapPram["c"] = "ewangBk"
        MyMapPram["a"] = "loginByWXin"

        val MyMapBody = HashMap<String,String>()
        MyMapBody["OpenId"] = vOpenId
        MyMapBody["UnionId"] = vUnionId
        MyMapBody["Photo"] = vPhoto
        MyMapBody["UserName"] = vUserName
        MyMapBody["Sex"] = vSex.toString()

        val url = MyComonFunction.getUrl(MyMapPram)
        val urlCommon = MyComonFunction.getUrlCommonParam(MyMapBody)

        Log.i("hjk_log",urlCommon)

        val mRequest = NormalPostRequest(url,MyComonFunction.ToPostMap(MyMapBody),
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject?) {
                        mLoadingDialog.dismiss()
                        try {
                            val iMsg = Integer.parseInt(response?.getString("error"))
                            val sMsg = response!!.getString("errorname")
                            if (iMsg == 0) {
                                val mUser = GsonUtils.fromJson<User>(response?.getString("UserObj"), User::class.java)
                                finishLogin(mUser)
                            } else {
                                // Unlike the other listeners, this one shows only errorname,
                                // without the numeric code.
                                Toast.makeText(this@LoginByPhoneActivity, sMsg, Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                mLoadingDialog.dismiss()
                Toast.makeText(this@LoginByPhoneActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        MyApplication.httpQueues.add(mRequest)
    }

    /**
     * A null view, or an id not listed here, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn -> {
                finish()
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close)
            }
            R.id.vGetCodeBtn -> {
                // Only 60 means no countdown is running, so taps during a countdown are ignored.
                if (iGetCodeTime == 60) {
                    getPhoneValidateCode(vPhoneEdit1.text.toString())
                }
            }
            R.id.vWxLoginBtn -> {
                WxUitl.login()
            }
            R.id.vLoginTypeText -> {
                //切换登录方式
                if(mLoginType == 0){
                    // Mode 1 hides the code row and shows the password row, and the label then
                    // offers the other mode.
                    mLoginType = 1
                    vPhoneCodeLayout.visibility = View.GONE
                    vPasswordLayout.visibility = View.VISIBLE
                    vLoginTypeText.text = "验证码登录"
                }else{
                    mLoginType = 0
                    vPhoneCodeLayout.visibility = View.VISIBLE
                    vPasswordLayout.visibility = View.GONE
                    vLoginTypeText.text = "密码登录"
                }
            }
            R.id.vLoginBtn -> {
                // Code login reads vPhoneEdit1, while password login reads vPhoneEdit, so each
                // mode has its own account field.
                if(mLoginType == 0){
                    loginByPhone(vPhoneEdit1.text.toString(),vCodeEdit.text.toString())
                }else{
                    loginByAccount(vPhoneEdit.text.toString(),vPasswordEdit.text.toString())
                }
            }
            R.id.vXeiYiBtn -> {
                startActivity(Intent(this,UserAgreementActivity::class.java))
            }
            R.id.vShowPasswordBtn -> {
                // Switching transformation methods shows or masks the text without changing its
                // contents.
                if (!mShowPassword) {
                    vPasswordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    vShowPasswordBtn.setImageResource(R.mipmap.biz_account_ic_show_password)
                } else {
                    vPasswordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                    vShowPasswordBtn.setImageResource(R.mipmap.biz_account_ic_hide_password)
                }
                // The flag is flipped after the branch, so the branch acts on the state as it was
                // before the tap.
                mShowPassword = !mShowPassword
                vPasswordEdit.postInvalidate()
            }
        }
    }

    /**
     * Cancelled in onDestroy so that no ticks outlive the screen.
     */
    var mGetCodeTimer = Timer() //获取验证码时间
    /**
     * Counts down from 60 to 0, one step per second. The value 60 also marks the idle state that
     * the code button checks.
     */
    var iGetCodeTime = 60//获取验证码时间
    /**
     * Assigned only after a successful code request, just before it is scheduled.
     */
    lateinit var mGetCodeTimerTask: TimerTask

    /**
     * Built while the activity is constructed, so it binds to the main thread's looper and its
     * callback can touch views.
     */
    val mHandler = Handler(object :Handler.Callback{
        override fun handleMessage(msg: Message): Boolean {
            if(msg.what == 1){
                // At 0 the counter resets to 60 before the button text is restored, which lets
                // onClick accept the next code request.
                if(iGetCodeTime <= 0){
                    iGetCodeTime = 60
                    mGetCodeTimer.cancel()
                    //已取消的 Timer 不能再次调度，下次获取验证码需新的 Timer
                    mGetCodeTimer = Timer()
                    mPm_GetCode = true

                    vGetCodeBtn.text = "获取验证码"
                    vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2)
                    vGetCodeBtn.setTextColor(resources.getColor(R.color.colorWhite))
                }else{
                    // For example, a count of 45 shows "45s后重试".
                    vGetCodeBtn.text = iGetCodeTime.toString()+"s后重试"
                }
            }
            return true
        }

    })

    /**
     * Runs on the main thread, so each branch can touch views and dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent){
        when(event.act){
            7 -> {
                finish()
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close)
            }
            100011 -> {
                // Act 100011 carries the WeChat authorization result. A non-zero errCode ends the
                // flow with a cancel toast, and no dialog is shown.
                val mWeiXin = event.obj as WeiXin
                Log.i("hjk_log",mWeiXin.errCode.toString())

                if(mWeiXin.errCode != 0){
                    Toast.makeText(this,"取消登录",Toast.LENGTH_SHORT).show()
                    return
                }

                mLoadingDialog.setTitle("正在登录中")
                mLoadingDialog.show()
                // The dialog stays up until the listeners in loginByWXin dismiss it.
                WxUitl.getAccessToken(mWeiXin.code)
            }
            4 -> {
                // Act 4 carries the WeChat profile, and its fields go to loginByWXin unchanged.
                val mWeiXinInfo = event.obj as WeiXinInfo
                Log.i("hjk_login", mWeiXinInfo.unionid)

                val OpenId = mWeiXinInfo.openid
                val UnionId = mWeiXinInfo.unionid
                val iconurl = mWeiXinInfo.headimgurl
                val nickname = mWeiXinInfo.nickname
                val sex = mWeiXinInfo.sex

                loginByWXin(OpenId, iconurl, nickname, sex, UnionId)
            }
        }
    }
    /**
     * Adds the same closing animation that the back button and act 7 use.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close)
    }

    /**
     * Unregisters from EventBus, stops the countdown timer and drops queued handler messages, so
     * no pending tick updates views after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
        mGetCodeTimer.cancel()
        mHandler.removeCallbacksAndMessages(null)
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close)
    }
}
