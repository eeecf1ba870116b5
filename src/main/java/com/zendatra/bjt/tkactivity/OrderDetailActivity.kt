/*
 * Loads one order from the server by the integer OrderId extra, fills a detail screen with its
 * goods, prices, delivery, rider, address and status, and shows only the action buttons that fit
 * the order's Status and Pm_Pay values. Every server call follows the same pattern: build a
 * parameter map, turn it into a URL with MyComonFunction.getUrl, queue a Volley POST with a null
 * body, check the response's "error" field, and toast errorname when it is non-zero. Order state
 * lives in mOrderObj, which each successful getOrderDetail replaces before initData redraws the
 * screen. A Handler drives a once-a-second payment countdown for unpaid orders. EventBus events
 * can close the screen or trigger a reload.
 */
package com.zendatra.bjt.tkactivity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps2d.model.LatLng
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.entity.OrderGoods
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.ewactivity.EwHomeActivity
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.tkdialog.SelectPhoneDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the click listener for every action view, so onClick dispatches on the view
 * id.
 */
class OrderDetailActivity : BaseActivity(),View.OnClickListener{
    /**
     * Cleared and refilled in place by initData rather than reassigned, so it stays the same list
     * object that was handed to the adapter at construction.
     */
    private var mOrderGoodsList = ArrayList<OrderGoods>()
    private lateinit var mOrderGoodsAdapter : OrderDetailAdapter
    /**
     * Falls back to 0 when the launching Intent has no "OrderId" extra, and that 0 is still sent
     * with every request.
     */
    private var mOrderId : Int = 0//订单ID
    private lateinit var mLoadingRedDialog : LoadingRedDialog
    /**
     * Request code passed to requestPermissions for the location and phone-state group;
     * onRequestPermissionsResult tells it apart from code 1, which phone() uses for CALL_PHONE.
     */
    private val BAIDU_READ_PHONE_STATE =100//定位权限请求
    /**
     * Starts as an empty Order so click handlers that read ShopObj, RiderObj or Pm_Tui before the
     * first response get default values rather than an uninitialised field.
     */
    private var mOrderObj : Order = Order()
    /**
     * Assigned in initEvent; initData, the countdown callback and onDestroy all use it, so
     * initEvent must run before any of them.
     */
    private lateinit var mHandle : Handler
    private var mLatLng : LatLng? = null
    private var mDestroy : Boolean = false
    /**
     * Number for the next call; it is set before phone() and read again in
     * onRequestPermissionsResult once the call permission is granted.
     */
    private var mPhone : String ="";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail_1)
        SystemUtil.setStatusBarTransparent(this)
        // initView has to come first because it creates mOrderGoodsAdapter, which initEvent uses.
        // It also starts the order request, whose response reaches initData and posts to mHandle,
        // so initEvent must have run by then.
        initView(savedInstanceState)
        initEvent()
        // Paired with the unregister in onDestroy; without it handleBusEvent would never receive
        // events.
        EventBus.getDefault().register(this)
    }
    fun initView(savedInstanceState : Bundle?)
    {
        mOrderId = intent.getIntExtra("OrderId",0)
        mLoadingRedDialog = LoadingRedDialog(this)
        mOrderGoodsAdapter = OrderDetailAdapter(this,mOrderGoodsList);
        var rv : RecyclerView = findViewById<RecyclerView>(R.id.vGoodsRv)
        rv.adapter = mOrderGoodsAdapter
        findViewById<RelativeLayout>(R.id.vToolbar).setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)
        // The loading layout stays visible until a response reaches getOrderDetail's success
        // listener, which hides it.
        MyFun.showLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
        getOrderDetail()
    }
    fun initEvent(){
        findViewById<ImageView>(R.id.vShopPhoneBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vOnceBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vPayOrderBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vCancelOrderBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vUpdOrderBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.vRiderPhoneBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vShopName).setOnClickListener(this)
        findViewById<TextView>(R.id.vOrderStatusTip).setOnClickListener(this)
        findViewById<TextView>(R.id.vCuiBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vTuiBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vSureOrderBtn).setOnClickListener(this)
        mOrderGoodsAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            // Every goods row opens the merchant screen for this order's shop, with the tapped
            // row's GoodsId; position indexes mOrderGoodsList, the adapter's own data.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var intent = Intent(this@OrderDetailActivity
                , MerchantActivity::class.java)
                intent.putExtra("ShopId",mOrderObj.ShopId)
                intent.putExtra("GoodsId",mOrderGoodsList[position].GoodsId)
                startActivity(intent)
            }
        })
        // Countdown tick: only runs while the order is unpaid (Pm_Pay == 0), and only keeps going
        // up to 900 seconds after AddTime, which is compared against the clock in whole seconds.
        mHandle = Handler(Handler.Callback { msg:Message->
            if(mOrderObj.Pm_Pay == 0){
                var nowTime = System.currentTimeMillis()/1000
                // Example: AddTime 1000 gives finalTime 1900; at nowTime 1300 the text is built
                // from 1300 and 1900 and another tick is queued, and at 1901 the text is cleared
                // and no tick follows.
                var finalTime = mOrderObj.AddTime.toLong() + 60*15
                if(nowTime <= finalTime){
                    findViewById<TextView>(R.id.vTimeText).setText(MyFun.getTimeExpend(nowTime,finalTime))
                    // The next tick comes a second later, until one of the branches above stops
                    // posting.
                    mHandle.sendEmptyMessageDelayed(0,1000)
                }else{
                    // Past the deadline the timer text is blanked and nothing more is posted,
                    // which ends the chain.
                    findViewById<TextView>(R.id.vTimeText).setText("")
                }
            }

            // Returning true marks each message as handled, so no other handling of it follows.
            return@Callback true
        })
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
    }
    private fun resetBtn()
    {
        findViewById<TextView>(R.id.vOnceBtn).visibility = View.GONE
        findViewById<TextView>(R.id.vCancelOrderBtn).visibility = View.GONE
        findViewById<TextView>(R.id.vPayOrderBtn).visibility = View.GONE
        findViewById<TextView>(R.id.vUpdOrderBtn).visibility = View.GONE
        findViewById<TextView>(R.id.vCuiBtn).visibility = View.GONE
        findViewById<TextView>(R.id.vTuiBtn).visibility = View.GONE
        findViewById<TextView>(R.id.vSureOrderBtn).visibility = View.GONE

    }
    private fun initData(){
        // Copies the fresh goods into the shared list before notifying the adapter, so the rows
        // reflect only this response.
        mOrderGoodsList.clear()
        mOrderGoodsList.addAll(mOrderObj.GoodsList)
        mOrderGoodsAdapter.notifyDataSetChanged()
        //是否向付款倒计时
        var nowTime = System.currentTimeMillis()/1000
        var finalTime = mOrderObj.AddTime.toLong() + 60*15
        // Starts the countdown right away, with delay 0, only when the order is unpaid and the
        // 900-second window is still open; otherwise the timer text is left as it is.
        if(mOrderObj.Pm_Pay == 0 && nowTime < finalTime ){
            mHandle.sendEmptyMessageDelayed(0,0)
        }
        findViewById<TextView>(R.id.vShopName).setText(mOrderObj.ShopName)
        // The lunch row is hidden only when the price is exactly 0.0; any other value is shown
        // with Double.toString, so 2.0 appears as "￥2.0".
        if(mOrderObj.LunchPrice == 0.0){
            findViewById<RelativeLayout>(R.id.vLunchLayout).visibility = View.GONE
        }
        else{
            findViewById<RelativeLayout>(R.id.vLunchLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vLunchPriceText).setText("￥"+mOrderObj.LunchPrice.toString())
        }
        // A zero delivery price shows a free-delivery label instead of "￥0.0".
        if(mOrderObj.PeiSongPrice != 0.0) {
            findViewById<TextView>(R.id.vPeiSongPriceText).setText("￥"+mOrderObj.PeiSongPrice.toString())
        }else{
            findViewById<TextView>(R.id.vPeiSongPriceText).setText("免配送费")
        }
        if(mOrderObj.CouponPrice == 0.0){
            findViewById<LinearLayout>(R.id.vCouponLayout).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.vCouponLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vCouponPriceText).setText("￥"+mOrderObj.CouponPrice.toString())
        }
        // Only PeiSongType 0 can show a rider. Within it, RiderId 0 hides both the rider row and
        // the contact row; otherwise the rider's name is shown and the contact row becomes
        // visible.
        if(mOrderObj.PeiSongType == 0){
            findViewById<TextView>(R.id.vPeiSongTypeText).setText("吧唧兔配送")
            findViewById<RelativeLayout>(R.id.vRiderLayout).visibility = View.VISIBLE
            if(mOrderObj.RiderId == 0){
                findViewById<RelativeLayout>(R.id.vRiderLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vContactRiderLayout).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.vRiderNameText).setText(mOrderObj.RiderObj.Name)
                findViewById<LinearLayout>(R.id.vContactRiderLayout).visibility = View.VISIBLE
            }
        }else{
            findViewById<TextView>(R.id.vPeiSongTypeText).setText("商家自配")
            findViewById<RelativeLayout>(R.id.vRiderLayout).visibility = View.GONE
        }
        // An empty YuPeiSongTime means immediate delivery; any other value is shown after a
        // fixed-time label.
        if(mOrderObj.YuPeiSongTime == ""){
            findViewById<TextView>(R.id.vYuPeiSongTimeText).setText("立即配送")
        }else{
            findViewById<TextView>(R.id.vYuPeiSongTimeText).setText("指定时间  "+mOrderObj.YuPeiSongTime)
        }
        findViewById<TextView>(R.id.vPriceText).setText("￥"+mOrderObj.FianlPrice.toString())
        findViewById<TextView>(R.id.vAddTimeText).setText(mOrderObj.AddTimeStr)
        findViewById<TextView>(R.id.vOrderNoText).setText(mOrderObj.OrderNo)
        var sexStr = ""
        // Sex 0 and 1 map to the two forms of address; any other value leaves sexStr empty, giving
        // text such as "Name()  phone".
        if(mOrderObj.Sex == 0){
            sexStr = "先生"
        }else if(mOrderObj.Sex ==1){
            sexStr = "女士"
        }
        var ktFun = MyKtFun()
        var addressStr = ktFun.getAddressStr(mOrderObj.SchoolObj,mOrderObj.FloorObj,mOrderObj.StoreyObj)
        findViewById<TextView>(R.id.vAddressOtherStr).setText(mOrderObj.UserName+"("+sexStr+")  "+mOrderObj.Phone)
        // The address line is the combined location string from getAddressStr followed by the
        // free-text AddressStr in parentheses.
        findViewById<TextView>(R.id.vAddressDetailStr).setText(addressStr+"("+mOrderObj.AddressStr+")")
        findViewById<TextView>(R.id.vOrderStatusTip).setText(mOrderObj.StatusTip)
        findViewById<CardView>(R.id.vPayTipCard).visibility = View.GONE
        // Buttons are reset after the pay card is hidden and before the status checks, so a reload
        // never keeps buttons from an earlier status.
        resetBtn()
        // The payment-method row is shown only for paid orders (Pm_Pay != 0).
        if(mOrderObj.Pm_Pay == 0){
            findViewById<RelativeLayout>(R.id.vPayTypeLayout).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.vPayTypeLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vPayTypeText).setText(mOrderObj.PayTypeTip)
        }
        // Status -1 and 6 share one layout: the cancel reason replaces the status tip, the pay
        // card stays hidden and only the reorder button is offered, even when Pm_Pay is 0.
        if(mOrderObj.Status == -1 || mOrderObj.Status == 6){
            findViewById<TextView>(R.id.vOrderStatusTipText).setText(mOrderObj.CancelTypeTip)
            findViewById<TextView>(R.id.vOrderStatusChildTipText).visibility = View.GONE
            findViewById<CardView>(R.id.vPayTipCard).visibility = View.GONE
            findViewById<TextView>(R.id.vOnceBtn).visibility = View.VISIBLE
        }else{
            // For other statuses the checks add up. An unpaid Status 0 order, for example, shows
            // the pay card and pay button plus the cancel and edit buttons.
            if(mOrderObj.Pm_Pay == 0){
                findViewById<CardView>(R.id.vPayTipCard).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vPayOrderBtn).visibility = View.VISIBLE
            }
            if(mOrderObj.Status == 0)
            {
                findViewById<TextView>(R.id.vCancelOrderBtn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vUpdOrderBtn).visibility = View.VISIBLE
            }
            // Statuses 1 to 4 offer the reminder and refund buttons; status 5 offers the reminder
            // and confirm buttons instead. Any status outside -1 to 6 shows no status-specific
            // button.
            if(mOrderObj.Status == 1 || mOrderObj.Status == 2 ||
                mOrderObj.Status == 3|| mOrderObj.Status == 4)
            {
                findViewById<TextView>(R.id.vCuiBtn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vTuiBtn).visibility = View.VISIBLE
            }
            if(mOrderObj.Status == 5)
            {
                findViewById<TextView>(R.id.vCuiBtn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vSureOrderBtn).visibility = View.VISIBLE
            }
        }
    }
    //获取订单详情
    private fun getOrderDetail(){
        // Parameters "c", "a", UserId and OrderId go only into the URL built by getUrl; the JSON
        // body is null.
        var map :HashMap<String,String> = HashMap()
        map.put("c","take")
        map.put("a","getOrderDetail")
        map.put("UserId",MyApplication.mUserId.toString())
        map.put("OrderId",mOrderId.toString())
        var url : String=  MyComonFunction.getUrl(map)
        Log.i("hjk_log",url)
        var jr = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                MyFun.hideLoadLayout(findViewById(R.id.vLoadLayout))
                mLoadingRedDialog.dismiss()
                // The load layout is hidden and the dialog dismissed before parsing, so they close
                // whether or not the response turns out to be valid.
                try {
                    // A missing "error", "errorname" or "OrderObj" key throws JSONException, which
                    // is caught and printed, so the screen keeps its previous content.
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if(error != 0){
                        Toast.makeText(this,error.toString()+errorname,Toast.LENGTH_SHORT).show()
                    }
                    else{
                        // The whole Order is replaced rather than merged, and initData then
                        // redraws every field from it.
                        mOrderObj = GsonUtils.fromJson(response.getString("OrderObj"),Order::class.java)
                        initData()
                    }
                }catch (e : JSONException){
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                // On a network failure the dialog is dismissed and a toast shown. mOrderObj is
                // left unchanged.
                mLoadingRedDialog.dismiss()
                Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
            })
        // Volley's DefaultRetryPolicy with a 20000 ms timeout, 1 retry and backoff multiplier 1:
        // the retry gets 20000 + 20000 × 1 = 40000 ms.
        jr.retryPolicy = DefaultRetryPolicy(20000, 1, 1f);
        MyApplication.getHttpQueues().add(jr);
    }
    //用户催单
    private fun userOrderCuiDan(){
        // Sends a reminder for mOrderId. A success only shows a toast; nothing on screen is
        // reloaded.
        var map :HashMap<String,String> = HashMap()
        map.put("c","ewangBk")
        map.put("a","userOrderCuiDan")
        map.put("UserId",MyApplication.mUserId.toString())
        map.put("OrderId",mOrderId.toString())
        var url : String=  MyComonFunction.getUrl(map)
        Log.i("HJK-LOG",url)
        var jr = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                mLoadingRedDialog.dismiss()
                try {
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if(error != 0){
                        Toast.makeText(this,error.toString()+errorname,Toast.LENGTH_SHORT).show()
                    }
                    else{
                        Toast.makeText(this,"已发送催单",Toast.LENGTH_SHORT).show()
                    }
                }catch (e : JSONException){
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
            })
        jr.retryPolicy = DefaultRetryPolicy(20000, 1, 1f);
        MyApplication.getHttpQueues().add(jr);
    }
    //取消订单
    private fun cancelOrder(){
        // The caller shows mLoadingRedDialog before this runs; every listener below dismisses it.
        var map :HashMap<String,String> = HashMap()
        map.put("c","ewangBk")
        map.put("a","cancelOrder")
        map.put("UserId",MyApplication.mUserId.toString())
        map.put("OrderId",mOrderId.toString())
        var url : String=  MyComonFunction.getUrl(map)
        Log.i("HJK-LOG",url)
        var jr = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                mLoadingRedDialog.dismiss()
                try {
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if(error != 0){
                        Toast.makeText(this,error.toString()+errorname,Toast.LENGTH_SHORT).show()
                    }
                    else{
                        // After a successful cancel, the event with code 11 and this order's id is
                        // posted, and the order is reloaded with the dialog shown again so the
                        // buttons switch to the cancelled layout.
                        Toast.makeText(this,"已取消订单",Toast.LENGTH_SHORT).show()
                        postEvent(11,mOrderId)
                        mLoadingRedDialog.show()
                        getOrderDetail()
                    }
                }catch (e : JSONException){
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
            })
        jr.retryPolicy = DefaultRetryPolicy(20000, 1, 1f);
        MyApplication.getHttpQueues().add(jr);
    }
    //确认收货
    private fun sureOrder(){
        // Confirms the order; on success it shows the dialog again, reloads the order and posts
        // event 11 with mOrderId, the same steps as a successful cancel.
        var map :HashMap<String,String> = HashMap()
        map.put("c","ewangBk")
        map.put("a","sureOrder")
        map.put("UserId",MyApplication.mUserId.toString())
        map.put("OrderId",mOrderId.toString())
        var url : String=  MyComonFunction.getUrl(map)
        Log.i("HJK-LOG",url)
        var jr = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                mLoadingRedDialog.dismiss()
                try {
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if(error != 0){
                        Toast.makeText(this,error.toString()+errorname,Toast.LENGTH_SHORT).show()
                    }
                    else{
                        Toast.makeText(this,"确认成功",Toast.LENGTH_SHORT).show()
                        mLoadingRedDialog.show()
                        getOrderDetail()
                        postEvent(11,mOrderId)
                    }
                }catch (e : JSONException){
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
            })
        jr.retryPolicy = DefaultRetryPolicy(20000, 1, 1f);
        MyApplication.getHttpQueues().add(jr);
    }
    //再来一单
    private fun onceOrder(orderId:Int){
        // Asks the server to reorder orderId; the response's ShopObj decides which screen opens
        // with ShowCart set to 1.
        var map :HashMap<String,String> = HashMap()
        map.put("c","ewangBk")
        map.put("a","onceOrder")
        map.put("UserId",MyApplication.mUserId.toString())
        map.put("OrderId",orderId.toString())
        var url : String=  MyComonFunction.getUrl(map)
        Log.i("HJK-LOG",url)
        var jr = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                mLoadingRedDialog.dismiss()
                try {
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if(error != 0){
                        Toast.makeText(this,error.toString()+errorname,Toast.LENGTH_SHORT).show()
                    }
                    else{
                        var shopObj = GsonUtils.fromJson(response.getString("ShopObj"),Shop::class.java)
                        // ShopType 0 opens the merchant screen for that ShopId; any other ShopType
                        // opens EwHomeActivity with no shop id.
                        if(shopObj.ShopType == 0){
                            var intent = Intent(this,MerchantActivity::class.java)
                            intent.putExtra("ShopId",shopObj.ShopId)
                            intent.putExtra("ShowCart",1)
                            startActivity(intent)
                        }else{
                            var intent = Intent(this,EwHomeActivity::class.java)
                            intent.putExtra("ShowCart",1)
                            startActivity(intent)
                        }
                        // Posted on the default bus only after a successful reorder, once the next
                        // screen has been started.
                        EventBus.getDefault().post(BusEvent(21))
                    }
                }catch (e : JSONException){
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
            })
        jr.retryPolicy = DefaultRetryPolicy(20000, 1, 1f);
        MyApplication.getHttpQueues().add(jr);
    }
    /**
     * 请求定位和读取手机状态的权限
     */
    private fun showContacts() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
            Log.i("hjk_log","进来了")
        } else {
            Toast.makeText(applicationContext, "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE), BAIDU_READ_PHONE_STATE)
        }
    }

    /***
     * 在请求运行时权限后，回调结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 comes from phone(). Only the first result is checked because exactly one
        // permission was requested there, and on grant the stored mPhone is dialled.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) //允许权限，调用打电话
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone)))
            else {
                Toast.makeText(activity(this),"请在应用管理中打开打电话访问权限！",Toast.LENGTH_LONG).show()
            }
        }
        // Code 100 is BAIDU_READ_PHONE_STATE. Here too only the first grant result, the
        // coarse-location one, decides whether the order is fetched again.
        if (requestCode == BAIDU_READ_PHONE_STATE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {//允许权限
                getOrderDetail()
            }
            else {
                Toast.makeText(activity(this),"请在应用管理中打开打电话访问权限！",Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDestroy = true
        // Removes every pending countdown tick so the Handler no longer touches this activity's
        // views once it is destroyed.
        mHandle.removeCallbacksAndMessages(null)
        // Undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**动态申请拨打电话权限  */
    private fun phone() {
        // Without CALL_PHONE it only asks for it with request code 1, and the call then happens in
        // onRequestPermissionsResult. With the permission it dials mPhone at once through
        // ACTION_CALL.
        if (ContextCompat.checkSelfPermission(activity(this)!!, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//判断如果没有授权
            ActivityCompat.requestPermissions(activity(this)!!, arrayOf(Manifest.permission.CALL_PHONE), 1) //没有权限,申请权限
        } else startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone)))
    }
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when(v?.id){
            R.id.vOnceBtn -> {
                mLoadingRedDialog.show()
                onceOrder(mOrderId)
            }
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vShopPhoneBtn ->{
                // Empty entries are dropped, so an empty PhoneStr gives an empty list and the
                // no-phone message.
                var phoneList = mOrderObj.ShopObj.PhoneStr.split(",").filter { it.isNotEmpty() }
                if(phoneList.size == 1)
                {//拨打电话
                    // The single remaining number is dialled here.
                    mPhone = phoneList[0];
                    phone();
                }else if(phoneList.size > 1){
                    // Two or more numbers are handed to SelectPhoneDialog under the "PhoneList"
                    // key so the user can pick one; for example, "111,,222" gives two entries.
                    var dia1 = SelectPhoneDialog()
                    var bundle = Bundle()
                    bundle.putStringArrayList("PhoneList",phoneList as ArrayList<String>)
                    dia1.setArguments(bundle)
                    dia1.show(supportFragmentManager,"SelectPhoneDialog")
                }else{
                    Toast.makeText(this,"该商家没有留下电话",Toast.LENGTH_SHORT).show()
                }
            }
            R.id.vShopName -> {
                // ShopType 0 opens the merchant screen for this order's ShopId, ShopType 1 opens
                // EwHomeActivity, and any other value does nothing.
                if(mOrderObj.ShopObj.ShopType == 0)
                {
                    var intent = Intent(this, MerchantActivity::class.java)
                    intent.putExtra("ShopId",mOrderObj.ShopId)
                    startActivity(intent)
                }else if(mOrderObj.ShopObj.ShopType == 1){
                    startActivity(Intent(this, EwHomeActivity::class.java))
                }
            }
            R.id.vPayOrderBtn -> {
                var intent = Intent(this,PayActivity::class.java)
                intent.putExtra("OrderId",mOrderId)
                startActivity(intent)
            }
            R.id.vCancelOrderBtn ->{
                // Cancelling needs a confirmation: only the positive button shows the loading
                // dialog and calls cancelOrder, and the negative button just closes the dialog.
                var builder = AlertDialog.Builder(activity(this)!!)
                builder.setTitle("提示");
                builder.setMessage("您确定取消订单?")
                builder.setPositiveButton("确定", object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        mLoadingRedDialog.show()
                        cancelOrder()
                    }
                })
                builder.setNegativeButton("取消",object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                })
                var dia = builder.create()
                dia.show()
            }
            R.id.vUpdOrderBtn ->{
                var intent = Intent(this,EditOrderActivity::class.java)
                intent.putExtra("OrderId",mOrderId)
                startActivity(intent)
            }
            R.id.vRiderPhoneBtn ->{
                mPhone = mOrderObj.RiderObj.Phone
                phone()
            }
            R.id.vCuiBtn -> {
                var builder = AlertDialog.Builder(activity(this)!!)
                builder.setTitle("提示");
                builder.setMessage("您确定催单?")
                builder.setPositiveButton("确定", object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        mLoadingRedDialog.show()
                        userOrderCuiDan()
                    }
                })
                builder.setNegativeButton("取消",object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                })
                var dia = builder.create()
                dia.show()
            }
            R.id.vTuiBtn ->{
                // Pm_Tui == 1 stops a second refund request: a toast is shown and the refund
                // screen is not opened.
                if(mOrderObj.Pm_Tui == 1){
                    Toast.makeText(this,"您正在申请退款中",Toast.LENGTH_SHORT).show()
                    return
                }
                var intent = Intent(this,OrderTuiActivity::class.java)
                intent.putExtra("OrderId",mOrderId)
                startActivity(intent)
            }
            R.id.vSureOrderBtn -> {
                var builder = AlertDialog.Builder(activity(this)!!)
                builder.setTitle("提示");
                builder.setMessage("您确定取餐?")
                // The positive button shows the loading dialog and calls sureOrder; the negative
                // button only closes the prompt.
                builder.setPositiveButton("确定", object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        mLoadingRedDialog.show()
                        sureOrder()
                    }
                })
                builder.setNegativeButton("取消",object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                })
                builder.show()
            }
            R.id.vOrderStatusTip ->{
                MyKtFun().showOrderTimeDialog(this,mOrderId)
            }
        }
    }
    //接受EventBus消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event : BusEvent){
        // Event 3 closes the screen, event 11 reloads it only for the matching order, and event 23
        // always reloads it with the loading dialog shown; other codes are ignored.
        when(event.act){
            3 -> {
                finish()
            }
            11 ->{
                // Event 11 must carry a HashMap in obj2 whose "OrderId" value is an Int; any other
                // shape makes these casts throw.
                var hs = event.obj2 as HashMap<String,Any>
                var orderId : Int = hs["OrderId"] as Int
                if(mOrderId == orderId)
                    getOrderDetail()
            }
            23 -> {
                mLoadingRedDialog.show()
                getOrderDetail()
            }
        }
    }
    //订单商品
    class OrderDetailAdapter(val context: Context, goodsList: List<OrderGoods>) :
        BaseQuickAdapter<OrderGoods, BaseViewHolder>(goodsList) {

        /**
         * Sets the row layout used by BaseQuickAdapter for every goods item.
         */
        init {
            mLayoutResId = R.layout.item_write_order_goods
        }
        override fun convert(helper: BaseViewHolder, item: OrderGoods) {
            // Binds one goods row. The image is loaded with Glide from MainImage, and the count
            // and line total come straight from BuyCount and SumPrice.
            Glide.with(context).load(item.MainImage).into(helper.getView<ImageView>(R.id.vGoodsImage))
            helper.setText(R.id.vGoodsNameText, item.GoodsName)
                .setText(R.id.vGoodsCountText,"x"+item.BuyCount)
                .setText(R.id.TotalPriceText,"￥"+item.SumPrice)

            var vFormatTextTv = helper.getView<TextView>(R.id.vFormatText)
            // The format line joins GoodsFormatName and AttrName with "+" when both are non-empty,
            // so "Large" and "Ice" give "Large+Ice". Either one alone is shown by itself, and the
            // line is hidden when both are empty.
            if(item.AttrName == "" && item.GoodsFormatName == ""){
                vFormatTextTv.visibility = View.GONE
            }else {
                vFormatTextTv.visibility = View.VISIBLE
                vFormatTextTv.text = item.GoodsFormatName
                if(item.AttrName != ""){
                    if(vFormatTextTv.text.toString() != ""){
                        vFormatTextTv.text = vFormatTextTv.text.toString()+"+"+item.AttrName
                    }
                    else
                        vFormatTextTv.text = item.AttrName
                }

            }
            var vOriginTextTv = helper.getView<TextView>(R.id.vOriginText)
            // The original price is the unit OriginPrice times BuyCount; for example, 4.5 × 2
            // shows "￥9.0".
            vOriginTextTv.setText("￥"+item.OriginPrice*item.BuyCount)
            if(item.Pm_Sale == 1) {
                vOriginTextTv.visibility = View.VISIBLE
                // The strike-through flag is added with a bitwise or and never cleared. Rows
                // without Pm_Sale == 1 hide the view, so a recycled view that still carries the
                // flag never shows it.
                vOriginTextTv.paint.flags = vOriginTextTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            else
                vOriginTextTv.visibility = View.GONE
        }
    }
}
