/*
 * Shows a flash-sale screen with a row of sale sessions on top and a paged list of goods below,
 * headed by a countdown for the selected session. The first load, pull-to-refresh, load-more and
 * session taps all go through getQiangGuoGoodsList, which posts the page, page size and session
 * id. Its reply updates the selected session in both adapters, replaces the session list and
 * rebuilds or extends the goods rows. mPageNo and mQiangGuoId are the shared request state:
 * refresh and session taps reset the page to 0, load-more raises it, and a failed later page
 * lowers it again. GoodsAdapter runs its own one-second Timer and posts countdown text to a
 * main-thread Handler; EventBus registration is paired between onCreate and onDestroy.
 */
package com.zendatra.bjt.ewactivity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QiangGuo
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.stone.flikerprogressbar.FlikerProgressBar

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener, but onClick acts only on the back button id; the no-data
 * button is registered and falls through.
 */
class EwQiangGuoGoodsActivity : BaseActivity(),View.OnClickListener {

    /**
     * Page size sent as PageCount; a reply with fewer goods than this marks the list as fully
     * loaded.
     */
    private var mPageCount : Int = 10
    /**
     * Zero-based page index. At 0 the reply rebuilds the list with a header row; above 0 it
     * appends.
     */
    private var mPageNo : Int = 0
    /**
     * Starts at 0 and is set only by a session tap; which session the reply treats as selected
     * comes back in SelectQiangGuoObj.
     */
    private var mQiangGuoId : Int = 0
    private var mSelectQiangGuoObj = QiangGuo()
    /**
     * Rows for GoodsAdapter. After a first-page load, index 0 is the countdown header, so goods
     * sit one position after their index in the reply.
     */
    private var mList = ArrayList<HomeItem>()
    /**
     * The same list object is handed to TimeAdapter, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private var mQiangGuoList = ArrayList<QiangGuo>()
    private lateinit var mGoodsAdapter: GoodsAdapter
    private lateinit var mTimeAdapter: TimeAdapter
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * initView must run before initEvent, because initEvent attaches listeners to the lateinit
     * adapters created there. The load layout shown here stays up until the first reply, success
     * or failure, hides it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ew_qiang_guo_goods)
        EventBus.getDefault().register(this)
        initView()
        initEvent()
        MyKtFun().getEwShopCartCount(this, findViewById<View>(R.id.vCartBtn) as RelativeLayout)
        MyFun.showLoadLayout(findViewById<View>(R.id.vLoadLayout) as RelativeLayout)
        getQiangGuoGoodsList()
    }

    /**
     * Both adapters wrap the activity's own lists, so later edits to those lists plus notify calls
     * are what refresh the screen. The session RecyclerView gets its layout manager only once a
     * reply arrives.
     */
    private fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mTimeAdapter = TimeAdapter(this,mQiangGuoList)
        findViewById<RecyclerView>(R.id.vTimeRv).adapter = mTimeAdapter
        mGoodsAdapter = GoodsAdapter(this, mList)
        mGoodsAdapter.setEnableLoadMore(true)
        // These views are used by the add-to-cart animation, so they must be set before any buy
        // button can be tapped.
        mGoodsAdapter.setCartView(findViewById<View>(R.id.vLayout) as RelativeLayout, findViewById<View>(R.id.vCartImage) as ImageView)
        findViewById<RecyclerView>(R.id.vGoodsRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.vGoodsRv).adapter = mGoodsAdapter
    }

    private fun initEvent(){
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vNoDataBtn).setOnClickListener(this)
        // Refresh reloads page 0 and keeps the current session id.
        findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(v: RefreshLayout) {
                mPageNo = 0
                getQiangGuoGoodsList()
            }

        })
        // The page number is raised before the request; the error listener lowers it again if that
        // page fails.
        mGoodsAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                mPageNo++
                getQiangGuoGoodsList()
            }
        },findViewById(R.id.vGoodsRv))
        // A session tap shows the loading dialog; both request listeners dismiss it.
        mTimeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var QiangGuoObj = mQiangGuoList[position]
                mQiangGuoId = QiangGuoObj.QiangGuoId
                mPageNo = 0
                mLoadingRedDialog.show()
                getQiangGuoGoodsList()
            }

        })
        mGoodsAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The header row holds a String, so the safe cast returns early for it and only
                // goods rows open the detail screen.
                var GoodsObj :Goods = mList[position].ItemData as? Goods ?: return
                var intent = Intent(this@EwQiangGuoGoodsActivity, EwGoodsDetailActivity ::class.java)
                intent.putExtra("GoodsId", GoodsObj.GoodsId)
                startActivity(intent)
            }

        })
    }

    /**
     * Builds the query through MyComonFunction.getUrl and POSTs it with no body. Volley delivers
     * both listeners on the main thread, so they update views directly.
     */
    private fun getQiangGuoGoodsList(){
        var params = HashMap<String,String>()
        params["c"] ="ewangBk"
        params["a"] ="getQiangGuoGoodsList"
        params["UserId"] = MyApplication.mUserId.toString()
        params["PageNo"] = mPageNo.toString()
        params["PageCount"] = mPageCount.toString()
        params["QiangGuoId"] = mQiangGuoId.toString()
        params["StorehouseId"] = MyApplication.mStorehouseId.toString()
        var url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG",url)
        val jsonObjectRequest =
            JsonObjectRequest(
                Request.Method.POST, url, null,
                Response.Listener<JSONObject> { rsp ->
                    findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).finishRefresh()
                    mLoadingRedDialog.dismiss()
                    MyFun.hideLoadLayout(findViewById<View>(R.id.vLoadLayout) as RelativeLayout)
                    try {
                        // A non-zero error shows a toast with the code and name and returns before
                        // any list or adapter state is touched.
                        val error = Integer.parseInt(rsp.getString("error"))
                        val errorName = rsp.getString("errorname")
                        if (error != 0) {//错误
                            Toast.makeText(this, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                            return@Listener
                        }
                        // Set on every successful reply, including later pages, so both adapters
                        // re-read the session and GoodsAdapter recaptures now and the sale
                        // timestamps before new rows bind.
                        mSelectQiangGuoObj = GsonUtils.fromJson(rsp.getString("SelectQiangGuoObj"),QiangGuo :: class.java)
                        mTimeAdapter.setSelectQiangGuo(mSelectQiangGuoObj)
                        mGoodsAdapter.setSelectQiangGuo(mSelectQiangGuoObj)
                        var _QiangGuoList :List<QiangGuo> = GsonUtils.fromJson(rsp.getString("QiangGuoList"), object : TypeToken<List<QiangGuo>>(){}.type)
                        mQiangGuoList.clear()
                        mQiangGuoList.addAll(_QiangGuoList)
                        // One grid column per session keeps all sessions in a single row, e.g. 4
                        // sessions give 4 columns; maxOf(1, …) keeps the span count valid when the
                        // list is empty.
                        findViewById<RecyclerView>(R.id.vTimeRv).layoutManager = GridLayoutManager(this,maxOf(1, mQiangGuoList.size))
                        mTimeAdapter.notifyDataSetChanged()
                        var _QiangGuoGoodsList :List<Goods> = GsonUtils.fromJson(rsp.getString("QiangGuoGoodsList"), object : TypeToken<List<Goods>>(){}.type)
                        // With PageCount 10, a reply of 7 goods ends loading, while a reply of
                        // exactly 10 allows another request, which may return 0 and then end it.
                        if (_QiangGuoGoodsList.size < mPageCount) {
                            mGoodsAdapter.loadMoreEnd()
                        } else {
                            mGoodsAdapter.loadMoreComplete()
                        }
                        findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.GONE
                        // On page 0 the list is rebuilt with just the header row. If there are no
                        // goods, the no-data layout is shown and the header row stays behind it.
                        if (mPageNo == 0) {
                            mList.clear()
                            //添加时间头
                            mList.add(HomeItem("",GoodsAdapter.TYPE_HEAL))
                            mGoodsAdapter.notifyDataSetChanged()
                            if (_QiangGuoGoodsList.isEmpty()){
                                findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.VISIBLE
                                return@Listener
                            }
                        }
                        for (k in _QiangGuoGoodsList.indices) {
                            var GoodsObj: Goods = _QiangGuoGoodsList[k]
                            mList.add(HomeItem(GoodsObj,GoodsAdapter.TYPE_ITEM))
                            // Each row is appended at the end and announced at its own index, so
                            // existing rows and the running header are not rebound.
                            mGoodsAdapter.notifyItemInserted(mList.size-1)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                {
                    findViewById<SmartRefreshLayout>(R.id.vRefreshLayout).finishRefresh()
                    mLoadingRedDialog.dismiss()
                    MyFun.hideLoadLayout(findViewById<View>(R.id.vLoadLayout) as RelativeLayout)
                    // Only later pages are rolled back and flagged as failed; a failed page 0
                    // keeps mPageNo at 0 and just shows the network toast.
                    if (mPageNo > 0) {
                        mPageNo--
                        mGoodsAdapter.loadMoreFail()
                    }
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        // Waits 20 seconds per attempt and retries once.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                20000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn -> {
                finish()
            }
        }
    }

    /**
     * Delivered on the main thread. Only act 21 is handled, and it reloads the cart count; every
     * other act is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when(event.act){
            21 -> { //购物车数量变化通知
                MyKtFun().getEwShopCartCount(this, findViewById<View>(R.id.vCartBtn) as RelativeLayout)
            }
            else -> { //默认执行部分
            }
        }
    }

    /**
     * Clearing the adapter detaches GoodsAdapter from the RecyclerView, which cancels its
     * countdown timer and drops queued tick messages.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<RecyclerView>(R.id.vGoodsRv).adapter = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds two row types keyed by HomeItem type: a countdown header and goods rows whose buy
     * button depends on the sale window.
     */
    class GoodsAdapter(val context: Context, list: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(list){

        init {
            addItemType(TYPE_HEAL, R.layout.item_ew_qiang_guo_time_tip)
            addItemType(TYPE_ITEM, R.layout.item_ew_qiang_guo_goods)
        }

        companion object{
            /**
             * TYPE_HEAL marks the header row and TYPE_ITEM marks a goods row; both are registered
             * with a layout in init.
             */
            val TYPE_HEAL= 1
            private  var TYPE_PRODUCER = 3
            val TYPE_ITEM = 2
        }

        private lateinit var mSelectQiangGuoObj : QiangGuo
        private var mTimeTip = ""
        private var mBuyTip = ""
        private var mStartTimestamp = 0L
        private var mEndTimestamp = 0L
        /**
         * Current time in seconds. Goods rows compare the sale window against it, so their button
         * state reflects the last capture rather than the ticking clock.
         */
        private var mNowTimestamp = 0L
        /**
         * mStartTime is the running clock that the timer advances by one each second, and mEndTime
         * is the target it counts toward.
         */
        private var mStartTime = 0L
        private var mEndTime = 0L
        private var mTimer: Timer? = null
        /**
         * Ensures at most one timer while attached; reset on detach so a later attach starts a new
         * one.
         */
        private var isLoadTimer = false
        private lateinit var vParentView: ViewGroup
        private lateinit var vCardImage: View

        /**
         * This must be called before any item is bound, because convert compares against these
         * timestamps. Now is captured in seconds here and again whenever the header is bound, and
         * the header timer advances from it between binds.
         */
        fun setSelectQiangGuo(vSelectQiangGuoObj : QiangGuo){
            mSelectQiangGuoObj = vSelectQiangGuoObj
            mNowTimestamp = (Date().time / 1000)
            mStartTimestamp = MyComonFunction.dateToStamp(mSelectQiangGuoObj.StartTime)
            mEndTimestamp = MyComonFunction.dateToStamp(mSelectQiangGuoObj.EndTime)
        }
        fun setCartView(vParentView : ViewGroup,vCardImage : View){
            this.vParentView = vParentView
            this.vCardImage = vCardImage
        }
        /**
         * Cancelling the timer stops new ticks, and removing message 1 stops ticks already queued
         * from writing to views that may be gone.
         */
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            mTimer?.cancel()
            mTimer = null
            isLoadTimer = false
            mHandler.removeMessages(1)
        }
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when(helper.itemViewType){
                TYPE_HEAL ->{
                    val vTimeTipText = helper.getView<TextView>(R.id.vTimeTipText)
                    val vBuyTipText = helper.getView<TextView>(R.id.vBuyTipText)
                    val vHourText = helper.getView<TextView>(R.id.vHourText)
                    val vMinuteText = helper.getView<TextView>(R.id.vMinuteText)
                    val vSecondText = helper.getView<TextView>(R.id.vSecondText)
                    mNowTimestamp = (Date().time / 1000)
                    synchronized(this@GoodsAdapter) {
                        // If the sale has not started, or has already ended, the clock counts
                        // toward the start; otherwise it counts toward the end. With start 1000
                        // and end 2000, now 900 counts 900 to 1000 and now 1500 counts 1500 to
                        // 2000. With now 2500 the target is 1000, so the first tick takes the
                        // ended branch.
                        if (mStartTimestamp>mNowTimestamp || mEndTimestamp<mNowTimestamp){
                            mStartTime = mNowTimestamp
                            mEndTime = mStartTimestamp
                            mTimeTip = "距开始"
                            mBuyTip = "即将开始，先下单先得哦"
                        }else{
                            mStartTime = mNowTimestamp
                            mEndTime = mEndTimestamp
                            mTimeTip = "距结束"
                            mBuyTip = "抢购中，先下单先得哦"
                        }
                    }
                    // The timer is created once while the adapter is attached. Later rebinds of the header only
                    // reset mStartTime, mEndTime and the tip strings, which the running task reads
                    // on its next tick.
                    if (!isLoadTimer){
                        isLoadTimer = true
                        mTimer = Timer()
                        // Zero delay means the first tick runs at once. Each tick adds one second
                        // to mStartTime, so the clock drifts from real time only by how late ticks
                        // fire.
                        mTimer?.schedule(object : TimerTask() {
                            override fun run() {
                                // Taken on the adapter because convert rewrites the same fields on
                                // the main thread while this task runs on the Timer thread.
                                synchronized(this@GoodsAdapter) {
                                    mStartTime++
                                    var _TimeExpend :Map<String,String>
                                    // When an upcoming sale reaches its start, the count moves on to
                                    // its end time.
                                    if (mStartTime > mEndTime && mEndTime == mStartTimestamp && mStartTime <= mEndTimestamp){
                                        mEndTime = mEndTimestamp
                                        mTimeTip = "距结束"
                                        mBuyTip = "抢购中，先下单先得哦"
                                    }
                                    // Once the clock passes its target, the ended tips are shown.
                                    // The span is passed smaller value first in both branches,
                                    // here from mEndTime up to mStartTime.
                                    if (mStartTime > mEndTime){
                                        _TimeExpend = MyComonFunction.getTimeExpend(mEndTime,mStartTime)
                                        mTimeTip = "已结束"
                                        mBuyTip = "已结束，先下单先得哦"
                                    }
                                    else{
                                        _TimeExpend = MyComonFunction.getTimeExpend(mStartTime,mEndTime)
                                    }
                                    // The TextViews captured when the header was bound travel in
                                    // the message, because the Timer thread cannot set view text
                                    // and the Handler does that on the main thread.
                                    val msgMap = HashMap<String, Any>()
                                    msgMap["TimeTipText"] = vTimeTipText
                                    msgMap["BuyTipText"] = vBuyTipText
                                    msgMap["HourText"] = vHourText
                                    msgMap["MinuteText"] = vMinuteText
                                    msgMap["SecondText"] = vSecondText
                                    msgMap["TimeMap"] = _TimeExpend
                                    msgMap["TimeTip"] = mTimeTip
                                    msgMap["BuyTip"] = mBuyTip
                                    Message().apply {
                                        // What 1 is the only value the Handler reacts to and the
                                        // one removed on detach.
                                        what = 1
                                        obj = msgMap
                                    }.apply {
                                        mHandler.sendMessage(this)
                                    }
                                }
                            }
                        }, 0, 1000)
                    }

                }
                TYPE_ITEM ->{
                    // The cast is unchecked; the reply listener builds TYPE_ITEM rows only from
                    // Goods.
                    val GoodsObj = item.ItemData as Goods
                    helper.setText(R.id.vGoodsTitle, GoodsObj.Name)
                        .setText(R.id.vPrice, "￥" + GoodsObj.Price)
                    val vMarketPrice = helper.getView<TextView>(R.id.vMarketPrice)
                    vMarketPrice.text = "￥" + GoodsObj.MarketPrice
                    val mp = vMarketPrice.paint
                    // Strike-through is added to the paint's existing flags.
                    mp.flags = mp.flags or Paint.STRIKE_THRU_TEXT_FLAG

                    // The blank placeholder shows until the main image loads.
                    Glide.with(context).load(GoodsObj.MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(helper.getView<ImageView>(R.id.vProductImage))
                    val vFlatBtn = helper.getView<TextView>(R.id.vFlatBtn)
                    val vBar = helper.getView<FlikerProgressBar>(R.id.vBar)
                    // Ended is checked before not-started. Both disabled states drop the click
                    // listener, so a recycled view cannot keep an earlier row's buy action.
                    if (mEndTimestamp<mNowTimestamp){
                        vFlatBtn.setOnClickListener(null)
                        vFlatBtn.text = "已结束"
                        vFlatBtn.setBackgroundResource(R.drawable.button_bg_22)
                    }else if (mStartTimestamp>mNowTimestamp){
                        vFlatBtn.setOnClickListener(null)
                        vFlatBtn.text = "还未开抢"
                        vFlatBtn.setBackgroundResource(R.drawable.button_bg_22)
                    }else{
                        vFlatBtn.setBackgroundResource(R.drawable.button_bg_2)
                        vFlatBtn.text = "立即抢购"
                        vFlatBtn.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                // On success the callback animates from this button to the cart
                                // view passed in through setCartView.
                                MyFun.insGoodsCart(context
                                    , GoodsObj.GoodsId
                                    , 0
                                    , ""
                                    , object : MyFun.OnGoodsCartCallback{
                                        override fun callback() {
                                            //购物车动画
                                            AnimUtil.addToCart(context,vParentView,vCardImage,vFlatBtn)
                                        }

                                    })
                            }

                        })
                    }
                }
            }
        }

        /**
         * Created without a Looper argument, so it posts to the thread that constructs the
         * adapter, which is the activity's main thread. Returning true marks every message as
         * handled.
         */
        private val mHandler = Handler { msg ->
            if (msg.what == 1) {
                val msgMap: Map<String, Any> = msg.obj as Map<String, Any>
                val vBuyTipText = msgMap["BuyTipText"] as TextView
                val vTimeTipText = msgMap["TimeTipText"] as TextView
                val vHourText = msgMap["HourText"] as TextView
                val vMinuteText = msgMap["MinuteText"] as TextView
                val vSecondText = msgMap["SecondText"] as TextView
                val timeMap = msgMap["TimeMap"] as Map<String, String>
                val timeTip = msgMap["TimeTip"] as String
                val buyTip = msgMap["BuyTip"] as String
                vTimeTipText.text = timeTip
                vBuyTipText.text = buyTip
                // The keys come from getTimeExpend; if one is absent, toString on the null value
                // shows the text "null".
                vHourText.text = timeMap["hour"].toString()
                vMinuteText.text = timeMap["minute"].toString()
                vSecondText.text = timeMap["second"].toString()
            }
            true
        }



    }
    /**
     * Shows one cell per session and highlights the cell whose id matches the selected session
     * from the last reply.
     */
    class TimeAdapter(val context: Context,list: List<QiangGuo>) : BaseQuickAdapter<QiangGuo,BaseViewHolder>(list){
        init{
            mLayoutResId = R.layout.item_ew_qiang_guo_time
        }
        private lateinit var mQiangGuoObj: QiangGuo
        /**
         * Must be called before the first bind, since convert reads this lateinit field; the
         * activity sets it before notifying the adapter.
         */
        fun setSelectQiangGuo(vQiangGuoObj: QiangGuo){
            mQiangGuoObj = vQiangGuoObj
        }
        override fun convert(helper: BaseViewHolder, item: QiangGuo) {
            var vDayText = helper.getView<TextView>(R.id.vDayText)
            var vContentText = helper.getView<TextView>(R.id.vContentText)
            vDayText.text = item.Day
            vContentText.text = item.Name
            Log.i("hjk_goods",mQiangGuoObj.QiangGuoId.toString() + ":" + item.QiangGuoId)
            // Sessions are matched by id, not by reference: the match gets white text at 20, and
            // all others get the layered color at 16, so a rebind resets every cell.
            if (mQiangGuoObj.QiangGuoId == item.QiangGuoId){
                vDayText.setTextColor(context.resources.getColor(R.color.colorWhite))
                vContentText.setTextColor(context.resources.getColor(R.color.colorWhite))
                vContentText.textSize = 20.0f
            }else{
                vDayText.setTextColor(context.resources.getColor(R.color.colorWhiteLayer))
                vContentText.setTextColor(context.resources.getColor(R.color.colorWhiteLayer))
                vContentText.textSize = 16.0f
            }
        }
    }
}
