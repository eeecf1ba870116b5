/*
 * Builds the home screen as one RecyclerView whose rows are HomeItem entries tagged with a type: a
 * title row, a banner, paged shortcut entries, a tip row and then a paged shop list. Reloads from
 * pull-to-refresh, bus events and the location callbacks all go through updStorehouse.
 * updStorehouse resets the page to 0 and calls getHomeMessage, which rebuilds the header rows in
 * mHomeList and, only on success, chains into getHomeShopList; later shop pages are appended as
 * HomeAdapter asks for more. mHomeList is shared by the fragment and HomeAdapter, so each change
 * to it is followed by an adapter notify. Cart badges are refreshed from EventBus events, and
 * scroll events pass through mHandler to fade the title background and show the fixed search bar.
 */
package com.zendatra.bjt.test.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.amap.api.location.AMapLocation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BannerImageAdapter
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.CycleImage
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.School
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.Shortcut
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.DensityUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.my.MyRecyclerView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.HomeActivity
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.tkactivity.CartActivity
import com.zendatra.bjt.tkactivity.NoticeListActivity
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
import com.youth.banner.transformer.AlphaPageTransformer
import com.yzq.zxinglibrary.android.CaptureActivity
import com.zhouwei.indicatorview.CircleIndicatorView

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class ChildHomeFragment : BaseMainFragment(), ViewTreeObserver.OnGlobalLayoutListener,
    View.OnClickListener {

    
    /**
     * Set from the SchoolObj field of each successful home response, and its Name becomes the
     * title row's address text; being lateinit, it throws if read before the first success.
     */
    private lateinit var mSchoolObj: School
    private lateinit var mHomeAdapter: HomeAdapter
    
    /**
     * Shop-list page index. 0 is the first page, and it also tells getHomeShopList to drop the
     * existing shop rows before appending.
     */
    private var mPageNo: Int = 0
    /**
     * Page size sent as PageCount; a response with fewer shops than this ends load-more.
     */
    private var mPageCount: Int = 20
    
    private lateinit var vRefreshLayout: SmartRefreshLayout
    private lateinit var vSearchBtn: RelativeLayout
    private lateinit var vCartBtn: RelativeLayout
    private lateinit var vCartCountText: TextView
    private lateinit var vNoShopLayout: LinearLayout
    private lateinit var vRefreshBtn: LinearLayout
    private lateinit var vLoadLayout: RelativeLayout
    private val myKtFun: MyKtFun = MyKtFun()
    lateinit var mLoadingRedDialog: LoadingRedDialog
    private var mShopTkCategoryId: Int = 0

    private lateinit var mHomeRv: MyRecyclerView
    private lateinit var mHomeLinearLayoutManager: LinearLayoutManager
    /**
     * One map reused as the title row's ItemData across reloads; each home response overwrites
     * AddressStr with the school name.
     */
    private var mTitleMap: HashMap<String, Any> = HashMap()
    /**
     * Backing list shared with HomeAdapter, with header rows first and shop rows after them; any
     * change to it must be followed by a notify call on the adapter.
     */
    private var mHomeList: MutableList<HomeItem> = ArrayList()
    /**
     * Horizontal offset used by the float cart show and hide calls for events 34 and 35; it is
     * computed once in onGlobalLayout and stays 0 until that layout pass runs.
     */
    private var mCartMoveDistance: Int = 0
    private var mLoadHomeFinish: Boolean = false
    /**
     * True until getHomeShopList first gets past its page guard.
     */
    private var isFirstLoadShopList: Boolean = true
    private lateinit var vSearchLayout: RelativeLayout
    /**
     * Records whether the scroll handler last showed the fixed search bar.
     */
    private var isSearchLayoutShow: Boolean = false
    /**
     * Handles message 2, which every onScrolled call sends, and ties the title background's fade
     * to the scroll offset. Past fadeDistance the background is fully transparent and the fixed
     * vSearchLayout is shown; within it, alpha falls linearly and the fixed bar is hidden.
     */
    private val mHandler: Handler = Handler(object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            if (message.what == 2) {
                val distance = mHomeRv.computeVerticalScrollOffset()
                val fadeDistance = MyComonFunction.dip2px(context, 56f)
                // Looks up vBgLayout inside the first attached child; when that child is not the
                // title row the lookup gives null, and neither branch changes anything.
                val view = mHomeRv.getChildAt(0).findViewById<View>(R.id.vBgLayout)
                if (distance < 0 || fadeDistance < distance) {
                    if (view != null) {
                        view.alpha = 0f
                        vSearchLayout.visibility = View.VISIBLE
                        if (!isSearchLayoutShow) {
                            isSearchLayoutShow = true
                        }
                    }
                } else if (view != null) {
                    // Example: with fadeDistance 168 px and an offset of 84 px, alpha is 1 -
                    // 84/168 = 0.5; at offset 0 the background is fully opaque.
                    val alpha: Float = 1 - distance.toFloat() / fadeDistance
                    view.alpha = alpha
                    vSearchLayout.visibility = View.GONE
                    if (isSearchLayoutShow) {
                        isSearchLayoutShow = false
                    }
                }
            }

            return true
        }
    })

    class HomeViewHolder {
        lateinit var imageView: ImageView
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_child_home, container, false)
        // Only views are bound here. Listeners, EventBus registration and the first load wait for
        // onLazyInitView.
        initView(view)
        return view
    }

    private fun initView(view: View) {
        mLoadingRedDialog = LoadingRedDialog(activity)
        initialView(view)
    }

    /**
     * Needs onCreateView to have run first, because initData, initEvent and refreshHomeMsg use the
     * lateinit views. The EventBus registration here pairs with unregister in onDestroy.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        EventBus.getDefault().register(this)
        initData()
        initEvent()
        //判断是否有权限
        refreshHomeMsg()
    }

    /**
     * Full reload. Resetting mPageNo to 0 makes the chained getHomeShopList replace the shop rows
     * rather than extend them, and the total cart badge is refreshed too. Called from
     * pull-to-refresh, bus events 7 and 1001, and both location callbacks.
     */
    fun updStorehouse() {
        mPageNo = 0
        getHomeMessage()
        getGoodsCartCount()
    }


    private fun initialView(v: View) {
        vRefreshLayout = v.findViewById(R.id.vRefreshLayout)
        vSearchLayout = v.findViewById<RelativeLayout>(R.id.vSearchLayout)
        // Top padding equal to the status bar height keeps the fixed search bar's content below
        // the status bar.
        vSearchLayout.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
        vRefreshBtn = v.findViewById(R.id.vRefreshBtn)
        vLoadLayout = v.findViewById(R.id.vLoadLayout)
        vCartBtn = v.findViewById(R.id.vCartBtn)
        vCartCountText = v.findViewById(R.id.vCartCountText)
        vNoShopLayout = v.findViewById(R.id.vNoShopLayout)
        vSearchBtn = v.findViewById(R.id.vSearchBtn)

        mHomeRv = v.findViewById(R.id.vTkHomeRv)
        // The adapter holds mHomeList itself, so later changes to that list reach it once it is
        // notified.
        mHomeAdapter = HomeAdapter(activity as Context, mHomeList)
        mHomeLinearLayoutManager = LinearLayoutManager(getContext())
        mHomeRv.setHasFixedSize(true)
        mHomeRv.setLayoutManager(mHomeLinearLayoutManager)
        mHomeRv.setAdapter(mHomeAdapter)
        mHomeAdapter.openLoadAnimation()
    }

    fun initData() {
        // Adds a one-shot layout listener; onGlobalLayout removes it after measuring vCartBtn.
        vCartBtn.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun initEvent() {
        vSearchBtn.setOnClickListener(this)
        vRefreshBtn.setOnClickListener(this)
        vNoShopLayout.setOnClickListener(this)
        vCartBtn.setOnClickListener(this)

        //下拉刷新
        vRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                updStorehouse()
            }

        })
        //加载更多
        mHomeAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            // Page 0 is requested by getHomeMessage; each load-more call advances and fetches
            // that page.
            override fun onLoadMoreRequested() {
                mPageNo++
                getHomeShopList()
            }
        })
        //item点击事件
        mHomeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // The row's Type picks the target. The activity image row opens HomeActivity, a shop
            // row opens MerchantActivity with its ShopId, and every other row ignores the click.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val vType: Int = mHomeList.get(position).Type
                if (vType == HomeAdapter.TYPE_ACTIVITY_IMAGE) {
                    //活动图片
                    val intent: Intent = Intent(activity, HomeActivity::class.java)
                    startActivity(intent)
                } else if (vType == HomeAdapter.TYPE_SHOP_W_ITEM) {
                    val intent: Intent = Intent(activity, MerchantActivity::class.java)
                    val shop: Shop = mHomeList.get(position).ItemData as Shop
                    intent.putExtra("ShopId", shop.ShopId)
                    startActivity(intent)
                }
            }

        })
        //监听滚动
        mHomeRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll step posts message 2 to mHandler, which recomputes the title fade
                // from the current offset.
                mHandler.sendEmptyMessage(2)
            }
        })


    }

    /**
     * Returns the default display's width in pixels. It returns 0 when the fragment has no
     * activity or display, since a fresh DisplayMetrics has widthPixels 0.
     */
    private fun getScreenWidth(): Int {
        val dm: DisplayMetrics = DisplayMetrics()
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val windowManager: WindowManager? = fragmentActivity.windowManager
            if (windowManager != null) {
                val defaultDisplay: Display? = windowManager.defaultDisplay
                if (defaultDisplay != null) {
                    defaultDisplay.getMetrics(dm)
                }
            }
        }
        return dm.widthPixels
    }

    override fun onGlobalLayout() {
        val screenWidth: Int = getScreenWidth()
        // Screen width minus the button's right edge plus half its width, for example 1080 - 1040
        // + 120/2 = 100. The right edge is measured relative to the button's parent.
        mCartMoveDistance = screenWidth - vCartBtn.right + vCartBtn.getWidth() / 2
        // Removing the listener makes this run once, so later layout passes keep the first value.
        vCartBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Replaces the ItemData of the first row with the given type and then stops. If no row has
     * that type nothing changes, and this method makes no adapter notify.
     */
    private fun updHomeList(itemData: Any?, type: Int) {
        val size: Int = mHomeList.size
        for (vI in 0 until size) {
            if (mHomeList.get(vI).Type == type) {
                mHomeList.get(vI).ItemData = itemData
                break
            }
        }
    }

    //获取首页数据
    private fun getHomeMessage() {
        val map: MutableMap<String, String> = HashMap()
        map["c"] = "take"
        map["a"] = "getHomeMessage"
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        // Marks the adapter as not loaded before the request; convert sets isLoad back to true
        // when it binds a shortcut row.
        mHomeAdapter.setLoad(false)
        myKtFun.volleyGet(activity!!,url, object : MyKtFun.OnVolleyCallback {
            override fun callback(response: JSONObject) {
                // Both the success and error paths end the loading UI: the dialog, the
                // pull-to-refresh spinner, the load layout and the refresh button.
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                vRefreshBtn.setVisibility(View.GONE)
                try {
                    // A non-zero error code shows the code and errorname and keeps the current
                    // rows. A missing key throws JSONException, which is caught below and leaves
                    // the list unchanged.
                    val vError = response.getString("error").toInt()
                    val vErrorName = response.getString("errorname")
                    if (vError != 0) {
                        Toast.makeText(activity, vError.toString() + vErrorName, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    // Rows are cleared and rebuilt in a fixed order: title, banner, shortcuts,
                    // tip. The title at index 0 is the row whose vBgLayout the scroll fade looks
                    // for.
                    mHomeList.clear()
                    mHomeAdapter.notifyDataSetChanged()
                    //学校信息
                    mSchoolObj = GsonUtils.fromJson(
                        response.getString("SchoolObj"),
                        School::class.java
                    )
                    mTitleMap.put("AddressStr", mSchoolObj.Name)
                    mHomeList.add(HomeItem(mTitleMap, HomeAdapter.TYPE_TITLE))
                    //轮播图
                    val iCycleImageList = GsonUtils.fromJson<Any>(
                        response.getString("CycleImageList"),
                        CycleImageListToken().type
                    ) as List<CycleImage?>
                    mHomeList.add(HomeItem(iCycleImageList, HomeAdapter.TYPE_CYCLE_IMAGE))
                    //快捷入口
                    val iShortcutList = GsonUtils.fromJson<Any>(
                        response.getString("ShortcutList"),
                        ShortcutListToken().type
                    ) as List<Shortcut?>
                    mHomeList.add(HomeItem(iShortcutList, HomeAdapter.TYPE_SHORTCUT))
                    //猜您喜欢
                    mHomeList.add(HomeItem("猜您喜欢", HomeAdapter.TYPE_TIP))
                    mHomeRv.getAdapter()!!.notifyDataSetChanged()

                    mLoadHomeFinish = true
                    // Load-more is switched on only once the header rows exist. The first shop
                    // page is then fetched with the mPageNo that updStorehouse set to 0.
                    mHomeAdapter.setEnableLoadMore(true)
                    getHomeShopList()

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // On failure the current rows stay and no shop page is requested.
            override fun error(error: Exception) {
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                vRefreshBtn.setVisibility(View.GONE)
            }
        })
    }

    //获取首页商户列表
    private fun getHomeShopList() {
        val map: MutableMap<String, String> = HashMap()
        map["c"] = "take"
        map["a"] = "getHomeShopList"
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        map["PageCount"] = mPageCount.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        // While no shop request has gone out yet, a request for page 1 (for example a load-more
        // fired before the first page) resets the page to 0 and sends nothing. The first call that
        // passes this guard clears the flag for good.
        if (isFirstLoadShopList && mPageNo == 1) {
            mPageNo = 0
            return
        }
        isFirstLoadShopList = false

        myKtFun.volleyGet(activity!!,url, object : MyKtFun.OnVolleyCallback {
            override fun callback(response: JSONObject) {
                mLoadingRedDialog.dismiss()
                try {
                    val vError = response.getString("error").toInt()
                    val vErrorName = response.getString("errorname")
                    if (vError != 0) {
                        Toast.makeText(activity, vError.toString() + vErrorName, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    //商户列表
                    if (mPageNo == 0) {
                        //表示下拉刷新 删除
                        MyFun.deleteHomeItemByType(mHomeList, HomeAdapter.TYPE_SHOP_W_ITEM)
                    }
                    val iShopList: List<Shop?> =
                        GsonUtils.fromJson<Any>(
                            response.getString("ShopList"),
                            ShopListToken().type
                        ) as List<Shop?>

                    // Rows are appended to the end of mHomeList one by one, and each is announced
                    // with notifyItemInserted at its new last index.
                    for (vI in iShopList.indices) {
                        mHomeList.add(HomeItem(iShopList[vI], HomeAdapter.TYPE_SHOP_W_ITEM))
                        mHomeAdapter.notifyItemInserted(mHomeList.size - 1)
                    }
                    // A short page ends paging. For example, 12 shops with mPageCount 20 calls
                    // loadMoreEnd, while exactly 20 calls loadMoreComplete so that another page
                    // may be requested.
                    if (iShopList.size < mPageCount) {
                        mHomeAdapter.loadMoreEnd()
                    } else {
                        mHomeAdapter.loadMoreComplete()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun error(error: Exception) {
                mLoadingRedDialog.dismiss()
                // A failed later page steps mPageNo back, so the next load-more asks for the same
                // page again; a failed page 0 changes nothing.
                if (mPageNo > 0) {
                    mPageNo--
                    mHomeAdapter.loadMoreFail()
                }
            }
        })
    }

    //根据商户获取购物车数量
    private fun getShopGoodsCartCount(vShopId: Int) {
        // Asks the server for the current user's cart count in one shop, given by UserId and
        // ShopId.
        val map: MutableMap<String, String> = HashMap()
        map["c"] = "ewangBk"
        map["a"] = "getShopGoodsCartCount"
        map["UserId"] = MyApplication.mUserId.toString()
        map["ShopId"] = vShopId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        myKtFun.volleyGet(activity!!,url, object : MyKtFun.OnVolleyCallback {
            override fun callback(response: JSONObject) {
                mLoadingRedDialog.dismiss()
                try {
                    val vError = response.getString("error").toInt()
                    val vErrorName = response.getString("errorname")
                    if (vError != 0) {
                        Toast.makeText(activity, vError.toString() + vErrorName, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    val vGoodsCartCount = response.getInt("GoodsCartCount")
                    //刷新当前商户的数量
                    var vI = 0
                    val vL = mHomeList.size
                    // Every shop row is reset to 0, and only rows whose ShopId matches get the new
                    // count, so only that shop's rows keep a badge; the whole list is then
                    // rebound.
                    while (vI < vL) {
                        if (mHomeList[vI].Type == HomeAdapter.TYPE_SHOP_W_ITEM) {
                            (mHomeList[vI].ItemData as Shop).BuyCartCount = 0//先初始化为0
                            if ((mHomeList[vI].ItemData as Shop).ShopId == vShopId) {
                                (mHomeList[vI].ItemData as Shop).BuyCartCount = vGoodsCartCount
                            }
                        }
                        vI++
                    }
                    mHomeAdapter.notifyDataSetChanged()

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun error(error: Exception) {
                mLoadingRedDialog.dismiss()
            }
        })
    }

    //根据用户获取购物车数量总和
    private fun getGoodsCartCount() {
        // Uses a fresh MyKtFun for each call. The count arrives through the OnCallback method that
        // takes a value and is cast to Int; the no-argument callback does nothing.
        val ktFun = MyKtFun()
        ktFun.getGoodsCartCount(activity!!, object : MyKtFun.OnCallback {
            override fun callback(count: Any) {
                val goodsCartCount = count as Int
                // Zero hides the total badge; any other value is shown as its number.
                if (goodsCartCount == 0) {
                    vCartCountText.setVisibility(View.GONE)
                } else {
                    vCartCountText.setVisibility(View.VISIBLE)
                    vCartCountText.setText(goodsCartCount.toString())
                }
            }

            override fun callback() {

            }

        })

    }

    /**
     * With no threadMode set, EventBus calls this on the thread that posted the event, and the
     * view changes below rely on that being the main thread. Codes 7 and 1001 reload everything.
     * Code 21 refreshes the shop and total cart counts from the Cart in event.obj. Codes 34 and 35
     * show or hide the float cart. Any other code is ignored.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        val vAct = event.act
        when (vAct) {
            7 -> updStorehouse()
            21 -> {
                val cart = event.obj as Cart
                getShopGoodsCartCount(cart.ShopObj.ShopId)
                getGoodsCartCount()
            }

            1001 -> updStorehouse()

            34 ->                 //显示浮动购物车
                MyKtFun().showFloatImage(mCartMoveDistance, vCartBtn)
            35 ->                 //隐藏浮动购物车
                MyKtFun().hideFloatImage(mCartMoveDistance, vCartBtn)
        }
    }

    /**
     * Multi-type adapter over the fragment's mHomeList. Each HomeItem's Type picks a layout
     * registered in init, and convert binds ItemData after casting it to the kind that row type
     * carries.
     */
    class HomeAdapter(val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        private var isLoad: Boolean = false

        public fun setLoad(load: Boolean) {
            isLoad = load
        }


        init {
            //添加type对应的layout
            addItemType(TYPE_TITLE, R.layout.item_home_search_1)
            // Title rows and search rows share one layout.
            addItemType(TYPE_SEARCH, R.layout.item_home_search_1)
            addItemType(TYPE_HOT_SHOP, R.layout.item_home_hot_shop_1)
            addItemType(TYPE_CYCLE_IMAGE, R.layout.item_home_cycle_image_1)
            addItemType(TYPE_CYCLE_CONCERN, R.layout.item_createveviewpager)
            addItemType(TYPE_SHORTCUT, R.layout.item_category_vp)
            addItemType(TYPE_SHOP_W_ITEM, R.layout.item_shop_w)
            addItemType(TYPE_TIP, R.layout.item_home_tip)
            addItemType(TYPE_ACTIVITY_IMAGE, R.layout.item_home_image)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // TYPE_SEARCH is passed to FullSpanUtil here, when the adapter attaches to the
            // RecyclerView, and again for each holder in onViewAttachedToWindow.
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, TYPE_SEARCH)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            FullSpanUtil.onViewAttachedToWindow(holder, this, TYPE_SEARCH)
        }

        override fun convert(helper: BaseViewHolder, homeItem: HomeItem) {
            val itemViewType = helper.itemViewType
            if (itemViewType == TYPE_TIP) {
                helper.setText(R.id.vTipText, homeItem.ItemData as String)
            } else if (itemViewType == TYPE_TITLE) {
                //标题栏
                val ktFun = MyKtFun()
                // ItemData here is the fragment's mTitleMap, whose AddressStr holds the school
                // name.
                val titleMap: HashMap<String, Any> = homeItem.ItemData as HashMap<String, Any>
                val vAddressBtn: TextView = helper.getView(R.id.vAddressBtn)
                vAddressBtn.text = titleMap["AddressStr"].toString()
                vAddressBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent: Intent = Intent(context, SelectAddressActivity::class.java)
                        context.startActivity(intent)
                    }
                })

                val vSearchBtn: RelativeLayout = helper.getView(R.id.vSearchBtn)
                // HomeOnItemClickListener dispatches on the clicked view's id. So this vSearchBtn
                // opens SearchActivity, and the scan button below goes through the camera
                // permission check.
                vSearchBtn.setOnClickListener(
                    HomeOnItemClickListener(
                        context,
                        ""
                    )
                )

                val vBgLayout: View = helper.getView(R.id.vBgLayout)
                val vBgLayoutParams: ViewGroup.LayoutParams = vBgLayout.layoutParams
                // Background height is 112 dp converted to pixels plus the status bar height,
                // which is also in pixels.
                vBgLayoutParams.height =
                    DensityUtil.dip2px(mContext, 112f) + SystemUtil.getStatusBarHeight(mContext)
                vBgLayout.layoutParams = vBgLayoutParams

                val vLocationImage: ImageView = helper.getView(R.id.vLocationImage)
                // The location and scan icons are tinted black through MyKtFun.tintDrawable and
                // then set back on their views.
                var vImageDrawable: Drawable = vLocationImage.drawable
                val vColorStateList: ColorStateList =
                    ColorStateList.valueOf(context.getResources().getColor(R.color.colorBlack))
                vLocationImage.setImageDrawable(
                    ktFun.tintDrawable(
                        vImageDrawable,
                        vColorStateList
                    )
                )

                val vScanBtn: ImageView = helper.getView(R.id.vScanBtn)
                vImageDrawable = vScanBtn.drawable
                val vColorStateList1: ColorStateList =
                    ColorStateList.valueOf(context.getResources().getColor(R.color.colorBlack))
                vScanBtn.setImageDrawable(ktFun.tintDrawable(vImageDrawable, vColorStateList1))
                vScanBtn.setOnClickListener(HomeOnItemClickListener(context, ""))

            } else if (itemViewType == TYPE_ACTIVITY_IMAGE) {
                val vActivityImage: ImageView = helper.getView(R.id.vActivityImage)
                // Loads a GIF from the app's assets folder through Glide.
                Glide.with(context).load("file:///android_asset/ic_activity.gif").into(vActivityImage)

            } else if (itemViewType == TYPE_SEARCH) {
                val vSearchBtn: RelativeLayout = helper.getView(R.id.vSearchBtn)
                vSearchBtn.setOnClickListener(HomeOnItemClickListener(context, ""))
            } else if (itemViewType == TYPE_HOT_SHOP) {
                //热门商户
                val iShopList: List<Shop> = homeItem.ItemData as List<Shop>
                val vHotShopRv: RecyclerView = helper.getView(R.id.vHotShopList)
                val adapter: HomeShopHotAdapter = HomeShopHotAdapter(context, iShopList)
                val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                vHotShopRv.layoutManager = linearLayoutManager
                vHotShopRv.adapter = adapter
            } else if (itemViewType == TYPE_CYCLE_IMAGE) {
                //轮播图
                val banner: Banner<*, *> = helper.getView(R.id.home_banner)
                // Only each entry's CycleImage string is passed to the banner adapter, in list
                // order.
                val iCycleImageList: ArrayList<CycleImage> =
                    homeItem.ItemData as ArrayList<CycleImage>
                val strings: MutableList<String> = ArrayList()
                for (i in 0 until iCycleImageList.size) {
                    strings.add(iCycleImageList[i].CycleImage)
                }
                val bannerImageAdapter = BannerImageAdapter(strings)
                banner.setIndicator(CircleIndicator(mContext))
                banner.setAdapter(bannerImageAdapter)
                banner.setIndicator(
                    helper.getView(R.id.vIndicator) as RoundLinesIndicator,
                    false
                )//设置指示器
                banner.setIndicatorSelectedWidth(DensityUtil.dip2px(mContext, 10f))
                banner.setScrollTime(200)
                banner.setBannerGalleryEffect(28, 28, 8)
                banner.addPageTransformer(AlphaPageTransformer())
            } else if (itemViewType == TYPE_SHORTCUT) {
                //快捷入口
                val vViewPager: ViewPager = helper.getView(R.id.vViewPager)
                val iShortcutList: List<Shortcut> = homeItem.ItemData as List<Shortcut>
                val viewList: MutableList<View> = ArrayList()
                // Ten shortcuts per page and five grid columns, so each page has up to two rows.
                // Example: 23 shortcuts give ceil(2.3) = 3 pages holding 10, 10 and 3; an empty
                // list gives 0 pages.
                val vPageCount = Math.ceil(
                    iShortcutList.size * 1.0 / 10
                ).toInt()
                val inflater = LayoutInflater.from(context)
                for (vI in 0 until vPageCount) {
                    val view: View = inflater.inflate(R.layout.item_category_rv, vViewPager, false)
                    val rv: RecyclerView = view.findViewById(R.id.rv)
                    rv.layoutManager = GridLayoutManager(context, 5)
                    // Every page adapter gets the whole list plus its page index and page size,
                    // and shows only its own slice.
                    val shortcutAdapter = HomeShortcutAdapter(context, iShortcutList, vI, 10)
                    rv.adapter = shortcutAdapter
                    viewList.add(rv)
                    shortcutAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                        // Example: on page 2, the fourth tile (position 3) is item 2*10+3 = 23.
                        override fun onItemClick(view: View?, position: Int) {
                            //position 是页内位置，加上前面各页的个数
                            val shortcut = iShortcutList.get(vI * 10 + position)
                            val intent: Intent = Intent(context, ShortcutShopActivity::class.java)
                            intent.putExtra("ShortcutId", shortcut.ShortcutId)
                            intent.putExtra("Title", shortcut.ShortcutName)
                            context.startActivity(intent)
                        }
                    })
                }
                val categoryAdapter = HomeCategoryViewPagerAdapter(context, viewList)
                vViewPager.adapter = categoryAdapter
                val vIndicatorView: CircleIndicatorView = helper.getView(R.id.vIndicatorView)
                vIndicatorView.setUpWithViewPager(vViewPager)
                // The dot indicator is hidden when there is exactly one page.
                if (vPageCount == 1) {
                    vIndicatorView.visibility = View.GONE
                } else {
                    vIndicatorView.visibility = View.VISIBLE
                    vIndicatorView.setUpWithViewPager(vViewPager)
                }
                // Up to five shortcuts fill one grid row, so the pager is 80 dp tall; more than
                // five need the second row and get 150 dp.
                if (iShortcutList.size <= 5) {
                    val vViewPagerLayoutParams: ViewGroup.LayoutParams =
                        vViewPager.layoutParams
                    vViewPagerLayoutParams.height = MyComonFunction.dip2px(context, 80f)
                    vViewPager.layoutParams = vViewPagerLayoutParams
                } else {
                    val vViewPagerLayoutParams: ViewGroup.LayoutParams =
                        vViewPager.layoutParams
                    vViewPagerLayoutParams.height = MyComonFunction.dip2px(context, 150f)
                    vViewPager.layoutParams = vViewPagerLayoutParams
                }
                isLoad = true

            } else if (itemViewType == TYPE_SHOP_W_ITEM) {

                //商店样式
                val shop: Shop = homeItem.ItemData as Shop
                //店铺标识图
                val vShopImage: ImageView = helper.getView(R.id.vShopImage)
                // Glide shows img_blank until the shop photo has loaded.
                Glide.with(context).load(shop.Photo)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vShopImage)


                //商户名字
                helper.setText(R.id.vShopNameText, shop.Name)
                    .setText(R.id.vDistanceText, "${shop.Distance}km")
                    .setText(R.id.vScoreText, shop.St_Score.toString())
                    .setText(R.id.vMonthSellCountText, "月售${shop.St_SellCount}")
                    .setText(R.id.vPeiSongTimeText, "${shop.PeiSongTime}分钟")
                    .setText(R.id.vPriceText, "起送￥${shop.QiSongPrice}")
                    .setText(R.id.vPSFeeText, "配送费￥${shop.PeiSongPrice}")


                //购物车数量
                val vCartCountText: TextView = helper.getView(R.id.vCartCountText)
                vCartCountText.text = shop.BuyCartCount.toString()
                // A BuyCartCount of zero hides the badge; getShopGoodsCartCount is what sets this
                // count.
                if (shop.BuyCartCount == 0) {
                    vCartCountText.visibility = View.GONE
                } else {
                    vCartCountText.visibility = View.VISIBLE
                }
                //店铺评分
                val vScoreBar: RatingBar = helper.getView(R.id.vScoreBar)
                vScoreBar.rating = shop.St_Score.toFloat()
                //新用户优惠表示图
                val vNewUserLayout: LinearLayout = helper.getView(R.id.vNewUserLayout)
                // A NewUserPrice of exactly 0.0 hides the new-user discount row.
                if (shop.NewUserPrice == 0.0) {
                    vNewUserLayout.visibility = View.GONE
                } else {
                    vNewUserLayout.visibility = View.VISIBLE
                    helper.setText(R.id.vSouText, "新用户下单立减${shop.NewUserPrice}元")
                }

                //显示满减
                val vManJanLayout: LinearLayout = helper.getView(R.id.vManLayout)
                // Visibility depends on ManJian being empty, while the text shown comes from
                // ManJianTip.
                if (shop.ManJian == "") {
                    vManJanLayout.visibility = View.GONE
                } else {
                    vManJanLayout.visibility = View.VISIBLE
                    helper.setText(R.id.vManJanText, shop.ManJianTip)
                }

                //是否展示营业中标识
                val vYinYeText: TextView = helper.getView(R.id.vYinYeText)
                // Pm_Close equal to 1 hides the open-for-business label; any other value shows it.
                if (shop.Pm_Close == 1) {
                    vYinYeText.visibility = View.GONE
                } else {
                    vYinYeText.visibility = View.VISIBLE
                }
            }

        }


        /**
         * Row type codes stored in HomeItem.Type. Each code must match an addItemType call in init
         * so that convert gets a layout for it.
         */
        companion object {
            //搜索框
            val TYPE_TITLE: Int = 1
            val TYPE_SEARCH: Int = 2
            val TYPE_HOT_SHOP: Int = 3
            val TYPE_CYCLE_IMAGE: Int = 4
            val TYPE_CYCLE_CONCERN: Int = 5
            val TYPE_SHORTCUT: Int = 6
            val TYPE_SHOP_W_ITEM: Int = 7
            val TYPE_TIP: Int = 8
            private var TYPE_PRODUCER: Int = 10
            val TYPE_ACTIVITY_IMAGE: Int = 9
        }
    }

    /**
     * Binds only each hot shop's Name; used by TYPE_HOT_SHOP rows.
     */
    class HomeShopHotAdapter(val context: Context, val data: List<Shop>) :
        BaseRecyclerAdapter<Shop>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_hot_1
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shop) {
            val vHotText: TextView = holder.getTextView(R.id.vHotText)
            vHotText.setText(item.Name)

        }

    }

    //快捷入口viewpager适配器
    class HomeCategoryViewPagerAdapter(val context: Context, val viewList: List<View>) :
        PagerAdapter() {

        /**
         * Pages are the views built in convert. instantiateItem adds the view for a position to
         * the container, and destroyItem removes that same view.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(viewList[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])
            return viewList[position]
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // The page object is the view itself, so identity decides the match.
            return view === obj
        }

    }

    /**
     * Shows one page of a shared shortcut list. Page pageNo covers indices from pageNo*pageCount
     * up to, but not including, (pageNo+1)*pageCount.
     */
    class HomeShortcutAdapter(
        val context: Context,
        val data: List<Shortcut>,
        val pageNo: Int,
        val pageCount: Int
    ) :
        BaseRecyclerAdapter<Shortcut>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_2
        }

        /**
         * Example with 23 items and pageCount 10: page 0 gives 10, since 23 > 10; page 2 gives 23
         * - 20 = 3, since 23 <= 30.
         */
        override fun getItemCount(): Int {
            //总数不超过当前页加1乘以一页最大个数时
            return if (data.size <= (pageNo + 1) * pageCount) {
                //拿总数减去前面各页的总个数
                data.size - pageNo * pageCount
            } else pageCount
            //否则展示一页的总个数
        }

        /**
         * Ids are indices into the whole list; for example, position 3 on page 2 has id 23.
         */
        override fun getItemId(position: Int): Long {
            //这个位置加上当前页乘以一页的总个数
            return (position + pageNo * pageCount).toLong()
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shortcut) {
            //position 是页内位置 再加上pageNo乘以pageCount
            val shortcut = data[position + pageNo * pageCount]
            val vCategoryImage = holder.getView(R.id.vCategoryImage) as ImageView
            Glide.with(context).load(shortcut.ShortcutImage)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(vCategoryImage)
            holder.setText(R.id.vCategoryName, shortcut.ShortcutName)
        }


    }

    /**
     * Shared click handler for home header buttons that acts on the clicked view's id, so one
     * instance can serve any of these buttons. obj is read only for vGoodsCard, where it must be
     * an Int ShopId. The vMsgBtn and vScanBtn branches need context to be an Activity.
     */
    class HomeOnItemClickListener(val context: Context, val obj: Any) : View.OnClickListener {
        override fun onClick(v: View?) {

            when (v?.id) {

                R.id.vSearchBtn -> {
                    //搜索框
                    val intent: Intent = Intent(context, SearchActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vMsgBtn -> {
                    //消息
                    val intent: Intent = Intent(context, NoticeListActivity::class.java)
                    (context as AppCompatActivity).startActivity(intent)
                }
                R.id.vAddressBtn -> {
                    val intent: Intent = Intent(context, SelectAddressActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vScanBtn -> {
                    //扫一扫

                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Without camera permission it requests it with code 22 and returns
                        // without opening the scanner.
                        ActivityCompat.requestPermissions(
                            context as Activity,
                            arrayOf(Manifest.permission.CAMERA),
                            22
                        )
                        return
                    }
                    (context as Activity).startActivityForResult(Intent(context, CaptureActivity::class.java), 8)

                }
                R.id.vGoodsCard -> {
                    val intent: Intent = Intent(context, MerchantActivity::class.java)
                    intent.putExtra("ShopId", obj as Int)
                    context.startActivity(intent)
                }

            }
        }
    }

    /**
     * Handles the fragment's own views, which initEvent wires to this listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.vRefreshBtn -> {
                // Takes the permission and location path rather than calling updStorehouse
                // directly.
                refreshHomeMsg()
            }
            R.id.vCartBtn -> {
                //用户自身没有登录
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(activity)
                    return
                }
                val intent: Intent = Intent(getContext(), CartActivity::class.java)
                activity!!.startActivity(intent)
            }
            R.id.vNoShopLayout -> {
                Toast.makeText(context, "暂未开放，敬请期待", Toast.LENGTH_SHORT).show()
            }


            R.id.vSearchBtn -> {
                //点击搜索
                val intent: Intent = Intent(getContext(), SearchActivity::class.java)
                activity!!.startActivity(intent)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the load layout, then hands a RefreshHomeMsgCallback to MyKtFun.lacksPermission for
     * fine location. That callback's no-argument method fetches the location, and the location
     * callback calls updStorehouse; the load layout is hidden again when the home request ends.
     */
    private fun refreshHomeMsg() {
        MyFun.showLoadLayout(vLoadLayout)
        val ktFun = MyKtFun()
        ktFun.lacksPermission(
            activity!!,
            Manifest.permission.ACCESS_FINE_LOCATION,
            RefreshHomeMsgCallback(this)
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): ChildHomeFragment {
            // Passes an empty argument bundle; the fragment reads no arguments.
            val args = Bundle()
            val fragment = ChildHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Ignores the request code and the grant results. After the super call it always asks
        // MyLocation for coordinates, stores them and reloads the screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.i("yl-edu", "进来权限")
        MyLocation.getLonLat(activity, object : MyLocation.OnLocationCallback {
            override fun callback(`object`: Any?) {
                // The result is cast to AMapLocation, so a null or any other type throws here.
                val amapLocation: AMapLocation = `object` as AMapLocation

                MyApplication.mLat = amapLocation.latitude
                MyApplication.mLng = amapLocation.longitude
                updStorehouse()
            }

        })

    }
}
