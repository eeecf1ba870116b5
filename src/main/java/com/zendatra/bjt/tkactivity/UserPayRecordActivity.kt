/*
 * Shows the signed-in user's pay orders as a paged list with pull-to-refresh and load-more. Every
 * load goes through getUserPayOrderList, which requests page mPageNo of size mPageCount. Its
 * response handler decides from mPageNo whether to replace or append rows, and from the page size
 * whether more pages remain. Load-more advances mPageNo before requesting. Refresh and the no-data
 * button reset it to 0, and a failed load-more steps it back. The nested adapter renders one order
 * per row from the same list the activity fills.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.UserPayOrder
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

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_user_pay_record.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class UserPayRecordActivity : BaseActivity(),View.OnClickListener {

    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mUserPayOrderList : ArrayList<UserPayOrder>
    private lateinit var mAdapter : UserPayOrderAdapter
    /**
     * Zero-based page index that is sent as PageNo. Both listeners read it, so it must hold the
     * page that was requested.
     */
    private var mPageNo = 0
    /**
     * Page size sent as PageCount and compared with the returned count to decide whether more
     * pages remain.
     */
    private var mPageCount = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pay_record)
        // Created before initView, which hands this list to the adapter.
        mUserPayOrderList = ArrayList()
        EventBus.getDefault().register(this)
        initView()
        initEvent()
        // Shows the full-screen loader for the first load; both listeners hide it.
        MyFun.showLoadLayout(vLoadLayout)
        getUserPayOrderList()
    }

    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        mAdapter = UserPayOrderAdapter(this,mUserPayOrderList)
        mAdapter.setEnableLoadMore(true)
        vUserPayRv.adapter = mAdapter
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Increments before requesting, so with 10 per page the first scroll to the bottom
            // asks for page 1. The error listener undoes this if the request fails.
            mPageNo++
            getUserPayOrderList()
        }, vUserPayRv)
    }
    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 0 makes the response handler clear the list instead of appending to
                // it.
                mPageNo = 0
                getUserPayOrderList()
            }

        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn ->{
                finish()
            }
            R.id.vNoDataBtn ->{
                mPageNo = 0
                MyFun.showLoadLayout(vLoadLayout)
                getUserPayOrderList()
            }
        }
    }

    private fun getUserPayOrderList() {
        val params: HashMap<String, String?> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getUserPayOrderList"
        params["UserId"] = MyApplication.mUserId .toString()
        params["PageNo"] = mPageNo.toString()
        params["PageCount"] = mPageCount.toString()
        val url: String = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG",url)
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                refreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                mLoadingRedDialog.dismiss()
                try{
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error == 0) {
                        val vOrderList = GsonUtils.fromJson<List<UserPayOrder>>(
                            response.getString("UserPayOrderList"),
                            object :
                                TypeToken<List<UserPayOrder>>(){}.type) as List<UserPayOrder>
                        // Page 0 replaces the list and hides the no-data view. An empty page 0
                        // shows no-data and returns before either loadMoreEnd or loadMoreComplete
                        // runs.
                        if(mPageNo == 0)
                        {
                            mUserPayOrderList.clear()
                            mAdapter.notifyDataSetChanged()
                            vNoDataLayout.visibility = View.GONE
                            if(vOrderList.isEmpty())
                            {
                                vNoDataLayout.visibility  = View.VISIBLE
                                return@Listener
                            }
                        }
                        Log.i("hjk_log",vOrderList.size.toString())
                        // A short page is treated as the last. With mPageCount 10, a page of 10
                        // calls loadMoreComplete so the next scroll fetches the next page, while a
                        // page of 7 calls loadMoreEnd and stops further load-more.
                        if (vOrderList.size < mPageCount) {
                            mAdapter.loadMoreEnd() //完全显示数据 结束上拉动作

                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        // Appended after the load-more state is set, so page n rows follow those
                        // of page n-1.
                        mUserPayOrderList.addAll(vOrderList)
                        mAdapter.notifyDataSetChanged()

                    } else {
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                }

            },
            Response.ErrorListener { error ->
                refreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                mLoadingRedDialog.dismiss()
                // Only a load-more failure is undone. The page goes back by one so the next scroll
                // retries the same page, and the footer shows the failure. A failed page-0 request
                // leaves the list and mPageNo unchanged.
                if (mPageNo > 0) {
                    mPageNo--
                    mAdapter.loadMoreFail()
                }
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        //超时时间20秒，最多重试1次
        request.retryPolicy = DefaultRetryPolicy(
            20000, 1,
            1.0f
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Sets the row layout through mLayoutResId in init rather than the constructor; convert fills
     * one row per UserPayOrder.
     */
    class UserPayOrderAdapter(val context: Context, data:List<UserPayOrder>) :
        BaseQuickAdapter<UserPayOrder, BaseViewHolder>(data)
    {
        init {
            mLayoutResId = R.layout.item_user_pay_order
        }
        override fun convert(helper: BaseViewHolder, item: UserPayOrder) {
            helper.setText(R.id.vAddTimeText,item.AddTime)
                .setText(R.id.vOrderNoText,"订单编号:"+item.OrderNo)
            val vMoneyText = helper.getView<TextView>(R.id.vMoneyText)
            // The amount is shown with a "+" prefix in the colorSort colour.
            vMoneyText.text = "+"+item.Money
            vMoneyText.setTextColor(context.resources.getColor(R.color.colorSort))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when(event.act){
        }
    }
    /**
     * Balances the register call in onCreate so the bus stops delivering to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

}
