/*
 * Shows the goods of one order as a list, each row offering a comment button or a tip depending on
 * a flag. The order id comes from the launching intent and is sent in a Volley POST; the JSON
 * reply is turned into OrderGoods, wrapped in HomeItem and put into mList, which OrderGoodsAdapter
 * renders. The same fetch runs from onCreate, from pull-to-refresh, from onResume once mFirstLoad
 * is false, and from a BusEvent whose act is 30. The comment button opens EwGoodsCommentActivity
 * for that row's OrderGoodsId.
 */
package com.zendatra.bjt.ewactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.OrderGoods
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * 评价商品列表
 */
class EwOrderGoodsActivity : BaseActivity(),View.OnClickListener {

    /**
     * Dismissed only in the network error listener; nothing here shows it.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog


    /**
     * 订单商品列表Adapter
     */
    private lateinit var mAdapter: OrderGoodsAdapter
    /**
     * Cleared and refilled in place by each fetch, with an adapter notify after every change.
     */
    private var mList: ArrayList<HomeItem> = ArrayList()
    /**
     * Taken from the "OrderId" extra, defaulting to 0 when absent, and sent as the OrderId
     * parameter.
     */
    private var mOrderId = 0

    /**
     * Set to false whenever a request is built, so onResume reloads only after at least one fetch
     * has started.
     */
    private var mFirstLoad = true

    /**
     * 非首次显示时重新加载列表
     */
    override fun onResume() {
        super.onResume();

        // The loading layout shown here is hidden again by both the success and the error
        // listener.
        if(!mFirstLoad){
            MyFun.showLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
            getOrderGoodsListForComment()
        }

    }


    /**
     * EventBus is registered here and unregistered in onDestroy; views and listeners are set up
     * before the order id is read and the first fetch starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        //注册EventBus
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_ew_order_goods)


        initView()
        initEvent()

        // Read before the first fetch, because the request URL is built from it.
        mOrderId = intent.getIntExtra("OrderId",0)

        //显示加载框
        MyFun.showLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))

        getOrderGoodsListForComment()

    }

    fun initView() {

        mLoadingRedDialog= LoadingRedDialog((this))

        //初始化界面
        mAdapter = OrderGoodsAdapter(this, mList)

        // Rows are laid out in a vertical linear list.
        findViewById<RecyclerView>(R.id.vGoodsRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.vGoodsRv).adapter = mAdapter

        // The status bar was made transparent, so the toolbar is pushed down by the status-bar
        // height to keep its content below it.
        findViewById<RelativeLayout>(R.id.vToolbar).setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)

    }

    fun initEvent() {
        //返回按钮事件
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)

        //刷新控件的订阅事件
        findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).setOnRefreshListener{
            getOrderGoodsListForComment()
        }

    }

    /**
     * Only the back button is handled; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> { //返回按钮
                finish()
            }
        }
    }

    /**
     * Parameters c, a and OrderId are put into the URL by getUrl; the JSON body is null, so the
     * POST carries nothing else.
     */
    private fun getOrderGoodsListForComment() {

        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getOrderGoodsListForComment"
        map["OrderId"] = mOrderId.toString()

        val url = MyComonFunction.getUrl(map)
        mFirstLoad = false
        Log.i("hjk_url", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // Whatever the reply, the refresh spinner and the loading layout are cleared
                // first.
                findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).finishRefresh()
                MyFun.hideLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
                try {
                    // error arrives as a string and is parsed to an int; 0 means success, while
                    // any other value is shown together with errorname, so error "3" with
                    // errorname "x" toasts "3x".
                    val nError = response.getString("error").toInt()
                    val strErrorName = response.getString("errorname")

                    if (nError == 0) {

                        val type = object: TypeToken<List<OrderGoods>>(){}.type
                        val orderGoodsList = GsonUtils.fromJson(response.getString("OrderGoodsList"), type) as List<OrderGoods>

                        // The list is emptied and redrawn first, then each item is appended and
                        // announced one at a time; three goods give insertions at positions 0, 1
                        // and 2.
                        mList.clear()
                        mAdapter.notifyDataSetChanged()

                        for(i in 0 until orderGoodsList.size){
                            mList.add(HomeItem(orderGoodsList[i],OrderGoodsAdapter.TYPE_ORDER_GOODS))
                            mAdapter.notifyItemInserted(mList.size-1)
                        }

                    } else {
                        Toast.makeText(this@EwOrderGoodsActivity, "$nError$strErrorName", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // On failure the same UI cleanup as success runs, plus a fixed network-failure
                // toast.
                mLoadingRedDialog.dismiss()
                findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).finishRefresh()
                MyFun.hideLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
                Toast.makeText(this@EwOrderGoodsActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        // 20000 ms timeout, one retry, and a backoff multiplier of 1, so the retry waits the same
        // 20000 ms.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)

        // Add a request to your RequestQueue.
        MyApplication.getHttpQueues().add(request)
    }


    // 订阅方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        // 在这里处理事件数据
        if (event.act == 30) {
            // Delivered on the main thread; only act 30 triggers a reload, and every other act is
            // ignored.
            getOrderGoodsListForComment()
        }

    }


    /**
     * Pairs with the register call in onCreate so the destroyed activity stops receiving events.
     */
    override fun onDestroy() {
        super.onDestroy()
        //注销EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds HomeItem rows to layouts by type; only TYPE_ORDER_GOODS has a layout registered in
     * init.
     */
    class OrderGoodsAdapter(private val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        companion object {
            private var TYPE_PRODUCER = 1 + 1
            val TYPE_ORDER_GOODS = 1
        }

        init {
            addItemType(TYPE_ORDER_GOODS, R.layout.item_order_goods_comment)
        }

        fun getContext(): Context {
            return context
        }

        /**
         * 记录父布局和购物车图片的view
         */
        private var vCardImage: View? = null


        private var vParentView: ViewGroup? = null

        fun setCartView(vParentView: ViewGroup, vCardImage: View){
            this.vCardImage = vCardImage
            this.vParentView = vParentView
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {

            // Rows of any other type are left unbound; ItemData is cast to OrderGoods.
            if (item.Type == TYPE_ORDER_GOODS) {
                val orderGoods = item.ItemData as OrderGoods
                Glide.with(context).load(orderGoods.MainImage)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(helper.getView<ImageView>(R.id.vGoodsImageView))

                helper.setText(R.id.vGoodsNameText,orderGoods.GoodsName)
                    .setText(R.id.vGoodsNumberText,"x"+orderGoods.BuyCount)
                    .setText(R.id.vGoodsPriceText,"￥"+orderGoods.Price)

                //显示产品格式
                val vFormatText = helper.getView<TextView>(R.id.vFormatText)
                // Empty strings on both fields hide the text; GoodsFormatName "Red" with AttrName
                // "L" gives "Red+L", and AttrName alone gives "L".
                if (orderGoods.AttrName == "" && orderGoods.GoodsFormatName == "") {
                    vFormatText.visibility = View.GONE
                } else {
                    vFormatText.visibility = View.VISIBLE
                    vFormatText.text = orderGoods.GoodsFormatName
                    if (orderGoods.AttrName != "") {
                        if (vFormatText.text.toString() != "") {
                            vFormatText.text = vFormatText.text.toString() + "+" + orderGoods.AttrName
                        } else {
                            vFormatText.text = orderGoods.AttrName
                        }
                    }
                }

                val vCommentBtn = helper.getView<TextView>(R.id.vCommentBtn)
                val vCommentTip = helper.getView<TextView>(R.id.vCommentTip)
                // A Pm_Comment of exactly 1 shows the tip instead of the button; any other value
                // shows the button.
                if(orderGoods.Pm_Comment == 1){
                    vCommentBtn.visibility = View.GONE
                    vCommentTip.visibility = View.VISIBLE
                }else{
                    vCommentBtn.visibility = View.VISIBLE
                    vCommentTip.visibility = View.GONE
                }


                // Set again on every bind, so a recycled view opens the screen for its current
                // row's OrderGoodsId rather than an earlier one.
                vCommentBtn.setOnClickListener{
                    val intent = Intent(context,EwGoodsCommentActivity::class.java)
                    intent.putExtra("OrderGoodsId",orderGoods.OrderGoodsId)
                    context.startActivity(intent)

                }

            }
        }
    }


}
