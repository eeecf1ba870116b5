/*
 * Searches the goods of one shop and shows the results above a cart settle bar. onCreate registers
 * with EventBus, then initView wires the adapter, the settle bar and the toolbar padding, and
 * initEvent attaches the back, search, cart and Enter-key handlers. search checks the text, then
 * searchShopGoods sends a Volley POST whose response replaces the result list, the cart object and
 * the adapter keyword. Cart changes from elsewhere arrive through handleBusEvent and are copied
 * into the same mCartObj. onDestroy cancels the requests tagged with this activity and unregisters
 * from the bus.
 */
package com.zendatra.bjt.tkactivity

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantSettleLayout
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.ClearEditText
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class SearchGoodsActivity : BaseActivity(), View.OnClickListener {
    //携带进来的数据
    private var mShopId = 0
    /**
     * The same list instance is given to the adapter, so each search clears and refills it instead
     * of assigning a new list.
     */
    private var mSearchGoodsList = ArrayList<Goods>()
    private var mSearchGoodsAdapter: SearchGoodsAdapter? = null
    /**
     * Filled by a successful search response; bus updates then change its fields in place, so the
     * adapter, which got it through setCartObj, sees the same object.
     */
    private var mCartObj: Cart? =null
    private var mCartBtn:ImageView?=null
    private var mLoadingRedDialog: LoadingRedDialog? = null//红色加载对话框

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_search_goods)

        // Registered before any view setup, and unregistered in onDestroy.
        EventBus.getDefault().register(this)

        //初始化页面控件
        initView()
        //初始化页面事件
        initEvent()

    }

    fun initView() {
        //携带进来的数据
        mShopId = intent.getIntExtra("ShopId", mShopId)

        mLoadingRedDialog = LoadingRedDialog(this)

        mSearchGoodsAdapter = SearchGoodsAdapter(this, mSearchGoodsList)
        val lyAddCart = findViewById<LinearLayout>(R.id.layout)
        // The settle bar's cart button is the target of the add-to-cart animation, and the same
        // view becomes mCartBtn below.
        val settle = findViewById<MerchantSettleLayout>(R.id.laySettle)
        //展示动画的相关参数
        mSearchGoodsAdapter!!.setAddCartView(lyAddCart, settle.getView(R.id.vShopCartBtn) as ImageView)
        //商品列表
        val vGoodsRv = findViewById<RecyclerView>(R.id.vGoodsRv)
        vGoodsRv.adapter = mSearchGoodsAdapter

        mCartBtn=findViewById<MerchantSettleLayout>(R.id.laySettle).getView(R.id.vShopCartBtn) as ImageView

        //状态栏高度
        val vToolbar = findViewById<RelativeLayout>(R.id.vToolbar)
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vSearchBtn).setOnClickListener(this)
        // mCartBtn is set in initView, so initView must run before initEvent.
        mCartBtn!!.setOnClickListener(this)
        //回车键搜索
        val vSearchEdit=findViewById<ClearEditText>(R.id.vSearchEdit)
        vSearchEdit.setOnKeyListener( object : View.OnKeyListener{
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key release counts, so one Enter press starts one search, not two.
                if(event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER){
                    search()
                }
                // Returning false lets the edit text still handle the key itself.
                return false
            }
        })
    }

    private fun search(){
        val vSearchEdit=findViewById<ClearEditText>(R.id.vSearchEdit)
        // Only the exact empty string is rejected; text made only of spaces passes and is sent.
        if(vSearchEdit.text.toString() == ""){
            //非空检查
            Toast.makeText(this,"请输入搜索内容",Toast.LENGTH_SHORT).show()
            return
        }

        //搜索店内商品
        searchShopGoods()
    }

    /**
     * Delivered on the main thread, so this handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {

        // Fields are copied one by one into the existing cart instead of replacing it, so the
        // adapter keeps pointing at current data.
        if(busEvent.act == Bus.GOODS_CART_UPD){
            //事件类型为购物车更新
            val cart = busEvent.obj as Cart
            mCartObj!!.GoodsCartCount = cart.GoodsCartCount
            mCartObj!!.GoodsCartPriceSum = cart.GoodsCartPriceSum
            mCartObj!!.LunchPriceSum = cart.LunchPriceSum
            mCartObj!!.PeiSongPrice = cart.PeiSongPrice
            mCartObj!!.CouponTip = cart.CouponTip
            mCartObj!!.CouponPrice = cart.CouponPrice
            mCartObj!!.OriginPriceSum = cart.OriginPriceSum
            mCartObj!!.DifferQiSongPrice = cart.DifferQiSongPrice
            mCartObj!!.FianlPrice = cart.FianlPrice
            mCartObj!!.GoodsCartList.clear()
            mCartObj!!.GoodsCartList.addAll(cart.GoodsCartList)
            // Redraws the settle bar from the updated cart before the list is refreshed.
            MyFun.initSettle(this, findViewById<MerchantSettleLayout>(R.id.laySettle), mCartObj!!)
            //更新适配器对象
            mSearchGoodsAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApplication.getHttpQueues().cancelAll(this)
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.vBackBtn ->
                //关闭当前页面，返回上一页面
                finish()
            R.id.vSearchBtn ->
                search()
            R.id.vShopCartBtn ->{
                val myFun=MyKtFun()
                myFun.shoppingCartDialog(this@SearchGoodsActivity,mCartObj!!)
            }
        }
    }

    /**
     * 搜索店内商品
     */
    private fun searchShopGoods(){
        //调取接口
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "searchShopGoods"
        params["UserId"] = MyApplication.mUserId.toString()
        params["ShopId"] = mShopId.toString()
        val vSearchEdit=findViewById<ClearEditText>(R.id.vSearchEdit)
        // The text is read again at send time, after search has checked that it is not empty.
        params["SearchValue"] = vSearchEdit.text.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)

        //显示红色加载对话框
        mLoadingRedDialog!!.show()
        val jr = JsonObjectRequest(Request.Method.POST, url, null,
            object : Response.Listener<JSONObject> {
                // The dialog is dismissed first, so it closes whether the result is success, an
                // error code or a parse failure.
                override fun onResponse(response: JSONObject) {
                    //隐藏红色加载对话框
                    mLoadingRedDialog!!.dismiss()
                    try {
                        // "error" is a numeric string; 0 means success. Any other value is shown
                        // with errorname, for example 2 and "x" give the toast "2x".
                        val result = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        if (result == 0) {
                            //获取搜索商品列表
                            val goodsList = GsonUtils.fromJson<Any>(
                                response.getString("GoodsList"),
                                object : TypeToken<List<Goods>>() {}.type
                            ) as List<Goods>
                            // Old results are dropped before the new ones are added.
                            mSearchGoodsList.clear()
                            mSearchGoodsList.addAll(goodsList)

                            // The settle bar shows only when there is at least one result; 0 goods
                            // hide it.
                            if(mSearchGoodsList.size > 0){
                                findViewById<MerchantSettleLayout>(R.id.laySettle).visibility=View.VISIBLE
                            }else{
                                //否则没商品，隐藏购物车栏
                                findViewById<MerchantSettleLayout>(R.id.laySettle).visibility=
                                    View.GONE
                            }
                            //获取mCartObj购物车对象
                            mCartObj = GsonUtils.fromJson(response.getString("CartObj"), Cart::class.java)
                            //初始化店铺购物车
                            MyFun.initSettle(this@SearchGoodsActivity, findViewById<MerchantSettleLayout>(R.id.laySettle), mCartObj!!)
                            //更新适配器中的购物车对象
                            mSearchGoodsAdapter!!.setCartObj(mCartObj!!)
                            //设置关键字
                            mSearchGoodsAdapter!!.setKeyword(findViewById<ClearEditText>(R.id.vSearchEdit).text.toString())
                            //更新数据
                            mSearchGoodsAdapter!!.notifyDataSetChanged()

                        } else {
                            Toast.makeText(
                                this@SearchGoodsActivity,
                                "" + result + errorname,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        // Bad or missing JSON keys only print the trace, and no toast is shown.
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                // Runs on network failure or timeout, after the single retry has been used.
                override fun onErrorResponse(error: VolleyError?) {
                    //隐藏红色加载对话框
                    mLoadingRedDialog!!.dismiss()
                    Toast.makeText(this@SearchGoodsActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            })
        // The first attempt waits 20000 ms. With multiplier 1.0 the one retry waits 20000 + 20000
        // × 1.0 = 40000 ms.
        jr.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        // This tag is what cancelAll in onDestroy matches.
        jr.tag = this
        //添加请求到请求队列
        MyApplication.getHttpQueues().add(jr)

    }
}
