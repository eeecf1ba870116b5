/*
 * Shows one goods item's HTML description in a WebView. initData reads the GoodsId argument and
 * posts a request for the item's details. On a zero error code, the GoodObj field is parsed into
 * mGoodsObj and resetData loads its Describe HTML. A non-zero code or a network failure only shows
 * a toast and leaves the WebView as it was. initView must have run before a response arrives,
 * because resetData uses vDetailWv.
 */
package com.zendatra.bjt.qjbfragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import org.json.JSONException
import org.json.JSONObject

class QjbGoodsDescribeFragment:MyFragment(),View.OnClickListener{

    private lateinit var mParentActivity:QjbGoodsDetailActivity

    private lateinit var vDetailWv:WebView
    private lateinit var vToolbar:LinearLayout

    private var mGoodsId:Int=0
    private lateinit var mGoodsObj:QjbGoods

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_goods_describe, container, false)

        // The cast throws ClassCastException unless the host activity is QjbGoodsDetailActivity.
        mParentActivity=activity as QjbGoodsDetailActivity

        vDetailWv=rootView.findViewById(R.id.vDetailWv)

        vToolbar=rootView.findViewById(R.id.vToolbar)
        // The top padding equals the status bar height, so the toolbar's content sits below the
        // status bar.
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(context),0,0)

        initEvent()
        return rootView
    }

    override fun initData() {
        val argument = arguments
        // A missing arguments bundle is treated as fatal. A bundle without GoodsId gives 0 from
        // getInt, and that 0 is what gets requested.
        if(argument==null){
            throw NullPointerException()
        }
        mGoodsId=argument.getInt("GoodsId")

        getGoodDetail()
    }

    /**
     * 重置页面数据
     */
    private fun resetData() {
        val webSettings = vDetailWv!!.getSettings()
        webSettings!!.setJavaScriptEnabled(true)
        // The prepended style makes every image fill the WebView width and stack as a block.
        val strHtml = "<style>img{width:100%;display:block;}</style>"
        vDetailWv!!.loadDataWithBaseURL(null, strHtml + mGoodsObj!!.Describe, "text/html", "utf-8", null)
        //自适应屏幕
        webSettings!!.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings!!.setUseWideViewPort(true)
        webSettings!!.setLoadWithOverviewMode(true)
    }

    private fun initEvent() {
    }

    private fun getGoodDetail() {
        val params = HashMap<String,String>()
        params.put("c","Goods")
        params.put("a","getGoodDetail")
        params.put("UserId",MyApplication.mUserId.toString())
        params.put("GoodsId",mGoodsId.toString())
        // The query is built from the base address and params, logged, and used as the request
        // URL; the POST body itself is null.
        val url_query= MyComonFunction.getUrl("https://shop.example//qjb/index.php", params)
        Log.i("HJK-LOG",url_query)
        val request = JsonObjectRequest(
                Request.Method.POST,
                url_query,
                null,
                Response.Listener<JSONObject> { response ->
                    try {
                        //解析数据
                        val error=response.getString("error").toInt()
                        val errorname=response.getString("errorname")
                        // A non-zero code is shown with the name appended directly; for example,
                        // error 3 with name "busy" shows "3busy". The handler then returns without
                        // touching the page.
                        if(error!=0){
                            Toast.makeText(context,"${error.toString()}${errorname}",Toast.LENGTH_SHORT).show()
                            return@Listener
                        }

                        mGoodsObj= GsonUtils.fromJson(response.getString("GoodObj"),QjbGoods::class.java)
                        resetData()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(activity, "网络连接失败",
                            Toast.LENGTH_SHORT).show()
                })
        // Sets a 20000 ms timeout and one retry, with a backoff multiplier of 1.0, so the retry
        // keeps the same timeout.
        request.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Every click falls to the empty else branch, and a null view throws.
     */
    override fun onClick(p0: View?) {
        when(p0!!.id){
            else -> {}
        }
    }
}
