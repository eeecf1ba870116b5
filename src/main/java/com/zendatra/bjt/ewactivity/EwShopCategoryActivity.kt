/*
 * Shows a two-level shop category browser: top-level categories become tabs, the selected tab's
 * child categories fill a left list, and the selected child's goods fill a paged right list. The
 * flow is a chain of Volley requests: the top-level list builds the tabs, a tab selection loads
 * its children, and choosing a child loads page 0 of its goods. Pulling past the end of the goods
 * list moves to the next child, and pulling down moves to the previous one. A floating cart button
 * hides while the user scrolls and comes back one second after the finger lifts.
 */
package com.zendatra.bjt.ewactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.EwCategory
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GlideLoadUtils
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_shop_category.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * Listens for its own back and search clicks, and for the first global layout of the cart button
 * so it can measure how far to slide it.
 */
class EwShopCategoryActivity : BaseActivity(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Top-level categories from the server, in the same order as the tabs built from them, so a
     * list index is also a tab index.
     */
    private var mEwCategoryList = ArrayList<EwCategory>()
    /**
     * Collects the custom view given to each tab; the code only adds to this list.
     */
    private var mTabViewList = ArrayList<View>()

    private var mLeftList = ArrayList<EwCategory>()
    /**
     * Index into mLeftList of the highlighted child category. setLeftSelectedPosition reads the
     * old value as an index, so it must stay valid for the current list.
     */
    private var mLeftSelectedPosition: Int = 0
    private lateinit var mLeftAdapter: EwCategoryAdapter

    private var mRightList = ArrayList<Goods>()
    /**
     * Page size sent to the server. A reply with fewer items than this is taken as the last page.
     */
    private var mPageCount: Int = 10
    /**
     * Zero-based goods page; 0 means the right list is replaced rather than appended to.
     */
    private var mPageNo: Int = 0
    private lateinit var mRightAdapter: GoodsAdapter

    /**
     * Stays -1 until resetData runs, which makes onTabSelected ignore the selections TabLayout
     * fires while the tabs are still being added.
     */
    private var mCurrentEwCategoryId = -1 //当前分类ID

    private var mIsFirst = true
    /**
     * Category passed in by the caller; it decides which tab starts selected.
     */
    private lateinit var mEwCategoryObj: EwCategory //当前分类

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with the unregister in onDestroy; handleBusEvent only receives
        // events between the two.
        EventBus.getDefault().register(this)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_shop_category)

        initView()
        initEvent()

        // The load layout stays up until the top-level category request returns.
        MyFun.showLoadLayout(vLoadLayout)
        getEwCategoryList()
        MyKtFun().getEwShopCartCount(this, vCartBtn)
    }

    fun initView() {
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        // The launching intent must carry a serializable EwCategory under "EwCategoryObj"; without
        // it the cast fails and the screen cannot open.
        mEwCategoryObj = intent.getSerializableExtra("EwCategoryObj") as EwCategory

        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        mLeftAdapter = EwCategoryAdapter(this, mLeftList)
        vLeftRv.layoutManager = LinearLayoutManager(this)
        vLeftRv.adapter = mLeftAdapter

        mRightAdapter = GoodsAdapter(this, mRightList)
        // The adapter needs these two views before any add-to-cart click, because they are the
        // start and end points of its fly-to-cart animation.
        mRightAdapter.setCartView(vLayout, vCartImage)
        mRightAdapter.setEnableLoadMore(true)
        vRightRv.layoutManager = LinearLayoutManager(this)
        vRightRv.adapter = mRightAdapter

        // Pull-up on the outer layout starts off. getEwCategoryGoodsList turns it on only once the
        // current child's goods are fully loaded, so the user cannot skip ahead early.
        vRefreshLayout.setEnableLoadMore(false)

        // Defers measuring the cart button until it has been laid out; onGlobalLayout removes this
        // listener after the first call.
        vCartBtn.viewTreeObserver.addOnGlobalLayoutListener(this)

        vSearchBtn.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack))
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vSearchBtn.setOnClickListener(this)

        vTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Takes the new category id from the tab tag, resets the left selection to 0 and
            // requests that tab's children. The left list is replaced only after the reply, so the
            // reset keeps setLeftSelectedPosition from indexing past the end of a shorter new
            // list.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (mCurrentEwCategoryId != -1) {
                    mCurrentEwCategoryId = tab!!.tag as Int
                    if (currentIndex != -1) {
                        mLeftSelectedPosition = 0
                        mLoadingRedDialog.show()
                        getChildEwCategoryList()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        mLeftAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, pos: Int) {
                mLoadingRedDialog.show()
                setLeftSelectedPosition(pos)
                // Scrolls the tapped row toward the middle of the left list. The goods request
                // itself is started by setLeftSelectedPosition.
                MyFun.moveToMiddle(vLeftRv, pos)
            }
        })

        // Paging inside one child category: each load-more asks for the next page.
        // onGoodsPageFailed undoes the increment if that request fails.
        mRightAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPageNo++
                getEwCategoryGoodsList()
            }
        }, vRightRv)
        // Opens the goods detail screen for the tapped goods, identified by its GoodsId.
        mRightAdapter.setOnItemClickListener { adapter, view, position ->
            val goods: Goods = mRightList[position]
            val intent = Intent(this, EwGoodsDetailActivity::class.java)
            intent.putExtra("GoodsId", goods.GoodsId)
            startActivity(intent)
        }

        // The outer refresh layout is used to step between child categories rather than to reload:
        // pull-up moves to the next child, pull-down to the previous one. Both finish at once
        // because the new goods arrive through setLeftSelectedPosition.
        vRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (mLeftSelectedPosition + 1 < mLeftList.size) {
                    setLeftSelectedPosition(mLeftSelectedPosition + 1)
                    MyFun.moveToMiddle(vLeftRv, mLeftSelectedPosition)
                }
                refreshLayout.finishLoadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (mLeftSelectedPosition > 0) {
                    setLeftSelectedPosition(mLeftSelectedPosition - 1)
                    MyFun.moveToMiddle(vLeftRv, mLeftSelectedPosition)
                }
                refreshLayout.finishRefresh()
            }
        })
    }

    /**
     * Linear search for the tab index of mCurrentEwCategoryId; returns -1 when no top-level
     * category has that id, for example before the list has loaded.
     */
    private val currentIndex: Int
        get() {
            val count = mEwCategoryList.size
            for (i in 0 until count) {
                if (mEwCategoryList[i].EwCategoryId == mCurrentEwCategoryId) {
                    return i
                }
            }
            return -1
        }

    /**
     * Moves the highlight from the old row to pos, then reloads goods from page 0 for the new
     * child. Calling it with the current position, as getChildEwCategoryList does, clears and then
     * sets the same row, which leaves it selected. An empty left list returns before any goods
     * request.
     */
    private fun setLeftSelectedPosition(pos: Int) {
        if (mLeftList.size == 0) {
            return
        }

        mLeftList[mLeftSelectedPosition].isSelect = false
        mLeftAdapter.notifyItemChanged(mLeftSelectedPosition)
        mLeftList[pos].isSelect = true
        mLeftAdapter.notifyItemChanged(pos)
        mLeftSelectedPosition = pos

        // Stays off until the new child's last goods page arrives.
        vRefreshLayout.setEnableLoadMore(false)
        //加载新数据
        mPageNo = 0
        getEwCategoryGoodsList()
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.vBackBtn -> finish()
            R.id.vSearchBtn -> startActivity(Intent(this, EwSearchActivity::class.java))
        }
    }

    /**
     * Builds one tab per top-level category and then selects the one passed in by the caller.
     * TabLayout selects tab 0 by itself as the first tab is added. That event happens while
     * mCurrentEwCategoryId is still -1, so onTabSelected ignores it.
     */
    private fun resetData() {
        val count = mEwCategoryList.size
        for (i in 0 until count) {
            vTab.addTab(vTab.newTab().setText(mEwCategoryList[i].Name).setTag(mEwCategoryList[i].EwCategoryId))
            val tab = vTab.getTabAt(i) ?: continue
            val tabView = getTabView(mEwCategoryList[i])
            mTabViewList.add(tabView)
            tab.customView = tabView
        }

        mCurrentEwCategoryId = mEwCategoryObj.EwCategoryId
        // Tab 0 is already selected, so selecting it again would not fire onTabSelected; its
        // children are therefore requested directly. mIsFirst keeps this direct load to one time.
        if (currentIndex == 0 && mIsFirst) {
            mIsFirst = false
            getChildEwCategoryList() //加载TabLayout的第0个Tab的子分类
        } else {
            // The delay lets the new tabs settle before selecting. If the caller's id is not among
            // the tabs, getTabAt(-1) returns null and no tab is selected.
            vTab.postDelayed({
                vTab.getTabAt(currentIndex)?.select()
            }, 100)
        }
    }

    /**
     * Inflates the custom tab layout with the category's image (a blank placeholder while it
     * loads) and its name.
     */
    private fun getTabView(vEwCategoryObj: EwCategory): View {
        val view = LayoutInflater.from(activity(this)).inflate(R.layout.item_ew_shortcut_top, null)

        val vImage = view.findViewById<ImageView>(R.id.vImage)
        GlideLoadUtils.getInstance().glideLoad(this, vEwCategoryObj.Photo, vImage, R.mipmap.img_blank)

        val vText = view.findViewById<TextView>(R.id.vText)
        vText.text = vEwCategoryObj.Name

        return view
    }

    //获取顶部的一级分类
    private fun getEwCategoryList() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getEwCategoryList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["StorehouseId"] = MyApplication.mStorehouseId.toString()

        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_url", url)
        // Sends a POST with all parameters in the URL and no body. The reply must contain "error"
        // as a numeric string and "errorname". A non-zero error shows both in a toast and stops
        // there.
        val request = object : JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    val ewCategoryListStr = response.getString("EwCategoryList")
                    val ewCategoryList: List<EwCategory> =
                        GsonUtils.fromJson(ewCategoryListStr, object : TypeToken<List<EwCategory?>?>() {
                        }.type)
                    mEwCategoryList.clear()
                    mEwCategoryList.addAll(ewCategoryList)

                    resetData()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                // Without the top-level list the screen has nothing to show, so a network failure
                // closes it.
                finish()
            }) {
        }

        // 20-second timeout with one retry, the same policy used by the other two requests.
        request.retryPolicy = DefaultRetryPolicy(
            20 * 1000,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Requests the children of mCurrentEwCategoryId and replaces the left list with them. It then
     * reselects mLeftSelectedPosition, which both callers leave at 0, and that starts the goods
     * request for the first child.
     */
    private fun getChildEwCategoryList() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getChildEwCategoryList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["EwCategoryId"] = mCurrentEwCategoryId.toString()

        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_url", url)
        val request = object : JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    val ewCategoryListStr = response.getString("EwCategoryList")
                    val ewCategoryList: List<EwCategory> =
                        GsonUtils.fromJson(ewCategoryListStr, object : TypeToken<List<EwCategory?>?>() {
                        }.type)
                    mLeftList.clear()
                    mLeftList.addAll(ewCategoryList)

                    mLeftAdapter.notifyDataSetChanged()

                    setLeftSelectedPosition(mLeftSelectedPosition)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
            }) {}

        request.retryPolicy =
            DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Loads page mPageNo of goods for the selected child. It uses
     * mLeftList[mLeftSelectedPosition], so it needs a non-empty left list, which
     * setLeftSelectedPosition checks before calling here.
     */
    private fun getEwCategoryGoodsList() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getEwCategoryGoodsList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["EwCategoryId"] = mLeftList[mLeftSelectedPosition].EwCategoryId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()

        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_url", url)
        val request = object : JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        onGoodsPageFailed()
                        return@Listener
                    }

                    val goodsListStr = response.getString("GoodsList")
                    val goodsList: List<Goods> =
                        GsonUtils.fromJson(goodsListStr, object : TypeToken<List<Goods?>?>() {
                        }.type)
                    // With mPageCount 10, a reply of 7 goods ends adapter paging and enables
                    // pull-up to the next child. A reply of exactly 10 leaves paging open, so an
                    // empty page 1 may follow before the end is reached.
                    if (goodsList.size < mPageCount) {
                        mRightAdapter.loadMoreEnd()
                        vRefreshLayout.setEnableLoadMore(true)
                    } else {
                        mRightAdapter.loadMoreComplete()
                    }

                    // Page 0 replaces the whole list after a category change. Later pages are
                    // appended one item at a time, each with its own insert notification.
                    if (mPageNo == 0) {
                        mRightList.clear()
                        mRightList.addAll(goodsList)
                        mRightAdapter.notifyDataSetChanged()
                    } else {
                        for (goods in goodsList) {
                            mRightList.add(goods)
                            mRightAdapter.notifyItemInserted(mRightList.size - 1)
                        }
                    }

                    // At the first child the header says it is at the top and cannot refresh, and
                    // at the last child the footer says it is at the bottom. This matches the
                    // bounds checks in onRefresh and onLoadMore.
                    if (mLeftSelectedPosition == 0) {
                        vHeader.setRefreshEnd(true)
                        vHeader.setTitle("已经到顶了")
                        vHeader.hideIcon()
                    } else {
                        vHeader.setRefreshEnd(false)
                        vHeader.showIcon()
                    }
                    if (mLeftSelectedPosition + 1 == mLeftList.size) {
                        vFooter.setRefreshEnd(true)
                        vFooter.setTitle("已经到底了")
                        vFooter.hideIcon()
                    } else {
                        vFooter.setRefreshEnd(false)
                        vFooter.showIcon()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
                onGoodsPageFailed()
            }) {
        }

        request.retryPolicy = DefaultRetryPolicy(
            20 * 1000,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Rolls a failed later page back so the next load-more requests the same page again. For
     * example, if page 2 fails, mPageNo returns to 1 and the adapter shows its retry state. A
     * failure on page 0 changes nothing.
     */
    private fun onGoodsPageFailed() {
        if (mPageNo > 0) {
            mPageNo--
            mRightAdapter.loadMoreFail()
        }
    }

    /**
     * Delivered on the main thread. Only act 21 is handled; it re-reads the cart count into
     * vCartBtn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            21 -> MyKtFun().getEwShopCartCount(this, vCartBtn)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops a pending show-the-cart task so it cannot touch views after the screen is gone.
        if (::timer.isInitialized) timer.cancel()
    }

    /******************购物车悬浮图标 */
    private var startY = 0F
    /**
     * Time of the last ACTION_UP that scheduled the show task; 0 until then.
     */
    private var upTime: Long = 0
    private lateinit var timer: Timer
    var mCartMoveDistance = 0
    var isShowFloatImage = true
    /**
     * Watches every touch before the child views get it and always passes it on, so scrolling and
     * clicks are unaffected. A move of more than 10 px between two events hides the cart button
     * once. Lifting the finger schedules it to reappear after 1 s, and a new touch within that
     * second cancels the pending reappearance.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {   //按下
                // upTime is only set together with creating timer, so while upTime is 0 this
                // difference is far above 1000 and the uninitialised timer is never touched.
                if (System.currentTimeMillis() - upTime < 1000) timer.cancel()
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {   //滑动
                if (abs(startY - ev.y) > 10) {   //手指滑动超过10像素，认为是滑动了一段距离（否则直接点击，不会位移）
                    if (isShowFloatImage) {
                        MyKtFun().hideFloatImage(mCartMoveDistance, vCartBtn) //隐藏掉
                        isShowFloatImage = false
                    }
                }
                // The threshold compares consecutive move events, not distance from the first
                // touch. For example, several 4 px steps never hide the button.
                startY = ev.y
            }
            MotionEvent.ACTION_UP -> {   //抬起
                if (!isShowFloatImage) { //图标已隐藏时，1秒后自动显示
                    upTime = System.currentTimeMillis()
                    if (::timer.isInitialized) timer.cancel()
                    timer = Timer()
                    timer.schedule(FloatTask(), 1000)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Example: with a 1080 px screen, a right edge at 1040 and a width of 120, the distance is
     * 1080 − 1040 + 60 = 100. That distance is passed to both hideFloatImage and showFloatImage.
     */
    override fun onGlobalLayout() {
        //屏幕宽度 - 购物车按钮右边界 + 按钮一半宽度
        mCartMoveDistance = MyKtFun().getScreenWidth(this) - vCartBtn.right + vCartBtn.width / 2
        Log.i("hjk_log", "$mCartMoveDistance")
        // Runs once; later layout passes keep the first measurement.
        vCartBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * One-shot task run on the Timer's background thread. The view change and flag reset are
     * posted to the UI thread.
     */
    inner class FloatTask : TimerTask() {
        override fun run() {
            runOnUiThread {
                isShowFloatImage = true
                MyKtFun().showFloatImage(mCartMoveDistance, vCartBtn)
                // Cancelling after the single run lets the Timer's thread end.
                timer.cancel()
            }
        }
    }

    /****************Adapter */
    class EwCategoryAdapter(val context: Context, val data: List<EwCategory>) :
        BaseRecyclerAdapter<EwCategory>(context, data) {
        /**
         * Highlights the row whose isSelect is set, using primary text on white, and shows all
         * other rows as black text on the background colour. setLeftSelectedPosition keeps exactly
         * one row flagged.
         */
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: EwCategory) {
            val vSortText = holder.getTextView(R.id.cartegory_sort_text)
            vSortText.text = item.Name
            if (item.isSelect) {
                vSortText.setTextColor(context.resources.getColor(R.color.colorPrimary))
                vSortText.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            } else {
                vSortText.setTextColor(context.resources.getColor(R.color.colorBlack))
                vSortText.setBackgroundColor(context.resources.getColor(R.color.colorBackground))
            }
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_category
        }
    }

    /**
     * Goods rows for the right list, using the item_ew_category_goods layout set in init.
     */
    class GoodsAdapter(val context: Context, data: List<Goods>) :
        BaseQuickAdapter<Goods, BaseViewHolder>(data) {
        override fun convert(
            helper: BaseViewHolder,
            item: Goods
        ) {
            val vImage: ImageView = helper.getView(R.id.vImage)
            Glide.with(context).load(item.MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vImage)
            helper.setText(R.id.vGoodsName, item.Name).setText(R.id.vPrice, "￥" + item.Price)
            val vAddBtn = helper.getView<ImageView>(R.id.vAddBtn)
            // Each bind creates a new dialog for that row's add button, and only that button's
            // click shows it.
            val dialog = LoadingRedDialog(context)
            vAddBtn.setOnClickListener {
                dialog.show()
                // Adds the goods to the cart. When the callback returns it closes the dialog and
                // animates from the add button toward the cart image inside the parent view given
                // to setCartView.
                MyFun.insGoodsCart(context, item.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
                    override fun callback() {
                        dialog.dismiss()
                        AnimUtil.addToCart(context, vParentView, vCardImage, vAddBtn)
                    }
                })
            }
        }

        private lateinit var vParentView: ViewGroup
        private lateinit var vCardImage: View
        /**
         * Must be called before any add-to-cart click, since both fields are lateinit; initView
         * calls it right after creating the adapter.
         */
        fun setCartView(vParentView: ViewGroup, vCardImage: View) {
            this.vParentView = vParentView
            this.vCardImage = vCardImage

        }

        /**
         * Passes the row layout through the base adapter's mLayoutResId, because only data goes to
         * the constructor.
         */
        init {
            mLayoutResId = R.layout.item_ew_category_goods
        }
    }
}
