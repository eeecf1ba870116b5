/*
 * Shows rule text fetched from the server as HTML in a WebView. onCreate inflates the layout,
 * builds the dialogs, makes the back button finish the screen, then posts a request. The request
 * URL comes from MyComonFunction.getUrl with fixed c and a values plus the current user id. On an
 * error code of 0 the SystemObj string is parsed into a TkSystem and resetData renders its
 * XiaoFeiQuRule field; any other code, or a network failure, only shows a toast. The red loading
 * dialog is shown before the request and dismissed in both callbacks.
 */
package com.zendatra.bjt.tkactivity

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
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
import org.json.JSONObject

class WebXFAreaActivity : BaseActivity(), View.OnClickListener {
    private var mTitle: String = ""
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Assigned only in the success branch of getXfAreaTip, and resetData reads it, so calling
     * resetData before a successful response throws an uninitialized-property exception.
     */
    private lateinit var mSystemObj: TkSystem

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
    }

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
        // The inline style is prepended to the server HTML so images stretch to full width and all
        // text is 18px.
        vWv.loadDataWithBaseURL(
            null, "<style>img{width:100%;display:block;}*{font-size:18px;}</style>" + mSystemObj.XiaoFeiQuRule,
            "text/html", "utf-8", null
        )
        vWv.settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        vWv.settings.textSize = WebSettings.TextSize.LARGEST
        vWv.settings.setUseWideViewPort(true);
        vWv.settings.setLoadWithOverviewMode(true);
    }

    private fun getXfAreaTip() {
        val paras = mutableMapOf<String, String>()
        paras["c"] = "ewangBk"
        paras["a"] = "getXfAreaTip"
        paras["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(paras)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(com.android.volley.Request.Method.POST,
            url,
            null,
            Response.Listener<JSONObject> { jsons: JSONObject ->
                mLoadingRedDialog.dismiss()
                try {
                    // If the error or errorname key is missing, getString throws JSONException,
                    // which is caught below, so nothing is rendered; the dialog is already
                    // dismissed at that point.
                    var err = jsons.getString("error").toInt()
                    val errname = jsons.getString("errorname")
                    if (err == 0) {
                        mSystemObj = GsonUtils.fromJson(
                            jsons.getString("SystemObj"),
                            TkSystem::class.java
                        )
                        resetData()

                    } else {
                        // Code and name are joined with no separator, e.g. error 3 with errorname
                        // "busy" shows "3busy".
                        Toast.makeText(this, err.toString() + errname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError: VolleyError ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()

            })
        //设置超时间
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(2000 * 10, 1, 1.0f)
        // The policy set just above gives a first timeout of 20000 ms and one retry; with
        // multiplier 1.0 Volley raises the retry timeout to 20000 + 20000 × 1.0 = 40000 ms.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initView()
        initEvent()
        // Must run after initView, which creates the loading dialog this request shows.
        getXfAreaTip()
    }
}
