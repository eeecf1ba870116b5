/*
 * Loads one shop's details from the server and hands the parsed response to the screen's content,
 * title and discount layouts. onCreate reads ShopId, ShowCart and GoodsId from the launching
 * intent, then getShopDetail sends a POST through the app-wide Volley queue while a loading view
 * shows. On success it parses the shop, cart, goods, categories and coupons, fills the layouts and
 * hides the loading overlay. It then may open a goods detail when a GoodsId was passed, and a cart
 * dialog when ShowCart is 1. On failure a toast appears and the overlay becomes a one-tap retry.
 */
package com.zendatra.bjt.shop.ui.shop

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Coupon
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.GoodsCategory
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.BounceLoadingView
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import org.json.JSONObject
import java.util.Arrays

class ShopDetailsActivity : AppCompatActivity(), View.OnClickListener{
    private var mShopId = 0
    /**
     * 1 opens the cart dialog after the shop loads; a missing extra leaves 0, which skips the
     * dialog.
     */
    internal var mShowCart = 1
    /**
     * A nonzero value asks for that goods' detail to open after the shop loads.
     */
    internal var mGoodsId = 0
    /**
     * Message 0 opens the goods detail for mGoodsId with the loaded cart, so it must only be sent
     * after mCartObj has been assigned.
     */
    internal val mHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 0) {
            val goodsObj = Goods()
            goodsObj.GoodsId = mGoodsId
            val myKtFun = MyKtFun()
            myKtFun.getGoodsDetail(this@ShopDetailsActivity, goodsObj, mCartObj)
        }
        true
    })
    /**
     * Assigned only in the success listener; reading it before the first successful response
     * throws.
     */
    internal lateinit var mCartObj: Cart
    private var mLoadingRedDialog: LoadingRedDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_shop_details)
        mLoadingRedDialog = LoadingRedDialog(this)
        mShopId = intent.getIntExtra("ShopId", 0)
        mShowCart = intent.getIntExtra("ShowCart",0)
        mGoodsId = intent.getIntExtra("GoodsId",0)
        initialView()
    }

    /**
     * 初始化
     */
    private fun initialView() {
        initEvent()
        getShopDetail()
    }

    /**
     * 请求店铺详情
     */
    private fun getShopDetail(){
        // The c and a entries select the server action, and getUrl turns the whole map into the
        // request URL, so the request body stays null.
        val map: MutableMap<String, String> = HashMap()
        map["c"] = "ewangBk"
        map["a"] = "getShopDetail"
        map["ShopId"] = mShopId.toString()
        map["UserId"] = MyApplication.mUserId.toString()
        val url: String = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        findViewById<BounceLoadingView>(R.id.loadingView).show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener<JSONObject> { response ->
            val map = HashMap<String, Any>()
            val shopObj: Shop = GsonUtils.fromJson<Shop>(response.getString("ShopObj"), Shop::class.java)
            // Assigned before the handler post below, so the message handler sees this cart.
            mCartObj = GsonUtils.fromJson(response.getString("CartObj"), Cart::class.java)
            if (mGoodsId != 0) {
                // Even with zero delay the runnable runs after this listener returns, so the goods
                // detail opens only after the layouts below are filled.
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        mHandler.sendEmptyMessage(0)
                    }
                }, 0)
            }
            val shopContentDataMap = HashMap<String, Any>()
            val shopCommentCountStr = response.getString("ShopCommentCount")
            // Three titles for ShopContentLayout's three pages in order; the second embeds the
            // comment count from the response.
            shopContentDataMap["PageTitleList"] = Arrays.asList("点菜", "评论($shopCommentCountStr)", "商家")
            val goodsList: List<Goods> = GsonUtils.fromJson<List<Goods>>(response.getString("GoodsList"), object : TypeToken<List<Goods?>?>() {}.type)
            shopContentDataMap["GoodsList"] = goodsList
            val goodsCategoryList: List<GoodsCategory> = GsonUtils.fromJson<List<GoodsCategory>>(response.getString("GoodsCategoryList"), object : TypeToken<List<GoodsCategory?>?>() {}.type)
            // ActivityObj is parsed only when the shop has a nonzero TkLiekeActivityId, and is
            // stored under GoodsObj.
            if (shopObj.TkLiekeActivityId != 0) {
                val goodsObj: Goods = GsonUtils.fromJson<Goods>(response.getString("ActivityObj"), Goods::class.java)
                shopContentDataMap["GoodsObj"] = goodsObj
            }
            shopContentDataMap["GoodsCategoryList"] = goodsCategoryList
            shopContentDataMap["ShopObj"] = shopObj
            shopContentDataMap["CartObj"] = mCartObj
            findViewById<ShopContentLayout>(R.id.layout_main).setData(shopContentDataMap)
            findViewById<ShopTitleLayout>(R.id.layout_title).setData(shopObj)
            // The discount layout gets its own map holding just the shop and its coupon list.
            map["ShopObj"] = shopObj
            val couponList: List<Coupon> = GsonUtils.fromJson<List<Coupon>>(response.getString("CouponList"), object : TypeToken<List<Coupon?>?>() {}.type)
            map["CouponList"] = couponList
            findViewById<ShopDiscountLayout>(R.id.layout_discount).setData(map)

            findViewById<RelativeLayout>(R.id.vLoadLayout).visibility = View.GONE
            // The cart dialog opens only after every layout has its data and the overlay is
            // hidden.
            if(mShowCart ==1){
                val myKtFun = MyKtFun()
                myKtFun.shoppingCartDialog(this,mCartObj)
            }

        }, Response.ErrorListener { error ->
            Log.e("hjk_log", error.toString())
            Toast.makeText(this@ShopDetailsActivity, "加载失败，点击重试", Toast.LENGTH_SHORT).show()
            val loadLayout = findViewById<RelativeLayout>(R.id.vLoadLayout)
            // The listener clears itself before retrying, so further taps do nothing until another
            // failure re-arms it.
            loadLayout.setOnClickListener {
                loadLayout.setOnClickListener(null)
                getShopDetail()
            }
        })
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they may touch views directly.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * 绑定事件监听
     */
    private fun initEvent(){

        return
    }

    override fun onClick(view: View) {
        return
    }

}
