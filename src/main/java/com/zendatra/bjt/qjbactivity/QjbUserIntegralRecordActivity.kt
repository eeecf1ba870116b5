/*
 * Lists the user's point history one page at a time. mPageNo holds the next page to fetch.
 * Pull-to-refresh and the no-data button reset it to 0, and each successful non-empty page appends
 * rows and advances it. The adapter's load-more callback and both reset paths all go through
 * getUserIntegralList, whose response handler decides between clearing, appending, ending
 * load-more or showing the empty layout. The activity registers on EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.IntegralRecord
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_user_integral_record.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * 我的积分详细列表
 */
class QjbUserIntegralRecordActivity:BaseActivity(),View.OnClickListener{
    /**
     * Zero-based, and it only advances after a successful page, so a failed load-more asks for the
     * same page again.
     */
    private var mPageNo:Int = 0
    /**
     * Sent as PageCount and also used as the last-page threshold: a page with fewer than 10 rows
     * ends load-more.
     */
    private var mPageCount:Int = 10

    private lateinit var mIntegralRecordList:ArrayList<IntegralRecord>

    private lateinit var mAdapter: IntegralRecordAdapter

    private lateinit var mLoadingRedDialog:LoadingRedDialog
    private lateinit var mLoadingDialog:LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_integral_record)
        // This must be created before initView, because the adapter is built over this same
        // instance, and later clear and addAll calls change what the adapter shows.
        mIntegralRecordList = ArrayList()
        // Paired with the unregister call in onDestroy; while registered, handleBusEvent receives
        // BusEvent posts.
        EventBus.getDefault().register(this)
        initView()
        initEvent()
        MyFun.showLoadLayout(vLoadLayout)
        getUserIntegralList()
    }

    fun initView(){
        // The red dialog is dismissed in both response listeners.
        mLoadingRedDialog = LoadingRedDialog(this@QjbUserIntegralRecordActivity)
        mLoadingDialog = LoadingDialog(this@QjbUserIntegralRecordActivity)

        mAdapter = IntegralRecordAdapter(this@QjbUserIntegralRecordActivity,mIntegralRecordList)
        mAdapter.setEnableLoadMore(true)
        // Load-more requests whatever mPageNo holds, which is the page after the last one that
        // loaded successfully.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getUserIntegralList()
            }
        }, vIntegralRecordRv)
        vIntegralRecordRv.adapter = mAdapter
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // After a reset to page 0, the response's first-page branch clears the old rows
                // before adding the new ones.
                mPageNo = 0
                getUserIntegralList()
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn ->{
                finish()
            }
            R.id.vNoDataBtn ->{
                // Unlike pull-to-refresh, this path shows the loading layout again, since no
                // refresh header is active.
                mPageNo = 0
                MyFun.showLoadLayout(vLoadLayout)
                getUserIntegralList()
            }
        }
    }

    private fun getUserIntegralList(){
        var mParmas = HashMap<String,String?>()
        mParmas["c"] = "ewangBk"
        mParmas["a"] = "getUserIntegralList"
        mParmas["UserId"] = MyApplication.mUserId.toString()
        // The first request sends 0, and the next load-more sends 1.
        mParmas["PageNo"] = mPageNo.toString()
        mParmas["PageCount"] = mPageCount.toString()

        var mUrl = MyComonFunction.getUrl(mParmas)
        Log.i("HJK-LOG",mUrl)

        var mJsonObjectRequest = JsonObjectRequest(Request.Method.POST,mUrl,null,
            Response.Listener { response ->
                refreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                mLoadingRedDialog.dismiss()
                try {
                    var mError = response.getString("error").toInt()
                    var mErrorMsg = response.getString("errorname")

                    when(mError){
                        0 ->{
                            var mJsonArray = response.getString("IntegralRecordList")
                            var mList:List<IntegralRecord> = GsonUtils.fromJson(mJsonArray,object : TypeToken<List<IntegralRecord>>(){}.type)
                            if(mPageNo == 0){//加载第一页的数据
                                // The list is cleared and the adapter notified before anything is
                                // added, so rows from earlier pages disappear even when the new
                                // first page is empty.
                                mIntegralRecordList.clear()
                                mAdapter.notifyDataSetChanged()
                                vNoDataLayout.visibility = View.GONE
                                if(mList.isEmpty()){
                                    vNoDataLayout.visibility = View.VISIBLE
                                    // Returning here skips loadMoreEnd/loadMoreComplete and the
                                    // increment, so mPageNo stays 0 and the empty layout stays
                                    // until a refresh or a retry tap.
                                    return@Listener
                                }
                            }

                            //判断是否是最后一页
                            if(mList.size < mPageCount){
                                // For example, 7 rows against a page count of 10 ends load-more.
                                // Exactly 10 rows keeps it on, and a later empty page then ends
                                // it.
                                mAdapter.loadMoreEnd()
                            }else{
                                mAdapter.loadMoreComplete()
                            }
                            mIntegralRecordList.addAll(mList)
                            // This is the only place the page advances, and only after the rows
                            // are appended.
                            mPageNo++
                            mAdapter.notifyDataSetChanged()
                        }
                        else ->{
                            Toast.makeText(this@QjbUserIntegralRecordActivity,mError.toString()+mErrorMsg,Toast.LENGTH_SHORT).show()
                        }
                    }

                }catch (e: JSONException){
                    e.printStackTrace()
                    // A parse failure leaves the list and mPageNo as they were, so a retry or
                    // refresh asks for the same page again.
                    Toast.makeText(this@QjbUserIntegralRecordActivity,"数据解析失败",Toast.LENGTH_SHORT).show()
                }

            },
            Response.ErrorListener {error: VolleyError? ->
                refreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                // This marks the adapter's load-more as failed. Because mPageNo is unchanged, a
                // further load-more asks for the same page again.
                mAdapter.loadMoreFail()
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@QjbUserIntegralRecordActivity,"网络连接失败",Toast.LENGTH_SHORT).show()
            })

        // Same policy as the totals screen: 20000 ms, then one retry at 40000 ms.
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(2000*10,1,1f)
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /**
     * 我的积分列表适配器
     */
    class IntegralRecordAdapter(context:Context,dataList:List<IntegralRecord>):BaseQuickAdapter<IntegralRecord,BaseViewHolder>(dataList){
        /**
         * Kept so that convert can resolve the row colors from resources.
         */
        val context = context
        init {
            // The item layout is set here because the constructor passes only the data list to the
            // base adapter.
            mLayoutResId = R.layout.item_user_integral
        }

        override fun convert(helper: BaseViewHolder, item: IntegralRecord) {
            helper.setText(R.id.vAddTimeText,item.AddTime).setText(R.id.vEventNameText,item.StatusTxt)
            val mIntegralText = helper.getView<TextView>(R.id.vIntegralText)
            // Add 0 shows a minus sign in the error color, and 1 shows a plus sign in colorSort.
            // Any other value sets neither, so the reused row view keeps its earlier text and
            // color.
            when(item.Add){
                0 ->{
                    // For example, Integral 5 with Add 0 shows "-5".
                    mIntegralText.text = "-"+item.Integral
                    mIntegralText.setTextColor(context.resources.getColor(R.color.colorTextError))
                }
                1 ->{
                    mIntegralText.text = "+"+item.Integral
                    mIntegralText.setTextColor(context.resources.getColor(R.color.colorSort))
                }
            }
        }
    }

    /**
     * Events are delivered on the main thread, but only between register in onCreate and
     * unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent){
        val act = event.act
        when(act){

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here means the default bus no longer holds a reference to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

}
