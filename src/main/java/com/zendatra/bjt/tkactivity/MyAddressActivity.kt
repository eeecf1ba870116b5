/*
 * Shows the address list for MyApplication.mUserId, fetched from the server with a Volley POST.
 * initView starts the first fetch. Later fetches come from pull-to-refresh, the empty-state
 * button, and each onResume once the first reply or failure has arrived, so coming back from the
 * add or edit screen reloads the list. The response handler clears and refills mAddressList in
 * place and then notifies the adapter built over that list. Each row's edit icon opens
 * AddAddressActivity with that row's AddressId.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Address
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.json.JSONException
import org.json.JSONObject

class MyAddressActivity : BaseActivity(), View.OnClickListener {

    /**
     * Never reassigned, only cleared and refilled, so the adapter given this list at construction
     * keeps drawing from it.
     */
    private var mAddressList: ArrayList<Address> = arrayListOf()
    private lateinit var mMyAddressAdapter: MyAddressAdapter
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Stays true until the first fetch ends, so the onResume that follows onCreate does not start
     * a second request alongside the one initView already started.
     */
    private var mIsFirstLoad = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_my_address)
        initView()
        initEvent()
    }


    override fun onResume() {
        super.onResume()
        if (!mIsFirstLoad) {
            getAddressList()
        }
    }


    /**
     * The dialog must exist before getAddressList runs, because that method shows it straight
     * away.
     */
    private fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mMyAddressAdapter = MyAddressAdapter(this, mAddressList)
        findViewById<RecyclerView>(R.id.vRecycler).adapter = mMyAddressAdapter
        // The status bar was made transparent in onCreate, so the toolbar is pushed down by the
        // status bar's height to keep it from drawing underneath.
        findViewById<RelativeLayout>(R.id.vToolbar).setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        getAddressList()
    }


    private fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vAddAddressBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vNoDataBtn).setOnClickListener(this)

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getAddressList()
            }
        })
    }


    /**
     * Every parameter goes into the URL through MyComonFunction.getUrl, and the POST body is null.
     * Both listeners stop the refresh animation and dismiss the dialog, so neither is left running
     * whatever the outcome.
     */
    private fun getAddressList() {
        val params = mutableMapOf<String, String>()
        params["c"] = "take"
        params["a"] = "getAddressList"
        params["UserId"] = MyApplication.mUserId.toString()

        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)

        // Shown on every call, including pull-to-refresh, where it appears along with the refresh
        // header.
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject?) {
                        // Set on any server reply, including an error code. A failed request
                        // clears it too, so later resumes still reload.
                        mIsFirstLoad = false
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        mLoadingRedDialog.dismiss()
                        try {
                            // A missing "error" or "errorname" key throws JSONException, which is
                            // caught below and leaves the list as it was.
                            val errno = response!!.getString("error").toInt()
                            val errmsg = response.getString("errorname")

                            // "0" means success. Any other code shows a toast with the code
                            // followed by the message, with no separator: code 3 and message "x"
                            // show "3x". The current rows stay on screen.
                            if (errno != 0) {
                                Toast.makeText(this@MyAddressActivity, "" + errno + errmsg, Toast.LENGTH_SHORT).show()
                                return
                            }

                            mAddressList.clear()
                            val addressList = response!!.getString("AddressList")
                            // The TypeToken keeps the generic List<Address> type, so Gson builds
                            // Address objects for the elements.
                            val addressListType = object : TypeToken<List<Address>>() {}.type
                            val modelList: List<Address> = GsonUtils.fromJson(addressList, addressListType)
                            // The layout is hidden first and shown again only for an empty list.
                            // The notify call in that branch removes the rows that were just
                            // cleared.
                            findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.GONE
                            if (modelList.isEmpty()) {
                                findViewById<RelativeLayout>(R.id.vNoDataLayout).visibility = View.VISIBLE
                                mMyAddressAdapter.notifyDataSetChanged()
                                return
                            }
                            mAddressList.addAll(modelList)
                            mMyAddressAdapter.notifyDataSetChanged()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mLoadingRedDialog.dismiss()
                mIsFirstLoad = false
                Toast.makeText(this@MyAddressActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        }
        )

        // Each attempt waits up to 20000 ms, using Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }


    /**
     * The constructor passes only the data, so the row layout is set through mLayoutResId in init.
     */
    class MyAddressAdapter(val context: Context, data: List<Address>) : BaseQuickAdapter<Address, BaseViewHolder>(data) {
        init {
            mLayoutResId = R.layout.item_my_address
        }

        override fun convert(helper: BaseViewHolder, item: Address) {
            // Sex 0 and 1 get a title. Any other value gives an empty string, and the row then
            // shows the name, the spacing and the phone number.
            val sex = when (item.Sex) {
                0 -> {
                    "先生"
                }
                1 -> {
                    "女士"
                }
                else -> {
                    ""
                }
            }
            val vDefault = helper.getView<TextView>(R.id.vDefault)
            // Both branches set the visibility because row views are reused, and a reused row
            // would otherwise keep the previous item's tag.
            if (item.Pm_Default == 0) {
                vDefault.visibility = View.GONE
            } else {
                vDefault.visibility = View.VISIBLE
            }
            val vAddressStr = helper.getView<TextView>(R.id.vAddressStr)

            val vUserNameSexAndPhone = helper.getView<TextView>(R.id.vUserNameSexAndPhone)

            // The school name comes first. The floor, storey and room names are each appended
            // after "-" when they are non-null, followed by five spaces and the free-text address.
            // For example, school "A", floor "B", a null storey, room "101" and Address "x" give
            // "A-B-101     x".
            var addressLocate = item.SchoolObj.Name
            if (item.FloorObj.Name != null) {
                addressLocate += "-" + item.FloorObj.Name
            }
            if (item.StoreyObj.Name != null) {
                addressLocate += "-" + item.StoreyObj.Name
            }
            if (item.RoomObj.Name != null) {
                addressLocate += "-" + item.RoomObj.Name
            }
            addressLocate += "     " + item.Address
            vAddressStr.text = addressLocate
            vUserNameSexAndPhone.text = item.Name + "      " + sex + "          " + item.Phone

            // The listener is replaced on every bind and captures this row's item, so a reused
            // view opens the address it now shows.
            helper.getView<ImageView>(R.id.vAddressEditBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // context is the activity that created the adapter, so startActivity needs no
                    // new-task flag.
                    val intent = Intent(context, AddAddressActivity::class.java)
                    intent.putExtra("AddressId", item.AddressId)
                    context.startActivity(intent)
                }
            })
        }
    }

    /**
     * The add button opens AddAddressActivity without an AddressId, while the edit icon on a row
     * passes one.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vAddAddressBtn -> {
                startActivity(Intent(this, AddAddressActivity::class.java))
            }
            R.id.vNoDataBtn -> {
                // Lets the user retry from the empty state. The result also clears or shows the
                // empty-state layout.
                getAddressList()
            }
        }
    }

}
