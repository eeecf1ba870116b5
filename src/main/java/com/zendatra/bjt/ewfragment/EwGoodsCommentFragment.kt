/*
 * Shows one product's comments as a single RecyclerView list of mixed rows: a score header, a
 * filter row that stays pinned at the top, then comment rows. initData reads GoodsId and calls
 * getEwGoodsCommentList. Its response either rebuilds the list (page 0) or appends to it (later
 * pages), changing mCommentList and then notifying mCommentAdapter. A filter change comes from a
 * pinned-header tap or from the adapter's selectList call; either one sets mCommentType, resets
 * mPageNo to 0 and reloads. The response handler uses the lateinit dialog, adapter and recycler,
 * so initView must have run before any request completes.
 */
package com.zendatra.bjt.ewfragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.GoodsComment
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.learn.business.CommentImageAdapter
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.GridSpacingItemDecoration
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class EwGoodsCommentFragment : MyFragment(), View.OnClickListener {

    /**
     * Zero-based page index sent as PageNo. Page 0 clears the old comment rows, and a failed
     * load-more steps it back.
     */
    private var mPageNo: Int = 0
    /**
     * Page size. A page shorter than this ends load-more.
     */
    private var mPageCount = 10
    /**
     * Filter sent as Type: 0 all, 1 good, 2 mid, 3 bad, 4 with images. The adapter also uses it as
     * the index of the highlighted filter child.
     */
    private var mCommentType: Int = 0
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mCommentAdapter: CommentListAdapter
    /**
     * Rows in display order: header rows first, then TYPE_COMMENT_ITEM rows. It is changed here
     * and the adapter is told afterwards.
     */
    private var mCommentList = ArrayList<HomeItem>()
    private lateinit var vRecycler: RecyclerView
    private var mGoodsId = 0;
    /**
     * Set once the TYPE_TITLE and TYPE_SELECT rows have been appended. Later unfiltered first
     * pages refresh them through MyKtFun instead of appending a second pair.
     */
    private var mIsLoadHead = false;
    private lateinit var vToolbar: LinearLayout
    private lateinit var mPinnedHeaderItemDecoration: PinnedHeaderItemDecoration;



    /**
     * Inflates the layout, sets up the pinned filter header and load-more, and pads the toolbar.
     * The adapter and dialog created here are needed by every later request.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vRoot = inflater.inflate(R.layout.fragment_ew_goods_comment, container, false)
        mLoadingRedDialog = LoadingRedDialog(activity)

        vRecycler = vRoot.findViewById(R.id.vRecycler)
        // The literal is a Long in Kotlin, so toInt gives the opaque light-grey ARGB int that
        // setBackgroundColor expects.
        vRecycler.setBackgroundColor(0xffefefef.toInt())

        // Rows of type TYPE_SELECT are the ones pinned while the list scrolls.
        val builder = PinnedHeaderItemDecoration.Builder(CommentListAdapter.TYPE_SELECT)
        builder.disableHeaderClick(false)
        // Registers the five filter button ids so that taps on them in the pinned header reach
        // onHeaderClick below.
        builder.setClickIds(
            R.id.vAllCommentBtn,
            R.id.vGoodCommentBtn,
            R.id.vMidCommentBtn,
            R.id.vBadCommentBtn,
            R.id.vHasImageCommentBtn)
        builder.setHeaderClickListener(object : OnHeaderClickListener {
            // 按点击的按钮切换评论类型并重新加载第一页
            override fun onHeaderClick(view: View, id: Int, position: Int) {
                // Same id-to-type mapping as the filter row's child order. An id not listed leaves
                // mCommentType unchanged but still reloads.
                when (id) {
                    R.id.vHasImageCommentBtn -> mCommentType = 4
                    R.id.vBadCommentBtn -> mCommentType = 3
                    R.id.vMidCommentBtn -> mCommentType = 2
                    R.id.vGoodCommentBtn -> mCommentType = 1
                    R.id.vAllCommentBtn -> mCommentType = 0
                }
                // Back to page 0 so the response removes the previous filter's comments before
                // adding new ones.
                mPageNo = 0
                mLoadingRedDialog.show()
                getEwGoodsCommentList()
            }

            override fun onHeaderLongClick(view: View, id: Int, position: Int) {}
        })
        vRecycler.addItemDecoration(builder.setDividerId(R.drawable.transparent).create())

        // activity!! throws if the fragment is not attached at this point.
        mCommentAdapter = CommentListAdapter(activity!!, mCommentList, this)
        mCommentAdapter.setEnableLoadMore(true)
        mCommentAdapter.openLoadAnimation()
        vRecycler.adapter = mCommentAdapter

        vToolbar = vRoot.findViewById(R.id.vToolbar)
        // Top padding equal to the status bar height keeps the toolbar's content below the status
        // bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(context), 0, 0)



        initEvent(vRoot)
        return vRoot
    }

    override fun initData() {
        // arguments!! throws when no Bundle was set. A missing "GoodsId" key gives Bundle's
        // default of 0.
        mGoodsId = arguments!!.getInt("GoodsId")
        getEwGoodsCommentList()
    }



    /**
     * Each load-more request moves to the next page. The error listener undoes the increment if
     * that request fails.
     */
    private fun initEvent(vRoot: View) {
        mCommentAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPageNo++
                getEwGoodsCommentList()
            }
        }, vRoot.findViewById(R.id.vCommentRv))


    }


    /**
     * Called from the adapter's filter-row click listeners with the child index as the type. It
     * follows the same reset-and-reload path as a pinned-header tap.
     */
    fun selectList(vCommentType: Int) {
        mCommentType = vCommentType
        mPageNo = 0
        mLoadingRedDialog.show()
        getEwGoodsCommentList()
    }

    // 获取商品评论列表
    private fun getEwGoodsCommentList() {
        // 定义请求参数
        val params = HashMap<String, String>()
        // "c" and "a" select the backend handler. The remaining keys identify the user, product,
        // page and filter.
        params["c"] = "ewangBk"
        params["a"] = "getEwGoodsCommentList"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsId"] = mGoodsId.toString()
        params["PageNo"] = mPageNo.toString()
        params["PageCount"] = mPageCount.toString()
        params["Type"] = mCommentType.toString()


        // 请求链接
        val url = MyComonFunction.getUrl("https://backend.example//take/index.php", params)
        Log.i("HJK-LOG", url)
        // POST with a null body. All parameters travel in the URL built by getUrl.
        val request = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                try {
                    // Dismissed before anything else, so the dialog closes on every response whose
                    // handler starts, including server errors.
                    mLoadingRedDialog.dismiss()
                    // A nonzero "error" shows the code followed by "errorname" and leaves the list
                    // untouched.
                    val error = response.getString("error").toInt()
                    val errorName = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(context, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    // "GoodsCommentList" arrives as a JSON string, parsed with
                    // CommentListTypeToken into typed GoodsComment objects.
                    val goodsCommentList = response
                        .getString("GoodsCommentList")
                        .let {
                            GsonUtils.fromJson<List<GoodsComment>>(it, CommentListTypeToken().type)
                        }

                    // Tells the adapter which filter child to highlight the next time the
                    // TYPE_SELECT row is bound.
                    mCommentAdapter.setCommentType(mCommentType)
                    // First page: removes only comment rows, so any header rows stay at the top.
                    if(mPageNo == 0) {
                        MyFun.deleteHomeItemByType(
                            mCommentList,
                            CommentListAdapter.TYPE_COMMENT_ITEM)
                        mCommentAdapter.notifyDataSetChanged()

                        // Header rows are added or refreshed only on an unfiltered first page.
                        // Filtered first pages keep whatever headers already exist.
                        if(mCommentType == 0) {
                            if(mIsLoadHead) {
                                val ktFun = MyKtFun()
                                ktFun.updHomeList(mCommentList, response.getJSONObject("CoreObj"), CommentListAdapter.TYPE_TITLE );
                                ktFun.updHomeList(mCommentList, response.getJSONObject("CountObj"), CommentListAdapter.TYPE_SELECT );
                            } else {
                                // On the very first load the list is empty, so these land at
                                // positions 0 and 1, ahead of every comment row.
                                mCommentList.add(HomeItem(response.getJSONObject("CoreObj"), CommentListAdapter.TYPE_TITLE))
                                mCommentList.add(HomeItem(response.getJSONObject("CountObj"), CommentListAdapter.TYPE_SELECT))
                                mIsLoadHead = true
                            }
                            mCommentAdapter.notifyDataSetChanged()
                        }

                        // An empty first page stops here with only header rows shown. The
                        // load-more state update below is skipped.
                        if(goodsCommentList.isEmpty()) {
                            return@Listener
                        }

                        // Returns to the top so a new filter's results start in view.
                        vRecycler.scrollToPosition(0)
                    }


                    // With mPageCount 10, a page of 7 calls loadMoreEnd and no more requests
                    // follow. A page of 10 calls loadMoreComplete, so scrolling to the end
                    // requests mPageNo + 1.
                    if (goodsCommentList.size < mPageCount) {
                        mCommentAdapter.loadMoreEnd()
                    }
                    else {
                        mCommentAdapter.loadMoreComplete()
                    }

                    for (goodsComment in goodsCommentList) {
                        mCommentList.add(HomeItem(goodsComment, CommentListAdapter.TYPE_COMMENT_ITEM))
                        // Each comment is appended and announced individually at its new last
                        // index.
                        mCommentAdapter.notifyItemInserted(mCommentList.size - 1);
                    }

                    resetData()

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                // A failed load-more restores the page number. If page 3 fails it goes back to 2,
                // and the next load-more asks for 3 again. A failed first page has nothing to
                // undo.
                if (mPageNo > 0) {
                    mPageNo--
                    mCommentAdapter.loadMoreFail()
                }
                // activity?.let skips the toast when the fragment is no longer attached.
                activity?.let { Toast.makeText(it, "网络连接失败", Toast.LENGTH_SHORT).show() }
            }
        )
        // 20-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(
            20 * 1000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Queued on the application-wide Volley queue. The listeners above run when the response
        // arrives.
        MyApplication.getHttpQueues().add(request)
    }



    override fun onClick(v: View) {
        when(v.id) {
        }
    }


    private fun resetData() {
    }



    /**
     * Multi-type adapter that binds each HomeItem by its row type. It keeps a fragment reference
     * so filter-row clicks can call selectList.
     */
    class CommentListAdapter(val context: Context, data: List<HomeItem>, val fragment: EwGoodsCommentFragment)
        : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        /**
         * Index of the filter child to draw in colorPrimary. Set from the fragment before rows are
         * rebound.
         */
        private var mCommentType = 0;

        init {
            // Row type ids map to layouts here. convert switches on the same ids.
            addItemType(TYPE_TITLE,     R.layout.item_ew_goods_comment_top)
            addItemType(TYPE_SELECT,    R.layout.item_comment_select)
            addItemType(TYPE_COMMENT_ITEM,       R.layout.item_comment_list)
            addItemType(TYPE_NULL,      R.layout.ui_no_data_wrap)
        }

        fun setCommentType(vCommentType: Int) {
            mCommentType = vCommentType
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (helper.itemViewType) {
                TYPE_NULL -> {
                    helper.getView<RelativeLayout>(R.id.vNoDataLayout).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.vNoDataText).text = "没有相关评论"
                }

                TYPE_TITLE -> {
                    // Header rows carry a JSONObject (CoreObj). A null ItemData leaves the row
                    // unbound.
                    val itemData = item.ItemData ?: return
                    val jsonObject = itemData as JSONObject

                    helper
                        .setText(R.id.vShopScoreText, jsonObject.getString("GoodsCore"))
                        .setText(R.id.vRiderCoreText, jsonObject.getString("RiderCore"))
                        .setText(R.id.vPercentText, jsonObject.getString("RiderGoodsPercent") + "%")

                    // getDouble parses RiderCore, whether it arrives as a number or a numeric
                    // string, to drive the star bar.
                    helper.getView<RatingBar>(R.id.vRiderCoreBar).rating = jsonObject.getDouble("RiderCore").toFloat()
                }


                TYPE_SELECT -> {
                    val itemData = item.ItemData ?: return
                    val jsonObject = itemData as JSONObject
                    helper
                        .setText(R.id.vCommentCountText, jsonObject.getString("AllCoreCount"))
                        .setText(R.id.vGoodCommentText, jsonObject.getString("GoodsCoreCount"))
                        .setText(R.id.vMidCommentText, jsonObject.getString("MidCoreCount"))
                        .setText(R.id.vBadCommentText, jsonObject.getString("BadCoreCount"))
                        .setText(R.id.vHasImageCommentText, jsonObject.getString("HadImageCount"))

                    // Child j of the filter layout stands for filter type j. With mCommentType 3,
                    // every TextView in child 3 gets colorPrimary and all other children get
                    // colorText. Each child must be a LinearLayout whose children are TextViews.
                    val layout = helper.getView<LinearLayout>(R.id.vSelectCommentTypeLayout)
                    val layoutCount = layout.childCount

                    for (j in 0 until layoutCount) {
                        val childLayout = (layout.getChildAt(j) as LinearLayout)
                        if (mCommentType == j) {
                            for (k in 0 until childLayout.childCount)
                                (childLayout.getChildAt(k) as TextView).setTextColor(context.resources.getColor(R.color.colorPrimary))
                        } else {
                            for (k in 0 until childLayout.childCount)
                                (childLayout.getChildAt(k) as TextView).setTextColor(context.resources.getColor(R.color.colorText))
                        }

                        // The index is stored in the tag and read back on click, so tapping child
                        // j calls selectList(j).
                        childLayout.tag = j
                        childLayout.setOnClickListener {
                            fragment.selectList(childLayout.tag.toString().toInt())
                        }
                    }
                }



                TYPE_COMMENT_ITEM -> {
                    // Comment rows carry a GoodsComment. The avatar shows img_blank until Glide
                    // loads Photo.
                    val goodsComment: GoodsComment = item.ItemData as GoodsComment
                    val commentImgSty: com.bumptech.glide.request.RequestOptions = com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.mipmap.img_blank)

                    Glide.with(context)
                        .load(goodsComment.UserObj.Photo)
                        .apply(commentImgSty)
                        .into(helper.getView<ImageView>(R.id.vUserPhoto))

                    helper
                        .setText(R.id.vUserName, goodsComment.UserObj.Name)
                        .setText(R.id.vAddTime, goodsComment.AddTime)
                        .setText(R.id.vCommentText, goodsComment.Content)
                        .setText(R.id.vReplyComment,"商家回复：${goodsComment.ReplyContent}")

                    helper.getView<RatingBar>(R.id.vScoreBar).rating = goodsComment.Core.toFloat()

                    val imgRecycler = helper.getView<RecyclerView>(R.id.vImgRecycler)
                    // Image is a comma-separated list. "a.jpg,b.jpg" gives two grid cells, while
                    // "" splits to [""], which the check below treats as no images and hides the
                    // grid.
                    val images = goodsComment.Image.split(",")
                    if (images.isNotEmpty() && images[0] != "") {
                        imgRecycler.visibility = View.VISIBLE
                        imgRecycler.adapter = CommentImageAdapter(context, images,
                            goodsComment.Content
                        )
                        imgRecycler.layoutManager = GridLayoutManager(context, 3)
                        // Rows are recycled, so an earlier bind may already have added a spacing
                        // decoration. Removing it first keeps spacing from stacking.
                        if(imgRecycler.itemDecorationCount > 0) {
                            imgRecycler.removeItemDecoration(imgRecycler.getItemDecorationAt(0))
                        }
                        val space: Int = MyComonFunction.dip2px(context, 10f)
                        // 3 columns with 10dp gaps and no outer edge spacing.
                        imgRecycler.addItemDecoration(GridSpacingItemDecoration(3, space, false))
                        // Stops the inner image grid from taking scroll gestures away from the
                        // outer comment list.
                        imgRecycler.isNestedScrollingEnabled = false
                    } else {
                        imgRecycler.visibility = View.GONE
                    }

                    val replyComment = helper.getView<TextView>(R.id.vReplyComment)
                    // Only Pm_Reply equal to 1 shows the reply line. Any other value hides it.
                    if(goodsComment.Pm_Reply == 1) {
                        replyComment.visibility = View.VISIBLE
                    } else {
                        replyComment.visibility = View.GONE
                    }

                }
            }

        }

        /**
         * Row type ids shared by addItemType, convert, the fragment's list building and the pinned
         * decoration.
         */
        companion object {
            val TYPE_TITLE = 1
            val TYPE_SELECT = 2
            val TYPE_COMMENT_ITEM = 3
            val TYPE_NULL = 4
            private var TYPE_PRODUCER = 5
        }
    }
}
