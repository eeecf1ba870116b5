/*
 * Shows the current user's goods comments as a paged list that loads more as it scrolls, fetched
 * from the server with Volley POST requests. getMyGoodsCommentList is the single loader: refresh,
 * the no-data button and first launch reset or start at page 0, while the adapter's load-more
 * callback advances the page first. Each response is parsed with Gson into GoodsComment objects
 * and added to mGoodsCommentList. That list was handed to GoodsCommentAdapter, which binds each
 * row. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.GoodsComment
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.CommentImageAdapter
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.GridSpacingItemDecoration
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class UserIntegralRecordActivity : BaseActivity() , View.OnClickListener {
    /**
     * Backing list passed to the adapter; the activity changes it in place and then notifies the
     * adapter.
     */
    private lateinit var mGoodsCommentList: ArrayList<GoodsComment>
    private lateinit var mAdapter: GoodsCommentAdapter
    /**
     * Zero-based page index sent as PageNo; it is advanced before a load-more request and rolled
     * back if that request fails.
     */
    private var mPageNo: Int = 0
    /**
     * Page size sent as PageCount; a reply shorter than this marks the last page.
     */
    private var mPageCount: Int = 10
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_comment_list)
        mGoodsCommentList = ArrayList()
        // Registration is matched by the unregister in onDestroy.
        EventBus.getDefault().register(this)
        initView()
        initEvent()
        // The load layout stays visible until the first response or error hides it.
        MyFun.showLoadLayout(findViewById(R.id.vLoadLayout))
        getMyGoodsCommentList()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mAdapter = GoodsCommentAdapter(this, mGoodsCommentList)
        mAdapter.setEnableLoadMore(true)
        val rv: RecyclerView = findViewById(R.id.vGoodsCommentRv)
        rv.adapter = mAdapter
        // The page number is incremented before the request, so the response handler sees mPageNo
        // > 0 and appends instead of replacing.
        mAdapter.setOnLoadMoreListener({
            mPageNo++
            getMyGoodsCommentList()
        }, rv)
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vNoDataBtn).setOnClickListener(this)
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 0 makes the response handler clear the list before adding the
                // fresh first page.
                mPageNo = 0
                getMyGoodsCommentList()
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()
            R.id.vNoDataBtn -> {
                // Retry from the empty state restarts at the first page and shows the load layout
                // again.
                mPageNo = 0
                MyFun.showLoadLayout(findViewById(R.id.vLoadLayout))
                getMyGoodsCommentList()
            }
        }
    }

    /**
     * Builds a POST URL carrying the user id and paging values, then queues the request; both
     * callbacks stop the refresh animation and hide the loading UI.
     */
    private fun  getMyGoodsCommentList() {
        var params: MutableMap<String, String> = mutableMapOf()
        params.put("c", "ewangBk")
        params.put("a", "getMyGoodsCommentList")
        params.put("UserId", MyApplication.mUserId.toString())
        params.put("PageNo", mPageNo.toString())
        params.put("PageCount", mPageCount.toString())
        var url: String = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)
        var request: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                MyFun.hideLoadLayout(findViewById(R.id.vLoadLayout))
                mLoadingRedDialog.dismiss()
                try {
                    // A non-numeric "error" value would throw NumberFormatException, which the
                    // JSONException catch below does not handle.
                    var error: Int = response.getString("error").toInt()
                    var errorname: String = response.getString("errorname")
                    if (error != 0) {
                        // Rolling back the page lets the next load-more ask for the same page
                        // again, e.g. a failed page 2 returns mPageNo to 1.
                        if (mPageNo > 0) { mPageNo--; mAdapter.loadMoreFail() }
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    } else {
                        var list: List<GoodsComment> = GsonUtils.fromJson(
                            response.getString("GoodsCommentList"),
                            GoodsCommentListTypeToken().type
                        )
                        // Page 0 replaces everything; the no-data view is hidden first and shown
                        // again only if the first page is empty.
                        if (mPageNo == 0) {
                            mGoodsCommentList.clear()
                            mAdapter.notifyDataSetChanged()
                            findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.GONE
                            if (list.isEmpty()) {
                                findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.VISIBLE
                                // Returning here skips setting the load-more state and appending,
                                // because there is nothing to show.
                                return@Listener
                            }
                        }
                        // A short page means the server has no more; e.g. 7 items with PageCount
                        // 10 calls loadMoreEnd, and exactly 10 keeps load-more enabled.
                        if (list.size < mPageCount) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        // Appends to the same list the adapter displays, so notifying is enough to
                        // show the new rows.
                        mGoodsCommentList.addAll(list)
                        mAdapter.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                MyFun.hideLoadLayout(findViewById(R.id.vLoadLayout))
                mLoadingRedDialog.dismiss()
                // Same rollback as a server-reported error, so a network failure on load-more can
                // be retried for the same page.
                if (mPageNo > 0) { mPageNo--; mAdapter.loadMoreFail() }
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        ) {

        }
        // 20000 ms timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the same
        // timeout.
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            1, 1.0f
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Delivered on the main thread; no event action is handled yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when(event.act) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }



    /**
     * Binds one comment row: product image, text fields, star rating, an optional grid of comment
     * photos and an optional merchant reply.
     */
    class GoodsCommentAdapter(val context: Context, data: List<GoodsComment>) :
        BaseQuickAdapter<GoodsComment, BaseViewHolder>(data) {
        private var mLoadingRedDialog: LoadingRedDialog

        init {
            // Sets the item layout through the base adapter's field, not through a constructor
            // argument.
            mLayoutResId = R.layout.item_my_goods_comment_list
            mLoadingRedDialog = LoadingRedDialog(context)
        }

        override fun convert(helper: BaseViewHolder, item: GoodsComment) {
            val vIv: ImageView = helper.getView(R.id.vIv)
            Glide.with(context).load(item.MainImage).apply(RequestOptions()
                .placeholder(R.mipmap.img_blank)).into(vIv)
            helper.setText(R.id.vGoodsName, item.GoodsName)
                .setText(R.id.vAddTime, item.AddTime)
                .setText(R.id.vCommentText, item.Content)
                .setText(R.id.vOrderNo, "订单编号：" + item.OrderNo)
                .setText(R.id.vReplyComment, "商家回复：" + item.ReplyContent)
            val vScoreBar: RatingBar = helper.getView(R.id.vScoreBar)
            // Core is the comment score, shown as the star rating.
            vScoreBar.rating = item.Core.toFloat()
            val vCommentImage: RecyclerView = helper.getView(R.id.vCommentImage)
            // Image is a comma-separated list; an empty string splits to a single empty element,
            // which the check below treats as no images, while "a.jpg,b.jpg" gives two grid cells.
            val list = item.Image.split(",")
            if (list.isEmpty() || list[0] == "") {
                vCommentImage.visibility = View.GONE
            } else {
                vCommentImage.visibility = View.VISIBLE
                vCommentImage.adapter = CommentImageAdapter(context, list, item.Content)
                vCommentImage.layoutManager = GridLayoutManager(context, 3)
                // Rows are recycled, so the previous spacing decoration is removed first;
                // otherwise each rebind would stack another one and widen the gaps.
                if (vCommentImage.itemDecorationCount > 0) {
                    vCommentImage.removeItemDecorationAt(0)
                }
                // A 10dp gap converted to pixels for the three-column grid.
                val space = MyComonFunction.dip2px(context, 10f)
                vCommentImage.addItemDecoration(GridSpacingItemDecoration(3, space, false))
                // Turning off nested scrolling keeps the inner photo grid from taking scroll
                // gestures from the outer list.
                vCommentImage.isNestedScrollingEnabled = false
            }
            val vReplyLayout: TextView = helper.getView(R.id.vReplyComment)
            // The reply line appears only when Pm_Reply is 1; any other value hides it, even if
            // ReplyContent is set.
            if (item.Pm_Reply == 1) {
                vReplyLayout.visibility = View.VISIBLE
            } else {
                vReplyLayout.visibility = View.GONE
            }
        }

        /**
         * Sends a delete request for one comment by id and, on success, removes the matching row
         * from the adapter data.
         */
        private fun delGoodsComment(goodsComment: GoodsComment) {
            var params: MutableMap<String, String> = mutableMapOf()
            params.put("c", "ewangBk")
            params.put("a", "delGoodsComment")
            params.put("GoodsCommentId", goodsComment.GoodsCommentId.toString())
            var url: String = MyComonFunction.getUrl(params)
            Log.i("HJK-LOG", url)
            var request: JsonObjectRequest = object : JsonObjectRequest(
                Method.POST, url, null,
                Response.Listener<JSONObject> { response ->
                    mLoadingRedDialog.dismiss()
                    try {
                        var error: Int = response.getString("error").toInt()
                        var errorname: String = response.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(context, error.toString() + errorname, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // Looks up the row by GoodsCommentId rather than by position, because
                            // the list may have changed while the request was running; only the
                            // first match is removed.
                            for (i in 0 until data.size) {
                                if (data[i].GoodsCommentId == goodsComment.GoodsCommentId) {
                                    remove(i)
                                    break
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            ) {

            }
            request.retryPolicy = DefaultRetryPolicy(
                20000,
                1, 1.0f
            )
            MyApplication.getHttpQueues().add(request)
        }
    }
}
