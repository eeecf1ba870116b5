/*
 * Loads the user's estate payment details, shows them with a selectable list of payment options,
 * and submits an order for the chosen option. onCreate wires views, listeners and data in that
 * order. getEstatePayDetail fills the text views and refreshes mPayList in place. Item clicks
 * change mCheckPayId, which payEstateOrder then sends. A successful order for any id other than 1
 * or 2 posts BusEvent(3), which this activity's own handleBusEvent receives to reload the details,
 * and the activity stays subscribed to EventBus from onCreate until onDestroy.
 */
package com.zendatra.bjt.wyactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.entity.Pay
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.tkactivity.PayActivity
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.wxapi.WxUitl
import com.zendatra.bjt.wxentity.WeiXinPay

import kotlinx.android.synthetic.main.activity_estate_pay.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class EstatePayActivity : BaseActivity(), View.OnClickListener {

    /**
     * The adapter holds mPayList by reference, so the list is refreshed in place with clear and
     * addAll rather than being reassigned.
     */
    private lateinit var mPayAdapter: PayActivity.PayAdapter
    private var mPayList = ArrayList<Pay>()
    /**
     * This is the selected payment id sent as PayId; it stays 0 until a list entry is loaded or
     * clicked, and 0 falls into the immediate-success branch of payEstateOrder.
     */
    private var mCheckPayId = 0
    private lateinit var mLoadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        // Registering before any request is made lets a BusEvent posted during this activity's
        // life reach handleBusEvent; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_estate_pay)
        // initView must run before initEvent, which uses the lateinit mPayAdapter, and initData
        // comes last because its response fills the views and the adapter.
        initView()
        initEvent()
        initData()
    }

    fun initView() {
        mLoadingDialog = LoadingDialog(this)
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        mPayAdapter = PayActivity.PayAdapter(this, mPayList)
        vPayRv.layoutManager = LinearLayoutManager(this)
        vPayRv.adapter = mPayAdapter
    }

    fun initEvent() {
        vPayDetailBtn.setOnClickListener(this)
        vPayHistBtn.setOnClickListener(this)
        vSureBtn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        // Clicking a row makes its PayId the selection and redraws every row so the checked state
        // follows the new id.
        mPayAdapter.setOnItemClickListener { adapter, view, position ->
            val pay = mPayList[position]
            mCheckPayId = pay.PayId
            mPayAdapter.setCheckPayId(mCheckPayId)
            mPayAdapter.notifyDataSetChanged()
        }
    }

    private fun initData() {
        // The load layout shown here is hidden by both the success and the error listener of
        // getEstatePayDetail.
        MyFun.showLoadLayout(vLoadLayout)
        getEstatePayDetail()
    }

    /**
     * 获取物业支付的详情
     */
    private fun getEstatePayDetail() {
        val params = HashMap<String, String>()
        params.put("c", "Estate")
        params.put("a", "getEstatePayDetail")
        params.put("UserId", MyApplication.mUserId.toString())
        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_log", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { jsonObject ->
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    // error arrives as a string and is parsed to Int; any non-zero value shows the
                    // code and name joined, so error "2" with errorname "x" gives "2x".
                    val errorCode = jsonObject.getString("error").toInt()
                    val errorName = jsonObject.getString("errorname")
                    if (errorCode != 0) {
                        Toast.makeText(this, errorCode.toString() + errorName, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        val payListJson = jsonObject.getString("PayList")
                        // PayListTypeToken supplies the generic List<Pay> type that Gson needs,
                        // and the result is cast to a Collection so addAll can take it.
                        val payList = GsonUtils.fromJson(
                            payListJson,
                            PayListTypeToken().type
                        ) as Collection<Pay>

                        vPayMoney.text = "￥" + jsonObject.getString("PayMoney")
                        vIntegral.text = jsonObject.getString("Integral")
                        vWyName.text = jsonObject.getString("WyName")

                        vName.text = jsonObject.getString("Name")
                        vHouseNo.text = jsonObject.getString("HouseNo")
                        vAddress.text = jsonObject.getString("Address")

                        vPayIntegral.text = "-￥" + jsonObject.getDouble("PayIntegral") / 100
                            .toDouble() + "(" + jsonObject.getDouble("PayIntegral") + "积分)"
                        vLeaveMoney.text = "￥" + jsonObject.getString("LeaveMoney")

                        // When PayList holds at least one entry, the first one becomes the
                        // default selection.
                        mCheckPayId = payList.firstOrNull()?.PayId ?: mCheckPayId
                        mPayList.clear()
                        mPayList.addAll(payList)
                        mPayAdapter.setCheckPayId(mCheckPayId)
                        mPayAdapter.notifyDataSetChanged()
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                MyFun.hideLoadLayout(vLoadLayout)
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // The timeout is 20 s with one retry, and a backoff multiplier of 1 doubles the timeout to
        // 40 s for that retry.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * 物业支付订单
     */
    private fun payEstateOrder() {
        val params = HashMap<String, String>()
        params.put("c", "Estate")
        params.put("a", "payEstateOrder")
        params.put("UserId", MyApplication.mUserId.toString())
        // Sends whatever id is currently selected, without checking it against mPayList.
        params.put("PayId", mCheckPayId.toString())
        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_log", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null,
            Response.Listener { jsonObject ->
                mLoadingDialog.dismiss()
                try {
                    val errorCode = jsonObject.getString("error").toInt()
                    val errorName = jsonObject.getString("errorname")
                    if (errorCode != 0) {
                        Toast.makeText(this, errorCode.toString() + errorName, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // The branch follows the selected id: 1 parses WeiXinPayObj into WeiXinPay
                        // and hands it to WxUitl.pay, while any id other than 1 and 2, including
                        // 0, is treated as paid at once.
                        when (mCheckPayId) {
                            1 -> {
                                val wxObjJson = jsonObject.getString("WeiXinPayObj")
                                val wxPayEntity =
                                    GsonUtils.fromJson(wxObjJson, WeiXinPay::class.java)
                                WxUitl.pay(wxPayEntity)
                            }
                            2 -> {

                            }
                            else -> {
                                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                                // Posts act 3, which handleBusEvent in this same activity turns
                                // into a fresh detail load; other subscribers may also receive it.
                                EventBus.getDefault().post(BusEvent(3))
                            }
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingDialog.dismiss()
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            })
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Runs on the main thread because it touches vLoadLayout and starts a request whose listeners
     * update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleBusEvent(event: BusEvent) {
        if (event.act == 3) {
            MyFun.showLoadLayout(vLoadLayout)
            getEstatePayDetail()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vPayDetailBtn -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("LoadUrl", "https://estate-app.example//take/index.php?c=Estate&a=getEstatePayDetailPage")
                startActivity(intent)
            }
            R.id.vPayHistBtn -> {
                startActivity(Intent(this, EstatePayRecordActivity::class.java))
            }
            R.id.vSureBtn -> {
                mLoadingDialog.setTitle("进入支付")
                // The dialog is shown before the request and is dismissed by both listeners of
                // payEstateOrder.
                mLoadingDialog.show()
                payEstateOrder()
            }
            R.id.vBackBtn -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
