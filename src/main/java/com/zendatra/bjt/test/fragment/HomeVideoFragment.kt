/*
 * Builds a home feed screen: it locates the device, stores the position in MyApplication, loads
 * the home detail, then pages a video list into one RecyclerView. Control runs from initData
 * through updStorehouse to getHomeDetail, which rebuilds mHomeList and then calls getVideoList;
 * getVideoList keeps an accumulated mVideoList and re-pairs it into two-video rows each time.
 * mHomeList is the same list HomeAdapter renders, so every change to it is followed by a notify
 * call. A Handler fed by scroll events recolours the toolbar, and EventBus events trigger reloads,
 * cart refreshes and address changes. Views are bound in onCreateView, but loading starts only in
 * onLazyInitView.
 */
package com.zendatra.bjt.test.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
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
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.adapter.BannerImageAdapter
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.CycleImage
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.entity.QjbCategory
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
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.learn.resDrawable
import com.zendatra.bjt.my.DensityUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.HomeActivity
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.tkactivity.BarcodePayActivity
import com.zendatra.bjt.tkactivity.CartActivity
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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.indicator.RoundLinesIndicator
import com.yzq.zxinglibrary.android.CaptureActivity
import com.zhouwei.indicatorview.CircleIndicatorView

import kotlin.jvm.JvmStatic
import kotlin.math.ceil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment that owns the home list, its toolbar and its floating controls, and acts as its own
 * layout and click listener. It depends on onCreateView having bound every lateinit view before
 * onLazyInitView starts requests whose callbacks touch those views.
 */
class HomeVideoFragment : BaseMainFragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    lateinit var mCartBtn: RelativeLayout
    private lateinit var mCartCountText: TextView

    /**
     * Horizontal distance in pixels passed to MyKtFun.showFloatImage and hideFloatImage for events
     * 34 and 35. It stays 0 until onGlobalLayout has run after a successful location fix.
     */
    private var mCartMoveDistance: Int = 0
    private lateinit var mFixedTab: TabLayout
    private lateinit var mFixedTabLayout: RelativeLayout
    private lateinit var mHomeAdapter: HomeAdapter
    private lateinit var mHomeLinearLayoutManager: LinearLayoutManager
    private lateinit var mHomeRv: MyRecyclerView
    /**
     * Only ever set to true, on a successful location fix. The cart, message and scan buttons
     * refuse to act while it is false.
     */
    private var mIsGetLocation: Boolean = false
    /**
     * Makes the fully scrolled toolbar tint run once per pass beyond 150dp; it goes back to false
     * as soon as the offset returns to the 0..150dp range.
     */
    private var mIsScrollOverHeight: Boolean = false
    private var mLoadHomeFinish: Boolean = false
    private lateinit var mLoadLayout: RelativeLayout

    lateinit var mLoadingRedDialog: LoadingRedDialog

    /**
     * Zero-based page index sent as PageNo. Refresh, updStorehouse, a successful home detail load
     * and tab changes reset it to 0; load-more raises it by one, and a failed load-more lowers it
     * again.
     */
    private var mPageNo: Int = 0

    private lateinit var mRefreshLayout: SmartRefreshLayout
    /**
     * Index of the selected category tab. Both tab handlers compare against it first, which stops
     * the fixed tab and the in-list tab from re-triggering each other.
     */
    private var mSelectTab: Int = 0

    private lateinit var vAddRightImage: ImageView
    private lateinit var vAddressBtn: TextView
    lateinit var vFloatLayout: LinearLayout
    private lateinit var vLocationBtn: LinearLayout
    private lateinit var vLocationImage: ImageView
    private lateinit var vMsgBtn: ImageView
    private lateinit var vRefreshBtn: LinearLayout
    private lateinit var vScanBtn: ImageView
    private lateinit var vToolbar: LinearLayout
    private lateinit var vTopImage: ImageView
    /**
     * Shapes the 0..1 scroll fraction before it picks the toolbar colour, so the tint changes
     * slowly near both ends of the 150dp range.
     */
    private val adInterpolator = AccelerateDecelerateInterpolator()
    /**
     * The adapter is built with this very list, so clear() and add() here change what HomeAdapter
     * shows; a notify call on the adapter must follow.
     */
    private var mHomeList: ArrayList<HomeItem> = ArrayList()
    private val mTitleMap = HashMap<String, Any>()
    /**
     * Gets TabSelectIndex written on every tab change; the TYPE_TAB row reads a TabSelectIndex key
     * from its own ItemData map.
     */
    private val mTabMap = HashMap<String, Any>()
    /**
     * Videos from every page loaded so far. A page 0 response clears it first, and the TYPE_VIDEO
     * rows are always rebuilt from the whole list.
     */
    private var mVideoList: ArrayList<Video> = ArrayList()

    /**
     * Page size sent as PageCount. A response with fewer than 10 videos tells the adapter that no
     * further pages exist.
     */
    private var mPageCount: Int = 10
    /**
     * Only inflates and binds views here. Requests, EventBus registration and listeners wait for
     * onLazyInitView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        initialView(view)
    }


    /**
     * Registers on EventBus before initData so address and reload events are received. It also
     * creates mLoadingRedDialog before any request goes out, because every response and error
     * callback dismisses it.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        EventBus.getDefault().register(this)
        mLoadingRedDialog = LoadingRedDialog(getActivity())
        initData()
        initEvent()
    }

    /**
     * Binds every lateinit view and wires the list. Any later use of these properties before this
     * runs throws UninitializedPropertyAccessException.
     */
    private fun initialView(v: View) {
        mRefreshLayout = v.findViewById(R.id.refreshLayout)
        mLoadLayout = v.findViewById(R.id.vLoadLayout)
        vRefreshBtn = v.findViewById(R.id.vRefreshBtn)
        vLocationBtn = v.findViewById(R.id.vLocationBtn)
        vRefreshBtn.setOnClickListener(this)
        mHomeRv = v.findViewById(R.id.vTkHomeRv)
        // setFragment must follow construction because the TYPE_TAB row calls back into
        // selectItemTab through that reference.
        mHomeAdapter = HomeAdapter(activity as Context, mHomeList)
        mHomeAdapter.setFragment(this)
        mHomeAdapter.setEnableLoadMore(true)
        mHomeLinearLayoutManager = LinearLayoutManager(context)
        mHomeRv.setHasFixedSize(true)
        mHomeRv.setLayoutManager(mHomeLinearLayoutManager)
        mHomeRv.setAdapter(mHomeAdapter)
        mHomeAdapter.openLoadAnimation()
        mCartBtn = v.findViewById(R.id.vCartBtn)
        mCartBtn.setOnClickListener(this)
        mCartCountText = v.findViewById(R.id.vCartCountText)
        mFixedTab = v.findViewById(R.id.vFixedTab)
        mFixedTabLayout = v.findViewById(R.id.vTabLayout)
        vFloatLayout = v.findViewById(R.id.vFloatLayout)
        vAddressBtn = v.findViewById(R.id.vAddressBtn)
        vLocationImage = v.findViewById(R.id.vLocationImage)
        vScanBtn = v.findViewById(R.id.vScanBtn)
        vTopImage = v.findViewById(R.id.vTopImage)
        vMsgBtn = v.findViewById(R.id.vMsgBtn)
        vAddRightImage = v.findViewById(R.id.vAddRightImage)
        vToolbar = v.findViewById(R.id.vToolbar)
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
    }

    /**
     * Shows the loading layout, then asks MyLocation for a fix. A non-zero error code goes to
     * mHandler as HANDLER_GET_LOCATION_FAIL; success marks the location as known, hides the
     * retry-location button and, while isFirstLoc is true, reloads the store data for the new
     * coordinates.
     */
    fun initData() {
        MyFun.showLoadLayout(mLoadLayout)
        MyLocation.getLonLat(activity, object : MyLocation.OnLocationCallback {
            override fun callback(o: Any?) {
                // The callback object must be an AMapLocation; anything else makes this cast
                // throw.
                val aMapLocation = o as AMapLocation
                Log.i("hjk_log", aMapLocation.getErrorCode().toString() + "")
                if (aMapLocation.getErrorCode() != 0) {
                    mHandler.sendEmptyMessage(HANDLER_GET_LOCATION_FAIL)
                } else {
                    mIsGetLocation = true
                    vLocationBtn.visibility = View.GONE
                    // The shop address string is built from POI name, street and street number,
                    // with no separators between them.
                    if (isFirstLoc) {
                        updStorehouse(
                            aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                            aMapLocation.getPoiName() + aMapLocation.getStreet() + aMapLocation.getStreetNum(),
                            aMapLocation.getCity()
                        )
                    }
                    // Schedules onGlobalLayout to measure the cart button. That listener removes
                    // itself, so each successful fix measures it once.
                    mCartBtn.getViewTreeObserver().addOnGlobalLayoutListener(this@HomeVideoFragment)
                    val userId = MyApplication.mUserId
                }
            }
        })
    }

    /**
     * Attaches listeners that need data-loading state: scroll tinting, pull-to-refresh, load-more
     * paging, item taps and the pinned tab.
     */
    private fun initEvent() {
        vScanBtn.setOnClickListener(this)
        vLocationBtn.setOnClickListener(this)
        vMsgBtn.setOnClickListener(this)
        // Each scroll step posts HANDLER_HOME_SCROLLY, so the toolbar tint is recomputed inside
        // mHandler rather than here.
        mHomeRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mHandler.sendEmptyMessage(HANDLER_HOME_SCROLLY)
            }
        })
        // A pull reloads the whole home detail, and that request in turn restarts the video list
        // at page 0.
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageNo = 0
                getHomeDetail()
            }
        })
        // The page number goes up before the request. The error listener of getVideoList takes it
        // back down, so a failed page is fetched again on the next load-more.
        mHomeAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPageNo++
                Log.i("PageNo", mPageNo.toString() + "")
                getVideoList()
            }
        }, mHomeRv)
        // Only the activity image and shop rows respond to taps. A shop row's ItemData must be a
        // Shop, whose ShopId goes out as the ShopId extra.
        mHomeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                val type = mHomeList[i].Type
                if (type == HomeAdapter.TYPE_ACTIVITY_IMAGE) {
                    val intent = Intent(getActivity(), HomeActivity::class.java)
                    startActivity(intent)
                } else if (type == HomeAdapter.TYPE_SHOP_W_ITEM) {
                    val intent = Intent(getActivity(), MerchantActivity::class.java)
                    intent.putExtra("ShopId", (mHomeList[i].ItemData as Shop).ShopId)
                    startActivity(intent)
                }
            }
        })
        mFixedTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab tag must be an Int index; a tab without a tag makes this cast throw.
                val i = tab?.tag as Int
                selectFixedTab(i)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * The wrapped drawable, not the original, carries the tint, so callers must display the return
     * value. Every caller passes a freshly loaded resource drawable.
     */
    private fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        // 用DrawableCompat.wrap()方法包装drawable
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        // 调用DrawableCompat.setTintList()  设置改变颜色
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    /**
     * RecyclerView 移动到当前位置，
     * @param manager 设置RecyclerView对应的manager
     * @param mRecyclerView 当前的RecyclerView
     * @param n 要跳转的位置
     */
    private fun moveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, n: Int) {
        // Three cases follow. If n is above the first visible row, scrollToPosition brings it in
        // at the top. If n is visible, its child is scrolled to the top edge. If n is below the
        // last visible row, scrollToPosition only makes it visible. Example: first 3, last 7, n 5
        // gives child index 2; if its top is 240px, the list scrolls by 240.
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n)
        } else if (n <= lastItem) {
            // Child views are indexed from the first visible row, so n - firstItem picks the child
            // for adapter position n.
            val top = mRecyclerView.getChildAt(n - firstItem).top
            mRecyclerView.scrollBy(0, top)
        } else {
            mRecyclerView.scrollToPosition(n)
        }
    }

    /**
     * 获取屏幕的宽度
     *
     * @return 屏幕的宽度（单位是像素）
     */
    private val screenWidth: Int
        /**
         * Fills a fresh DisplayMetrics from the activity's display; with no activity attached,
         * widthPixels keeps its default of 0.
         */
        private get() {
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }

    override fun onGlobalLayout() {
        // Screen width minus the button's right edge, plus half its width. Example: screen 1080,
        // right 1040, width 120 gives 1080 - 1040 + 60 = 100px.
        mCartMoveDistance = screenWidth - mCartBtn.getRight() + mCartBtn.getWidth() / 2
        // Removing the listener at once keeps the distance from being recomputed on every later
        // layout pass.
        mCartBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this)
    }

    /**
     * Stores the chosen coordinates where getHomeDetail reads them, then reloads the home detail
     * and the cart badge from page 0. Both location fixes and address events from the bus come
     * through here.
     */
    private fun updStorehouse(lat: Double, lng: Double, locationStr: String, city: String) {
        mPageNo = 0
        MyApplication.mLat = lat
        MyApplication.mLng = lng
        // An empty city keeps the city stored earlier.
        if (city != "") {
            MyApplication.mCity = city
        }
        // HomeOnItemClickListener dispatches on the clicked view's id, and vAddressBtn's id opens
        // SelectAddressActivity.
        vAddressBtn.setOnClickListener(HomeOnItemClickListener(mContext, ""))
        getHomeDetail()
        getGoodsCartCount()
    }

    /**
     * POSTs Lng, Lat and UserId from MyApplication through MyComonFunction.getUrl. On success it
     * stores the storehouse id, rebuilds the delivery areas, restarts mHomeList with the banner
     * row and chains into getVideoList. A non-zero error code shows a toast and leaves the list
     * unchanged. A failed request shows the refresh button.
     */
    private fun getHomeDetail() {
        val map = HashMap<String, String>()
        map["c"] = "EwangBk"
        map["a"] = "getHomeDetail"
        map["Lng"] = MyApplication.mLng.toString()
        map["Lat"] = MyApplication.mLat.toString()
        map["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        // Resetting the flag lets the next bind of the banner and tab rows set them up again for
        // the new data.
        mHomeAdapter.setLoad(false)
        val request = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener { response: JSONObject ->
            mLoadingRedDialog.dismiss()
            mRefreshLayout.finishRefresh()
            vRefreshBtn.visibility = View.GONE
            try {
                val error = response.getString("error").toInt()
                val errorName = response.getString("errorname")
                if (error != 0) {
                    Toast.makeText(getActivity(), error.toString() + errorName, Toast.LENGTH_SHORT).show()
                    return@Listener
                }
                // The storehouse id must be stored before getVideoList runs, because that request
                // sends it. A missing StroehouseObj throws JSONException here, before mHomeList is
                // cleared.
                MyApplication.mStorehouseId =
                    GsonUtils.fromJson(response.getString("StroehouseObj"), StoreHouse::class.java).StorehouseId

                // Cleared only after the error check and the storehouse parse, so a rejected
                // response keeps the old rows on screen.
                mHomeList.clear()

                //配送区域
                val addressArr = response.getJSONArray("AreaList")
                // AreaList is an array of polygons, each an array of lat/lng objects. Example:
                // [[{lat:1,lng:2},{lat:3,lng:4}]] becomes one list of two LatLng points.
                MyApplication.mAreaList.clear()
                for (i in 0 until addressArr.length()) {
                    val aImgArr = addressArr.getJSONArray(i)
                    val arrayList = ArrayList<LatLng>()
                    for (j in 0 until aImgArr.length()) {
                        val jsonObject = aImgArr[j] as JSONObject
                        arrayList.add(LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lng")))
                    }
                    MyApplication.mAreaList.add(arrayList)
                }
                // The banner row is the first and only row added here; video rows are appended
                // later by getVideoList.
                val cycleImagesObj = GsonUtils.fromJson<List<CycleImage>>(
                    response.getString("CycleImageList"),
                    object : TypeToken<List<CycleImage>>() {}.type
                )
                mHomeList.add(HomeItem(cycleImagesObj, HomeAdapter.TYPE_CYCLE_IMAGE))
                // This list is parsed and its size logged, but no row is added for it here.
                val shortcutList = GsonUtils.fromJson<List<StorehouseStc>>(
                    response.getString("StorehouseStcList"),
                    object : TypeToken<List<StorehouseStc>>() {}.type
                )
                Log.i("hjk_log", shortcutList.size.toString() + "")

                // Resetting to 0 makes getVideoList clear mVideoList, so a refresh never stacks
                // old pages under new ones.
                mPageNo = 0
                getVideoList()
                mLoadHomeFinish = true
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error: VolleyError? ->
            mLoadingRedDialog.dismiss()
            mRefreshLayout.finishRefresh()
            vRefreshBtn.visibility = View.VISIBLE
        })
        // 20 second timeout, Volley's default retry count, and a backoff multiplier of 1.0 so the
        // timeout stays the same on each retry.
        request.setRetryPolicy(DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f))
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Asks MyKtFun for the cart count and shows it on the badge. A count of 0 hides the badge; any
     * other value is shown as text.
     */
    private fun getGoodsCartCount() {
        val myKtFun = MyKtFun()
        // activity!! throws if the fragment is no longer attached when this is called.
        myKtFun.getGoodsCartCount(activity!!, object : MyKtFun.OnCallback {
            override fun callback() {}
            override fun callback(o: Any) {
                val count = o as Int
                if (o == 0) {
                    mCartCountText.visibility = View.GONE
                } else {
                    mCartCountText.visibility = View.VISIBLE
                    mCartCountText.text = o.toString()
                }
            }
        })
    }

    /**
     * POSTs the UserId and hands the response to OrderListResponseListener along with this
     * fragment; on error it only dismisses the loading dialog.
     */
    private fun getOrderListForFloat() {
        val map = HashMap<String, String?>()
        map["c"] = "EwangBk"
        map["a"] = "getOrderListForFloat"
        map["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        // The response listener gets a reference to this fragment, so the request can reach the
        // fragment's views from its own code.
        val request = JsonObjectRequest(Request.Method.POST, url, null, OrderListResponseListener<Any>(this),
            Response.ErrorListener { error: VolleyError? ->
                mLoadingRedDialog.dismiss()
            })
        request.setRetryPolicy(DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f))
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * POSTs the page number, page size and the stored storehouse id. On success it adds the page
     * to mVideoList and rebuilds every TYPE_VIDEO row from the whole list. Load-more is told to
     * finish for good when the page is short. On error it undoes a load-more increment and shows a
     * toast.
     */
    private fun getVideoList() {
        val map = HashMap<String, String?>()
        map["c"] = "video"
        map["a"] = "getVideoList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        map["StorehouseId"] = MyApplication.mStorehouseId.toString()
        val url = MyComonFunction.getUrl("https://api.example//take/index.php", map)
        Log.i("hjk_log", url)
        val request = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener { response: JSONObject ->
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                try {
                    val error = response.getString("error").toInt()
                    val errorName = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(getActivity(), error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // mPageNo is read when the response arrives, so a reset to 0 made meanwhile
                    // also clears the list.
                    if (mPageNo == 0) {
                        mVideoList.clear()
                    }
                    val videoList = GsonUtils.fromJson<List<Video>>(
                        response.getString("VideoList"),
                        object : TypeToken<List<Video>>() {}.type
                    )
                    // A short page (fewer than mPageCount videos) calls loadMoreEnd, which stops
                    // further load-more requests; a full page calls loadMoreComplete so the next
                    // scroll to the end can ask again. Example: 7 videos with a page size of 10
                    // ends paging.
                    if (videoList.size < mPageCount) {
                        mHomeAdapter.loadMoreEnd()
                    } else {
                        mHomeAdapter.loadMoreComplete()
                    }
                    // Old video rows are removed and all videos re-paired, rather than only the
                    // new page appended, so a pair split across pages is joined correctly.
                    mVideoList.addAll(videoList)
                    MyFun.deleteHomeItemByType(mHomeList, HomeAdapter.TYPE_VIDEO)
                    mHomeAdapter.notifyDataSetChanged()
                    // Two videos per list row; an odd last video gets a row of its own
                    for (i in mVideoList.indices) {
                        // Rows close at every even count or at the final video. Example with 5
                        // videos: i=1 makes row (0,1), i=3 makes row (2,3), i=4 makes row (4),
                        // giving 3 rows.
                        if ((i + 1) % 2 == 0 || i + 1 == mVideoList.size) {
                            val videoArrayList = ArrayList<Video>()
                            // An odd count at this point means the final video has no partner, so
                            // it makes a row of one.
                            if ((i + 1) % 2 == 1) {
                                videoArrayList.add(mVideoList[i])
                            } else {
                                videoArrayList.add(mVideoList[i - 1])
                                videoArrayList.add(mVideoList[i])
                            }
                            mHomeList.add(HomeItem(videoArrayList, HomeAdapter.TYPE_VIDEO))
                        }
                    }
                    // The notify after the removal above and this second one after the append keep
                    // the adapter in step with both changes.
                    mHomeAdapter.notifyDataSetChanged()
                    // The loading layout is hidden only here, after a successful video page, or in
                    // the location-failure handler.
                    MyFun.hideLoadLayout(mLoadLayout)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                // Only load-more pages are rolled back. A failed page 0 keeps mPageNo at 0 and
                // does not report a load-more failure.
                if (mPageNo > 0) {
                    mPageNo--
                    mHomeAdapter.loadMoreFail()
                }
                Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        request.setRetryPolicy(DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f))
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Called from the tab inside the list. It syncs the pinned tab, scrolls to just above the tab
     * row and reloads page 0 of the videos.
     */
    fun selectItemTab(position: Int) {
        if (mSelectTab != position) {
            mLoadingRedDialog.show()
            mPageNo = 0
            mSelectTab = position
            mTabMap["TabSelectIndex"] = position
            // mSelectTab already equals position here, so the pinned tab's listener reaches
            // selectFixedTab, finds no change and returns; the two tabs do not loop.
            mFixedTab.getTabAt(mSelectTab)!!.select()
            // Scrolls to one row above the TYPE_TAB row as found by MyFun.getHomeListIndex, so the
            // tab row sits just below the top.
            moveToPosition(
                mHomeLinearLayoutManager, mHomeRv,
                MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB) - 1
            )
            getVideoList()
        }
    }

    /**
     * Called from the pinned tab. It does the same page reset and reload as selectItemTab, but
     * refreshes the in-list tab row instead of selecting the pinned tab.
     */
    fun selectFixedTab(position: Int) {
        if (mSelectTab != position) {
            Log.i("hjk_home_2", position.toString() + "")
            mLoadingRedDialog.show()
            mPageNo = 0
            mSelectTab = position
            mTabMap["TabSelectIndex"] = position
            val iPosition = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
            // Rebinding the tab row makes it select the tab at TabSelectIndex. That fires
            // selectItemTab, which returns at once because mSelectTab is already updated.
            mHomeAdapter.notifyItemChanged(iPosition)
            moveToPosition(
                mHomeLinearLayoutManager, mHomeRv,
                MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB) - 1
            )
            getVideoList()
        }
    }

    /**
     * No threadMode is given, so EventBus runs this on the thread that posts the event; it touches
     * views, so events must be posted from the main thread.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        // Act 7 reloads the home detail and the cart count, 21 only the cart count, 38 restarts
        // location, and 34 and 35 show or hide the float image. 1001 carries an address choice in
        // obj and obj2. Other codes are ignored.
        when (event.act) {
            7 -> {
                getHomeDetail()
                getGoodsCartCount()
            }
            21 -> getGoodsCartCount()
            1001 -> {
                val aSelectedAct = event.obj
                // obj must be an Int. A value of 100 means obj2 is a SystemAddress and 101 means a
                // UserAddress; any other value is ignored.
                when (aSelectedAct as Int) {
                    100 -> {
                        val systemAddress = event.obj2 as SystemAddress
                        updStorehouse(
                            systemAddress.Lat,
                            systemAddress.Lng,
                            systemAddress.Name,
                            systemAddress.City
                        )
                    }
                    101 -> {
                        val userAddress = event.obj2 as UserAddress
                        updStorehouse(userAddress.lat, userAddress.lng, userAddress.Address, userAddress.City)
                    }
                }
            }
            38 -> initData()
            34 -> {
                val function = MyKtFun()
                // Passes the distance measured in onGlobalLayout, which is 0 if no layout has been
                // measured yet.
                function.showFloatImage(mCartMoveDistance, mCartBtn)
            }
            35 -> {
                val function = MyKtFun()
                function.hideFloatImage(mCartMoveDistance, mCartBtn)
            }
        }
    }

    /**
     * The location and refresh buttons restart initData. The cart, message and scan buttons first
     * require a location fix; the bare return leaves onClick without acting.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vLocationBtn, R.id.vRefreshBtn -> initData()
            // Without a location it shows a toast and stops. With a location but mUserId 0 it asks
            // for login. Otherwise it opens the cart.
            R.id.vCartBtn -> if (!mIsGetLocation) {
                Toast.makeText(getContext(), "请先获取定位信息", Toast.LENGTH_SHORT).show()
                return
            } else if (MyApplication.mUserId == 0) {
                MyFun.getLogin(getActivity())
            } else {
                val intent = Intent(getContext(), CartActivity::class.java)
                activity!!.startActivity(intent)
            }
            R.id.vMsgBtn -> run {
                if (!mIsGetLocation) {
                    Toast.makeText(getContext(), "请先获取定位信息", Toast.LENGTH_SHORT).show()
                    return
                }
                val intent = Intent(getContext(), NoticeListActivity::class.java)
                // The context must be an AppCompatActivity; the intent is started on that
                // activity.
                context.let { (it as AppCompatActivity) }.run {
                    startActivity(intent)
                }
            }
            R.id.vScanBtn -> {
                if (!mIsGetLocation) {
                    Toast.makeText(getContext(), "请先获取定位信息", Toast.LENGTH_SHORT).show()
                    return
                }
                // With no camera permission it only asks for it, using request code 22, and a
                // second tap is needed after it is granted. The permission result goes to the
                // hosting activity.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(Manifest.permission.CAMERA),
                        22
                    )
                } else {
                    // Started through the activity with request code 8, so the scan result is
                    // delivered to the activity's onActivityResult, not the fragment's.
                    val intent = Intent(context, CaptureActivity::class.java)
                    (context as AppCompatActivity).startActivityForResult(
                        intent,
                        8
                    )
                }
            }
        }
    }

    /**
     * Pairs with the registration in onLazyInitView, so bus events stop once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shared click handler that chooses its action by the clicked view's id. obj is read only for
     * vGoodsCard, where it must be an Int shop id; other ids ignore it, so callers pass "". A view
     * whose id matches no branch does nothing.
     */
    class HomeOnItemClickListener(val context: Context, val obj: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.vSearchBtn -> {
                    val intent = Intent(context, SearchActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vAddressBtn -> {
                    val intent = Intent(context, SelectAddressActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vGoodsCard -> {
                    val intent = Intent(context, MerchantActivity::class.java)
                    // obj must be an Int here; any other type makes this cast throw.
                    intent.putExtra("ShopId", obj as Int)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Shows one page of shortcuts out of the full list. pageNo picks the page and pageCount its
     * size, and positions are shifted by pageNo * pageCount.
     */
    class ShortcutAdapter(val context: Context, val data: List<Shortcut>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<Shortcut>(context, data) {
        public override fun getItemCount(): Int {
            // Full pages return pageCount, and the last page returns the rest. Example: 23 items,
            // page size 10: pages 0 and 1 give 10, page 2 gives 23 - 20 = 3.
            return if (data.size <= (pageNo + 1) * pageCount) data.size - pageNo * pageCount else pageCount
        }
        public override fun getItemId(position: Int): Long {
            // The id is the item's index in the full list, so it is unique across pages.
            return (position + pageNo * pageCount).toLong()
        }
        public override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_2
        }

        public override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shortcut) {
            // Reads from data with the page offset instead of using item, so the binding always
            // matches the shifted position.
            val shortcut = data[position + pageNo * pageCount]
            val imageView = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(shortcut.ShortcutImage).apply(RequestOptions().placeholder(R.mipmap.img_blank).circleCrop()).into(imageView)
            holder.setText(R.id.vCategoryName, shortcut.ShortcutName)
        }

    }

    /**
     * Holds a single ImageView reference.
     */
    class HomeViewHolder {
        lateinit var imageView: ImageView
    }

    /**
     * Shows orders in item_order_float, set through mLayoutResId in init because the constructor
     * only receives the data.
     */
    class FloatAdapter(val context: Context, data: List<Order>) : BaseQuickAdapter<Order, BaseViewHolder>(data) {
        init {
            mLayoutResId = R.layout.item_order_float
        }

        override fun convert(helper: BaseViewHolder, item: Order) {
            val orderView = helper.getView<ATFloatingOrderView>(R.id.vFloatView)
            // OwnerType 0 shows the shop photo and the expected delivery time; any other value
            // shows the rider photo and the rider distance.
            if (item.OwnerType == 0) {
                orderView.setmIconImageView(item.ShopObj.Photo)
                orderView.setCenterText(item.StatusTip, "预计送达：", item.PeiSongFinishTime)
            } else {
                orderView.setmIconImageView(item.RiderObj.Photo)
                orderView.setCenterText(item.StatusTip, "距您：", item.RiderDistance.toString())
            }
            Log.i("hjk_tip", item.ShopObj.Photo)
        }

    }

    /**
     * Multi-type adapter for the home list. Each HomeItem carries its type and ItemData, and
     * convert casts ItemData to what that type expects. Layouts are registered in init, and the
     * fragment reference from setFragment is needed by TYPE_TAB rows.
     */
    class HomeAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        fun setFragment(vFragment: HomeVideoFragment) {
            mFragment = vFragment
        }

        /**
         * One-shot guard shared by the banner and tab rows. The banner bind sets it to true, after
         * which later banner and tab binds skip their setup until setLoad(false).
         */
        private var isLoad = false
        private lateinit var mFragment: HomeVideoFragment
        fun setLoad(load: Boolean) {
            isLoad = load
        }

        /**
         * FullSpanUtil is asked to give TYPE_TITLE rows the full span; it is hooked both when the
         * adapter attaches and when each holder attaches.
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
         * Dispatches on the holder's view type. Each branch assumes the ItemData shape for that
         * type, and a mismatch throws ClassCastException.
         */
        protected override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (helper.itemViewType) {
                // ItemData must be a HashMap; its AddressStr value is shown as text, and a missing
                // key shows "null".
                TYPE_TITLE -> {
                    val titleMap = item.ItemData as HashMap<String, Any>
                    val addressTv = helper.getView<TextView>(R.id.vAddressBtn)
                    addressTv.text = titleMap["AddressStr"].toString()
                    addressTv.setOnClickListener(HomeOnItemClickListener(context, ""))
                    // The vScanBtn in the title row asks for login when mUserId is 0 and otherwise
                    // opens KefuActivity.
                    val scanBtn = helper.getView<ImageView>(R.id.vScanBtn)
                    scanBtn.setOnClickListener(object : View.OnClickListener {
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
                TYPE_SEARCH -> {
                    helper.getView<TextView>(R.id.vSearchBtn).setOnClickListener(
                        HomeOnItemClickListener(
                            context,
                            ""
                        )
                    )
                }
                TYPE_TIP -> {
                    val mobile = item.ItemData as String
                }
                TYPE_HOT_SHOP -> {
                }
                // Built only while isLoad is false, so after a home reload the banner is set up
                // once and later rebinds leave it alone.
                TYPE_CYCLE_IMAGE -> if (!isLoad) {
                    val banner = helper.getView<Banner<*, *>>(R.id.home_banner)
                    val cycleImages = item.ItemData as ArrayList<CycleImage>
                    val imageList = ArrayList<String>()
                    for (i in cycleImages.indices) {
                        imageList.add(cycleImages[i].CycleImage)
                    }
                    val adapter = BannerImageAdapter(imageList)
                    // The second setIndicator call replaces this CircleIndicator with the
                    // RoundLinesIndicator from the row layout, and passes false so the view is not
                    // added into the banner.
                    banner.setIndicator(CircleIndicator(mContext))
                    banner.setAdapter(adapter)
                    banner.setIndicator(helper.getView<RoundLinesIndicator>(R.id.vIndicator), false)
                    banner.setIndicatorSelectedWidth(DensityUtil.dip2px(mContext, 10f))
                    banner.setScrollTime(200)
                    banner.setBannerGalleryEffect(0, 120, 8, 1f)
                    // Setting the flag here also makes later TYPE_TAB binds skip their setup until
                    // the next setLoad(false).
                    isLoad = true
                }
                TYPE_SHORTCUT -> {
                    val vViewPager = helper.getView<ViewPager>(R.id.vViewPager)
                    val categoryList = item.ItemData as List<StorehouseStc>
                    val viewList = ArrayList<View>()
                    // One page per 10 shortcuts, rounded up. Example: 23 items give ceil(2.3) = 3
                    // pages; 0 items give 0 pages.
                    val pageCount =
                        ceil(categoryList.size.toDouble() * 1.0 / HOME_CATEGORY_PAGE_COUNT.toDouble()).toInt()
                    for (i in 0 until pageCount) {
                        val rv = LayoutInflater.from(context)
                            .inflate(R.layout.item_category_rv, vViewPager, false) as RecyclerView
                        // Each page is its own four-column grid, and all pages share categoryList
                        // through the page offset.
                        rv.layoutManager = GridLayoutManager(context, 4)
                        val shortcutAdapter = HomeShortcutAdapter(
                            context,
                            categoryList,
                            i,
                            HOME_CATEGORY_PAGE_COUNT
                        )
                        rv.adapter = shortcutAdapter
                        viewList.add(rv)
                        shortcutAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                            override fun onItemClick(v: View?, position: Int) {
                                // Maps the page-local position back to the full list by adding i *
                                // HOME_CATEGORY_PAGE_COUNT. Example: position 2 on page 1 is item
                                // 12.
                                val storehouseStc = categoryList[position + i * HOME_CATEGORY_PAGE_COUNT]
                                when (storehouseStc.Type) {
                                    0 -> {
                                        val link = storehouseStc.Link
                                        val intent = Intent(context, WebActivity::class.java)
                                        intent.putExtra("LoadUrl", link)
                                        context.startActivity(intent)
                                    }
                                    1 -> {
                                        val link = storehouseStc.Link
                                        // A type 1 Link must hold a decimal integer; the id is
                                        // posted as BusEvent 36 for another subscriber.
                                        val id = link.toInt()
                                        EventBus.getDefault().post(
                                            BusEvent(36, id)
                                        )
                                    }
                                    2 -> {
                                        val link = storehouseStc.Link
                                        // A type 2 Link is opened with ACTION_VIEW, so another
                                        // installed app handles the URI.
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                        context.startActivity(intent)
                                    }
                                    // Type 3 acts only on the "zhifu" link, which asks for login
                                    // or opens BarcodePayActivity. Other type 3 links do nothing,
                                    // and any other type shows a toast.
                                    3 -> when (storehouseStc.Link) {
                                        "zhifu" -> {
                                            if (MyApplication.mUserId == 0) {
                                                MyFun.getLogin(context)
                                            } else {
                                                val intent =
                                                    Intent(context, BarcodePayActivity::class.java)
                                                (context as AppCompatActivity).startActivity(intent)
                                            }
                                        }
                                    }
                                    else -> {
                                        Toast.makeText(context, "暂未开放，敬请期待", Toast.LENGTH_SHORT)
                                            .show()
                                    }
                                }
                            }
                        })
                    }
                    // The pages are built up front and handed to the pager adapter as finished
                    // views.
                    val categoryAdapter = HomeCategoryViewPagerAdapter(context, viewList)
                    vViewPager.adapter = categoryAdapter
                    val vIndicatorView = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                    // A single page hides the dots. 0 pages fall into the else branch and show an
                    // indicator for an empty pager.
                    if (pageCount == 1) {
                        vIndicatorView.visibility = View.GONE
                    } else {
                        vIndicatorView.visibility = View.VISIBLE
                        vIndicatorView.setUpWithViewPager(vViewPager)
                    }
                    // 5 or fewer shortcuts (half of 10) give an 80dp pager; more give 150dp.
                    if (categoryList.size <= HOME_CATEGORY_PAGE_COUNT / 2) {
                        val layoutParams = vViewPager.layoutParams
                        layoutParams.height = MyComonFunction.dip2px(context, 80f)
                        vViewPager.layoutParams = layoutParams
                    } else {
                        val layoutParams = vViewPager.layoutParams
                        layoutParams.height = MyComonFunction.dip2px(context, 150f)
                        vViewPager.layoutParams = layoutParams
                    }
                }
                TYPE_SHOP_W_ITEM -> {
                }
                TYPE_AREA_TIP -> {
                    val vMoreBtn = helper.getView<TextView>(R.id.vMoreBtn)
                    vMoreBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(context, WebXFAreaActivity::class.java)
                            context.startActivity(intent)
                        }
                    })
                }
                TYPE_ZF_AREA_TIP -> {
                    val vMoreBtn = helper.getView<TextView>(R.id.vMoreBtn)
                    vMoreBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(context, WebZFAreaActivity::class.java)
                            context.startActivity(intent)
                        }
                    })
                }
                TYPE_TAB -> {
                    // ItemData must be a map holding TabItemList, a list of QjbCategory, and
                    // TabSelectIndex, an Int.
                    val tabMap = item.ItemData as HashMap<String, Any>
                    val categoryList = tabMap["TabItemList"] as List<QjbCategory>
                    val position = tabMap["TabSelectIndex"] as Int
                    val categoryTab = helper.getView<TabLayout>(R.id.vCategoryTab)
                    // Tabs are added only when the TabLayout is empty, with each tab's index as
                    // its tag, so the listener can cast tag to Int.
                    if (!isLoad) {
                        if (categoryTab.tabCount == 0) {
                            for (i in categoryList.indices) {
                                categoryTab.addTab(categoryTab.newTab().setText(categoryList[i].CategoryName).setTag(i))
                            }
                        }
                        MyFun.setIndicatorWidth(categoryTab, 20)
                        // Tab changes here go to selectItemTab, whose mSelectTab check ignores the
                        // selection it set itself.
                        categoryTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                            override fun onTabSelected(tab: TabLayout.Tab?) {
                                val i = tab?.tag as Int
                                mFragment.selectItemTab(i)
                            }

                            override fun onTabUnselected(tab: TabLayout.Tab?) {}
                            override fun onTabReselected(tab: TabLayout.Tab?) {}
                        })
                    }
                    // getTabAt must find a tab at position; an out-of-range index gives null and
                    // the !! throws. Selecting an already selected tab is skipped, so a rebind
                    // does not fire the listener.
                    if (!categoryTab.getTabAt(position)!!.isSelected()) {
                        categoryTab.getTabAt(position)!!.select()
                    }
                }
                TYPE_ACTIVITY_IMAGE -> {
                    val imageView = helper.getView<ImageView>(R.id.vActivityImage)
                    val imageUrl = item.ItemData as String
                    Glide.with(context).load(imageUrl).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(
                        imageView
                    )
                }
                TYPE_PRODUCER -> {
                }
                TYPE_VIDEO -> {
                    // Each video row holds one or two videos, as built in getVideoList; the first
                    // always exists.
                    val videoList = item.ItemData as ArrayList<Video>
                    val video1 = videoList[0]
                    helper.setText(R.id.vName1, video1.Name)
                        .setText(R.id.vShopName1, video1.ShopObj.Name)
                        .setText(R.id.vDzCount1, video1.DzCount.toString())
                    val photo1 = helper.getView<ImageView>(R.id.vPhoto1)
                    Glide.with(context).load(video1.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(
                        photo1
                    )
                    val photoShop1 = helper.getView<ImageView>(R.id.vShopPhoto1)
                    Glide.with(context).load(video1.ShopObj.Photo).apply(RequestOptions().placeholder(R.mipmap.ic_launcher)).into(
                        photoShop1
                    )
                    helper.getView<CardView>(R.id.vCard1).setOnClickListener(VideoClickListener(video1, this, helper))
                    val card2 = helper.getView<CardView>(R.id.vCard2)
                    // A lone video hides the second card with INVISIBLE, not GONE, so it keeps its
                    // layout space.
                    if (videoList.size == 2) {
                        val video2 = videoList[1]
                        helper.setText(R.id.vName2, video2.Name)
                            .setText(R.id.vShopName2, video2.ShopObj.Name)
                            .setText(R.id.vDzCount2, video2.DzCount.toString())
                        val photo2 = helper.getView<ImageView>(R.id.vPhoto2)
                        Glide.with(context).load(video2.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(
                            photo2
                        )
                        val photoShop2 = helper.getView<ImageView>(R.id.vShopPhoto2)
                        Glide.with(context).load(video2.ShopObj.Photo).apply(RequestOptions().placeholder(R.mipmap.ic_launcher))
                            .into(photoShop2)
                        helper.getView<CardView>(R.id.vCard2).setOnClickListener(VideoClickListener2(video2, this, helper))
                        card2.visibility = View.VISIBLE
                    } else {
                        card2.visibility = View.INVISIBLE
                    }
                }
            }
        }

        /**
         * Row type ids. A HomeItem's Type must be one of these values, and the layout for each id
         * is registered in init.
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
            val TYPE_VIDEO = 13
        }

        /**
         * Each registered type maps to one row layout that convert fills.
         */
        init {
            addItemType(TYPE_TITLE, R.layout.item_home_title_1)
            addItemType(TYPE_SEARCH, R.layout.item_home_search_1)
            addItemType(TYPE_HOT_SHOP, R.layout.item_home_hot_shop_1)
            addItemType(TYPE_AREA_TIP, R.layout.item_area_tip)
            addItemType(TYPE_ZF_AREA_TIP, R.layout.item_zf_area_tip)
            addItemType(TYPE_CYCLE_IMAGE, R.layout.item_home_cycle_image)
            addItemType(TYPE_CYCLE_CONCERN, R.layout.item_createveviewpager)
            addItemType(TYPE_SHORTCUT, R.layout.item_category_vp_home)
            addItemType(TYPE_SHOP_W_ITEM, R.layout.item_shop_w)
            addItemType(TYPE_TIP, R.layout.item_home_tip)
            addItemType(TYPE_TAB, R.layout.item_home_tab)
            addItemType(TYPE_ACTIVITY_IMAGE, R.layout.item_home_image)
            addItemType(TYPE_VIDEO, R.layout.item_small_video)
        }
    }

    /**
     * Pager over views built ahead of time: instantiateItem adds the view at that position to the
     * container, and destroyItem removes it, so no view is created here.
     */
    class HomeCategoryViewPagerAdapter(val context: Context, val viewList: List<View>) : PagerAdapter() {
        public override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(viewList[position])
        }

        public override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])
            return viewList[position]
        }

        public override fun getCount(): Int {
            return viewList.size
        }

        /**
         * instantiateItem returns the view itself, so an identity check is enough to match a page
         * to its view.
         */
        public override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }

    /**
     * Same paging as ShortcutAdapter, but for StorehouseStc items with the
     * item_home_category_item_1 layout. Example: 12 items at 10 per page give 10 items on page 0
     * and 2 on page 1.
     */
    class HomeShortcutAdapter(val context: Context, val data: List<StorehouseStc>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<StorehouseStc>(context, data) {
        public override fun getItemCount(): Int {
            // The last page returns the remainder; every earlier page returns the full pageCount.
            return if (data.size <= (pageNo + 1) * pageCount) data.size - pageNo * pageCount else pageCount
        }
        public override fun getItemId(position: Int): Long {
            return (position + pageNo * pageCount).toLong()
        }
        public override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_1
        }

        public override fun bindData(holder: RecyclerViewHolder, position: Int, item: StorehouseStc) {
            // Offsets by pageNo * pageCount instead of using item, matching the global index used
            // by the click handler in TYPE_SHORTCUT.
            val shortcut = data[position + pageNo * pageCount]
            val imageView = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(shortcut.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(imageView)
            holder.setText(R.id.vCategoryName, shortcut.Name)
        }

    }

    /**
     * Binds only each shop's Name into item_hot_1.
     */
    class HomeShopHotAdapter(val context: Context, val data: List<Shop>) : BaseRecyclerAdapter<Shop>(context, data) {
        public override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_hot_1
        }

        public override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shop) {
            val vHotText = holder.getTextView(R.id.vHotText)
            vHotText.text = item.Name
        }

    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance(): HomeVideoFragment {
            val args = Bundle()
            val fragment = HomeVideoFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Message codes for mHandler, sent with sendEmptyMessage.
         */
        private const val HANDLER_GET_LOCATION_FAIL = 3
        private const val HANDLER_HOME_SCROLLY = 2
        private const val HANDLER_TAB_SELECT = 1
        /**
         * Shortcuts per pager page. It sets both the page count and the index offset in the
         * TYPE_SHORTCUT row.
         */
        private const val HOME_CATEGORY_PAGE_COUNT = 10
    }

    /**
     * Made with the deprecated Handler constructor, which uses the looper of the thread that
     * creates the fragment. Every case returns true, so each message counts as handled.
     */
    private val mHandler: Handler = Handler(Handler.Callback { msg: Message ->
        when (msg.what) {
            HANDLER_TAB_SELECT -> {
                // findViewByPosition must return a view for the first visible position; with no
                // laid-out child the !! throws.
                val firstVisibleItemPosition = mHomeLinearLayoutManager.findFirstVisibleItemPosition()
                val firstVisibleChildView = mHomeLinearLayoutManager.findViewByPosition(firstVisibleItemPosition)!!
                val itemTop = firstVisibleChildView.top
                val childViewHeight = firstVisibleChildView.height
                val iTab = MyFun.getHomeListIndex(mHomeList, HomeAdapter.TYPE_TAB)
                // The pinned tab shows once the first visible row is at or past the tab row, or
                // when the row just above it has scrolled so that its bottom is within 56dp of the
                // top. Example at density 3: top -300, height 340 gives bottom 40px, which is at
                // most 168px, so the tab shows.
                if (firstVisibleItemPosition < iTab) {
                    if (firstVisibleItemPosition + 1 == iTab) {
                        if (itemTop + childViewHeight <=
                            MyComonFunction.dip2px(activity!!, 56f)
                        ) {
                            mFixedTabLayout.visibility = View.VISIBLE
                        } else {
                            mFixedTabLayout.visibility = View.GONE
                        }
                    } else {
                        mFixedTabLayout.visibility = View.GONE
                    }
                } else {
                    mFixedTabLayout.visibility = View.VISIBLE
                }
            }
            HANDLER_HOME_SCROLLY -> {
                // Vertical scroll offset in pixels. The tint is interpolated only between 0 and
                // 150dp, which is 450px at density 3.
                val headerDistance = mHomeRv.computeVerticalScrollOffset()
                val maxDistance = MyComonFunction.dip2px(context, 150f)
                if (headerDistance >= 0 && headerDistance <= maxDistance) {
                    mIsScrollOverHeight = false
                    // Example: offset 225 of 450px gives percent 0.5. The interpolator maps 0.5 to
                    // 0.5, so the colour is midway between white and dark grey.
                    val percent = headerDistance.toFloat() / maxDistance
                    val fraction = adInterpolator.getInterpolation(percent)
                    val evaluateColor =
                        argbEvaluator.evaluate(fraction, Color.WHITE, 0xff2c2c2c.toInt()) as Int
                    vLocationImage.setImageDrawable(
                        tintDrawable(
                            resDrawable(
                                R.mipmap.home_titlebar_location_new_with_skin
                            ), ColorStateList.valueOf(evaluateColor)
                        )
                    )
                    vScanBtn.setImageDrawable(
                        tintDrawable(
                            resDrawable(
                                R.mipmap.home_titlebar_scan_new_with_skin
                            ), ColorStateList.valueOf(evaluateColor)
                        )
                    )
                    vMsgBtn.setImageDrawable(
                        tintDrawable(
                            resDrawable(
                                R.mipmap.home_titlebar_message_new_white
                            ), ColorStateList.valueOf(evaluateColor)
                        )
                    )
                    vAddRightImage.setImageDrawable(
                        tintDrawable(
                            resDrawable(
                                R.mipmap.ajl
                            ), ColorStateList.valueOf(evaluateColor)
                        )
                    )
                    vAddressBtn.setTextColor(ColorStateList.valueOf(evaluateColor))
                    // The top image fades with the raw percent, not the interpolated fraction: 0.5
                    // gives alpha 0.5.
                    vTopImage.setAlpha(1 - percent)
                } else {
                    // Past 150dp the final tint and a hidden top image are applied once. Further
                    // scrolling there does nothing until the offset comes back into range.
                    if (!mIsScrollOverHeight) {
                        mIsScrollOverHeight = true
                        vTopImage.setAlpha(0f)
                        // The interpolation of 1 is 1, so the icons and address text take the full
                        // dark grey.
                        val fraction = adInterpolator.getInterpolation(1f)
                        val evaluateColor =
                            argbEvaluator.evaluate(fraction, Color.WHITE, 0xff2c2c2c.toInt()) as Int
                        vLocationImage.setImageDrawable(
                            tintDrawable(
                                resDrawable(
                                    R.mipmap.home_titlebar_location_new_with_skin
                                ), ColorStateList.valueOf(evaluateColor)
                            )
                        )
                        vScanBtn.setImageDrawable(
                            tintDrawable(
                                resDrawable(
                                    R.mipmap.home_titlebar_scan_new_with_skin
                                ), ColorStateList.valueOf(evaluateColor)
                            )
                        )
                        vMsgBtn.setImageDrawable(
                            tintDrawable(
                                resDrawable(
                                    R.mipmap.home_titlebar_message_new_white
                                ), ColorStateList.valueOf(evaluateColor)
                            )
                        )
                        vAddRightImage.setImageDrawable(
                            tintDrawable(
                                resDrawable(
                                    R.mipmap.ajl
                                ), ColorStateList.valueOf(evaluateColor)
                            )
                        )
                        vAddressBtn.setTextColor(ColorStateList.valueOf(evaluateColor))
                    }
                }
            }
            HANDLER_GET_LOCATION_FAIL -> {
                Log.i("hjk_log", "进不来")
                // On a failed fix it shows the retry-location button, marks the address text as
                // failed, hides the loading layout and asks MyFun to show the location dialog.
                vLocationBtn.visibility = View.VISIBLE
                vAddressBtn.setText("定位失败")
                MyFun.hideLoadLayout(mLoadLayout)
                MyFun.showLocationDialog(context)
            }
            else -> {
            }
        }
        true
    })
    /**
     * Gates the updStorehouse call in initData, so a successful fix reloads the store only while
     * this is true.
     */
    private var isFirstLoc = true

}
