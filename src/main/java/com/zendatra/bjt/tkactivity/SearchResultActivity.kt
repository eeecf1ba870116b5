/*
 * Shows shops that match a search name taken from the intent, with paging, sorting, filter toggles
 * and cart-count badges. Every list load goes through getShopList, which builds its parameters
 * from mSearchName, mPageNo, mSortType and mFilterMap plus app-wide user and location values, then
 * posts them with Volley. A page number of 0 replaces the list, and a higher page number appends
 * to it. Sort buttons, pull to refresh, the no-data button, closing the filter drawer and bus
 * event 7 all reset mPageNo to 0 before loading, while the adapter's load-more callback increments
 * it. The dialog and adapter are lateinit and created in initView, so initView must run before
 * initEvent and before any request.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so bus events reach it only
 * while it exists; it also handles every registered click in a single onClick switch.
 */
class SearchResultActivity : BaseActivity(), View.OnClickListener{

    /**
     * Search text shown in the header and sent as SearchName; when it is empty, getShopList sends
     * nothing.
     */
    private var mSearchName:String = ""
    /**
     * Adapter bound to mShopList; it also renders the keyword and the current goods layout type.
     */
    private lateinit var mShopAdapter:SearchShopListAdapter
    /**
     * Backing list for the adapter: a load of page 0 clears it, later pages append to it, and
     * cart-count updates edit its items in place.
     */
    private var mShopList:ArrayList<Shop> = arrayListOf()
    /**
     * Zero-based page index sent as PageNo. Any new query must reset it to 0 so the response
     * replaces the list instead of appending to it.
     */
    private var mPageNo:Int = 0
    /**
     * Page size sent as PageCount and also compared with the size of each response to detect the
     * last page.
     */
    private var mPageCount:Int = 10
    /**
     * Sort code sent as SortType; the sort buttons set it to 0 through 5.
     */
    private var mSortType:Int = 0
    /**
     * Blocking loading dialog shown before user-started loads and dismissed in every response path
     * of both requests.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Layout mode handed to the adapter; the sort-type button toggles it between the two
     * SearchGoodsListAdapter constants.
     */
    private var mCurrentGoodsType:Int = SearchGoodsListAdapter.TYPE_VERTICAL
    /**
     * Filter flags keyed by the tags of the drawer's option views, each 0 (off) or 1 (on), and
     * sent one by one as request parameters.
     */
    private var mFilterMap:HashMap<String, kotlin.Int> = hashMapOf()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so mFilterMap is
     * already built when this block runs; putting it above that property would leave the map
     * uninitialized here.
     */
    init {
        initFilterMap()
    }

    /**
     * Order matters: initData sets the search name that initView displays, and initView creates
     * the lateinit dialog and adapter that initEvent and the first load use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_searchresult)

        EventBus.getDefault().register(this)

        initData()
        initView()
        initEvent()
        SystemUtil.setStatusBarTransparent(this)
        // Pads the app bar and the side menu by the status bar height so that their content sits
        // below the now transparent status bar.
        findViewById<AppBarLayout>(R.id.toolbar_parent).setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        findViewById<LinearLayout>(R.id.vRightMenu).setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        mLoadingRedDialog.show()
        getShopList()
        getGoodsCartCount()
    }

    /**
     * Seeds all six filter keys with 0 so that getShopList never sends "null" for a key the user
     * has not touched.
     */
    private fun initFilterMap() {
        mFilterMap["ManPeiSongPrice"] = 0
        mFilterMap["ZQiSongPrice"] = 0
        mFilterMap["NewShop"] = 0
        mFilterMap["EPeiSongType"] = 0
        mFilterMap["ManJan"] = 0
        mFilterMap["SouDan"] = 0
    }

    private fun initData(){
        // If the "Name" extra is missing, toString on the null yields the text "null", which is
        // not empty, so the empty-name check in getShopList does not stop that request.
        mSearchName = intent.getStringExtra("Name").toString()
    }

    private fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mShopAdapter = SearchShopListAdapter(this, mShopList)
        // Enables the adapter's load-more footer; the listener set in initEvent then drives
        // paging.
        mShopAdapter.setEnableLoadMore(true)
        findViewById<RecyclerView>(R.id.vSearchRv).adapter = mShopAdapter
        findViewById<TextView>(R.id.vSearchText).text = mSearchName
    }

    private fun initEvent(){
        findViewById<LinearLayout>(R.id.vNoDataBtn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vSearchBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vDistanceBtn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.vSortTypeBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vSearchTypeBtn).setOnClickListener(this)
        findViewById<View>(R.id.vTypeBg).setOnClickListener(this)
        findViewById<Button>(R.id.vSalesBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vComBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vScoreBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vQiSongPriceBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vPeiSongPriceBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vFilterBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vResetBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vSureBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vCartBtn).setOnClickListener(this)

        // The adapter receives the same search name that is sent to the server.
        mShopAdapter.setKeyWord(mSearchName)

        // Each filter option's tag is its key in mFilterMap; a click toggles it between 0 and 1
        val filterLayout = findViewById<LinearLayout>(R.id.vFilterLayout)
        // Walks two levels only: direct LinearLayout children of vFilterLayout, then their
        // TextView children; deeper views get no listener. A tag missing from mFilterMap reads as
        // null, so the first click stores 0 and only the second click stores 1.
        for (inx in 0 until filterLayout.childCount){
            val linearLayout = findViewById<LinearLayout>(R.id.vFilterLayout).getChildAt(inx)
            if (linearLayout is LinearLayout){
                for (iny in 0 until linearLayout.childCount){
                    val iText = linearLayout.getChildAt(iny)
                    if (iText is TextView){
                        iText.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(v: View?) {
                                if (mFilterMap[v?.tag.toString()] == 0){
                                    mFilterMap[v?.tag.toString()] = 1
                                    changeSelectBtn(iText)
                                }else{
                                    mFilterMap[v?.tag.toString()] = 0
                                    resetSelectBtn(iText)
                                }
                            }
                        })
                    }
                }
            }
        }

        // Closing the drawer after any change starts a fresh page-0 load, so the filter changes
        // take effect once the drawer is shut, whether it was closed by a button or by a swipe.
        findViewById<DrawerLayout>(R.id.vLayout).addDrawerListener(object: DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {
            }
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }
            override fun onDrawerClosed(drawerView: View) {
                mPageNo = 0
                mLoadingRedDialog.show()
                getShopList()
            }
            override fun onDrawerOpened(drawerView: View) {
            }

        })

        // Pull to refresh reloads page 0 without the blocking dialog; the refresh spinner is
        // stopped in the response handlers or in the empty-name branch.
        findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(rl: RefreshLayout) {
                mPageNo = 0
                getShopList()
            }
        })

        // Requests the next page: for example, after page 0 returned 10 shops, mPageNo becomes 1
        // and the result is appended. The adapter's load-more state is finished in every response
        // path.
        mShopAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                mPageNo++
                getShopList()
            }
        }, findViewById(R.id.vSearchRv))

        // The position is used directly as an index into mShopList, and the shop's ShopId is
        // passed to MerchantActivity as the "ShopId" extra.
        mShopAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, v: View?, position: Int) {
                var intent = Intent(this@SearchResultActivity, MerchantActivity::class.java)
                intent.putExtra("ShopId", mShopList[position].ShopId)
                startActivity(intent)
            }

        })
    }

    /**
     * Marks a filter option as selected with a leading icon, a selected background and 8 dp of
     * left padding.
     */
    private fun changeSelectBtn(vText:TextView){
        val drawable = resources.getDrawable(R.mipmap.a1r)
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        vText.setCompoundDrawables(drawable, null, null, null)
        vText.setBackgroundResource(R.drawable.button_bg_1)
        vText.setTextColor(resources.getColor(R.color.colorBlack))
        vText.setPadding(MyComonFunction.dip2px(this, 8), 0, 0, 0)
    }

    /**
     * Undoes changeSelectBtn: it removes the icon, restores the plain background and clears the
     * padding.
     */
    private fun resetSelectBtn(vText:TextView){
        vText.setCompoundDrawables(null, null, null, null)
        vText.setBackgroundResource(R.drawable.button_bg_4)
        vText.setTextColor(resources.getColor(R.color.colorBlack))
        vText.setPadding(0, 0, 0, 0)
    }

    /**
     * Clears every filter flag found with the same two-level walk as initEvent and restores each
     * option's look; it starts no load by itself.
     */
    private fun resetFilter(){
        val filterLayout = findViewById<LinearLayout>(R.id.vFilterLayout)
        for (inx in 0 until filterLayout.childCount){
            val linearLayout = findViewById<LinearLayout>(R.id.vFilterLayout).getChildAt(inx)
            if (linearLayout is LinearLayout){
                for (iny in 0 until linearLayout.childCount){
                    var iText = linearLayout.getChildAt(iny)
                    if (iText is TextView){
                        mFilterMap[iText.tag.toString()] = 0
                        resetSelectBtn(iText)
                    }
                }
            }
        }
    }

    /**
     * Toggles the right-hand drawer: it opens it when closed and closes it when open, which makes
     * the onDrawerClosed listener reload the list.
     */
    private fun showDrawerLayout(){
        if (!findViewById<DrawerLayout>(R.id.vLayout).isDrawerOpen(Gravity.RIGHT)){
            findViewById<DrawerLayout>(R.id.vLayout).openDrawer(Gravity.RIGHT)
        }else{
            findViewById<DrawerLayout>(R.id.vLayout).closeDrawer(Gravity.RIGHT)
        }
    }

    /**
     * Builds the full query each time from current state, so callers only need to set mPageNo,
     * mSortType or the filters before calling. The filter values come from mFilterMap through
     * toString, so they are sent as "0" or "1".
     */
    private fun getShopList(){
        var paramMap:HashMap<String, String> = hashMapOf()
        paramMap.put("c", "take")
        paramMap.put("a", "getShopList")
        paramMap.put("UserId", MyApplication.mUserId.toString())
        paramMap.put("StorehouseId", MyApplication.mStorehouseId.toString())
        paramMap.put("Lat", MyApplication.mLat.toString())
        paramMap.put("Lng", MyApplication.mLng.toString())
        paramMap.put("PageNo", mPageNo.toString())
        paramMap.put("PageCount", mPageCount.toString())
        paramMap.put("SortType", mSortType.toString())
        paramMap.put("SearchName", mSearchName)
        paramMap.put("ManPeiSongPrice", mFilterMap["ManPeiSongPrice"].toString())
        paramMap.put("ZQiSongPrice", mFilterMap["ZQiSongPrice"].toString())
        paramMap.put("NewShop", mFilterMap["NewShop"].toString())
        paramMap.put("EPeiSongType", mFilterMap["EPeiSongType"].toString())
        paramMap.put("ManJan", mFilterMap["ManJan"].toString())
        paramMap.put("SouDan", mFilterMap["SouDan"].toString())
        // An empty search name sends no request and only shows the toast. Any loading dialog or
        // refresh spinner already started is stopped here.
        if (mSearchName == "") {
            findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).finishRefresh()
            mLoadingRedDialog.dismiss()
            Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The parameter map is turned into the request URL by MyComonFunction.getUrl, and the POST
        // carries a null JSON body.
        val infoUrl = MyComonFunction.getUrl(paramMap)
        Log.i("HJK-LOG", infoUrl)
        val getShopListRequest = JsonObjectRequest(Request.Method.POST, infoUrl, null,
                Response.Listener<JSONObject> { response ->
                    findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).finishRefresh()
                    mLoadingRedDialog.dismiss()
                    mShopAdapter.loadMoreComplete()
                    try {
                        val error = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        // A non-zero error code shows the code followed by errorname, and the list
                        // stays as it was.
                        if (error != 0) {
                            Toast.makeText(this@SearchResultActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                            return@Listener
                        }

                        val listType = object : TypeToken<List<Shop>>() {}.type
                        val tempList = GsonUtils.fromJson<List<Shop>>(response.getString("ShopList"), listType)
                        // On page 0 the old results are cleared first. An empty first page shows
                        // the no-data layout and returns before anything is added; an empty later
                        // page adds nothing.
                        if (mPageNo == 0) {
                            mShopList.clear()
                            mShopAdapter.notifyDataSetChanged()
                            if (tempList.isEmpty()) {
                                findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.VISIBLE
                                return@Listener
                            }
                            findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.GONE
                        }
                        mShopList.addAll(tempList)
                        mShopAdapter.notifyDataSetChanged()
                        // A short page marks the end: with mPageCount 10, a response of 7 shops
                        // calls loadMoreEnd, while exactly 10 leaves paging open even if no more
                        // shops exist.
                        if (tempList.size < mPageCount) {
                            mShopAdapter.loadMoreEnd()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).finishRefresh()
                    mLoadingRedDialog.dismiss()
                    mShopAdapter.loadMoreComplete()
                    Toast.makeText(this@SearchResultActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        // The timeout starts at 20 s and one retry is allowed. With a backoff multiplier of 1,
        // Volley adds 20 s × 1 to the timeout, so the retry waits up to 40 s.
        getShopListRequest.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1f))
        MyApplication.getHttpQueues().add(getShopListRequest)
    }

    /**
     * Fetches the cart count for one shop and writes it into that shop's BuyCartCount, so its row
     * can show its own count without reloading the list.
     */
    private fun getShopGoodsCartCount(vShopId:Int){
        var paramMap:HashMap<String, String> = hashMapOf()
        paramMap.put("c", "ewangBk")
        paramMap.put("a", "getShopGoodsCartCount")
        paramMap.put("UserId", MyApplication.mUserId.toString())
        paramMap.put("ShopId", vShopId.toString())
        val infoUrl = MyComonFunction.getUrl(paramMap)
        Log.i("HJK-LOG", infoUrl)
        val getShopGoodsCartCountRequest = JsonObjectRequest(Request.Method.POST, infoUrl, null,
                Response.Listener<JSONObject> { response ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(this@SearchResultActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                            return@Listener
                        }
                        val count = response.getInt("GoodsCartCount")
                        // Every entry with a matching ShopId is updated, so duplicates in the list
                        // stay in step; no match changes nothing apart from a redraw.
                        for (inx in 0 until mShopList.size){
                            if (mShopList[inx].ShopId == vShopId){
                                mShopList[inx].BuyCartCount = count
                            }
                        }
                        mShopAdapter.notifyDataSetChanged()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this@SearchResultActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        getShopGoodsCartCountRequest.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1f))
        MyApplication.getHttpQueues().add(getShopGoodsCartCountRequest)
    }

    /**
     * Fetches the total cart count through MyKtFun and shows it on the cart badge, hiding the
     * badge when the count is 0.
     */
    private fun getGoodsCartCount(){
        val myKtFun = MyKtFun()
        myKtFun.getGoodsCartCount(this, object:MyKtFun.OnCallback{
            override fun callback(obj: Any) {
                // The callback value is cast to Int; for example, 3 shows the badge with the text
                // "3".
                val count:Int = obj as Int
                if (obj == 0){
                    findViewById<TextView>(R.id.vCartCountText).visibility = View.GONE
                }else{
                    findViewById<TextView>(R.id.vCartCountText).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.vCartCountText).text = obj.toString()
                }
            }
            override fun callback() {
            }

        })
    }

    /**
     * Clears the highlight from every sort option and restores the default dropdown icon; each
     * sort handler calls it before highlighting its own choice.
     */
    private fun resetSort(){
        findViewById<TextView>(R.id.vSearchTypeText).setTextColor(resources.getColor(R.color.colorBlack))
        findViewById<ImageView>(R.id.vSearchTypeIcon).setImageResource(R.mipmap.bi0)
        findViewById<Button>(R.id.vSalesBtn).setTextColor(resources.getColor(R.color.colorBlack))
        findViewById<TextView>(R.id.vDistanceText).setTextColor(resources.getColor(R.color.colorBlack))
        findViewById<TextView>(R.id.vComText).setTextColor(resources.getColor(R.color.colorBlack))
        findViewById<ImageView>(R.id.vComIcon).visibility = View.GONE
        findViewById<TextView>(R.id.vScoreText).setTextColor(resources.getColor(R.color.colorBlack))
        findViewById<ImageView>(R.id.vScoreIcon).visibility = View.GONE
        findViewById<TextView>(R.id.vQiSongPriceText).setTextColor(resources.getColor(R.color.colorBlack))
        findViewById<ImageView>(R.id.vQiSongPriceIcon).visibility = View.GONE
        findViewById<TextView>(R.id.vPeiSongPriceText).setTextColor(resources.getColor(R.color.colorBlack))
        findViewById<ImageView>(R.id.vPeiSongPriceIcon).visibility = View.GONE
    }

    /**
     * With no thread mode given, EventBus calls this method on the thread that posted the event.
     */
    @Subscribe
    fun onEventMainThread(busEvent:BusEvent){
        when(busEvent.act){
            // Act 7 reloads page 0 and the cart badge without showing the loading dialog.
            7 ->{
                mPageNo = 0
                getShopList()
                getGoodsCartCount()
            }
            // Act 21 carries a Cart in obj; its shop's row count and the total badge are both
            // fetched again.
            21 ->{
                val shopCart = busEvent.obj as Cart
                getShopGoodsCartCount(shopCart.ShopObj.ShopId)
                getGoodsCartCount()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every sort choice follows the same steps: reset mPageNo to 0, set mSortType, hide the
     * dropdown, call resetSort, highlight itself, show the dialog and load.
     */
    override fun onClick(v: View?) {
        when (v?.id){
            // The search bar and the back button both close this screen and return to the previous
            // one.
            R.id.vBackBtn, R.id.vSearchBtn ->{
                this.finish()
            }
            R.id.vNoDataBtn ->{
                mLoadingRedDialog.show()
                mPageNo = 0
                getShopList()
                getGoodsCartCount()
            }
            // Switches the goods layout only on the client side; the adapter redraws and no
            // request is made.
            R.id.vSortTypeBtn ->{
                if (mCurrentGoodsType == SearchGoodsListAdapter.TYPE_VERTICAL){
                    mCurrentGoodsType = SearchGoodsListAdapter.TYPE_HORIZONTAL
                    findViewById<ImageButton>(R.id.vSortTypeBtn).setImageResource(R.mipmap.bj_)
                }else if (mCurrentGoodsType == SearchGoodsListAdapter.TYPE_HORIZONTAL){
                    mCurrentGoodsType = SearchGoodsListAdapter.TYPE_VERTICAL
                    findViewById<ImageButton>(R.id.vSortTypeBtn).setImageResource(R.mipmap.agq)
                }
                mShopAdapter.setShowGoodsType(mCurrentGoodsType)
                mShopAdapter.notifyDataSetChanged()
            }
            // Toggles the sort dropdown; tapping vTypeBg also closes it, without changing the
            // sort.
            R.id.vSearchTypeBtn ->{
                if (findViewById<LinearLayout>(R.id.vTypeLayout).visibility == View.VISIBLE){
                    findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.VISIBLE
                }
            }
            R.id.vTypeBg ->{
                findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
            }
            // Sets sort code 1 and highlights only vSalesBtn.
            R.id.vSalesBtn ->{
                mPageNo = 0
                mSortType = 1
                findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
                resetSort()
                findViewById<Button>(R.id.vSalesBtn).setTextColor(resources.getColor(R.color.colorText))
                findViewById<TextView>(R.id.vSearchTypeText).text = "综合排序"
                mLoadingRedDialog.show()
                getShopList()
            }
            // Sets sort code 0 and highlights the dropdown label and its own option; it leaves the
            // label text unchanged.
            R.id.vComBtn ->{
                mPageNo = 0
                mSortType = 0
                resetSort()
                findViewById<TextView>(R.id.vSearchTypeText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vSearchTypeIcon).setImageResource(R.mipmap.bhw)
                findViewById<TextView>(R.id.vComText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vComIcon).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
                mLoadingRedDialog.show()
                getShopList()
            }
            // Sets sort code 2; only the distance text is highlighted, and the dropdown label is
            // left alone.
            R.id.vDistanceBtn ->{
                mPageNo = 0
                mSortType = 2
                findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
                resetSort()
                findViewById<TextView>(R.id.vDistanceText).setTextColor(resources.getColor(R.color.colorText))
                mLoadingRedDialog.show()
                getShopList()
            }
            // Sort codes 3, 4 and 5 come from this option and the two that follow; each also
            // rewrites the dropdown label to its own text.
            R.id.vScoreBtn ->{
                mPageNo = 0
                mSortType = 3
                findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
                resetSort()
                findViewById<TextView>(R.id.vSearchTypeText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vSearchTypeIcon).setImageResource(R.mipmap.bhw)
                findViewById<TextView>(R.id.vScoreText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vScoreIcon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vSearchTypeText).text = "评分最高"
                mLoadingRedDialog.show()
                getShopList()
            }
            R.id.vQiSongPriceBtn ->{
                mPageNo = 0
                mSortType = 4
                findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
                resetSort()
                findViewById<TextView>(R.id.vSearchTypeText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vSearchTypeIcon).setImageResource(R.mipmap.bhw)
                findViewById<TextView>(R.id.vQiSongPriceText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vQiSongPriceIcon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vSearchTypeText).text = "起送价最低"
                mLoadingRedDialog.show()
                getShopList()
            }
            R.id.vPeiSongPriceBtn ->{
                mPageNo = 0
                mSortType = 5
                findViewById<LinearLayout>(R.id.vTypeLayout).visibility = View.GONE
                resetSort()
                findViewById<TextView>(R.id.vSearchTypeText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vSearchTypeIcon).setImageResource(R.mipmap.bhw)
                findViewById<TextView>(R.id.vPeiSongPriceText).setTextColor(resources.getColor(R.color.colorText))
                findViewById<ImageView>(R.id.vPeiSongPriceIcon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vSearchTypeText).text = "配送价最低"
                mLoadingRedDialog.show()
                getShopList()
            }
            // Opens the filter drawer, or closes it if it is already open.
            R.id.vFilterBtn ->{
                showDrawerLayout()
            }
            // Clears all filters and then toggles the drawer; when it is open, closing it triggers
            // the page-0 reload with every filter at 0.
            R.id.vResetBtn ->{
                resetFilter()
                showDrawerLayout()
            }
            // Applies the filters only by closing the drawer; the reload itself comes from
            // onDrawerClosed.
            R.id.vSureBtn ->{
                showDrawerLayout()
            }
            R.id.vCartBtn ->{
                startActivity(Intent(this, CartActivity::class.java))
            }
        }
    }
}
