/*
 * Shows one home-life page: it fetches the home-life record and its categories, builds one custom
 * tab per category, and loads that category's goods into a paged list. onCreate reads the
 * HomeLifeId extra, sets up the adapter and listeners, and then requests the categories. A
 * successful reply fills mEwCategoryList and calls resetData, which adds the tabs. TabLayout
 * selects the first tab added to an empty bar, so onTabSelected runs and starts the first goods
 * request at page 0. mPageNo, mEwCategoryId and mGoodsList are shared by the tab listener, the
 * load-more callback and the response handlers, while EventBus registration lasts from onCreate to
 * onDestroy.
 */
package com.zendatra.bjt.ewactivity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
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
import com.zendatra.bjt.entity.EwCategory
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.HomeLife
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbfragment.QjbOrderTuiFragment
import com.zendatra.bjt.util.GsonUtils

import kotlinx.android.synthetic.main.activity_ew_home_life.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Also acts as its own click listener, and onClick handles only the back button.
 */
class EwHomeLifeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the "HomeLifeId" intent extra, or 0 when the extra is absent, and sent with both
     * server requests.
     */
    private var mHomeLifeId = 0 //家居生活id
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Zero-based page index: it is reset to 0 on tab selection and incremented by load-more. Every
     * failure path decrements it again when it is above 0, so the next scroll asks for the same
     * page.
     */
    private var mPageNo = 0 //分页

    //    mFragmentList:备用
    private var myFragmentList: ArrayList<MyFragment> = ArrayList()

    //    mEwCategoryList:家居生活分类列表
    private var mEwCategoryList: ArrayList<EwCategory> = ArrayList()
    /**
     * Taken from the selected tab's tag, which resetData sets to the category's EwCategoryId, and
     * sent as EwCategoryId in the goods request.
     */
    private var mEwCategoryId = 0 //分类id


    /**
     * Assigned only by a successful category response; resetData reads it, so resetData must not
     * run before that assignment.
     */
    private lateinit var mHomeLifeObj: HomeLife //家居生活对象


    /**
     * Receives one inflated tab view per category, in the order the tabs are added.
     */
    private var mTabViewList: ArrayList<View> = ArrayList() //自定义的Tab的View

    /**
     * The same list instance is handed to GoodsAdapter, so the RecyclerView shows whatever is
     * added here once the matching notify call is made; item clicks index into it by position.
     */
    private val mGoodsList = ArrayList<Goods>()
    private lateinit var mGoodsAdapter: GoodsAdapter

    /**
     * Page size sent as PageCount; a reply shorter than this ends load-more.
     */
    private var mPageCount = 10//10条每页

    /**
     * initData must run before any request so mHomeLifeId is set. initView must precede initEvent,
     * because initEvent uses the lateinit mGoodsAdapter. The load layout stays visible until the
     * category request succeeds or fails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ew_home_life)
        EventBus.getDefault().register(this)
        initData()
        initView()
        initEvent()
        //  获取购物车商品总数
        MyKtFun().getEwShopCartCount(this, vCartBtn)
        val vLoadLayout = findViewById<RelativeLayout>(R.id.vLoadLayout)
        MyFun.showLoadLayout(vLoadLayout)
        getHomeLifeCategoryList()
    }

    private fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        GoodsAdapter(R.layout.item_ew_goods_v, mGoodsList).also { mGoodsAdapter = it }
        mGoodsAdapter.setEnableLoadMore(true);
        // Gives the adapter the container and cart image that serve as endpoints of the
        // add-to-cart animation.
        mGoodsAdapter.setCartView(vLayout, vCartImage)
        vGoodsRv.setLayoutManager(LinearLayoutManager(this))
        vGoodsRv.setAdapter(mGoodsAdapter)

    }

    private fun initEvent() {
        vBackBtn.setOnClickListener(this)
        //点击Tab切换
        vTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // The tag is always an Int set in resetData. The goods load starts only when that id
            // is found in mEwCategoryList, and page 0 makes the reply replace the list instead of
            // appending to it.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mEwCategoryId = tab!!.tag as Int
                val currentShortcutIndex = getCurrentShortcutIndex()
                if (currentShortcutIndex != -1) {
                    mPageNo = 0
                    mLoadingRedDialog.show()
                    getHomeLifeGoodList()
                }
            }
        })

        //mRecyclerView上拉加载
        mGoodsAdapter.setOnLoadMoreListener({
            // The page is advanced before the request and rolled back by the failure handlers in
            // getHomeLifeGoodList.
            mPageNo++
            getHomeLifeGoodList()
        }, vGoodsRv)

        //item点击动作
        mGoodsAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            // i is the clicked position in mGoodsList, and only the goods' GoodsId is passed to
            // the detail screen.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                val vGoodsObj = mGoodsList[i]
                var vIntent = Intent(this@EwHomeLifeActivity, EwGoodsDetailActivity::class.java)
                vIntent.putExtra("GoodsId", vGoodsObj.GoodsId)
                startActivity(vIntent)
            }
        }
    }

    //根据分类id获取当前Tab下标
    private fun getCurrentShortcutIndex(): Int {
        // Linear search that returns the first index whose EwCategoryId matches mEwCategoryId, or
        // -1; for example, ids [5, 8] with id 8 give 1.
        var vTargetIndex = -1
        for (i in 0 until mEwCategoryList.size) {
            val vEwcategoryObj = mEwCategoryList[i]
            if (vEwcategoryObj.EwCategoryId == mEwCategoryId) {
                vTargetIndex = i
                break
            }
        }
        return vTargetIndex
    }

    private fun initData() {
        mHomeLifeId = intent.getIntExtra("HomeLifeId", 0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()

        }
    }

    @Subscribe
    fun handleBusEvent(event: BusEvent) {
        // Event 21 re-queries the cart total into the cart button; 100025 calls setLoad(false) on
        // each QjbOrderTuiFragment in myFragmentList.
        when (event.act) {
            21 -> {
                //刷新购物车商品总数
                val vEwShopCartBtn = findViewById<RelativeLayout>(R.id.vCartBtn)
                MyKtFun().getEwShopCartCount(this, vEwShopCartBtn)
            }

            100025 -> if (myFragmentList.size > 0) {
                for (f: MyFragment in myFragmentList) {
                    var vFragment = (f as QjbOrderTuiFragment)
                    vFragment.setLoad(false)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 重置页面
     */
    private fun resetData() {
        // Loads the header image and then appends a tab for each category, with the category id as
        // its tag. Adding the first tab selects it, which fires onTabSelected and the first goods
        // request.
        Glide.with(this).load(mHomeLifeObj.DetailPhoto).into(vHomeLifeImage)
        // 重置Tab栏
        var vTabPosition = 0
        for (i in 0 until mEwCategoryList.size) {
            vTab.addTab(
                    vTab.newTab().setText(mEwCategoryList[i].Name).setTag(mEwCategoryList[i].EwCategoryId))
            // vTabPosition advances with i, so when the bar starts empty getTabAt returns the tab
            // just added, and the custom view replaces its text layout.
            vTab.getTabAt(vTabPosition)?.let {
                val customView = getTabView(mEwCategoryList[i])
                mTabViewList.add(customView)
                it.customView = customView
            }
            vTabPosition++
        }
    }

    //    自定义Tab的布局
    private fun getTabView(vEwCategoryObj: EwCategory): View {
        // Inflated with a null parent, so the root's XML layout params are not applied; the tab
        // gets default sizing.
        val v: View = LayoutInflater.from(activity(this))!!
                .inflate(R.layout.item_ew_home_life_category, null)!!
        val vImage: ImageView = v.findViewById(R.id.vImage)
        // img_blank is shown until the category photo loads.
        Glide.with(this).load(vEwCategoryObj.Photo)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(vImage);
        val vTitle: TextView = v.findViewById(R.id.vText)
        vTitle.text = vEwCategoryObj.Name
        return v
    }


    //    获取家居生活及其下面的所有分类
    private fun getHomeLifeCategoryList() {
        // The controller, action, user id and home-life id are turned into the request URL by
        // MyComonFunction.getUrl; the request carries no JSON body.
        val params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getHomeLifeCategoryList"
        params["UserId"] = MyApplication.mUserId.toString()
        params["HomeLifeId"] = mHomeLifeId.toString()
        val url: String = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)
        //使用volley请求，直接生成jsonObjectRequest对象即可
        //Request.Method.POST表示使用什么方式请求
        val jsonObjectRequest: JsonObjectRequest =
                JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        null,
                        object : Response.Listener<JSONObject> {
                            override fun onResponse(response: JSONObject) {
                                mLoadingRedDialog.dismiss()
                                try {
                                    val vLoadLayout = findViewById<RelativeLayout>(R.id.vLoadLayout)
                                    MyFun.hideLoadLayout(vLoadLayout);
                                    // 0:成功  >0:错误
                                    val error = response.getString("error").toInt()
                                    val errorname = response.getString("errorname")
                                    if (error != 0) {
                                        Toast.makeText(this@EwHomeLifeActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                                    } else {
                                        mHomeLifeObj = GsonUtils.fromJson(
                                                response.getString("HomeLifeObj"),
                                                HomeLife::class.java
                                        )

                                        // A TypeToken keeps the generic List<EwCategory> type so
                                        // Gson can build typed elements.
                                        val objects: List<EwCategory> = GsonUtils.fromJson(
                                                response.getString("EwCategoryList"),
                                                object : TypeToken<List<EwCategory>>() {}.type
                                        )
                                        // The list must hold the new categories before resetData
                                        // adds tabs, because the tab selection fired from addTab
                                        // looks the id up in this list.
                                        mEwCategoryList.clear()
                                        mEwCategoryList.addAll(objects)
                                        resetData()
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        , object : Response.ErrorListener {
                    // On a network failure the load layout is hidden and the page stays without
                    // tabs or goods.
                    override fun onErrorResponse(error: VolleyError) {
                        mLoadingRedDialog.dismiss()
                        Toast.makeText(
                                this@EwHomeLifeActivity, "网络连接失败", Toast
                                .LENGTH_SHORT
                        ).show()
                        MyFun.hideLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
                    }
                }
                )

        val mRequestQueue: RequestQueue =
                MyApplication.getHttpQueues()

        //设置连接超时：第二个参数是获取数据失败时重复的次数
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000, 1,
                1f
        )
        //将请求加入请求队列
        mRequestQueue.add(jsonObjectRequest)

    }

    /**
     * Requests one page of goods for the current category and page. It either replaces the list
     * (page 0) or appends to it, and keeps the adapter's load-more state in step.
     */
    private fun getHomeLifeGoodList() {
        val params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getHomeLifeGoodList"
        params["EwCategoryId"] = "" + mEwCategoryId
        params["HomeLifeId"] = "" + mHomeLifeId
        params["PageNo"] = "" + mPageNo
        params["PageCount"] = "" + mPageCount
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)
        val jsonObjectRequest: JsonObjectRequest =
                JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        null,
                        object : Response.Listener<JSONObject> {
                            override fun onResponse(response: JSONObject) {
                                try {
                                    mLoadingRedDialog.dismiss()
                                    // As in the category reply, 0 means success and other codes
                                    // are shown with errorname.
                                    val error = response.getString("error").toInt() // 0:成功  >0:错误
                                    val errorname = response.getString("errorname")
                                    if (error != 0) {
                                        Toast.makeText(
                                                this@EwHomeLifeActivity, error
                                                .toString() + errorname, Toast.LENGTH_SHORT
                                        ).show()
                                        // A failed first page leaves the list as it was. A failed
                                        // later page rolls mPageNo back and marks load-more failed
                                        // so the user can retry.
                                        if (mPageNo > 0) {
                                            mPageNo--
                                            mGoodsAdapter.loadMoreFail()
                                        }
                                    } else {
                                        val objectList = GsonUtils
                                                .fromJson<List<Goods>>(
                                                        response.getString("GoodsList"),
                                                        object : TypeToken<List<Goods>>() {}.type
                                                )
                                        // With a page size of 10, a reply of 7 items ends
                                        // load-more, while 10 items mark it complete so the next
                                        // scroll requests the next page. A final page of exactly
                                        // 10 therefore leads to one more request.
                                        if (objectList.size < mPageCount) {
                                            mGoodsAdapter.loadMoreEnd();
                                        } else {
                                            mGoodsAdapter.loadMoreComplete();
                                        }

                                        //从服务器获取的对象分析完毕
                                        val vNoDataLayout = findViewById<View>(R.id.vNoDataLayout)
                                        vNoDataLayout.visibility = View.GONE
                                        // Page 0 clears the old goods, such as those of a previous
                                        // tab, before the new ones are added.
                                        if (mPageNo == 0) {
                                            mGoodsList.clear()
                                            mGoodsAdapter.notifyDataSetChanged()
                                            if (objectList.isEmpty()) {
                                                vNoDataLayout.visibility = View.VISIBLE
                                            }
                                        }
                                        // Each item is appended and announced at the last index,
                                        // so existing rows are not rebound.
                                        for (i in 0 until objectList.size) {
                                            mGoodsList.add(objectList[i])
                                            mGoodsAdapter.notifyItemInserted(mGoodsList.size - 1);
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    // A malformed reply gets the same page rollback as a server
                                    // error.
                                    if (mPageNo > 0) {
                                        mPageNo--
                                        mGoodsAdapter.loadMoreFail()
                                    }
                                }
                            }
                        }
                        , object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        mLoadingRedDialog.dismiss()
                        Toast.makeText(
                                this@EwHomeLifeActivity, "网络连接失败", Toast
                                .LENGTH_SHORT
                        ).show()
                        // A network failure on a later page also undoes the page increment and
                        // lets load-more be retried.
                        if (mPageNo > 0) {
                            mPageNo--
                            mGoodsAdapter.loadMoreFail()
                        }
                    }
                }
                )
        val mRequestQueue: RequestQueue =
                MyApplication.getHttpQueues()

        //设置连接超时：第二个参数是获取数据失败时重复的次数
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000, 1,
                1f
        )
        //将请求加入请求队列
        mRequestQueue.add(jsonObjectRequest)
    }

    /**
     * Binds each Goods row, and plays the add-to-cart animation after the cart call reports back,
     * using the views supplied through setCartView.
     */
    inner class GoodsAdapter(layoutResId: Int, data: List<Goods>) :
            BaseQuickAdapter<Goods, BaseViewHolder>(layoutResId, data) {
        private var vParentView: ViewGroup? = null
        private var vCardImage: View? = null

        /**
         * Must be called before any add-to-cart tap, because the animation callback dereferences
         * both views with !!.
         */
        public fun setCartView(vParentView: ViewGroup, vCardImage: View) {
            this.vCardImage = vCardImage
            this.vParentView = vParentView
        }

        /**
         * Fills the name, the price with a ￥ prefix and the main image. The original price appears
         * struck through only when it differs from Price.
         */
        override fun convert(helper: BaseViewHolder, item: Goods) {
            helper.setText(R.id.vTitle, item.Name) //商品名
                    .setText(R.id.vPrice, "￥" + item.Price) //商品价格
                val vOriginPrice = helper.getView<View>(R.id.vOriginPrice) as TextView
            // Views are recycled, so both branches set visibility. Strike-through is added to the
            // existing paint flags.
            if (item.Price != item.OriginPrice) {
                vOriginPrice.visibility = View.VISIBLE
                vOriginPrice.text = "￥" + item.OriginPrice
                var vPaint: Paint = vOriginPrice.paint
                vPaint.flags = vPaint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                vOriginPrice.visibility = View.GONE
            }
            val v = helper.getView<ImageView>(R.id.vImage) //商品图片
            Glide.with(mContext).load(item.MainImage).into(v);

            val vAddCartImage = helper.getView<ImageView>(R.id.vAddCartImage)
            // A new dialog and a new click listener are created on every bind, so a recycled row's
            // listener always refers to its current item.
            val vLoadingDialog = LoadingRedDialog(mContext)
            vAddCartImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // After MyFun.insGoodsCart calls back, the dialog is dismissed and
                    // AnimUtil.addToCart animates from the tapped add-to-cart image, using the
                    // container and cart image set through setCartView.
                    MyFun.insGoodsCart(
                            mContext,
                            item.GoodsId,
                            0,
                            "",
                            object : MyFun.OnGoodsCartCallback {
                                override fun callback() {
                                    vLoadingDialog.dismiss()
                                    AnimUtil.addToCart(mContext, vParentView!!, vCardImage!!, vAddCartImage)
                                }
                            })
                }
            })

        }
    }
}
