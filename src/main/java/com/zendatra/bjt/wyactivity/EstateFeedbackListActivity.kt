/*
 * Shows the current user's estate feedback as a paged list. Pages of ten are fetched from the
 * server with Volley and appended to a quick adapter. onCreate builds the views, wires the clicks
 * and the load-more listener, then requests page 0. Each scroll to the end bumps mPageNo and
 * requests the next page, and a failed load-more rolls the page back. mList is the list the
 * adapter is built on and the one the response handler fills. Each row also binds a nested
 * three-column image grid whose taps open ImageCommentActivity on the tapped photo.
 */
package com.zendatra.bjt.wyactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ImageCommentActivity
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.EstateFeedback
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.GridSpacingItemDecoration
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_wy_feedback_list.*

import org.json.JSONException
import org.json.JSONObject

class EstateFeedbackListActivity : BaseActivity(), View.OnClickListener
{
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mAdapter: FeedbackAdapter
    private var mList = arrayListOf<EstateFeedback>()
    // Zero-based page index sent as PageNo; a successful reply for page 0 clears mList before
    // adding.
    private var mPageNo: Int = 0
    // Page size sent as PageCount, and also the threshold for deciding that the last page has
    // arrived.
    private var mPageCount: Int = 10

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_wy_feedback_list)
        initView()
        initEvent()
        // Loads the first page right away, while mPageNo is still 0.
        getEstateFeedbackList()
    }

    fun initView()
    {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mAdapter = FeedbackAdapter(this, mList)
        vFeedbackRv.layoutManager = LinearLayoutManager(this)
        vFeedbackRv.adapter = mAdapter
        // Top padding equal to the status bar height keeps the toolbar below the transparent
        // status bar set in onCreate.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent()
    {
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page number advances before the request; onErrorResponse steps it back so the
            // failed page is requested again on the next load-more.
            mPageNo++
            getEstateFeedbackList()
        }, vFeedbackRv)
    }

    override fun onClick(v: View?)
    {
        when (v?.id)
        {
            R.id.vBackBtn ->
                finish()
            // Retries with the current mPageNo, so after a failed first load it asks for page 0
            // again.
            R.id.vNoDataBtn ->
                getEstateFeedbackList()
        }
    }

    private fun getEstateFeedbackList()
    {
        val params = HashMap<String, String>()
        params["c"] = "Estate"
        params["a"] = "getEstateFeedbackList"
        params["UserId"] = MyApplication.mUserId.toString()
        params["PageNo"] = mPageNo.toString()
        params["PageCount"] = mPageCount.toString()
        var strurl = MyComonFunction.getUrl(params)
        Log.i("hjk_url", strurl)
        // Shows the loading layout; both the success and error listeners hide it again.
        MyFun.showLoadLayout(vLoadLayout)
        val jsObjRequest = JsonObjectRequest(Request.Method.POST, strurl, null, object : Response.Listener<JSONObject>
        {

            override fun onResponse(response: JSONObject)
            {
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                try
                {
                    var errorid: Int = response.getString("error").toInt()
                    var errorname: String = response.getString("errorname")
                    if (errorid == 0)
                    {
                        var jsonstr = response.getString("EstateFeedbackList")
                        var list = GsonUtils.fromJson<List<EstateFeedback>>(jsonstr, object : TypeToken<List<EstateFeedback>>()
                        {}.type)
                        vNoDataLayout.visibility = View.GONE
                        // Only the first page replaces the list; later pages append to what is
                        // already shown.
                        if (mPageNo == 0)
                        {
                            mList.clear()
                            if (list.isEmpty())
                            {
                                vNoDataLayout.visibility = View.VISIBLE
                            }
                        }
                        // A short page means there is nothing more to load
                        if (list.size < mPageCount)
                        {
                            // With PageCount 10, a page of 7 items stops further load-more, while
                            // a full page of 10 leaves it enabled for another request.
                            mAdapter.loadMoreEnd()
                        } else
                        {
                            mAdapter.loadMoreComplete()
                        }
                        // Each item is appended and its position notified; for example, with 10
                        // rows shown and 3 new items, positions 10, 11 and 12 are inserted.
                        for (j in 0..list.size - 1)
                        {
                            mList.add(list[j])
                            mAdapter.notifyItemInserted(mList.size - 1)
                        }
                    } else
                    {
                        // Server-side errors show the numeric code followed directly by errorname,
                        // and leave the list and page number unchanged.
                        Toast.makeText(this@EstateFeedbackListActivity, errorid.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException)
                {
                    e.printStackTrace()
                }
            }
        }, object : Response.ErrorListener
        {

            override fun onErrorResponse(error: VolleyError)
            {
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                // Only a load-more page is rolled back and marked as failed; a failed page 0
                // leaves mPageNo at 0.
                if (mPageNo > 0) {
                    mPageNo--
                    mAdapter.loadMoreFail()
                }
                // The empty-state view, whose button retries, appears only when nothing has been
                // loaded yet.
                if (mList.isEmpty())
                {
                    vNoDataLayout.visibility = View.VISIBLE
                }
                Toast.makeText(this@EstateFeedbackListActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        // Volley policy: a 20-second timeout, one retry, and a backoff multiplier of 1.0, so the
        // retry also waits 20 seconds.
        jsObjRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(jsObjRequest)
    }

    // Row adapter for feedback entries; it keeps a Context to build each row's image grid and to
    // start the image viewer.
    class FeedbackAdapter(val context: Context, data: List<EstateFeedback>) : BaseQuickAdapter<EstateFeedback, BaseViewHolder>(data)
    {
        init
        {
            mLayoutResId = R.layout.item_feedback
        }

        override fun convert(helper: BaseViewHolder, item: EstateFeedback)
        {
            var tvReply = helper.getView<TextView>(R.id.vReplyText)
            tvReply.text = "回复：" + item.Reply
            // An empty Reply hides the reply line, so the bare prefix is never shown.
            if (item.Reply.equals(""))
            {
                tvReply.visibility = View.GONE
            } else
            {
                tvReply.visibility = View.VISIBLE
            }
            helper.setText(R.id.vTimeText, "反馈时间:" + item.AddTime)
                    .setText(R.id.vContentText, item.Content)
            var photos = item.Photos
            // Empty entries are dropped, so an empty Photos string gives an empty grid.
            val photoarr = photos.split(",").filter { it.isNotEmpty() }
            // A new image adapter holding this row's photo URLs is built on every bind.
            var adapter = object : BaseRecyclerAdapter<String>(context, photoarr)
            {
                override fun getItemLayoutId(viewType: Int): Int
                {
                    return R.layout.item_image
                }

                override fun bindData(holder: RecyclerViewHolder, position: Int, item: String)
                {
                    var ivImage = holder.getView(R.id.vImage) as ImageView
                    val options = RequestOptions()
                    options.placeholder(R.mipmap.img_blank)
                    Glide.with(context).load(item).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(ivImage)
                }
            }
            var vImageRv = helper.getView<RecyclerView>(R.id.vImageRv)
            vImageRv.layoutManager = GridLayoutManager(context, 3)
            // Rows are recycled and convert runs again on the same RecyclerView, so the spacing
            // decoration is added only once; adding it on each bind would stack the spacing.
            if (vImageRv.itemDecorationCount == 0)
            {
                vImageRv.addItemDecoration(GridSpacingItemDecoration(3, MyComonFunction.dip2px(context, 10f), false))
            }
            // With nested scrolling off, the inner grid does not take scroll gestures from the
            // outer feedback list.
            vImageRv.isNestedScrollingEnabled = false
            vImageRv.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener
            {
                override fun onItemClick(view: View?, position: Int)
                {
                    var imgstr = ""
                    // Rejoins the filtered URLs with commas; for example, a Photos value of "a,,b"
                    // is sent as "a,b", so positions match the grid.
                    for (j in 0..photoarr.size - 1)
                    {
                        imgstr += photoarr[j]
                        if (j != photoarr.size - 1)
                        {
                            imgstr += ","
                        }
                    }
                    val intent = Intent(context, ImageCommentActivity::class.java)
                    // position is the tapped cell's index in photoarr, passed as the image to show
                    // first.
                    intent.putExtra("CurrentItem", position)
                    intent.putExtra("BigImages", imgstr)
                    context.startActivity(intent)
                }
            })
        }
    }
}
