/*
 * Shows an order confirmation screen where goods are redeemed with points, and submits the order.
 * The "BuyType" intent extra picks the data source: 0 fetches the order detail from the server,
 * and 1 parses a JSON string passed in the intent for a single item. Both paths fill the same
 * fields (user, address, goods list, pay sum, ship price) and then call resetData to render them.
 * Confirming requires an address and a dialog tap, then insQjbOrder posts the order. EventBus
 * registration spans onCreate to onDestroy so handleBusEvent can close the screen later.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.QjbGoodsCart
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.entity.UserAddress
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyScrollView
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbdialog.SelectAddressDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.wxapi.WxUitl
import com.zendatra.bjt.wxentity.WeiXinPay

import kotlinx.android.synthetic.main.activity_qjb_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class QjbOrderActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Set once in initData. 0 loads from the server and 1 uses the single item from the intent.
     * insQjbOrder reads it again to decide whether goods parameters are sent.
     */
    private var mBuyType: Int = 0
    /**
     * A value of exactly zero hides the pay-type layout and shows the free-shipping label in
     * resetData.
     */
    private var mShipPrice: Double = 0.0
    /**
     * Points total for the goods. It is shown as the price and the amount used, and it is
     * subtracted from the user's Integral.
     */
    private var mGoodsPaySum: Double = 0.0
    /**
     * Read unconditionally by resetData, so resetData must only run after one of the two load
     * paths has assigned it.
     */
    private lateinit var mUserObj: User
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Stays null until a loaded address or a dialog selection sets it. onClick blocks checkout
     * while it is null, and insQjbOrder's !! relies on that.
     */
    private var mAddressObj: UserAddress? = null

    private lateinit var mGoodsCartAdapter: QjbGoodsCartAdapter
    /**
     * The adapter holds this same list object. Both load paths clear and refill it in place rather
     * than replacing it, so notifyDataSetChanged shows the new rows.
     */
    private var mGoodsCartList: ArrayList<QjbGoodsCart> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_order)
        EventBus.getDefault().register(this)
        initView()
        initEvent()
        // Runs last because initData may call resetData, which needs the adapter from initView and
        // the views already bound.
        initData()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        mGoodsCartAdapter = QjbGoodsCartAdapter(this,mGoodsCartList)
        vGoodsRv.layoutManager = LinearLayoutManager(this)
        vGoodsRv.adapter = mGoodsCartAdapter
    }

    fun initEvent() {
        vSureBtn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        vSelectAddressBtn.setOnClickListener(this)

        mGoodsCartAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val intent = Intent(this@QjbOrderActivity,QjbGoodsDetailActivity::class.java)
                // The clicked position indexes mGoodsCartList directly, so the list and adapter
                // must stay in step.
                intent.putExtra("GoodsId",mGoodsCartList[position].GoodsId)
                startActivity(intent)
            }
        })

        vScrollView.setScrollViewListener(object :MyScrollView.ScrollViewListener{
            override fun onScrollChanged(scrollView: MyScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                // The tip appears once the scroll offset reaches the pixel value dip2px returns
                // for 60 and hides again when scrolled back above it.
                if (y >= MyComonFunction.dip2px(this@QjbOrderActivity,60f)){
                    vAddressDetailTip.visibility = View.VISIBLE
                }else{
                    vAddressDetailTip.visibility = View.GONE
                }
            }

        })
    }

    private fun initData() {
        // An absent extra defaults to 0, which takes the server path.
        mBuyType = intent.getIntExtra("BuyType",0)
        if (mBuyType == 0){
            MyFun.showLoadLayout(vLoadLayout)
            getQjbOrderDetail()
        }else if (mBuyType == 1) {
            // The extra is read as a JSON string holding ShipPrice, GoodsPaySum, UserObj,
            // UserAddressObj and GoodsCartObj. A missing key makes the JSONObject getters throw,
            // and nothing here catches it.
            val response = intent.getSerializableExtra("response") as String
            val jsonObj = JSONObject(response)
            mShipPrice = jsonObj.getDouble("ShipPrice")
            mGoodsPaySum = jsonObj.getDouble("GoodsPaySum")
            mUserObj = GsonUtils.fromJson(jsonObj.getString("UserObj"),User::class.java)
            val userAddressStr = jsonObj.getString("UserAddressObj")
            // An empty string means no saved address. mAddressObj then stays null and the user
            // must pick one before paying.
            if (userAddressStr != ""){
                mAddressObj = GsonUtils.fromJson(userAddressStr,UserAddress::class.java)
            }
            // A single cart object is wrapped in the list so the rest of the screen treats both
            // paths alike. insQjbOrder later reads it back as index 0.
            val goodsCart = GsonUtils.fromJson(jsonObj.getString("GoodsCartObj"),QjbGoodsCart::class.java)
            mGoodsCartList.clear()
            mGoodsCartList.add(goodsCart)

            // This path makes no request and never shows the loading layout, but resetData hides
            // it anyway.
            resetData()
        }
    }

    private fun showSelectAddressDialog() {
        val dialog = SelectAddressDialog()
        val bundle = Bundle()
        if (mAddressObj != null){
            // The current address id, when there is one, goes to the dialog. Otherwise the bundle
            // stays empty.
            bundle.putSerializable("UserAddressId",mAddressObj!!.UserAddressId)
        }
        dialog.arguments = bundle
        dialog.setDialogListener(object : SelectAddressDialog.DialogListener {
            override fun callback(obj: Any?) {
                // A null result is ignored, so the previous selection remains.
                if (obj != null){
                    mAddressObj = obj as UserAddress
                    resetAddress()
                }
            }
        })
        dialog.show(supportFragmentManager, "SelectAddress")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {//返回
                finish()
            }
            R.id.vSelectAddressBtn -> {//收货地址dialog
                showSelectAddressDialog()
            }

            R.id.vSureBtn -> {//去支付
                // This guard is the only thing that keeps the !! on mAddressObj in insQjbOrder
                // from failing.
                if (mAddressObj == null){
                    Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show()
                    return
                }
                val builder = AlertDialog.Builder(this)
                builder.setTitle("确认兑换")     //设置标题
                builder.setMessage("点击确定兑换商品")      //设置提示内容
                builder.setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()    //取消弹出框
                }
                // The order is submitted only from this button. setCancelable(false) stops back
                // presses and outside taps from dismissing the dialog.
                builder.setPositiveButton("确定") { _, _ ->
                    insQjbOrder()
                }
                builder.setCancelable(false)
                builder.show()
            }
        }
    }

    private fun resetAddress(){
        if (mAddressObj != null) {
            vNameText.text = mAddressObj!!.Name
            vOrderPhoneText.text = mAddressObj!!.Phone
            // The address line joins Address and DoorNumber with no separator. The same text fills
            // the tip shown after scrolling.
            vAddressDetailText.text = mAddressObj!!.Address + mAddressObj!!.DoorNumber
            vAddressDetailTip.text = mAddressObj!!.Address + mAddressObj!!.DoorNumber
        } else {
            // In the null case only the name label changes, and the phone and address views keep
            // whatever they held.
            vNameText.text = "请选择收货地址"
        }
    }

    private fun resetData(){
        MyFun.hideLoadLayout(vLoadLayout)

        resetAddress()

        vGoodsPriceText.text = mGoodsPaySum.toString() + "积分"
        vMyIntegralText.text = mUserObj.Integral.toString() + "积分"
        vUseIntegralText.text = "-" + mGoodsPaySum.toString() + "积分"

        // Remaining points are Integral minus the pay sum, for example 500 - 120.0 gives 380.0.
        // The result is not clamped, so a shortfall shows as a negative number.
        vLeaveIntegralText.text = (mUserObj.Integral - mGoodsPaySum).toString() + "积分"

        // Exact comparison with 0.0, so any nonzero ship price, however small, shows the pay-type
        // layout.
        if (mShipPrice == 0.toDouble()){
            vPayTypeLayout.visibility = View.GONE
            vShipPriceText.text = "免运费"
        }else{
            vPayTypeLayout.visibility = View.VISIBLE
            vShipPriceText.text = "￥" + mShipPrice.toString()
        }

        // Sums BuyCount over every entry, for example counts 2 and 3 give "(5件商品)".
        var buyCount = 0
        for (i in 0 until mGoodsCartList.size){
            buyCount += mGoodsCartList[i].BuyCount
        }
        vGoodsCountText.text = "(" + buyCount.toString() + "件商品)"
        vPaySumText.text = "支付："+mGoodsPaySum + "积分"
        mGoodsCartAdapter.notifyDataSetChanged()
    }

    /**
     * Sends a POST with no body. All parameters are encoded into the URL by getUrl.
     */
    private fun getQjbOrderDetail() {
        val params = HashMap<String, String>()
        params["c"] = "EwangBk"
        params["a"] = "getQjbOrderDetail"
        params["UserId"] = MyApplication.mUserId.toString()
        val url: String = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("HJK-LOG", url)

        val request = JsonObjectRequest(Request.Method.POST,
            url,
            null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(jsonObject: JSONObject) {
                    try {
                        // The loading layout is hidden on any parsed response, including a server
                        // error.
                        MyFun.hideLoadLayout(vLoadLayout)
                        val error = jsonObject.getString("error").toInt()
                        val errorname = jsonObject.getString("errorname")
                        // Zero means success. Any other code is shown in a toast as the number
                        // followed by errorname.
                        if (error == 0) {
                            mUserObj =
                                GsonUtils.fromJson(jsonObject.getString("UserObj"), User::class.java)

                            val userAddressStr = jsonObject.getString("AddressObj")
                            if (userAddressStr != ""){
                                mAddressObj = GsonUtils.fromJson(userAddressStr,UserAddress::class.java)
                            }

                            // A TypeToken keeps the generic element type so Gson builds
                            // QjbGoodsCart objects instead of maps.
                            val goodsCartList: List<QjbGoodsCart> = GsonUtils.fromJson(
                                jsonObject.getString("GoodsCartList"),
                                object : TypeToken<List<QjbGoodsCart>>() {}.type
                            )
                            mGoodsCartList.clear()
                            mGoodsCartList.addAll(goodsCartList)
                            mGoodsPaySum = jsonObject.getDouble("GoodsPaySum")
                            mShipPrice = jsonObject.getDouble("ShipPrice")
                            resetData()
                        } else {
                            Toast.makeText(this@QjbOrderActivity,
                                error.toString() + errorname,
                                Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        // A missing key is only printed. The screen then keeps whatever values it
                        // had before.
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    Toast.makeText(this@QjbOrderActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            })

        // A 20-second timeout, one retry and a backoff multiplier of 1.0, so the retry uses the
        // same timeout.
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            1,  //默认最大尝试次数
            1.0f)
        MyApplication.getHttpQueues().add(request)
    }

    private fun insQjbOrder(){

        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "insQjbOrder"
        params["UserId"] = MyApplication.mUserId.toString()
        // Safe to dereference only because onClick returns early when no address is selected.
        params["UserAddressId"] = mAddressObj!!.UserAddressId.toString()

        // BuyType 1 sends the item fields from the sole list entry. BuyType 0 sends only the user
        // and address ids.
        if (mBuyType == 1){
            val goodsCart = mGoodsCartList[0]
            params["GoodsId"] = goodsCart.GoodsId.toString()
            params["BuyCount"] = goodsCart.BuyCount.toString()
            params["GoodsAttrIds"] = goodsCart.GoodsAttrIds.toString()
        }

        val url: String = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("HJK-LOG", url)
        // Dismissed in both the success and error listeners, so each outcome clears it.
        mLoadingDialog.show()
        val request = JsonObjectRequest(Request.Method.POST,
            url,
            null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(jsonObject: JSONObject) {
                    mLoadingDialog.dismiss()
                    try {
                        val error = jsonObject.getString("error").toInt()
                        val errorname = jsonObject.getString("errorname")
                        if (error == 0) {
                            val pmPay = jsonObject.getInt("Pm_Pay")
                            // A Pm_Pay of 0 hands the parsed WeiXinPay object to WxUitl.pay and
                            // leaves this screen open. Closing it is left to handleBusEvent.
                            if (pmPay == 0){
                                val weiXinPay: WeiXinPay = GsonUtils.fromJson(
                                    jsonObject.getString("WeiXinPayObj"),
                                    WeiXinPay::class.java)
                                WxUitl.pay(weiXinPay)
                            }else{
                                Toast.makeText(this@QjbOrderActivity, "购买成功", Toast.LENGTH_SHORT).show()
                                val ktFun = MyKtFun()
                                // The count request is asynchronous, so its callback may run after
                                // finish. It only posts bus events and touches no views.
                                ktFun.getQjbGoodsCartCount(this@QjbOrderActivity,object : MyKtFun.OnCallback{
                                    override fun callback(obj: Any) {
                                        EventBus.getDefault().post(BusEvent(100045, obj))
                                        EventBus.getDefault().post(BusEvent(28))
                                    }

                                    override fun callback() {
                                    }

                                })
                                EventBus.getDefault().post(BusEvent(9))
                                val intent = Intent(this@QjbOrderActivity,QjbOrderDetailActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            Toast.makeText(this@QjbOrderActivity,
                                error.toString() + errorname,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(this@QjbOrderActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            })

        // Zero retries, so a slow response does not make Volley send the order a second time.
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            0,  //默认最大尝试次数
            1.0f)
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Delivered on the main thread, so it can show toasts and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {
        // Only act 3 is handled. Every other event reaches here and is ignored.
        when(busEvent.act){
            3 -> {//支付成功
                Toast.makeText(activity(this), "购买成功", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this,QjbOrderListActivity::class.java))
                finish()
                // The cart count request starts after finish and only reposts its result as a bus
                // event.
                val ktFun = MyKtFun()
                ktFun.getQjbGoodsCartCount(activity(this)!!,object : MyKtFun.OnCallback{
                    override fun callback(obj: Any) {
                        EventBus.getDefault().post(BusEvent(100045, obj))
                    }

                    override fun callback() {
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds each QjbGoodsCart to one row of item_qjb_order_goods through the base adapter's holder
     * helpers.
     */
    class QjbGoodsCartAdapter(context: Context,data:List<QjbGoodsCart>) : BaseRecyclerAdapter<QjbGoodsCart>(context, data) {
        val context = context
        val data = data

        override fun bindData(
            holder: RecyclerViewHolder,
            position: Int,
            goodsCart: QjbGoodsCart
        ) {
            // The image path is appended to a fixed base address. A blank placeholder shows until
            // Glide loads it.
            Glide.with(context).load("https://shop.example//qjb/" + goodsCart.GoodsOrigImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(holder.getView(R.id.vGoodsImg) as ImageView)
            // The count gets an "x" prefix, and the price comes from PresentPrice with a "￥"
            // prefix.
            holder.setText(R.id.vNameText,goodsCart.GoodsName).setText(R.id.vCountText,"x"+goodsCart.BuyCount.toString()).setText(R.id.vIntegralText,"￥"+goodsCart.PresentPrice.toString()).setText(R.id.vFormatText,goodsCart.AttrName.toString())
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_qjb_order_goods
        }
    }

}
