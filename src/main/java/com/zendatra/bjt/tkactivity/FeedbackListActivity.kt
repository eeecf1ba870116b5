/*
 * Shows a paged list of the current user's feedback entries, each with an optional reply and a
 * grid of photos. onCreate builds the views and adapter, then fetches page 0. The load-more
 * listener advances mPageNo and fetches again. A successful response appends to the shared mList
 * and notifies the adapter, while a failed one steps the page number back. Tapping a photo opens
 * ImageCommentActivity with that entry's photo URLs and the tapped index.
 */
package com.zendatra.bjt.tkactivity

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
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ImageCommentActivity
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.UserFeedback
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

import kotlinx.android.synthetic.main.activity_feedback_list.*

import org.json.JSONException
import org.json.JSONObject

class FeedbackListActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private var mLoadingDialog: LoadingDialog?=null
    private lateinit var mAdapter: FeedbackAdapter
    /**
     * Zero-based page index sent as PageNo. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private var mPageNo=0
    /**
     * Backing list handed to mAdapter in initView; responses append to it in place, so reassigning
     * it would leave the adapter showing the old list.
     */
    private var mList = arrayListOf<UserFeedback>()
    /**
     * Page size sent as PageCount; a page with fewer items than this is treated as the last one.
     */
    private var mPageCount=10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_feedback_list)
        initView()
        initEvent()

        getUserFeedbackList()
    }

    fun initView() {

        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        // The adapter must exist before initEvent runs, because the lateinit mAdapter is used
        // there to attach the load-more listener.
        mAdapter=FeedbackAdapter(this, mList)
        vFeedbackRv.layoutManager = LinearLayoutManager(this)
        vFeedbackRv.adapter = mAdapter
        // The status bar was made transparent in onCreate, so the toolbar is padded down by the
        // status bar height.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this),0,0)
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page is advanced before the request; the error listener undoes this if the
            // request fails.
            mPageNo++
            getUserFeedbackList()
        }, vFeedbackRv)
    }

    override fun onClick(v: View?) {

        when(v?.id){
            R.id.vBackBtn ->{finish()}
            // Retrying from the no-data view requests whatever page mPageNo currently holds.
            R.id.vNoDataBtn ->{getUserFeedbackList()}
        }
    }
    //获取用户反馈列表
    private fun getUserFeedbackList() {
        var params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "getUserFeedbackList"
        params["UserId"] = MyApplication.mUserId.toString()
        params["PageNo"] = mPageNo.toString()
        params["PageCount"] = mPageCount.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_url", url)

        MyFun.showLoadLayout(vLoadLayout)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    // The error code arrives as a string. A nonzero code shows a toast with
                    // errorname and leaves mList and the load-more state untouched.
                    val error = response.getString("error").toInt()
                    val errorName = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this, error.toString() + errorName, Toast.LENGTH_SHORT)
                            .show()
                        return@Listener
                    }

                    val txt = response.getString("UserFeedbackList")
                    val UserFeedbackList = GsonUtils.fromJson<List<UserFeedback>>(
                        txt,
                        object : TypeToken<List<UserFeedback>>() {

                        }.type
                    )
                    vNoDataLayout.visibility = View.GONE
                    // On page 0 the list is cleared before appending, so reloading the first page
                    // replaces the entries rather than duplicating them.
                    if (mPageNo == 0) {
                        mList.clear()

                        // An empty first page shows the no-data view and returns before
                        // loadMoreEnd or loadMoreComplete is called.
                        if (UserFeedbackList.isEmpty()) {
                            vNoDataLayout.visibility = View.VISIBLE

                            return@Listener
                        }
                    }
                    // With mPageCount 10, a page of 7 items calls loadMoreEnd, which stops further
                    // loads. A page of 10 calls loadMoreComplete, so reaching the end can request
                    // the next page.
                    if (UserFeedbackList.size < mPageCount) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                    // Each item is appended with an insert notification for its own position.
                    for (i in UserFeedbackList) {
                        mList.add(i)
                        mAdapter.notifyItemInserted(mList.size - 1)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                // A failed load-more steps mPageNo back so the next attempt asks for the same
                // page. A failed page 0 leaves mPageNo at 0.
                if (mPageNo > 0) {
                    mPageNo--
                    mAdapter.loadMoreFail()
                }
                // The no-data view appears only when nothing is loaded, so a failed load-more
                // keeps the existing items visible.
                if (mList.isEmpty()) {
                    vNoDataLayout.visibility = View.VISIBLE
                }
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // 20-second timeout and one retry; the multiplier of 1.0 gives the retry the same timeout.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            20000, 1, 1.0f
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * Binds one feedback entry: its reply, time and content texts, plus a three-column image grid
     * built fresh on every bind from the comma-separated Photos field.
     */
    class FeedbackAdapter(val context: Context, data: List<UserFeedback>) : BaseQuickAdapter<UserFeedback, BaseViewHolder>(data){
        init{
            // The layout id is set here because the constructor passes only the data to the base
            // class.
            mLayoutResId=R.layout.item_feedback
        }
        override fun convert(helper: BaseViewHolder, item: UserFeedback) {
            val vReplyText=helper.getView<TextView>(R.id.vReplyText)
            vReplyText.text=item.Reply
            // The reply text is always set, but an empty reply hides the view.
            if(item.Reply==""){
                vReplyText.visibility=View.GONE
            }else{
                vReplyText.visibility=View.VISIBLE
            }
            helper.setText(R.id.vReplyTimeText,"反馈时间:"+item.AddTime)
                .setText(R.id.vContentText,item.Content)
            // Photos is a comma-separated list; empty entries are dropped, so an empty string
            // gives an empty grid.
            val strs=item.Photos.split(",").filter { it.isNotEmpty() }


            //加载图片
            val miAdapter = object : BaseRecyclerAdapter<String>(
                context,
                strs
            ) {
                override fun bindData(
                    holder: RecyclerViewHolder,
                    position: Int,
                    item: String
                ) {

                    val imageV = holder.getView(R.id.vImage) as ImageView

                    val options =
                        RequestOptions().placeholder(R.mipmap.img_blank)

                    Glide.with(context)
                        .load(item)
                        .apply(options)
                        .into(imageV)


                }

                override fun getItemLayoutId(viewType: Int): Int {
                    return R.layout.item_image
                }

            }

            val miLayoutManager = GridLayoutManager(context, 3)
            val vImageRv=helper.getView<RecyclerView>(R.id.vImageRv)
            vImageRv.layoutManager = miLayoutManager
            // Item views are recycled, so the spacing decoration is added only when none is
            // present; otherwise the spacing would stack up on each rebind.
            if (vImageRv.itemDecorationCount == 0) {
                vImageRv.addItemDecoration(
                    GridSpacingItemDecoration(
                        3,
                        MyComonFunction.dip2px(context, 10f), false
                    )
                )
            }
            // Nested scrolling is turned off so the inner grid does not take scroll events from
            // the outer list.
            vImageRv.setNestedScrollingEnabled(false)
            vImageRv.adapter = miAdapter
            miAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // Rejoins the filtered URLs with commas; for example ["a","b","c"] becomes
                    // "a,b,c". Because empty entries were dropped, the position index matches this
                    // joined list.
                    var BigImages=""
                    for (j in strs.indices) {
                        BigImages += strs.get(j)
                        if (j != strs.size - 1) {
                            BigImages += ","
                        }
                    }

                    var intent=Intent(context, ImageCommentActivity::class.java)
                    intent.putExtra("CurrentItem",position)
                    intent.putExtra("BigImages",BigImages)
                    context.startActivity(intent)
                }

            })
        }

    }

}
