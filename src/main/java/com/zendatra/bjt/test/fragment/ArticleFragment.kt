/*
 * A fragment that shows a paged list of articles, fetched with Volley and drawn by the nested
 * ArticleAdapter, and opens a web page when a row is tapped. onCreateView builds the RecyclerView
 * and an adapter that shares mArticleList with the fragment. onLazyInitView then reads the
 * category, loads page 0 and wires up the click and load-more listeners. Each request sends
 * mPageNo and mPageCount. Page 0 replaces the news rows, later pages are appended, and a short
 * page ends load-more. If a request for a later page fails, failLoadMore steps mPageNo back so the
 * same page is asked for again.
 */
package com.zendatra.bjt.test.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.entity.Article
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.util.GsonUtils
import java.lang.reflect.Type
import org.json.JSONException

class ArticleFragment : BaseMainFragment(), View.OnClickListener {
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var vArticleRv: MyRecyclerView
    private lateinit var mArticleAdapter: ArticleAdapter
    private lateinit var mArticleLinearLayoutManager: LinearLayoutManager
    private var mArticleList: MutableList<HomeItem> = ArrayList()
    /**
     * Page size sent as PageCount. A reply with fewer items than this tells the adapter there is
     * nothing more to load.
     */
    private var mPageCount = 20
    /** 第几页  */
    private var mPageNo = 0
    /**文章分类Id */
    private var mArticleCategoryId = 0
    /**
     * Set by initData, so refreshList does nothing until the first lazy load has run.
     */
    private var isLoad = false

    companion object {
        @JvmStatic
        fun newInstance(): ArticleFragment {
            val args = Bundle()
            val fragment = ArticleFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_article, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        initialView(view)
    }

    /**
     * initData and initEvent both use mArticleAdapter, so they rely on initView having run first
     * in onCreateView.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initData()
        initEvent()
    }
    /**
     * 初始化控件
     */
    private fun initialView(v: View) {
        // The response and error callbacks dismiss this dialog.
        mLoadingRedDialog = LoadingRedDialog(mContext)
        //实例化对象
        vArticleRv = v.findViewById(R.id.vArticleRv)
        //实例化adapter
        // The adapter gets this same list, so adding to mArticleList and then notifying is what
        // updates the rows.
        mArticleAdapter = ArticleAdapter(activity as Context, mArticleList)
        //实例化文章LayoutManager对象
        mArticleLinearLayoutManager = LinearLayoutManager(context)
        //开启加载更多
        mArticleAdapter.setEnableLoadMore(true)
        //关联LayoutManager，Adapter
        vArticleRv.layoutManager = mArticleLinearLayoutManager
        vArticleRv.adapter = mArticleAdapter
    }

    /**
     * 初始化数据
     */
    fun initData() {
        // The !! throws if the fragment has no arguments; a missing key gives 0.
        mArticleCategoryId = arguments!!.getInt("ArticleCategoryId", 0)
        isLoad = true
        Log.i("hjk_log","刷新来了")
        getEstateArticleList()
    }

    private fun initEvent() {
        mArticleAdapter.setOnItemClickListener { adapter, view, position ->
            val homeItem = mArticleList[position]
            when (homeItem.Type) {
                // Only TYPE_NEWS rows open WebActivity, with the article's ArticleId put into the
                // LoadUrl extra.
                ArticleAdapter.TYPE_NEWS -> {
                    val article = homeItem.ItemData as Article
                    val intent = Intent(this@ArticleFragment.context, WebActivity::class.java)
                    intent.putExtra("LoadUrl", "https://bjt-host.example//take/index.php?c=Estate&a=getEstateArticlePage&z=[ArticleId={{" + article.ArticleId + "}}]")
                    this@ArticleFragment.startActivity(intent)

                }

            }
        }

        mArticleAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page number goes up before the request is sent. If it fails, failLoadMore puts
            // it back, so 2→3 returns to 2.
            mPageNo++
            getEstateArticleList()
        }, vArticleRv)
    }

    fun refreshList(){
        Log.i("hjk_log","刷新来了"+isLoad.toString())
        // Resets to page 0, whose response replaces the existing news rows instead of appending to
        // them.
        if(isLoad) {
            mPageNo = 0
            getEstateArticleList()
        }
    }
    /**
     *网络访问请求，获取文章列表
     */
    private fun getEstateArticleList() {
        //控制器变量对象与值
        var map: MutableMap<String, String> = HashMap<String, String>()
        map.put("c", "Estate")
        map.put("a", "getEstateArticleList")
        // Captured so the callbacks act on the page this request asked for, even if refreshList or
        // load-more changes mPageNo first.
        val pageNo = mPageNo
        map.put("PageNo", pageNo.toString())
        map.put("PageCount", mPageCount.toString())
        map.put("UserId", MyApplication.mUserId.toString())
        map.put("ArticleCategoryId", mArticleCategoryId.toString())
        // All parameters go into the URL built from the map; the JSON body passed to the request
        // is null.
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        // 生成请求
        val mJsonObjectRequest = JsonObjectRequest(Request.Method.POST,
                url, null,
                Response.Listener { response ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val status = Integer.parseInt(response.getString("error"))
                        val errorname = response.getString("errorname")
                        // A non-zero error code shows the code and errorname, and counts as a
                        // failed load.
                        if (status != 0) {
                            Toast.makeText(activity, status.toString() + errorname, Toast.LENGTH_SHORT).show()
                            failLoadMore(pageNo)
                        } else {
                            if (pageNo == 0) {
                                //刷新
                                MyFun.deleteHomeItemByType(mArticleList, ArticleAdapter.TYPE_NEWS)
                                mArticleAdapter.notifyDataSetChanged()
                            }
                            val textlist: MutableList<Article>
                            // The anonymous TypeToken subclass keeps the generic List<Article>
                            // type at runtime, so Gson can build Article objects.
                            val listType: Type = object : TypeToken<List<Article>>() {}.type
                            textlist = GsonUtils.fromJson<MutableList<Article>>(response.getString("EstateArticleList"), listType)
                            for (i in 0 until textlist.size) {
                                // Each article is wrapped as TYPE_NEWS so that the adapter uses
                                // item_news for it. Each insert is reported at the new last index.
                                mArticleList.add(HomeItem(textlist.get(i), ArticleAdapter.TYPE_NEWS))
                                //刷新某一行
                                mArticleAdapter.notifyItemInserted(mArticleList.size - 1)
                            }
                            // With mPageCount 20, a reply of 13 items calls loadMoreEnd and stops
                            // further paging. A reply of 20 calls loadMoreComplete, so scrolling
                            // can ask for the next page.
                            if (textlist.size < mPageCount) {
                                mArticleAdapter.loadMoreEnd()
                            } else {
                                mArticleAdapter.loadMoreComplete()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A missing key or a malformed field in the JSON takes the same failure
                        // path as a server error.
                        failLoadMore(pageNo)
                    }
                }, Response.ErrorListener { error ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            // Transport errors, including the timeout set in the retry policy below, end here.
            failLoadMore(pageNo)
        })

        //设置请求时间
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        //把请求添加到队列中
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /**
     * A failure on page 0 changes neither the counter nor the adapter. For later pages the counter
     * is stepped back only if no other request has moved mPageNo since, and then the load-more
     * footer shows failure.
     */
    private fun failLoadMore(pageNo: Int) {
        if (pageNo > 0) {
            if (mPageNo == pageNo) mPageNo--
            mArticleAdapter.loadMoreFail()
        }
    }
    /**
     * A multi-type adapter where only TYPE_NEWS has a layout (item_news) registered.
     */
    class ArticleAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        companion object {
            val TYPE_NEWS = 1
            private var TYPE_PRODUCER = TYPE_NEWS + 1
        }

        init {
            addItemType(TYPE_NEWS, R.layout.item_news)
        }

        //加载Item的内容
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            // Picks the binding by the row's view type; only TYPE_NEWS is bound.
            when (helper.itemViewType) {
                TYPE_NEWS -> {
                    val article = item.ItemData as Article
                    val vPhoto = helper.getView<ImageView>(R.id.Photo)
                    val vAuthorPhoto = helper.getView<ImageView>(R.id.AuthorPhoto)
                    Glide.with(context)
                            .load(article.MainImages)
                            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(vPhoto)

                    // An empty Author shows a default name and the launcher icon. A null Author
                    // makes the ?.equals check null, not true, so the photo is loaded and the name
                    // is set to null.
                    val authorName = if (article.Author?.equals("") == true) "示例平台" else article.Author
                    if (article.Author?.equals("") == true) {
                        vAuthorPhoto.setImageResource(R.mipmap.ic_launcher)
                    } else {
                        // The author photo is cropped to a circle, with the same placeholder as
                        // the main image while it loads.
                        Glide.with(context)
                                .load(article.AuthorPhoto)
                                .apply(RequestOptions().circleCrop())
                                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                                .into(vAuthorPhoto)
                    }
                    // BaseViewHolder returns itself from setText, so the four text fields are set
                    // in one chain.
                    helper.setText(R.id.title, article.Title)
                            .setText(R.id.src, authorName)
                            .setText(R.id.vSummary, article.Summary)
                            .setText(R.id.vAddTime,article.AddTime)
                }
            }
        }
    }

    override fun onClick(v: View?) {
    }

}
