/*
 * Builds an order-confirmation screen for one shop. It takes the shop id and coordinates from the
 * launching Intent, asks the server to price the cart through writeOrder, and initData draws the
 * returned address, shop, cart and delivery time. Each user choice of address, coupon, delivery
 * time or note only updates a field and calls writeOrder again, so every total on screen comes
 * from the latest response. The confirm button calls insOrder, which sends the same choices, opens
 * PayActivity with the returned order id, posts bus events and closes the screen. The EventBus
 * registration lasts from onCreate to onDestroy, so other screens can close this one.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DistanceResult
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Address
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Coupon
import com.zendatra.bjt.entity.GoodsCart
import com.zendatra.bjt.entity.PeiSongTime
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.tkdialog.SelectAddressDialog
import com.zendatra.bjt.tkdialog.SelectCouponDialog
import com.zendatra.bjt.tkdialog.SelectPeiSongTimeDialog
import com.zendatra.bjt.util.GsonUtils

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_write_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener, so every view registered in initEvent is handled by the view-id
 * switch in onClick.
 */
class WriteOrderActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mDistanceResult: DistanceResult
    /**
     * Stays 0 when the Intent has no "ShopId" extra. It is sent as ShopId by writeOrder and
     * insOrder and passed to all three selection dialogs.
     */
    private var mShopId: Int = 0       //店铺Id
    /**
     * writeOrder sends this object's AddressId and, on success, replaces the object with the
     * server's AddressObj. initData treats an AddressId of 0 as no address chosen.
     */
    private var mAddressObj = Address()  //地址数据对象
    /**
     * Its UserCouponId goes into both requests. initData shows an id of 0 as "no coupon selected".
     */
    private var mCouponObj = Coupon()   //优惠券数据对象
    private var mShopObj = Shop()        //店铺对象
    private var mCartObj = Cart()        //购物车对象

    /**
     * Note text returned by AddOrderBeiZhuActivity. Only insOrder sends it to the server. An empty
     * string makes initData show the grey placeholder.
     */
    private var mBeiZhu = ""
    private var isSelectAddress = false
    private var isSelectCoupon = false
    private var isFirstLoad = true
    /**
     * On each writeOrder response in which the current choice has Id 0, this is set to the same
     * object as mPeiSongTimeObj. It is then passed to the time dialog next to the current choice.
     */
    private var mOPeiSongTimeObj = PeiSongTime()   //刚进入时的配送时间对象
    /**
     * Id 0 means immediate delivery and any other Id means a chosen time slot. Only the Id-0
     * object is rebuilt from each response, so a chosen slot keeps its own text and fee.
     */
    private var mPeiSongTimeObj = PeiSongTime()   //用户选择的配送时间对象

    private lateinit var mShopLatLonPointObj: LatLonPoint   //店铺位置经纬度对象
    /**
     * The adapter is given this same list instance in initView, so initData refills the list in
     * place instead of replacing it.
     */
    private val mGoodsCartList = ArrayList<GoodsCart>()       //购物车商品数据对象
    private lateinit var mWriteOrderGoodsAdapter: WriteOrderGoodsAdapter   //商品适配器
    private lateinit var mLoadingRedDialog: LoadingRedDialog     //正在加载...

    private lateinit var mLoadingDialog: LoadingDialog

    /**
     * The order is reloaded here only while isFirstLoad is false, so the resume that follows
     * onCreate does not repeat the request onCreate already sent.
     */
    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            MyFun.showLoadLayout(findViewById(R.id.vLoadLayout))
            writeOrder()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_order)
        // Registered before any request is sent and undone in onDestroy, so handleBusEvent only
        // runs while the activity exists.
        EventBus.getDefault().register(this)
        // initView must run before writeOrder, because the response listener uses
        // mLoadingRedDialog and initData uses the adapter, and both are created there.
        initView()
        initEvent()
        // Only writeOrder's success listener hides this layout. Its error listener dismisses only
        // the red dialog.
        MyFun.showLoadLayout(findViewById(R.id.vLoadLayout))
        writeOrder()
    }

    private fun initView() {
        // Missing extras default to 0 and 0.0, so a launch without coordinates gives a LatLonPoint
        // at 0,0.
        mShopId = intent.getIntExtra("ShopId", 0)
        val lat = intent.getDoubleExtra("ShopLat", 0.0)
        val lng = intent.getDoubleExtra("ShopLng", 0.0)
        mShopLatLonPointObj = LatLonPoint(lat, lng)   //商店位置对象
        mLoadingRedDialog = LoadingRedDialog(this)   //正在加载...
        mLoadingDialog = LoadingDialog(this)

        mWriteOrderGoodsAdapter = WriteOrderGoodsAdapter(this, mGoodsCartList)
        vGoodsRv.adapter = mWriteOrderGoodsAdapter
    }

    private fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vSelectAddressLayout.setOnClickListener(this)  //显示选择地址对话框
        vPeiSongTimeBtn.setOnClickListener(this)
        vBeiZhuBtn.setOnClickListener(this)
        vSureBtn.setOnClickListener(this)
        vUserCouponLayout.setOnClickListener(this)  //显示选择优惠券对话框
    }

    /**
     * Redraws every section from the current fields without any network call. A value of exactly
     * 0.0 or an id of 0 hides the related row or shows its placeholder.
     */
    private fun initData() {
        //购物车
        mGoodsCartList.clear()
        // The list is cleared first so the cart items replace the old ones instead of being added
        // to them; notifyDataSetChanged then redraws the shared list.
        mGoodsCartList.addAll(mCartObj.GoodsCartList)
        mWriteOrderGoodsAdapter.notifyDataSetChanged()

        //午餐
        if (mCartObj.LunchPriceSum == 0.0) {
            vLunchLayout.visibility = View.GONE
        } else {
            vLunchLayout.visibility = View.VISIBLE
            vLunchText.text = "￥" + mCartObj.LunchPriceSum.toString()
        }

        //备注
        if (mBeiZhu == "") {
            // An empty note shows the placeholder in the light text colour. A set note shows in
            // black.
            vBeiZhuText.text = "口味、偏好等要求"
            vBeiZhuText.setTextColor(resources.getColor(R.color.colorTextLight))
        } else {
            vBeiZhuText.text = mBeiZhu
            vBeiZhuText.setTextColor(resources.getColor(R.color.colorBlack))
        }

        //优惠券
        if (mCouponObj.UserCouponId == 0) {
            // A coupon with id 0 shows the prompt. Any other coupon shows its Price as a discount
            // in the primary colour.
            vCouponText.text = "请选择优惠券"
            vCouponText.setTextColor(resources.getColor(R.color.colorTextLight))
        } else {
            vCouponText.text = "-￥" + mCouponObj.Price
            vCouponText.setTextColor(resources.getColor(R.color.colorPrimary))
        }

        //配送信息:地址
        if (mAddressObj.AddressId == 0) {     //表示没有地址信息，需要设置
            vLocationText.text = "请选择收货地址"
            vLocationDetailText.visibility = View.GONE
        } else {
            // Joins the school name with each non-null floor, storey and room name, each put after
            // a "-", then five spaces and the free-text address. For example, school A, floor B,
            // storey null and room C give "A-B-C" followed by the address.
            vLocationText.text =
                mAddressObj.SchoolObj.Name+
                        (if(mAddressObj.FloorObj.Name!=null) "-"+mAddressObj.FloorObj.Name else "")+
                        (if(mAddressObj.StoreyObj.Name!=null) "-"+mAddressObj.StoreyObj.Name else "")+
                        (if(mAddressObj.RoomObj.Name!=null) "-"+mAddressObj.RoomObj.Name else "")+
                        "     "+mAddressObj.Address
            // Sex 0 gives the 先生 label and any other value gives 女士.
            val sType = if (mAddressObj.Sex == 0) "(先生)" else "(女士)"
            vLocationDetailText.text = mAddressObj.Name + sType + "      " + mAddressObj.Phone
            vLocationDetailText.visibility = View.VISIBLE
        }

        //配送信息:配送时间
        if (mPeiSongTimeObj.Id == 0) {
            //表示立即送达
            vSongTypeText.text = "立即送达"
            // Immediate delivery shows only the estimated TimeStr. A chosen slot puts DayTip in
            // front of TimeStr.
            vSongTimeText.text = "大约" + mPeiSongTimeObj.TimeStr + "送达"
        } else {
            //表示指定时间
            vSongTypeText.text = "指定时间"
            vSongTimeText.text = mPeiSongTimeObj.DayTip + mPeiSongTimeObj.TimeStr
        }
        // Only a fee of exactly 0.0 shows the free-delivery label.
        if (mPeiSongTimeObj.PeiSongPrice == 0.0) {
            vPeiSongPriceText.text = "免配送费"
        } else {
            vPeiSongPriceText.text = "￥" + mPeiSongTimeObj.PeiSongPrice
        }

        //店铺信息
        vShopNameText.text = mShopObj.Name
        // PeiSongType 0 shows platform delivery and any other value shows delivery by the
        // merchant.
        if (mShopObj.PeiSongType == 0) {
            vPeiSongTypeText.text = "星果配送"
        } else {
            vPeiSongTypeText.text = "商家自配"
        }

        // Hidden first and shown again by either discount branch below, so the section is visible
        // when ManJianPrice or ShouPrice, or both, are non-zero. For example, 0.0 and 3.0 show the
        // section with only the ShouPrice row.
        vCouponLayout.visibility = View.GONE
        //优惠券：满减
        if (mCartObj.ManJianPrice == 0.0) {
            vManJianLayout.visibility = View.GONE
        } else {
            vCouponLayout.visibility = View.VISIBLE
            vManJianLayout.visibility = View.VISIBLE
            vManJianPriceText.text = "-￥" + mCartObj.ManJianPrice
        }

        if (mCartObj.ShouPrice == 0.0) {
            vShouPriceLayout.visibility = View.GONE
        } else {
            vCouponLayout.visibility = View.VISIBLE
            vShouPriceLayout.visibility = View.VISIBLE
            vShouPriceText.text = "-￥" + mCartObj.ShouPrice
        }

        //没有选优惠券
        if (mCartObj.CouponPrice == 0.0) {
            // The top label and the bottom-bar label show the same CouponPrice and are hidden
            // together when it is 0.0.
            vCouponPriceText.visibility = View.GONE
            vBottomCouponText.visibility = View.GONE
        } else {
            //已优惠了多少
            vCouponPriceText.visibility = View.VISIBLE
            vBottomCouponText.visibility = View.VISIBLE
            vCouponPriceText.text = "已优惠￥" + mCartObj.CouponPrice
            vBottomCouponText.text = "已优惠￥" + mCartObj.CouponPrice
        }
        //商品总计
        vGoodsPriceText.text = "￥" + mCartObj.FianlPrice.toString()

        //订单总价
        vOrderPriceText.text = "￥" + mCartObj.FianlPrice.toString()

    }

    /**
     * The dialog gets the current coupon, the shop and the cart's original price sum. A null
     * result means nothing was picked and leaves everything unchanged. A coupon replaces
     * mCouponObj and reprices the order.
     */
    private fun showSelectCouponDialog() {
        val dialog = SelectCouponDialog()
        val data = Bundle()
        data.putSerializable("CouponObj", mCouponObj)
        data.putInt("ShopId", mShopId)
        data.putDouble("OriginPriceSum", mCartObj.OriginPriceSum)
        dialog.arguments = data
        dialog.setDialogListener(object : SelectCouponDialog.DialogListener {
            override fun callback(obj: Any?) {
                if (obj != null) {
                    mCouponObj = obj as Coupon
                    isSelectCoupon = true
                    // The red dialog shown here is dismissed by either writeOrder listener.
                    mLoadingRedDialog.show()
                    writeOrder()
                }
            }
        })
        dialog.show(supportFragmentManager, "SelectCoupon")
    }

    /**
     * Works like the coupon dialog. A chosen Address replaces mAddressObj, and the next response
     * brings back the server's version of it.
     */
    private fun showSelectAddressDialog() {
        val dialog = SelectAddressDialog()
        val data = Bundle()
        data.putSerializable("AddressObj", mAddressObj)
        data.putInt("ShopId", mShopId)
        dialog.arguments = data
        dialog.setDialogListener(object : SelectAddressDialog.DialogListener {
            override fun callback(obj: Any?) {
                if (obj != null) {
                    mAddressObj = obj as Address
                    isSelectAddress = true
                    mLoadingRedDialog.show()
                    writeOrder()
                }
            }
        })
        dialog.show(supportFragmentManager, "SelectAddress")
    }

    /**
     * Passes the current choice and the immediate-delivery object captured in writeOrder, with
     * Distance fixed at 0. The callback replaces the choice and reprices the order.
     */
    private fun showSelectPeiSongTimeDialog() {
        val dialog = SelectPeiSongTimeDialog()
        val data = Bundle()
        data.putInt("ShopId", mShopId)
        data.putSerializable("PeiSongTimeObj", mPeiSongTimeObj)
        data.putSerializable("OPeiSongTimeObj", mOPeiSongTimeObj)
        data.putFloat("Distance", 0f)
        dialog.arguments = data
        dialog.setDialogListener(object : SelectPeiSongTimeDialog.DialogListener {
            override fun callback(obj: Any?) {
                mPeiSongTimeObj = obj as PeiSongTime
                mLoadingRedDialog.show()
                writeOrder()
            }
        })
        dialog.show(supportFragmentManager, "SelectPeiSongTimeDialog")
    }

    private fun getUserToShopDistance() {
        mShopObj.Lat = 27.0074053365
        mShopObj.Lng = 106.0366259161
        MyLocation.getPointToPointDistance(this,LatLonPoint(27.0074053365, 106.0366259161), LatLonPoint(mShopObj.Lat, mShopObj.Lng),object : MyLocation.OnLocationCallback{
            override fun callback(info: Any?) {
                mDistanceResult = info as DistanceResult
                writeOrder()
            }
        })
    }

    /**
     * Sends every parameter in the URL built by MyComonFunction.getUrl, with a POST that has no
     * body, and Distance is always "0". On success it replaces the address, shop and cart objects
     * and then calls initData. The server's error result is shown as a toast.
     */
    private fun writeOrder() {
        val data = HashMap<String, String>()
        data["c"] = "take"
        data["a"] = "writeOrder"
        data["UserId"] = MyApplication.mUserId.toString()
        data["ShopId"] = mShopId.toString()
        data["Distance"] = "0"
        data["UserCouponId"] = mCouponObj.UserCouponId.toString()
        data["AddressId"] = mAddressObj.AddressId.toString()
        val url = MyComonFunction.getUrl(data)
        Log.i("HJK-LOG", url)
        val postRequest = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    MyFun.hideLoadLayout(findViewById(R.id.vLoadLayout))
                    mLoadingRedDialog.dismiss()
                    try {
                        // The error field is read as a string and parsed. Only 0 counts as
                        // success, and any other value is shown as the code followed by errorname.
                        val error = Integer.parseInt(response!!.getString("error"))
                        val errorname = response.getString("errorname")
                        if (error == 0) {

                            // An empty AddressObj string falls back to a new Address instead of
                            // parsing.
                            mAddressObj = (
                                    if (response.getString("AddressObj") != "") GsonUtils.fromJson(
                                        response.getString("AddressObj"),
                                        Address::class.java
                                    )
                                    else Address()
                                    )!!
                            mShopObj =
                                GsonUtils.fromJson(response.getString("ShopObj"), Shop::class.java)!!   //店铺对象
                            mCartObj =
                                GsonUtils.fromJson(response.getString("CartObj"), Cart::class.java)!!

                            //配送时间对象（如果是立即送达，则初始创建一个PeiSongTime)
                            if (mPeiSongTimeObj.Id == 0) {
                                // Rebuilt on every response while the choice is immediate
                                // delivery, so the shop's time text and the cart's delivery fee
                                // follow the latest pricing.
                                mPeiSongTimeObj =
                                    PeiSongTime(
                                        0,
                                        0,
                                        "",
                                        mShopObj.PeiSongTimeStr,
                                        mCartObj.PeiSongPrice
                                    )
                                // Both fields now point to the same object until the user picks a
                                // slot in the dialog.
                                mOPeiSongTimeObj = mPeiSongTimeObj
                            }
                            // Redrawn only on the success path. After an error result the screen
                            // keeps the earlier data.
                            initData()
                        } else {
                            Toast.makeText(
                                this@WriteOrderActivity,
                                error.toString() + errorname,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        // The loading layout and the dialog were already closed at the start of
                        // the listener, so the screen still leaves its loading state when the JSON
                        // cannot be read.
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    // vLoadLayout is not hidden here, so a failed first load leaves that layout on
                    // screen.
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this@WriteOrderActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            })
        // Volley timeout of 20,000 ms with one retry and a backoff multiplier of 1.0, so the same
        // timeout is used for both tries.
        postRequest.retryPolicy = DefaultRetryPolicy(1000 * 20, 1, 1.0f)
        MyApplication.getHttpQueues().add(postRequest)
    }

    /**
     * Unlike writeOrder, the URL carries only c and a, and the order fields go in the POST body
     * through ToPostMap. The second getUrl call only builds a string for the log.
     */
    private fun insOrder() {
        val data = HashMap<String, String>()
        data["c"] = "take"
        data["a"] = "insOrder"
        val url = MyComonFunction.getUrl(data)

        val mdata = HashMap<String, String>()
        mdata["UserId"] = MyApplication.mUserId.toString()
        mdata["ShopId"] = mShopId.toString()
        mdata["AddressId"] = mAddressObj.AddressId.toString()
        mdata["UserCouponId"] = mCouponObj.UserCouponId.toString()
        // The chosen slot's TimeStr is sent as the expected delivery time. For immediate delivery
        // this is the shop's estimate from the last response.
        mdata["YuPeiSongTime"] = mPeiSongTimeObj.TimeStr.toString()
        mdata["BeiZhu"] = mBeiZhu
        mdata["Distance"] = "0"
        Log.i("HJK-LOG", MyComonFunction.getUrl(mdata))
        mLoadingDialog.setTitle("进入支付")
        // This dialog is dismissed in the success listener before the error check, and in the
        // error listener.
        mLoadingDialog.show()

        val postRequest = NormalPostRequest(
            url,
            MyComonFunction.ToPostMap(mdata),
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    try {
                        val error = Integer.parseInt(response!!.getString("error"))
                        val errorname = response.getString("errorname")
                        mLoadingDialog.dismiss()
                        if (error == 0) {
                            //转去支付
                            val intent = Intent(this@WriteOrderActivity,PayActivity::class.java)
                            intent.putExtra("OrderId",response.getInt("OrderId"))
                            startActivity(intent)

                            this@WriteOrderActivity.postEvent(11)
                            this@WriteOrderActivity.postEvent(Bus.GOODS_CART_UPD, Cart())
                            this@WriteOrderActivity.postEvent(21, Cart())
                            finish()
                        } else {
                            Toast.makeText(
                                this@WriteOrderActivity,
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
                override fun onErrorResponse(error: VolleyError?) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(this@WriteOrderActivity, error!!.message.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        // Zero retries: a timed-out order request is not sent again.
        postRequest.retryPolicy = DefaultRetryPolicy(1000 * 20, 0, 1.0f)
        MyApplication.getHttpQueues().add(postRequest)
    }

    override fun onClick(p0: View) {
        when (p0.id) {
            R.id.vBackBtn -> finish()
            R.id.vSelectAddressLayout -> showSelectAddressDialog()
            R.id.vPeiSongTimeBtn -> showSelectPeiSongTimeDialog()  //时间弹框
            R.id.vUserCouponLayout -> showSelectCouponDialog()
            R.id.vBeiZhuBtn -> {
                val intent = Intent(this, AddOrderBeiZhuActivity::class.java)
                intent.putExtra("BeiZhu", mBeiZhu)
                // mRequestCode is declared further down, but as a property it is already 100 when
                // this runs.
                startActivityForResult(intent, mRequestCode)
            }
            R.id.vSureBtn -> insOrder()
        }
    }

    /**
     * Runs on the main thread. Only act 3 is handled, and it closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            3 -> finish()
        }
    }

    private var mRequestCode: Int = 100    //请求码
    /**
     * Only results for request code 100 are handled. Result 100 stores the returned note and
     * reprices the order. Result 101 posts SHOP_DETAIL_CLOSE, opens the order detail for the
     * returned OrderId and closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == mRequestCode) {
            when (resultCode) {
                100 -> {
                    mBeiZhu = data?.getStringExtra("BeiZhu").toString()
                    mLoadingRedDialog.show()
                    writeOrder()
                }
                101 -> {
                    postEvent(Bus.SHOP_DETAIL_CLOSE)
                    val intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("OrderId", data?.getIntExtra("OrderId", 0))
                    startActivity(intent)
                    finish()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)   //反注册EventBus
    }

}
