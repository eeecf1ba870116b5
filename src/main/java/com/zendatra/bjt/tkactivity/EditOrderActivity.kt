/*
 * Shows an order's remark and phone number and opens separate screens for editing each one. The
 * order id comes from the intent. getOrderDetailForEdit sends it with the user id through the
 * shared Volley queue and shows a loading dialog while it waits. When the reply's error code is 0,
 * OrderObj is parsed into an Order and resetData fills the two text views. onCreate makes the
 * first load, and onResume reloads after that, so edits made in the child screens appear on
 * return. Back hands result code 101 and the order id to the caller.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class EditOrderActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mOrderObj: Order

    /**
     * Stays 0 when the intent has no "OrderId" extra. The same id is forwarded to both edit
     * screens.
     */
    private var mOrderId = 0

    private var mIsFirstLoad = true

    /**
     * onCreate already loads, so reloads start only after the first response. If that first
     * request fails, later resumes still reload.
     */
    override fun onResume() {
        super.onResume()
        if (!mIsFirstLoad)
            getOrderDetailForEdit()
    }

    /**
     * Created in initView, which onCreate calls before the first getOrderDetailForEdit that shows
     * the dialog.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_order)
        // Must run before getOrderDetailForEdit, which needs the dialogs and mOrderId.
        initView()
        initEvent()
        getOrderDetailForEdit()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mOrderId = intent.getIntExtra("OrderId", 0)
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vEditBeiZhuBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vEditPhoneBtn).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        val viewId = v?.id
        when (viewId) {
            R.id.vEditBeiZhuBtn -> {
                val intent = Intent(this, AddOrderBeiZhuActivity::class.java)
                intent.putExtra("OrderId", mOrderId)
                startActivity(intent)
            }
            R.id.vEditPhoneBtn -> {
                val intent = Intent(this, EditPhoneActivity::class.java)
                intent.putExtra("OrderId", mOrderId)
                startActivity(intent)
            }
            R.id.vBackBtn -> {
                val intent = Intent()
                intent.putExtra("OrderId", mOrderId)
                //默认为 RESULT_CANCELED
                setResult(101, intent)
                finish()
            }

        }
    }

    /**
     * Runs only after mOrderObj has been assigned by a successful parse. An empty remark shows a
     * hint in the light text color, and any other remark is shown in black.
     */
    private fun resetData() {
        if (mOrderObj.BeiZhu == "") {
            findViewById<TextView>(R.id.vBeiZhuText).setTextColor(resources.getColor(R.color.colorTextLight))
            findViewById<TextView>(R.id.vBeiZhuText).text = "口味、偏好等要求"
        } else {
            findViewById<TextView>(R.id.vBeiZhuText).setTextColor(resources.getColor(R.color.colorBlack))
            findViewById<TextView>(R.id.vBeiZhuText).text = mOrderObj.BeiZhu
        }
        findViewById<TextView>(R.id.vPhoneText).text = mOrderObj.Phone

    }

    private fun getOrderDetailForEdit() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getOrderDetailForEdit"
        // Both ids are sent as strings in the map that getUrl turns into the request URL, and the
        // POST body is null.
        map["UserId"] = (MyApplication.mUserId.toString())
        map["OrderId"] = (mOrderId.toString())
        val url = MyComonFunction.getUrl(map)
        mLoadingRedDialog.show()
        //第一个参数表示请求的方法 1表示post请求（0表示get,2表示put,3表示delete)
        val request = JsonObjectRequest(
            Request.Method.POST, url, null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(obj: JSONObject) {
                    mLoadingRedDialog.dismiss()
                    // Cleared before parsing, so a nonzero error code or bad JSON still turns on
                    // the reloads in onResume.
                    mIsFirstLoad = false
                    try {
                        //返回的error为0代表没有出现问题

                        val errorCode = obj.getString("error").toInt()
                        val errorName = obj.getString("errorname")

                        if (errorCode != 0) {
                            // Code and name are joined with no separator, so code 3 with name "x"
                            // shows "3x".
                            Toast.makeText(this@EditOrderActivity, "$errorCode$errorName", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // The only place mOrderObj is assigned.
                            mOrderObj =
                                GsonUtils.fromJson(obj.getString("OrderObj"), Order::class.java)
                            resetData()

                        } // end else
                    } catch (e: JSONException) {
                        // A missing key is only logged here. The dialog has already been
                        // dismissed, and the views keep their previous text.
                        e.printStackTrace()
                    }
                } // end resp
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    mLoadingRedDialog!!.dismiss()
                    // Failure also clears the first-load flag, so the next onResume tries again.
                    mIsFirstLoad = false
                    Toast.makeText(this@EditOrderActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            })

        // Each attempt waits up to 20 seconds. Volley's default retry count applies, and the
        // timeout is scaled by the default backoff multiplier on each retry.
        request.retryPolicy =
            //设置超时的最大时间 如果超出这个时间，将会在这段时间之后重新请求 最大请求次数 超时系数
            DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  //默认最大尝试次数
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        MyApplication.getHttpQueues().add(request)

    }

}
