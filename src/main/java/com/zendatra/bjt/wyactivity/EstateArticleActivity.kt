/*
 * Shows a searchable, paged list of estate articles loaded from a JSON endpoint through Volley,
 * and opens a tapped article in a web page. The activity and its ArticleAdapter share one mutable
 * list: the activity appends parsed items to it and then notifies the adapter, and the adapter
 * binds rows from it. Control passes through initView, then initEvent, then initData, which loads
 * page 0. A search resets mPageNo to 0 before fetching, while load-more raises it first. A
 * response for page 0 clears the old items before appending, and a failed later page rolls mPageNo
 * back so that the same page is requested again.
 */
package com.zendatra.bjt.wyactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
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
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import kotlinx.android.synthetic.main.activity_estate_article.*
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class EstateArticleActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shown only when a search starts, and dismissed in both response callbacks, so it also
     * receives dismiss calls for the initial load and for load-more.
     */
    private lateinit var mLoadingRedDialog : LoadingRedDialog
    /**
     * Zero-based page index sent as PageNo; the value 0 is what makes a response replace the list
     * instead of extending it.
     */
    private var mPageNo:Int=0

    /**
     * Passed by reference to the adapter, so every change made here must be followed by a notify
     * call on mArticleAdapter.
     */
    private var mArticleList : MutableList<HomeItem> = ArrayList()
    /**
     * Page size sent as PageCount, and also the threshold for deciding whether more pages exist.
     */
    private var mPageCount=20
    /**
     * Search text sent as Name; it stays empty for the initial load.
     */
    private var mName=""
    private lateinit var mArticleAdapter: ArticleAdapter
    private lateinit var mArticleLinearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_estate_article)
        initView()
        initEvent()
        initData()
    }

    private fun initView() {
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)
        mLoadingRedDialog= LoadingRedDialog(this)

        mArticleAdapter= ArticleAdapter(this, mArticleList)
        mArticleLinearLayoutManager= LinearLayoutManager(this)

        mArticleAdapter.setEnableLoadMore(true)
        vArticleRv.layoutManager=mArticleLinearLayoutManager
        vArticleRv.adapter=mArticleAdapter
    }

    private fun initEvent() {
        vBackBtn.setOnClickListener(this)

        vSearchBtn.setOnClickListener(this)

        mArticleAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The click position is used directly as an index into the shared list.
                val homeItem=mArticleList[position]
                if( homeItem.Type==ArticleAdapter.TYPE_NEWS){
                    val article=homeItem.ItemData as Article
                    val intent = Intent(this@EstateArticleActivity, WebActivity::class.java)
                    // The article id is embedded in the page address that WebActivity receives
                    // under the "LoadUrl" extra.
                    val url="https://api.example//take/index.php?c=Estate&a=getEstateArticlePage&z=[ArticleId={{${article.ArticleId}}}]"
                    intent.putExtra("LoadUrl",url)
                    startActivity(intent)
                }
            }
        })
        mArticleAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // The page is advanced before the request; both failure paths undo this so that a
                // retry asks for the same page.
                mPageNo+=1
                getEstateArticleList()
            }
        }, vArticleRv)


        vSearchEdit.setOnKeyListener(object:View.OnKeyListener{
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-up of Enter is handled, so one press starts one search rather than
                // one on key-down and one on key-up.
                if (event.action == KeyEvent.ACTION_UP && keyCode== KeyEvent.KEYCODE_ENTER) {
                    mName=vSearchEdit.text.toString()
                    if (mName=="") {
                        Toast.makeText(this@EstateArticleActivity,"查询内容不能为空",Toast.LENGTH_SHORT).show()
                    }else {
                        mLoadingRedDialog.show()
                        // Restarting at page 0 makes the response clear the current results
                        // instead of appending to them.
                        mPageNo=0
                        getEstateArticleList()
                    }
                }
                // Returning false leaves the key event to the EditText's own handling.
                return false
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.vBackBtn -> {
                finish()
            }

            R.id.vSearchBtn -> {
                mName=vSearchEdit.text.toString()
                if (mName=="") {
                    Toast.makeText(this,"查询内容不能为空",Toast.LENGTH_SHORT).show()
                    return
                }

                mLoadingRedDialog.show()
                mPageNo=0
                getEstateArticleList()
            }
        }
    }
    /**
     * Builds the query from the current page, page size, user id and search text, turns it into a
     * URL with MyComonFunction.getUrl, and posts it with no body; the results are handled
     * asynchronously in the listeners below.
     */
    private fun getEstateArticleList() {
        val map = HashMap<String, String>()
        map["c"] = "Estate"
        map["a"] = "getEstateArticleList"
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        map["UserId"]=MyApplication.mUserId.toString()
        map["Name"] = mName
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        val request = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                mLoadingRedDialog.dismiss()
                try {
                    // The error code arrives as a string and is converted to an Int; 0 means
                    // success.
                    val error     = response.getString("error").toInt()
                    val errorName = response.getString("errorname")
                    if (error == 0) {
                        //如果是第一页
                        if (mPageNo==0) {
                            // Removing the old news items on page 0 keeps a new search or the
                            // first load from mixing with earlier results.
                            MyFun.deleteHomeItemByType(mArticleList,ArticleAdapter.TYPE_NEWS)
                            mArticleAdapter.notifyDataSetChanged()
                        }

                        //获取文章列表
                        val newsListJson:String = response.getString("EstateArticleList")
                        val newsListType = object : TypeToken<List<Article>>() {}.type
                        // Gson turns the EstateArticleList string into Article objects, and each
                        // one is wrapped as a TYPE_NEWS HomeItem.
                        val articleList : MutableList<Article> = GsonUtils.fromJson(newsListJson,newsListType)
                        for(article in articleList){
                            mArticleList.add(
                                HomeItem(article,
                                    ArticleAdapter.TYPE_NEWS
                                )
                            )
                            // Each append is reported at the last index, which matches the
                            // position the item was just added at.
                            mArticleAdapter.notifyItemInserted(mArticleList.size - 1)
                        }
                        // A short page ends paging: with mPageCount 20, a reply of 7 articles
                        // calls loadMoreEnd, while a reply of exactly 20 calls loadMoreComplete
                        // and allows another request.
                        if (articleList.size < mPageCount) mArticleAdapter.loadMoreEnd() else mArticleAdapter.loadMoreComplete()
                    } else {
                        // A nonzero code is shown as the code followed by the error name, and the
                        // list is left unchanged.
                        Toast.makeText(this, error.toString() + errorName,Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    // Parse errors are logged and mark the load as failed so the page can be retried.
                    e.printStackTrace()
                    // On page 0 there is no load-more state to reset, so the index is only rolled
                    // back for later pages.
                    if (mPageNo > 0) { mPageNo -= 1; mArticleAdapter.loadMoreFail() }
                }

            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, "网络连接失败",Toast.LENGTH_SHORT).show()
                if (mPageNo > 0) { mPageNo -= 1; mArticleAdapter.loadMoreFail() }
            })
        //设置重试策略并发送网络请求
        val defaultRetryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        request.retryPolicy = defaultRetryPolicy
        // Requests go through the application-wide queue held by MyApplication.
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * The first load uses page 0 and an empty search name, and it does not show the loading
     * dialog.
     */
    fun initData() {
        getEstateArticleList()
    }

    /**
     * A multi-type adapter with only the TYPE_NEWS layout registered.
     */
    class  ArticleAdapter(val context: Context, data : List<HomeItem>)
        : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data){
        companion object{
            private var TYPE_PRODUCER = 1 + 1
            val TYPE_NEWS=1
        }

        init {
            addItemType(TYPE_NEWS, R.layout.item_news)
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            // Rows of any other view type are left unbound.
            if (helper.itemViewType==TYPE_NEWS) {
                val article=item.ItemData as Article
                val photo       =helper.getView<ImageView>(R.id.Photo)
                val authorPhoto =helper.getView<ImageView>(R.id.AuthorPhoto)
                // The placeholder image is shown until Glide delivers the main image.
                Glide.with(context).load(article.MainImages)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(photo);
                // The default name is shown without changing the article, so every bind of an
                // empty-author item takes this branch.
                val authorName = if (article.Author == "") "吧唧兔平台" else article.Author
                // If the author is empty, the app icon is shown; otherwise the author photo is
                // loaded and circle-cropped.
                if (article.Author == "") {
                    authorPhoto.setImageResource(R.mipmap.ic_launcher)
                } else {
                    Glide.with(context).load(article.AuthorPhoto)
                        .apply(RequestOptions().circleCrop())
                        .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                        .into(authorPhoto);
                }

                // The setters are chained, and the source text shows either the author or the
                // fixed fallback name.
                helper.setText(R.id.title, article.Title)
                    .setText(R.id.src, authorName)
                    .setText(R.id.vSummary, article.Summary)
            }
        }
    }
}
