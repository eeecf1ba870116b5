/*
 * Lets the user ask for a refund on one order by typing a reason and tapping save, which sends the
 * request to the server. onCreate reads the order id from the launching intent, builds the loading
 * dialog and then wires the back and save buttons, so the dialog exists before any request can
 * start. A successful reply posts event 23 and closes the screen. A server error, unreadable reply
 * or network failure only shows a toast and leaves the screen open for another try.
 */
package com.zendatra.bjt.tkactivity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog

import java.util.HashMap

import org.json.JSONException

class OrderTuiActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mLoadingRedDialog :LoadingRedDialog
    /**
     * Stays 0 when the launching intent has no "OrderId" extra.
     */
    private var mOrderId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_tui)
        initPageData()
        initView()
        initEvent()
    }
    private fun initPageData() {

        mOrderId = intent.getIntExtra("OrderId",0)
    }

    private fun initView()
    {
        mLoadingRedDialog = LoadingRedDialog(this)
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vSaveBtn).setOnClickListener(this)
    }

    private fun userOrderTuiKuan()
    {
        // The action, user, order and typed reason all go into the map that getUrl turns into the
        // request URL; the POST passes a null JSON body.
        val paramMap = HashMap<String,String>()
        paramMap.put("c","ewangBk")
        paramMap.put("a","userOrderTuiKuan")
        paramMap.put("UserId",MyApplication.mUserId.toString())
        paramMap.put("OrderId",mOrderId.toString())
        paramMap.put("Reason",findViewById<EditText>(R.id.vReasonEdit).text.toString())
        val url = MyComonFunction.getUrl(paramMap)
        // Shown before the request is queued and dismissed in both the success and error
        // listeners, so it covers the whole round trip.
        mLoadingRedDialog.show()
        val objectRequest = JsonObjectRequest(Request.Method.POST, url,null,
                Response.Listener { response ->
                    mLoadingRedDialog.dismiss()
                    try {

                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        // A zero error code means the refund request was accepted; any other code
                        // is shown joined with the server's error text.
                        if(error!=0)
                        {
                            Toast.makeText(this,error.toString()+errorName,Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(this,"正在申请退款，请等待",Toast.LENGTH_SHORT).show()
                            postEvent(23)
                            finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A reply without the expected fields leaves the outcome unknown, so the
                        // user is told to check the order later and the screen stays open.
                        Toast.makeText(this,"退款申请结果未知，请稍后查看订单",Toast.LENGTH_SHORT).show()
                    }

                },
                Response.ErrorListener{
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()

                })
        // Volley grows the timeout by the multiplier on each retry, so the one retry waits 40000
        // ms after the first 20000 ms attempt.
        objectRequest.retryPolicy = DefaultRetryPolicy(
                20000, //超时时间（毫秒）
                1,//最大重试次数
                1.0f
        )
        MyApplication.getHttpQueues().add(objectRequest)
    }

    override fun onClick(v: View?) {
        when(v?.id)
        {
            R.id.vBackBtn->{finish()}
            R.id.vSaveBtn->{userOrderTuiKuan()}
        }
    }
}
