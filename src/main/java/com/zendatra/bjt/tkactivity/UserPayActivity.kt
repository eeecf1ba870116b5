/*
 * Loads a list of recharge options from the server, shows them as a three-column grid, and lets
 * the user pick one. Pressing pay sends an order request for the picked option and passes the
 * returned payment object to WxUitl.pay. The result of the payment is not handled in that
 * callback. It comes back later as a BusEvent received by handleBusEvent. The activity and its
 * adapter share one ArrayList and keep matching selection indexes, both starting at 0, so the
 * first option is preselected. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.RechargeConfig
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.wxapi.WxUitl
import com.zendatra.bjt.wxentity.WeiXinPay

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class UserPayActivity : BaseActivity(), View.OnClickListener {
    private var mShopId: Int = 0
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Position in mRechargeConfigList of the chosen option; it is only changed by item taps and is
     * read by the pay button.
     */
    private var mSelectIndex = 0
    private lateinit var mRechargeConfigAdapter: RechargeConfigAdapter
    /**
     * The adapter holds this same list instance, so it must be changed in place with clear and
     * addAll; assigning a new list would leave the grid showing the old one.
     */
    private var mRechargeConfigList = ArrayList<RechargeConfig>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_pay)

        SystemUtil.setStatusBarTransparent(this)
        // Pushes the toolbar down by the status bar height, because the status bar has just been
        // made transparent and would otherwise cover it.
        findViewById<RelativeLayout>(R.id.vToolbar).setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)

        EventBus.getDefault().register(this)

        // initView must run before initEvent, because initEvent uses the lateinit
        // mRechargeConfigAdapter and would throw if it were still unset.
        initView()
        initEvent()

        // Runs last, because it shows mLoadingDialog, which initView creates.
        getRechargeConfigList()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        mShopId = this.intent.getIntExtra("ShopId", 0)

        mRechargeConfigAdapter = RechargeConfigAdapter(this, mRechargeConfigList)

        // The column count of 3 must match the position % 3 margin logic in
        // RechargeConfigAdapter.bindData.
        findViewById<RecyclerView>(R.id.vRechargeConfigRv)!!.layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.vRechargeConfigRv)!!.adapter = mRechargeConfigAdapter
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vPayBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vZhuangBtn).setOnClickListener(this)

        mRechargeConfigAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                mSelectIndex = position
                mRechargeConfigAdapter.setSelectIndex(mSelectIndex)
                // A full refresh rebinds every cell, which clears the old highlight. For example,
                // tapping position 4 sets both indexes to 4; item 4 is then drawn with
                // button_bg_27 and every other item with button_bg_26.
                mRechargeConfigAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.vBackBtn -> {
                this.finish()
            }
            R.id.vZhuangBtn -> {
                this.startActivity(Intent(this, UserPayRecordActivity::class.java))
            }
            R.id.vPayBtn -> {
                // The list is empty until the configs have loaded
                if (mSelectIndex < mRechargeConfigList.size) {
                    val vRechargeConfig = mRechargeConfigList[mSelectIndex]
                    // The note parameter is always sent empty from this screen.
                    userPayOrder(vRechargeConfig.RechargeConfigId, "")
                }
            }
        }
    }

    /**
     * Sends an empty POST body; the endpoint is chosen only by the c and a query keys built by
     * MyComonFunction.getUrl.
     */
    private fun getRechargeConfigList() {
        val getMap = mutableMapOf<String, String>(
                "c" to "ewangBk"
                , "a" to "getRechargeConfigList")

        val postMap = mutableMapOf<String, String>()
        mLoadingDialog.show()

        val request = NormalPostRequest(MyComonFunction.getUrl(getMap), MyComonFunction.ToPostMap(postMap), Response.Listener<JSONObject> { response ->
            try {
                mLoadingDialog.dismiss()
                // error arrives as a string and is parsed to an int; any value other than 0 shows
                // the server's errorname text instead of the list.
                val vError = response.getString("error").toInt()
                val vErrorName = response.getString("errorname")
                if (vError != 0) {
                    Toast.makeText(this, vErrorName, Toast.LENGTH_SHORT).show()
                } else {
                    val vList: List<RechargeConfig> = GsonUtils.fromJson<List<RechargeConfig>>(
                            response.getString("RechargeConfigList")
                            , object : TypeToken<List<RechargeConfig>>() {

                    }.type
                    )
                    mRechargeConfigList.clear()
                    mRechargeConfigList.addAll(vList)
                    mRechargeConfigAdapter.notifyDataSetChanged()
                }
            } catch (e: JSONException) {
                // The dialog was already dismissed at the top of the listener, so a malformed
                // reply only leaves the list unchanged.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            mLoadingDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can touch views directly.
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Sends the logged-in user id from MyApplication along with the option id and note.
     */
    private fun userPayOrder(RechargeConfigId: Int, BeiZhu: String) {
        val getMap = mutableMapOf<String, String>(
                "c" to "ewangBk"
                , "a" to "userPayOrder")

        val postMap = mutableMapOf<String, String>(
                "UserId" to MyApplication.mUserId.toString(),
                "RechargeConfigId" to RechargeConfigId.toString(),
                "BeiZhu" to BeiZhu
        )

        mLoadingDialog.setTitle("进入支付" + RechargeConfigId.toString())
        mLoadingDialog.show()
        val request = NormalPostRequest(MyComonFunction.getUrl(getMap), MyComonFunction.ToPostMap(postMap), Response.Listener<JSONObject> { response ->
            try {
                mLoadingDialog.dismiss()
                val vError = response.getString("error").toInt()
                val vErrorName = response.getString("errorname")
                if (vError != 0) {
                    Toast.makeText(this, vErrorName, Toast.LENGTH_SHORT).show()
                } else {
                    val vWeiXinPay = GsonUtils.fromJson<WeiXinPay>(
                            response.getString("WeiXinPayObj")
                            , WeiXinPay::class.java
                    )

                    // On success this only starts the payment; completion is signalled later
                    // through handleBusEvent.
                    WxUitl.pay(vWeiXinPay)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            mLoadingDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * MAIN thread mode lets the handler show a Toast and finish the activity no matter which
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            // Payment succeeded
            3 -> {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                // Broadcasts a further event with act 39 to other subscribers before this screen
                // closes.
                EventBus.getDefault().post(BusEvent(39))
                this.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Keeps its own selection index, set through setSelectIndex, which bindData compares with each
     * position to choose the highlighted style.
     */
    class RechargeConfigAdapter(val context: Context, val data: List<RechargeConfig>) : BaseRecyclerAdapter<RechargeConfig>(context, data) {
        private var mSelectIndex = 0
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_recharge_config
        }

        fun setSelectIndex(vSelectIndex: Int) {
            mSelectIndex = vSelectIndex
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: RechargeConfig) {
            val vBGLayout = holder.getView<View>(R.id.vBGLayout)
            // Three columns: outer items get the wider gap on their inner side
            if (position % 3 == 0) {
                MyFun.setMargins(vBGLayout, 0, MyComonFunction.dip2px(context, 12f), MyComonFunction.dip2px(context, 8f), 0)
            } else if (position % 3 == 1) {
                // Middle column: 4dp on each side. Worked example: column 0 has a right margin of
                // 8 and column 1 a left margin of 4, giving a 12dp gap; column 1 right 4 plus
                // column 2 left 8 also gives 12dp. Every row gets a 12dp top margin.
                MyFun.setMargins(vBGLayout, MyComonFunction.dip2px(context, 4f), MyComonFunction.dip2px(context, 12f), MyComonFunction.dip2px(context, 4f), 0)
            } else {
                MyFun.setMargins(vBGLayout, MyComonFunction.dip2px(context, 8f), MyComonFunction.dip2px(context, 12f), 0, 0)
            }

            val vMoneyText = holder.getView(R.id.vMoneyText) as TextView
            // The amount and the bonus points are shown as the raw toString of the fields, with no
            // number formatting.
            vMoneyText.text = item.Money.toString() + "元"

            val vSongBiText = holder.getView(R.id.vSongBiText) as TextView
            vSongBiText.text = "送" + item.Integral.toString() + "积分"

            // Both the background and the two text colours are set in each branch, because
            // recycled views may still carry the other state.
            if (mSelectIndex == position) {
                vBGLayout.setBackgroundDrawable(context.resources.getDrawable(R.drawable.button_bg_27))
                vMoneyText.setTextColor(context.resources.getColor(R.color.colorWhite))
                vSongBiText.setTextColor(context.resources.getColor(R.color.colorWhite))
            } else {
                vBGLayout.setBackgroundDrawable(context.resources.getDrawable(R.drawable.button_bg_26))
                vMoneyText.setTextColor(context.resources.getColor(R.color.colorText))
                vSongBiText.setTextColor(context.resources.getColor(R.color.colorTextLight))
            }
        }
    }

}
