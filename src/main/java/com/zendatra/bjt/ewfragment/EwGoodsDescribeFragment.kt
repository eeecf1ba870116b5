/*
 * Shows a goods item's description images in a vertical list with pull-to-refresh. initView builds
 * the views and hands vImageList to ImageAdapter, then initData reads the GoodsId argument and
 * starts the first fetch; each pull-to-refresh repeats that fetch. A response whose error code is
 * zero has its GoodsObj parsed, and that object's DescribeImages replace the list contents in
 * place before the adapter is notified. Both request callbacks touch the refresh layout and the
 * adapter, so initView must have run before any fetch starts.
 */
package com.zendatra.bjt.ewfragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import org.json.JSONException

/**
 * 商品详情图片 Fragment
 */
class EwGoodsDescribeFragment : MyFragment(), View.OnClickListener {
    /**
     * Filled in place and never reassigned, because this same instance is handed to ImageAdapter
     * in initView.
     */
    private var vImageList: ArrayList<String> = ArrayList()
    private lateinit var vToolbar: LinearLayout
    private lateinit var vImageRv: RecyclerView
    private lateinit var vImageRefreshLayout: SwipeRefreshLayout
    private lateinit var vImageAdapter: ImageAdapter
    /**
     * Stays 0 until initData copies the GoodsId argument.
     */
    private var mGoodsId: Int = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_ew_goods_describe, container, false)
        vImageRv = root.findViewById(R.id.vImageRv)
        vToolbar = root.findViewById(R.id.vToolbar)
        // Pads the toolbar by the status bar height so that its content starts below the status
        // bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(context), 0, 0)
        vImageRefreshLayout = root.findViewById(R.id.vImageRefreshLayout)
        vImageRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        vImageAdapter = ImageAdapter(mContext, vImageList)
        vImageRv.layoutManager = LinearLayoutManager(mContext)
        vImageRv.adapter = vImageAdapter
        initEvent()
        return root
    }

    override fun initData() {
        // The !! throws if the fragment has no arguments; Bundle.getInt returns 0 if the GoodsId
        // key is absent.
        mGoodsId = arguments!!.getInt("GoodsId")
        getEwGoodsDescribe()
    }


    private fun initEvent() {

        // A refresh re-requests the same mGoodsId and replaces the current image list.
        vImageRefreshLayout.setOnRefreshListener { getEwGoodsDescribe() }
    }

    private fun getEwGoodsDescribe() {
        val params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getEwGoodsDescribe"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsId"] = mGoodsId.toString()
        // The parameters are placed in the URL through MyComonFunction.getUrl, and the POST body
        // is null.
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("hjk_log", url)
        val mJsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                vImageRefreshLayout.setRefreshing(false)
                try {
                    // error arrives as a string and is parsed to an Int. Any nonzero value toasts
                    // the code joined to errorname, for example 3 and "x" give "3x", and leaves
                    // the list unchanged.
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(context, "$error$errorname", Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    val goods = GsonUtils.fromJson(response.getString("GoodsObj"), Goods::class.java)
                    // Clearing before addAll replaces the images rather than appending them, so
                    // repeated refreshes do not duplicate rows.
                    vImageList.clear()
                    vImageList.addAll(goods.DescribeImages)
                    vImageAdapter.notifyDataSetChanged()
                    resetData()

                } catch (e: JSONException) {
                    // A JSON parse failure is only printed, and the list and adapter keep their
                    // previous contents.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                vImageRefreshLayout.setRefreshing(false)
                // The toast is shown only while the fragment is attached to an activity.
                activity?.let { Toast.makeText(it, "网络连接失败", Toast.LENGTH_SHORT).show() }
            })
        // 20000 ms timeout and one retry. Volley adds timeout × multiplier before retrying, so a
        // multiplier of 1 gives the retry a 40000 ms timeout.
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000, //超时时间
                1, //默认最大尝试次数
                1f //DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request goes on the application-wide Volley queue.
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    private fun resetData() {}

    /**
     * Each item is an image URL string, which Glide loads into vImage.
     */
    class ImageAdapter(val context: Context, val data: List<String>) :
            BaseRecyclerAdapter<String>(context, data) {

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: String) {
            val image = holder.getImageView(R.id.vImage)
            // img_blank is shown while the image loads.
            Glide.with(context).load(item).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(image)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_describe_image
        }
    }
}
