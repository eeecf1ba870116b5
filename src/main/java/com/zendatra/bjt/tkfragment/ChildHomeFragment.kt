/*
 * Builds a scrolling home screen that mixes fixed sections (address header, image carousel, paged
 * shortcut grid, a tip row) with pages of nearby shops fetched from the server through Volley, all
 * shown by one multi-type adapter. The fragment owns mHomeList, hands it to HomeAdapter, and then
 * mutates it before notifying the adapter. getHomeMessage rebuilds the fixed sections, after which
 * the adapter's load-more callback pulls shop pages through getHomeShopList. Coordinates, city and
 * user id live in MyApplication globals and the page index in mPageNo, so refresh, address events
 * and the location callback all reset mPageNo to 0 before reloading. EventBus events and a
 * scroll-driven Handler keep cart badges, the header fade and the floating search bar in step with
 * the list.
 */
package com.zendatra.bjt.tkfragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.amap.api.location.AMapLocation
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
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BannerImageAdapter
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.CycleImage
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.Shortcut
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.entity.UserAddress
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.DensityUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.HomeActivity
import com.zendatra.bjt.tkactivity.CartActivity
import com.zendatra.bjt.tkactivity.SearchActivity
import com.zendatra.bjt.tkactivity.SelectAddressActivity
import com.zendatra.bjt.tkactivity.ShortcutShopActivity
import com.zendatra.bjt.ui.Banner
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.indicator.RoundLinesIndicator
import com.zhouwei.indicatorview.CircleIndicatorView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnGlobalLayoutListener only to measure the cart button once, and OnClickListener only
 * for that button. The EventBus registration made in initView is paired with the unregistration in
 * onDestroy.
 */
class ChildHomeFragment : MyFragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    /**
     * Dismissed at the start of every success and error handler below, so whichever request
     * finishes closes it.
     */
    lateinit var mLoadingRedDialog: LoadingRedDialog

    private lateinit var vRefreshLayout: SmartRefreshLayout
    private lateinit var vLoadLayout: RelativeLayout
    private lateinit var vCartBtn: RelativeLayout
    private lateinit var vCartCountText:TextView
    private lateinit var vSearchLayout: RelativeLayout

    private lateinit var mHomeRv: MyRecyclerView
    private lateinit var mHomeAdapter: HomeAdapter
    private lateinit var mHomeLinearLayoutManager: LinearLayoutManager
    // 购物车移动的距离
    var mCartMoveDistance = 0

    /**
     * Passed to HomeAdapter at construction. The fragment then adds, clears and edits items here
     * and calls the adapter's notify methods, so every change must be followed by a notify or the
     * list and the screen drift apart.
     */
    private var mHomeList: MutableList<HomeItem> = ArrayList()
    /**
     * Header data. This same map instance is placed in the title HomeItem, so a new AddressStr
     * written here appears once the title row is rebound.
     */
    private var mTitleMap: HashMap<String, Any> = hashMapOf("AddressStr" to "")

    /**
     * Page index for shop loading. 0 means the list was just reset, and each load-more adds one
     * before it requests.
     */
    private var mPageNo: Int = 0
    /**
     * Shop page size sent to the server; it is also the threshold for deciding that no next page
     * exists.
     */
    private var mPageCount: Int = 20
    /**
     * Tracks whether the floating search bar is visible, so the scroll handler only changes
     * visibility on a transition.
     */
    private var isSearchLayoutShow: Boolean = false

    /**
     * Set to true once the fixed home sections have loaded successfully.
     */
    private var mLoadHomeFinish = false

    /**
     * Read from the fragment arguments in initData and sent with both the home request and the
     * shop-list request.
     */
    private var mShopTkCategoryId = 0

    /**
     * Order matters here. initialView must run before initData and initEvent, because both use the
     * views and the adapter it creates.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_child_home, container, false)

        mLoadingRedDialog = LoadingRedDialog(activity)

        EventBus.getDefault().register(this)
        initialView(view)
        initData()
        initEvent()

        // 显示加载布局
        MyFun.showLoadLayout(vLoadLayout)

        // The cart badge loads independently of the home data and the location lookup.
        getGoodsCartCount()

        // 获取定位信息
        if (MyApplication.mLat != 0.0 && MyApplication.mLng != 0.0) {
            // The stored location is reused only if both coordinates are non-zero. If either is
            // 0.0, a fresh fix is requested, and the home data loads from updStorehouse once the
            // callback arrives.
            getHomeMessage()
        } else {
            MyLocation.getLonLat(activity, object : MyLocation.OnLocationCallback {
                override fun callback(obj: Any?) {
                    val aMapLocation = obj as AMapLocation
                    // The callback object is cast to AMapLocation. The header text passed on is
                    // the street and the street number joined with no separator.
                    updStorehouse(aMapLocation.latitude, aMapLocation.longitude, aMapLocation.street + aMapLocation.streetNum, aMapLocation.city)
                }
            })
        }

        return view
    }

    // 更新定位信息并重新加载首页
    private fun updStorehouse(lat: Double, lng: Double, locationStr: String, city: String) {
        // 初始化页码
        mPageNo = 0

        // Stored in MyApplication globals because getHomeShopList reads Lat and Lng from there,
        // not from this method's arguments.
        MyApplication.mLat = lat
        MyApplication.mLng = lng
        // Writes into the shared title map. The text appears after the notifyDataSetChanged that
        // getHomeMessage's success path performs.
        mTitleMap["AddressStr"] = locationStr

        // An empty city leaves the previously stored MyApplication.mCity unchanged.
        if (city != "") {
            MyApplication.mCity = city
        }
        // Rebuilds the fixed sections; shop pages then follow through load-more.
        getHomeMessage()
    }

    private fun initialView(v: View) {
        vRefreshLayout = v.findViewById(R.id.vRefreshLayout)
        vSearchLayout = v.findViewById(R.id.vSearchLayout)
        // Top padding equal to the status bar height keeps the floating search bar below the
        // system bar.
        vSearchLayout.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
        vLoadLayout = v.findViewById(R.id.vLoadLayout)
        vCartBtn = v.findViewById(R.id.vCartBtn)
        vCartCountText = v.findViewById(R.id.vCartCountText)

        mHomeRv = v.findViewById(R.id.vTkHomeRv)
        // The adapter receives mHomeList itself; see the note on that field.
        mHomeAdapter = HomeAdapter(activity as Context, mHomeList)
        mHomeLinearLayoutManager = LinearLayoutManager(context)
        mHomeRv.setHasFixedSize(true)
        mHomeRv.setLayoutManager(mHomeLinearLayoutManager)
        mHomeRv.setAdapter(mHomeAdapter)
        mHomeAdapter.openLoadAnimation()
    }

    override fun initData() {
        val bundle = arguments
        // Requires arguments, since bundle!! throws when the fragment was created without any. A
        // missing key falls back to category 0.
        mShopTkCategoryId = bundle!!.getInt("ShopTkCategoryId", 0)

        // The layout listener fires after the cart button is laid out, and onGlobalLayout removes
        // it after one measurement.
        vCartBtn.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun initEvent() {
        vCartBtn.setOnClickListener(this)

        // 刷新监听
        vRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Pull-to-refresh resets paging and reloads the fixed sections. getHomeMessage ends
            // the refresh animation in both its success and error handlers.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // 初始化页码
                mPageNo = 0

                // 加载数据
                getHomeMessage()
            }
        })

        //上拉加载监听
        mHomeAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            // Increments before fetching, so after a reset to 0 the first shop request made
            // through load-more asks for page 1. The failure paths in getHomeShopList undo this
            // increment.
            override fun onLoadMoreRequested() {
                mPageNo++
                getHomeShopList()
            }
        })

        // item点击事件监听
        mHomeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // The position indexes mHomeList directly, so header rows and shop rows share one
            // index space. Only activity-image rows and shop rows react; clicks on other types are
            // ignored.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val type = mHomeList.get(position).Type
                if (type == HomeAdapter.TYPE_ACTIVITY_IMAGE) {
                    // 活动图片
                    val intent = Intent(activity, HomeActivity::class.java)
                    startActivity(intent)
                } else if (type == HomeAdapter.TYPE_SHOP_W_ITEM) {
                    // 点击商家
                    val intent = Intent(activity, MerchantActivity::class.java)
                    val obj = mHomeList.get(position).ItemData
                    // Shop rows carry a Shop in ItemData, and its ShopId is what MerchantActivity
                    // receives under "ShopId".
                    intent.putExtra("ShopId", (obj as Shop).ShopId)
                    startActivity(intent)
                }
            }
        })

        mHomeRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each scroll event posts message 2 to mHandler instead of doing the header work
                // inline.
                mHandler.sendEmptyMessage(2)
            }
        })
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    private fun getScreenWidth(): Int {
        // If the activity, window manager or display is unavailable, dm keeps its default fields
        // and the method returns a widthPixels of 0.
        val dm = DisplayMetrics()
        activity?.let {
            it.windowManager?.let { windowManager ->
                windowManager.defaultDisplay?.let { display ->
                    display.getMetrics(dm)
                }
            }
        }
        return dm.widthPixels
    }

    /**
     * Computes the distance from the screen's right edge to the cart button's centre and stores it
     * in mCartMoveDistance. Example: a 1080 px screen, a right edge at 1000 px and a width of 120
     * px give rightMargin 80 and a distance of 80 + 60 = 140. The listener then removes itself, so
     * this is measured only once.
     */
    override fun onGlobalLayout() {
        val screenWidth = getScreenWidth()
        val rightMargin = screenWidth - vCartBtn.right
        mCartMoveDistance = rightMargin + vCartBtn.width / 2
        vCartBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Replaces ItemData of the first item with the given Type and stops. If no item has that type
     * nothing changes, and the adapter is not notified here.
     */
    private fun updHomeList(obj: Any, Type: Int) {
        val itemCount = mHomeList.size
        for (i in 0 until itemCount) {
            if (mHomeList[i].Type == Type) {
                mHomeList[i].ItemData = obj
                break
            }
        }
    }

    /**
     * Loads the fixed home sections. It sends the user, storehouse and category ids but no
     * coordinates. On success it discards the whole list, shop rows included, and rebuilds the
     * title, carousel, shortcut and tip rows in that order.
     */
    private fun getHomeMessage() {
        val params: MutableMap<String, String> = HashMap()
        params["c"] = "custom"
        params["a"] = "getHomeMessage"
        params["UserId"] = MyApplication.mUserId.toString()
        params["StorehouseId"] = MyApplication.mStorehouseId.toString()
        params["ShopTkCategoryId"] = mShopTkCategoryId.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_log", url)


        // Clears the adapter's isLoad flag, so the carousel and shortcut rows build their views
        // again on the next bind.
        mHomeAdapter.setLoad(false)

        val request = JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // 关闭加载框
                mLoadingRedDialog.dismiss()

                // 关闭下拉刷新
                vRefreshLayout.finishRefresh()

                // 关闭加载布局
                MyFun.hideLoadLayout(vLoadLayout)
                // The indicators above are closed before parsing, so they stop even when the body
                // is malformed.
                try {
                    // The server sends error as a string. 0 means success; any other value is
                    // shown as a toast of the code followed by errorname, e.g. code 3 and text
                    // "busy" give "3busy".
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if (error == 0) {
                        // 清空列表
                        mHomeList.clear()

                        // 添加头部标题
                        mHomeList.add(HomeItem(mTitleMap, HomeAdapter.TYPE_TITLE))

                        // 添加轮播图片
                        val CycleImageList = GsonUtils.fromJson<List<CycleImage>>(response.getString("CycleImageList"), object : TypeToken<List<CycleImage?>?>() {}.type)
                        // The title row holds mTitleMap itself, and the carousel row holds the
                        // parsed CycleImage list. Because the list was just cleared, rows from
                        // earlier shop pages are gone until load-more fetches them again.
                        mHomeList.add(HomeItem(CycleImageList, HomeAdapter.TYPE_CYCLE_IMAGE))

                        // 添加快捷入口
                        val ShortcutList = GsonUtils.fromJson<List<Shortcut>>(response.getString("ShortcutList"), object : TypeToken<List<Shortcut?>?>() {}.type)
                        // After the tip row is added, the adapter is notified once for the whole
                        // rebuild and load-more is enabled. That is what lets the load-more
                        // listener start fetching shop pages.
                        mHomeList.add(HomeItem(ShortcutList, HomeAdapter.TYPE_SHORTCUT))
                        for (i in ShortcutList.indices) {
                            Log.i("haha", ShortcutList[i].ShortcutImage)
                        }

                        // 添加推荐文字
                        mHomeList.add(HomeItem("推荐商家", HomeAdapter.TYPE_TIP))

                        // 刷新适配器
                        mHomeRv.getAdapter()!!.notifyDataSetChanged()

                        // 记录状态
                        mLoadHomeFinish = true

                        // 允许加载更多
                        mHomeAdapter.setEnableLoadMore(true)
                    } else {
                        Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    // A JSONException, such as a missing key, is only printed; the indicators were
                    // already closed above.
                    e.printStackTrace()
                }
            }
        }, object : Response.ErrorListener {
            // Network or timeout failures only close the indicators and show a toast; mHomeList is
            // left as it was.
            override fun onErrorResponse(error: VolleyError?) {
                // 关闭加载框
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        // Sets a 20000 ms initial timeout with one retry. With a backoff multiplier of 1.0, Volley
        // adds the current timeout to itself, so the retry waits up to 40000 ms.
        request.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        // Assumes MyApplication's request queue exists; the !! throws otherwise.
        MyApplication.getHttpQueues()!!.add(request)
    }

    //  获取显示的商家
    private fun getHomeShopList() {
        // Lat and Lng come from MyApplication, so they reflect whatever updStorehouse or an
        // earlier session stored. PageNo is the mPageNo value that load-more has just incremented.
        val params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getHomeShopList"
        params["Lng"] = MyApplication.mLng.toString()
        params["Lat"] = MyApplication.mLat.toString()
        params["PageNo"] = mPageNo.toString()
        params["PageCount"] = mPageCount.toString()
        params["PageCount"] = mPageCount.toString()
        params["UserId"] = MyApplication.mUserId.toString()
        params["ShopTkCategoryId"] = mShopTkCategoryId.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_log", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // 关闭加载框
                mLoadingRedDialog.dismiss()
                try {
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if (error == 0) {
                        // 删除全部周边商户
                        if (mPageNo == 0) {
                            // Only a page-0 response clears existing shop rows; load-more
                            // responses start at page 1 and append.
                            MyFun.deleteHomeItemByType(mHomeList, HomeAdapter.TYPE_SHOP_W_ITEM)
                        }

                        // 获取数据，并且添加
                        val mListShop = GsonUtils.fromJson<List<Shop>>(response.getString("ShopList"), object : TypeToken<List<Shop?>?>() {}.type)
                        // Each shop is appended and announced with notifyItemInserted at its new
                        // last index, so the header rows above keep their positions.
                        for (i in mListShop.indices) {
                            mHomeList.add(HomeItem(mListShop[i], HomeAdapter.TYPE_SHOP_W_ITEM))
                            // 更新列表
                            mHomeAdapter.notifyItemInserted(mHomeList.size - 1)
                        }

                        // 是否有下一页
                        if (mListShop.size < mPageCount) {
                            // Fewer shops than mPageCount marks the last page. With 20 per page,
                            // 13 shops end loading, while exactly 20 mark the page complete and
                            // allow another request, which may return empty.
                            mHomeAdapter.loadMoreEnd()
                        } else {
                            mHomeAdapter.loadMoreComplete()
                        }
                    } else {
                        Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // On a parse failure the page counter steps back, so the next load-more asks
                    // for the same page again. For example, a failing page 3 leaves mPageNo at 2,
                    // and the retry increments it back to 3. loadMoreFail lets the adapter offer
                    // that retry.
                    if (mPageNo > 0) {
                        mPageNo--
                        mHomeAdapter.loadMoreFail()
                    }
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                // 关闭加载框
                mLoadingRedDialog.dismiss()
                // Same rollback on a network failure. At page 0 there is no load-more state to
                // undo.
                if (mPageNo > 0) {
                    mPageNo--
                    mHomeAdapter.loadMoreFail()
                }
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        request.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        MyApplication.getHttpQueues()!!.add(request)
    }

    /**
     * Refreshes one shop's cart badge after a cart change. It writes the returned GoodsCartCount
     * into every shop row whose ShopId matches, so a shop that appears twice is updated in both
     * places.
     */
    private fun getShopGoodsCartCount(vShopId: Int) {
        val params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getShopGoodsCartCount"
        params["UserId"] = MyApplication.mUserId.toString()
        params["ShopId"] = vShopId.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_log", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // 关闭加载框
                mLoadingRedDialog.dismiss()
                try {
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if (error == 0) {
                        // A missing GoodsCartCount key throws JSONException, which the catch below
                        // only prints.
                        val GoodsCartCount = response.getInt("GoodsCartCount")

                        // 刷新小车数量
                        for (i in mHomeList.indices) {
                            if (mHomeList[i].Type == HomeAdapter.TYPE_SHOP_W_ITEM) {
                                if ((mHomeList[i].ItemData as Shop).ShopId == vShopId) {
                                    (mHomeList[i].ItemData as Shop).BuyCartCount = GoodsCartCount
                                }
                            }
                        }
                        // Redraws the whole list, because the positions of the matching rows are
                        // not tracked.
                        mHomeAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                // 关闭加载框
                mLoadingRedDialog.dismiss()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        request.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        MyApplication.getHttpQueues()!!.add(request)
    }

    /**
     * Fetches the total cart count for the floating cart button through MyKtFun. It requires the
     * fragment to be attached, since activity!! throws otherwise.
     */
    private fun getGoodsCartCount(){
        val myKtFun = MyKtFun()
        myKtFun.getGoodsCartCount(activity!!,object : MyKtFun.OnCallback{
            override fun callback() {
            }
            override fun callback(count: Any) {
                // The count arrives as Any and is cast to Int. 0 hides the badge; any other value
                // is shown as text.
                if(count as Int == 0){
                    vCartCountText.visibility = View.GONE
                }else{
                    vCartCountText.visibility = View.VISIBLE
                    vCartCountText.text = count.toString()
                }
            }
        })
    }

    /**
     * Handles message 2, posted on every scroll, by fading the header background and toggling the
     * floating search bar. A Handler built without a Looper runs on the looper of the thread that
     * constructs the fragment.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            2 -> {
                // The number of pixels the list has scrolled from its top.
                val scrollYDistance = mHomeRv.computeVerticalScrollOffset()
                // 56 converted by dip2px sets the end of the fade range.
                val bannerHeight = MyComonFunction.dip2px(context, 56.0f)
                // vBgLayout is looked up inside the first attached child. When that child has no
                // such view the result is null, and neither branch changes anything.
                val view = mHomeRv.getChildAt(0).findViewById<View>(R.id.vBgLayout)
                // Past the fade range, the header background is fully transparent and the floating
                // search bar is shown.
                if (scrollYDistance < 0 || bannerHeight < scrollYDistance) {
                    if (view != null) {
                        view.alpha = 0f
                        if (!isSearchLayoutShow) {
                            vSearchLayout.visibility = View.VISIBLE
                            isSearchLayoutShow = true
                        }
                    }
                } else {
                    if (view != null) {
                        // Inside the range, alpha falls linearly. With a 168 px range, an offset
                        // of 84 px gives percent 0.5 and alpha 0.5, and offset 0 gives alpha 1.
                        // The floating search bar is hidden here.
                        val percent: Float = scrollYDistance.toFloat() / bannerHeight.toFloat()
                        view.alpha = 1 - percent
                        if (isSearchLayoutShow) {
                            vSearchLayout.visibility = View.GONE
                            isSearchLayoutShow = false
                        }
                    }
                }
            }
        }
        true
    })

    // 接收 EventBus 方法
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        // Dispatches on event.act: 7 reloads the page and the cart count, 21 refreshes one shop's
        // badge and the total after a cart change, and 1001 applies a chosen address. Other act
        // values are ignored.
        when (event.act) {
            7 -> {
                // 初始化页码
                mPageNo = 0
                getHomeMessage()
                getGoodsCartCount()
            }
            21 -> {
                // 购物车变化
                getShopGoodsCartCount((event.obj as Cart).ShopObj.ShopId)
                getGoodsCartCount()
            }
            1001 -> {
                // 地址选择
                when (event.obj as Int) {
                    101 -> {
                        val userAddress = event.obj2 as UserAddress
                        val lat = userAddress.lat
                        val lng = userAddress.lng
                        // For a user address, the header shows its Address field.
                        updStorehouse(lat, lng, userAddress.Address, userAddress.City)
                    }
                    100 -> {
                        val systemAddress = event.obj2 as SystemAddress
                        val Latitude = systemAddress.Lat
                        val Longitude = systemAddress.Lng
                        // For a system address, the header shows AdName.
                        updStorehouse(Latitude, Longitude, systemAddress.AdName, systemAddress.City)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the cart button is handled; other ids fall through with no action.
            R.id.vCartBtn -> {
                val intent = Intent(context, CartActivity::class.java)
                activity!!.startActivity(intent)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so no more events are delivered to this
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Multi-type adapter. Each HomeItem's Type picks the layout registered in init, and convert
     * casts ItemData to the class that type implies. isLoad guards against rebuilding the carousel
     * and the shortcut pages.
     */
    class HomeAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        companion object {
            /**
             * Type codes run from 1 to 8 in declaration order, and TYPE_ACTIVITY_IMAGE is 9. Each
             * code given to addItemType must be distinct, because the code selects the layout.
             */
            val TYPE_TITLE = 1
            val TYPE_SEARCH = TYPE_TITLE + 1
            val TYPE_HOT_SHOP = TYPE_SEARCH + 1
            val TYPE_CYCLE_IMAGE = TYPE_HOT_SHOP + 1
            val TYPE_CYCLE_CONCERN = TYPE_CYCLE_IMAGE + 1
            val TYPE_SHORTCUT = TYPE_CYCLE_CONCERN + 1
            val TYPE_SHOP_W_ITEM = TYPE_SHORTCUT + 1
            val TYPE_TIP = TYPE_SHOP_W_ITEM + 1
            private var TYPE_PRODUCER = TYPE_TIP + 2
            val TYPE_ACTIVITY_IMAGE = TYPE_TIP + 1
        }

        /**
         * Stays false until the shortcut row has been built; setLoad(false) from the fragment
         * allows building again.
         */
        private var isLoad: Boolean = false

        init {
            // Title rows and search rows share the same layout.
            addItemType(TYPE_TITLE, R.layout.item_home_search_1)
            addItemType(TYPE_SEARCH, R.layout.item_home_search_1)
            addItemType(TYPE_HOT_SHOP, R.layout.item_home_hot_shop_1)
            addItemType(TYPE_CYCLE_IMAGE, R.layout.item_home_cycle_image_1)
            addItemType(TYPE_CYCLE_CONCERN, R.layout.item_createveviewpager)
            addItemType(TYPE_SHORTCUT, R.layout.item_category_vp)
            addItemType(TYPE_SHOP_W_ITEM, R.layout.item_shop_w)
            addItemType(TYPE_TIP, R.layout.item_home_tip)
            addItemType(TYPE_ACTIVITY_IMAGE, R.layout.item_home_image)
        }

        fun setLoad(isLoad: Boolean) {
            this.isLoad = isLoad
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // TYPE_SEARCH is the type handed to FullSpanUtil at both attach points.
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, TYPE_SEARCH)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            FullSpanUtil.onViewAttachedToWindow(holder, this, TYPE_SEARCH)
        }

        /**
         * Dispatches on helper.itemViewType; a type with no branch here binds nothing.
         */
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (helper.itemViewType) {
                TYPE_TIP -> {
                    helper.setText(R.id.vTipText, item.ItemData as String)
                }
                TYPE_TITLE -> {
                    // Here ItemData is the fragment's mTitleMap.
                    val hashMap = item.ItemData as HashMap<String, Any>
                    // 加载地址
                    val vAddressText = helper.getView<TextView>(R.id.vAddressBtn)
                    // Shows whatever updStorehouse last wrote to AddressStr.
                    vAddressText.text = hashMap["AddressStr"].toString()
                    vAddressText.setOnClickListener {
                        val intent: Intent = Intent(context, SelectAddressActivity::class.java)
                        context.startActivity(intent)
                    }
                    // 搜索点击
                    val vSearchLayout = helper.getView<RelativeLayout>(R.id.vSearchLayout)
                    // The obj argument is never read by the search branch of
                    // HomeOnItemClickListener, so any value works here.
                    vSearchLayout.setOnClickListener(HomeOnItemClickListener(context, ""))

                    // 调整布局高度
                    val vBgLayout = helper.getView<View>(R.id.vBgLayout)

                    val params = vBgLayout.layoutParams
                    // The header background is 112 dp plus the status bar height, so the fade area
                    // also covers the status bar. For example, 336 px for 112 dp plus a 72 px
                    // status bar gives 408 px.
                    params.height = DensityUtil.dip2px(mContext, 112f) + SystemUtil.getStatusBarHeight(mContext)
                    vBgLayout.layoutParams = params
                }
                TYPE_ACTIVITY_IMAGE -> {
                    // 显示活动图片
                    val vActivityImage = helper.getView<ImageView>(R.id.vActivityImage)
                    // Glide decodes the animated GIF bundled in the app's assets.
                    Glide.with(context).load("file:///android_asset/ic_activity.gif").into(vActivityImage)
                }
                TYPE_SEARCH -> {
                    // 搜索点击
                    val vSearchLayout = helper.getView<RelativeLayout>(R.id.vSearchLayout)
                    vSearchLayout.setOnClickListener(HomeOnItemClickListener(context, ""))
                }

                TYPE_HOT_SHOP -> {
                    // 热门商家的显示
                    val mListShop = item.ItemData as List<Shop>
                    val mHomeShopHotRv = helper.getView<RecyclerView>(R.id.vHotShopList)

                    // Creates a new horizontal adapter and layout manager on every bind of this
                    // row.
                    val homeShopHotAdapter = HomeShopHotAdapter(context, mListShop)
                    val searchLinearLayoutManager = LinearLayoutManager(context)
                    searchLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    mHomeShopHotRv.layoutManager = searchLinearLayoutManager
                    mHomeShopHotRv.adapter = homeShopHotAdapter
                }
                HomeVideoFragment.HomeAdapter.TYPE_CYCLE_IMAGE -> {
                    // Runs only while isLoad is false. It copies each CycleImage's CycleImage path
                    // into a string list for BannerImageAdapter.
                    if (!isLoad) {
                        val mCreateBanner = helper.getView<View>(R.id.home_banner) as Banner<*, *>

                        val mListImage = item.ItemData as ArrayList<CycleImage>

                        val mListImagePath = arrayListOf<String>()
                        for (i in mListImage.indices) {
                            mListImagePath.add(mListImage[i].CycleImage)
                        }
                        val mCreateVerticalBannerAdapter = BannerImageAdapter(mListImagePath)

                        mCreateBanner.setIndicator(CircleIndicator(mContext))
                        mCreateBanner.adapter = mCreateVerticalBannerAdapter
                        // Replaces the CircleIndicator set just above with the RoundLinesIndicator
                        // from the row layout. Passing false keeps that indicator out of the
                        // banner's own view tree.
                        mCreateBanner.setIndicator(helper.getView<RoundLinesIndicator>(R.id.vIndicator), false)
                        mCreateBanner.setIndicatorSelectedWidth(DensityUtil.dip2px(mContext, 10f))
                        mCreateBanner.setScrollTime(200)
                        mCreateBanner.setBannerGalleryEffect(28, 28, 8)
                    }
                }
                TYPE_SHORTCUT -> {
                    if (!isLoad) {
                        val vViewPager = helper.getView<ViewPager>(R.id.vViewPager)
                        val shortcutList = item.ItemData as List<Shortcut>

                        val viewList: MutableList<View> = arrayListOf()
                        // Shortcuts are split into pages of 10, each shown as a 5-column grid. For
                        // example, 23 shortcuts give ceil(2.3) = 3 pages holding 10, 10 and 3; an
                        // empty list gives 0 pages.
                        val pageCount: Int = Math.ceil(shortcutList.size.toDouble() * 1.0 / 10).toInt()
                        for (i in 0 until pageCount) {
                            val vRecyclerView = LayoutInflater.from(context)
                                    .inflate(R.layout.item_category_rv, vViewPager, false) as RecyclerView
                            vRecyclerView.layoutManager = GridLayoutManager(context, 5)

                            // Each page adapter gets the full list plus its page index and page
                            // size, and works out its own slice.
                            val homeShortcutAdapter = HomeShortcutAdapter(context, shortcutList, i, 10)
                            vRecyclerView.adapter = homeShortcutAdapter

                            viewList.add(vRecyclerView)

                            homeShortcutAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                                override fun onItemClick(view: View?, position: Int) {
                                    val intent = Intent(context, ShortcutShopActivity::class.java)
                                    // position counts within the page, so position + i * 10
                                    // recovers the index in shortcutList; e.g. item 2 on page 1
                                    // opens shortcut 12.
                                    intent.putExtra("ShortcutId", shortcutList[position + i * 10].ShortcutId)
                                    intent.putExtra("Title", shortcutList[position + i * 10].ShortcutName)
                                    context.startActivity(intent)
                                }
                            })
                        }
                        //创建ViewPager要使用的适配器
                        vViewPager.adapter = HomeCategoryViewPagerAdapter(context, viewList)
                        // The pages are built up front and handed to HomeCategoryViewPagerAdapter
                        // as ready views.
                        val vIndicatorView = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                        vIndicatorView.setUpWithViewPager(vViewPager)

                        // 是否显示指示点
                        if (pageCount == 1) {
                            // A single page needs no dots, so the indicator is hidden; otherwise
                            // it is shown and linked to the pager again.
                            vIndicatorView.visibility = View.GONE
                        } else {
                            vIndicatorView.visibility = View.VISIBLE
                            vIndicatorView.setUpWithViewPager(vViewPager)
                        }

                        // 根据数量设置高度
                        if (shortcutList.size <= 5) {
                            // Up to 5 shortcuts fit one grid row, which gets 80 dp; 6 or more get
                            // 150 dp.
                            val params = vViewPager.layoutParams
                            params.height = MyComonFunction.dip2px(context, 80f)
                            vViewPager.layoutParams = params
                        } else {
                            val params = vViewPager.layoutParams
                            params.height = MyComonFunction.dip2px(context, 150f)
                            vViewPager.layoutParams = params
                        }
                        // Marks the dynamic rows as built, so later rebinds of the carousel and
                        // shortcut rows skip the rebuild until the fragment calls setLoad(false).
                        isLoad = true
                    }
                }
                TYPE_SHOP_W_ITEM -> {
                    val shop = item.ItemData as Shop

                    // 加载图片
                    val vShopImage = helper.getView<ImageView>(R.id.vShopImage)
                    // A placeholder image shows while Glide loads the shop's Photo.
                    Glide.with(context)
                            .load(shop.Photo)
                            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(vShopImage)

                    // Labels are built by string concatenation; e.g. a Distance of 1.2 gives
                    // "1.2km" and a PeiSongTime of 30 gives "30分钟".
                    helper
                            .setText(R.id.vShopNameText, shop.Name)
                            .setText(R.id.vShopJuLiText, shop.Distance.toString() + "km")
                            .setText(R.id.vShopScoreText, shop.St_Score.toString())
                            .setText(R.id.vMonthSellCountText, "月售" + shop.St_SellCount)
                            .setText(R.id.vPeiSongTimeText, shop.PeiSongTime.toString() + "分钟")
                            .setText(R.id.vPeiSongPriceText, "起送￥" + shop.QiSongPrice)

                    // 加载购物车
                    val vCartCountText = helper.getView<TextView>(R.id.vCartCountText)
                    // getShopGoodsCartCount keeps this field current; a value of 0 hides the
                    // badge.
                    vCartCountText.text = shop.BuyCartCount.toString()
                    if (shop.BuyCartCount == 0) {
                        vCartCountText.visibility = View.GONE
                    } else {
                        vCartCountText.visibility = View.VISIBLE
                    }

                    // 更新评分条
                    val vScoreBar = helper.getView<RatingBar>(R.id.vScoreBar)
                    vScoreBar.rating = shop.St_Score

                    // 是否显示新用户下单
                    val vSouLayout = helper.getView<LinearLayout>(R.id.vSouLayout)
                    // A NewUserPrice of exactly 0.0 hides the new-user discount line.
                    if (shop.NewUserPrice == 0.0) {
                        vSouLayout.visibility = View.GONE
                    } else {
                        vSouLayout.visibility = View.VISIBLE
                        helper.setText(R.id.vSouText, "新用户下单立减" + shop.NewUserPrice + "元")
                    }

                    // 是否显示满减
                    val vManJianLayout = helper.getView<LinearLayout>(R.id.vManJianLayout)
                    // Visibility depends on ManJian, while the text shown is ManJianTip.
                    if (shop.ManJian == "") {
                        vManJianLayout.visibility = View.GONE
                    } else {
                        vManJianLayout.visibility = View.VISIBLE
                        helper.setText(R.id.vManJanText, shop.ManJianTip)
                    }

                    // 商家已打烊
                    val vYinYeText = helper.getView<TextView>(R.id.vYinYeText)
                    // The label is hidden when Pm_Close is 1 and shown for every other value.
                    if (shop.Pm_Close == 1) {
                        vYinYeText.visibility = View.GONE
                    } else {
                        vYinYeText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Picks its target by the clicked view's id. obj is read only in the vGoodsCard branch, where
     * it must be an Int shop id.
     */
    class HomeOnItemClickListener(val context: Context, val obj: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.vSearchLayout -> {
                    // 搜索
                    val intent = Intent(context, SearchActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vAddressBtn -> {
                    val intent = Intent(context, SelectAddressActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vGoodsCard -> {
                    // 点击商家
                    val intent = Intent(context, MerchantActivity::class.java)
                    intent.putExtra("ShopId", obj as Int)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Serves prebuilt page views. instantiateItem adds the view at that position and returns the
     * view itself as the key, destroyItem removes it, and isViewFromObject matches by identity, so
     * pages are reused rather than inflated again.
     */
    class HomeCategoryViewPagerAdapter(val context: Context, val viewList: List<View>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(viewList[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])//添加页卡
            return viewList[position]
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    class HomeViewHolder {
        lateinit var imageView: ImageView
    }

    /**
     * Binds only the shop name into each item of the horizontal hot-shop list.
     */
    class HomeShopHotAdapter(val context: Context, val data: List<Shop>) : BaseRecyclerAdapter<Shop>(context, data) {
        override fun bindData(viewHolder: RecyclerViewHolder, position: Int, item: Shop) {
            // 热门商家名称
            val vSearchHotText: TextView = viewHolder.getTextView(R.id.vHotText)
            vSearchHotText.text = item.Name
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_hot_1
        }
    }

    /**
     * Shows one page of a shared shortcut list. pageNo and pageCount select the slice, and the
     * positions it receives are relative to that page.
     */
    class HomeShortcutAdapter(val context: Context, val data: List<Shortcut>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<Shortcut>(context, data) {
        override fun getItemCount(): Int {
            // Full pages return pageCount, and the last page returns the remainder. With 23 items
            // and a page size of 10, pages 0 and 1 give 10 and page 2 gives 23 - 20 = 3.
            return if (data.size <= pageCount * (pageNo + 1)) {
                data.size - pageCount * pageNo
            } else pageCount
        }

        override fun getItemId(position: Int): Long {
            // The id is the absolute index in data; e.g. position 4 on page 2 gives 24.
            return (position + pageNo * pageCount).toLong()
        }

        /**
         * Reads its entry from data at position + pageNo * pageCount rather than using item,
         * because positions here are relative to the page.
         */
        override fun bindData(viewHolder: RecyclerViewHolder, position: Int, item: Shortcut) {

            // 当前页的偏移位置
            val shortcut = data[position + pageNo * pageCount]

            // 加载图片
            val vCategoryImage = viewHolder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context)
                    .load(shortcut.ShortcutImage)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vCategoryImage)

            // 加载标题
            viewHolder.setText(R.id.vCategoryName, shortcut.ShortcutName)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_2
        }
    }
}
