/*
 * Builds a home page as one vertical multi-type list: a carousel, a paged shortcut grid, optional
 * brand and choice pagers, one block per category, a category tab bar, and a goods grid laid out
 * two per row. getHomeMsg fetches the sections, rebuilds mHomeList and then calls
 * getQjbSearchList, which appends goods rows for the current mCategoryId and mPageNo.
 * Pull-to-refresh, tab selection and load-more each reset or advance those two fields before
 * asking the server again. QjbHomeAdapter binds each HomeItem by its type and uses its isLoad flag
 * so the paged sections are built once per home reload; the small page adapters each show one
 * slice of a shared list. Scroll events post to mHandler, which fades the header background and
 * tints the pay-code icon according to the scroll offset.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.bgabanner.BGABanner

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.CycleImage
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbBrand
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.entity.QjbChoice
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.entity.Shortcut
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.argbEvaluator
import com.zendatra.bjt.learn.resDrawable
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.HeaderAndFooterWrapper
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.QjbBrandActivity
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity
import com.zendatra.bjt.qjbactivity.QjbSearchActivity
import com.zendatra.bjt.qjbactivity.QjbSearchResultActivity
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.tkactivity.BarcodePayActivity
import com.zendatra.bjt.tkactivity.UserPayActivity
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnMultiListener
import com.zhouwei.indicatorview.CircleIndicatorView

import java.util.ArrayList
import java.util.HashMap

import kotlin.math.ceil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

/**
 * initEvent calls requireView, so onLazyInitView must run after onCreateView has returned a view;
 * the view fields are filled in onCreateView and the requests and listeners start in
 * onLazyInitView.
 */
class QjbHomeFragment : BaseMainFragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener
{
    private lateinit var mSearchBtn: TextView
    private lateinit var mSearchLayout: RelativeLayout //头部
    private lateinit var mLoadLayout: RelativeLayout
    private lateinit var mRefreshLayout: SmartRefreshLayout //下拉刷新
    private lateinit var mHomeRv: MyRecyclerView
    private lateinit var mHomeAdapter: QjbHomeAdapter
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    private lateinit var vBackBtn: ImageView
    private lateinit var vPayCodeBtn: ImageView

    // Shapes the scroll fraction before it is used to blend the pay-code icon colour, so the tint
    // changes slowly near both ends of the header range.
    private val adInterpolator = AccelerateDecelerateInterpolator()
    // The adapter is built on this same list object, so clearing it or adding to it and then
    // calling notifyDataSetChanged is how every section reaches the screen.
    private val mHomeList = ArrayList<HomeItem>()
    // Category sent with every goods request; each home reload sets it to the first tab's id, and
    // selectTab replaces it.
    private var mCategoryId: Int = 0
    // Zero-based goods page; 0 makes the goods reply clear mGoodsList first, load-more increments
    // it, and a failed goods request steps it back.
    private var mPageNo: Int = 0
    // Holds every goods page loaded so far for the current category; the whole list is regrouped
    // into two-item rows after each reply.
    private var mGoodsList = ArrayList<QjbGoods>()
    // Page size sent to the server; a reply shorter than this ends load-more.
    private var mPageCount = 10
    // Starts true, so the first scroll event inside the header range tints the icon; outside the
    // range it lets the full tint be applied once instead of on every event.
    private var mIsScrollOverHeight = true //当前滚动距离是否超过头部高度  true大于  false小于

    /**
     * 处理滑动距离，动态设置标题顶部的颜色,
     * 刷新图标的颜色等。
     */
    internal var mHandler: Handler = Handler(Handler.Callback { msg ->
        val distance = mHomeRv.computeVerticalScrollOffset()
        // Every scroll event posts message 1; the callback ignores the message content and reads
        // the list's current vertical offset, comparing it with a 150dp header height converted to
        // pixels.
        val headerHeight = MyComonFunction.dip2px(context, 150f)
        val ktFun = MyKtFun()

        // At the top of the list the bar shows its gradient drawable instead of a plain colour.
        if (distance <= 0)
        {
            mSearchBtn.alpha = 0.9f
            mSearchLayout.setBackgroundResource(R.drawable.gradient_shap)
        }
        else if (distance > 0 && distance <= headerHeight)
        {
            // per is the share of the header scrolled past; with headerHeight 450 and distance
            // 225, per is 0.5 and the background becomes white with alpha 127.
            val per = distance.toFloat() / headerHeight
            mSearchBtn.alpha = (0.9 + 0.4 * per).toFloat()
            mSearchLayout.setBackgroundColor(Color.argb((255 * per).toInt(), 255, 255, 255))
        }
        else
        {
            // Past the header the bar is fully opaque white.
            mSearchBtn.alpha = 1f
            mSearchLayout.setBackgroundColor(Color.argb(255, 255, 255, 255))
        }

        // Inside the range the tint is recomputed on every event: distance / headerHeight goes
        // through the interpolator, and argbEvaluator blends from white at 0 towards 0xff2c2c2c at
        // 1. Clearing the flag lets the branch below run once when the offset leaves the range.
        if (distance in 0..headerHeight)
        {
            mIsScrollOverHeight = false
            val fraction = adInterpolator.getInterpolation(distance.toFloat() / headerHeight)
            val intEvaluate = argbEvaluator.evaluate(fraction, Color.WHITE, 0xff2c2c2c.toInt()) as Int
            val drawable = resDrawable(R.mipmap.home_titlebar_qrcode_new_with_skin)
            val light = ColorStateList.valueOf(intEvaluate)
            vPayCodeBtn.setImageDrawable(ktFun.tintDrawable(drawable, light))

        }
        else if (!mIsScrollOverHeight)
        {

            // Once the offset leaves 0..headerHeight, the icon gets the end colour once; the flag
            // blocks repeat work until the offset comes back into range.
            mIsScrollOverHeight = true
            // The accelerate-decelerate curve maps 1 to 1, so this always yields 0xff2c2c2c.
            val fraction = adInterpolator.getInterpolation(1f)
            val intEvaluate = argbEvaluator.evaluate(fraction, Color.WHITE, 0xff2c2c2c.toInt()) as Int
            val drawable = resDrawable(R.mipmap.home_titlebar_qrcode_new_with_skin)
            val light = ColorStateList.valueOf(intEvaluate)
            vPayCodeBtn.setImageDrawable(ktFun.tintDrawable(drawable, light))

        }
        // Returning true marks the message as handled by this callback.
        true
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // BaseMainFragment ends this registration when the view is destroyed.
        EventBus.getDefault().register(this)//注册get,post
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_qjb_home, container, false)

        initView(view)

        return view
    }

    private fun initView(view: View)
    {
        initialView(view)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?)
    {
        super.onLazyInitView(savedInstanceState)

        // The dialog is reassigned here, before initData, so the requests started below dismiss
        // this instance.
        mLoadingRedDialog = LoadingRedDialog(activity)

        // The home request starts before initEvent registers listeners; Volley delivers its reply
        // later on the main thread, so the refresh and load-more listeners are in place by the
        // time the reply is handled.
        initData()
        initEvent()
    }

    private fun initialView(root: View)
    {
        //控件的获取
        mLoadingRedDialog = LoadingRedDialog(activity)
        mLoadLayout = root.findViewById(R.id.vLoadLayout)
        mSearchLayout = root.findViewById(R.id.vSearchLayout)
        mSearchBtn = root.findViewById(R.id.vSearchBtn)

        mRefreshLayout = root.findViewById(R.id.refreshLayout)
        // The adapter gets mHomeList itself and this fragment, so its tab listener can call
        // selectTab.
        mHomeAdapter = QjbHomeAdapter(activity as Context, mHomeList, this)
        mHomeAdapter.setEnableLoadMore(true)

        mHomeRv = root.findViewById(R.id.vHomeRv)
        // Tells the RecyclerView that adapter changes do not alter its own size, so it skips
        // re-measuring itself on each change.
        mHomeRv.setHasFixedSize(true)
        mHomeRv.layoutManager = LinearLayoutManager(context)
        mHomeRv.adapter = mHomeAdapter
        mHomeAdapter.openLoadAnimation() //加载的动画


        vBackBtn = root.findViewById(R.id.vBackBtn)
        vPayCodeBtn = root.findViewById(R.id.vPayCodeBtn)


        mSearchLayout.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0);//适配刘海屏，将内容放到状态栏下边


        MyFun.showLoadLayout(mLoadLayout)


    }

    // Only the home request starts here; the first goods page follows only from a successful home
    // reply.
    fun initData()
    {
        getHomeMsg()

    }

    private fun initEvent()
    {
        mSearchBtn.setOnClickListener(this)
        mRefreshLayout.setOnRefreshListener {
            getHomeMsg()
        }
        // This listener resets mPageNo before reloading, so the goods request chained after the
        // home reply asks for page 0 and clears mGoodsList.
        mRefreshLayout.setOnRefreshListener {
            mPageNo = 0
            getHomeMsg()
        }
        // Of all these callbacks, only onHeaderMoving does anything: it fades the search bar while
        // the refresh header is pulled.
        mRefreshLayout.setOnMultiListener(object : OnMultiListener
        {
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int)
            {

                // The bar fades five times faster than the pull: percent 0.1 gives alpha 0.5, and
                // any percent of 0.2 or more hides it.
                mSearchLayout.alpha = 1 - Math.min(percent * 5, 1f)
            }

            override fun onHeaderReleased(header: RefreshHeader?, headerHeight: Int, extendHeight: Int)
            {

            }

            override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, extendHeight: Int)
            {

            }

            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean)
            {

            }

            override fun onFooterMoving(footer: RefreshFooter?, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, extendHeight: Int)
            {

            }

            override fun onFooterReleased(footer: RefreshFooter?, footerHeight: Int, extendHeight: Int)
            {

            }

            override fun onFooterStartAnimator(footer: RefreshFooter?, footerHeight: Int, extendHeight: Int)
            {

            }

            override fun onFooterFinish(footer: RefreshFooter?, success: Boolean)
            {

            }

            override fun onRefresh(refreshLayout: RefreshLayout)
            {

            }

            override fun onLoadMore(refreshLayout: RefreshLayout)
            {

            }

            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState)
            {

            }

        })
        mHomeRv.addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
            {
                super.onScrolled(recyclerView, dx, dy)
                // Each scroll step, however small, posts one message; the handler then reads the
                // offset itself.
                mHandler.sendEmptyMessage(1)
            }
        })
        //加载更多的监听
        mHomeAdapter.setOnLoadMoreListener({
            // The page is advanced before the request, and the error listener of getQjbSearchList
            // steps it back so the next attempt asks for the same page.
            mPageNo++
            getQjbSearchList()
        }, requireView().findViewById(R.id.vSearchRv))

        vBackBtn.setOnClickListener(this)
        vPayCodeBtn.setOnClickListener(this)



    }

    /**
     * 首页的信息
     *
     */
    private fun getHomeMsg()
    {

        // getUrl turns the map into the request URL; the POST body is null, so every parameter
        // travels in the URL.
        val map = HashMap<String, String>()
        map["c"] = "Custom"
        map["a"] = "getHomeMsg"
        map["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(map)

        Log.i("HJK-LOG", url)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()//关闭加载框
                mRefreshLayout.finishRefresh() //结束加载
                try
                {
                    val error = Integer.parseInt(response.getString("error"))
                    val errorName = response.getString("errorname")

                    // A nonzero error shows the code followed by the name, for example 3 and "x"
                    // become "3x", and leaves mHomeList as it was.
                    if (error != 0)
                    {
                        Toast.makeText(activity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // Clearing the list and calling setLoad(false) together let the adapter's
                    // paged sections rebuild from the new data on their next bind.
                    mHomeList.clear() //清空原来的
                    mHomeAdapter.setLoad(false)
                    //设置轮播图
                    var cycleImageList = GsonUtils.fromJson<List<CycleImage>>(response.getString("CycleImageList"), object : TypeToken<List<CycleImage>>() {}.type)
                    // The order of these adds is the order on screen: carousel, shortcuts, brand
                    // if enabled, choice if enabled, one row per category, the tab bar, and then
                    // the goods rows.
                    mHomeList.add(HomeItem(cycleImageList, QjbHomeAdapter.TYPE_CYCLE_IMAGE))
                    // shortcutlist
                    var shortcutList = GsonUtils.fromJson<List<Shortcut>>(response.getString("ShortcutList"), object : TypeToken<List<Shortcut>>() {}.type)
                    mHomeList.add(HomeItem(shortcutList, QjbHomeAdapter.TYPE_SHORTCUT))
                    // Only the value 1 adds the brand section; getInt throws JSONException when
                    // the key is absent, which the catch below handles.
                    if (response.getInt("Pm_BrandShow") == 1)
                    {
                        //brand
                        val brandList = GsonUtils.fromJson<List<QjbBrand>>(response.getString("BrandList"), object : TypeToken<List<QjbBrand>>() {}.type)
                        mHomeList.add(HomeItem(brandList, QjbHomeAdapter.TYPE_BRAND))
                    }
                    if (response.getInt("Pm_SpecialShow") == 1)
                    {
                        //choice
                        val choiceList = GsonUtils.fromJson<List<QjbChoice>>(response.getString("ChoiceList"), object : TypeToken<List<QjbChoice>>() {}.type)
                        mHomeList.add(HomeItem(choiceList, QjbHomeAdapter.TYPE_CHOICE))
                    }
                    var categoryList = GsonUtils.fromJson<List<QjbCategory>>(response.getString("CategoryList"), object : TypeToken<List<QjbCategory>>() {}.type)
                    //添加分类
                    for (i in categoryList.indices)
                    {
                        var category = categoryList[i]
                        mHomeList.add(HomeItem(category, QjbHomeAdapter.TYPE_CATEGORY))
                    }



                    //tab
                    var tabCategoryList = GsonUtils.fromJson<List<QjbCategory>>(response.getString("QjbCategoryList"), object : TypeToken<List<QjbCategory>>() {}.type)


                    // QjbCategoryList must hold at least one entry: index 0 picks the category
                    // whose goods load first after each home reload.
                    mCategoryId = tabCategoryList[0].CategoryId

                    // The tab row carries its list inside a map under "TabItemList"; convert reads
                    // it back from the same key.
                    val map = HashMap<String, Any>()
                    map["TabItemList"] = tabCategoryList
                    mHomeList.add(HomeItem(map, QjbHomeAdapter.TYPE_TAB))

                    // The goods request reuses the current mPageNo, which is 0 on first load and
                    // after a refresh; its own reply appends the goods rows and notifies again.
                    getQjbSearchList()//获取商品列表
                    mHomeAdapter.notifyDataSetChanged() //通知刷新

                }
                catch (e: JSONException)
                {
                    e.printStackTrace()
                }
            },

            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()//关闭加载框
                mRefreshLayout.finishRefresh() //结束加载
                MyFun.hideLoadLayout(mLoadLayout)
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // Volley's policy here gives a 20 s first timeout and one retry; with multiplier 1 the
        // retry's timeout grows by 20000 × 1, so the second attempt waits up to 40 s.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        // The request goes onto the queue shared through MyApplication, which runs it and calls
        // back on the main thread.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    // Called from the tab bar's listener; because mPageNo becomes 0, the goods reply clears
    // mGoodsList before adding the new category's first page.
    fun selectTab(vCategoryId: Int)
    {
        mLoadingRedDialog.show()//加载对话框
        mPageNo = 0//页码归零
        mCategoryId = vCategoryId
        getQjbSearchList()
    }


    //获取商品的信息
    private fun getQjbSearchList()
    {
        // c and a select the server action; PageNo, PageCount and CategoryId come from the
        // fragment's fields at the moment of the call.
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getQjbSearchList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        map["CategoryId"] = mCategoryId.toString()
        // Unlike getHomeMsg, this request passes its own base address to getUrl.
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", map)//接口
        Log.i("HJK-LOG", url)

        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss() //关闭加载框
                mRefreshLayout.finishRefresh() //结束加载
                try
                {
                    val error = Integer.parseInt(response.getString("error"))
                    val errorName = response.getString("errorname")

                    if (error != 0)
                    {
                        Toast.makeText(activity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // Page 0 starts a new list, whether from a refresh, a tab change or the first
                    // load; later pages add to it.
                    if (mPageNo == 0)
                    {
                        mGoodsList.clear()
                    }
                    var qjbGoodList = GsonUtils.fromJson<List<QjbGoods>>(response.getString("GoodsList"), object : TypeToken<List<QjbGoods>>() {}.type)

                    // With mPageCount 10, a reply of 7 ends load-more, while a reply of exactly 10
                    // keeps it open, so a category of exactly 10 goods needs one more, empty page
                    // before it ends.
                    if (qjbGoodList.size < mPageCount)
                    {
                        mHomeAdapter.loadMoreEnd()
                    }
                    else
                    {
                        mHomeAdapter.loadMoreComplete()
                    }
                    mGoodsList.addAll(qjbGoodList)  //加载更多
                    // Every goods row is removed and rebuilt from the full mGoodsList, so rows
                    // from earlier pages are not added twice.
                    MyFun.deleteHomeItemByType(mHomeList, QjbHomeAdapter.TYPE_QJB_GOODS)//删除TYPE_QJB_GOODS

                    //分商品详情 两个为一组
                    for (i in mGoodsList.indices)
                    {
                        // cnt is 1-based: a row is made at each even cnt holding items i-1 and i,
                        // and at the last item of an odd count holding that item alone; 5 goods
                        // give rows [0,1], [2,3] and [4].
                        val cnt = i + 1
                        if (cnt % 2 == 0 || cnt == mGoodsList.size)
                        {
                            val qjbGood = ArrayList<QjbGoods>()
                            if (cnt % 2 == 1)
                            {
                                qjbGood.add(mGoodsList[i])
                            }
                            else
                            {
                                qjbGood.add(mGoodsList[i - 1])
                                qjbGood.add(mGoodsList[i])
                            }
                            mHomeList.add(HomeItem(qjbGood, QjbHomeAdapter.TYPE_QJB_GOODS))//添加的是商品列表
                        }
                    }
                    mHomeAdapter.notifyDataSetChanged() //通知刷新
                    // The full-screen loading layout is first hidden once goods have been
                    // rendered. It was shown in initialView, so the first screen stays covered
                    // until the goods arrive or the home request fails.
                    MyFun.hideLoadLayout(mLoadLayout) //隐藏放在刷新之后

                }
                catch (e: JSONException)
                {
                    e.printStackTrace()
                }
            },

            Response.ErrorListener {
                mLoadingRedDialog.dismiss() //关闭加载框
                mRefreshLayout.finishRefresh() //结束加载
                // Undoes the increment made by load-more; at page 0 there is nothing to undo.
                if (mPageNo > 0)
                {
                    mPageNo--
                }
                // Tells the adapter that loading failed, so the load-more footer shows the failure
                // state instead of ending.
                mHomeAdapter.loadMoreFail()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }


    override fun onClick(v: View)
    {
        when (v.id)
        {
            R.id.vSearchBtn ->
            {
                val intent = Intent(activity, QjbSearchActivity::class.java)
                // The non-null assertion throws if the fragment is no longer attached when the
                // click arrives.
                activity!!.startActivity(intent)
            }
            R.id.vBackBtn -> //返回键
            {
                activity!!.finish()
            }
            R.id.vPayCodeBtn -> //付款二维码
            {
                /*
                    用户登录即可付款，不必验证手机号
                 */
                if (MyApplication.mUserId == 0)
                {
                    // A user id of 0 is read as no signed-in user, so the login screen opens
                    // instead of the pay screen.
                    MyFun.getLogin(activity) //打开登录界面
                }
                else
                {
                    val intent = Intent(activity, BarcodePayActivity::class.java)
                    startActivity(intent)
                }

            }
        }
    }

    // The data list is the fragment's mHomeList, and each HomeItem's type picks both the layout
    // and the branch in convert.
    class QjbHomeAdapter(val context: Context, data: List<HomeItem>, fragment: QjbHomeFragment)
        : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data)
    {

        private var mGoodsWrapper: HeaderAndFooterWrapper<QjbGoods>? = null
        private var isLoad = false //是否加载过
        private var isLoadNewLayout = false
        val fragment: QjbHomeFragment

        /**
         * Each type id is tied to a layout; an item whose type has no layout here has nothing to
         * inflate.
         */
        init
        {
            this.fragment = fragment
            addItemType(TYPE_CYCLE_IMAGE, R.layout.item_qjb_home_cycle_image)
            addItemType(TYPE_SHORTCUT, R.layout.item_qjb_shortcut_vp)
            addItemType(TYPE_NEW_GOODS, R.layout.item_qjb_new_layout)
            addItemType(TYPE_BRAND, R.layout.item_qjb_brand)
            addItemType(TYPE_CHOICE, R.layout.item_qjb_choice)
            addItemType(TYPE_CATEGORY, R.layout.item_qjb_category)
            addItemType(TYPE_TAB, R.layout.item_qjb_home_tab)//设置tab的样式
            addItemType(TYPE_QJB_GOODS, R.layout.item_qjb_search_goods)
        }


        /**
         * getHomeMsg calls this with false after each reload so the guarded sections are rebuilt
         * from the new data.
         */
        fun setLoad(load: Boolean)
        {
            isLoad = load
        }

        /**
         * Dispatches on the holder's view type, which BaseMultiItemQuickAdapter takes from the
         * item's type.
         */
        override fun convert(helper: BaseViewHolder, item: HomeItem)
        {
            when (helper.itemViewType)
            {
                TYPE_SEARCH ->
                {
                }
                TYPE_TAB ->
                {

                    // isLoad is set by the first bind of the tab row and cleared on each home reload. From then
                    // on, the carousel, shortcut, brand and choice rows return early when rebound.
                    // This keeps their pagers, banners and tab listener from being rebuilt or
                    // added again each time they scroll back into view.
                    if (!isLoad)
                    {


                        isLoad = true
                        // The cast matches the HashMap<String, Any> that getHomeMsg builds for
                        // this row.
                        val map = item.ItemData as HashMap<String, Any>
                        val tabItemList = map["TabItemList"] as List<QjbCategory>

                        val tab = helper.getView<TabLayout>(R.id.tab)

                        //避免重复添加
                        if (tab.tabCount == 0)
                        {
                            // Tabs are added only when the bar is empty; each tab's tag holds its
                            // CategoryId, which the listener reads back on selection.
                            for (i in tabItemList.indices)
                            {

                                tab.addTab(tab.newTab().setText(tabItemList[i].CategoryName).setTag(tabItemList[i].CategoryId))//设置Tab
                            }
                        }
                        // Clearing first leaves exactly one selection listener on the bar, however
                        // many times this branch runs.
                        tab.clearOnTabSelectedListeners()
                        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener
                        {
                            override fun onTabSelected(tab: TabLayout.Tab?)
                            {


                                //选择的tab改变
                                val tag = tab?.tag as Int
                                // Selecting a tab reloads goods for that category from page 0;
                                // reselecting the same tab does nothing.
                                fragment.selectTab(tag)

                            }

                            override fun onTabUnselected(unselectedTab: TabLayout.Tab?)
                            {
                            }

                            override fun onTabReselected(reselectedTab: TabLayout.Tab?)
                            {
                            }
                        })
                    }
                }
                TYPE_CYCLE_IMAGE ->
                {
                    if (isLoad)
                    {
                        return
                    }
                    // Only the image URLs go to the banner; the rest of each CycleImage is not
                    // used.
                    val imageList = item.ItemData as List<CycleImage>
                    val mCycleImages = ArrayList<String>()
                    for (i in imageList.indices)
                    {
                        mCycleImages.add(imageList[i].CycleImage)
                    }
                    val banner = helper.getView<BGABanner>(R.id.home_banner)

                    banner.setAdapter(BGABanner.Adapter<ImageView, String> { bgaBanner, itemView, model, position ->
                        RequestOptions().placeholder(R.mipmap.img_blank)
                        // Each banner page loads its URL with Glide, showing img_blank until the
                        // image arrives.
                        Glide.with(mContext).load(model).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(itemView)
                    })
                    // The second argument is null, so no tip text is set for the pages.
                    banner.setData(mCycleImages, null)
                }
                TYPE_SHORTCUT ->
                {
                    if (isLoad)
                    {
                        return
                    }
                    val viewPager = helper.getView<ViewPager>(R.id.vViewPager)//view pager
                    val iShortcutList = item.ItemData as List<Shortcut>//某一个分类的
                    val recyclerViewList = ArrayList<RecyclerView>()

                    // Ten shortcuts per page in a 5-column grid; 23 shortcuts give ceil(2.3) = 3
                    // pages, the last with 3 items.
                    val pageNum = ceil(1.0 * iShortcutList.size / 10).toInt()//分为多少页
                    for (i in 0 until pageNum)
                    {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_category_rv, viewPager, false) as RecyclerView
                        view.layoutManager = GridLayoutManager(context, 5)
                        // Every page gets the whole list plus its page index and size; the adapter
                        // works out which slice to show.
                        val adapter = QjbHomeShortcutAdapter(context, iShortcutList, i, 10)//一行5个，总体有两行
                        view.adapter = adapter
                        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener
                        {
                            override fun onItemClick(v: View, position: Int)
                            {
                                // Maps the in-page position back to the full list: position 4 on
                                // page 2 is index 24.
                                val index = position + i * 10//位置

                                // ShortcutIds 81, 82 and 83 each open a fixed screen; any other id
                                // opens search results titled with the shortcut's name.
                                when (iShortcutList[index].ShortcutId)
                                {
                                    81 ->
                                    {
                                        val intent = Intent(context, BarcodePayActivity::class.java)
                                        context.startActivity(intent)

                                    }
                                    82 ->
                                    {
                                        val intent = Intent(context, UserPayActivity::class.java)
                                        context.startActivity(intent)

                                    }
                                    83 ->
                                    {
                                        val intent = Intent(context, WebActivity::class.java)
                                        intent.putExtra("LoadUrl", "https://shop.example//take/index.php?c=ewangBk&a=getSystemUrl&z=[Field={{IntegralText}}]")
                                        context.startActivity(intent)
                                    }
                                    else ->
                                    {

                                        val intent = Intent(context, QjbSearchResultActivity::class.java)
                                        intent.putExtra("TitleTip", iShortcutList[index].ShortcutName)
                                        intent.putExtra("Name", "")
                                        context.startActivity(intent)

                                    }
                                }
                            }
                        })
                        recyclerViewList.add(view)
                    }

                    // The pager adapter holds the page views built above and only adds and removes
                    // them.
                    val homeViewPagerAdapter = HomeViewPagerAdapter(context, recyclerViewList)
                    viewPager.adapter = homeViewPagerAdapter
                    val mIndicatorView = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                    // A single page hides the indicator; any other page count shows it and links
                    // it to this pager.
                    if (pageNum == 1)
                    {
                        mIndicatorView.visibility = View.GONE
                    }
                    else
                    {
                        mIndicatorView.visibility = View.VISIBLE
                        mIndicatorView.setUpWithViewPager(viewPager)
                    }
                }
                TYPE_NEW_GOODS ->
                {
                    // No isLoad check guards this branch, so every bind builds a new adapter for
                    // the list.
                    val qjbGoods = item.ItemData as List<QjbGoods>
                    val recyclerView = helper.getView<RecyclerView>(R.id.vGoodsRv)
                    val adapter = QjbNewGoodsAdapter(context, qjbGoods)
                    recyclerView.adapter = adapter

                    //更多
                    val more = helper.getView<TextView>(R.id.vMoreBtn)
                    // The more button opens search results with Pm_New set to 1.
                    more.setOnClickListener(object : View.OnClickListener
                    {
                        override fun onClick(v: View?)
                        {
                            val intent = Intent(context, QjbSearchResultActivity::class.java)
                            intent.putExtra("TitleTip", "新品直供")
                            intent.putExtra("Name", "")
                            intent.putExtra("Pm_New", 1) //新品
                            context.startActivity(intent)
                        }
                    })


                }
                TYPE_BRAND ->
                {
                    if (isLoad)
                    {
                        return
                    }

                    val iBrandList = item.ItemData as List<QjbBrand>//某一个分类的

                    val viewPager = helper.getView<ViewPager>(R.id.vViewPager)//view pager

                    val recyclerViewList = ArrayList<RecyclerView>()

                    // Six brands per page in a 3-column grid, so two rows; 14 brands give 3 pages
                    // of 6, 6 and 2.
                    val iPageCount = 6
                    val pageNum = ceil(1.0 * iBrandList.size / iPageCount).toInt()//分为多少页
                    for (i in 0 until pageNum)
                    {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_category_rv, viewPager, false) as RecyclerView
                        view.layoutManager = GridLayoutManager(context, 3)
                        val adapter = QjbBrandAdapter(context, iBrandList, i, iPageCount)//一行3个，总体有两行
                        view.adapter = adapter
                        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener
                        {
                            override fun onItemClick(v: View, position: Int)
                            {
                                // position 1 on page 2 maps to brand index 13.
                                val index = position + i * iPageCount//位置
                                val intent = Intent(context, QjbBrandActivity::class.java)
                                intent.putExtra("BrandId", iBrandList[index].BrandId)
                                context.startActivity(intent)
                            }
                        })
                        recyclerViewList.add(view)
                    }

                    val homeViewPagerAdapter = HomeViewPagerAdapter(context, recyclerViewList)
                    viewPager.adapter = homeViewPagerAdapter



                    val mIndicatorView = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                    if (pageNum == 1)
                    {
                        mIndicatorView.visibility = View.GONE
                    }
                    else
                    {

                        mIndicatorView.visibility = View.VISIBLE
                        mIndicatorView.setUpWithViewPager(viewPager)

                    }

                    // This button opens the brand screen without a BrandId, unlike the grid items.
                    val moreBtn = helper.getView<ImageView>(R.id.vMoreBtn)
                    moreBtn.setOnClickListener(object : View.OnClickListener
                    {
                        override fun onClick(v: View?)
                        {
                            val intent = Intent(context, QjbBrandActivity::class.java)
                            context.startActivity(intent)
                        }
                    })


                }
                TYPE_CHOICE ->
                {
                    if (isLoad)
                    {
                        return
                    }

                    val iChoiceList = item.ItemData as List<QjbChoice>
                    val viewPager = helper.getView<ViewPager>(R.id.vViewPager)//view pager
                    val recyclerViewList = ArrayList<RecyclerView>()

                    // Four choices per page in a 2-column grid, so two rows; 9 choices give 3
                    // pages of 4, 4 and 1.
                    val iPageCount = 4
                    val pageNum = ceil(1.0 * iChoiceList.size / iPageCount).toInt()//分为多少页
                    for (i in 0 until pageNum)
                    {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_category_rv, viewPager, false) as RecyclerView
                        view.layoutManager = GridLayoutManager(context, 2)
                        val adapter = QjbHomeChoiceAdapter(context, iChoiceList, i, iPageCount)//一行2个，总体有两行
                        view.adapter = adapter
                        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener
                        {
                            override fun onItemClick(v: View, position: Int)
                            {
                                val index = position + i * iPageCount
                                val intent = Intent(context, QjbSearchResultActivity::class.java)
                                intent.putExtra("TitleTip", "奢侈品.专区")
                                intent.putExtra("Name", "")
                                // The search results screen gets the ChoiceId of the tapped item,
                                // found with the same page offset as the other grids.
                                intent.putExtra("ChoiceId", iChoiceList[index].ChoiceId)
                                context.startActivity(intent)
                            }
                        })
                        recyclerViewList.add(view)
                    }

                    val homeViewPagerAdapter = HomeViewPagerAdapter(context, recyclerViewList)
                    viewPager.adapter = homeViewPagerAdapter

                    val mIndicatorView = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                    if (pageNum == 1)
                    {
                        mIndicatorView.visibility = View.GONE
                    }
                    else
                    {

                        mIndicatorView.visibility = View.VISIBLE
                        mIndicatorView.setUpWithViewPager(viewPager)
                    }

                }
                TYPE_CATEGORY ->
                {

                    // Category rows are rebound on every bind; they are not guarded by isLoad.
                    val iQjbCategoryObj = item.ItemData as QjbCategory

                    val vCategoryImg = helper.getView<ImageView>(R.id.vCategoryImg)

                    // Both images use a relative path from the server joined to a fixed base
                    // address.
                    Glide.with(this.context)
                            .load("https://shop.example//qjb/" + iQjbCategoryObj.CategoryImg)
                            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(vCategoryImg)

                    val vCategoryTVImg = helper.getView<ImageView>(R.id.vCategoryTVImg)
                    Glide.with(this.context).load("https://shop.example//qjb/" + iQjbCategoryObj.CategoryTVImg).apply(RequestOptions()
                            .placeholder(R.mipmap.img_blank)).into(vCategoryTVImg)
                    // Only the second image is clickable; it opens search results filtered by this
                    // category.
                    vCategoryTVImg.setOnClickListener(object : View.OnClickListener
                    {
                        override fun onClick(v: View?)
                        {
                            val intent = Intent(context, QjbSearchResultActivity::class.java)
                            intent.putExtra("TitleTip", iQjbCategoryObj.CategoryName)
                            intent.putExtra("Name", "")
                            intent.putExtra("CategoryId", iQjbCategoryObj.CategoryId)
                            context.startActivity(intent)
                        }
                    })
                    val goodList = iQjbCategoryObj.GoodList
                    val recyclerView = helper.getView<RecyclerView>(R.id.vGoodsRv)
                    // A new layout manager and adapter are set on each bind, so a recycled holder
                    // always shows this category's goods.
                    recyclerView.layoutManager = GridLayoutManager(context, 2)
                    val adapter = QjbHomeCategoryGoodsAdapter(context, goodList)
                    recyclerView.adapter = adapter

                }
                TYPE_QJB_GOODS ->
                {
                    // Each row holds one or two goods, as grouped in getQjbSearchList; the first
                    // is always present.
                    val qjbGoodList = item.ItemData as ArrayList<QjbGoods>
                    val qjbGoods1 = qjbGoodList[0]

                    helper.setText(R.id.vGoodsNameText1, qjbGoods1.GoodsName)
                            .setText(R.id.vGoodsPriceText1, qjbGoods1.PresentPrice.toString() + "积分")
                            .setText(R.id.vOriginPriceText1, "零售价：" + qjbGoods1.MarketPrice.toString())
                            .setText(R.id.vBuyCountText1, "已兑换：" + qjbGoods1.St_BuyCount.toString())
                            .setText(R.id.vBeiTipText1, qjbGoods1.GiftDiscountId.toString() + "倍兑换")
                    val goodsPhoto1 = helper.getView<ImageView>(R.id.vGoodsPhoto1)
                    Glide.with(this.context)
                            .load("https://shop.example//qjb/" + qjbGoods1.GoodsOrigImg)
                            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(goodsPhoto1)

                    val cardView1 = helper.getView<CardView>(R.id.vGoodsCard1)

                    cardView1.setOnClickListener {
                        val intent = Intent(context, QjbGoodsDetailActivity::class.java)
                        intent.putExtra("GoodsId", qjbGoods1.GoodsId)
                        context.startActivity(intent)
                    }
                    val cardView2 = helper.getView<CardView>(R.id.vGoodsCard2)
                    // A two-item row fills the second card and sets its own click target; a
                    // one-item row hides it.
                    if (qjbGoodList.size == 2)
                    {
                        val qjbGoods2 = qjbGoodList[1]

                        helper.setText(R.id.vGoodsNameText2, qjbGoods2.GoodsName)
                                .setText(R.id.vGoodsPriceText2, qjbGoods2.PresentPrice.toString() + "积分")
                                .setText(R.id.vOriginPriceText2, "零售价：" + qjbGoods2.MarketPrice.toString())
                                .setText(R.id.vBuyCountText2, "已兑换：" + qjbGoods2.St_BuyCount.toString())
                                .setText(R.id.vBeiTipText2, qjbGoods2.GiftDiscountId.toString() + "倍兑换")
                        val goodsPhoto2 = helper.getView<ImageView>(R.id.vGoodsPhoto2)
                        Glide.with(this.context)
                                .load("https://shop.example//qjb/" + qjbGoods2.GoodsOrigImg)
                                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                                .into(goodsPhoto2)
                        cardView2.setOnClickListener {
                            val intent = Intent(context, QjbGoodsDetailActivity::class.java)
                            intent.putExtra("GoodsId", qjbGoods2.GoodsId)
                            context.startActivity(intent)
                        }
                        cardView2.visibility = View.VISIBLE
                    }
                    else
                    {
                        // INVISIBLE rather than GONE keeps the second card's space in the layout.
                        cardView2.visibility = View.INVISIBLE
                    }


                }
            }
        }

        /**
         * Serves prebuilt page views, so the pager never inflates anything itself.
         */
        class HomeViewPagerAdapter(val context: Context, val viewList: List<View>) : PagerAdapter()
        {

            override fun getCount(): Int
            {
                return viewList.size
            }

            override fun isViewFromObject(view: View, o: Any): Boolean
            {
                // instantiateItem returns the view itself, so identity tells whether a page's
                // object belongs to a view.
                return view === o
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any
            {
                // The page's view is added to the container on creation and removed again in
                // destroyItem.
                container.addView(viewList[position])

                return viewList[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any)
            {
                container.removeView(viewList[position])
            }
        }

        /**
         * These ids must match the types stored in each HomeItem; getHomeMsg and getQjbSearchList
         * use the same constants.
         */
        companion object
        {

            val TYPE_SEARCH = 1
            val TYPE_CYCLE_IMAGE = 2
            val TYPE_SHORTCUT = 3
            val TYPE_NEW_GOODS = 4
            val TYPE_BRAND = 5
            val TYPE_CHOICE = 6
            val TYPE_CATEGORY = 7
            val TYPE_TAB = 8
            private var TYPE_PRODUCER = 10
            val TYPE_QJB_GOODS = 9
        }
    }

    // Shows the slice from pageNo × pageCount up to the next page boundary or the end of data,
    // whichever comes first.
    internal class QjbHomeShortcutAdapter(val context: Context, val data: List<Shortcut>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<Shortcut>(context, data)
    {


        override fun getItemCount(): Int
        {
            // The last page shows the remainder: with 23 items and pageCount 10, pages 0 and 1
            // show 10, and page 2 shows 23 - 20 = 3.
            return if (data.size <= (pageNo + 1) * pageCount)
            {
                data.size - pageNo * pageCount
            }
            else
                pageCount
        }

        override fun getItemId(position: Int): Long
        {
            // Ids are positions in the full list, so equal shortcuts on different pages still get
            // different ids.
            return (position + pageNo * pageCount).toLong()
        }

        override fun getItemLayoutId(viewType: Int): Int
        {
            return R.layout.item_qjb_home_shortcut
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shortcut)
        {
            // The item is read from data at the page offset, so position 0 on page 1 shows
            // data[10].
            val index = position + pageNo * pageCount//index
            val tempShortcut = data[index]
            val vCategoryImage = holder.getView<ImageView>(R.id.vCategoryImage)
            // Shortcut images are loaded from ShortcutImage exactly as given, without the base
            // address the other images use.
            Glide.with(context)
                    .load(tempShortcut.ShortcutImage)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vCategoryImage)

            holder.setText(R.id.vCategoryName, tempShortcut.ShortcutName)


        }
    }

    //新品直供
    internal class QjbNewGoodsAdapter(val context: Context, val data: List<QjbGoods>) : BaseRecyclerAdapter<QjbGoods>(context, data)
    {


        override fun getItemLayoutId(viewType: Int): Int
        {
            return R.layout.item_qjb_new_goods
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbGoods)
        {
            holder.setText(R.id.vGoodsNameText, item.GoodsName)
                    .setText(R.id.vGoodsPriceText, item.PresentPrice.toString() + "积分")
                    .setText(R.id.vOriginPriceText, "零售价：" + item.MarketPrice.toString())
                    .setText(R.id.vBuyCountText, "已兑换：" + item.St_BuyCount.toString())

            val vGoodsPhoto = holder.getView<ImageView>(R.id.vGoodsPhoto)
            Glide.with(context)
                    .load("https://shop.example//qjb/" + item.GoodsOrigImg)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vGoodsPhoto)


            // Tapping a card opens the goods detail screen for that item's GoodsId.
            holder.getView<View>(R.id.vGoodsCard).setOnClickListener(object : View.OnClickListener
            { //设置监听，点击方法在下面。
                override fun onClick(v: View)
                {
                    val intent = Intent(context, QjbGoodsDetailActivity::class.java)
                    intent.putExtra("GoodsId", item.GoodsId)
                    context.startActivity(intent)
                }
            })
        }
    }

    // Binds goods inside a category block; unlike the new goods adapter, its cards set no click
    // listener.
    internal class QjbHomeCategoryGoodsAdapter(val context: Context, val data: List<QjbGoods>) : BaseRecyclerAdapter<QjbGoods>(context, data)
    {


        override fun getItemLayoutId(viewType: Int): Int
        {
            return R.layout.item_qjb_goods
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbGoods)
        {
            holder.setText(R.id.vGoodsNameText, item.GoodsName)
                    .setText(R.id.vGoodsPriceText, item.PresentPrice.toString() + "积分")
                    .setText(R.id.vOriginPriceText, "零售价：" + item.MarketPrice.toString())
                    .setText(R.id.vBuyCountText, "已兑换：" + item.St_BuyCount.toString())

            val vGoodsPhoto = holder.getView<ImageView>(R.id.vGoodsPhoto)

            Glide.with(context)
                    .load("https://shop.example//qjb/" + item.GoodsOrigImg)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vGoodsPhoto)
        }
    }

    // Same paging rule as the shortcut adapter, with the page size the caller passes: 14 brands at
    // 6 per page leave 2 on page 2.
    internal class QjbBrandAdapter(val context: Context, val data: List<QjbBrand>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<QjbBrand>(context, data)
    {


        override fun getItemCount(): Int
        {
            return if (data.size <= (pageNo + 1) * pageCount)
            {
                data.size - pageNo * pageCount
            }
            else
                pageCount
        }

        override fun getItemId(position: Int): Long
        {
            return (position + pageNo * pageCount).toLong()
        }

        override fun getItemLayoutId(viewType: Int): Int
        {
            return R.layout.item_qjb_home_brand
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbBrand)
        {
            // The brand shown comes from data at the page offset, not from the position alone.
            val index = position + pageNo * pageCount//index
            val tempBrand = data[index]
            val vBrandImage = holder.getView<ImageView>(R.id.vBrandImage)

            Glide.with(context)
                    .load("https://shop.example//qjb/" + tempBrand.BrandLogo)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vBrandImage)
        }
    }

    // Same paging rule again: 9 choices at 4 per page leave 1 on page 2.
    internal class QjbHomeChoiceAdapter(val context: Context, val data: List<QjbChoice>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<QjbChoice>(context, data)
    {


        override fun getItemCount(): Int
        {
            return if (data.size <= (pageNo + 1) * pageCount)
            {
                data.size - pageNo * pageCount
            }
            else
                pageCount
        }

        override fun getItemId(position: Int): Long
        {
            return (position + pageNo * pageCount).toLong()
        }

        override fun getItemLayoutId(viewType: Int): Int
        {
            return R.layout.item_qjb_home_choice
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbChoice)
        {
            val index = position + pageNo * pageCount//index
            val tempChoice = data[index]
            val vChoiceImage = holder.getView<ImageView>(R.id.vChoiceImage)


            // Unlike the other image loads, no placeholder is set, so the view stays empty until
            // the photo arrives.
            Glide.with(context)
                    .load("https://shop.example//qjb/" + tempChoice.Photo)
                    .apply(RequestOptions())
                    .into(vChoiceImage)
        }
    }

    // EventBus rejects register for an object with no @Subscribe method, so the register call in
    // onCreateView relies on this method; it reads event.act and does nothing more.
    @Subscribe
    fun onEventMainThread(event: BusEvent)
    {
        val act = event.act



    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this)//注销get，post
    }

    override fun onGlobalLayout()
    {

    }

    companion object
    {
        // Each call builds a new fragment with an empty argument bundle.
        @JvmStatic
        fun newInstance() = QjbHomeFragment().apply {
            arguments = Bundle().apply {}
        }
    }
}
