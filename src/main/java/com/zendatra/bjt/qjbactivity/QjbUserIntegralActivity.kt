/*
 * Shows the signed-in user's point totals. onCreate builds the screen, wires the back and record
 * buttons, shows the loading layout and sends one request carrying the user id. When the response
 * has error 0, its three counts fill the text views; any other code is shown as a toast. The
 * record button opens the detailed point history screen.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun

import kotlinx.android.synthetic.main.activity_user_integral.*

import org.json.JSONException

/**
 * 我的积分
 */
class QjbUserIntegralActivity:BaseActivity(),View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_integral)
        initData()
        initView()
        initEvent()
        // The loading layout stays up until the success or error listener hides it.
        MyFun.showLoadLayout(vLoadLayout)
        getUserIntegral()
    }

    private fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vRecordBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v is nullable, so v?.id gives null for a null view, which matches no branch and does
        // nothing.
        when(v?.id){
            R.id.vBackBtn ->{
                finish()
            }
            R.id.vRecordBtn ->{
                var intent  = Intent(this@QjbUserIntegralActivity,QjbUserIntegralRecordActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun initData(){

    }

    private fun initView(){

    }

    private fun getUserIntegral(){
        // The request body is null, so these entries reach the server only through the URL that
        // MyComonFunction.getUrl builds from this map and the base address.
        var mParmas = HashMap<String,String?>()
        mParmas["c"] = "ewangBk"
        mParmas["a"] = "getUserIntegral"
        mParmas["UserId"] = MyApplication.mUserId.toString()

        var mUrl = MyComonFunction.getUrl("https://server.example//take/index.php",mParmas)
        Log.i("HJK-LOG",mUrl)

        var mJsonObjectRequest = JsonObjectRequest(Request.Method.POST,mUrl,null,
            Response.Listener { response ->
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    // A missing error or errorname key throws JSONException, caught below, which
                    // leaves the text views unchanged with the loading layout already hidden.
                    var mError = response.getString("error").toInt()
                    var mErrorMsg = response.getString("errorname")

                    when(mError){
                        0 ->{
                            var mConsumeCount = response.getString("ConsumeCount")
                            var mBuyCount = response.getString("BuyCount")
                            var mIntegral = response.getString("Integral")

                            // The counts are shown as the raw strings from the response, with no
                            // number formatting.
                            vConsumeCountText.text = mConsumeCount
                            vBuyCountText.text = mBuyCount
                            vIntegralText.text = mIntegral
                        }
                        else ->{
                            // The code and message are joined with no separator, so error 3 with
                            // message "x" shows "3x".
                            Toast.makeText(this@QjbUserIntegralActivity,mError.toString()+mErrorMsg,Toast.LENGTH_SHORT).show()
                        }
                    }

                }catch (e: JSONException){
                    e.printStackTrace()
                }

            },
            Response.ErrorListener {error: VolleyError? ->
                MyFun.hideLoadLayout(vLoadLayout)
                Toast.makeText(this@QjbUserIntegralActivity,"网络连接失败",Toast.LENGTH_SHORT).show()
            })

        // The first attempt times out after 2000*10 = 20000 ms, and there is one retry. With a
        // backoff multiplier of 1f, Volley adds the current timeout times 1, so the retry waits
        // 40000 ms.
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(2000*10,1,1f)
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

}
