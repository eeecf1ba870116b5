/*
 * Runs an account-closing screen. On creation it loads the current user and shows the phone number
 * partly masked. The user can then ask for a verification code for that phone and submit it. Each
 * server call is a Volley POST whose URL MyComonFunction.getUrl builds from a parameter map, and a
 * reply counts as success only when its "error" field parses to 0. After a code is sent, a Timer
 * posts a message each second to mHandler, which counts iGetCodeTime down and holds mPm_GetCode
 * false so the button can't be pressed again until the count ends.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_logout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class LogoutActivity : BaseActivity(), View.OnClickListener {

    private var mLoginType = 0
    /**
     * Set only in getUserDetail's success branch, so onClick checks isInitialized before either
     * action reads the phone from it.
     */
    private lateinit var mUserObj: User
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    lateinit var mLoadingDialog: LoadingDialog
    //获取验证码的Timer
    var mGetCodeTimer: Timer = Timer()
    //手机获取验证码倒计时
    var iGetCodeTime = 60

    //能否获取验证码
    private var mPm_GetCode = true
    //定时器任务
    lateinit var mGetCodeTimerTask: TimerTask
    /**
     * Receives the timer's per-second messages. The Handler is built with the thread's own looper,
     * so the button updates run on the UI thread. Trace: the first tick runs at once and drops the
     * count from 60 to 59, showing "59s后重试". After 59 more ticks the count reaches 0, and this
     * branch resets it and unlocks the button.
     */
    val mHandler = Handler(Handler.Callback { msg ->

        if (msg.what == 1) {
            if (iGetCodeTime <= 0) {
                iGetCodeTime = 60
                // A cancelled Timer can't be scheduled again, which is why getPhoneValidateCode
                // creates a new Timer for every request.
                mGetCodeTimer.cancel()
                mPm_GetCode = true
                // Restores the button's idle text, background and colour, undoing what the success
                // branch of getPhoneValidateCode set.
                vGetCodeBtn.text = "获取验证码"
                vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2)
                vGetCodeBtn.setTextColor(resources.getColor(R.color.colorBlack))
            } else {
                mPm_GetCode = false
                vGetCodeBtn.text = "${iGetCodeTime}s后重试"
            }
        }
        true
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout)

        //注册实时通信EventBus
        EventBus.getDefault().register(this)
        // 将状态栏设置成透明
        SystemUtil.setStatusBarTransparent(this)

        // Order matters: initView creates mLoadingRedDialog, which getUserDetail shows right away.
        initView()
        initEvent()
        getUserDetail()
    }

    fun initView() {

        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        //为工具栏留出系统状态栏的高度
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent() {
        // All three buttons go to this activity's onClick, which tells them apart by view id.
        vBackBtn.setOnClickListener(this)
        vGetCodeBtn.setOnClickListener(this)
        vNextBtn.setOnClickListener(this)
    }

    /*获取手机验证码*/
    private fun getPhoneValidateCode(vPhoneStr: String) {

        val mParams = HashMap<String, String>()
        // The "c" and "a" pair picks the server action, and the phone comes from the loaded user,
        // not from typed input.
        mParams["c"] = "take"
        mParams["a"] = "getPhoneValidateCode"
        mParams["Phone"] = vPhoneStr


        val mUrl = MyComonFunction.getUrl(mParams)
        Log.i("HJK-LOG", mUrl)

        mLoadingDialog.setTitle("正在获取验证码")
        mLoadingDialog.show()
        val mJsonObjectRequest = JsonObjectRequest(Request.Method.POST, mUrl, null,
                Response.Listener { response ->
                    mLoadingDialog.dismiss()
                    try {

                        // If "error" or "errorname" is missing, getString throws JSONException,
                        // which is caught and only printed, with no toast shown.
                        val error = Integer.parseInt(response.getString("error"))
                        val errorname = response.getString("errorname")

                        if (error == 0) {

                            /*修改获取验证码的样式*/
                            vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4)
                            vGetCodeBtn.setTextColor(resources.getColor(R.color.colorTextLight))

                            /*开启定时器*/
                            mGetCodeTimerTask = object : TimerTask() {
                                override fun run() {
                                    iGetCodeTime--
                                    val message = Message.obtain()
                                    message.what = 1
                                    mHandler.sendMessage(message)
                                }
                            }
                            mGetCodeTimer = Timer()
                            // No initial delay and a period of 1000 ms, so the first tick comes at
                            // once and shows the countdown without a wait.
                            mGetCodeTimer.schedule(mGetCodeTimerTask, 0, 1000)

                            Toast.makeText(this, "获取验证码成功", Toast.LENGTH_SHORT).show()

                        } else {
                            // On a server-side failure no timer starts and mPm_GetCode stays true,
                            // so the user can press the button again at once.
                            Toast.makeText(this, errorname, Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            mLoadingDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        // Allows 20 s per attempt, with Volley's default retry count and backoff.
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /*获取用户信息*/
    private fun getUserDetail() {
        val mParams = HashMap<String, String>()
        mParams["c"] = "ewangBk"
        mParams["a"] = "getUserDetail"
        // Identifies the user by the app-wide MyApplication.mUserId rather than by anything on
        // this screen.
        mParams["UserId"] = MyApplication.mUserId.toString()

        val mUrl = MyComonFunction.getUrl(mParams)
        Log.i("HJK_URL", mUrl)

        mLoadingRedDialog.show()
        val mJsonObjectRequest = JsonObjectRequest(Request.Method.POST, mUrl, null,
                Response.Listener { response ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = Integer.parseInt(response.getString("error"))
                        val errorname = response.getString("errorname")

                        if (error == 0) {

                            val userObj = response.getString("UserObj")
                            val userBean = GsonUtils.fromJson(userObj, User::class.java)
                            mUserObj = userBean

                            // Replaces the characters at indices 3 to 6 with four asterisks. For
                            // example, "12345678901" becomes "123****8901".
                            vPhoneText.text = StringBuilder(userBean.Phone).replace(3, 7, "****").toString()

                        } else {
                            // Shows the numeric code joined directly to its message, with no
                            // separator.
                            Toast.makeText(this, "$error$errorname", Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /*校验注销验证码*/
    private fun logoutUserCode() {
        val mParams = HashMap<String, String>()
        mParams["c"] = "take"
        mParams["a"] = "logoutUserCode"
        // Sends whatever text is in the field, even when it is empty, and leaves any checking to
        // the server.
        mParams["Code"] = vCodeEdit.text.toString()


        val mUrl = MyComonFunction.getUrl(mParams)
        Log.i("HJK_URL", mUrl)

        mLoadingRedDialog.show()
        val mJsonObjectRequest = JsonObjectRequest(Request.Method.POST, mUrl, null,
                Response.Listener { response ->
                    mLoadingRedDialog.dismiss()
                    try {

                        val error = Integer.parseInt(response.getString("error"))
                        val errorname = response.getString("errorname")

                        if (error == 0) {

                            // Passes the phone on to the confirmation screen and then finishes, so
                            // pressing back there does not return here.
                            val intent = Intent(this, LogoutSureActivity::class.java)
                            intent.putExtra("Phone", mUserObj.Phone)
                            startActivity(intent)
                            finish()

                        } else {
                            Toast.makeText(this, "$error$errorname", Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.vBackBtn -> {
                finish()
                // Applies a custom exit animation. System back through onBackPressed uses the
                // default transition instead.
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close)
            }
            R.id.vGetCodeBtn -> {
                // A code request needs both an idle countdown and a loaded user, so presses during
                // the countdown or before the user loads do nothing.
                if (mPm_GetCode && ::mUserObj.isInitialized) {

                    val vPhoneStr = mUserObj.Phone

                    getPhoneValidateCode(vPhoneStr)
                }
            }
            R.id.vNextBtn -> {
                // Without a loaded user, the next step would have no phone number to pass on, so
                // the press is ignored.
                if (::mUserObj.isInitialized) logoutUserCode()
            }
        }
    }


    /**
     * 实时更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        event.act
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks, then drops any tick message already queued, so the handler won't
        // touch views after the activity is destroyed. Unregistering here pairs with the EventBus
        // register call in onCreate.
        mGetCodeTimer.cancel()
        mHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }
}
