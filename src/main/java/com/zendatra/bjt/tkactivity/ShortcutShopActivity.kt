/*
 * Shows a paged list of shops for one shortcut, with sort buttons, pull-to-refresh, load-more and
 * cart badges. onCreate registers with EventBus, builds the views and fires the first page
 * request. getHomeShopList reads the shared page, sort and sequence fields and fills mList, which
 * ShopAdapter renders. A fetch can start from refresh, load-more, a sort tap, the empty-state
 * button or a bus event. Each fetch takes a new sequence number, and its response is dropped once
 * a newer fetch has started. Bus events either reload everything or refresh one shop's cart count,
 * and the subscription lasts until onDestroy.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.Shortcut
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_shortcut_shop.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

/**
 * 捷径商家列表
 */
class ShortcutShopActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned only from a successful list response, just before its name is written into the
     * title.
     */
    private lateinit var mShortcutObj: Shortcut
    /**
     * Never reassigned in this class, so every list request sends 0.
     */
    private var mShopTkCategoryId = 0               // 商家分类Id
    private var mShortcutId = 0                     // 捷径Id
    /**
     * One-based and matched to child index plus one in vSortLayout, so 1 selects the first sort
     * button.
     */
    private var mOrderType = 1                      // 排序类型
    /**
     * Zero-based page index; a response that arrives while it is 0 replaces the list instead of
     * appending to it.
     */
    private var mPageNo = 0                         // 页码
    /**
     * Page size sent to the server; a page shorter than this ends load-more.
     */
    private var mPageCount = 10                     // 页数量
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mAdapter: ShopAdapter
    /**
     * The list handed to ShopAdapter; responses append to it and item clicks index into it by
     * position.
     */
    private var mList = ArrayList<Shop>()           // 数据列表
    /**
     * Raised by each list request; a callback whose captured number differs from this one is
     * ignored.
     */
    private var mRequestSeq = 0                     // 列表请求序号

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any request goes out and unregistered in onDestroy.
        EventBus.getDefault().register(this@ShortcutShopActivity)
        setContentView(R.layout.activity_shortcut_shop)

        initView()
        initEvent()

        MyFun.showLoadLayout(vLoadLayout)               // 显示加载布局
        getHomeShopList()                               // 获取商家数据
        getGoodsCartCount()                             // 获取购物车数量
    }

    /**
     * 初始布局
     */
    fun initView() {

        // Falls back to 0 when the extra is absent, and that 0 is then sent as ShortcutId.
        mShortcutId = intent.getIntExtra("ShortcutId", 0)

        // 加载对话框
        mLoadingRedDialog = LoadingRedDialog(this@ShortcutShopActivity)
        mLoadingDialog = LoadingDialog(this@ShortcutShopActivity)

        // 商家数据
        mAdapter = ShopAdapter(this@ShortcutShopActivity, mList).apply {
            // Load-more is wired to a listener in initEvent, which moves to the next page.
            setEnableLoadMore(true)
        }
        vShopRv.layoutManager = LinearLayoutManager(this@ShortcutShopActivity)
        vShopRv.adapter = mAdapter
    }

    /**
     * 初始事件
     */
    fun initEvent() {

        vSearchBtn.setOnClickListener(this@ShortcutShopActivity)
        vBackBtn.setOnClickListener(this@ShortcutShopActivity)
        vNoDataBtn.setOnClickListener(this@ShortcutShopActivity)
        vCartBtn.setOnClickListener(this@ShortcutShopActivity)

        // 商家列表点击
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {

                val intent = Intent(this@ShortcutShopActivity, MerchantActivity::class.java)
                // The shop is looked up by the clicked position, and only its ShopId is passed on.
                val shop = mList[i]
                intent.putExtra("ShopId", shop.ShopId)
                startActivity(intent)
            }
        })

        // Colours the sort buttons and attaches their click listeners; it needs mOrderType already
        // set.
        resetSort()                 // 重置排序按钮

        // 商品列表刷新
        vRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(v: RefreshLayout) {
                // Going back to page 0 makes the response clear the old rows before adding new
                // ones.
                mPageNo = 0
                getHomeShopList()
            }
        })

        // 商品列表加载
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {

                // The page is raised before the request; the error callback lowers it again, so a
                // failed load can be retried on the same page.
                mPageNo++
                getHomeShopList()
            }
        }, vShopRv)
    }

    /**
     * 重置排序按钮
     */
    private fun resetSort() {

        // 重置按钮选中
        for (i in 0 until vSortLayout.childCount) {
            // Every child of vSortLayout must be a TextView, or this cast throws.
            val view = vSortLayout.getChildAt(i) as TextView
            // For example, after a tap on the third button mOrderType is 3, so only the child at
            // index 2 gets the highlight colour.
            if (i + 1 == mOrderType) {
                view.setTextColor(resources.getColor(R.color.colorText))
            } else {
                view.setTextColor(resources.getColor(R.color.colorBlack))
            }

            // 按钮点击监听
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(vv: View) {

                    mOrderType = i + 1          // 设置排序类型
                    // Runs again to repaint the colours for the new order, which also replaces
                    // every button's listener.
                    resetSort()
                    // A new sort order restarts paging from the first page.
                    mPageNo = 0
                    mLoadingRedDialog.show()
                    getHomeShopList()           // 获取商家列表
                }
            })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()
            R.id.vSearchBtn -> {
                val intent = Intent(this@ShortcutShopActivity, SearchActivity::class.java)
                startActivity(intent)
            }
            R.id.vCartBtn -> {
                val intent = Intent(this@ShortcutShopActivity, CartActivity::class.java)
                startActivity(intent)
            }
            R.id.vNoDataBtn -> {

                // Retries with whatever page and sort are current.
                mLoadingRedDialog.show()
                getHomeShopList()
            }
        }
    }

    /**
     * 获取商家列表
     */
    private fun getHomeShopList() {

        // 请求参数
        val paramsMap = HashMap<String, String>().apply {
            // The request body is null, so these parameters reach the server only through the URL
            // built from this map.
            this["c"] = "take"
            this["a"] = "getHomeShopList"
            this["UserId"] = MyApplication.mUserId.toString()
            this["Lat"] = MyApplication.mLat.toString()
            this["Lng"] = MyApplication.mLng.toString()
            this["PageNo"] = mPageNo.toString()
            this["PageCount"] = mPageCount.toString()
            this["OrderType"] = mOrderType.toString()
            this["ShopTkCategoryId"] = mShopTkCategoryId.toString()
            this["ShortcutId"] = mShortcutId.toString()
            this["StorehouseId"] = MyApplication.mStorehouseId.toString()
        }
        val url = MyComonFunction.getUrl(paramsMap)
        Log.i("hjk_url", url)
        // Captured by both callbacks; for example, two quick sort taps send requests 1 and 2, and
        // a late reply to 1 is dropped.
        val requestSeq = ++mRequestSeq

        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { response ->

                    if (requestSeq != mRequestSeq) return@Listener
                    // Each UI indicator is closed even if it was never shown, because any of the
                    // triggers may have started this request.
                    vRefreshLayout.finishRefresh()
                    MyFun.hideLoadLayout(vLoadLayout)
                    mLoadingRedDialog.dismiss()

                    try {

                        // The error code arrives as a string and is parsed; 0 means success, and
                        // any other value is shown together with errorname.
                        val error = response.getString("error").toInt()         // 错误值
                        val errorName = response.getString("errorname")             // 错误信息

                        if (error != 0) {
                            Toast.makeText(this@ShortcutShopActivity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        } else {

                            // A TypeToken keeps the generic type so that Gson builds List<Shop>
                            // rather than untyped maps.
                            val list = GsonUtils.fromJson(response.getString("ShopList"), object : TypeToken<List<Shop>>() {

                            }.type) as List<Shop>

                            vNoDataLayout.visibility = View.GONE

                            // Page 0 replaces the data, and the empty-state layout appears only
                            // when that first page is empty.
                            if (mPageNo == 0) {

                                mList.clear()
                                mAdapter.notifyDataSetChanged()

                                if (list.isEmpty()) {
                                    vNoDataLayout.visibility = View.VISIBLE
                                }
                            }

                            // For example, 7 shops with a page size of 10 end load-more; exactly
                            // 10 allow one more request, which may come back empty and end it
                            // then.
                            if (list.size < mPageCount) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }

                            // Rows go in one at a time at the end, so earlier pages stay in place.
                            for (i in list.indices) {
                                mList.add(list[i])
                                mAdapter.notifyItemInserted(mList.size - 1)
                            }

                            // The shortcut details come in the same response, so the title is set
                            // again on every successful page.
                            mShortcutObj = GsonUtils.fromJson(response.getString("ShortcutObj"), Shortcut::class.java)

                            vTitleText.text = mShortcutObj.ShortcutName         // 设置捷径标题
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { p0 ->
                    if (requestSeq != mRequestSeq) return@ErrorListener
                    // The response handler gives the same cleanup on failure, so no spinner is
                    // left open.
                    vRefreshLayout.finishRefresh()
                    MyFun.hideLoadLayout(vLoadLayout)
                    mLoadingRedDialog.dismiss()
                    // Only a failed load-more lowers the page; a failed page 0 keeps page 0 and
                    // leaves the current rows.
                    if (mPageNo > 0) {
                        mPageNo--
                        mAdapter.loadMoreFail()
                    }
                    Toast.makeText(this@ShortcutShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                })

        // 设置重试次数及时间
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(20 * 1000, 1, 1.0f))
        // Queued with the policy set just above, a 20-second timeout and one retry with a backoff
        // multiplier of 1.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * 获取店铺商品数量
     * @param vShopId Int
     */
    private fun getShopGoodsCartCount(vShopId: Int) {

        // 请求参数
        val paramsMap = HashMap<String, String>().apply {
            // Asks only for the current user's cart count in one shop, not for the whole list.
            this["c"] = "ewangBk"
            this["a"] = "getShopGoodsCartCount"
            this["UserId"] = MyApplication.mUserId.toString()
            this["ShopId"] = vShopId.toString()
        }
        val url = MyComonFunction.getUrl(paramsMap)
        Log.i("HJK-LOG", url)

        val jsonRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { response ->
                    mLoadingRedDialog.dismiss()
                    // The dialog is dismissed on both outcomes, though only other paths show it.
                    try {

                        val error = response.getString("error").toInt()         // 错误值
                        val errorName = response.getString("errorname")             // 错误信息

                        if (error != 0) {
                            Toast.makeText(this@ShortcutShopActivity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        } else {
                            // This count is copied into every row with the matching ShopId.
                            val goodsCartCount = response.getInt("GoodsCartCount")

                            // There is no early exit, so duplicate entries for one shop in mList
                            // all get the count.
                            for (i in mList.indices) {
                                val shop = mList[i]
                                if (shop.ShopId == vShopId) {
                                    shop.BuyCartCount = goodsCartCount
                                }
                            }

                            // A full rebind, because the loop does not track which positions
                            // changed.
                            mAdapter.notifyDataSetChanged()


                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { p0 ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this@ShortcutShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                })

        // Same timeout and retry policy as the list request.
        jsonRequest.setRetryPolicy(DefaultRetryPolicy(20 * 1000,
                1,
                1f))

        MyApplication.getHttpQueues().add(jsonRequest)
    }

    /**
     * A nested class with no link to the activity, so the Context for Glide is passed in.
     */
    class ShopAdapter(val context: Context, data: List<Shop>) : BaseQuickAdapter<Shop, BaseViewHolder>(data) {

        init {
            // The row layout is set in init rather than through the superclass constructor.
            mLayoutResId = R.layout.item_shop_w
        }

        override fun convert(helper: BaseViewHolder, item: Shop) {
            // 商家头像
            val photo = helper.getView<ImageView>(R.id.vPhoto)
            // The placeholder shows until the photo loads, which also covers reused rows that held
            // an older image.
            Glide.with(context)
                    .load(item.Photo)
                    .apply(RequestOptions()
                            .placeholder(R.mipmap.img_blank))
                    .into(photo)
            // Each setText returns the holder, so these calls are chained on one row.
            helper.setText(R.id.vShopNameText, item.Name)                   // 商家名称
                    .setText(R.id.vDistanceText, item.Distance.toString() + "km")      // 距离
                    .setText(R.id.vScoreText, item.St_Score.toString())
                    .setText(R.id.vMonthSellCountText, "月售" + item.St_SellCount)
                    .setText(R.id.vPeiSongTimeText, item.PeiSongTime.toString() + "分钟")
                    .setText(R.id.vQiSongPriceText, "起送￥" + item.QiSongPrice.toString())

            val scoreBar = helper.getView<RatingBar>(R.id.vScoreBar)
            // The bar and the score text both show the same St_Score.
            scoreBar.rating = item.St_Score

            // 新用户
            val souLayout = helper.getView<LinearLayout>(R.id.vSouLayout)
            // A price of exactly 0.0 hides the new-user line; any other value shows it with the
            // amount.
            if (item.NewUserPrice == 0.0) {
                souLayout.visibility = View.GONE
            } else {
                souLayout.visibility = View.VISIBLE
                helper.setText(R.id.vSouText, "新用户下单立减${item.NewUserPrice}元")
            }
            // 满减
            val souLayout1 = helper.getView<LinearLayout>(R.id.vSouLayout1)
            // Visibility is decided by ManJian, while the text shown comes from ManJianTip.
            if (item.ManJian == "") {
                souLayout1.visibility = View.GONE
            } else {
                souLayout1.visibility = View.VISIBLE
                helper.setText(R.id.vManJanText, item.ManJianTip)
            }

            // 购物车
            val buyCartCountText = helper.getView<TextView>(R.id.vCartCountText)
            buyCartCountText.text = item.BuyCartCount.toString()

            // The badge text is always set, but it is hidden when the count is 0.
            if (item.BuyCartCount == 0) {
                buyCartCountText.visibility = View.GONE
            } else {
                buyCartCountText.visibility = View.VISIBLE
            }

            val yinyeText = helper.getView<TextView>(R.id.vYinYeText)
            // Pm_Close equal to 1 hides this label, and any other value shows it.
            if (item.Pm_Close == 1) {
                yinyeText.visibility = View.GONE
            } else {
                yinyeText.visibility = View.VISIBLE
            }

        }
    }

    /**
     * 获取购物车数量
     */
    private fun getGoodsCartCount() {
        // Each call creates a new MyKtFun; only the callback that takes one argument updates the
        // badge.
        MyKtFun().getGoodsCartCount(this@ShortcutShopActivity, object : MyKtFun.OnCallback {
            override fun callback() {
            }

            override fun callback(Count: Any) {
                // Count is typed Any, so this equality holds only when the value is an Int equal
                // to 0.
                if (Count == 0) {
                    vCartCountText.visibility = View.GONE
                } else {
                    vCartCountText.visibility = View.VISIBLE
                    vCartCountText.text = Count.toString()
                }
            }
        })
    }

    @Subscribe
    fun onEventMainThread(busEvent: BusEvent) {
        when (busEvent.act) {
            // Event 7 restarts from the first page and refreshes the total cart badge.
            7 -> {                // 更新数据
                mPageNo = 0
                getHomeShopList()
                getGoodsCartCount()
            }
            21 -> {               // 加入购物车

                // Event 21 must carry a Cart, or the cast throws; only that cart's shop row and
                // the total badge are refreshed.
                val obj = busEvent.obj as Cart
                getShopGoodsCartCount(obj.ShopObj.ShopId)
                getGoodsCartCount()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here balances the register call in onCreate, so no events reach a
        // destroyed activity.
        super.onDestroy()
        EventBus.getDefault().unregister(this@ShortcutShopActivity)
    }
}
