/*
 * A FrameLayout that shows a shop's comments in a paged RecyclerView: a title row, then a filter
 * row pinned while scrolling, then the comment rows. Construction inflates the layout and seeds
 * the two header placeholders. setData stores the shop, creates the loading dialog and starts the
 * first fetch. Each page comes from a Volley POST and is appended to the list the adapter shares.
 * Reaching the end of the list fetches the next page, and a bus event that changes the comment
 * type reloads from page zero.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.ShopComment
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.CommentListAdapter.Companion.TYPE_COMMENT_ITEM
import com.zendatra.bjt.learn.business.CommentListAdapter.Companion.TYPE_SELECT
import com.zendatra.bjt.learn.business.CommentListAdapter.Companion.TYPE_TITLE
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_shop_comment.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MerchantCommentLayout(context: Context) : FrameLayout(context),
    ScrollableViewProvider {

    private lateinit var mCommentAdapter: CommentListAdapter

    /**
     * The adapter is given this same list, so rows are added or removed here in place and then
     * announced with notifyDataSetChanged.
     */
    private var mCommentList: ArrayList<HomeItem> = arrayListOf()

    private lateinit var mPinnedHeaderItemDecoration: PinnedHeaderItemDecoration

    private lateinit var mShopObj: Shop

    private var mPinnedHeaderView: LinearLayout? = null

    /**
     * Zero-based page index, where 0 means a fresh load that replaces the existing comment rows;
     * the page size is mPageCount.
     */
    private var mPageNo: Int = 0
    private var mPageCount: Int = 10
    private var mCommentType: Int = 0;

    private lateinit var mLoadingRedDialog: LoadingRedDialog

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_shop_comment, this)
        initialData()
    }

    override fun getScrollableView(): View {
        return vRecycler
    }

    /**
     * Must run before any fetch or bus event, because the request reads mShopObj and the callbacks
     * and handler use the dialog.
     */
    fun setData(shopObj: Shop) {
        mLoadingRedDialog = LoadingRedDialog(context)
        mShopObj = shopObj;
        getShopCommentList();

        // Fills the two placeholder rows added in initialData with the shop, so each call finds
        // its row.
        updList(mShopObj, TYPE_TITLE);
        updList(mShopObj, TYPE_SELECT);
    }

    private fun initialData() {
        mCommentList.add(HomeItem("", TYPE_TITLE))
        mCommentList.add(HomeItem("", TYPE_SELECT))

        vRecycler.setBackgroundColor(0xFFEFEFEF.toInt())

        // Rows of TYPE_SELECT become the pinned header.
        mPinnedHeaderItemDecoration = PinnedHeaderItemDecoration.Builder(TYPE_SELECT)
            .setDividerId(R.drawable.transparent)
            .create()

        vRecycler.addItemDecoration(mPinnedHeaderItemDecoration)

        mCommentAdapter = CommentListAdapter(context, mCommentList)
        mCommentAdapter.setEnableLoadMore(true)
        mCommentAdapter.openLoadAnimation()
        vRecycler.adapter = mCommentAdapter

        initEvent()
    }

    private fun initEvent() {
        mCommentAdapter.setOnLoadMoreListener({
            // The page is raised before the request; the error listener lowers it again so a retry
            // asks for the same page.
            mPageNo++
            getShopCommentList()
        }, vRecycler)
    }

    /**
     * 修改列表数据
     */
    private fun updList(obj: Any?, findType: Int) {
        // Only the first row with a matching type is changed; if no row matches, the list is left
        // as it is.
        val size = mCommentList.size
        for (i in 0 until size) {
            if (mCommentList[i].Type == findType) {
                mCommentList[i].ItemData = obj
                break
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            Bus.SHOP_COMMENT_UPD -> {
                // The event payload is cast to Int, so any other payload throws here.
                mCommentType = event.obj as Int
                // Resetting to page 0 makes the response clear the old comment rows instead of
                // appending to them.
                mPageNo = 0
                mLoadingRedDialog.show()
                mCommentAdapter.setCommentType(mCommentType)
                getShopCommentList()
            }
        }
    }

    /**
     * 获取商家评价列表
     */
    private fun getShopCommentList() {
        val map = HashMap<String, String>().apply {
            put("c", "ewangBk")
            put("a", "getShopCommentList")
            put("PageNo", mPageNo.toString())
            put("PageCount", mPageCount.toString())
            put("ShopId", mShopObj.ShopId.toString())
            put("Type", mCommentType.toString())
        }
        var url = MyComonFunction.getUrl(map)
        Log.i("HJK-Tag", url)

        val request = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                mCommentAdapter.loadMoreComplete()

                var shopCommentList: List<ShopComment> =
                    GsonUtils.fromJson(response.getString("ShopCommentList"),
                        object : TypeToken<List<ShopComment?>?>() {}.type)

                // Only TYPE_COMMENT_ITEM rows are targeted, so the title and filter rows stay at
                // the top.
                if (mPageNo == 0) {
                    MyFun.deleteHomeItemByType(mCommentList, TYPE_COMMENT_ITEM)
                }

                // A short page marks the end. For example, 7 rows against a page size of 10 calls
                // loadMoreEnd. If the last page holds exactly 10, the next request returns 0 rows
                // and ends it.
                if (shopCommentList.size < mPageCount) {
                    mCommentAdapter.loadMoreEnd()
                }

                val size = shopCommentList.size
                for (i in 0 until size) {
                    mCommentList.add(HomeItem(shopCommentList[i], TYPE_COMMENT_ITEM))
                }
                vRecycler.adapter!!.notifyDataSetChanged()

            }, Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                // A failed first page keeps mPageNo at 0 and does not signal a load-more failure.
                if (mPageNo > 0) {
                    mPageNo--
                    mCommentAdapter.loadMoreFail()
                }
            })

        // Volley delivers both listeners on the main thread, so they can touch the adapter and
        // dialog directly.
        MyApplication.getHttpQueues().add(request)
    }
}
