/*
 * Shows a pending order's payment screen. On creation it loads the order and its payment methods
 * from the server, lists them, and runs a countdown of the payment window that updates once a
 * second. Tapping a method marks it in the adapter. The confirm button sends the chosen PayId to
 * the server and then, depending on that id, treats the payment as done at once, launches Alipay
 * on a worker thread, or hands a WeChat payload on. The Alipay path and the first branch report
 * success as a BusEvent with act 3 on the default EventBus, which this activity subscribes to
 * between onCreate and onDestroy, and which opens the order detail screen.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alipay.sdk.app.PayTask
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.entity.Pay
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.wxapi.WxUitl
import com.zendatra.bjt.wxentity.WeiXinPay

import kotlinx.android.synthetic.main.activity_pay.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class PayActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private var mOrderId: Int = 0
    private lateinit var mLoadingDialog: LoadingDialog

    private var mPayList = ArrayList<Pay>()
    /**
     * Selected payment method id. It is 0 until the server's CheckPayId arrives, then changes with
     * list taps and is sent as PayId by payOrder.
     */
    private var mCheckPayId = 0
    private lateinit var mPayAdapter: PayAdapter
    /**
     * Assigned only inside the detail response. The countdown reads it, so message 0 must never be
     * sent to mHandle before that assignment.
     */
    private lateinit var mOrderObj: Order
    /**
     * Countdown handler created in initEvent. It is separate from mHandler, which only shows the
     * Alipay failure toast.
     */
    private lateinit var mHandle: Handler

    /**
     * Built on the main thread together with the activity, so the Alipay worker thread can post
     * message 1 here and the toast still appears on the UI thread.
     */
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> Toast.makeText(this@PayActivity, "支付失败", Toast.LENGTH_LONG).show()
                else -> super.handleMessage(msg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        SystemUtil.setStatusBarTransparent(this)
        //注册eventbus
        EventBus.getDefault().register(this)
        // initView must run first because initEvent attaches the item listener to the mPayAdapter
        // that initView creates.
        initView()
        initEvent()
        MyFun.showLoadLayout(vLoadLayout)
        getOrderPayDetail()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        // Defaults to 0 when the launching Intent carries no OrderId, and is then sent to the
        // server as "0".
        mOrderId = intent.getIntExtra("OrderId", 0)
        mPayAdapter = PayAdapter(this, mPayList)
        vPayRv.layoutManager = LinearLayoutManager(this)
        vPayRv.adapter = mPayAdapter
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent() {
        //订单剩余时间
        mHandle = Handler(Handler.Callback {
            if (it.what == 0) {
                val now = System.currentTimeMillis() / 1000
                // The payment window ends 15 minutes after AddTime, counted in seconds. For
                // example, with AddTime 1000 and now 1300, minTime is 1900 and 600 seconds remain.
                val minTime = mOrderObj.AddTime.toLong() + 15 * 60
                if (minTime <= now) {
                    vRemainTimeText.text = "订单已取消"
                } else {
                    vRemainTimeText.text = "支付剩余时间  " + MyFun.getTimeExpend(
                        now,
                        minTime
                    )
                }
                // The message re-posts itself every second, even after the order shows as
                // cancelled. Only onDestroy, by removing the handler's messages, stops the loop.
                mHandle.sendEmptyMessageDelayed(0, 1000)
            }
            false
        })

        vBackBtn.setOnClickListener(this)
        vSureBtn.setOnClickListener(this)

        mPayAdapter.setOnItemClickListener { _, _, position ->
            val pay = mPayList[position]
            mCheckPayId = pay.PayId
            // The adapter keeps its own copy of the selected id, and setCheckPayId does not redraw
            // anything, so the full refresh below is what moves the check mark.
            mPayAdapter.setCheckPayId(mCheckPayId)
            mPayAdapter.notifyDataSetChanged()


        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                // Leaving reports result code 101 with the OrderId to the caller, after posting
                // act 21 on the bus.
                EventBus.getDefault().post(BusEvent(21))
                val intent = Intent()
                intent.putExtra("OrderId", mOrderId)
                setResult(101, intent)
                finish()
            }
            R.id.vSureBtn -> {
                mLoadingDialog.setTitle("进入支付")
                mLoadingDialog.show()
                payOrder()
            }
        }
    }

    private fun resetData() {
        mHandle.sendEmptyMessage(0)
        vPayMoneyText.text = "￥" + mOrderObj.FianlPrice
        vOrderTip.text = mOrderObj.OrderNo
        vOrderMo.text = mOrderObj.ShopName
        mHandle.sendEmptyMessage(0)
    }

    /**
     * 获取基本信息
     */
    private fun getOrderPayDetail() {
        // 通过Volley显示数据
        val getDetailURL = HashMap<String, String>()
        getDetailURL["c"] = "ewangBk"
        getDetailURL["a"] = "getOrderPayDetail"
        getDetailURL["UserId"] = MyApplication.mUserId.toString()
        getDetailURL["OrderId"] = mOrderId.toString()
        val getDetailURLStr = MyComonFunction.getUrl(getDetailURL)
        Log.i("hjk_log", getDetailURLStr)

        //请求接口
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST,
            getDetailURLStr, null,
            Response.Listener { response ->
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    // A non-zero error code means failure. The code and errorname are shown joined
                    // together, and nothing else is loaded, so the countdown never starts.
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@PayActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    //获取默认选中的支付方式ID
                    mCheckPayId = response.getInt("CheckPayId")
                    // Set before the list is refreshed below, so the first bind already marks the
                    // server's default method.
                    mPayAdapter.setCheckPayId(mCheckPayId)

                    //订单详情
                    val OrderObjStr = response.getString("OrderObj")
                    mOrderObj = GsonUtils.fromJson(OrderObjStr, Order::class.java)

                    //支付方式列表
                    val PayListStr = response.getString("PayList")
                    val PayListType = object : TypeToken<List<Pay>>() {
                    }.type
                    val PayListData = GsonUtils.fromJson<List<Pay>>(PayListStr, PayListType)
                    // The list is filled in place because the adapter was constructed with this
                    // same list object.
                    mPayList.clear()
                    mPayList.addAll(PayListData)
                    mPayAdapter.notifyDataSetChanged()
                    //渲染数据
                    resetData()
                } catch (e: JSONException) {
                    // If a field is missing, only a stack trace is printed. The load layout is
                    // already hidden, and the countdown never starts because resetData is skipped.
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                MyFun.hideLoadLayout(vLoadLayout)
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@PayActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // Sets a 20 s timeout, one retry and a backoff multiplier of 1, so the retry's timeout
        // grows to 20000 + 20000 × 1 = 40000 ms.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    private fun payOrder() {
        // 通过Volley显示数据
        val getDetailURL = HashMap<String, String>()
        getDetailURL["c"] = "take"
        getDetailURL["a"] = "payOrder"
        getDetailURL["UserId"] = MyApplication.mUserId.toString()
        getDetailURL["OrderId"] = mOrderId.toString()
        // Sends whichever method is selected at tap time, or 0 if the server gave no default and
        // nothing was tapped.
        getDetailURL["PayId"] = mCheckPayId.toString()
        val getDetailURLStr = MyComonFunction.getUrl(getDetailURL)
        Log.i("yl-edu", getDetailURLStr)

        //请求接口
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST,
            getDetailURLStr, null,
            Response.Listener { response ->
                mLoadingDialog.dismiss()
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@PayActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    //选择支付方式
                    when (mCheckPayId) {

                        // Method 3 needs no step on the client, so a successful server reply is
                        // treated as the payment being done.
                        3 -> {
                            EventBus.getDefault().post(BusEvent(3))
                        }
                        2 -> {
                            val orderInfo = response.getString("orderInfo")
                            Log.i("yl-edu", orderInfo.toString())
                            // payV2 blocks until the Alipay flow returns, which is why it runs on
                            // a new thread instead of the main thread.
                            val runnable = Runnable {
                                //支付宝支付
                                val alipay = PayTask(this@PayActivity)
                                //调用支付接口，获取支付结果
                                val result = alipay.payV2(orderInfo, true)
                                // An empty result string is replaced by "{}", so JSONObject parses
                                // an empty object and data below becomes null.
                                val resultObj = JSONObject("${result["result"]}".ifEmpty { "{}" })
                                val data = resultObj.optJSONObject("alipay_trade_app_pay_response")
                                // Alipay reports a successful app payment with code "10000"; any
                                // other code, or none (a cancelled or failed payment leaves the
                                // result empty), shows the failure toast.
                                if (data?.get("code") == "10000") {
                                    // Posted from the worker thread. The MAIN thread mode on
                                    // handleBusEvent moves delivery onto the UI thread.
                                    EventBus.getDefault().post(BusEvent(3))
                                } else {
                                    mHandler.sendEmptyMessage(1)
                                }
                            }
                            Thread(runnable).start()
                        }
                        1 -> {
                            //微信支付
                            val weiXinPayObjStr = response.getString("WeiXinPayObj")
                            val weixinpay = GsonUtils.fromJson(weiXinPayObjStr, WeiXinPay::class.java)
                            // Only the payload is passed on here; this branch posts no BusEvent
                            // itself.
                            WxUitl.pay(weixinpay)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(this@PayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener {
                mLoadingDialog.dismiss()
                Toast.makeText(this@PayActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * Reacts to act 3 from any poster on the default bus, including the method 3 and Alipay
     * branches of payOrder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            //订单支付成功
            3 -> {
                val map = HashMap<String, Any>()
                map["OrderId"] = mOrderId
                // Posts act 11 with the OrderId in its map, then act 21, then opens the detail
                // screen and finishes. Finishing means Back will not return to an already paid
                // screen.
                EventBus.getDefault().post(BusEvent(11, "", map))
                EventBus.getDefault().post(BusEvent(21))
                //打开订单详情
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("OrderId", mOrderId)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown loop, which would otherwise keep re-posting itself after the
        // activity is gone.
        mHandle.removeCallbacksAndMessages(null)
        //反注册EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds one row per payment method, showing its image, name and description. It marks the row
     * whose PayId equals the id last given through setCheckPayId.
     */
    class PayAdapter(val context: Context, data: List<Pay>) : BaseQuickAdapter<Pay, BaseViewHolder>(data) {
        private var mCheckPayId = 0

        init {
            mLayoutResId = R.layout.item_pay
        }

        fun setCheckPayId(vCheckPayId: Int) {
            mCheckPayId = vCheckPayId
        }

        override fun convert(helper: BaseViewHolder, item: Pay) {
            val vPhoto = helper.getView<ImageView>(R.id.vPhoto)
            Glide.with(context)
                .load(item.PayImage)
                .into(vPhoto)
            helper.setText(R.id.vPayName, item.PayName)
                .setText(R.id.vDescript, item.Descript)

            val vSelectImage = helper.getView<ImageView>(R.id.vSelectImage)
            // GONE must be set on non-matching rows because recycled views keep the visibility
            // from their previous bind.
            if (mCheckPayId == item.PayId) {
                vSelectImage.visibility = View.VISIBLE
            } else {
                vSelectImage.visibility = View.GONE
            }
        }
    }
}
