/*
 * Shows the user agreement in a WebView. onCreate builds the dialogs and title, wires the back
 * button, then posts a request. The success listener parses SystemObj into mSystemObj and only
 * then calls resetData to render it. Since mSystemObj is lateinit, resetData may run only after a
 * successful response; an error code or network failure shows a toast and leaves the page blank.
 */
package com.zendatra.bjt.tkactivity

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.TkSystem
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import kotlinx.android.synthetic.main.activity_webview.*
import org.json.JSONException

class UserAgreementActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mLoadingDialog: LoadingDialog

    private lateinit var mSystemObj: TkSystem

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // initView must run first, because it creates mLoadingRedDialog, which getUserXieYi shows
        // at once.
        initView()

        initEvent()

        getUserXieYi()


    }

    /**
     * 初始化组件
     */
    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)

        mLoadingDialog = LoadingDialog(this)

        vTitleText.text = "用户协议"

    }

    /**
     * 初始化事件
     */
    fun initEvent() {


        vBackBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
        }

    }


    private fun resetData() {
        vWv.settings.javaScriptEnabled = true
        //设置style 以及 img标签的width属性 为100%,防止图片超出屏幕宽度之外
        vWv.loadDataWithBaseURL(null,"<style>img{width:100%;display:block;}*{font-size:18px;}</style>" + mSystemObj.UserXieYi, "text/html", "utf-8", null)
        // These settings reflow the agreement into a single column at the largest text size.
        vWv.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        vWv.settings.textSize = WebSettings.TextSize.LARGEST
        vWv.settings.useWideViewPort=true
        vWv.settings.loadWithOverviewMode=true



    }


    /**
     * 请求获取用户协议
     */
    private fun getUserXieYi() {


        // The parameters go into the URL built by getUrl; the POST has no JSON body, as the third
        // argument is null.
        var params: MutableMap<String, String> = HashMap()

        params["c"] = "ewangBk"
        params["a"] = "getUserXieYi"
        params["UserId"] = MyApplication.mUserId.toString()

        var url = MyComonFunction.getUrl(params)
        mLoadingRedDialog.show()

        var jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                com.android.volley.Response.Listener { response ->
                    mLoadingRedDialog.dismiss()
                    try {
                        // error arrives as a string and is parsed to Int; 0 means success, and any
                        // other value is toasted with errorname appended, e.g. 3 and "x" show
                        // "3x".
                        var error = response.getString("error").toInt()
                        var errorName = response.getString("errorname")
                        if (error == 0) {


                            // SystemObj is itself a JSON string, read with getString and parsed by
                            // Gson into TkSystem.
                            mSystemObj = GsonUtils.fromJson<TkSystem>(response.getString("SystemObj"), TkSystem::class.java)
                            resetData()
                        } else {
                            // 提示错误信息
                            Toast.makeText(this, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        }


                    } catch (e: JSONException) {
                        // A missing field lands here after the dialog is dismissed, so the page
                        // stays empty with no message.
                        e.printStackTrace()
                    }
                }, com.android.volley.Response.ErrorListener { error ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })

        // 20000 ms timeout and one retry; with multiplier 1.0 the retry's timeout grows by 20000,
        // to 40000 ms.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)

        // 将请求添加进队列
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }
}
