/*
 * Shows the signed-in user's estate payment records as a paged list, fetched with Volley and bound
 * by a quick adapter. onCreate creates the empty backing list, registers with EventBus, wires the
 * views and listeners, then requests page 0. Pull-to-refresh and the no-data button reset mPageNo
 * to 0, while the adapter's load-more callback increments it before each fetch. Every fetch goes
 * through getEstateOrderList: on success it replaces the list for page 0 and appends for later
 * pages, and on failure it steps the page back.
 */
package com.zendatra.bjt.wyactivity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.EstateOrder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_estate_pay_record.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class EstatePayRecordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Backing rows for the adapter. They are cleared only when a page-0 response arrives, so old
     * rows stay visible while a refresh is in flight.
     */
    private lateinit var mEstateOrderList: ArrayList<EstateOrder>
    private lateinit var mAdapter: EstateOrderAdapter
    /**
     * Zero-based page index sent as PageNo. mPageCount is the page size and also the threshold for
     * detecting the last page.
     */
    private var mPageNo: Int = 0
    private var mPageCount: Int = 10

    //加载动画
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_estate_pay_record)
        SystemUtil.setStatusBarTransparent(this)

        mEstateOrderList = ArrayList()

        // Registered here and unregistered in onDestroy, which lets handleBusEvent receive events
        // while the activity exists.
        EventBus.getDefault().register(this)

        initView()
        initEvent()

        MyFun.showLoadLayout(vLoadLayout)
        getEstateOrderList()
    }

    fun initView(){
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this),0,0);

        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mAdapter = EstateOrderAdapter(this,mEstateOrderList)
        mAdapter.setEnableLoadMore(true);
        vUserPayRv.adapter = mAdapter
        // The page number is advanced before the request. The error listener undoes this
        // increment, so a retried load-more asks for the same page.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mPageNo++
            getEstateOrderList()
        }, vUserPayRv)
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)

        // A refresh restarts at page 0, so the success handler clears the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener {
            mPageNo = 0
            getEstateOrderList()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn -> {finish()}
            R.id.vNoDataBtn -> {
                mPageNo = 0;
                MyFun.showLoadLayout(vLoadLayout)
                getEstateOrderList()
            }
        }
    }

    private fun getEstateOrderList() {
        // The c and a entries select the server action. The request body is null, so these
        // parameters travel only in the string MyComonFunction.getUrl builds from this map.
        var parms: MutableMap<String, String> = HashMap()
        parms.put("c", "Estate")
        parms.put("a", "getEstateOrderList")
        parms.put("UserId", MyApplication.mUserId.toString())
        parms.put("PageNo", mPageNo.toString())
        parms.put("PageCount", mPageCount.toString())


        var mPostStr = MyComonFunction.getUrl(parms)
        Log.i("HJK-LOG", mPostStr)

        var mRequest = JsonObjectRequest(Request.Method.POST, mPostStr, null,
            Response.Listener { response ->
                refreshLayout.finishRefresh()
                // The refresh, load layout and dialog are closed before the error code is checked,
                // so they close on every successful HTTP response.
                MyFun.hideLoadLayout(vLoadLayout)
                mLoadingRedDialog.dismiss()
                try {
                    var numError = Integer.parseInt(response.getString("error"))
                    var strError = response.getString("errorname")
                    if (numError == 0) {
                        var EstateOrderList = GsonUtils.fromJson<List<EstateOrder>>(response.getString("EstateOrderList"), object : TypeToken<List<EstateOrder>>() {}.type)

                        // On page 0 the old rows are dropped. An empty first page shows the
                        // no-data layout and returns before any load-more state is set.
                        if (mPageNo == 0) {
                            mEstateOrderList.clear()
                            mAdapter.notifyDataSetChanged()
                            var searchLayout = findViewById(R.id.vNoDataLayout) as RelativeLayout
                            if (EstateOrderList.isEmpty()) {
                                searchLayout.visibility = View.VISIBLE
                                return@Listener
                            }
                            searchLayout.visibility = View.GONE
                        }

                        Log.i("hjk_log", EstateOrderList.size.toString())

                        // A short page marks the end. With mPageCount 10, receiving 7 rows calls
                        // loadMoreEnd and no further page is requested, while exactly 10 rows
                        // keeps load-more enabled.
                        if (EstateOrderList.size < mPageCount) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                        mEstateOrderList.addAll(EstateOrderList)
                        mAdapter.notifyDataSetChanged()

                    } else {
                        Toast.makeText(this@EstatePayRecordActivity, numError.toString() + strError, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
                refreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                mLoadingRedDialog.dismiss()
                // Only load-more failures roll back. If page 2 fails, mPageNo returns to 1, so the
                // next load-more increments it and requests page 2 again.
                if (mPageNo > 0) {
                    mPageNo--
                    mAdapter.loadMoreFail()
                }
                Toast.makeText(this@EstatePayRecordActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
            })
        // Uses a 20 second timeout and one retry, with a backoff multiplier of 1.0 so the retry
        // also waits 20 seconds.
        mRequest.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        MyApplication.getHttpQueues().add(mRequest)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent){
        event.act
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds one EstateOrder per row using item_estate_order. The layout id is set in init because
     * the constructor receives only the data.
     */
    class EstateOrderAdapter(val context: Context, data: List<EstateOrder>) : BaseQuickAdapter<EstateOrder, BaseViewHolder>(data) {
        init {
            mLayoutResId = R.layout.item_estate_order
        }

        override fun convert(helper: BaseViewHolder, item: EstateOrder) {
            // Integral is shown as points plus its money value at 100 points per yuan; for
            // example, 250 becomes 250.toFloat()/100, shown as "250积分(￥2.5)".
            helper.setText(R.id.vTime,item.AddTime)
                .setText(R.id.vOrderNo,item.OrderNo.toString())
                .setText(R.id.vMoneyText,"-￥" + item.Money)
                .setText(R.id.vIntegralText,item.Integral.toString() + "积分(￥" + item.Integral.toFloat()/100 + ")")
                .setText(R.id.vLeaveMoneyText,"￥" + item.LeaveMoney)
        }
    }

}
