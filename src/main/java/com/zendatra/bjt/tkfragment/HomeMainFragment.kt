/*
 * Builds a home screen list whose fixed header rows are filled once a location fix or an address
 * picked elsewhere arrives, followed by two server requests. initView inflates the layout,
 * registers on the event bus, wires the views and seeds the list. Then either the location
 * callback or a bus event calls updStorehouse, which stores the coordinates globally and fires
 * getTkHome and getTkLiekeActivityList. Both responses change mHomeList in place, finding rows by
 * type, and then notify the shared adapter. onGlobalLayout measures the cart button once to set
 * mCartMoveDistance.
 */
package com.zendatra.bjt.tkfragment

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.model.LatLng
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.StorehouseStc
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.entity.UserAddress
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.tkactivity.CartActivity
import com.zendatra.bjt.util.GsonUtils
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class HomeMainFragment : MyFragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    /**
     * Backing list handed to the adapter; rows are found by Type, and the adapter shows changes
     * only after notifyDataSetChanged.
     */
    private var mHomeList = ArrayList<HomeItem>()
    /**
     * Shared by reference with the title row, so changing "AddressStr" here and notifying the
     * adapter refreshes the title.
     */
    private val mTitleMap = HashMap<String, Any?>()
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mHomeRv: MyRecyclerView
    /**
     * Page index sent with the activity-list request; it is reset to 0 on every address change and
     * every pull-to-refresh, and 0 makes the response replace the activity rows instead of
     * appending.
     */
    private var mPageNo = 0
    private var mPageCount = 10
    /**
     * Becomes true after the first getTkHome response with error 0.
     */
    private var mLoadHomeFinish = false

    /**
     * Gates the location callback; it is read there but not changed anywhere in this class.
     */
    private var isFirstLoc = true
    private lateinit var mCartCountText: TextView
    /**
     * Horizontal distance from the cart button's centre to the screen's right edge, set by
     * onGlobalLayout.
     */
    var mCartMoveDistance = 0
    private lateinit var mHomeLoadImage: ImageView

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_tk_home_main, container, false)
        mLoadingRedDialog =
            LoadingRedDialog(activity)//加载等待
        // Paired with unregister in onDestroy; without it onEventMainThread never receives address
        // changes.
        EventBus.getDefault().register(this)
        initialView(rootView)
        // initData uses mCartBtn and mHomeRv, so it must run after initialView has assigned them.
        initData()
        return rootView
    }

    private fun initialView(v: View) {
        mHomeLoadImage = v.findViewById(R.id.vHomeLoad)
        // Animated placeholder shown until getTkHome succeeds and hides it.
        Glide.with(activity!!).load("file:///android_asset/ic_home_load.gif").into(mHomeLoadImage)
        mRefreshLayout = v.findViewById(R.id.refreshLayout)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh only calls getTkHome; the activity rows are not requested again
                // here.
                mPageNo = 0
                getTkHome()
            }
        })
        // Content stays hidden until the first successful getTkHome response makes it visible.
        mRefreshLayout.visibility = View.GONE//隐藏内容
        mHomeRv = v.findViewById<MyRecyclerView>(R.id.vTkHomeRv)
        // Rows of TYPE_SEARCH stay pinned as sticky headers while the list scrolls.
        mHomeRv.addItemDecoration(
            PinnedHeaderItemDecoration.Builder(HomeListAdapter.TYPE_SEARCH).setDividerId(R.drawable.transparent).create()
        )
        // The adapter holds this same mHomeList instance, so later in-place edits are what it
        // renders.
        var adapter = HomeListAdapter(activity!!, mHomeList)
        adapter.setEnableLoadMore(true)
        mHomeRv.setHasFixedSize(true)
        mHomeRv.setAdapter(adapter)
        adapter.openLoadAnimation()

        mCartBtn = v.findViewById(R.id.vCartBtn)
        mCartBtn.setOnClickListener(this)
        mCartCountText = v.findViewById(R.id.vCartCountText)
    }

    override fun initData() {
        // Gives the title row an empty address to show before any location arrives.
        mTitleMap["AddressStr"] = ""
        // Seven placeholder rows in fixed order: title, search, hot shops, search, cycle concern,
        // shortcut and activity image. updHomeList later swaps data into the first row of a given
        // type.
        mHomeList.add(HomeItem(mTitleMap, HomeListAdapter.TYPE_TITLE))
        mHomeList.add(HomeItem("", HomeListAdapter.TYPE_SEARCH))
        mHomeList.add(HomeItem(listOf<Shop>(), HomeListAdapter.TYPE_HOT_SHOP))
        mHomeList.add(HomeItem("", HomeListAdapter.TYPE_SEARCH))
        mHomeList.add(HomeItem(listOf<Shop>(), HomeListAdapter.TYPE_CYCLE_CONCERN))
        mHomeList.add(HomeItem(listOf<Shop>(), HomeListAdapter.TYPE_SHORTCUT))
        mHomeList.add(HomeItem(null, HomeListAdapter.TYPE_ACTIVITY_IMAGE))

        //获取系统地址
        MyLocation.getLonLat(activity, object : MyLocation.OnLocationCallback {
            override fun callback(o: Any?) {
                // The cast is unconditional, so the callback expects a location object.
                val amapLocation = o as AMapLocation
                if (isFirstLoc) {
                    val mLat = amapLocation.latitude//获取纬度
                    val mLng = amapLocation.longitude//获取经度
                    // Street and street number are joined with no separator.
                    val mAddressStr = amapLocation.street + amapLocation.streetNum              //地址或城市名称
                    val mCity = amapLocation.city
                    //更新出库
                    updStorehouse(mLat, mLng, mAddressStr,mCity)
                }
            }
        })
        // Waits until the cart button has been laid out before measuring it.
        mCartBtn.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun getScreenWidth(): Int {
        // If activity is null the metrics keep their defaults, and the width returned is 0.
        var outMetrics: DisplayMetrics = DisplayMetrics()
        if (activity != null) activity!!.windowManager?.defaultDisplay?.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    override fun onGlobalLayout() {
        val screenWidth = getScreenWidth()
        // Example: on a 1080 px screen, a button whose right edge is at 1040 and whose width is
        // 120 gives 40 + 60 = 100.
        var btnRightX = screenWidth - mCartBtn.right//购物车按钮距离屏幕右边
        mCartMoveDistance = btnRightX + (mCartBtn.width / 2)
        // Removing the listener keeps later layout passes from measuring again.
        mCartBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    //更新出库
    private fun updStorehouse(lat: Double, lng: Double, locationStr: String, city: String) {
        //更新坐标和地址
        mPageNo = 0
        MyApplication.mLat = lat
        MyApplication.mLng = lng
        // An empty city keeps the previously stored city.
        if (city != "") MyApplication.mCity = city
        //更新地址文本
        mTitleMap["AddressStr"] = locationStr
        updHomeList(mTitleMap, HomeListAdapter.TYPE_TITLE)
        // The title change must be notified here, because the requests below update the list only
        // when they answer.
        mHomeRv.adapter!!.notifyDataSetChanged()

        // Dismissed only by getTkHome's callbacks or by the activity-list error callback.
        mLoadingRedDialog.show()
        // Both requests read the global coordinates set above, so those assignments must come
        // first.
        getTkHome()
        getTkLiekeActivityList()
    }

    //更新列表数据
    private fun updHomeList(itemData: Any, type: Int) {
        // Replaces data only in the first row of the matching type and does nothing if none
        // matches; the caller must notify the adapter.
        val size = mHomeList.size
        for (x in 0 until size) {
            if (mHomeList[x].Type == type) {
                mHomeList[x].ItemData = itemData
                break
            }
        }
    }

    private fun getTkHome() {
        val params = HashMap<String, String>()
        params.put("c", "TkActivity")
        params.put("a", "getTkHome")
        params.put("Lng", MyApplication.mLng.toString())
        params.put("Lat", MyApplication.mLat.toString())
        params.put("UserId", MyApplication.mUserId.toString())
        // The parameters go into the URL, and the POST carries no JSON body.
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)
        val stringRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener {
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                try {
                    val error = it.getString("error").toInt()
                    val errMsg = it.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(activity, error.toString() + errMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        // Each entry of AreaList is a polygon, given as an array of {lat, lng}
                        // objects; the whole set replaces MyApplication.mAreaList.
                        var AreaList = it.getJSONArray("AreaList")

                        // Cleared before refilling, so repeated loads never stack polygons.
                        MyApplication.mAreaList.clear()
                        val size = AreaList.length()
                        for (x in 0 until size) {
                            val latlngs = AreaList.getJSONArray(x)
                            var latLngs = ArrayList<LatLng>()
                            val latsSize = latlngs.length()
                            for (y in 0 until latsSize) {
                                val latlng = latlngs.get(y) as JSONObject
                                latLngs.add(LatLng(latlng.getDouble("lat"), latlng.getDouble("lng")))
                            }
                            MyApplication.mAreaList.add(latLngs)
                        }

                        var shopList = GsonUtils.fromJson<List<Shop>>(
                            it.getString("ShopHotList"),
                            object : TypeToken<List<Shop>>() {}.getType()
                        )
                        updHomeList(shopList!!, HomeListAdapter.TYPE_HOT_SHOP)

                        var storehouseStcList = GsonUtils.fromJson<List<StorehouseStc>>(
                            it.getString("StorehouseStcList"),
                            object : TypeToken<List<StorehouseStc>>() {}.getType()
                        )
                        val HotSearchMap = HashMap<String, Any>()
                        // With fewer than 9 shortcuts the list is passed flat as Type 0; with 9 or
                        // more they are grouped in pairs as Type 1.
                        if (storehouseStcList!!.size < 9) {
                            HotSearchMap["Type"] = 0
                            HotSearchMap["List"] = storehouseStcList!!
                        } else {
                            HotSearchMap["Type"] = 1
                            //每两个一组
                            var newList = arrayListOf<ArrayList<StorehouseStc>>()
                            var searchList = arrayListOf<StorehouseStc>()
                            for (x in 0 until storehouseStcList!!.size) {
                                // Trace with 9 items: indices 0–1, 2–3, 4–5 and 6–7 each close a
                                // pair at the odd index, and index 8, being last, closes a
                                // one-item group, which gives 5 groups.
                                if (x % 2 == 0) searchList.clear()
                                searchList.add(storehouseStcList!![x])
                                if (x == storehouseStcList!!.size - 1 || x % 2 != 0) {
                                    // A copy is made because searchList is cleared and reused for
                                    // the next pair.
                                    var list1 = arrayListOf<StorehouseStc>()
                                    for (y in 0 until searchList.size) {
                                        list1.add(searchList[y])
                                    }
                                    newList.add(list1)
                                }
                            }
                            HotSearchMap["List"] = newList
                        }
                        updHomeList(HotSearchMap!!, HomeListAdapter.TYPE_SHORTCUT)

                        var indexShopList = GsonUtils.fromJson<List<Goods>>(
                            it.getString("ShopList"),
                            object : TypeToken<List<Goods>>() {}.getType()
                        )
                        updHomeList(indexShopList!!, HomeListAdapter.TYPE_CYCLE_CONCERN)
                        // A single notify covers all the header rows updated above.
                        mHomeRv.adapter!!.notifyDataSetChanged()
                        val cartGoodsCount = it.getInt("CartGoodsCount")
                        // The cart badge shows the server's count as-is.
                        mCartCountText.text = cartGoodsCount.toString()
                        mRefreshLayout.visibility = View.VISIBLE//显示内容
                        mHomeLoadImage.visibility = View.GONE
                        mLoadHomeFinish = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
                mLoadingRedDialog.dismiss()
                mRefreshLayout.finishRefresh()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // 20 second timeout, one retry and the default backoff multiplier; the same policy is used
        // for the activity list.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            20 * 1000,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(stringRequest)
    }

    private fun getTkLiekeActivityList() {
        val params = HashMap<String, String>()
        params.put("c", "TkActivity")
        params.put("a", "getTkLiekeActivityList")
        params.put("Lng", MyApplication.mLng.toString())
        params.put("Lat", MyApplication.mLat.toString())
        params.put("PageNo", mPageNo.toString())
        params.put("PageCount", mPageCount.toString())
        params.put("UserId", MyApplication.mUserId.toString())
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)
        val stringRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener {
                // Ends any load-more animation whatever the response holds.
                mRefreshLayout.finishLoadMore()
                try {
                    val error = it.getString("error").toInt()
                    val errMsg = it.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(activity, error.toString() + errMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        // Copies the page index so the replace-or-append choice uses the page this
                        // response is handled for.
                        var PageNo = mPageNo
                        var ShopList = GsonUtils.fromJson<List<Goods>>(
                            it.getString("ShopList"),
                            object : TypeToken<List<Goods>>() {}.getType()
                        )
                        Toast.makeText(activity, ShopList!!.size.toString(), Toast.LENGTH_SHORT).show()
                        // On page 0 the old activity rows are removed first. The new rows are then
                        // appended at the end of the list, below the fixed header rows.
                        if (PageNo == 0) mHomeList.removeAll { item -> item.Type == HomeListAdapter.TYPE_ACTIVITY_ITEM }
                        for (x in 0 until ShopList!!.size) {
                            mHomeList.add(HomeItem(ShopList!![x], HomeListAdapter.TYPE_ACTIVITY_ITEM))
                        }

                        mHomeRv.adapter!!.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
                // Unlike getTkHome's error path, this path does not finish the refresh.
                mLoadingRedDialog.dismiss()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        stringRequest.retryPolicy =
            DefaultRetryPolicy(
                20 * 1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread; the handler updates
     * views, so posts are expected from the main thread.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        // Code 1001 carries the address kind in obj and the address itself in obj2; any other code
        // is ignored.
        if (event.act == 1001) {//更新地址
            val type = event.obj as Int
            val address = event.obj2
            // Kind 100 carries a SystemAddress and kind 101 a UserAddress; any other kind is
            // ignored.
            when (type) {
                100 -> {//获取定位地址
                    val systemAddress = address as SystemAddress
                    val mLat = systemAddress.Lat
                    val mLng = systemAddress.Lng
                    val mAddressStr = systemAddress.AdName
                    val mCity = systemAddress.City
                    updStorehouse(mLat, mLng, mAddressStr, mCity)
                }
                101 -> {//获取选择地址
                    val userAddress = address as UserAddress
                    val mLat = userAddress.lat
                    val mLng = userAddress.lng
                    val mAddressStr = userAddress.Address
                    val mCity = userAddress.City
                    updStorehouse(mLat, mLng, mAddressStr,mCity)
                }
            }
        }
    }

    /**
     * Assigned in initialView; initData and onGlobalLayout also read it.
     */
    lateinit var mCartBtn: RelativeLayout

    override fun onClick(v: View?) {
        // Only the cart button is handled; other views are ignored.
        when (v?.id) {
            R.id.vCartBtn -> {
                val intent = Intent(context, CartActivity::class.java);
                activity!!.startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops bus delivery to this fragment once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Created in initView before anything can show it, and shared by both requests' callbacks.
     */
    lateinit var mLoadingRedDialog: LoadingRedDialog//加载等待
}
