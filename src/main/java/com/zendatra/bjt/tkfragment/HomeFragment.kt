/*
 * Builds a scrolling home screen as one RecyclerView of typed HomeItem rows: initData seeds the
 * fixed header rows, and the detail and shop-list requests fill those rows or append shop rows
 * after them. A location fix, or an address event from EventBus, goes through updStorehouse, which
 * stores the coordinates in MyApplication and fires both Volley requests. Pull-to-refresh,
 * load-more and tab changes share mPageNo to page the shop list. mTitleMap and mTabMap are the
 * same instances held by their rows, so changing them and notifying the adapter redraws those
 * rows. A second TabLayout outside the list is shown by a scroll handler once the in-list tab row
 * scrolls away, and both tab bars keep one selection index in mTabMap.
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

import cn.bingoogolapple.bgabanner.BGABanner

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.model.LatLng
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.StorehouseStc
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.entity.TabItem
import com.zendatra.bjt.entity.UserAddress
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.HomeActivity
import com.zendatra.bjt.tkactivity.CartActivity
import com.zendatra.bjt.tkactivity.SearchActivity
import com.zendatra.bjt.tkactivity.SelectAddressActivity
import com.zendatra.bjt.util.GsonUtils
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.stone.pile.libs.PileLayout
import com.zhouwei.indicatorview.CircleIndicatorView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers with EventBus in initView and unregisters in onDestroy. It also listens for one global
 * layout pass to measure the cart button, and handles the cart button's clicks itself.
 */
class HomeFragment : MyFragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    private lateinit var mHomeRv:MyRecyclerView
    private lateinit var mFixedTab:com.google.android.material.tabs.TabLayout
    private lateinit var mHomeAdapter:HomeAdapter
    lateinit var mCartBtn:RelativeLayout
    lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mCartCountText: TextView
    /**
     * Horizontal distance from the cart button's centre to the right screen edge, set once in
     * onGlobalLayout.
     */
    var mCartMoveDistance:Int = 0
    /**
     * The same list instance is handed to HomeAdapter, so any add, remove or ItemData swap here
     * shows after a notify call. It holds eight header rows followed by any number of
     * TYPE_SHOP_W_ITEM rows.
     */
    private var mHomeList:MutableList<HomeItem> = ArrayList()
    /**
     * Set true once a detail response parses with error code 0.
     */
    private var mLoadHomeFinish:Boolean = false
    /**
     * Holds "AddressStr" for the title row. This exact map is that row's ItemData, so writing the
     * key and notifying redraws the address text.
     */
    private val mTitleMap = HashMap<String,Any>()
    /**
     * Holds "TabSelectIndex" (Int) and "TabItemList". The TYPE_TAB row's ItemData is this map, so
     * the list tab and the fixed tab read one selection index from here.
     */
    private val mTabMap = HashMap<String,Any>()
    /**
     * Zero-based shop-list page. Refresh, an address change and a tab change reset it to 0;
     * load-more adds one, and a failed request rolls it back.
     */
    private var mPageNo = 0
    /**
     * Shop rows requested per page. A response shorter than this ends load-more.
     */
    private var mPageCount = 10
    private lateinit var mRefreshLayout:SmartRefreshLayout
    /**
     * Location callbacks only reload the store data while this is true.
     */
    private var isFirstLoc = true
    private lateinit var mHomeLinearLayoutManager:LinearLayoutManager

    /**
     * The order here matters. The dialog and EventBus registration come first, initialView creates
     * the views and the adapter, initData then needs mCartBtn and mHomeList, and initEvent needs
     * mHomeRv, mRefreshLayout and mFixedTab to exist.
     */
    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false).also {
        mLoadingRedDialog = LoadingRedDialog(activity)
        EventBus.getDefault().register(this)
        initialView(it)
        initData()
        initEvent()
    }





    private fun initialView(v:View){
        mRefreshLayout = v.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Stays hidden until the first successful detail response makes it VISIBLE.
        mRefreshLayout.visibility = View.GONE
        mHomeRv = v.findViewById(R.id.vTkHomeRv)
        // Keeps the TYPE_SEARCH row pinned at the top while the list scrolls, with a transparent
        // divider.
        mHomeRv.addItemDecoration(
            PinnedHeaderItemDecoration.Builder(HomeAdapter.TYPE_SEARCH).setDividerId(
                R.drawable.transparent).create());
        // Gets mHomeList itself rather than a copy, which is why later edits to mHomeList only
        // need a notify call.
        mHomeAdapter = HomeAdapter(activity as Context,mHomeList)
        mHomeAdapter.setEnableLoadMore(true)
        mHomeLinearLayoutManager = LinearLayoutManager(context)
        mHomeRv.setHasFixedSize(true)
        mHomeRv.layoutManager = mHomeLinearLayoutManager
        mHomeRv.adapter = mHomeAdapter
        mHomeAdapter.openLoadAnimation()

        mCartBtn = v.findViewById<View>(R.id.vCartBtn) as RelativeLayout
        mCartBtn.setOnClickListener(this)

        mCartCountText = v.findViewById<View>(R.id.vCartCountText) as TextView
        mFixedTab = v.findViewById(R.id.vFixedTab)
    }
    /**
     * Seeds the header rows in display order, so the TYPE_TAB row sits at index 7 and shop rows
     * are appended after it. Placeholders are empty lists, so the casts in convert succeed before
     * any data arrives. The activity image row carries null because convert does not read its
     * ItemData.
     */
    override fun initData() {
        mTitleMap["AddressStr"] = ""
        mHomeList.add(HomeItem(mTitleMap,HomeAdapter.TYPE_TITLE))
        mHomeList.add(HomeItem("",HomeAdapter.TYPE_SEARCH))
        mHomeList.add(HomeItem(emptyList<Shop>(),HomeAdapter.TYPE_HOT_SHOP))
        mHomeList.add(HomeItem(emptyList<String>(),HomeAdapter.TYPE_CYCLE_IMAGE))
        mHomeList.add(HomeItem(emptyList<StorehouseStc>(),HomeAdapter.TYPE_SHORTCUT))
        mHomeList.add(HomeItem(null,HomeAdapter.TYPE_ACTIVITY_IMAGE))
        mHomeList.add(HomeItem("猜你喜欢",HomeAdapter.TYPE_TIP))
        mTabMap["TabSelectIndex"] = 0
        mHomeList.add(HomeItem(mTabMap,HomeAdapter.TYPE_TAB))
        // The callback casts the result to AMapLocation. Street plus street number becomes the
        // address text shown in the title row.
        MyLocation.getLonLat(activity,object : MyLocation.OnLocationCallback {
            override fun callback(location: Any?) {
                var amap = location as AMapLocation
                if (isFirstLoc){
                    updStorehouse(amap.latitude,amap.longitude,amap.street+amap.streetNum,amap.city)
                }
            }
        })
        // The button has no size until layout, so the measurement waits for onGlobalLayout, which
        // removes this listener after its first run.
        mCartBtn.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun initEvent(){
        // Every scroll step posts message 1. The handler ignores msg.what and only re-evaluates
        // whether the fixed tab is visible.
        mHomeRv.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mHandler.sendEmptyMessage(1)
            }
        })
        // Refresh reloads page 0 and the header data together. finishRefresh is called only in
        // getHomeDetail's listeners.
        mRefreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                mPageNo = 0
                getHomeDetail()
                getHomeShopList()
            }
        })
        // Advances the page before the request. The shop-list error listener undoes this on
        // failure.
        mHomeAdapter.setOnLoadMoreListener (object: BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                mPageNo += 1
                getHomeShopList()
            }
        })

        // The position indexes mHomeList directly. Only the activity image row and shop rows
        // react; a shop row opens MerchantActivity with that shop's id.
        val onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            var itemType = mHomeList[position].Type
            if (itemType == HomeAdapter.TYPE_ACTIVITY_IMAGE){
                val intent = Intent(activity, HomeActivity::class.java)
                startActivity(intent)
            }else if (itemType == HomeAdapter.TYPE_SHOP_W_ITEM){
                var intent = Intent(activity, MerchantActivity::class.java)
                var shop = mHomeList[position].ItemData as Shop
                intent.putExtra("ShopId",shop.ShopId)
                startActivity(intent)
            }

        }
        mHomeAdapter.setOnItemClickListener(onItemClickListener)

        mFixedTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Returning early on the current index matters. onEventMainThread stores the new index
            // before it calls select() on this tab, so this listener then sees an equal index and
            // does not send a second request.
            override fun onTabSelected(tab: TabLayout.Tab?) {

                Log.i("HJK-LOG-对象",tab.toString())
                var selectIndex = tab!!.position
                if (selectIndex == mTabMap["TabSelectIndex"] as Int) {
                    return
                }
                mLoadingRedDialog.show()
                mPageNo = 0
                mTabMap["TabSelectIndex"] = selectIndex
                // Rebinds the list's own tab row, so its TabLayout selects the new index too.
                mHomeAdapter.notifyItemChanged(MyFun.getHomeListIndex(mHomeList,HomeAdapter.TYPE_TAB))
                // Targets the row just above the tab row (index 6, the tip row with the seeded
                // list), so the tab and the start of the new shop list come into view.
                moveToPosition(mHomeLinearLayoutManager,mHomeRv,MyFun.getHomeListIndex(mHomeList,HomeAdapter.TYPE_TAB)-1)
                getHomeShopList()
            }

        })
    }
    /**
     * Handles three cases. If n is at or above the first visible row, scrollToPosition brings it
     * to the top. If n is visible, the child at n minus firstItem is scrolled up by its top
     * offset; getChildAt counts only attached children, hence the subtraction. For example, with
     * first 3, last 8 and n 6, child 3's top is scrolled away. Otherwise scrollToPosition only
     * brings n into view.
     */
    private fun moveToPosition(manager: LinearLayoutManager , mRecyclerView:RecyclerView, n:Int) {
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
     * If there is no activity, the fresh DisplayMetrics is never filled and 0 is returned.
     */
    private fun getScreenWidth(): Int {
        val outMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }
    /**
     * For example, with a screen width of 1080, button right edge 1000 and width 120: localX is
     * 80, and the distance is 80 + 60 = 140 pixels.
     */
    override fun onGlobalLayout() {
        var screenWidth: Int = getScreenWidth()
        var localX:Int = screenWidth - mCartBtn.right
        mCartMoveDistance = localX + (mCartBtn.width / 2)
        mCartBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
    // Shows the pinned tab only once the list's own tab item has scrolled under the top bar
    private val mHandler = Handler(Handler.Callback { msg ->
        var firstItemPosition = mHomeLinearLayoutManager.findFirstVisibleItemPosition()
        // The !! assumes a view is laid out at the first visible position whenever a scroll
        // message arrives.
        var firstItem = mHomeLinearLayoutManager.findViewByPosition(firstItemPosition)!!
        var firstItemTop = firstItem.top  //第一项top
        var firstItemHeight = firstItem.height //第一项高度
        var tabPosition = MyFun.getHomeListIndex(mHomeList,HomeAdapter.TYPE_TAB)
        // Rows before the tab row hide the fixed tab, except the row directly above it once its
        // bottom edge rises to 52dp or less. For example, with the tab at 7 and first row 6 at top
        // -300 and height 340, the bottom is 40px. At density 2, 52dp is 104px, and 40 is not
        // above 104, so the fixed tab shows.
        if (firstItemPosition < MyFun.getHomeListIndex(mHomeList,HomeAdapter.TYPE_TAB)){
            if ((firstItemPosition + 1) == tabPosition){
                if (firstItemTop + firstItemHeight > MyComonFunction.dip2px(activity!!,52F)){
                    mFixedTab.visibility = View.GONE
                    return@Callback true
                }
            }else {
                mFixedTab.visibility = View.GONE
                return@Callback true
            }
        }
        mFixedTab.visibility = View.VISIBLE
        true
    })
    /**
     * Resets paging, and stores lat/lng in MyApplication, where both request builders read them.
     * An empty city keeps the previous one. It then writes the title row and starts both requests
     * under one loading dialog, which either response dismisses.
     */
    private fun updStorehouse(lat:Double,lng:Double,locationStr:String,city:String){
        mPageNo = 0
        MyApplication.mLat = lat
        MyApplication.mLng = lng
        if (city != ""){
            MyApplication.mCity = city
        }
        mTitleMap["AddressStr"] = locationStr
        updHomeList(mTitleMap,HomeAdapter.TYPE_TITLE)
        mHomeRv.adapter!!.notifyDataSetChanged()
        mLoadingRedDialog.show()
        getHomeDetail()
        getHomeShopList()
    }
    /**
     * Replaces the ItemData of the first row with the given type only. If no row has that type,
     * nothing changes.
     */
    private fun updHomeList(itemData:Any?,type:Int){
        for (index in 0 until mHomeList.size){
            if (mHomeList[index].Type == type){
                mHomeList[index].ItemData = itemData
                break
            }
        }
    }
    /**
     * Builds the query parameters, turns them into a URL with MyComonFunction.getUrl, and POSTs
     * with a null JSON body. A response with error 0 fills the area polygons, banner, hot shops,
     * shortcuts, tabs and cart count.
     */
    private fun getHomeDetail(){
        var parms = HashMap<String,String>()
        parms["c"] = "EwangBk"
        parms["a"] = "getHomeDetail"
        parms["Lng"] = MyApplication.mLng.toString()
        parms["Lat"] = MyApplication.mLat.toString()
        parms["UserId"] = MyApplication.mUserId.toString()
        val homePageUrl = MyComonFunction.getUrl(parms)

        Log.i("HJK-LOG",homePageUrl)
        val request = JsonObjectRequest(Request.Method.POST,homePageUrl,null,Response.Listener {
            response ->
            kotlin.run {
                // The dialog and the refresh spinner are cleared before parsing, so both close
                // even when the server returns an error code.
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                try{
                    var error = response.getString("error").toInt()
                    var errorName = response.getString("errorname")
                    if (error != 0){
                        Toast.makeText(activity, "$error$errorName", Toast.LENGTH_SHORT).show()
                    }else{
                        // AreaList is an array of arrays of {lat,lng} objects. Each inner array
                        // becomes one LatLng list in MyApplication.mAreaList, which is cleared
                        // first so repeated loads do not pile up.
                        var areaList = response.getJSONArray("AreaList")
                        MyApplication.mAreaList.clear()
                        for (index in 0 until areaList.length()){
                            var area = areaList.getJSONArray(index)
                            var areaList:ArrayList<LatLng> = ArrayList()
                            for (index1 in 0 until area.length()){
                                var areaItem = area.get(index1) as JSONObject
                                areaList.add(LatLng(areaItem.getDouble("lat"),areaItem.getDouble("lng")))
                            }
                            MyApplication.mAreaList.add(areaList)
                        }
                        //轮播图
                        var cycleImageList = ArrayList<String>()
                        // The banner is given a fixed list of four image addresses rather than
                        // data from the response.
                        cycleImageList.add("http://p0.meituan.net/codeman/daa73310c9e57454dc97f0146640fd9f69772.jpg")
                        cycleImageList.add("http://p1.meituan.net/codeman/826a5ed09dab49af658c34624d75491861404.jpg")
                        cycleImageList.add("http://p0.meituan.net/codeman/a97baf515235f4c5a2b1323a741e577185048.jpg")
                        cycleImageList.add("http://p0.meituan.net/codeman/33ff80dc00f832d697f3e20fc030799560495.jpg")
                        updHomeList(cycleImageList,HomeAdapter.TYPE_CYCLE_IMAGE)
                        //商家热门
                        val shopHotListStr = response.getString("ShopHotList")
                        // ShopHotList arrives as a JSON string field and is parsed by Gson with a
                        // TypeToken, to keep the generic List<Shop> type.
                        val shopHotList = GsonUtils.fromJson<List<Shop>>(shopHotListStr, object : TypeToken<List<Shop>>(){}.type)
                        updHomeList(shopHotList,HomeAdapter.TYPE_HOT_SHOP)
                        //快捷分类
                        val storehouseStcListStr = response.getString("StorehouseStcList")
                        val storehouseStcList = GsonUtils.fromJson<List<StorehouseStc>>(storehouseStcListStr, object : TypeToken<List<StorehouseStc>>(){}.type)
                        updHomeList(storehouseStcList,HomeAdapter.TYPE_SHORTCUT)
                        //吸顶tab
                        var tabItemList:MutableList<TabItem> = ArrayList()
                        tabItemList.add(TabItem(0,"推荐商家"))
                        tabItemList.add(TabItem(1,"美食外卖"))
                        tabItemList.add(TabItem(2,"美食团购"))
                        tabItemList.add(TabItem(3,"同城跑腿"))
                        tabItemList.add(TabItem(4,"超市好货"))
                        // The fixed tab bar is filled only while it is empty, so later detail
                        // loads do not add duplicate tabs.
                        if (mFixedTab.tabCount == 0) {
                            for (index in 0 until tabItemList.size) {
                                mFixedTab.addTab(mFixedTab.newTab().setText(tabItemList[index].Name).setTag(index))
                            }
                        }
                        // The list tab row reads "TabItemList" from this shared map when it binds.
                        mTabMap["TabItemList"] =  tabItemList
                        updHomeList(mTabMap,HomeAdapter.TYPE_TAB)
                        mHomeRv.adapter!!.notifyDataSetChanged()
                        val cartGoodsCount = response.getInt("CartGoodsCount")
                        mCartCountText.text = cartGoodsCount.toString()
                        // The list only becomes visible after the first fully parsed success.
                        mRefreshLayout.visibility = View.VISIBLE
                        mLoadHomeFinish = true
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener {
            error -> kotlin.run { mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        // Uses a 20-second timeout, one retry and a backoff multiplier of 1.0.
        request.retryPolicy = DefaultRetryPolicy(20000,1,1.0f);
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Requests one page of shops, PageCount rows starting at page mPageNo. On success it appends
     * shop rows to mHomeList and tells the adapter whether more pages may follow.
     */
    private fun getHomeShopList(){
        var parms = HashMap<String,String>()
        parms["c"] = "ewangBk"
        parms["a"] = "getHomeShopList"
        parms["Lng"] = MyApplication.mLng.toString()
        parms["Lat"] = MyApplication.mLat.toString()
        parms["PageNo"] = mPageNo.toString()
        parms["PageCount"] = mPageCount.toString()
        parms["PageCount"] = mPageCount.toString()
        parms["UserId"] = MyApplication.mUserId.toString()
        val homePageUrl = MyComonFunction.getUrl(parms)
        Log.i("HJK-LOG",homePageUrl)
        val request = JsonObjectRequest(Request.Method.POST,homePageUrl,null,Response.Listener {
                response ->
            kotlin.run {
                mLoadingRedDialog.dismiss()
                try{
                    var error = response.getString("error").toInt()
                    var errorName = response.getString("errorname")
                    if (error != 0){
                        Toast.makeText(activity, "$error$errorName", Toast.LENGTH_SHORT).show()
                    }else{
                        //商家列表
                        if (mPageNo == 0) {
                            MyFun.deleteHomeItemByType(mHomeList,HomeAdapter.TYPE_SHOP_W_ITEM)
                        }
                        val shopListStr = response.getString("ShopList")
                        val shopList = GsonUtils.fromJson<List<Shop>>(shopListStr, object : TypeToken<List<Shop>>(){}.type)
                        for (index in 0 until shopList.size){
                            mHomeList.add(HomeItem(shopList[index],HomeAdapter.TYPE_SHOP_W_ITEM))
                        }
                        // Ends load-more on a short page. For example, with PageCount 10, 7 shops
                        // calls loadMoreEnd, while exactly 10 calls loadMoreComplete, so the next
                        // request may come back empty and end then.
                        if (shopList.size < mPageCount) {
                            mHomeAdapter.loadMoreEnd()
                        }else {
                            mHomeAdapter.loadMoreComplete()
                        }
                        mHomeRv.adapter!!.notifyDataSetChanged()
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener {
                error -> kotlin.run { mLoadingRedDialog.dismiss()
            // Rolls the page back so the next load-more asks for the same page. A failure on page
            // 0 leaves the current rows in place.
            if (mPageNo > 0) {
                mPageNo -= 1
                mHomeAdapter.loadMoreFail()
            }
            Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
        }
        })
        request.retryPolicy = DefaultRetryPolicy(20000,1,1.0f);
        MyApplication.getHttpQueues().add(request)
    }


    /**
     * No threadMode is given, so EventBus delivers this on the thread that posted the event.
     */
    @Subscribe
    fun onEventMainThread(busEvent: BusEvent){
        when (busEvent.act) {
            // Act 1001 carries a chosen address: obj 100 means a SystemAddress and 101 a
            // UserAddress in obj2. Any other type is ignored.
            1001 -> {
                var type = busEvent.obj as Int
                var addressObj = busEvent.obj2
                if (type == 100){
                    var systemAddress = addressObj as SystemAddress
                    val lat:Double = systemAddress.Lat //纬度
                    val lng:Double = systemAddress.Lng //经度
                    val locationStr:String = systemAddress.AdName
                    val city:String = systemAddress.City
                    updStorehouse(lat,lng,locationStr,city)
                }else if (type == 101){
                    var address = addressObj as UserAddress
                    val lat:Double = address.lat //纬度
                    val lng:Double = address.lng //经度
                    val locationStr:String = address.Address
                    val city:String = address.City
                    updStorehouse(lat,lng,locationStr,city)
                }
            }
            // Act 10033 is posted by the list tab row. The index is stored before the fixed tab's
            // select() so that tab's own listener returns early, and only this branch loads the
            // new page.
            10033 ->{
                var obj = busEvent.obj as Int
                if (obj != mTabMap["TabSelectIndex"] as Int){
                    mLoadingRedDialog.show()
                    mPageNo = 0
                    mTabMap["TabSelectIndex"] = obj
                    mFixedTab.getTabAt(obj)?.select()
                    mHomeAdapter.notifyItemChanged(MyFun.getHomeListIndex(mHomeList,HomeAdapter.TYPE_TAB))
                    moveToPosition(mHomeLinearLayoutManager,mHomeRv,MyFun.getHomeListIndex(mHomeList,HomeAdapter.TYPE_TAB)-1)
                    getHomeShopList()
                }
            }
        }
    }
    /**
     * Opens CartActivity through the host activity; the !! assumes the fragment is attached.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vCartBtn->{
                val intent = Intent(context, CartActivity::class.java)
                activity!!.startActivity(intent)
            }
        }
    }
    /**
     * Pairs with the register call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Caches one ImageView as the view's tag inside the PileLayout binding.
     */
    class HomeViewHolder{
        lateinit var imageView: ImageView
    }
    /**
     * Routes clicks by the clicked view's id. obj is only read for vGoodsCard, where it must be an
     * Int shop id; the address and search clicks pass "".
     */
    class HomeOnItemClickListener(context:Context,obj: Any):View.OnClickListener{
        val obj = obj
        val context = context
        override fun onClick(v: View?) {
            when(v?.id){
                R.id.vGoodsCard -> {
                    var intent = Intent(context,MerchantActivity::class.java)
                    intent.putExtra("ShopId", obj as Int)
                    context.startActivity(intent)
                }
                R.id.vAddressText -> {
                    val intent = Intent(context, SelectAddressActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vSearchText -> {
                    val intent = Intent(context, SearchActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }
    /**
     * Maps each row type to a layout and binds rows in convert. The type ids are consecutive
     * values from 1 upward; the display order comes from initData, not from these numbers.
     */
    class HomeAdapter(context: Context,data:List<HomeItem>):BaseMultiItemQuickAdapter<HomeItem,BaseViewHolder>(data){
        val context:Context
        companion object{
            val TYPE_TITLE = 1
            val TYPE_SEARCH = TYPE_TITLE + 1
            val TYPE_HOT_SHOP = TYPE_SEARCH + 1
            val TYPE_CYCLE_IMAGE = TYPE_HOT_SHOP + 1
            val TYPE_CYCLE_CONCERN = TYPE_CYCLE_IMAGE + 1
            val TYPE_SHORTCUT = TYPE_CYCLE_CONCERN + 1
            val TYPE_SHOP_W_ITEM = TYPE_SHORTCUT + 1
            val TYPE_TIP = TYPE_SHOP_W_ITEM + 1
            val TYPE_TAB = TYPE_TIP + 1
            val TYPE_ACTIVITY_IMAGE = TYPE_TAB + 1
            private var TYPE_PRODUCER = TYPE_ACTIVITY_IMAGE + 1
        }
        /**
         * Set true the first time the shortcut row binds. From then on, both the banner branch and
         * the shortcut branch skip their setup on later notifyDataSetChanged calls, until setLoad
         * resets it.
         */
        private var isLoad = false
        fun setLoad(load:Boolean){
            isLoad = load
        }
        init {
            this.context = context
            addItemType(TYPE_TITLE,R.layout.item_home_title_1)
            addItemType(TYPE_SEARCH,R.layout.item_home_search_1)
            addItemType(TYPE_HOT_SHOP,R.layout.item_home_hot_shop_1)
            addItemType(TYPE_CYCLE_IMAGE,R.layout.item_home_cycle_image)
            addItemType(TYPE_CYCLE_CONCERN,R.layout.item_createveviewpager)
            addItemType(TYPE_SHORTCUT,R.layout.item_category_vp)
            addItemType(TYPE_SHOP_W_ITEM,R.layout.item_shop_w)
            addItemType(TYPE_TIP,R.layout.item_home_tip)
            addItemType(TYPE_TAB,R.layout.item_home_tab)
            addItemType(TYPE_ACTIVITY_IMAGE,R.layout.item_home_image)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // FullSpanUtil makes TYPE_SEARCH rows span every column when the list uses a grid or
            // staggered layout manager.
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, HomeAdapter.TYPE_SEARCH)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            FullSpanUtil.onViewAttachedToWindow(holder, this, HomeAdapter.TYPE_SEARCH)
        }


        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when(helper.itemViewType){
                TYPE_ACTIVITY_IMAGE -> {
                    val imageImage = helper.getView<ImageView>(R.id.vActivityImage)
                    Glide.with(context).load("file:///android_asset/ic_activity.gif").into(imageImage)
                }
                TYPE_TITLE -> {
                    // Reads "AddressStr" from the shared title map, so this row shows whatever
                    // updStorehouse last wrote.
                    val tempMap = item.ItemData as HashMap<String,Any>
                    val imageView = helper.getView<ImageView>(R.id.vFishImage)
                    Glide.with(context).load("file:///android_asset/ic_fish.gif").into(imageView)
                    helper.getView<TextView>(R.id.vAddressText).text = tempMap["AddressStr"].toString()
                    helper.getView<TextView>(R.id.vAddressText).setOnClickListener(
                        HomeOnItemClickListener(
                            context,
                            ""
                        )
                    )
                }
                TYPE_SEARCH -> {
                    helper.getView<TextView>(R.id.vSearchText).setOnClickListener(
                        HomeOnItemClickListener(
                            context,
                            ""
                        )
                    )
                }
                TYPE_TIP ->{}
                TYPE_HOT_SHOP -> {
                    val hotShopList = item.ItemData as List<Shop>
                    val hotShopRv = helper.getView<RecyclerView>(R.id.vHotShopList)
                    // A new horizontal adapter is built on every bind, so the hot-shop strip
                    // always shows the current ItemData list.
                    val hotShopAdapter = HomeShopHotAdapter(context,hotShopList)
                    val layoutManager = LinearLayoutManager(context)
                    layoutManager.orientation = RecyclerView.HORIZONTAL
                    hotShopRv.layoutManager = layoutManager
                    hotShopRv.adapter = hotShopAdapter
                }
                TYPE_CYCLE_IMAGE -> {
                    if (!isLoad){
                        val homeBGABanner:BGABanner = helper.getView<BGABanner>(R.id.home_banner)
                        // Each banner page loads its address string through Glide with a
                        // placeholder. setData receives null for the second argument.
                        homeBGABanner.setAdapter(object : BGABanner.Adapter<ImageView, String> {
                            override fun fillBannerItem(
                                banner: BGABanner?,
                                itemView: ImageView?,
                                model: String?,
                                position: Int
                            ) {
                                val options = RequestOptions().placeholder(R.mipmap.img_blank)
                                Glide.with(mContext).load(model).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(itemView!!)
                            }
                        })
                        homeBGABanner.setData(item.ItemData as List<Any?>,null)
                    }
                }
                TYPE_CYCLE_CONCERN ->{
                    val list = item.ItemData as List<Goods>
                    val pileLayout = helper.getView<PileLayout>(R.id.pileLayout)
                    // The pile adapter is attached only once per PileLayout. Within bindView, a
                    // view's fields are filled only the first time it receives a HomeViewHolder
                    // tag.
                    if(pileLayout.adapter == null){
                        pileLayout.setAdapter(object : PileLayout.Adapter() {
                            override fun getLayoutId(): Int {
                                return R.layout.item_creative_content_nature
                            }

                            override fun bindView(view: View, position: Int) {
                                var hodler:HomeViewHolder? = null
                                if (view.tag!=null){
                                    hodler = view.tag as HomeViewHolder
                                }
                                if( hodler== null)
                                {
                                    hodler = HomeViewHolder()
                                    hodler.imageView = view.findViewById(R.id.itemCreativeNatureImage)
                                    view.tag = hodler
                                    Glide.with(context).load(list.get(position).MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(hodler.imageView)
                                    val image = view.findViewById<ImageView>(R.id.vShopPhotoImage)
                                    Glide.with(context).load(list.get(position).Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(image)
                                    val text = view.findViewById<TextView>(R.id.itemCreativeNatureName)
                                    text.text = list.get(position).Name
                                    val price = view.findViewById<TextView>(R.id.itemCreativeNatureNum)
                                    price.text = list.get(position).Price.toString()
                                }

                            }


                            override fun getItemCount(): Int {
                                return list.size
                            }

                            override fun onItemClick(view: View, position: Int) {
                                super.onItemClick(view, position)

                            }

                            override fun displaying(position: Int) {

                            }
                        })

                    }
                }
                TYPE_SHORTCUT ->{
                    if (!isLoad){
                        isLoad = true
                        val viewPage = helper.getView<ViewPager>(R.id.vViewPager)
                        val shortcutList = item.ItemData as List<StorehouseStc>
                        val viewList:MutableList<View> = ArrayList()
                        // Computes the page count as the ceiling of size / 10. For example, 23
                        // shortcuts make 3 pages holding 10, 10 and 3, each in a five-column grid,
                        // so at most two rows per page.
                        val pageCount:Int = Math.ceil(shortcutList.size.toDouble() * 1 / 10).toInt()
                        for (index in 0 until pageCount){
                            val shortcutRlv =
                                LayoutInflater.from(context).inflate(R.layout.item_category_rv, viewPage, false) as RecyclerView
                            shortcutRlv.layoutManager = GridLayoutManager(context,5)
                            shortcutRlv.adapter = HomeShortcutAdapter(context,shortcutList,index,10)
                            viewList.add(shortcutRlv)
                        }
                        viewPage.adapter = HomeCategoryViewPagerAdapter(context,viewList)
                        val indicatorView:CircleIndicatorView = helper.getView<CircleIndicatorView>(R.id.vIndicatorView)
                        indicatorView.setUpWithViewPager(viewPage)
                        // The dot indicator is hidden when everything fits on one page.
                        if (pageCount == 1) {
                            indicatorView.visibility = View.GONE
                        }else{
                            indicatorView.visibility = View.VISIBLE
                            indicatorView.setUpWithViewPager(viewPage)
                        }
                        // Uses 80dp when at most five shortcuts fit in one grid row, and 140dp to
                        // make room for a second row.
                        if (shortcutList.size <= 5){
                            var param:ViewGroup.LayoutParams = viewPage.layoutParams
                            param.height = MyComonFunction.dip2px(context,80f)
                            viewPage.layoutParams = param
                        }else{
                            var param:ViewGroup.LayoutParams = viewPage.layoutParams
                            param.height = MyComonFunction.dip2px(context,140f)
                            viewPage.layoutParams = param
                        }
                    }

                }
                TYPE_TAB ->{
                    var tempMap = item.ItemData as HashMap<String,Any>
                    var tabItemList = tempMap["TabItemList"] as List<TabItem>
                    var selectIndex = tempMap["TabSelectIndex"] as Int
                    var tab = helper.getView<TabLayout>(R.id.tab)
                    // Tabs are added only while this row's TabLayout is empty, so rebinding does
                    // not duplicate them.
                    if (tab.tabCount == 0) {
                        for (index in 0 until tabItemList.size) {
                            tab.addTab(tab.newTab().setText(tabItemList[index].Name).setTag(index))
                        }
                    }
                    // The index is selected before listeners are cleared and re-added. That way
                    // the programmatic select posts no event, and repeated binds do not stack
                    // listeners.
                    tab.getTabAt(selectIndex)!!.select()
                    tab.clearOnTabSelectedListeners()
                    tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                        override fun onTabReselected(tab: TabLayout.Tab?) {
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                        }

                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            // Hands the user's choice to the fragment as event 10033 with the tab
                            // position.
                            EventBus.getDefault().post(BusEvent(10033,tab!!.position))
                        }

                    })
                }
                TYPE_SHOP_W_ITEM -> {
                    var itemData = item.ItemData as Shop
                    val image = helper.getView<ImageView>(R.id.vShopPhotoImage)
                    Glide.with(context).load(itemData.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(image)
                    // Distance gets a "km" suffix, and the score, monthly sales, delivery minutes
                    // and minimum order price are formatted into their own text views.
                    helper.setText(R.id.vShopNameText,itemData.Name).setText(R.id.vShopDistance,itemData.Distance.toString()+"km")
                        .setText(R.id.vStarScoreText,itemData.St_Score.toString()).setText(R.id.vMonthSellCountText,"月售${itemData.St_SellCount}")
                        .setText(R.id.vPeiSongTimeText,"${itemData.PeiSongTime}分钟").setText(R.id.vQiSongText,"起送￥${itemData.QiSongPrice}")
                    val scoreBar = helper.getView<RatingBar>(R.id.vScoreBar)
                    scoreBar.rating = itemData.St_Score
                    var souMainHolder = helper.getView<LinearLayout>(R.id.vSouHomeMain)
                    // The new-user discount line is hidden when NewUserPrice is exactly 0.0.
                    if (itemData.NewUserPrice == 0.0){
                        souMainHolder.visibility = View.GONE
                    }else{
                        souMainHolder.visibility = View.VISIBLE
                        helper.setText(R.id.vSouText,"新用户下单立减${itemData.NewUserPrice}元")
                    }
                    var manJianMainHolder = helper.getView<LinearLayout>(R.id.vManJanMain)
                    // The ManJian line is hidden when ManJian is empty, but the text it shows
                    // comes from ManJianTip.
                    if (itemData.ManJian == ""){
                        manJianMainHolder.visibility = View.GONE
                    }else{
                        manJianMainHolder.visibility = View.VISIBLE
                        helper.setText(R.id.vManJanText,itemData.ManJianTip)
                    }
                    var yinYeText = helper.getView<TextView>(R.id.vYinYeText)
                    // vYinYeText is hidden when Pm_Close is 1 and shown for any other value.
                    if (itemData.Pm_Close == 1){
                        yinYeText.visibility = View.GONE
                    }else{
                        yinYeText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    /**
     * Each hot shop shows only its name, in item_hot_1.
     */
    class HomeShopHotAdapter(context:Context,data:List<Shop>):BaseRecyclerAdapter<Shop>(context,data){
        val context= context
        val data = data
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shop) {
            var text = holder.getTextView(R.id.vHotText)
            text.text = item.Name
        }
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_hot_1
        }
    }
    /**
     * The pages are views built in advance. instantiateItem returns the view itself as the page
     * key, which is why isViewFromObject just compares the two.
     */
    class HomeCategoryViewPagerAdapter(val context: Context,val viewList:List<View>):PagerAdapter(){
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // 选种的条目的布局对象
            container.removeView(viewList[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // 能够获取当前条目布局对象
            var view = viewList[position]
            container.addView(view)
            return view
        }

    }
    // Shows one page (pageCount items starting at pageNo * pageCount) of the shared shortcut list
    class HomeShortcutAdapter(context: Context,data: List<StorehouseStc>,pageNo:Int,pageCount:Int):BaseRecyclerAdapter<StorehouseStc>(context,data){
        val context = context
        val data = data
        val pageNo = pageNo
        val pageCount = pageCount
        /**
         * Returns the remainder on the last page and pageCount otherwise. For example, with 23
         * items and pageCount 10, page 2 has 23 ≤ 30, giving 23 - 20 = 3, and page 0 has 23 > 10,
         * giving 10.
         */
        override fun getItemCount(): Int {
            return if (data.size <= (pageNo + 1) * pageCount) {
                data.size-pageNo*pageCount
            }else{
                pageCount
            }
        }
        /**
         * The id is the item's index in the whole shortcut list rather than within the page.
         */
        override fun getItemId(position: Int): Long {
            return (position + (pageNo * pageCount)).toLong()
        }
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: StorehouseStc) {
            // Reads the shortcut at the global index rather than the item argument. For example,
            // page 1 position 0 shows element 10.
            val shortcut = data[position+(pageNo*pageCount)]
            val categoryImage = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(shortcut.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(categoryImage)
            holder.setText(R.id.vCategoryName,shortcut.Name)
        }
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_1
        }
    }

}
