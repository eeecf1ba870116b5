/*
 * Shows a single order-goods record fetched from the server by the id passed in the launching
 * intent. onCreate reads that id, wires the back and copy buttons, shows a loading overlay and
 * posts a Volley request. When the server reports success, the response is parsed into
 * mQjbOrderReturnObj and resetData fills the image and text views from it. The copy button reads
 * the same object to put its OrderNo on the clipboard, so it does nothing until a load has
 * succeeded.
 */
package com.zendatra.bjt.qjbactivity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.QjbOrderReturn
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.util.GsonUtils

import kotlinx.android.synthetic.main.activity_order_tui_detail.*

import org.json.JSONException
import org.json.JSONObject

class QjbOrderTuiDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "OrderGoodsId" intent extra; it defaults to 0 when the extra is absent, and
     * that 0 is still sent to the server.
     */
    private var mOrderGoodsId: Int = 0
    /**
     * Assigned only when the server replies with error 0; it stays uninitialized after a failed
     * request.
     */
    private lateinit var mQjbOrderReturnObj: QjbOrderReturn

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_tui_detail)
        initData()
        initView()
        initEvent()
        // Both the response listener and the error listener hide this overlay again.
        MyFun.showLoadLayout(vLoadLayout)
        getTuiXiang()
    }
    private fun initView() {

    }
    private fun initData() {

        mOrderGoodsId = intent.getIntExtra("OrderGoodsId",0)
    }
    private fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vCopeBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vCopeBtn -> {
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Relies on the order having loaded; until a successful response sets it, this
                // lateinit property is unset, so the copy is skipped.
                if (!::mQjbOrderReturnObj.isInitialized) return
                val mClipData = ClipData.newPlainText("text",mQjbOrderReturnObj.OrderNo)
                cm.setPrimaryClip(mClipData)
                Toast.makeText(this,"复制单号成功",Toast.LENGTH_SHORT).show()

            }
        }
    }
    /**
     * Must run only after mQjbOrderReturnObj is assigned; the success branch of getTuiXiang is its
     * only caller.
     */
    private fun resetData(){
        Glide.with(this).load("https://app.example//qjb/"+mQjbOrderReturnObj.GoodsOrigImg).into(vGoodsImage)
        vGoodsNameText.text = mQjbOrderReturnObj.GoodsName
        // The count is appended to a fixed label, so a TuiCount of 3 shows the label followed by
        // "3".
        vGoodsCountText.text = "数量：" + mQjbOrderReturnObj.TuiCount.toString()
        vOrderNoText.text = mQjbOrderReturnObj.OrderNo
        vOrderTimeText.text = mQjbOrderReturnObj.AddTime
        vReasonText.text = "审核留言："+mQjbOrderReturnObj.Reason

    }
    private fun getTuiXiang() {
        val urlMap = HashMap<String, String>()
        urlMap["c"] = "Custom"
        urlMap["a"] = "getTuiXiang"
        urlMap["UserId"] = MyApplication.mUserId.toString()
        urlMap["OrderGoodsId"] = mOrderGoodsId.toString()
        // The query map and base address go to MyComonFunction.getUrl; the request itself carries
        // a null JSON body.
        val url = MyComonFunction.getUrl("https://app.example//take/index.php", urlMap)
        Log.i("HJK-LOG",url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, { response: JSONObject ->
            MyFun.hideLoadLayout(vLoadLayout)
            try {
                var error = response.getString("error").toInt()
                var errorname = response.getString("errorname")
                // A status of 0 means success; any other value is shown in a toast together with
                // errorname.
                if (error == 0) {
                    val qjbOrderReturnStr = response.getString("Obj")
                    // "Obj" holds the record as a JSON string, which Gson turns into a
                    // QjbOrderReturn.
                    mQjbOrderReturnObj = GsonUtils.fromJson<QjbOrderReturn>(qjbOrderReturnStr, QjbOrderReturn::class.java)
                    resetData()
                } else {
                    Toast.makeText(this@QjbOrderTuiDetailActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                // The overlay is already hidden by this point, so a missing key leaves the screen
                // empty and shows no message.
                e.printStackTrace()
            }


        }, Response.ErrorListener {
            MyFun.hideLoadLayout(vLoadLayout)
            Toast.makeText(this@QjbOrderTuiDetailActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        // Each attempt waits up to 20000 ms, and Volley's default retry count and backoff
        // multiplier are used.
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request goes onto the shared application queue, and Volley delivers its callbacks on
        // the main thread.
        MyApplication.getHttpQueues().add(request)
    }
}
