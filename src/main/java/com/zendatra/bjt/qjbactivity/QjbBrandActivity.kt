/*
 * Shows the goods of several brands as tabs over a paged, pull-to-refresh list of two-card rows.
 * On create it reads the requested brand id from the intent, fetches the brand list, builds one
 * tab per brand and selects the requested one. Selecting a tab resets the page to zero and
 * requests that brand's goods. Loaded goods build up in a flat list across pages, and that list is
 * regrouped into pairs in the list the adapter binds. mCurrentBrandId decides which brand each
 * request asks for and which responses are kept, and the activity is registered with EventBus
 * between onCreate and onDestroy.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.QjbBrand
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbfragment.QjbOrderTuiFragment
import com.zendatra.bjt.util.GsonUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_qjb_brand.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class QjbBrandActivity : BaseActivity() , View.OnClickListener{

    /**
     * mBrandId is the brand asked for through the "BrandId" extra; mCurrentBrandId is the brand of
     * the selected tab and is sent with every goods request.
     */
    private var mBrandId = 0
    private var mCurrentBrandId = 0

    private var myFragmentList = ArrayList<MyFragment>()
    private var mQjbBrandList = ArrayList<QjbBrand>()
    private var mTabViewList = ArrayList<View>()
    /**
     * mGoodsList holds every goods item loaded so far for the current brand in server order;
     * mRvGoodsList holds the same items in rows of one or two. It is the list instance given to
     * the adapter, so it is changed in place and never replaced.
     */
    private val mGoodsList = ArrayList<QjbGoods>()
    private val mRvGoodsList = ArrayList<ArrayList<QjbGoods>>()

    /**
     * mPageNo is the zero-based page last requested. mPageCount is the page size, and it also
     * tells whether another page may exist.
     */
    private var mPageNo = 0
    private var mPageCount = 10

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mGoodsAdapter: GoodsAdapter

    /**
     * Order matters: initView creates mGoodsAdapter before initEvent attaches the load-more
     * listener to it, and initData must set mBrandId before the brand list arrives and resetData
     * reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_brand)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initEvent()

        // The load layout covers the screen until a brand-list response arrives, which hides it.
        MyFun.showLoadLayout(vLoadLayout)
        getQjbBrandList()
    }

    private fun initView() {
        mLoadingRedDialog= LoadingRedDialog(this)
        mGoodsAdapter = GoodsAdapter(R.layout.item_qjb_search_goods, mRvGoodsList)
        mGoodsAdapter.setEnableLoadMore(true)
        vGoodsRv.layoutManager = LinearLayoutManager(this)
        vGoodsRv.adapter = mGoodsAdapter
    }

    private fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // The tag is the Int BrandId set in resetData, so the cast holds for every tab built
            // there.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mCurrentBrandId= tab!!.tag as Int
                if (getCurrentBrandIndex()!=-1){
                    // A new brand starts again at page 0, so its response clears the previous
                    // brand's goods instead of adding to them.
                    mPageNo=0
                    mLoadingRedDialog.show()
                    getQjbSearchList()
                }
            }
        })
        mGoodsAdapter.setOnLoadMoreListener(object :BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // The page is advanced before the request; the error listener moves it back so a
                // retry asks for the same page.
                mPageNo++
                getQjbSearchList()
            }
        },vGoodsRv)
        vRefreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh reloads page 0 of the current brand without the dialog; the refresh
                // indicator is stopped when the response or error comes back.
                mPageNo=0
                getQjbSearchList()
            }
        })
    }
    /**
     * Linear search for mCurrentBrandId in mQjbBrandList. Tabs are added in list order, so the
     * result is also the tab position. For example, with brand ids [7, 3, 9] and current brand 3
     * it returns 1, and with current brand 5 it returns -1.
     */
    private fun getCurrentBrandIndex():Int{
        for (i in 0 until mQjbBrandList.size){
            if (mQjbBrandList[i].BrandId== mCurrentBrandId){
                return i
            }
        }
        return -1
    }
    private fun initData(){
        // Without the extra this is 0, which leaves the first tab's brand selected unless a brand
        // in the list has id 0.
        mBrandId  = intent.getIntExtra("BrandId", 0)
    }
    /**
     * Appends one tab per brand in list order, each with a custom view, without removing any
     * existing tabs.
     */
    private fun resetData(){
        for (i in 0 until mQjbBrandList.size){
            // The tag carries the BrandId that onTabSelected reads back.
            vTab.addTab(vTab.newTab().setText(mQjbBrandList[i].BrandName).setTag(mQjbBrandList[i].BrandId))
            val tab = vTab.getTabAt(i)
            tab?.customView = getTabView(mQjbBrandList[i])
            tab?.customView?.let {
                mTabViewList.add(it)
            }
        }
        // Adding the first tab selects it, which fires onTabSelected and loads that brand. The
        // delayed select below then moves to the brand passed in. If that brand is the first tab,
        // select() is only a reselection, which does nothing here. A brand not in the list leaves
        // the first tab's brand current.
        if (mQjbBrandList.any { it.BrandId == mBrandId }) mCurrentBrandId = mBrandId
        // Select the brand passed in once the tabs have been laid out
        vTab.postDelayed(object : Runnable{
            override fun run() {
                val index = getCurrentBrandIndex()
                if (index!=-1){
                    vTab.getTabAt(index)!!.select()
                }
            }
        },100)
    }
    // Builds the custom tab view showing the brand logo and name
    private fun getTabView(vQjbBrandObj: QjbBrand):View{
        //返回item_ew_home_life_category.xml转化成的View
        val view = LayoutInflater.from(activity(this)).inflate(R.layout.item_ew_home_life_category, null)
        //取得item_ew_home_life_category.xml中的控件
        val vImage = view.findViewById(R.id.vImage) as ImageView
        //Glide使用
        Glide.with(this)
            .load("https://img.example//qjb/" +  vQjbBrandObj.BrandLogo)
            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
            .into(vImage)
        val vText = view.findViewById(R.id.vText) as TextView
        vText.text = vQjbBrandObj.BrandName
        return view
    }
    /**
     * Fetches the brand list for the current user. The parameters go to getUrl and the request
     * body is null. A response with error 0 replaces mQjbBrandList and builds the tabs.
     */
    private fun getQjbBrandList(){
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getQjbBrandList"
        map["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)


        val request = JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject?) {
                mLoadingRedDialog.dismiss()
                try {
                    MyFun.hideLoadLayout(vLoadLayout)
                    // error and errorname are read as strings. A missing key throws JSONException,
                    // which the catch below logs, and then no tabs are built.
                    val error = response?.getString("error")?.toInt()
                    val errorName = response?.getString("errorname")

                    if (error != 0) {
                        Toast.makeText(this@QjbBrandActivity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        return
                    }
                    val BrandList = response?.getString("BrandList")

                    // The anonymous TypeToken keeps the List<QjbBrand> element type for Gson at
                    // runtime.
                    val list = GsonUtils.fromJson<List<QjbBrand>>(BrandList, object : TypeToken<List<QjbBrand>>() {


                    }.type)
                    mQjbBrandList.clear()

                    mQjbBrandList.addAll(list)
                    resetData()



                }catch (e: JSONException){
                    e.printStackTrace()
                }
            }

        }, object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError?) {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@QjbBrandActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })

        // Volley's DefaultRetryPolicy here waits 20 s, allows one retry, and with multiplier 1.0
        // gives the retry a 40 s timeout.
        request.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1.0f);
        MyApplication.getHttpQueues().add(request)
    }



    /**
     * Requests page mPageNo of up to mPageCount goods for mCurrentBrandId. The map is captured by
     * both callbacks, so its BrandIds entry records which brand this request was for.
     */
    private fun getQjbSearchList(){
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getQjbSearchList"
        map["BrandIds"] = "" + mCurrentBrandId
        map["Pm_Brand"] = "1"
        map["PageNo"] = "" + mPageNo
        map["PageCount"] = "" + mPageCount
        val url = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)

        val request = JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject?) {
                // A late answer for a brand no longer selected is dropped, as is a late failure.
                if (map["BrandIds"] != "" + mCurrentBrandId) return
                try {
                    // The refresh indicator and the dialog are stopped before the error check, so
                    // they also stop when the server reports an error.
                    vRefreshLayout.finishRefresh()
                    mLoadingRedDialog.dismiss()
                    val error = response?.getString("error")?.toInt()
                    val errorName = response?.getString("errorname")

                    if (error != 0) {
                        Toast.makeText(this@QjbBrandActivity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        return
                    }

                    val GoodsList = response?.getString("GoodsList")

                    val list = GsonUtils.fromJson<List<QjbGoods>>(GoodsList, object : TypeToken<List<QjbGoods>>() {


                    }.type)

                    // A short page means the last page. With 10 per page, 7 items call loadMoreEnd
                    // and stop further loading. Exactly 10 call loadMoreComplete, so one more
                    // request is made, and it may come back empty and end there.
                    if(list.size < mPageCount){
                        mGoodsAdapter.loadMoreEnd()
                    }else{
                        mGoodsAdapter.loadMoreComplete()
                    }
                    vNoDataLayout.visibility= View.GONE
                    // Page 0 replaces the brand's goods, and an empty page 0 shows the no-data
                    // layout; later empty pages leave the existing rows on screen.
                    if (mPageNo==0){
                        mGoodsList.clear()
                        if (list.isEmpty()){
                            vNoDataLayout.visibility=View.VISIBLE
                        }
                    }
                    // The rows are rebuilt from the whole flat list on every page, so pairs can
                    // cross page boundaries. For example, 10 items and then 5 more give 15 items
                    // in 8 rows, the last with one card.
                    mRvGoodsList.clear()
                    mGoodsAdapter.notifyDataSetChanged()

                    mGoodsList.addAll(list)
                    // Group the goods into rows of two; an odd last item gets a row of its own
                    for (i in 0 until mGoodsList.size){
                        // Trace for 5 items: i=1 makes row [0,1], i=3 makes [2,3], and i=4 is the
                        // last index with an odd count, so it makes [4].
                        if ((i+1)%2==0 || (i+1)==mGoodsList.size){
                            val row= ArrayList<QjbGoods>()
                            if ((i+1)%2==1){
                                row.add(mGoodsList[i])
                            }else{
                                row.add(mGoodsList[i-1])
                                row.add(mGoodsList[i])
                            }
                            mRvGoodsList.add(row)
                        }
                    }
                    mGoodsAdapter.notifyDataSetChanged()


                }catch (e: JSONException){
                    e.printStackTrace()
                }
            }

        }, object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError?) {
                // A failure for a brand that is no longer selected leaves the current state alone.
                // A failure on page 0 keeps mPageNo at 0.
                if (map["BrandIds"] != "" + mCurrentBrandId) return
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                if (mPageNo > 0) {
                    mPageNo--
                    mGoodsAdapter.loadMoreFail()
                }
                Toast.makeText(this@QjbBrandActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })

        request.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1.0f);
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Binds one row of one or two goods to a two-card item layout. It is inner so it can reach the
     * activity for Glide and for starting detail screens.
     */
    inner class GoodsAdapter(layoutResId: Int, data: List<ArrayList<QjbGoods>>?) : BaseQuickAdapter<ArrayList<QjbGoods>, BaseViewHolder>(layoutResId, data) {


        override fun convert(helper: BaseViewHolder, item: ArrayList<QjbGoods>) {
            // Every row built in getQjbSearchList has at least one item, so index 0 always exists.
            val goods = item[0]
            helper.setText(R.id.vGoodsNameText1,goods.GoodsName)
                .setText(R.id.vGoodsPriceText1,goods.PresentPrice.toString() + "积分")
                .setText(R.id.vOriginPriceText1,"零售价：" + goods.MarketPrice.toString())
                .setText(R.id.vBuyCountText1,"已兑换：" + goods.St_BuyCount.toString())
                .setText(R.id.vBeiTipText1,goods.GiftDiscountId.toString() + "倍兑换")
            val vGoodsPhoto1 =   helper.getView<ImageView>(R.id.vGoodsPhoto1)
            Glide.with(activity(this@QjbBrandActivity)!!)
                .load("https://img.example//qjb/" + goods.GoodsOrigImg)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(vGoodsPhoto1)

            // Listeners are set again on each bind because views are recycled, and each listener
            // captures its own goods for the GoodsId extra.
            helper.getView<CardView>(R.id.vGoodsCard1).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent= Intent(activity(this@QjbBrandActivity)!!, QjbGoodsDetailActivity::class.java)
                    intent.putExtra("GoodsId",goods.GoodsId)
                    activity(this@QjbBrandActivity)!!.startActivity(intent)
                }
            })
            val vGoodsCard2 = helper.getView<CardView>(R.id.vGoodsCard2)
            if (item.size==2){
                val goods2 = item[1]
                helper.setText(R.id.vGoodsNameText2,goods2.GoodsName)
                    .setText(R.id.vGoodsPriceText2,goods2.PresentPrice.toString() + "积分")
                    .setText(R.id.vOriginPriceText2,"零售价：" + goods2.MarketPrice.toString())
                    .setText(R.id.vBuyCountText2,"已兑换：" + goods2.St_BuyCount.toString())
                    .setText(R.id.vBeiTipText2,goods2.GiftDiscountId.toString() + "倍兑换")
                val vGoodsPhoto2 =   helper.getView<ImageView>(R.id.vGoodsPhoto2)
                Glide.with(activity(this@QjbBrandActivity)!!)
                    .load("https://img.example//qjb/" + goods2.GoodsOrigImg)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vGoodsPhoto2)
                vGoodsCard2.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent= Intent(activity(this@QjbBrandActivity)!!,QjbGoodsDetailActivity::class.java)
                        intent.putExtra("GoodsId",goods2.GoodsId)
                        activity(this@QjbBrandActivity)!!.startActivity(intent)
                    }
                })
                vGoodsCard2.visibility= View.VISIBLE
            }else{
                // INVISIBLE keeps the second card's space, so a lone card keeps its column width.
                // A recycled view from a full row would otherwise still show the old second goods.
                vGoodsCard2.visibility= View.INVISIBLE
            }

        }
    }


    /**
     * Only the back button is routed here, and it closes the screen.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn ->{
                finish()
            }
        }
    }
    /**
     * Called by EventBus with the default thread mode, on the thread that posted the event. act 21
     * reloads the cart count into vCartBtn through MyKtFun, and act 100025 casts each entry of
     * myFragmentList to QjbOrderTuiFragment and calls setLoad(false).
     */
    @Subscribe
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            21 -> {
                MyKtFun().getEwShopCartCount(this@QjbBrandActivity,vCartBtn)
            }
            100025 -> {
                for (i in 0 until myFragmentList.size) {
                    (myFragmentList[i] as QjbOrderTuiFragment).setLoad(false)
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in onCreate, so EventBus stops delivering to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
