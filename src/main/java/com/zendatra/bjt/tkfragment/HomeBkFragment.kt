/*
 * Builds a scrolling home screen as a single RecyclerView whose rows are HomeItem entries tagged
 * with a type constant, and HomeAdapter draws each row with the layout registered for that type. A
 * location fix or an address chosen elsewhere goes into updStorehouse, which stores the
 * coordinates in MyApplication and calls getHomeDetail. That request rebuilds mHomeList from its
 * header rows and a category tab row, then chains into getQjbSearchList, which appends goods two
 * to a row and advances mPageNo for load-more paging. The category tabs exist twice, inside the
 * list and as the pinned mFixedTab, and both write the shared mSelectTab and mTabMap, so either
 * one restarts paging at page 0. Scroll events toggle mFixedTab through mHandler, and EventBus
 * messages trigger reloads of the page, the cart badge or the floating order bar.
 */
package com.zendatra.bjt.tkfragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.bgabanner.BGABanner

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.model.LatLng
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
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
import com.zendatra.bjt.entity.TkSystem
import com.zendatra.bjt.entity.UserAddress
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantActivity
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
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity
import com.zendatra.bjt.tkactivity.CartActivity
import com.zendatra.bjt.tkactivity.ChildHomeActivity
import com.zendatra.bjt.tkactivity.KefuActivity
import com.zendatra.bjt.tkactivity.SearchActivity
import com.zendatra.bjt.tkactivity.SelectAddressActivity
import com.zendatra.bjt.tkactivity.WebXFAreaActivity
import com.zendatra.bjt.tkactivity.WebZFAreaActivity
import com.zendatra.bjt.util.GsonUtils
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yzq.zxinglibrary.android.CaptureActivity
import com.zhouwei.indicatorview.CircleIndicatorView

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment that owns the home list and its network state. It registers with EventBus in initView
 * and unregisters in onDestroy, listens once for global layout to measure the cart button, and
 * acts as the click listener for that button.
 */
class HomeBkFragment : MyFragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    /**
     * Page index sent as PageNo to the goods request. Refresh, an address change or a tab switch
     * resets it to 0, and it is incremented only after a goods page has been parsed.
     */
    private var mPageNo = 0
    /**
     * Index into mTabList of the category whose goods are listed. getQjbSearchList reads it, and
     * both tab-selection methods write it.
     */
    private var mSelectTab = 0
    /**
     * Set to true at the end of a successful getHomeDetail parse, after the goods request for page
     * 0 has been queued.
     */
    private var mLoadHomeFinish: Boolean = false
    /**
     * Backing list shared by reference with mHomeAdapter. Changes made here appear on screen only
     * after one of the adapter's notify calls.
     */
    private var mHomeList: ArrayList<HomeItem> = ArrayList()
    /**
     * Shared as item data by the title row and the two area tip rows. AddressStr starts empty and
     * is overwritten in updStorehouse, so the title row shows the newest address the next time it
     * binds.
     */
    private val mTitleMap: HashMap<String, Any> = hashMapOf("AddressStr" to "")
    /**
     * Item data of the in-list tab row, holding TabItemList and TabSelectIndex. The tab-selection
     * methods change TabSelectIndex in place, so the row picks up the new index whenever it is
     * rebound.
     */
    private val mTabMap = HashMap<String, Any>()
    /**
     * Every goods item loaded so far for the current category, in server order. It is cleared when
     * page 0 arrives, and the whole list is regrouped into pairs after each page.
     */
    private var mGoodsList: ArrayList<QjbGoods> = ArrayList()
    /**
     * Categories from the latest home detail response. Tab tags are indexes into this list, and
     * getQjbSearchList looks up the CategoryId here.
     */
    private var mTabList: ArrayList<QjbCategory> = ArrayList()
    /**
     * Page size sent as PageCount. A response with fewer goods than this ends load-more.
     */
    private var mPageCount = 10
    private lateinit var mCartCountText: TextView
    private lateinit var mHomeAdapter: HomeAdapter

    /**
     * Horizontal distance in pixels from the cart button's centre to the right edge of the screen,
     * set once in onGlobalLayout.
     */
    var mCartMoveDistance = 0
    lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mHomeRv: MyRecyclerView
    private lateinit var mFixedTab: TabLayout
    private lateinit var mLoadLayout: RelativeLayout
    lateinit var mCartBtn: RelativeLayout
    /**
     * Floating order bar, shown only when getOrderListForFloat receives a non-empty OrderList.
     */
    private lateinit var vFloatLayout: LinearLayout
    private lateinit var mHomeLinearLayoutManager: LinearLayoutManager
    private lateinit var mRefreshLayout: SmartRefreshLayout

    /**
     * The order of these calls matters. initialView must assign the lateinit views and
     * mHomeAdapter before initData uses mCartBtn and before initEvent attaches listeners to the
     * adapter and the tabs.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        mLoadingRedDialog = LoadingRedDialog(this.activity)
        EventBus.getDefault().register(this)
        initialView(view)
        initData()
        initEvent()
        return view
    }

    /**
     * Finds the views, attaches the pinned-header decoration and the multi-type adapter to the
     * list, and shows the loading layout until the first goods page succeeds or a request fails.
     */
    private fun initialView(v: View) {
        mRefreshLayout = v.findViewById(R.id.refreshLayout)
        mLoadLayout = v.findViewById(R.id.vLoadLayout)
        mHomeRv = v.findViewById(R.id.vTkHomeRv)
        // The decoration pins rows of the view type ChildHomeFragment.HomeAdapter.TYPE_SEARCH.
        // setClickIds registers vSearchbtn so that a tap on it inside the pinned header reaches
        // onHeaderClick, which opens SearchActivity.
        val builder = PinnedHeaderItemDecoration.Builder(ChildHomeFragment.HomeAdapter.TYPE_SEARCH)
        builder.disableHeaderClick(false)
        builder.setClickIds(R.id.vSearchbtn)
        builder.setHeaderClickListener(object : OnHeaderClickListener {
            override fun onHeaderClick(view: View, id: Int, position: Int) {
                if(id == R.id.vSearchbtn) {
                    val intent = Intent(this@HomeBkFragment.activity, SearchActivity::class.java)
                    startActivity(intent)
                }
            }
            override fun onHeaderLongClick(view: View, id: Int, position: Int) {}
        })
        mHomeRv.addItemDecoration(builder.setDividerId(R.drawable.transparent).create())
        // The adapter receives mHomeList itself, not a copy. setFragment must run before any
        // TYPE_TAB row binds, because that row's tab listener calls mFragment.selectItemTab.
        mHomeAdapter = HomeAdapter(this.activity!!, mHomeList)
        mHomeAdapter.setFragment(this)
        // Turns on load-more; the listener that fetches the next page is attached in initEvent.
        mHomeAdapter.setEnableLoadMore(true)
        mHomeLinearLayoutManager = LinearLayoutManager(this.context)
        mHomeRv.setHasFixedSize(true)
        mHomeRv.layoutManager = mHomeLinearLayoutManager
        mHomeRv.adapter = mHomeAdapter
        mHomeAdapter.openLoadAnimation()
        mCartBtn = v.findViewById(R.id.vCartBtn)
        mCartBtn.setOnClickListener(this)
        mCartCountText = v.findViewById(R.id.vCartCountText)
        mFixedTab = v.findViewById(R.id.vFixedTab)
        MyFun.showLoadLayout(mLoadLayout)
        vFloatLayout = v.findViewById(R.id.vFloatLayout)
    }

    /**
     * Asks for a location and casts the result to AMapLocation. The first fix, while isFirstLoc is
     * true, reloads the page through updStorehouse, with the street and street number joined into
     * the address text.
     */
    override fun initData() {
        //request location
        MyLocation.getLonLat(this.activity, object : MyLocation.OnLocationCallback {
            override fun callback(location: Any) {
                val map = location as AMapLocation
                if (isFirstLoc) {
                    updStorehouse(map.latitude, map.longitude, map.street + map.streetNum, map.city)
                }
            }
        })
        // Waits until the cart button has been laid out so that its position and width are real;
        // onGlobalLayout removes this listener after the first call.
        mCartBtn.viewTreeObserver.addOnGlobalLayoutListener(this)
        // An mUserId of 0 is treated as logged out throughout this class, so floating orders are
        // requested only for a signed-in user.
        if (MyApplication.mUserId != 0) {
            getOrderListForFloat()
        }

    }

    private var isFirstLoc = true
    /**
     * Decides whether the pinned category tabs show, based on how close the in-list tab row is to
     * the top of the list. Example: the tab row is at position 8 and 52dp is 156px on a 3x screen.
     * If the first visible row is 5, the bar is hidden. If it is 7 with top -200 and height 300,
     * its bottom is at 100 px, which is not above 156, so the bar shows. Any first position of 8
     * or more shows the bar.
     */
    private val mHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            var findFirstVisibleItemPosition = mHomeLinearLayoutManager.findFirstVisibleItemPosition()
            val view: View = mHomeLinearLayoutManager.findViewByPosition(findFirstVisibleItemPosition)!!
            val top = view.top
            val height = view.height
            // Adapter position of the TYPE_TAB row in mHomeList, which is the row the fixed bar
            // stands in for.
            val i = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
            if (findFirstVisibleItemPosition < i) {
                if (findFirstVisibleItemPosition + 1 == i) {
                    if (top + height > MyComonFunction.dip2px(activity!!, 52f)) {
                        mFixedTab.visibility = View.GONE
                        return true
                    }
                } else {
                    mFixedTab.visibility = View.GONE
                    return true
                }
            }
            mFixedTab.visibility = View.VISIBLE
            return true
        }
    })

    private fun initEvent() {
        // Each scroll callback posts an empty message. The handler does not read the message
        // content, so the value 1 only triggers a fresh check of the fixed tab.
        mHomeRv.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mHandler.sendEmptyMessage(1)
            }
        })
        // 刷新监听器
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                mPageNo = 0
                getHomeDetail()
            }
        })
        // Requests the page numbered by the current mPageNo. Because the counter advances only on
        // success, a failed load-more asks for the same page again.
        val listener = object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                Log.i("PageNo", mPageNo.toString())
                getQjbSearchList()
            }
        }
        mHomeAdapter.setOnLoadMoreListener(listener, mHomeRv)
        // Row clicks are routed by the row's type. Only the activity image and shop rows navigate;
        // shop rows pass that shop's ShopId.
        mHomeAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, i ->
                when (mHomeList[i].Type) {
                    HomeAdapter.TYPE_ACTIVITY_IMAGE -> {
                        val intent = Intent(this@HomeBkFragment.activity, HomeActivity::class.java)
                        startActivity(intent)
                    }
                    HomeAdapter.TYPE_SHOP_W_ITEM -> {
                        val intent = Intent(this@HomeBkFragment.activity, MerchantActivity::class.java)
                        intent.putExtra("ShopId", (mHomeList[i].ItemData as Shop).ShopId)
                        startActivity(intent)
                    }
                }
            }

        // Tags on the fixed tabs are set to their index when they are created in getHomeDetail, so
        // the tag cast to Int is an index into mTabList.
        mFixedTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectFixedTab(tab?.tag as Int)
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Brings adapter position n to the top of the list. Example with visible positions 3 to 9: for
     * n = 5, child 2 is position 5, and scrolling by its top moves it to the top edge; for n = 2
     * or n = 12, scrollToPosition is used because n is not among the visible children.
     */
    private fun moveToPosition(manager: LinearLayoutManager, rv: RecyclerView, n: Int) {
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            rv.scrollToPosition(n)
        } else if (n <= lastItem) {
            val top = rv.getChildAt(n - firstItem).top
            rv.scrollBy(0, top)
        } else {
            rv.scrollToPosition(n)
        }
    }

    /**
     * Reads the display width in pixels. If the fragment has no activity, the metrics are never
     * filled and the result is 0.
     */
    private fun getScreenWidth(): Int {
        val outMetric = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(outMetric)
        return outMetric.widthPixels
    }

    /**
     * Example: screen width 1080, cart right edge 1040, width 120, so i is 40 and
     * mCartMoveDistance is 40 + 60 = 100. Removing the listener keeps this measurement to a single
     * run.
     */
    override fun onGlobalLayout() {
        val i = getScreenWidth() - mCartBtn.right
        mCartMoveDistance = i + mCartBtn.width/2
        mCartBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    //修改仓库到地接
    private fun updStorehouse(lat: Double, lng: Double, locationStr: String, city: String) {
        mPageNo = 0
        MyApplication.mLat = lat
        MyApplication.mLng = lng
        mTitleMap["AddressStr"] = locationStr
        if (city != "") {
            MyApplication.mCity = city
        }
        getHomeDetail()
        getGoodsCartCount()
    }

    /**
     * Posts the location and user to the server with the parameters in the URL and no body. On
     * error code 0, it rebuilds mHomeList in a fixed order: title, search, area tip, cycle images,
     * shortcuts, second area tip, activity image, tip and category tabs. It then requests page 0
     * of goods, whose rows follow the tab row. A non-zero error shows a toast and leaves the old
     * list in place.
     */
    private fun getHomeDetail() {
        val param = HashMap<String, String>()
        param["c"] = "EwangBk"
        param["a"] = "getHomeDetail"
        param["Lng"] = MyApplication.mLng.toString()
        param["Lat"] = MyApplication.mLat.toString()
        param["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(param)
        Log.i("HJK-LOG", url)
        val httpData = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // The storehouse id from the response is stored in MyApplication for use
                    // elsewhere.
                    val store = GsonUtils.fromJson(response.getString("StroehouseObj"), StoreHouse::class.java)
                    MyApplication.mStorehouseId = store.StorehouseId
                    mHomeList.clear()
                    // The title row is given mTitleMap itself, so later changes to AddressStr
                    // reach it without rebuilding the list.
                    mHomeList.add(HomeItem(mTitleMap, HomeAdapter.TYPE_TITLE))

                    // AreaList is an array of arrays of lat and lng objects. Each inner array
                    // becomes one list of LatLng points in MyApplication.mAreaList, replacing the
                    // previous contents.
                    MyApplication.mAreaList.clear()
                    val areaList = response.getJSONArray("AreaList")
                    for (i in 0 until areaList.length()) {
                        val arr = areaList.getJSONArray(i)
                        val mapData = ArrayList<LatLng>()
                        for (j in 0 until arr.length()) {
                            val latLng = arr.get(j) as JSONObject
                            mapData.add(LatLng(latLng.getDouble("lat"), latLng.getDouble("lng")))
                        }
                        MyApplication.mAreaList.add(mapData)
                    }
                    mHomeList.add(HomeItem("", HomeAdapter.TYPE_SEARCH))
                    val hotShopList = GsonUtils.fromJson<List<Shop>>(response.getString("ShopHotList"), object : TypeToken<List<Shop>>() {}.type)
                    mHomeList.add(HomeItem(mTitleMap, HomeAdapter.TYPE_AREA_TIP))
                    val cycleImageList = GsonUtils.fromJson<List<CycleImage>>(response.getString("CycleImageList"), object : TypeToken<List<CycleImage>>() {}.type)
                    mHomeList.add(HomeItem(cycleImageList, HomeAdapter.TYPE_CYCLE_IMAGE))

                    val shortcutList = GsonUtils.fromJson<List<StorehouseStc>>(response.getString("StorehouseStcList"), object : TypeToken<List<StorehouseStc>>() {}.type)
                    mHomeList.add(HomeItem(shortcutList, HomeAdapter.TYPE_SHORTCUT))
                    mHomeList.add(HomeItem(mTitleMap, HomeAdapter.TYPE_ZF_AREA_TIP))
                    val tkSystem = GsonUtils.fromJson(response.getString("SystemObj"), TkSystem::class.java)
                    mHomeList.add(HomeItem(tkSystem.JiFenShopImg, HomeAdapter.TYPE_ACTIVITY_IMAGE))
                    mHomeList.add(HomeItem("猜你喜欢", HomeAdapter.TYPE_TIP))
                    val tabList = GsonUtils.fromJson<List<QjbCategory>>(response.getString("QjbCategoryList"), object : TypeToken<List<QjbCategory>>() {}.type)
                    mTabList.clear()
                    mTabList.addAll(tabList)
                    // The fixed tabs are created only while the bar is empty, so a refresh does
                    // not add a second set. Each tab's tag is its index.
                    if (mFixedTab.tabCount == 0) {
                        for (i in 0 until tabList.size) {
                            mFixedTab.addTab(mFixedTab.newTab().setText(tabList[i].CategoryName).setTag(i))
                        }
                    }
                    // mTabMap is reused rather than replaced, and TabSelectIndex keeps the current
                    // selection, so a refresh keeps the chosen category.
                    mTabMap["TabItemList"] = tabList
                    mTabMap["TabSelectIndex"] = mSelectTab
                    mHomeList.add(HomeItem(mTabMap, HomeAdapter.TYPE_TAB))
                    // mHomeList was changed above without a notify call; the adapter is notified
                    // of these rows in the goods response handled by getQjbSearchList.
                    mPageNo = 0
                    getQjbSearchList()
                    mLoadHomeFinish = true
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                // A network failure ends the refresh and shows a message.
                mRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(mLoadLayout)
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })

        // Volley's DefaultRetryPolicy takes an initial timeout in milliseconds, a retry count and
        // a backoff multiplier. With the default multiplier of 1, the one retry waits 20000 +
        // 20000 × 1 = 40000 ms.
        httpData.retryPolicy = DefaultRetryPolicy(
            20000,
            1,/*默认最大尝试次数*/
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(httpData)
    }

    /**
     * Shows the cart badge with the count, or hides it when the callback's count equals the
     * integer 0.
     */
    private fun getGoodsCartCount() {
        MyKtFun().getGoodsCartCount(this.activity!!, object : MyKtFun.OnCallback {
            override fun callback(count: Any) {
                if (count == 0) {
                    mCartCountText.visibility = View.GONE
                } else {
                    mCartCountText.visibility = View.VISIBLE
                    mCartCountText.text = count.toString()
                }
            }
            override fun callback() {}
        })
    }

    /**
     * Fetches the user's current orders only to decide whether the floating order bar is visible.
     * A non-zero error code returns without changing the bar.
     */
    private fun getOrderListForFloat() {
        val param = HashMap<String, String>()
        param["c"] = "EwangBk"
        param["a"] = "getOrderListForFloat"
        param["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(param)
        Log.i("HJK-LOG", url)
        val httpData = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                try {
                    val error = response.getString("error").toInt()
                    if (error != 0) {
                        return@Listener
                    }
                    val orderList = GsonUtils.fromJson<List<Order>>(response.getString("OrderList"), object : TypeToken<List<Order>>() {}.type)
                    vFloatLayout.visibility = if (orderList.isEmpty()) View.GONE else View.VISIBLE
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
            })

        httpData.retryPolicy = DefaultRetryPolicy(
            20000,
            1,/*默认最大尝试次数*/
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(httpData)
    }

    //获取商品列表
    private fun getQjbSearchList() {
        val param = HashMap<String,String>()
        param["c"] = "ewangBk"
        param["a"] = "getQjbSearchList"
        param["UserId"] = MyApplication.mUserId.toString()
        param["PageNo"] = mPageNo.toString()
        param["PageCount"] = mPageCount.toString()
        // Reads the category at mSelectTab, so this method relies on the tab index being valid for
        // the current mTabList.
        param["CategoryId"] = mTabList[mSelectTab].CategoryId.toString()
        // Unlike the other requests, this one passes its own base address to the two-argument
        // getUrl.
        val url = MyComonFunction.getUrl("https://api.example//take/index.php", param)
        Log.i("HJK-LOG", url)
        val httpData = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // Page 0 means a new category, a refresh or a new address, so goods from the
                    // earlier list are discarded.
                    if (mPageNo == 0) {
                        mGoodsList.clear()
                    }
                    val goodsList: List<QjbGoods> = GsonUtils.fromJson<List<QjbGoods>>(response.getString("GoodsList"), object : TypeToken<List<QjbGoods>>() {}.type)
                    // A page shorter than mPageCount stops further load-more calls; a full page
                    // lets the next scroll to the bottom request another.
                    if (goodsList.size < mPageCount ) {
                        mHomeAdapter.loadMoreEnd()
                    } else {
                        mHomeAdapter.loadMoreComplete()
                    }
                    mGoodsList.addAll(goodsList)
                    // All existing goods rows are removed before the whole of mGoodsList is
                    // regrouped, so rows from earlier pages are never duplicated.
                    MyFun.deleteHomeItemByType(mHomeList, HomeAdapter.TYPE_QJB_GOODS)
                    mHomeAdapter.notifyDataSetChanged()
                    var i = 0
                    while (i < mGoodsList.size) {
                        // A row is emitted at each odd index and at the last index. Example with 5
                        // goods: i = 1 gives [0, 1], i = 3 gives [2, 3], and i = 4 is even and
                        // last, so it gives [4] alone.
                        if ((i+1) % 2 == 0  || (i+1) == mGoodsList.size) {
                            val goodsObjList = ArrayList<QjbGoods>()
                            if (i % 2 == 0) {
                                goodsObjList.add(mGoodsList[i])
                            } else {
                                goodsObjList.add(mGoodsList[i-1])
                                goodsObjList.add(mGoodsList[i])
                            }
                            mHomeList.add(HomeItem(goodsObjList, HomeAdapter.TYPE_QJB_GOODS))
                        }
                        i++
                    }
                    // The page counter advances only here, after a successful parse.
                    mPageNo++
                    mHomeAdapter.notifyDataSetChanged()
                    MyFun.hideLoadLayout(mLoadLayout)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                mHomeAdapter.loadMoreFail()
                MyFun.hideLoadLayout(mLoadLayout)
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        httpData.retryPolicy = DefaultRetryPolicy(
            20000,
            1,/*默认最大尝试次数*/
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(httpData)
    }

    // 活动列表上面的TabLayout调用方法
    fun selectItemTab(index: Int) {
        if (mSelectTab != index) {
            Log.i("hjk_home_1", index.toString())
            mLoadingRedDialog.show()
            mPageNo = 0
            mSelectTab = index
            mTabMap["TabSelectIndex"] = index
            mFixedTab.getTabAt(mSelectTab)!!.select()
            val i = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
            // Scrolls to the row just before the tab row, then reloads page 0 for the new
            // category. The dialog shown above is dismissed in the request callback.
            moveToPosition(mHomeLinearLayoutManager, mHomeRv, i-1)
            getQjbSearchList()
        }
    }

    //固定Tab点击事件
    fun selectFixedTab(index: Int) {
        if (mSelectTab != index) {
            Log.i("hjk_home_2", index.toString())
            mLoadingRedDialog.show()
            mPageNo = 0
            mSelectTab = index
            mTabMap["TabSelectIndex"] = index
            val i = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
            mHomeAdapter.notifyItemChanged(i)
            moveToPosition(mHomeLinearLayoutManager, mHomeRv, i-1)
            getQjbSearchList()
        }
    }

    /**
     * Pages over a fixed list of prebuilt views. Each view is its own page key, so
     * isViewFromObject compares by identity, and instantiateItem and destroyItem add and remove
     * the view at that position.
     */
    class HomeCategoryViewPagerAdapter(val context: Context, val viewList: List<View>) : PagerAdapter() {
        override fun getCount(): Int {
            return viewList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])
            return viewList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(viewList[position])
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    @SuppressLint("CheckResult")
    class HomeAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        private lateinit var mFragment: HomeBkFragment

        private var isLoad = false

        fun setFragment(vFragment: HomeBkFragment){
            mFragment = vFragment
        }

        fun setLoad(load: Boolean) {
            isLoad = load
        }

        override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // FullSpanUtil gives TYPE_SEARCH rows the full span when the list is laid out in a
            // grid; the hook after it does the same for each attached holder.
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, TYPE_SEARCH)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            FullSpanUtil.onViewAttachedToWindow(holder, this, TYPE_SEARCH)
        }

        /**
         * Each type constant must be registered here with a layout before a row of that type can
         * bind.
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
            addItemType(TYPE_QJB_GOODS, R.layout.item_qjb_search_goods)
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (helper.itemViewType) {
                TYPE_TIP -> {
                    val title = item.ItemData as String
                }
                TYPE_ZF_AREA_TIP -> {
                    helper.getView<TextView>(R.id.vMoreBtn).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent = Intent(context, WebZFAreaActivity::class.java)
                            context.startActivity(intent)
                        }
                    })
                }
                TYPE_AREA_TIP -> {
                    helper.getView<TextView>(R.id.vMoreBtn).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent = Intent(context, WebXFAreaActivity::class.java)
                            context.startActivity(intent)
                        }
                    })
                }
                // Holders are reused, so tabs are added only when the TabLayout is empty, and old
                // listeners are cleared before a new one is added, which keeps rebinding from
                // stacking callbacks. The tab at TabSelectIndex is selected only if it is not
                // already selected, so a rebind does not fire another selection.
                TYPE_TAB -> {
                    val hashMap = item.ItemData as HashMap<*, *>
                    val itemList = hashMap["TabItemList"] as List<QjbCategory>
                    val selectIndex = hashMap["TabSelectIndex"] as Int
                    val tabLayout = helper.getView<TabLayout>(R.id.tab)
                    if (!isLoad) {
                        if (tabLayout.tabCount == 0) {
                            for (i in 0 until itemList.size) {
                                tabLayout.addTab(tabLayout.newTab().setText(itemList[i].CategoryName).setTag(i))
                            }
                        }
                        tabLayout.clearOnTabSelectedListeners()
                        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                // The tab tag is the category index set just above, passed on to
                                // the fragment.
                                mFragment.selectItemTab(tab?.tag as Int)
                            }
                            override fun onTabUnselected(tab: TabLayout.Tab?) {}
                            override fun onTabReselected(tab: TabLayout.Tab?) {}
                        })
                    }
                    if (!tabLayout.getTabAt(selectIndex)!!.isSelected) {
                        tabLayout.getTabAt(selectIndex)!!.select()
                    }
                }
                // Loads an animated GIF from the app's assets and shows the address from the
                // shared title map. HomeOnItemClickListener acts on the address button's view id,
                // vAddressBtn, and opens SelectAddressActivity.
                TYPE_TITLE -> {
                    val hashMap = item.ItemData as HashMap<*, *>
                    val fishImage = helper.getView<ImageView>(R.id.vFishImage)
                    Glide.with(context).load("file:///android_asset/ic_fish.gif").into(fishImage)
                    val addressBtn = helper.getView<TextView>(R.id.vAddressBtn)
                    addressBtn.text = hashMap["AddressStr"].toString()
                    addressBtn.setOnClickListener(HomeOnItemClickListener(context, ""))
                    helper.getView<ImageView>(R.id.vCustomerService).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // A logged-out user is sent to login instead of the customer service
                            // screen.
                            if (MyApplication.mUserId == 0) {
                                MyFun.getLogin(context)
                            } else {
                                val intent = Intent(context, KefuActivity::class.java)
                                context.startActivity(intent)
                            }
                        }
                    })
                }
                // 轮播图 item_cycle_item
                TYPE_CYCLE_IMAGE -> {
                    // The banner adapter loads each model, here an image URL string, with Glide
                    // using corners of radius 10 and no margin. Only the CycleImage field of each
                    // entry is passed to setData.
                    if (!isLoad) {
                        val bga = helper.getView<BGABanner>(R.id.home_banner)
                        bga.setAdapter(BGABanner.Adapter<ImageView, Any> { _, itemView, model, _ ->
                            val thumbImageView: ImageView = itemView as ImageView
                            Glide.with(itemView).load(model).apply(bitmapTransform(RoundedCornersTransformation(10, 0,
                                RoundedCornersTransformation.CornerType.ALL))).placeholder(R.mipmap.img_content_view).into(thumbImageView)
                        })
                        val cycleImageList = item.ItemData as List<CycleImage>
                        val imageList = ArrayList<String>()
                        for (i in 0 until cycleImageList.size) {
                            imageList.add(cycleImageList[i].CycleImage)
                        }
                        bga.setData(imageList, null)
                    }
                }
                // Shows the hot shop names in a horizontal list; a tap opens that shop by ShopId.
                TYPE_HOT_SHOP -> {
                    val shopHotList = item.ItemData as List<Shop>
                    val recyclerView = helper.getView<RecyclerView>(R.id.vHotShopList)
                    val adapter = HomeShopHotAdapter(context, shopHotList)
                    val manager = LinearLayoutManager(context)
                    manager.orientation = LinearLayoutManager.HORIZONTAL
                    recyclerView.layoutManager = manager
                    recyclerView.adapter = adapter
                    adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                        override fun onItemClick(view: View, position: Int) {
                            val intent = Intent(context, MerchantActivity::class.java)
                            intent.putExtra("ShopId", shopHotList[position].ShopId)
                            context.startActivity(intent)
                        }
                    })
                }
                // The same dispatching click listener is used here; for vSearchbtn it opens
                // SearchActivity.
                TYPE_SEARCH -> {
                    val searchView = helper.getView<TextView>(R.id.vSearchbtn)
                    searchView.setOnClickListener(HomeOnItemClickListener(context, ""))
                }
                TYPE_ACTIVITY_IMAGE -> {
                    val imgUrl = item.ItemData as String
                    val activityImage = helper.getView<ImageView>(R.id.vActivityImage)
                    Glide.with(context).load(imgUrl).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(activityImage)
                }

                // 轮播图下面的ViewPage
                TYPE_SHORTCUT -> {
                    // Splits the shortcuts into pages of 10 in a 5-column grid, which is two rows
                    // per page. Example: 23 items give ceil(2.3) = 3 pages holding 10, 10 and 3. A
                    // tap on page 2 at position 1 maps to item 1 + 2 × 10 = 21.
                    if (!isLoad) {
                        var viewPage = helper.getView<ViewPager>(R.id.vViewPager)
                        val storehouseStcList = item.ItemData as List<StorehouseStc>
                        val modelList = ArrayList<RecyclerView>()
                        var pageCount = Math.ceil(storehouseStcList.size*1.0/10).toInt()
                        for (i in 0 until pageCount) {
                            val pageView = LayoutInflater.from(context).inflate(R.layout.item_category_rv, viewPage, false) as RecyclerView
                            pageView.layoutManager = GridLayoutManager(context, 5)
                            val adapter = HomeShortcutAdapter(context, storehouseStcList, i, 10)
                            pageView.adapter = adapter
                            modelList.add(pageView)
                            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                                override fun onItemClick(view: View, position: Int) {
                                    val storehouseStcItem = storehouseStcList[position + i * 10]
                                    //flag 标识
                                    when(storehouseStcItem.Sign) {
                                        "meishi" -> {
                                            val intent = Intent(context, ChildHomeActivity::class.java)
                                            intent.putExtra("ShopTkCategoryId", storehouseStcItem.ShopTkCategoryId)
                                            context.startActivity(intent)
                                        }
                                        "chaoshi" -> {
                                            (context as com.zendatra.bjt.tkactivity.HomeActivity).refreshTab(1)
                                        }
                                        "zhifu" -> {
                                            // The scanner is started only when camera permission
                                            // is already granted; otherwise this tap only requests
                                            // the permission.
                                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), 22)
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
                        val viewPagerAdapter = HomeCategoryViewPagerAdapter(context, modelList)
                        viewPage.adapter = viewPagerAdapter
                        val indicatorView = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                        // The page indicator appears only when there is more than one page.
                        if (pageCount == 1) {
                            indicatorView.visibility = View.GONE
                        } else {
                            indicatorView.visibility = View.VISIBLE
                            indicatorView.setUpWithViewPager(viewPage)
                        }
                        // Five items or fewer fit on one grid row, so the pager gets 80dp;
                        // anything more gets 150dp for two rows.
                        if (storehouseStcList.size <= 5) {
                            val params = viewPage.layoutParams
                            params.height = MyComonFunction.dip2px(context, 80f)
                            viewPage.layoutParams = params
                        } else {
                            val params = viewPage.layoutParams
                            params.height = MyComonFunction.dip2px(context, 150f)
                            viewPage.layoutParams = params
                        }
                    }
                }
                // 商铺列表
                TYPE_SHOP_W_ITEM -> {
                    // Fills in a shop card. The new-user discount line is hidden when NewUserPrice
                    // is 0.0, the discount line is hidden when ManJian is an empty string but
                    // shows ManJianTip, and the status label is hidden when Pm_Close is 1.
                    val shop = item.ItemData as Shop
                    val shopImage = helper.getView<ImageView>(R.id.vShopImage)
                    Glide.with(context).load(shop.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(shopImage)
                    helper.setText(R.id.vShopNameText, shop.Name)
                        .setText(R.id.vShopDistanceText, shop.Distance.toString() + "km")
                        .setText(R.id.vScoreText, shop.St_Score.toString())
                        .setText(R.id.vMonthSellCountText, "月售" + shop.St_SellCount)
                        .setText(R.id.vPeiSongTimeText, shop.PeiSongTime.toString() + "分钟")
                        .setText(R.id.vQSPJText, "起送￥" + shop.QiSongPrice.toString())
                    val scoreBar = helper.getView<RatingBar>(R.id.vScoreBar)
                    scoreBar.rating = shop.St_Score
                    val souLayout = helper.getView<LinearLayout>(R.id.vSouLayout)
                    if (shop.NewUserPrice == 0.0) {
                        souLayout.visibility = View.GONE
                    } else {
                        souLayout.visibility = View.VISIBLE
                        helper.setText(R.id.vSouText, "新用户下单立减" + shop.NewUserPrice + "元")
                    }
                    val manJianLayout = helper.getView<LinearLayout>(R.id.vManJianLayout)
                    if (shop.ManJian == "") {
                        manJianLayout.visibility = View.GONE
                    } else {
                        manJianLayout.visibility = View.VISIBLE
                        helper.setText(R.id.vManJanText, shop.ManJianTip)
                    }
                    val yinYeText = helper.getView<TextView>(R.id.vYinYeText)
                    if (shop.Pm_Close == 1) {
                        yinYeText.visibility = View.GONE
                    } else {
                        yinYeText.visibility = View.VISIBLE
                    }
                }
                TYPE_QJB_GOODS -> {
                    // Each goods row holds one or two goods, as grouped in getQjbSearchList. The
                    // first card is always filled and opens QjbGoodsDetailActivity with
                    // ProductGuiGeId 0 and IsConvert 1.
                    val goodsList = item.ItemData as ArrayList<QjbGoods>
                    val goods1 = goodsList[0]
                    helper.setText(R.id.vGoodsNameText1, goods1.GoodsName)
                        .setText(R.id.vGoodsPriceText1, goods1.PresentPrice.toString() + "积分")
                        .setText(R.id.vOriginPriceText1, "零售价：" + goods1.MarketPrice)
                        .setText(R.id.vBuyCountText1, "已兑换：" + goods1.St_BuyCount)
                        .setText(R.id.vBeiTipText1, goods1.GiftDiscountId.toString() + "倍兑换")
                    val goodsImage1 = helper.getView<ImageView>(R.id.vGoodsPhoto1)
                    // The image path is appended to a fixed base address.
                    Glide.with(context).load("https://api.example//qjb/" + goods1.GoodsOrigImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(goodsImage1)
                    val cardView1 = helper.getView<CardView>(R.id.vGoodsCard1)
                    cardView1.setOnClickListener {
                        val intent = Intent(context, QjbGoodsDetailActivity::class.java)
                        intent.putExtra("GoodsId", goods1.GoodsId)
                        intent.putExtra("ProductGuiGeId", 0)
                        intent.putExtra("IsConvert", 1)
                        context.startActivity(intent)
                    }
                    val cardView2 = helper.getView<CardView>(R.id.vGoodsCard2)
                    // Making the second card INVISIBLE rather than GONE keeps its space, so a
                    // single item on the last row stays the same width as a card in a full row.
                    if (goodsList.size == 2) {
                        val goods2 = goodsList[1]
                        helper.setText(R.id.vGoodsNameText2, goods2.GoodsName)
                            .setText(R.id.vGoodsPriceText2, goods2.PresentPrice.toString() + "积分")
                            .setText(R.id.vOriginPriceText2, "零售价：" + goods2.MarketPrice)
                            .setText(R.id.vBuyCountText2, "已兑换：" + goods2.St_BuyCount)
                            .setText(R.id.vBeiTipText2, goods2.GiftDiscountId.toString() + "倍兑换")
                        val goodsImage2 = helper.getView<ImageView>(R.id.vGoodsPhoto2)
                        Glide.with(context).load("https://api.example//qjb/" + goods2.GoodsOrigImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(goodsImage2)
                        cardView2.setOnClickListener {
                            val intent = Intent(context, QjbGoodsDetailActivity::class.java)
                            intent.putExtra("GoodsId", goods2.GoodsId)
                            intent.putExtra("ProductGuiGeId", 0)
                            intent.putExtra("IsConvert", 1)
                            context.startActivity(intent)
                        }
                        cardView2.visibility = View.VISIBLE
                    } else {
                        cardView2.visibility = View.INVISIBLE
                    }
                }
            }
        }

        /**
         * Row type ids. Each must be unique because the adapter uses them to choose layouts and
         * getHomeListIndex uses them to find rows.
         */
        companion object {
            val TYPE_TITLE = 1
            val TYPE_SEARCH = 2
            val TYPE_HOT_SHOP = 3
            val TYPE_CYCLE_IMAGE = 4
            val TYPE_AREA_TIP = 5
            val TYPE_ZF_AREA_TIP = 6
            val TYPE_CYCLE_CONCERN = 7
            val TYPE_SHORTCUT = 8
            val TYPE_SHOP_W_ITEM = 9
            val TYPE_TIP = 10
            val TYPE_TAB = 11
            val TYPE_ACTIVITY_IMAGE = 12
            private var TYPE_PRODUCER = 14
            val TYPE_QJB_GOODS = 13
        }
    }

    /**
     * One click listener class shared by several views, acting on the clicked view's id. obj is
     * read only for vGoodsCard, where it must be an Int ShopId; the other ids ignore it.
     */
    class HomeOnItemClickListener(val context: Context, val obj: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.vGoodsCard -> {
                    val intent = Intent(context, MerchantActivity::class.java)
                    intent.putExtra("ShopId", obj as Int)
                    context.startActivity(intent)
                }
                R.id.vSearchbtn -> {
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
     * Shows one page of a shared shortcut list. Example with 23 items and pageCount 10: page 0 has
     * 10 items because 23 is more than 10, and page 2 has 23 - 20 = 3 because 23 is no more than
     * 30.
     */
    class HomeShortcutAdapter(val context: Context, val data: List<StorehouseStc>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<StorehouseStc>(context, data) {
        override fun getItemCount(): Int {
            return if (data.size <= (pageNo + 1) * pageCount) data.size - pageNo * pageCount else pageCount
        }

        override fun getItemId(position: Int): Long {
            // The id is the item's index in the full list, so ids on different pages never clash.
            return (position + pageNo * pageCount).toLong()
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_1
        }

        /**
         * Looks up the item itself with the page offset added, rather than using item, so the
         * right element is shown on pages after the first.
         */
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: StorehouseStc) {
            val shortcut = data[position + pageNo * pageCount]
            val shortcutImage = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(shortcut.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(shortcutImage)
            holder.setText(R.id.vCategoryName, shortcut.Name)
        }
    }

    /**
     * Hot shop list that shows only each shop's name.
     */
    class HomeShopHotAdapter(val context: Context, val data: List<Shop>):BaseRecyclerAdapter<Shop>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_hot_1
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shop) {
            val hotText = holder.getTextView(R.id.vHotText)
            hotText.text = item.Name
        }

    }

    /**
     * Pages over Shortcut entries with the same arithmetic as HomeShortcutAdapter, showing each
     * image cropped to a circle.
     */
    class ShortcutAdapter(val context: Context, val data: List<Shortcut>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<Shortcut>(context, data) {
        override fun getItemCount(): Int {
            return if (data.size <= (pageNo + 1) * pageCount) data.size - pageNo * pageCount else pageCount
        }

        override fun getItemId(position: Int): Long {
            return (position + pageNo * pageCount).toLong()
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_2
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shortcut) {
            val shortcut = data[position + pageNo * pageCount]
            val shortcutImage = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(shortcut.ShortcutImage).apply(RequestOptions().placeholder(R.mipmap.img_blank).circleCrop()).into(shortcutImage)
            holder.setText(R.id.vCategoryName, shortcut.ShortcutName)
        }
    }

    class HomeViewHolder {
        lateinit var imageView: ImageView
    }

    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        when (event.act) {
            // 刷新首页
            7 -> {
                getHomeDetail()
                getGoodsCartCount()
            }
            // 选择地址回调
            1001 -> {
                // obj says which kind of address was chosen, and obj2 carries the address itself.
                when (event.obj as Int) {
                    // 系统地址
                    100 -> {
                        val systemAddress = event.obj2 as SystemAddress
                        updStorehouse(systemAddress.Lat, systemAddress.Lng, systemAddress.Name, systemAddress.City)
                    }
                    // 用户地址
                    101 -> {
                        val userAddress = event.obj2 as UserAddress
                        // The user address coordinates are asserted non-null before the page is
                        // reloaded around them.
                        updStorehouse(userAddress.lat!!, userAddress.lng!!, userAddress.Address, userAddress.City)
                    }
                }
            }
            // 刷新购物车数量
            21 -> {
                getGoodsCartCount()
            }
            // 刷新悬浮订单
            11 -> {
                getOrderListForFloat()
            }
        }
    }

    /**
     * The cart opens only for a signed-in user; otherwise the login flow starts.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.vCartBtn -> {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(this.activity)
                } else {
                    val intent = Intent(this.context, CartActivity::class.java)
                    this.activity!!.startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView, so this fragment stops getting events once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Adapter for floating order rows. The layout id is set in init because the constructor passes
     * only the data.
     */
    class FloatAdapter(val context: Context, data: List<Order>) : BaseQuickAdapter<Order, BaseViewHolder>(data) {
        init {
            mLayoutResId = R.layout.item_order_float
        }

        override fun convert(helper: BaseViewHolder, item: Order) {
            val orderFloatView = helper.getView<ATFloatingOrderView>(R.id.vFloatView)
            // OwnerType 0 shows the shop photo and an expected delivery time; any other value
            // shows the rider photo and the rider's distance.
            if (item.OwnerType == 0) {
                orderFloatView.setmIconImageView(item.ShopObj.Photo)
                orderFloatView.setCenterText(item.StatusTip, "预计送达：", item.PeiSongFinishTime)
            } else {
                orderFloatView.setmIconImageView(item.RiderObj.Photo)
                orderFloatView.setCenterText(item.StatusTip, "距您：", item.RiderDistance.toString())
            }
            Log.i("hjk_tip",item.ShopObj.Photo)
        }
    }
}
