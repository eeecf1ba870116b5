/*
 * Shows the delivery track of one order, fetched with a Volley POST built from the user id and the
 * intent's order id. The reply fills a RecyclerView whose first entry uses a highlighted layout,
 * and it also fills the courier name and tracking number labels. A copy button puts that number on
 * the clipboard. Pull-to-refresh sends the same request again. The success and error listeners
 * both end the refresh and hide the load layout. mList is shared with the adapter and is refilled
 * in place before notifyDataSetChanged.
 */
package com.zendatra.bjt.qjbactivity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.DeliveryMsg
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.util.GsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONException

class QjbOrderTrackActivity : BaseActivity(), android.view.View.OnClickListener {
    /**
     * Taken from the "OrderId" extra, 0 when absent, and sent unchanged as a request parameter.
     */
    private var mOrderId: Int = 0
    private lateinit var mAdapter: QjbTrackAdapter
    /**
     * The adapter holds this same instance, so it must be cleared and refilled, never reassigned.
     */
    private lateinit var mList: ArrayList<HomeItem>
    /**
     * Set only by a successful response; before that, the copy button copies this initial value.
     */
    private var mDeliveryNo: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_order_track)
        // initData must come before initView because the adapter is built around mList.
        initData()
        initView()
        initEvent()
        // The load layout stays visible until a listener of the request hides it.
        MyFun.showLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
        getTrackList()
    }

    private fun initData() {
        mList = ArrayList()
        mOrderId = intent.getIntExtra("OrderId", 0)
    }

    fun initView() {
        mAdapter = QjbTrackAdapter(this, mList)
        findViewById<RecyclerView>(R.id.vTrackRv).apply {
            layoutManager = LinearLayoutManager(this@QjbOrderTrackActivity)
            adapter = mAdapter
        }
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vCopeBtn).setOnClickListener(this)
        // A pull reuses getTrackList; both of its listeners call finishRefresh, so the spinner
        // stops on success and on failure.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getTrackList()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vCopeBtn -> {
                val clipboard: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies whatever mDeliveryNo holds at click time, which is the number from the
                // most recent successful load.
                val clip = ClipData.newPlainText("text", mDeliveryNo)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "复制单号成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getTrackList() {
        val tempMap = HashMap<String, String>().apply {
            put("c", "Custom")
            put("a", "getTrackList")
            // The user id comes from application-wide state and is sent as a string, like every
            // parameter here.
            put("UserId", MyApplication.mUserId.toString())
            put("OrderId", mOrderId.toString())
        }
        // The request body is null, so these parameters reach the server only through the URL that
        // getUrl returns.
        var url = MyComonFunction.getUrl("https://api.example//take/index.php", tempMap)
        Log.i("HJK-LOG", url)
        val jsonObjectRequest =
            object : JsonObjectRequest(Request.Method.POST, url, null, { response ->
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                // Hidden before parsing, so the load layout goes away even when the JSON handling
                // below fails.
                MyFun.hideLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
                try {
                    val error = response.getString("error").toInt()
                    val errorName = response.getString("errorname")
                    // Only error 0 fills the screen; any other code is shown in a toast as the
                    // number followed by errorname.
                    if (error == 0) {
                        var trackers: List<DeliveryMsg> =
                            GsonUtils.fromJson<List<DeliveryMsg>>(
                                response.getString("TrackList"),
                                object : TypeToken<List<DeliveryMsg>>() {}.type
                            )
                        // Clearing first makes a refresh replace the old entries instead of
                        // appending to them.
                        mList.clear()
                        // the first entry is the latest state and uses the highlighted layout
                        for (i in 0 until trackers.size) {
                            // With three trackers the types become CURRENT, DEFAULT, DEFAULT, so
                            // only the first row gets the highlighted layout.
                            if (i == 0) {
                                mList.add(HomeItem(trackers.get(i), QjbTrackAdapter.TYPE_CURRENT))
                            } else {
                                mList.add(HomeItem(trackers.get(i), QjbTrackAdapter.TYPE_DEFAULT))
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                        // Read after the list is updated; a missing key jumps to the catch,
                        // leaving the new list shown but the labels unchanged.
                        mDeliveryNo = response.getString("DeliveryNo")
                        findViewById<TextView>(R.id.vAcceptStationText).text =
                            "快递名称：" + response.getString("ShipName")
                        findViewById<TextView>(R.id.vAcceptTimeText).text =
                            "快递单号：" + mDeliveryNo
                    } else {
                        Toast.makeText(this, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    // A missing or mistyped field only logs the stack trace, and the screen keeps
                    // its earlier contents.
                    e.printStackTrace()
                }
            }, {
                // Network or server failure: the refresh and load layout are cleared the same way
                // as on success, and the list is left as it was.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                MyFun.hideLoadLayout(findViewById<RelativeLayout>(R.id.vLoadLayout))
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            }) {

            }
        // Waits 20 seconds per attempt and allows one retry before the error listener runs.
        jsonObjectRequest.retryPolicy =
            DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * Chooses a row layout from each HomeItem's type, using the mapping registered in init.
     */
    class QjbTrackAdapter(val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        init {
            // Every HomeItem added in getTrackList uses one of these two types, so each row has a
            // registered layout.
            addItemType(TYPE_DEFAULT, R.layout.item_qjb_track)
            addItemType(TYPE_CURRENT, R.layout.item_qjb_track_current)
        }

        companion object {
            private var TYPE_PRODUCER = 3
            val TYPE_DEFAULT = 1
            val TYPE_CURRENT = 2
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            // The cast holds because getTrackList wraps only DeliveryMsg objects; both layouts
            // provide the two text views set here.
            var itemData = item.ItemData as DeliveryMsg
            helper
                .setText(R.id.vAcceptStationText, itemData.AcceptStation)
                .setText(R.id.vAcceptTimeText, itemData.AcceptTime)
        }
    }
}
