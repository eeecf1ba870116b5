/*
 * Loads an order's phone number from the server when the screen opens and lets the user send an
 * edited number back. onCreate creates the dialogs, reads the order id from the intent and fires a
 * Volley POST. The JSON reply is parsed into mOrderObj and copied into the phone field. The edit
 * button posts the order id and the field text as form parameters. A zero "error" code closes the
 * screen; any other code shows the server's message. Both requests show the red loading dialog,
 * and each listener dismisses it first.
 */
package com.zendatra.bjt.tkactivity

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
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.util.GsonUtils
import kotlinx.android.synthetic.main.activity_edit_phone.*
import org.json.JSONException
import org.json.JSONObject

class EditPhoneActivity : BaseActivity(), View.OnClickListener {
    /**
     * Comes from the "OrderId" intent extra and is 0 when the extra is absent; the 0 is still sent
     * to the server as "0".
     */
    private var mOrderId: Int = 0
    /**
     * Assigned only after a successful detail response, so resetData must not run before that or
     * lateinit access throws.
     */
    private lateinit var mOrderObj : Order
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_phone)
        initView()
        initEvent()
        // initView must run before this call because the request shows mLoadingRedDialog and reads
        // mOrderId, both set there.
        getOrderDetailForEdit()
    }

    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mOrderId = intent.getIntExtra("OrderId", 0)
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vEditBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches neither branch, so nothing happens.
        when (v?.id) {
            R.id.vBackBtn -> finish()
            R.id.vEditBtn -> updOrderPhone()
        }
    }

    /**
     * Overwrites whatever the user has already typed in the field.
     */
    private fun resetData(){
        vPhoneEdit.setText(mOrderObj.Phone)
    }

    private fun getOrderDetailForEdit(){

        val params = HashMap<String, String>()
        params.put("c", "ewangBk")
        params.put("a", "getOrderDetailForEdit")
        params.put("UserId", MyApplication.mUserId.toString())
        params.put("OrderId", mOrderId.toString())

        // Action, user and order id all travel through getUrl; the request body below is null.
        val mDataUrl = MyComonFunction.getUrl(params)

        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, mDataUrl, null,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        mLoadingRedDialog.dismiss()
                        try {
                            // A missing "error" or "errorname" key throws JSONException, which is
                            // caught below, so the field stays empty while the dialog is already
                            // gone.
                            val error = response.getString("error").toInt()
                            val errorname = response.getString("errorname")
                            if (error != 0) {
                                // Code and name are joined with no separator, so error 3 with name
                                // "x" shows "3x".
                                Toast.makeText(this@EditPhoneActivity, (error.toString() + errorname), Toast.LENGTH_SHORT).show()
                            } else {
                                mOrderObj = GsonUtils.fromJson(response.getString("OrderObj"), Order::class.java)
                                resetData()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        mLoadingRedDialog.dismiss()
                        Toast.makeText(this@EditPhoneActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                    }
                })
        // Sets a 20000 ms timeout with one retry. With a multiplier of 1.0, Volley grows the
        // timeout by 20000 × 1.0, so the retry waits 40000 ms.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    private fun updOrderPhone(){

        val params = HashMap<String, String>()
        params.put("c", "ewangBk")
        params.put("a", "updOrderPhone")

        // Unlike the detail request, the order id and phone go in the POST body, not the URL.
        val postparams = HashMap<String, String>()
        postparams.put("OrderId", mOrderId.toString())
        // The text is sent as typed; an empty field is sent as an empty string.
        postparams.put("Phone", vPhoneEdit.getText().toString())


        val mDataUrl = MyComonFunction.getUrl(params)
        // Logs the post parameters in their common-parameter form.
        Log.i("hjk_log", MyComonFunction.getUrlCommonParam(postparams))

        mLoadingRedDialog.show()
        val jsonObjectRequest = NormalPostRequest(mDataUrl, MyComonFunction.ToPostMap(postparams),
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        mLoadingRedDialog.dismiss()
                        try {
                            val error = response.getString("error").toInt()
                            val errorname = response.getString("errorname")
                            if (error != 0) {
                                Toast.makeText(this@EditPhoneActivity, errorname, Toast.LENGTH_SHORT).show()
                            } else {
                                // Success closes the screen without passing a result back to the
                                // caller.
                                finish()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        mLoadingRedDialog.dismiss()
                        Toast.makeText(this@EditPhoneActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                    }
                })
        // No retry policy is set here, unlike the detail request.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }
}
