/*
 * Shows a two-column grid of news items that are fetched page by page from the server.
 * Pull-to-refresh goes back to the first page, and the adapter's load-more hook moves on to the
 * next one. getNewsList is the only network path: it sends mPageNo and mPageCount, then its
 * callback either replaces mList (page 0) or adds to it, and sets the adapter's load-more state.
 * The listeners use mAdapter and vRefreshLayout, so the view setup must run before them. Tapping
 * any item opens TikTok2Activity.
 */
package com.zendatra.bjt.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.TikTok2Activity
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.News
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.util.GsonUtils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

class HomeSmallVideoFragment : MyFragment(), View.OnClickListener {
    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_home_small_video, container, false)
        // The order matters: initEvent and initData use the lateinit views and adapter that
        // initView assigns, so calling them first would throw.
        initView(v)
        initEvent()
        initData()
        return v
    }

    override fun initData() {
        getNewsList()
    }

    private fun initEvent() {
        // The position is ignored, so every item opens the same activity with no extras.
        mAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int ->
            val intent = Intent(mContext, TikTok2Activity::class.java)
            startActivity(intent)
        }
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // The page number moves forward before the request. If the request fails,
                // getNewsList's callback moves it back so the next attempt asks for the same page.
                mPageNo++
                getNewsList()
            }

        }, vVideoRv)

        vRefreshLayout.setOnRefreshListener {
            // Resetting to page 0 makes the response clear mList, so the refresh replaces the list
            // instead of adding to it.
            mPageNo = 0
            getNewsList()
        }
    }

    private fun initView(v: View) {
        vVideoRv = v.findViewById(R.id.vVideoRv)

        vRefreshLayout = v.findViewById(R.id.vRefreshLayout)
        vRefreshLayout.setColorSchemeColors(context!!.resources.getColor(R.color.colorPrimary))

        // The adapter is built over mList, and getNewsList later changes mList in place before
        // calling notifyDataSetChanged.
        mAdapter = NewsAdapter(activity as Context, mList)

        mAdapter.setEnableLoadMore(true)
        vVideoRv.layoutManager = GridLayoutManager(activity as Context, 2)
        vVideoRv.adapter = mAdapter
    }

    class NewsAdapter public constructor(val context: Context,data: List<HomeItem?>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        public companion object{
            val TYPE_VIDEO = 1
            val TYPE_AD = 2
            private var TYPE_PRODUCER = 3
        }

        init {
            // Only TYPE_VIDEO is given a layout here, and getNewsList wraps every fetched item
            // with that type.
            addItemType(TYPE_VIDEO, R.layout.item_small_video)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (item.Type) {
                TYPE_VIDEO -> {
                }
            }
        }
    }

    /**
     * mPageNo counts pages from zero. mPageCount is both the requested page size and the limit
     * used to detect the last page.
     */
    private var mPageNo: Int = 0
    private var mPageCount = 10
    private var mList = ArrayList<HomeItem>()
    private lateinit var mAdapter: NewsAdapter

    private lateinit var vVideoRv: MyRecyclerView
    private lateinit var vRefreshLayout:SwipeRefreshLayout

    override fun onDestroy() {
        super.onDestroy()
        for (item in mList) {
            when(item.Type){
                NewsAdapter.TYPE_AD->{
                }
            }
        }
    }

    private fun getNewsList() {
        var mapString = HashMap<String, String>()
        mapString.put("c", "Client")
        mapString.put("a", "getNewsList")
        mapString.put("PageNo", mPageNo.toString())
        mapString.put("PageCount", mPageCount.toString())
        mapString.put("category", "news")

        // The request carries the parameters c, a, PageNo, PageCount and category, built into a
        // URL by MyComonFunction.getUrl.
        var url = MyComonFunction.getUrl(mContext, mapString)
        Log.i("hjk_url", url)
        OkHttpUtils.get().url(url).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                vRefreshLayout.isRefreshing = false
                // The page is rolled back only during load-more. A page-0 load has no load-more
                // request to mark as failed.
                if (mPageNo > 0) {
                    mPageNo--
                    mAdapter.loadMoreFail()
                }
                Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(response: String, id: Int) {
                vRefreshLayout.isRefreshing = false
                var obj = JSONObject(response)
                // A missing error or errorname field, or an error value that isn't numeric, makes
                // these calls throw.
                var error = obj.getString("error").toInt()
                var errorName = obj.getString("errorname")
                if (error == 0) {
                    var ArticleList = obj.getString("List")
                    var listtypetoken = object : TypeToken<List<News?>?>() {}.type

                    var modList = GsonUtils.fromJson<List<News>>(ArticleList, listtypetoken)

                    // On page 0 the old items are dropped first, so the new page replaces them.
                    if (mPageNo == 0) {
                        mList.clear()
                        mAdapter.notifyDataSetChanged()
                    }
                    for (new in modList) {
                        mList.add(HomeItem(new,NewsAdapter.TYPE_VIDEO))
                    }
                    mAdapter.notifyDataSetChanged()
                    // With mPageCount 10, a reply with 7 items calls loadMoreEnd and stops further
                    // paging. A reply with 10 items calls loadMoreComplete, so scrolling can ask
                    // for the next page.
                    if (modList.size < mPageCount) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                } else {
                    // A server-side error rolls back a load-more page in the same way as a network
                    // failure does.
                    if (mPageNo > 0) {
                        mPageNo--
                        mAdapter.loadMoreFail()
                    }
                    // The toast shows the numeric error code followed directly by errorname.
                    Toast.makeText(activity as Context, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    override fun onClick(v: View?) {
    }
}
