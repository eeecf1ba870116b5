/*
 * Shows a confirmation screen for closing the account bound to the phone number passed in the
 * launching intent, with the number's middle digits masked. The confirm button opens a dialog, and
 * only its positive choice calls logoutUser, which POSTs to the server through the shared Volley
 * queue while a loading dialog is shown. On success, the stored and in-memory user ids are reset
 * to 0, two bus events are posted and the screen closes. Otherwise a toast shows the server's
 * message or a network failure, and the tip link opens a web page in WebActivity.
 */
package com.zendatra.bjt.tkactivity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.SystemUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class LogoutSureActivity : BaseActivity(),View.OnClickListener{
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    private var mPhone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_sure)
        // Registration here is paired with unregister in onDestroy, so the default bus never holds
        // this activity after it is destroyed.
        EventBus.getDefault().register(this)
        SystemUtil.setStatusBarTransparent(this)
        initView()
        initEvent()
        // The launching intent must carry a non-null "Phone" extra, or the !! throws before the
        // screen finishes setting up.
        mPhone = intent.getStringExtra("Phone")!!
        // Mask the middle digits of the phone number
        val arBuf = StringBuilder(mPhone)
        // Characters 3 to 6 become asterisks, so "12345678901" displays as "123****8901"; a number
        // shorter than 3 characters makes replace throw.
        arBuf.replace(3,7,"****")
        findViewById<TextView>(R.id.vPhoneText).text = "将${arBuf}所绑定的账号注销"
    }
    /**
     * Must run before any request, because logoutUser uses the lateinit dialogs created here.
     */
    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        val vToolbar = findViewById<RelativeLayout>(R.id.vToolbar)
        // Top padding equal to the status bar height keeps the toolbar below the transparent
        // status bar set in onCreate.
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)
    }
    fun initEvent(){
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vSureTipBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vSureBtn).setOnClickListener(this)
    }
    private fun logoutUser() {
        val urlMap = HashMap<String, String>()
        urlMap["c"] = "take"
        urlMap["a"] = "logoutUser"
        val url = MyComonFunction.getUrl(urlMap)
        Log.i("HJK-LOG", url)
        // Shown before the request is queued and dismissed first in both the success and error
        // listeners, so the dialog closes whatever the outcome.
        mLoadingDialog.show()
        val stringRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingDialog.dismiss()
                try {
                    val error = response.getString("error").toInt()
                    val msg = response.getString("errorname")
                    // A non-zero error code means the server refused, and its errorname text is
                    // shown as is.
                    if (error != 0) {
                        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this,"注销成功", Toast.LENGTH_SHORT).show()
                        // Both the saved preference and MyApplication.mUserId are reset to 0, so
                        // the persisted and in-memory login state agree.
                        MyComonFunction.saveObject(this, "shop_share", "UserId",0)
                        MyApplication.mUserId = 0
                        postEvent(this, 7)
                        postEvent(this, 21)
                        finish()
                    }
                } catch (E: JSONException) {
                    E.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingDialog.dismiss()
                Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
            })
        // Volley's policy here allows a 20000 ms timeout and one retry; with multiplier 1.0 the
        // retry waits 20000 + 20000 × 1.0 = 40000 ms.
        stringRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(stringRequest)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vSureBtn ->{
                val mBuilder = AlertDialog.Builder(this)
                mBuilder.setTitle("提示")
                mBuilder.setMessage("您确定要注销当前账号?")
                // The logout request is sent only from this positive button; the negative button
                // just lets the dialog close.
                mBuilder.setPositiveButton("确认") { dialog, which ->
                    logoutUser()
                }
                mBuilder.setNegativeButton("取消") { dialog, which ->
                }
                mBuilder.show()
            }
            R.id.vBackBtn ->{
                finish()
                // Called after finish so this screen's exit uses these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_close)
            }
            R.id.vSureTipBtn ->{
                val intent = Intent(this,WebActivity::class.java)
                val url = "https://service.example//take/index.php?c=take&a=getSystemUrl&z=[Field={{LogoutPage}}]"
                intent.putExtra("LoadUrl",url)
                startActivity(intent)
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {
        busEvent.act
    }
    override fun onBackPressed() {
       super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
