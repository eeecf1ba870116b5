/*
 * Shows one shop's page. onCreate reads ShopId, ShowCart and GoodsId from the launching intent,
 * and getShopDetail then posts a Volley request whose response fills the title, content, page and
 * settle layouts. The response also creates mCartObj, and that same object is handed to the page
 * data, the settle bar and the cart dialogs. Later cart updates from EventBus are therefore copied
 * into it field by field instead of replacing it. EventBus events also drive the slide and scale
 * of vGlobalLayout, closing the screen and reloading the shop; the activity registers in onCreate
 * and unregisters in onDestroy.
 */
package com.zendatra.bjt.learn.business

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Coupon
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.GoodsCategory
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.tkactivity.SearchGoodsActivity
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import kotlinx.android.synthetic.main.merchant_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MerchantActivity : BaseActivity(), View.OnClickListener {

    private lateinit var vToolbar: ConstraintLayout
    lateinit var vBgLayout: View
    /**
     * True while vGlobalLayout is in its front state; SHOP_LAYOU_ANIM flips it, and a ratio of -1
     * in event 32 sets it back to true.
     */
    private var mLayoutFront = true

    // 商户id
    private var mShopId = 0

    // 是否显示购物车弹框
    var mShowCart = 1
    /**
     * Assigned only in the getShopDetail response and read by the handler, the bus handler and the
     * cart button, so it must not be used before that response arrives.
     */
    lateinit var mCartObj: Cart
    /**
     * When nonzero, the goods detail for this id opens automatically after the shop data loads.
     */
    var mGoodsId = 0
    private lateinit var mLoadingRedDialog:LoadingRedDialog

    private lateinit var mPeiSongPriceText: TextView
    private lateinit var mDiscountText: TextView
    private lateinit var mGoodsCartCountText: TextView
    private lateinit var mGoodsCartPriceSumText: TextView

    lateinit var mCartView: ImageView

    private lateinit var mSearchGoodsBtn: ImageView
    private lateinit var mBackBtn: ImageView

    private lateinit var mSearchHint: TextView

    /**
     * Message 0 opens the goods detail for mGoodsId, built from a Goods that carries only that id
     * plus the current cart.
     */
    val mHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 0) {
                val mGoodsObj = com.zendatra.bjt.entity.Goods()
                mGoodsObj.GoodsId = mGoodsId
            MyKtFun().getGoodsDetail(
                this@MerchantActivity,
                mGoodsObj,
                mCartObj
            )

            }
            // Returning true marks every message as handled, including ones with a what other than
            // 0.
            return true
        }
    })


    /**
     * getShopDetail runs before initialView, but Volley delivers its response on the main thread
     * after onCreate returns. By then mCartView and the other views that the response uses have
     * been assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.merchant_activity)

        val mActivity = this@MerchantActivity

        // 状态栏透明
        SystemUtil.setStatusBarTransparent(mActivity)

        // 初始化 EventBus
        EventBus.getDefault().register(this)

        mLoadingRedDialog = LoadingRedDialog(mActivity)

        // 店铺id
        mShopId = intent.getIntExtra("ShopId", 0)

        // 是否显示购物车弹框
        mShowCart = intent.getIntExtra("ShowCart", 0)

        // 商品id 显示商品详情页
        mGoodsId = intent.getIntExtra("GoodsId", 0)

        // 初始化店铺信息
        getShopDetail()

        // 初始化页面
        initialView()
    }

    /**
     * 初始化页面
     */
    private fun initialView() {
        // Hands laySettle to layContent before any data arrives; layContent.setDatas is only
        // called later, in the shop response.
        layContent.setLaySettle(laySettle)

            mBackBtn = layTitle.getView(R.id.vHeadBackBtn) as ImageView
            mCartView = laySettle.getView(R.id.vShopCartBtn) as ImageView
            mGoodsCartCountText = laySettle.getView(R.id.vGoodsCartCountText) as TextView
            mGoodsCartPriceSumText = laySettle.getView(R.id.vGoodsCartPriceSumText) as TextView
            mDiscountText = laySettle.getView(R.id.vDiscounts) as TextView
            mPeiSongPriceText = laySettle.getView(R.id.vTip) as TextView
            mSearchGoodsBtn = layTitle.getView(R.id.vHeadSearchBtn) as ImageView
            mSearchHint = layTitle.getView(R.id.vHint) as TextView

            vToolbar = layTitle.getView(R.id.vToolbar) as ConstraintLayout
            // The status bar is made transparent in onCreate, so the toolbar gets top padding
            // equal to its height to keep its content from sitting underneath it.
            vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)

        vBgLayout = findViewById(R.id.vBgLayout)

        // 注册事件，必须放到最后，这里面可能存在访问未定义变量的情况
        initEvent()
    }

    /**
     * 初始化事件
     */
    private fun initEvent() {
        mBackBtn.setOnClickListener(this)
        mCartView.setOnClickListener(this)
        mSearchGoodsBtn.setOnClickListener(this)
        mSearchHint.setOnClickListener(this)
    }

    /**
     * 获取商家 title 信息
     */
    private fun getShopDetail() {
        val params: MutableMap<String, String> = HashMap()
        params["c"] = "take"
        params["a"] = "getShopDetail"
        // A missing ShopId extra gives 0, which is sent as "0".
        params["ShopId"] = mShopId.toString()
        // 用户 id
        params["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_log", url)
        loadingView.show()
        // The JSON body is null, so the server gets the parameters only through url.
        val mJsonObjectRequest = JsonObjectRequest(Request.Method.POST,
            url,
            null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    // 供 LayoutContent 使用
                    val mContentData = HashMap<String, Any>()
                    // org.json's getString throws if a key is absent, so the response must contain
                    // ShopObj, CartObj, ShopCommentCount, GoodsList, GoodsCategoryList and
                    // CouponList.
                    val mShopObj = GsonUtils.fromJson(response.getString("ShopObj"), Shop::class.java)
                    mCartObj = GsonUtils.fromJson(response.getString("CartObj"), Cart::class.java)
                    MyFun.initSettle(
                        activity(this@MerchantActivity),
                        laySettle,
                        mCartObj
                    )

                    // 如果存在商品id就自动弹出相关商品弹框
                    if (mGoodsId != 0) {
                        // Posting defers sendEmptyMessage until this callback returns, so the
                        // goods detail opens after the layouts below have their data and after any
                        // cart dialog opened at the end of this method.
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                mHandler.sendEmptyMessage(0)
                            }
                        }, 0)
                    }


                    // PageLayout 数据
                    val mPageData = HashMap<String, Any>()
                    // Three tab titles; with ShopCommentCount "12" the second one reads "评论(12)".
                    mPageData["PageTitleList"] =
                        listOf("点菜", "评论(" + response.getString("ShopCommentCount") + ")", "商家")

                    // 商品列表
                    val mGoodsList: List<Goods> =
                        GsonUtils.fromJson(response.getString("GoodsList"),
                            object : TypeToken<List<Goods?>?>() {}.type)
                    mPageData["GoodsList"] = mGoodsList

                    val mGoodsCategoryList: List<GoodsCategory> =
                        GsonUtils.fromJson(response.getString("GoodsCategoryList"),
                            object : TypeToken<List<GoodsCategory?>?>() {}.type)

                    // 如果使用了托管活动
                    if (mShopObj.TkLiekeActivityId != 0) {
                        // 相关活动商品取出进行处理
                        val mGoodsObj = GsonUtils.fromJson(response.getString("ActivityObj"), Goods::class.java)
                        // GoodsObj is put in the map only when TkLiekeActivityId is nonzero, and
                        // ActivityObj is read only then.
                        mPageData["GoodsObj"] = mGoodsObj
                    }

                    // 商品类别
                    mPageData["GoodsCategoryList"] = mGoodsCategoryList

                    // 购物车相关数据
                    mPageData["ShopObj"] = mShopObj
                    // The same mCartObj instance goes to the page, which is why cart updates are
                    // later copied into it rather than reassigned.
                    mPageData["CartObj"] = mCartObj
                    mPageData["CartImage"] = mCartView

                    // 父布局
                    mPageData["ParentView"] = vGlobalLayout
                    layPage.setDatas(mPageData)

                    // 商家title数据
                    layTitle.setData(mShopObj)
                    // 给 LayoutContent 提供的数据
                    mContentData["ShopObj"] = mShopObj

                    // 相关商家优惠卷类别
                    val mList: List<Coupon> =
                        GsonUtils.fromJson(response.getString("CouponList"),
                            object : TypeToken<List<Coupon?>?>() {}.type)
                    mContentData["CouponList"] = mList
                    layContent.setDatas(mContentData)

                    // 隐藏加载布局
                    // The loading layout is hidden only on a successful response.
                    vLoadLayout.visibility = View.GONE

                    // 是否显示购物车弹框
                    if (mShowCart == 1) {
                        MyKtFun().shoppingCartDialog(this@MerchantActivity, mCartObj)
                    }
                }
            },
            object : Response.ErrorListener {
                // The loading layout stays visible on failure and gets a click listener that
                // repeats the whole request.
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(this@MerchantActivity, "加载失败，点击重试", Toast.LENGTH_SHORT).show()
                    vLoadLayout.setOnClickListener { getShopDetail() }
                }
            })
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /**
     * 获取 view
     */
    fun getBgLayout(): View {
        // Set in initialView, so callers must wait until onCreate has run.
        return vBgLayout
    }

    // 在主线程接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        // Dispatches on event.act; an act that matches no branch is ignored.
        val mEventType: Int = event.act
        if (mEventType == Bus.GOODS_CART_UPD) {
            val mCartObjKt = event.obj as Cart
            // Copies the incoming totals into the existing cart so every holder of mCartObj sees
            // them.
            mCartObj.GoodsCartCount = mCartObjKt.GoodsCartCount
            mCartObj.GoodsCartPriceSum = mCartObjKt.GoodsCartPriceSum
            mCartObj.LunchPriceSum = mCartObjKt.LunchPriceSum
            mCartObj.PeiSongPrice = mCartObjKt.PeiSongPrice
            mCartObj.CouponTip = mCartObjKt.CouponTip
            mCartObj.CouponPrice = mCartObjKt.CouponPrice
            mCartObj.OriginPriceSum = mCartObjKt.OriginPriceSum
            mCartObj.DifferQiSongPrice = mCartObjKt.DifferQiSongPrice
            mCartObj.FianlPrice = mCartObjKt.FianlPrice
            // 每次刷新完数据之后一定要清空集合
            mCartObj.GoodsCartList.clear()
            mCartObj.GoodsCartList.addAll(mCartObjKt.GoodsCartList)
            MyFun.initSettle(activity(this), laySettle, mCartObj)
            // After the settle bar is redrawn, FOOT_CONTENT_UPD is posted so other subscribers can
            // refresh from the updated cart.
            postEvent(Bus.FOOT_CONTENT_UPD)
        } else if (mEventType == Bus.SHOP_LAYOU_ANIM) {
            if (mLayoutFront) {
                // Pushing the layout behind shows vBgLayout; bringing it to the front hides it
                // again.
                vBgLayout.visibility = View.VISIBLE
                AnimUtil.behindLayout(this, vGlobalLayout)
                mLayoutFront = false
            } else {
                vBgLayout.visibility = View.GONE
                AnimUtil.frontLayout(this, vGlobalLayout)
                mLayoutFront = true
            }
        } else if (mEventType == 32) {
            val currentRatio = event.obj as Float
            // Event 32 carries a Float. With ratio -0.5, alpha is 0.5, the scale is 1 - 0.5 * 0.15
            // = 0.925, and on a 1080 px wide screen translationY is -1080 * 0.2 / 2 * 0.5 = -54.
            // With ratio 0 these are 1, 0.85 and -108.
            vBgLayout.alpha = 1 + currentRatio
            val slideView: View = vGlobalLayout
            val scaleRatio = (1 - (1 + currentRatio) * 0.15).toFloat()
            slideView.scaleX = scaleRatio
            slideView.scaleY = scaleRatio
            val dispaly = windowManager.defaultDisplay // 获取屏幕宽度的方式
            val screenWidth: Int = dispaly.getWidth()
            slideView.translationY = -screenWidth * 0.20f / 2 * (1 + currentRatio)
            // At -1 the layout is at scale 1 with no offset, so vBgLayout is hidden with its alpha
            // reset to 1, and the front state is restored without running frontLayout.
            if (currentRatio == -1f) {
                vBgLayout.alpha = 1f
                vBgLayout.visibility = View.GONE
                mLayoutFront = true
            }
        } else if (mEventType == Bus.SHOP_DETAIL_CLOSE) {
            finish()
        } else if (mEventType == 7) {
            // Event 7 reruns the full load. On success this rebuilds mCartObj and all layouts, and
            // reopens the goods detail and the cart dialog if GoodsId and ShowCart call for them.
            getShopDetail()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vHeadBackBtn -> finish()
            R.id.vShopCartBtn -> {
                // Before the shop response arrives mCartObj is unset, so a tap on the cart does
                // nothing.
                if (::mCartObj.isInitialized) {
                    MyKtFun().shoppingCartDialog(this@MerchantActivity, mCartObj)
                }
            }
            R.id.vHeadSearchBtn -> {
                // The title search button and the hint text below both open the goods search
                // scoped to this shop's id.
                val mSearch = Intent(
                    this@MerchantActivity,
                    SearchGoodsActivity::class.java
                )
                mSearch.putExtra("ShopId", mShopId)
                startActivity(mSearch)
            }
            // 搜索按钮
            R.id.vHint -> {
                val mSearch = Intent(
                    this@MerchantActivity,
                    SearchGoodsActivity::class.java
                )
                mSearch.putExtra("ShopId", mShopId)
                startActivity(mSearch)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so EventBus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }
}
