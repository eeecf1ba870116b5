/*
 * Shows the current user's goods comments as a paged list, loaded with Volley POST requests.
 * onCreate builds the adapter, then wires the back button, the retry button, pull-to-refresh and
 * the adapter's load-more, and finally requests page 0. Each trigger sets mPageNo and calls
 * getMyGoodsCommentList. That method's listener either replaces the list (page 0) or appends to
 * it, then updates the load-more state. The activity changes mGoodsCommentList, which it passed to
 * GoodsCommentAdapter, and then notifies the adapter. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.zendatra.bjt.ewactivity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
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
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_goods_comment_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class EwGoodsCommentListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Dismissed by both network listeners in getMyGoodsCommentList once a request finishes.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mAdapter: GoodsCommentAdapter
    /**
     * Backing list given to the adapter in initView, so it must exist before initView runs, which
     * onCreate ensures.
     */
    private lateinit var mGoodsCommentList: ArrayList<GoodsComment>
    /**
     * Zero-based page index sent as PageNo; a value of 0 makes the response replace the list
     * instead of appending to it.
     */
    private var mPageNo = 0
    /**
     * Page size sent as PageCount and also the threshold for deciding whether another page may
     * exist.
     */
    private var mPageCount = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_comment_list)
        SystemUtil.setStatusBarTransparent(this)

        mGoodsCommentList = ArrayList()

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        initView()
        initEvent()
        // Shows the loading overlay before the first request; both network listeners hide it
        // again.
        MyFun.showLoadLayout(vLoadLayout)
        getMyGoodsCommentList()
    }

    /**
     * 初始化控件
     */
    fun initView() {
        val context = this
        mLoadingRedDialog = LoadingRedDialog(context)
        mLoadingDialog = LoadingDialog(context)

        mAdapter = GoodsCommentAdapter(context, mGoodsCommentList)
        mAdapter.setEnableLoadMore(true)
        vGoodsCommentRv.adapter = mAdapter
        // The page is advanced before the request, so pages 0, 1, 2 load in order; if the request
        // fails, the error listener steps the page back.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mPageNo++
            getMyGoodsCommentList()
        }, vGoodsCommentRv)

        // Pushes the toolbar below the status bar, because setStatusBarTransparent lets content
        // draw under it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(context), 0, 0)
    }

    /**
     * 初始化事件监听
     */
    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting to page 0 makes the response clear the list rather than append to it.
                mPageNo = 0
                getMyGoodsCommentList()
            }
        })

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()
            R.id.vNoDataBtn -> {
                // The empty-state button restarts from page 0 with the loading overlay shown.
                mPageNo = 0
                MyFun.showLoadLayout(vLoadLayout)
                getMyGoodsCommentList()
            }
        }
    }

    /**
     * 获取商品评论列表
     */
    private fun getMyGoodsCommentList() {
        val context = this
        val paramMap: MutableMap<String, String> = HashMap()
        paramMap["c"] = "ewangBk"
        paramMap["a"] = "getMyGoodsCommentList"
        // getUrl assembles these parameters into the request URL, and the POST body is null.
        paramMap["UserId"] = MyApplication.mUserId.toString()
        paramMap["PageNo"] = mPageNo.toString()
        paramMap["PageCount"] = mPageCount.toString()
        val url = MyComonFunction.getUrl(paramMap)

        Log.i("HJK-LOG", url)
        // Volley delivers both callbacks on the main thread, so the listeners touch views and the
        // adapter directly.
        val jsonRequest = JsonObjectRequest(Request.Method.POST, url, null, Listener<JSONObject> { response ->
            refreshLayout.finishRefresh()
            MyFun.hideLoadLayout(vLoadLayout)
            mLoadingRedDialog.dismiss()

            try {
                // A non-zero error code shows a toast with the code joined to errorname and leaves
                // the list unchanged.
                val error = response.getString("error").toInt()
                val errorname = response.getString("errorname")

                if (error != 0) {
                    Toast.makeText(context, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                } else {
                    val goodsCommentString = response.getString("GoodsCommentList")
                    // The list arrives as a JSON string and is parsed with Gson, using a TypeToken
                    // for the generic list type.
                    val newList = GsonUtils.fromJson<List<GoodsComment>>(
                        goodsCommentString,
                        object : TypeToken<List<GoodsComment?>?>() {}.getType()
                    )

                    //第一页加载，重置原有列表
                    if (mPageNo == 0) {
                        // Clearing the list only when page 0 arrives keeps the old items visible
                        // while a refresh is still loading.
                        mGoodsCommentList.clear()
                        mAdapter.notifyDataSetChanged()
                        findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.GONE

                        //数据为空
                        if (newList.isEmpty()) {
                            // The empty-state layout appears only when page 0 is empty; the early
                            // return skips the load-more update and the append.
                            findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.VISIBLE
                            return@Listener
                        }
                    }

                    //数据不够查询要求，禁用加载更多
                    if (newList.size < mPageCount) {
                        // With mPageCount 10, a page of 7 items calls loadMoreEnd, so no further
                        // page is requested. A full page of 10 calls loadMoreComplete, and the
                        // next scroll to the bottom asks for the next page.
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }

                    //更新商品评论列表数据
                    mGoodsCommentList.addAll(newList)
                    // For page 0 the list was just cleared, so after this append it holds only the
                    // new page.
                    mAdapter.notifyDataSetChanged()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, ErrorListener { error ->
            refreshLayout.finishRefresh()
            MyFun.hideLoadLayout(vLoadLayout)
            // Undoes the page step taken by the load-more listener. For example, a failure on page
            // 3 returns mPageNo to 2, so the next load-more asks for page 3 again. A failure on
            // page 0 only hides the loaders and shows the toast.
            if (mPageNo > 0) {
                mPageNo--
                mAdapter.loadMoreFail()
            }
            mLoadingRedDialog.dismiss()
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show()
        })

        // 设置超时时间
        jsonRequest.setRetryPolicy(DefaultRetryPolicy(
            20000,
            1,  //默认最大尝试次数
            1f
        ))
        // The retry policy set above gives a 20000 ms timeout and one retry; its backoff
        // multiplier of 1 keeps the retry at the same timeout.
        MyApplication.getHttpQueues().add(jsonRequest)
    }

    /**
     *  商品评论列表适配器组件
     */
    class GoodsCommentAdapter(val context: Context, data: List<GoodsComment>) : BaseQuickAdapter<GoodsComment, BaseViewHolder>(data) {
        /**
         * Dismissed by both listeners in delGoodsComment.
         */
        private var mLoadingRedDialog: LoadingRedDialog

        init {
            // The item layout is given through mLayoutResId instead of through the constructor.
            mLayoutResId = R.layout.item_my_goods_comment_list
            mLoadingRedDialog = LoadingRedDialog(context)
        }

        override fun convert(helper: BaseViewHolder, item: GoodsComment) {
            // convert runs on every bind, including recycled rows, so each view below gets its
            // state set on both branches.
            Glide.with(context).load(item.MainImage).apply(
                RequestOptions()
                    .placeholder(R.mipmap.img_blank)
            ).into(
                helper.getView<ImageView>(R.id.vGoodsImage)
            )

            helper.setText(R.id.vGoodsName, item.GoodsName)
                .setText(R.id.vAddTime, item.AddTime)
                .setText(R.id.vCommentText, item.Content)
                .setText(R.id.vOrderNo, "订单编号：" + item.OrderNo)
                .setText(R.id.vReplyComment, "商家回复：" + item.ReplyContent)

            // 评分
            val vRatingBar = helper.getView<RatingBar>(R.id.vScoreBar)
            // Core is converted to a float to set the star rating.
            vRatingBar.rating = item.Core.toFloat()
            //图片评论组件
            val imageRecyclerView = helper.getView<RecyclerView>(R.id.vImagesRv)
            // Image holds comma-separated URLs. "a.jpg,b.jpg" splits into two entries, while an
            // empty string splits into one empty entry, which the next check treats as having no
            // images.
            val imageList = item.Image.split(",")
            if (imageList.isEmpty() || imageList[0] == "") {
                imageRecyclerView.visibility = View.GONE
            } else {
                imageRecyclerView.visibility = View.VISIBLE
                imageRecyclerView.adapter = CommentImageAdapter(context, imageList, item.Content)
                // Three columns, matching the span count of 3 given to the spacing decoration.
                var layoutManager = GridLayoutManager(context, 3)
                imageRecyclerView.layoutManager = layoutManager
                if (imageRecyclerView.itemDecorationCount > 0) { //清除已有的分割线
                    imageRecyclerView.removeItemDecoration(imageRecyclerView.getItemDecorationAt(0))
                }
                // Removing the old decoration before adding this one stops a recycled row from
                // stacking extra spacing on each bind; the spacing is 10 dp converted to pixels.
                val decoration = GridSpacingItemDecoration(3, MyComonFunction.dip2px(context, 10f), false)
                imageRecyclerView.addItemDecoration(decoration)

                // 禁用嵌套滚动
                imageRecyclerView.isNestedScrollingEnabled = false
            }

            // 回复状态
            val vReplyComment = helper.getView<TextView>(R.id.vReplyComment)
            // The reply text is shown only when Pm_Reply equals 1; any other value hides it.
            if (item.Pm_Reply == 1) {
                vReplyComment.visibility = View.VISIBLE
            } else {
                vReplyComment.visibility = View.GONE
            }
        }

        /**
         * 删除商品评论
         */
        private fun delGoodsComment(goodsComment: GoodsComment) {
            val paramMap: MutableMap<String, String> = HashMap()
            paramMap["c"] = "ewangBk"
            paramMap["a"] = "delGoodsComment"
            // The server identifies the comment to delete only by its GoodsCommentId.
            paramMap["GoodsCommentId"] = goodsComment.GoodsCommentId.toString()
            val url = MyComonFunction.getUrl(paramMap)

            Log.i("HJK-LOG", url)
            val jsonRequest = JsonObjectRequest(Request.Method.POST, url, null, Listener<JSONObject> { response ->
                mLoadingRedDialog.dismiss()
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")

                    if (error != 0) {
                        Toast.makeText(context, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    } else {
                        //从列表中移除已删除的评论
                        for (i in 0 until data.size) {
                            // Scans the adapter data and removes only the first row with a
                            // matching id; the adapter's remove updates both the data and the
                            // shown row.
                            if (data[i].GoodsCommentId == goodsComment.GoodsCommentId) {
                                remove(i)
                                break
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show()
            })

            // 设置超时时间
            jsonRequest.setRetryPolicy(DefaultRetryPolicy(
                20000,
                1,  //默认最大尝试次数
                1f
            ))
            // Uses the same application-wide queue and the same 20000 ms, one-retry policy as the
            // list request.
            MyApplication.getHttpQueues().add(jsonRequest)
        }


    }

    /**
     * 事件订阅处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {
        busEvent.act
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering means EventBus no longer holds a reference to the destroyed activity.
        EventBus.getDefault().unregister(this)
    }


}
