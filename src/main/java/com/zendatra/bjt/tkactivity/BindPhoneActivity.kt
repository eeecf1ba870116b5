/*
 * Collects a phone number and asks the server, over a Volley POST, to send a code for that number
 * and the user id received in the launching intent. On a zero error code it opens BindCodeActivity
 * with the same id and number; otherwise it shows the server's code and message. The activity
 * stays open after that step. It closes on the back button or when an EventBus BusEvent with act 7
 * arrives. It registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.ClearEditText
import com.zendatra.bjt.plugin.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class BindPhoneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "UserId" extra; stays 0 if the extra is absent, and is passed on unchanged to
     * the request and to the next screen.
     */
    private var mUserId = 0
    private lateinit var mLoadingDialog:LoadingDialog

    // 复写onCreate()
    protected override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; without it the default bus would keep
        // referencing a destroyed activity.
        EventBus.getDefault().register(this)//注册EventBus，注意解绑
        setContentView(R.layout.activity_bind_phone)
        initData()
        // Creates the lateinit dialog before initEvent attaches click listeners, so a click can
        // never reach getPhoneCodeAfterWx with an uninitialized dialog.
        initView()
        initEvent()
    }

    fun initView() {
        mLoadingDialog = LoadingDialog(this)
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vBindBtn).setOnClickListener(this)
    }

    private fun initData() {
        mUserId = intent.getIntExtra("UserId", 0)
    }

    private fun getPhoneCodeAfterWx(vPhoneStr: String) {
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "getPhoneCodeAfterWx"
        params["mUserId"] = mUserId.toString()
        params["Phone"] = vPhoneStr

        // The request body is null, so these params travel only inside the URL built here.
        val strUrl = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", strUrl)

        mLoadingDialog.setTitle("正在获取验证码")
        mLoadingDialog.show()
        val jsonRequest = JsonObjectRequest(Request.Method.POST,
                strUrl, null,
                Response.Listener<JSONObject> { response ->
                    mLoadingDialog.dismiss()
                    var rCode:Int
                    var rMsg:String
                    try {
                        rCode = Integer.parseInt(response.getString("error"))
                        rMsg = response.getString("errorname")
                        // Any non-zero code shows the number joined directly to the message, e.g.
                        // code 3 with message "x" shows "3x".
                        if (rCode != 0) {
                            Toast.makeText(this, rCode.toString() + rMsg, Toast.LENGTH_SHORT).show()
                        } else {
                            //成功
                            val myintent = Intent(this, BindCodeActivity::class.java)
                            myintent.putExtra("UserId", mUserId)//用户ID
                            myintent.putExtra("Phone", vPhoneStr)//手机号码
                            startActivity(myintent)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { volleyError ->
                    mLoadingDialog.dismiss()
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        // 20000 ms timeout with one retry; a backoff multiplier of 1.0 makes the retry's timeout
        // 20000 + 20000 × 1.0 = 40000 ms.
        jsonRequest.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        MyApplication.getHttpQueues().add(jsonRequest)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when(id){
            R.id.vBackBtn->
                    finish()
            R.id.vBindBtn->{
                // The text is sent as typed, with no format or empty check.
                val vPhoneStr = (findViewById<View>(R.id.vPhoneEdit) as ClearEditText).text.toString()
                getPhoneCodeAfterWx(vPhoneStr)
            }
        }
    }

    @Subscribe()
    fun handleBusEvent(event: BusEvent) {
        val act = event.act
        when (act) {
            // Only act 7 is handled; every other act value is ignored.
            7 -> // finish
                finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)//解绑EventBus
    }
}
