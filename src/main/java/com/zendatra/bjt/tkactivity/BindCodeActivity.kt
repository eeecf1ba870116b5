/*
 * Confirms a verification code for a user ID and phone passed in by the caller, and logs the user
 * in on success. The code is entered in a verification view whose changes are mirrored into mCode.
 * Completing the input sends it at once, and the bind button sends the same text after a
 * six-character check. A successful reply stores the returned user ID locally and in
 * MyApplication, registers a push alias when a registration ID exists, posts event 7 and closes
 * the screen.
 */
package com.zendatra.bjt.tkactivity

import android.os.Bundle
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
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.TagAliasOperatorHelper
import com.zendatra.bjt.util.GsonUtils
import com.jyn.vcview.VerificationCodeView

import kotlinx.android.synthetic.main.activity_bind_code.*

import org.json.JSONException
import org.json.JSONObject

class BindCodeActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    /**
     * Filled from the launching Intent; UserId falls back to 0 when the extra is absent.
     */
    private var mUserId = 0
    private var mPhone = ""
    private var mCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_code)

        initData()
        initView()
        initEvent()
    }

    fun initView() {
        mLoadingDialog = LoadingDialog(this)
        mLoadingRedDialog = LoadingRedDialog(this)
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vBindBtn.setOnClickListener(this)

        vCodeView.setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
            override fun onTextChange(view: View?, content: String?) {
                // Keeps mCode matching the input, so the bind button also sees partial entries.
                mCode = content ?: ""
            }

            override fun onComplete(view: View?, content: String?) {
                // Sends the code as soon as the view reports completion, without the length check
                // that the button applies.
                checkCodeAfterWx(content!!)
            }
        })
    }

    private fun initData() {
        mUserId = intent.getIntExtra("UserId", 0)
        // The string template turns a missing Phone extra into the text "null" rather than a
        // Kotlin null.
        mPhone = "${intent.getStringExtra("Phone")}"
    }

    /**
     * User, phone and code travel as URL parameters of a POST with no body. The dialog shown here
     * is dismissed by both the success and the error listener.
     */
    private fun checkCodeAfterWx(vCode: String) {
        val hashMap = hashMapOf<String, String>()
        hashMap["c"] = "ewangBk"
        hashMap["a"] = "checkCodeAfterWx"
        hashMap["UserId"] = "${mUserId}"
        hashMap["Phone"] = mPhone
        hashMap["Code"] = vCode

        val url = MyComonFunction.getUrl(hashMap)

        mLoadingDialog.setTitle("正在登录中")
        mLoadingDialog.show()
        val request =
            JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject?> {
                override fun onResponse(jsonObject: JSONObject?) {
                    mLoadingDialog.dismiss()
                    try {
                        val error = jsonObject!!.getString("error").toInt()
                        val errorName = jsonObject.getString("errorname")
                        // Server errors show error and errorname joined, so 5 and "expired" become
                        // "5expired", and the screen stays open for another try.
                        if (error != 0) {
                            Toast.makeText(this@BindCodeActivity, "$error$errorName", Toast.LENGTH_SHORT).show()
                            return
                        }

                        val userObj = jsonObject.getString("UserObj")
                        val user = GsonUtils.fromJson(userObj, User::class.java)
                        // The user ID is written to the "shop_share" store and to
                        // MyApplication.mUserId; the alias below reads MyApplication.mUserId, so
                        // this assignment must come first.
                        MyComonFunction.saveObject(this@BindCodeActivity, "shop_share", "UserId", user.UserId)
                        MyApplication.mUserId = user.UserId

                        // 绑定别名
                        var registrationId = JPushInterface.getRegistrationID(activity(this@BindCodeActivity))
                        // The alias is set only when JPush already has a registration ID; without
                        // one, login still completes.
                        if (registrationId.isNotEmpty()) {
                            val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                            tagAliasBean.action = 2
                            // User 42 gives the alias "bjtuser42", as at any other login.
                            tagAliasBean.alias = "bjtuser" + MyApplication.mUserId
                            tagAliasBean.isAliasAction = true
                            TagAliasOperatorHelper.getInstance().handleAction(activity(this@BindCodeActivity), TagAliasOperatorHelper.sequence, tagAliasBean)
                        }

                        // 发送消息
                        this@BindCodeActivity.postEvent(7)

                        finish()
                    } catch (e: JSONException) {
                        // A malformed reply is only logged; the dialog is already dismissed and
                        // the screen stays open.
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(this@BindCodeActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            })

        // 设置超时时间
        val retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Each attempt may wait 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        request.retryPolicy = retryPolicy
        // 添加到网络请求队列
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * 点击事件的回调
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vBindBtn -> {
                // Wrapping the single mCode in an array and joining it gives back mCode unchanged,
                // so only its length is checked: "12345" is rejected and "123456" is sent.
                val arr = arrayOf(mCode)
                var sRet = ""
                for (i in arr.indices) {
                    sRet += arr[i]
                }
                if (sRet.length != 6) {
                    Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show()
                    return
                }
                checkCodeAfterWx(sRet)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
