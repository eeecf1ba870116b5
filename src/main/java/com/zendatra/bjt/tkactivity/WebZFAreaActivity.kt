/*
 * Same flow as the other rules screen, but with a fixed title and the DuiHuanQuRule field of
 * TkSystem as the HTML body. onCreate sets up the views, makes the back button finish the screen,
 * and sends a POST that carries the c and a values and the user id through MyComonFunction.getUrl.
 * A success code of 0 parses SystemObj into mSystemObj and calls resetData; other codes and
 * network errors end in a toast. Volley calls back on the main thread, so both listeners can touch
 * the dialog and the WebView directly.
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

class WebZFAreaActivity : BaseActivity(), View.OnClickListener {
    private var mTitle: String = ""
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Holds the parsed server settings; it stays uninitialized until a response with error 0
     * arrives, and only then does resetData run.
     */
    private lateinit var mSystemObj: TkSystem

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        // The title is set here because the shared webview layout is used by more than one screen.
        vTitleText.text = "积分区规则"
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
        // The CSS prefix forces images to full width and a font size of 18px before the
        // DuiHuanQuRule HTML is rendered.
        vWv.loadDataWithBaseURL(
            null,
            "<style>img{width:100%;display:block;}*{font-size:18px;}</style>" + mSystemObj.DuiHuanQuRule,
            "text/html", "utf-8", null
        );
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
                    // The error field arrives as a string and is converted to an Int here; a
                    // missing key throws JSONException, which is only logged by the catch below.
                    var err = jsons.getString("error").toInt()
                    val errname = jsons.getString("errorname")
                    if (err == 0) {
                        mSystemObj = GsonUtils.fromJson(
                            jsons.getString("SystemObj"),
                            TkSystem::class.java
                        )
                        resetData()

                    } else {
                        // Shows the numeric code followed directly by the server's errorname, e.g.
                        // code 2 with "denied" becomes "2denied".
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
        // With the policy set on the line above, the first attempt waits 20000 ms and the single
        // retry waits 40000 ms, because Volley adds timeout × 1.0 to the timeout before retrying.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initView()
        initEvent()
        // The request starts last, after initView has created mLoadingRedDialog.
        getXfAreaTip()

    }
}
