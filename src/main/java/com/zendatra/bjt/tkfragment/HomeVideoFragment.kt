/*
 * Builds a home screen as one RecyclerView of mixed rows: a carousel row first, then rows of two
 * short videos each, loaded page by page. The first location fix, or an address chosen elsewhere
 * and delivered over EventBus, goes to updStorehouse. That stores the coordinates in MyApplication
 * and calls getHomeDetail, whose success sets the storehouse id, rebuilds mHomeList and then calls
 * getVideoList for page 0. Load-more and tab changes call getVideoList again with a new mPageNo.
 * Each scroll posts a message to mHandler, which blends the toolbar tint from white to dark over
 * the first 150dp. mHomeList is passed by reference to HomeAdapter, so the fragment mutates it and
 * then calls notifyDataSetChanged.
 */
package com.zendatra.bjt.tkfragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.model.LatLng
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BannerImageAdapter
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.CycleImage
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.Shortcut
import com.zendatra.bjt.entity.StoreHouse
import com.zendatra.bjt.entity.StorehouseStc
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.entity.UserAddress
import com.zendatra.bjt.entity.Video
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.argbEvaluator
import com.zendatra.bjt.learn.resDrawable
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.DensityUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.HomeActivity
import com.zendatra.bjt.tkactivity.CartActivity
import com.zendatra.bjt.tkactivity.ChildHomeActivity
import com.zendatra.bjt.tkactivity.KefuActivity
import com.zendatra.bjt.tkactivity.NoticeListActivity
import com.zendatra.bjt.tkactivity.SearchActivity
import com.zendatra.bjt.tkactivity.SelectAddressActivity
import com.zendatra.bjt.tkactivity.WebXFAreaActivity
import com.zendatra.bjt.tkactivity.WebZFAreaActivity
import com.zendatra.bjt.ui.Banner
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.indicator.RoundLinesIndicator
import com.yzq.zxinglibrary.android.CaptureActivity
import com.zhouwei.indicatorview.CircleIndicatorView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

/**
 * The fragment listens for one global layout pass to measure the cart button. It also handles
 * clicks for the cart, scan and message buttons through a single onClick.
 */
class HomeVideoFragment : MyFragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    /**
     * Shapes the linear scroll fraction before it is used to blend the toolbar colour, so the tint
     * changes slowly near both ends of the banner.
     */
    private val adInterpolator = AccelerateDecelerateInterpolator()

    private lateinit var mLoadLayout: RelativeLayout
    private lateinit var mHomeLinearLayoutManager: LinearLayoutManager
    private lateinit var mHomeRv: MyRecyclerView
    private lateinit var mHomeAdapter: HomeAdapter
    /**
     * The same instance is handed to HomeAdapter, so it must never be reassigned; it is cleared
     * and refilled in place, then the adapter is notified.
     */
    private var mHomeList = ArrayList<HomeItem>()
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mFixedTab: TabLayout
    private lateinit var mFixedTabLayout: RelativeLayout
    /**
     * Set to true only after a getHomeDetail response with error 0 has rebuilt the list.
     */
    private var mLoadHomeFinish = false
    /**
     * Index of the selected video tab. Both select methods compare against it so that selecting
     * the same index again does nothing.
     */
    private var mSelectTab = 0
    private val mTitleMap = HashMap<String, Any>()
    /**
     * Holds the "TabSelectIndex" key, which the TYPE_TAB row reads from its ItemData map. Both
     * select methods keep it in step with mSelectTab.
     */
    private val mTabMap = HashMap<String, Any>()
    lateinit var mCartBtn: RelativeLayout
    lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Records that scrolling has passed the banner height, so the fully dark tint is applied once
     * rather than on every scroll event beyond it.
     */
    private var mIsScrollOverHeight = false
    /**
     * Page size sent as PageCount. A page with fewer items than this ends load-more.
     */
    private var mPageCount = 10
    /**
     * Zero-based page index sent as PageNo. Load-more increments it, refresh, tab change and a new
     * address reset it to 0, and a failed load-more rolls it back.
     */
    private var mPageNo = 0
    private var mGoodsList = ArrayList<QjbGoods>()
    /**
     * All videos fetched so far across pages. Page 0 clears it, and every response regroups the
     * whole list into two-video rows.
     */
    private var mVideoList = ArrayList<Video>()
    private lateinit var mCartCountText: TextView
    private var mTabList = ArrayList<QjbCategory>()
    /**
     * Horizontal distance measured once in onGlobalLayout from the cart button's centre to the
     * right edge of the screen.
     */
    var mCartMoveDistance = 0
    private lateinit var vFloatLayout: LinearLayout
    /**
     * While true, every location callback refreshes the storehouse and the home data.
     */
    private var isFirstLoc = true
    private lateinit var vAddressBtn: TextView
    private lateinit var vLocationImage: ImageView
    private lateinit var vScanBtn: ImageView
    private lateinit var vTopImage: ImageView
    private lateinit var vMsgBtn: ImageView
    private lateinit var vToolbar: LinearLayout

    /**
     * The order of these calls matters. initialView must assign the lateinit views and the adapter
     * before initData touches mCartBtn and before initEvent attaches listeners to mHomeRv,
     * mHomeAdapter and mFixedTab. The EventBus registration is balanced by onDestroy.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        mLoadingRedDialog = LoadingRedDialog(activity)
        EventBus.getDefault().register(this)
        initialView(view)
        initData()
        initEvent()
        return view
    }

    /**
     * Looks up every view used later, creates the adapter over mHomeList, and shows the loading
     * overlay until the first page of data or a home-detail failure hides it.
     */
    private fun initialView(v: View) {
        mRefreshLayout = v.findViewById(R.id.refreshLayout)
        mLoadLayout = v.findViewById(R.id.vLoadLayout)
        mHomeRv = v.findViewById(R.id.vTkHomeRv)
        // The adapter keeps a reference to this fragment so the in-list tab row can call
        // selectItemTab.
        mHomeAdapter = HomeAdapter(activity as Context, mHomeList).apply {
            setFragment(this@HomeVideoFragment)
            setEnableLoadMore(true)
        }
        mHomeLinearLayoutManager = LinearLayoutManager(context)
        mHomeRv.apply {
            setHasFixedSize(true)
            layoutManager = mHomeLinearLayoutManager
            adapter = mHomeAdapter
        }
        mHomeAdapter.openLoadAnimation()
        mCartBtn = v.findViewById(R.id.vCartBtn)
        mCartBtn.setOnClickListener(this)
        mCartCountText = v.findViewById(R.id.vCartCountText)
        mFixedTab = v.findViewById(R.id.vFixedTab)
        mFixedTabLayout = v.findViewById(R.id.vTabLayout)
        MyFun.showLoadLayout(mLoadLayout)
        vFloatLayout = v.findViewById(R.id.vFloatLayout)
        vAddressBtn = v.findViewById(R.id.vAddressBtn)
        vLocationImage = v.findViewById(R.id.vLocationImage)
        vScanBtn = v.findViewById(R.id.vScanBtn)
        vTopImage = v.findViewById(R.id.vTopImage)
        vMsgBtn = v.findViewById(R.id.vMsgBtn)
        vToolbar = v.findViewById(R.id.vToolbar)
        // The top padding equals the status bar height, so the toolbar content sits below the
        // status bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
    }

    /**
     * Starts the location request and the one-time cart measurement. The floating order strip is
     * loaded only for a logged-in user; a user id of 0 means no login, the same test onClick uses
     * before sending the user to login.
     */
    override fun initData() {
        //获取经纬度
        MyLocation.getLonLat(activity, object : MyLocation.OnLocationCallback {
            override fun callback(o: Any?) {
                // The callback object is cast directly to AMapLocation; any other type would throw
                // here.
                val location = o as AMapLocation
                if (isFirstLoc) {
                    val lat = location.latitude //获取纬度
                    val lng = location.longitude//获取经度
                    val cur_address = location.getStreet() + location.getStreetNum()
                    val cur_city = location.city
                    updStorehouse(lat, lng, cur_address, cur_city)
                }
            }
        })

        // onGlobalLayout removes this listener after its first call, so the cart distance is
        // measured once after layout.
        mCartBtn.viewTreeObserver.addOnGlobalLayoutListener(this)

        if (MyApplication.mUserId != 0) {
            getOrderListForFloat()
        }
    }

    /**
     * Wires scrolling, pull-to-refresh, load-more, row clicks and the fixed tab bar. The listeners
     * drive paging through mPageNo and getVideoList.
     */
    private fun initEvent() {
        vScanBtn.setOnClickListener(this)
        vMsgBtn.setOnClickListener(this)

        mHomeRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each scroll posts message 2 instead of repainting inline; the handler reads the
                // current offset when it runs.
                mHandler.sendEmptyMessage(2)
            }
        })

        // A pull-to-refresh reloads the whole home detail, and its success then requests page 0 of
        // the videos again.
        mRefreshLayout.setOnRefreshListener {
            mPageNo = 0
            getHomeDetail()
        }

        // Advances the page before the request. The error listener in getVideoList undoes this
        // increment if the request fails.
        val loadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
            mPageNo++
            Log.i("PageNo", mPageNo.toString())
            getVideoList()
        }

        mHomeAdapter.setOnLoadMoreListener(loadMoreListener, mHomeRv)

        // Only the activity-image and merchant rows react here. Video rows handle taps through
        // their own card listeners in HomeAdapter.convert.
        mHomeAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                val type = mHomeList.get(i).Type
                if (type == HomeAdapter.TYPE_ACTIVITY_IMAGE) {
                    val intent = Intent(activity, HomeActivity::class.java)
                    startActivity(intent)
                } else if (type == HomeAdapter.TYPE_SHOP_W_ITEM) {
                    val intent = Intent(activity, MerchantActivity::class.java)
                    val shop = mHomeList.get(i).ItemData as Shop
                    intent.putExtra("ShopId", shop.ShopId)
                    startActivity(intent)
                }
            }
        }

        // Tab tags are the indexes set when tabs are created, so the tag is passed straight to
        // selectFixedTab.
        mFixedTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectFixedTab(tab?.tag as Int)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }


    /**
     * Message 1 shows or hides the pinned tab bar depending on where the in-list tab row is.
     * Message 2 recolours the toolbar from the scroll offset.
     */
    private val mHandler = Handler(object : Handler.Callback {
        override fun handleMessage(it: Message): Boolean {
            when (it.what) {
                1 -> {
                    // The pinned tab bar is hidden while the tab row is still below the top. Two
                    // cases count: the first visible row is more than one row above it, or it is
                    // the row directly above and its bottom edge (top plus height) is still lower
                    // than 56dp. For example, with the tab row at 3, a first visible row 2 with
                    // top -100 and height 200 has its bottom at 100px; at 112px for 56dp it stays
                    // hidden, and once the bottom falls below 112 the bar shows.
                    val firstVisibleItemPosition = mHomeLinearLayoutManager.findFirstVisibleItemPosition()
                    val firstView = mHomeLinearLayoutManager.findViewByPosition(firstVisibleItemPosition)!!
                    val firstViewTop = firstView.top
                    val firstViewHeight = firstView.height
                    val homeListIndex = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
                    if (firstVisibleItemPosition < homeListIndex) {
                        if (firstVisibleItemPosition + 1 != homeListIndex) {
                            mFixedTabLayout.visibility = View.GONE
                            return true
                        } else {
                            if (firstViewTop + firstViewHeight > MyComonFunction.dip2px(activity!!, 56f)) {
                                mFixedTabLayout.visibility = View.GONE
                                return true
                            }
                        }
                    }
                    mFixedTabLayout.visibility = View.VISIBLE
                }
                2 -> {
                    // Two blend branches. Within the first banner height (150dp, inclusive range),
                    // the colour follows the scroll offset. Past it, the dark end colour is set
                    // once.
                    val scrollY = mHomeRv.computeVerticalScrollOffset()
                    val bannerHeight = MyComonFunction.dip2px(context, 150f)

                    if (scrollY in 0..bannerHeight) {
                        mIsScrollOverHeight = false
                        // For example, with bannerHeight 450px and scrollY 225, fraction is 0.5.
                        // The accelerate-decelerate curve also gives 0.5 at its midpoint, so the
                        // icons get the colour halfway between white and the dark grey, and the
                        // top image gets alpha 0.5.
                        val fraction = scrollY.toFloat() / bannerHeight
                        val interpolation = adInterpolator.getInterpolation(fraction)
                        val estuaryColor = Color.WHITE
                        val darkColor = 0xFF2C2C2C.toInt()
                        val newColor = argbEvaluator.evaluate(interpolation, estuaryColor, darkColor) as Int
                        vLocationImage.setImageDrawable(tintDrawable(resDrawable(R.mipmap.home_titlebar_location_new_with_skin), ColorStateList.valueOf(newColor)))
                        vScanBtn.setImageDrawable(tintDrawable(resDrawable(R.mipmap.home_titlebar_scan_new_with_skin), ColorStateList.valueOf(newColor)))
                        vMsgBtn.setImageDrawable(tintDrawable(resDrawable(R.mipmap.home_titlebar_message_new_white), ColorStateList.valueOf(newColor)))
                        vAddressBtn.setTextColor(ColorStateList.valueOf(newColor))
                        // Alpha uses the raw fraction, not the interpolated one, so the top image
                        // fades linearly while the icon colour follows the curve.
                        vTopImage.alpha = 1 - fraction
                    } else {
                        // Later scroll events past the banner return here, so the drawables are
                        // not rebuilt on every pixel.
                        if (mIsScrollOverHeight) {
                            return true
                        }
                        mIsScrollOverHeight = true
                        vTopImage.alpha = 0f
                        // The interpolator maps 1 to 1, so the blend gives exactly the dark
                        // colour.
                        val interpolation = adInterpolator.getInterpolation(1f)
                        val estuaryColor = Color.WHITE
                        val darkColor = 0xFF2C2C2C.toInt()
                        val newColor = argbEvaluator.evaluate(interpolation, estuaryColor, darkColor) as Int
                        vLocationImage.setImageDrawable(tintDrawable(resDrawable(R.mipmap.home_titlebar_location_new_with_skin), ColorStateList.valueOf(newColor)))
                        vScanBtn.setImageDrawable(tintDrawable(resDrawable(R.mipmap.home_titlebar_scan_new_with_skin), ColorStateList.valueOf(newColor)))
                        vMsgBtn.setImageDrawable(tintDrawable(resDrawable(R.mipmap.home_titlebar_message_new_white), ColorStateList.valueOf(newColor)))
                        vAddressBtn.setTextColor(ColorStateList.valueOf(newColor))
                    }
                }
            }
            return true
        }
    })


    /**
     * The drawable is wrapped so the tint list can be applied through DrawableCompat on all API
     * levels, and the wrapper is returned for setImageDrawable.
     */
    private fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    /**
     * RecyclerView 滚动到指定位置
     */
    private fun moveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, n: Int) {
        // There are three cases. A target above the first visible row is brought in with
        // scrollToPosition. A target that is already visible is found as child n - firstItem,
        // because children are laid out from the first visible position; scrolling by its top
        // moves it to the top edge. For example, with first 2, last 6 and n 4, child 2 with top
        // 300 scrolls by 300px. A target below the visible range falls back to scrollToPosition.
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n)
        } else if (n <= lastItem) {
            val top = mRecyclerView.getChildAt(n - firstItem).top
            mRecyclerView.scrollBy(0, top)
        } else {
            mRecyclerView.scrollToPosition(n)
        }
    }


    /**
     * Returns 0 if the fragment has no activity, since the metrics are then never filled.
     */
    private fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    /**
     * Runs once after the first layout. The distance is screen width minus the button's right edge
     * plus half its width: with a 1080px screen, right 1040 and width 120, the result is 1080 -
     * 1040 + 60 = 100. The listener is then removed so later layouts do not recompute it.
     */
    override fun onGlobalLayout() {
        val screenWidth = getScreenWidth()
        val cartRight = mCartBtn.right
        mCartMoveDistance = screenWidth - cartRight + mCartBtn.width / 2
        mCartBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * 更新经纬度与城市并刷新首页
     */
    private fun updStorehouse(lat: Double, lng: Double, locationStr: String, city: String) {
        // The coordinates are written to MyApplication because getHomeDetail reads them from
        // there. An empty city keeps the previously stored one. The cart badge is refreshed
        // alongside the home data.
        mPageNo = 0
        MyApplication.mLat = lat
        MyApplication.mLng = lng
        if (city != "") {
            MyApplication.mCity = city
        }
        vAddressBtn.setOnClickListener(HomeOnItemClickListener(mContext, ""))
        getHomeDetail()
        getGoodsCartCount()
    }


    /**
     * 获取首页详情
     * */
    private fun getHomeDetail() {
        // The Lng, Lat and UserId parameters come from MyApplication, so updStorehouse must have
        // run for the position to be current.
        val map = HashMap<String, String>()
        map["c"] = "EwangBk"
        map["a"] = "getHomeDetail"
        map["Lng"] = MyApplication.mLng.toString()
        map["Lat"] = MyApplication.mLat.toString()
        map["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)

        // Clears the adapter's isLoad flag so the carousel and shortcut rows run their one-time
        // setup again with the new data on their next bind.
        mHomeAdapter.setLoad(false)
        val request = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener {
                    mLoadingRedDialog.dismiss()
                    mRefreshLayout.finishRefresh()
                    try {
                        // A numeric "error" of 0 means success; any other value is shown to the
                        // user together with "errorname".
                        val error = it.getString("error").toInt()
                        val errorname = it.getString("errorname")
                        if (error == 0) {
                            // The storehouse id is stored globally before getVideoList is called,
                            // because that request sends it as StorehouseId.
                            MyApplication.mStorehouseId = GsonUtils.fromJson(it.getString("StroehouseObj"), StoreHouse::class.java).StorehouseId

                            // The list is rebuilt from empty. After this block it holds only the
                            // carousel row, and getVideoList appends the video rows.
                            mHomeList.clear()
                            MyApplication.mAreaList.clear()
                            // AreaList is an array of arrays of points with "lat" and "lng". Each
                            // inner array becomes one LatLng list in MyApplication.mAreaList,
                            // which is also cleared first.
                            val AreaList = it.getJSONArray("AreaList")
                            var length = AreaList.length()
                            for (i in 0 until length) {
                                val areaArray = AreaList.getJSONArray(i)
                                val list = ArrayList<LatLng>()
                                var arrayLength = areaArray.length()
                                for (j in 0 until arrayLength) {
                                    val listObj = areaArray.get(j) as JSONObject
                                    list.add(LatLng(listObj.getDouble("lat"), listObj.getDouble("lng")))
                                }
                                MyApplication.mAreaList.add(list)
                            }

                            //轮播图
                            val cycleImageList = GsonUtils.fromJson<List<CycleImage>>(it.getString("CycleImageList"), object : TypeToken<List<CycleImage>>() {}.type)
                            mHomeList.add(HomeItem(cycleImageList, HomeAdapter.TYPE_CYCLE_IMAGE))

                            // Any page reached earlier is dropped, and page 0 is requested so the
                            // rebuilt list gets its first video rows.
                            mPageNo = 0
                            getVideoList()
                            mLoadHomeFinish = true
                        } else {
                            Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        // On a malformed response only the stack trace is printed; the dialog and
                        // refresh indicator were already closed at the top of the listener.
                        e.printStackTrace()
                    }


                }, Response.ErrorListener {
                    // On a network failure the loading overlay is hidden too, so the page is not
                    // left covered.
                    mLoadingRedDialog.dismiss()
                    mRefreshLayout.finishRefresh()
                    MyFun.hideLoadLayout(mLoadLayout)
                    Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        // 20-second timeout, one retry, and a backoff multiplier of 1 so the retry keeps the same
        // timeout.
        request.setRetryPolicy(DefaultRetryPolicy(20 * 1000, 1, 1.0f))
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * The badge is hidden for a count of 0 and shows the number otherwise. The no-argument
     * callback leaves the badge unchanged.
     */
    private fun getGoodsCartCount() {
        val myKtFun = MyKtFun()
        myKtFun.getGoodsCartCount(activity!!, object : MyKtFun.OnCallback {
            override fun callback() {

            }

            override fun callback(count: Any) {
                // The cast also smart-casts count to Int for the comparisons below; a non-Int
                // value would throw.
                count as Int
                if (count == 0) {
                    mCartCountText.visibility = View.GONE
                } else {
                    mCartCountText.visibility = View.VISIBLE
                    mCartCountText.text = count.toString()
                }
            }
        })
    }


    /**
     * 获取浮动光标的订单
     */
    private fun getOrderListForFloat() {
        // The floating order strip is shown only when the returned OrderList is non-empty. A
        // network error only closes the dialog and leaves the strip as it was.
        val map = HashMap<String, String>()
        map["c"] = "EwangBk"
        map["a"] = "getOrderListForFloat"
        map["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)

        val request = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener<JSONObject> {
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = it.getString("error").toInt()
                        val errorname = it.getString("errorname")
                        if (error == 0) {
                            val orderList = GsonUtils.fromJson<List<Order>>(it.getString("OrderList"), object : TypeToken<List<Order>>() {}.type)
                            if (orderList.isEmpty()) {
                                vFloatLayout.visibility = View.GONE
                            } else {
                                vFloatLayout.visibility = View.VISIBLE
                            }
                        } else {
                            Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                mLoadingRedDialog.dismiss()
            }
        })
        request.setRetryPolicy(DefaultRetryPolicy(20 * 1000, 1, 1.0f))
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Loads one page of videos for the current storehouse and rebuilds all video rows from the
     * accumulated list. It is called after home detail, on load-more and on tab changes.
     */
    private fun getVideoList() {
        val map = HashMap<String, String>()
        map["c"] = "video"
        map["a"] = "getVideoList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        map["StorehouseId"] = MyApplication.mStorehouseId.toString()
        val url = MyComonFunction.getUrl("https://server.example//take/index.php", map)
        Log.i("hjk_log", url)

        val request = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener {
                    mLoadingRedDialog.dismiss()
                    mRefreshLayout.finishRefresh()
                    try {
                        val error = it.getString("error").toInt()
                        val errorname = it.getString("errorname")
                        if (error == 0) {
                            // Page 0 replaces everything gathered so far, which covers refresh,
                            // address change and tab change.
                            if (mPageNo == 0) {
                                mVideoList.clear()
                            }
                            val videoList = GsonUtils.fromJson<List<Video>>(it.getString("VideoList"), object : TypeToken<List<Video>>() {}.type)
                            // A short page marks the end of the data, so load-more stops; a full
                            // page lets the next one be requested. For example, with 23 videos
                            // pages 0 and 1 return 10 each, and page 2 returns 3 and ends loading.
                            if (videoList.size < mPageCount) {
                                mHomeAdapter.loadMoreEnd()
                            } else {
                                mHomeAdapter.loadMoreComplete()
                            }
                            mVideoList.addAll(videoList)
                            // Old video rows are removed and regrouped from the full list, so
                            // pairs stay the same across page boundaries and a previous odd last
                            // video is paired once its partner arrives.
                            MyFun.deleteHomeItemByType(mHomeList, HomeAdapter.TYPE_VIDEO)
                            mHomeAdapter.notifyDataSetChanged()
                            // A row is emitted at every even count and at the last video. For 5
                            // videos (indexes 0 to 4), i=1 gives [0,1], i=3 gives [2,3], and i=4
                            // gives id 5, which is odd, so [4] alone. That is three rows, the last
                            // with one video.
                            for (i in 0 until mVideoList.size) {
                                if ((i + 1) % 2 == 0 || (i + 1) == mVideoList.size) {
                                    val id = i + 1
                                    val videoL = ArrayList<Video>()
                                    if (id % 2 == 1) {
                                        videoL.add(mVideoList.get(i))
                                    } else {
                                        videoL.add(mVideoList.get(i - 1))
                                        videoL.add(mVideoList.get(i))
                                    }
                                    mHomeList.add(HomeItem(videoL, HomeAdapter.TYPE_VIDEO))
                                }
                            }
                            mHomeAdapter.notifyDataSetChanged()
                            MyFun.hideLoadLayout(mLoadLayout)
                        } else {
                            Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                mLoadingRedDialog.dismiss()
                // Only a failed load-more rolls the page back and marks the failure, so the next
                // attempt asks for the same page. A failure on page 0 just shows the toast.
                if (mPageNo > 0) {
                    mPageNo--
                    mHomeAdapter.loadMoreFail()
                }
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        request.setRetryPolicy(DefaultRetryPolicy(20 * 1000, 1, 1.0f))
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Called from the in-list tab row. mSelectTab is updated before the pinned tab is selected.
     * That selection fires the pinned bar's listener, which calls selectFixedTab with the same
     * index, and the equality check there makes it return at once.
     */
    fun selectItemTab(index: Int) {
        if (mSelectTab != index) {
            Log.i("hjk_home_1", index.toString())
            mLoadingRedDialog.show()
            mPageNo = 0
            mSelectTab = index
            mTabMap["TabSelectIndex"] = index
            mFixedTab.getTabAt(mSelectTab)!!.select()
            val i = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
            // Scrolls to the row above the tab row, then loads page 0 for the new tab.
            moveToPosition(mHomeLinearLayoutManager, mHomeRv, i - 1)
            getVideoList()
        }
    }

    /**
     * Called from the pinned tab bar. notifyItemChanged rebinds the in-list tab row, whose bind
     * selects the tab at TabSelectIndex. Any listener that fires from that selection reaches
     * selectItemTab with an index already equal to mSelectTab, so it returns without a second
     * request.
     */
    fun selectFixedTab(index: Int) {
        if (mSelectTab != index) {
            Log.i("hjk_home_2", index.toString())
            mLoadingRedDialog.show()
            mPageNo = 0
            mSelectTab = index
            mTabMap["TabSelectIndex"] = index
            val i = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
            mHomeAdapter.notifyItemChanged(i)
            moveToPosition(mHomeLinearLayoutManager, mHomeRv, i - 1)
            getVideoList()
        }
    }

    /**
     * Act 7 reloads home and cart, 11 reloads the floating orders, and 21 reloads the cart count.
     * Act 1001 carries a chosen address: obj 100 means obj2 is a SystemAddress, obj 101 means obj2
     * is a UserAddress. Both go through updStorehouse like a location fix.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        when (event.act) {
            7 -> {
                getHomeDetail()
                getGoodsCartCount()
            }
            11 -> {
                getOrderListForFloat()
            }
            21 -> {
                getGoodsCartCount()
            }
            1001 -> {
                when (event.obj as Int) {
                    100 -> {
                        val systemAddress = event.obj2 as SystemAddress
                        val lat = systemAddress.Lat
                        val lng = systemAddress.Lng
                        val cur_address = systemAddress.Name
                        val cur_city = systemAddress.City
                        updStorehouse(lat, lng, cur_address, cur_city)
                    }
                    101 -> {
                        val userAddress = event.obj2 as UserAddress
                        val lat = userAddress.lat
                        val lng = userAddress.lng
                        val cur_address = userAddress.Address
                        val cur_city = userAddress.City
                        updStorehouse(lat, lng, cur_address, cur_city)
                    }
                }
            }
        }
    }

    /**
     * The cart needs a login. Scanning first checks the camera permission and requests it with
     * code 22 if it is missing; otherwise it starts the scanner with request code 8. Both go
     * through the host activity, so the results are delivered there.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vCartBtn -> {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(activity)
                } else {
                    val intent = Intent(context, CartActivity::class.java)
                    activity!!.startActivity(intent)
                }
            }
            R.id.vMsgBtn -> {
                val intent = Intent(context, NoticeListActivity::class.java)
                (context as AppCompatActivity).startActivity(intent)
            }
            R.id.vScanBtn -> {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context as Activity,
                            arrayOf(Manifest.permission.CAMERA), 22)
                } else {
                    val intent = Intent(context, CaptureActivity::class.java)
                    (context as AppCompatActivity).startActivityForResult(intent, 8)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initView so the bus does not keep delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * One listener routes by the clicked view's id. obj is read only for vGoodsCard, where it must
     * be an Int shop id; the other callers pass "".
     */
    class HomeOnItemClickListener(val context: Context, val obj: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.vGoodsCard -> {
                    val intent = Intent(context, MerchantActivity::class.java)
                    intent.putExtra("ShopId", obj as Int)
                    context.startActivity(intent)
                }
                R.id.vSearchCard -> {
                    val intent = Intent(context, SearchActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vAddressBtn -> {
                    val intent = Intent(context, SelectAddressActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }


    /**
     * The layout is assigned in init because the constructor passes only the data. OwnerType 0
     * shows the shop photo with the estimated delivery time; any other value shows the rider photo
     * with the distance.
     */
    class FloatAdapter(private val context: Context, data: List<Order>) : BaseQuickAdapter<Order, BaseViewHolder>(data) {
        init {
            mLayoutResId = R.layout.item_order_float
        }

        override fun convert(helper: BaseViewHolder, item: Order) {
            val floatView = helper.getView<ATFloatingOrderView>(R.id.vFloatView)
            if (item.OwnerType == 0) {
                floatView.setmIconImageView(item.ShopObj.Photo)
                floatView.setCenterText(item.StatusTip, "预计送达：", item.PeiSongFinishTime)
            } else {
                floatView.setmIconImageView(item.RiderObj.Photo)
                floatView.setCenterText(item.StatusTip, "距您：", item.RiderDistance.toString())
            }
            Log.i("hjk_tip", item.ShopObj.Photo)
        }

    }

    /**
     * Shows one page of the full list: page pageNo covers indexes from pageNo*pageCount up to the
     * smaller of the list size and (pageNo+1)*pageCount. With 23 items and pageCount 10, pages 0
     * and 1 show 10 each and page 2 shows 23 - 20 = 3.
     */
    class HomeShortcutAdapter(val context: Context, val data: List<StorehouseStc>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<StorehouseStc>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_1
        }

        override fun getItemCount(): Int {
            return if (data.size <= ((pageNo + 1) * pageCount)) {
                data.size - (pageNo * pageCount)
            } else {
                pageCount
            }
        }

        override fun getItemId(position: Int): Long {
            // Ids are indexes into the full list, so items on different pages get distinct ids.
            return (position + pageNo * pageCount).toLong()
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: StorehouseStc) {
            // The element is read by the offset index into the full list; position alone is only
            // the index within this page.
            val cur_shortCut = data[position + pageNo * pageCount]
            val categoryImage = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(cur_shortCut.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(categoryImage)
            holder.setText(R.id.vCategoryName, cur_shortCut.Name)
        }
    }

    /**
     * Same paging arithmetic as HomeShortcutAdapter, but over Shortcut items with a different
     * layout and circle-cropped images.
     */
    class ShortcutAdapter(val context: Context, val data: List<Shortcut>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<Shortcut>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_2
        }

        override fun getItemCount(): Int {
            return if (data.size <= ((pageNo + 1) * pageCount)) {
                data.size - (pageNo * pageCount)
            } else {
                pageCount
            }
        }

        override fun getItemId(position: Int): Long {
            return (position + pageNo * pageCount).toLong()
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shortcut) {
            val cur_shortCut = data[position + pageNo * pageCount]
            val categoryImage = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(cur_shortCut.ShortcutImage).apply(RequestOptions().placeholder(R.mipmap.img_blank).circleCrop()).into(categoryImage)
            holder.setText(R.id.vCategoryName, cur_shortCut.ShortcutName)
        }
    }

    /**
     * Pages are prebuilt views. instantiateItem adds a page and returns the view itself as its
     * key, which is why isViewFromObject compares by identity. destroyItem only detaches the view,
     * and viewList keeps it for the next instantiate.
     */
    class HomeCategoryViewPagerAdapter(val context: Context, val viewList: List<View>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(viewList[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])
            return viewList[position]
        }

    }


    /**
     * Binds only the shop name into each hot-shop item.
     */
    class HomeShopHotAdapter(val context: Context, val data: List<Shop>) : BaseRecyclerAdapter<Shop>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_hot_1
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shop) {
            holder.getTextView(R.id.vHotText).text = item.Name
        }
    }

    /**
     * The Type of each HomeItem selects a layout registered in init, and convert casts ItemData to
     * the shape that type carries.
     */
    class HomeAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        /**
         * The carousel and shortcut branches set this to true after their setup, and the tab
         * branch only reads it. The fragment resets it through setLoad(false) before each home
         * reload.
         */
        private var isLoad = false
        private lateinit var mFragment: HomeVideoFragment

        /**
         * These values are compared with HomeItem.Type, and MyFun is also passed them to find or
         * delete rows.
         */
        companion object {
            val TYPE_TITLE = 1//标题（即定位）
            val TYPE_SEARCH = 2//搜索
            val TYPE_HOT_SHOP = 3//推荐商家
            val TYPE_CYCLE_IMAGE = 4//轮播图
            val TYPE_AREA_TIP = 5
            val TYPE_ZF_AREA_TIP = 6//支付专区
            val TYPE_CYCLE_CONCERN = 7//轮播公告
            val TYPE_SHORTCUT = 8//快捷按钮
            val TYPE_SHOP_W_ITEM = 9//商家-外组件
            val TYPE_TIP = 10//空提示占用
            val TYPE_TAB = 11//TAB
            val TYPE_ACTIVITY_IMAGE = 12//活动图片外层
            val TYPE_VIDEO = 13 //短视频
            private var TYPE_PRODUCER = 14

        }


        /**
         * Each type used in mHomeList needs a layout registered here for the multi-type adapter to
         * inflate.
         */
        init {
            addItemType(TYPE_TITLE, R.layout.item_home_title_1)
            addItemType(TYPE_SEARCH, R.layout.item_home_search_1)
            addItemType(TYPE_HOT_SHOP, R.layout.item_home_hot_shop_1)
            addItemType(TYPE_AREA_TIP, R.layout.item_area_tip)
            addItemType(TYPE_ZF_AREA_TIP, R.layout.item_zf_area_tip)
            addItemType(TYPE_CYCLE_IMAGE, R.layout.item_home_cycle_image)
            addItemType(TYPE_CYCLE_CONCERN, R.layout.item_createveviewpager)
            addItemType(TYPE_SHORTCUT, R.layout.item_category_vp)
            addItemType(TYPE_SHOP_W_ITEM, R.layout.item_shop_w)
            addItemType(TYPE_TIP, R.layout.item_home_tip)
            addItemType(TYPE_TAB, R.layout.item_home_tab)
            addItemType(TYPE_ACTIVITY_IMAGE, R.layout.item_home_image)
            addItemType(TYPE_VIDEO, R.layout.item_small_video)
        }

        fun setFragment(vFragment: HomeVideoFragment) {
            mFragment = vFragment
        }

        fun setLoad(load: Boolean) {
            isLoad = load
        }

        /**
         * FullSpanUtil receives TYPE_TITLE in both attach hooks, so rows of that type are handled
         * as full-span.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, TYPE_TITLE)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            FullSpanUtil.onViewAttachedToWindow(holder, this, TYPE_TITLE)
        }

        /**
         * Dispatches on the view type, which comes from the item's Type.
         */
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (helper.itemViewType) {
                TYPE_TITLE -> {
                    // The title row takes its address text from the "AddressStr" entry. Its
                    // vScanBtn view opens KefuActivity, or sends the user to login when the user
                    // id is 0.
                    val titleMap = item.ItemData as HashMap<String, Any>
                    val addressBtn = helper.getView<TextView>(R.id.vAddressBtn)
                    addressBtn.setText(titleMap["AddressStr"].toString())
                    addressBtn.setOnClickListener(HomeOnItemClickListener(context, ""))


                    val vKefuBtn = helper.getView<ImageView>(R.id.vScanBtn)
                    vKefuBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (MyApplication.mUserId == 0) {
                                MyFun.getLogin(context)
                            } else {
                                val intent = Intent(context, KefuActivity::class.java)
                                context.startActivity(intent)
                            }
                        }
                    })
                }
                TYPE_ACTIVITY_IMAGE -> {
                    val photoStr = item.ItemData as String
                    val activityImage = helper.getView<ImageView>(R.id.vActivityImage)
                    Glide.with(context).load(photoStr).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(activityImage)
                }
                TYPE_SEARCH -> {
                    val searchCard = helper.getView<TextView>(R.id.vSearchCard)
                    searchCard.setOnClickListener(HomeOnItemClickListener(context, ""))

                }
                TYPE_CYCLE_IMAGE -> {
                    // The carousel is built only while isLoad is false. The image URLs are pulled
                    // out of the CycleImage items, and the layout's RoundLinesIndicator is set
                    // after the CircleIndicator.
                    if (!isLoad) {
                        val banner = helper.getView<Banner<*, *>>(R.id.home_banner)
                        val cycleImageList = item.ItemData as ArrayList<CycleImage>
                        val mImageList = ArrayList<String>()
                        for (i in cycleImageList.indices) {
                            mImageList.add(cycleImageList[i].CycleImage)
                        }
                        val bannerAdapter = BannerImageAdapter(mImageList)
                        banner.setIndicator(CircleIndicator(mContext))
                        banner.setAdapter(bannerAdapter)
                        val indicator = helper.getView<RoundLinesIndicator>(R.id.vIndicator)
                        banner.setIndicator(indicator, false)
                        banner.setIndicatorSelectedWidth(DensityUtil.dip2px(mContext, 10f))
                        banner.setScrollTime(200)
                        banner.setBannerGalleryEffect(0, 120, 8, 1f)
                        isLoad = true
                    }
                }
                TYPE_SHORTCUT -> {
                    if (!isLoad) {
                        val viewPager = helper.getView<ViewPager>(R.id.vViewPager)
                        val iStorehouseStcList = item.ItemData as List<StorehouseStc>
                        val viewList = ArrayList<View>()
                        // Shortcuts are split into pages of 10 in a 5-column grid, two rows per
                        // page. With 23 items, ceil(23/10) gives 3 pages. A click at position p on
                        // page i maps back to index p + i*10 in the full list.
                        val count = Math.ceil(iStorehouseStcList.size * 1.0 / 10).toInt()
                        for (i in 0 until count) {
                            val rv = LayoutInflater.from(context).inflate(R.layout.item_category_rv, viewPager, false) as RecyclerView
                            rv.layoutManager = GridLayoutManager(context, 5)
                            val rvAdapter = HomeShortcutAdapter(context, iStorehouseStcList, i, 10)
                            rv.adapter = rvAdapter
                            viewList.add(rv)
                            rvAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                                override fun onItemClick(view: View?, position: Int) {
                                    val shortcut = iStorehouseStcList[position + i * 10]
                                    // The Sign string picks the action. "chaoshi" asks the hosting
                                    // tkactivity.HomeActivity to switch to tab 1, so the context
                                    // must be that activity. "meishi" opens ChildHomeActivity with
                                    // the category id. "zhifu" runs the same camera check and scan
                                    // as the toolbar button. Any other sign shows a toast.
                                    when (shortcut.Sign) {
                                        "chaoshi" -> {
                                            (context as com.zendatra.bjt.tkactivity.HomeActivity).refreshTab(1)
                                        }
                                        "meishi" -> {
                                            val intent = Intent(context, ChildHomeActivity::class.java)
                                            intent.putExtra("ShopTkCategoryId", shortcut.ShopTkCategoryId)
                                            context.startActivity(intent)
                                        }
                                        "zhifu" -> {
                                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(context as Activity,
                                                        arrayOf(Manifest.permission.CAMERA), 22)
                                            } else {
                                                val intent = Intent(context, CaptureActivity::class.java)
                                                (context as AppCompatActivity).startActivityForResult(intent, 8)
                                            }
                                        }
                                        else -> {
                                            Toast.makeText(context, "暂未开放，敬请期待", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            })
                        }
                        val pagerAdapter = HomeCategoryViewPagerAdapter(context, viewList)
                        viewPager.adapter = pagerAdapter
                        val indicator = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                        // A single page needs no page indicator, so it is hidden; otherwise it is
                        // bound to the pager.
                        if (count == 1) {
                            indicator.visibility = View.GONE
                        } else {
                            indicator.visibility = View.VISIBLE
                            indicator.setUpWithViewPager(viewPager)
                        }
                        // Up to five shortcuts fit in one grid row, so the pager is 80dp tall;
                        // more items need two rows and 150dp.
                        if (iStorehouseStcList.size <= 5) {
                            val layoutParams = viewPager.layoutParams
                            layoutParams.height = MyComonFunction.dip2px(context, 80f)
                            viewPager.layoutParams = layoutParams
                        } else {
                            val layoutParams = viewPager.layoutParams
                            layoutParams.height = MyComonFunction.dip2px(context, 150f)
                            viewPager.layoutParams = layoutParams
                        }
                    }
                }
                TYPE_TIP -> {
                    val stringTip = item.ItemData as String
                }
                // The "more" button in this row opens WebXFAreaActivity.
                TYPE_AREA_TIP -> {
                    helper.getView<TextView>(R.id.vMoreBtn).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(context, WebXFAreaActivity::class.java)
                            context.startActivity(intent)
                        }
                    })
                }
                // Same pattern as the area tip row, but opening WebZFAreaActivity.
                TYPE_ZF_AREA_TIP -> {
                    helper.getView<TextView>(R.id.vMoreBtn).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(context, WebZFAreaActivity::class.java)
                            context.startActivity(intent)
                        }
                    })
                }
                TYPE_TAB -> {
                    // The map carries "TabItemList" and "TabSelectIndex", the same key the
                    // fragment writes in mTabMap. Tabs are added only to an empty TabLayout, each
                    // tagged with its list index, which the listener passes to selectItemTab.
                    val map = item.ItemData as HashMap<String, Any>
                    val tabList = map["TabItemList"] as List<QjbCategory>
                    val mSelectTab = map["TabSelectIndex"] as Int
                    val tabLayout = helper.getView<TabLayout>(R.id.vTab)
                    if (!isLoad) {
                        if (tabLayout.tabCount == 0) {
                            for (i in tabList.indices) {
                                tabLayout.addTab(tabLayout.newTab().setText(tabList.get(i).CategoryName).setTag(i))
                            }
                        }
                        MyFun.setIndicatorWidth(tabLayout, 20)
                        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                mFragment.selectItemTab(tab?.tag as Int)
                            }

                            override fun onTabUnselected(tab: TabLayout.Tab?) {
                            }

                            override fun onTabReselected(tab: TabLayout.Tab?) {

                            }
                        })
                    }

                    // Keeps the visible tab in step with TabSelectIndex after the fragment changes
                    // it. The listener fired by select reaches selectItemTab with an index equal
                    // to mSelectTab, so no request is made.
                    if (!tabLayout.getTabAt(mSelectTab)!!.isSelected) {
                        tabLayout.getTabAt(mSelectTab)!!.select()
                    }
                }
                TYPE_VIDEO -> {
                    // ItemData holds one or two videos, as grouped in getVideoList. Each card
                    // opens MerchantActivity for its video's shop.
                    val videoList = item.ItemData as ArrayList<Video>
                    val video1 = videoList[0]
                    helper.setText(R.id.vName1, video1.Name)
                            .setText(R.id.vShopName1, video1.ShopObj.Name)
                            .setText(R.id.vDzCount1, video1.DzCount.toString())
                    val vPhoto1 = helper.getView<ImageView>(R.id.vPhoto1)
                    Glide.with(context).load(video1.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vPhoto1)
                    val vShopPhoto1 = helper.getView<ImageView>(R.id.vShopPhoto1)
                    Glide.with(context).load(video1.ShopObj.Photo).apply(RequestOptions().placeholder(R.mipmap.ic_launcher)).into(vShopPhoto1)
                    helper.getView<CardView>(R.id.vCard1).setOnClickListener(View.OnClickListener {
                        val intent = Intent(context, MerchantActivity::class.java)
                        intent.putExtra("ShopId", video1.ShopObj.ShopId)
                        context.startActivity(intent)
                    })

                    val card2 = helper.getView<CardView>(R.id.vCard2)
                    // A one-video row, which can only be the last row, hides the second card with
                    // INVISIBLE, so it still keeps its space in the layout.
                    if (videoList.size == 2) {
                        val video2 = videoList[1]
                        helper.setText(R.id.vName2, video2.Name)
                                .setText(R.id.vShopName2, video2.ShopObj.Name)
                                .setText(R.id.vDzCount2, video2.DzCount.toString())
                        val vPhoto2 = helper.getView<ImageView>(R.id.vPhoto2)
                        Glide.with(context).load(video2.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vPhoto2)
                        val vShopPhoto2 = helper.getView<ImageView>(R.id.vShopPhoto2)
                        Glide.with(context).load(video2.ShopObj.Photo).apply(RequestOptions().placeholder(R.mipmap.ic_launcher)).into(vShopPhoto2)
                        val card2Click = helper.getView<CardView>(R.id.vCard2)
                        card2Click.setOnClickListener(View.OnClickListener {
                            val intent = Intent(context, MerchantActivity::class.java)
                            intent.putExtra("ShopId", video2.ShopObj.ShopId)
                            context.startActivity(intent)
                        })
                        card2.visibility = View.VISIBLE
                    } else {
                        card2.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }


    class HomeViewHolder {
        lateinit var imageView: ImageView
    }
}
