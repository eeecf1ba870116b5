/*
 * Lets the user pay a shop an amount they enter. On creation it reads the shop id from the intent
 * and fetches the shop's photo and name for display. The pay button checks the amount and then
 * posts a payment with an optional note. On success it opens the pay code detail screen, posts a
 * bus event and closes itself. A separate act-3 bus event opens the order detail screen instead.
 * mShopId must be set in initView before either request runs, and the activity is on EventBus only
 * between onCreate and onDestroy.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.PosPayCode
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_user_pay_for_shop.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class UserPayForShopActivity : BaseActivity(),View.OnClickListener {


    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Read from the "ShopId" intent extra in initView, or 0 when the extra is missing; sent with
     * both the shop-detail and the payment request.
     */
    private var mShopId  = 0
    /**
     * Only read in handleBusEvent, where it goes into the event map and the OrderDetailActivity
     * intent.
     */
    private var mOrderId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pay_for_shop)
        SystemUtil.setStatusBarTransparent(this)
        // Pads the toolbar top by the status bar height so its content sits below the now
        // transparent status bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        // Paired with unregister in onDestroy, so handleBusEvent receives events only while this
        // activity exists.
        EventBus.getDefault().register(this)
        initView()
        initEvent()

        // Must run after initView, which creates mLoadingRedDialog and sets mShopId; called
        // earlier, the lateinit dialog would throw and ShopId would be sent as 0.
        getShopDetailForPay()

    }


    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        mShopId = intent.getIntExtra("ShopId",0)
    }
    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vPayBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vPayBtn ->{
                try {
                    val vPayMoney = vPayMoneyText.text.toString().toDouble()
                    if(vPayMoney <= 0)
                    {
                        Toast.makeText(this,"请填写正确的金额",Toast.LENGTH_SHORT).show()
                        return
                    }
                    jbPayOrder(vPayMoney,vBeiZhuText.text.toString())

                }catch (e : Exception)
                {
                    Toast.makeText(this,"请填写正确的金额",Toast.LENGTH_SHORT).show()
                }
            }
            R.id.vBackBtn ->{
                finish()
            }
        }
    }


    //获取商家数据
    private fun getShopDetailForPay() {
        // All values, including the fixed "c" and "a" entries, travel in the URL built by
        // MyComonFunction.getUrl, because the request body is null.
        val params: HashMap<String, String?> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getShopDetailForPay"
        params["UserId"] = MyApplication.mUserId .toString()
        params["ShopId"] = mShopId.toString()
        val url: String = MyComonFunction.getUrl(params)
        Log.i("HJK_URL", url)
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                mLoadingRedDialog.dismiss()

                try{
                    // A non-zero "error" is toasted together with "errorname". On zero, "ShopObj"
                    // holds a JSON string that Gson parses into Shop, whose Photo and Name fill
                    // the header. A JSONException from a missing key is only printed, after the
                    // dialog has already been dismissed.
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error == 0) {
                        val vShopObj = GsonUtils.fromJson(response.getString("ShopObj"), Shop::class.java)
                        Glide.with(this).load(vShopObj.Photo).into(vShopPhoto)
                        vShopNameText.text = vShopObj.Name
                    } else {
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                }

            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            })
        //超时时间20秒，最多重试1次
        request.retryPolicy = DefaultRetryPolicy(
            20000, 1,
            1.0f
        )
        // Volley grows the timeout by the backoff multiplier before retrying, so with 1.0f the
        // single retry waits 20000 + 20000 × 1.0 = 40000 ms.
        MyApplication.getHttpQueues().add(request)
    }


    /**
     * Only "c" and "a" go into the URL here. User, shop, amount and note go through
     * MyComonFunction.ToPostMap into NormalPostRequest. Money is Double.toString, so an entry of
     * 12.5 is sent as "12.5" and 10 as "10.0".
     */
    private fun jbPayOrder(vMoney:Double,vBeiZhu:String) {
        val params: HashMap<String, String?> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "jbPayOrder"

        val params2: HashMap<String, String?> = HashMap()
        params2["UserId"] = MyApplication.mUserId.toString()
        params2["ShopId"] = mShopId.toString()
        params2["Money"] = vMoney.toString()
        params2["BeiZhu"] = vBeiZhu
        val url = MyComonFunction.getUrl(params)
        mLoadingRedDialog.show()
        val request: NormalPostRequest = NormalPostRequest(
            url, MyComonFunction.ToPostMap(params2), Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                try{
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error == 0) {
                        Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show()
                        val vPosPayCodeObj = GsonUtils.fromJson(response.getString("PosPayCodeObj"), PosPayCode::class.java)
                        // The detail screen is started with the parsed PosPayCode as its extra
                        // before this activity finishes. BusEvent(9) is posted for other
                        // subscribers, and finish then removes the pay screen from the back stack.
                        val intent = Intent(activity(this), PayCodeDetailActivity::class.java)
                        intent.putExtra("PosPayCodeObj",vPosPayCodeObj)
                        startActivity(intent)

                        EventBus.getDefault().post(BusEvent(9))
                        finish()
                    } else {
                        // Unlike the shop-detail failure, only errorname is shown here, without
                        // the numeric error code.
                        Toast.makeText(this, errorname, Toast.LENGTH_SHORT).show()
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener
            { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            })
        MyApplication.getHttpQueues().add(request)

    }


    /**
     * Delivered on the main thread, so it can start an activity and finish directly. Only act 3 is
     * handled: it posts act 11 with mOrderId under "OrderId", then act 21, then opens
     * OrderDetailActivity for that id and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        if(event.act == 3)
        {
            val map = HashMap<String,Int>()
            map["OrderId"] = mOrderId
            EventBus.getDefault().post(BusEvent(11,"",map))

            EventBus.getDefault().post(BusEvent(21))

            val intent = Intent(this,OrderDetailActivity::class.java)
            intent.putExtra("OrderId",mOrderId)
            startActivity(intent)
            finish()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

}
