/*
 * Shows a points-based shopping cart where the user can change quantities, choose goods to buy,
 * and delete rows picked in an edit mode. Each change is sent as a Volley POST built from query
 * parameters. Quantity changes redraw from their own response through resetCartLayout, while
 * selection and delete calls reload the whole cart through getQjbGoodsCartList. mList is the one
 * list shared with the nested adapter, and rows switch between normal and edit binding when each
 * HomeItem.Type is changed before notifyDataSetChanged. Purchase selection lives on the server as
 * Pm_Select, while delete selection is held only locally in isEditSelected.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbGoodsCart
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class QjbGoodsCartActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shown around each request that changes the cart and dismissed in both the success and error
     * callbacks, so a failed call does not leave it on screen.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Built in initView over mList; it must exist before initEvent runs, since initEvent attaches
     * the item click listener to it.
     */
    private lateinit var mCartAdapter: QjbGoodsCartAdapter
    /**
     * Backing list handed to the adapter; row updates mutate this list and then call
     * notifyDataSetChanged rather than replacing it.
     */
    private var mList = ArrayList<HomeItem>()

    /**
     * Assigned only in resetCartLayout, so reading it before the first successful cart response
     * would throw; its Integral is compared with mPayPriceSum to decide whether buying is allowed.
     */
    private lateinit var mUserObj: User
    /**
     * Total item count reported by the server; shown in the footer and posted on EventBus after
     * every redraw.
     */
    private var mBuyCount : Int = 0
    /**
     * Total price of the selected goods as reported by the server, not summed locally from the
     * rows.
     */
    private var mPayPriceSum : Double = 0.toDouble()
    /**
     * True while edit mode is active; it decides the row type for rows built by resetCartLayout
     * and what a row tap does.
     */
    private var mIsEdit = false

    /**
     * 购物车列表
     */
    class QjbGoodsCartAdapter(val context: Context, data: List<HomeItem>)
        : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        /**
         * Row view types stored in HomeItem.Type; both map to the same layout, so they differ only
         * in how convert binds the select checkbox.
         */
        companion object {
            val TYPE_CART = 1
            val TYPE_EDIT_CART = 2
            private var TYPE_PRODUCER = 3
        }

        init {
            addItemType(TYPE_CART, R.layout.item_qjb_cart);
            addItemType(TYPE_EDIT_CART, R.layout.item_qjb_cart);
        }

        /**
         * Binds one cart row; the click lambdas cast context to QjbGoodsCartActivity, so this
         * adapter only works when created with that activity as its context, as initView does.
         */
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            val data = (item.ItemData as QjbGoodsCart)
            helper.setText(R.id.vGoodsNameTextView, data.GoodsName)
                .setText(R.id.vBuyCountText, data.BuyCount.toString())
                .setText(R.id.vGoodsPriceText, data.PresentPrice.toString()+"积分")
                .setText(R.id.vShipPriceText, "￥"+data.ShipPrice.toString())
                .setText(R.id.vAttrNameText, data.AttrName)

            val vItemImageIv = helper.getView<ImageView>(R.id.vImageView)
            val options = RequestOptions().placeholder(R.mipmap.img_blank)
            // The image path from the server is appended to a fixed base URL, and the placeholder
            // shows while the image loads.
            Glide.with(context).load("https://shop.example//qjb/" + data.GoodsOrigImg).apply(options).into(vItemImageIv)

            // Quantity buttons pass the row's cart id to the activity, which sends the change and
            // redraws from the response.
            helper.getView<ImageButton>(R.id.vCountDescBtn).setOnClickListener {
                (context as QjbGoodsCartActivity).descQjbGoodsCartCount(data.GoodsCartId)
            }

            helper.getView<ImageButton>(R.id.vCountAddBtn).setOnClickListener {
                (context as QjbGoodsCartActivity).addQjbGoodsCartCount(data.GoodsCartId)
            }

            var vSelectBtn = helper.getView<CheckBox>(R.id.vSelectBtn)
            var vSelectLayout = helper.getView<RelativeLayout>(R.id.vSelectLayout)

            // Clears any listener left from a recycled row before the type-specific listener below
            // is attached.
            vSelectLayout.setOnClickListener(null)
            when (helper.itemViewType) {
                TYPE_CART -> {
                    var cartData = (item.ItemData as QjbGoodsCart)
                    vSelectBtn.setChecked(false);
                    // Checked only when the server marks the row with Pm_Select equal to 1;
                    // tapping the area asks the server to change it via UpdCartSelect, and the
                    // checkbox follows after the reload.
                    if (cartData.Pm_Select==1) {
                        vSelectBtn.setChecked(true);
                    }
                    vSelectLayout.setOnClickListener {
                        (context as QjbGoodsCartActivity).UpdCartSelect(cartData.GoodsCartId)
                    }
                }
                TYPE_EDIT_CART -> {
                    var cartData = (item.ItemData as QjbGoodsCart)
                    vSelectBtn.setChecked(cartData.isEditSelected);
                    // Edit-mode taps flip only the local isEditSelected flag, update this row's
                    // checkbox directly and then recompute the edit select-all box; nothing is
                    // sent to the server until delete.
                    vSelectLayout.setOnClickListener {
                        cartData.isEditSelected = !cartData.isEditSelected
                        Toast.makeText(context, "点击了", Toast.LENGTH_SHORT).show();
                        vSelectBtn.setChecked(cartData.isEditSelected);

                        (context as QjbGoodsCartActivity).resetEditSelect()
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_goods_cart)

        // Registered before any event can arrive; onEventMainThread reloads the cart on codes 7
        // and 28.
        EventBus.getDefault().register(this)

        initView()
        initEvent()
    }

    fun initView() {
        mLoadingRedDialog  = LoadingRedDialog(this)

        val vLoadImage = findViewById<ImageView>(R.id.vLoadImage)
        Glide.with(this).load("file:///android_asset/ic_loading.gif").into(vLoadImage)

        // The adapter is created over mList itself, so later clear and add calls on mList are what
        // the list displays.
        mCartAdapter = QjbGoodsCartAdapter(this, mList)

        val vCartRv = findViewById<RecyclerView>(R.id.vCartRv)
        vCartRv.layoutManager = LinearLayoutManager(this)
        vCartRv.adapter = mCartAdapter

        // Runs after the adapter exists, which initEvent needs for its item click listener.
        initEvent()
        // Starts the first cart request; the loading layout stays visible until that request
        // finishes, whether it succeeds or fails.
        initData()
    }

    private fun initData() {
        getQjbGoodsCartList()
    }

    /**
     * Attaches click handlers; the buttons route to onClick, which dispatches by view id.
     */
    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vSelectAllBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vEditCartBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vDelBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vEditSelectAllLayout).setOnClickListener(this)
        findViewById<Button>(R.id.vBuyBtn).setOnClickListener(this)

        // Pull-to-refresh reloads the cart; the request callbacks call finishRefresh to stop the
        // spinner on success and on network error.
        val vRefreshLayoutRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        vRefreshLayoutRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                getQjbGoodsCartList()
            }
        })

        mCartAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // In edit mode a row tap toggles its delete selection like tapping the checkbox
                // area; otherwise it opens the goods detail page with GoodsId as an extra.
                if (mIsEdit==true) {
                    var cartData = (mList[position].ItemData as QjbGoodsCart)
                    cartData.isEditSelected = !cartData.isEditSelected
                    resetEditSelect()
                    mCartAdapter.notifyDataSetChanged()
                } else {
                    val intent = Intent(this@QjbGoodsCartActivity, QjbGoodsDetailActivity::class.java)
                    var cartData = (mList[position].ItemData as QjbGoodsCart)
                    intent.putExtra("GoodsId", cartData.GoodsId)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Builds a comma-separated list of the cart ids marked for deletion, counting only rows
     * currently of the edit type.
     */
    private fun getDelGoodsCartIds() : String {
        var vGoodsCartIds = ""
        for (j in 0..(mList.size)-1) {
            if (mList[j].Type == QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                var data = mList[j].ItemData as QjbGoodsCart
                if (data.isEditSelected) {
                    vGoodsCartIds += data.GoodsCartId.toString() + ","
                }
            }
        }
        // 去掉末尾的逗号
        if (vGoodsCartIds.isNotEmpty()) {
            // Drops the trailing comma; for selected ids 12 and 30 the loop yields "12,30," and
            // this returns "12,30". With nothing selected the result stays empty.
            vGoodsCartIds = vGoodsCartIds.substring(0, vGoodsCartIds.length-1)
        }
        return vGoodsCartIds
    }

    //管理页，单个选择状态控制全选思路
    fun resetEditSelect() {
        // Starts true and is cleared by any edit row not selected; with no edit rows at all the
        // box ends up checked.
        var vIsSelectAll = true
        for (j in 0..(mList.size)-1) {
            if (mList[j].Type == QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                var data = mList[j].ItemData as QjbGoodsCart
                if (data.isEditSelected==false) {
                    vIsSelectAll = false
                }
            }
        }
        // Sets the manage-page select-all checkbox from the rows, so callers must change
        // isEditSelected first and call this afterwards.
        var vEditSelectAllBtn = findViewById<CheckBox>(R.id.vEditSelectAllBtn)
        vEditSelectAllBtn.isChecked = vIsSelectAll
    }

    /**
     * Unregistering here matches the register call in onCreate, so the bus keeps no subscription
     * for a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    //填充列表
    private fun resetCartLayout(response: JSONObject) {
        // The JSON getters throw JSONException on a missing field, which the request callbacks
        // catch and print, so every response passed here must carry UserObj, BuyCount, PayPriceSum
        // and GoodsCartList.
        mUserObj = GsonUtils.fromJson(response.getString("UserObj"), User::class.java)
        mBuyCount = response.getInt("BuyCount")
        mPayPriceSum = response.getDouble("PayPriceSum")
        // Posts the new count on EventBus under code 100045 for other subscribers.
        EventBus.getDefault().post(BusEvent(100045, mBuyCount))

        // Rows are rebuilt from freshly parsed objects, so delete selections held in
        // isEditSelected on the old objects are not carried over.
        mList.clear()

        var goodsCartList = GsonUtils.fromJson(response.getString("GoodsCartList"), object : TypeToken<List<QjbGoodsCart>>() {}.type) as List<QjbGoodsCart>

        var vNoDataLayout = findViewById<RelativeLayout>(R.id.vNoDataLayout)
        vNoDataLayout.visibility = View.GONE
        // The empty view is shown only for an empty list; the rest of the redraw still runs, so
        // totals and the buy button are reset too.
        if (goodsCartList.isEmpty()) {
            vNoDataLayout.visibility = View.VISIBLE
        }
            for (i in goodsCartList) {
                // New rows take the edit type while edit mode is active, so a refresh during
                // editing keeps the edit binding.
                mList.add(HomeItem(i, if (mIsEdit) QjbGoodsCartAdapter.TYPE_EDIT_CART else QjbGoodsCartAdapter.TYPE_CART))
            }
            mCartAdapter.notifyDataSetChanged()

            //购物车全选状态
            var vIsSelectAll = true
            for (j in 0..(mList.size)-1) {
                // Rows are typed by mIsEdit just above, so in either mode every row is checked
                // here. For Pm_Select values 1 and 0 the box is left unchecked; for an empty cart
                // the flag stays true and the box is checked.
                if (mIsEdit || mList[j].Type == QjbGoodsCartAdapter.TYPE_CART) {
                    var data = mList[j].ItemData as QjbGoodsCart
                    if (data.Pm_Select!=1) {
                        vIsSelectAll = false
                    }
                }
            }
            var vSelectAllCheckBox = findViewById<CheckBox>(R.id.vSelectAllCheckBox)
            vSelectAllCheckBox.isChecked = false
            if (vIsSelectAll) {
                vSelectAllCheckBox.isChecked = true
            }

            var vBuyCountAllText = findViewById<TextView>(R.id.vBuyCountAllText)
            vBuyCountAllText.text = "商品总数："+mBuyCount.toString() + "件"

            var vAllPriceText = findViewById<TextView>(R.id.vAllPriceText)
            vAllPriceText.text = "￥"+mPayPriceSum.toString()

            //购买按钮状态
            findViewById<Button>(R.id.vBuyBtn).setText("结算")
            // The buy button is first reset to its enabled look, then the two checks below may
            // disable it; the second check runs last, so its text wins when both apply.
            findViewById<Button>(R.id.vBuyBtn).setOnClickListener(this@QjbGoodsCartActivity)
            findViewById<Button>(R.id.vBuyBtn).setBackgroundColor(getResources().getColor(R.color.colorPrimary))
            // Disabled when the user's points are below the total, e.g. Integral 50 against
            // PayPriceSum 80 gives "积分不足".
            if (mUserObj.Integral < mPayPriceSum) {
                findViewById<Button>(R.id.vBuyBtn).setOnClickListener(null)
                findViewById<Button>(R.id.vBuyBtn).setBackgroundColor(getResources().getColor(R.color.colorTextLight))
                findViewById<Button>(R.id.vBuyBtn).setText("积分不足")
            }
            //购买按钮状态（没有选中商品）
            if (mBuyCount==0 && mPayPriceSum==0.0) {
                findViewById<Button>(R.id.vBuyBtn).setOnClickListener(null)
                findViewById<Button>(R.id.vBuyBtn).setBackgroundColor(getResources().getColor(R.color.colorTextLight))
                findViewById<Button>(R.id.vBuyBtn).setText("请选择商品")
            }
    }

    //获取购物车列表
    private fun getQjbGoodsCartList() {
        // Loads the full cart for the current user; the params travel only in the URL built by
        // getUrl, and the POST body is null.
        val params: MutableMap<String, String> = HashMap()
        params["c"] ="ewangBk"
        params["a"] ="getQjbGoodsCartList"
        params["UserId"] = MyApplication.mUserId.toString()

        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)

        var stringRequest = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                try {
                    // Hidden on every response, success or failure, so the loading layout shown on
                    // first open does not stay up.
                    findViewById<RelativeLayout>(R.id.vLoadLayout).visibility = View.GONE
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                    // The server reports status as a string field; 0 means success, and any other
                    // value is toasted together with errorname.
                    var error = response!!.getString("error").toInt()
                    var errorname = response!!.getString("errorname")
                    if (error==0) {
                        resetCartLayout(response)
                    } else {
                        Toast.makeText(this@QjbGoodsCartActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                findViewById<RelativeLayout>(R.id.vLoadLayout).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                Toast.makeText(this@QjbGoodsCartActivity, "网络连接失败", Toast.LENGTH_SHORT).show() })
        // 20-second timeout with one retry and a multiplier of 1, so under Volley's backoff rule
        // the retry waits up to 40 seconds.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )  // 超时

        // Requests go on the shared queue from MyApplication; Volley delivers the callbacks on the
        // main thread, where the views are touched.
        MyApplication.getHttpQueues().add(stringRequest)
    }

    //删除选择的商品
    private fun delSelcetCart() {
        // Deletes the rows marked in edit mode, then reloads the whole cart on success.
        val params: MutableMap<String, String> = HashMap()
        params["c"] ="Custom"
        params["a"] ="delSelcetCart"
        // Ids come from getDelGoodsCartIds, e.g. "12,30"; this request does not send UserId.
        params["GoodsCartIds"] = getDelGoodsCartIds()

        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()
        var stringRequest = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                try {
                    mLoadingRedDialog.dismiss()
                    var error = response!!.getString("error").toInt()
                    var errorname = response!!.getString("errorname")
                    if (error==0) {
                        // A fresh list request redraws the cart, and resetCartLayout's rebuild of
                        // mList also clears edit selections.
                        getQjbGoodsCartList()
                    } else {
                        Toast.makeText(this@QjbGoodsCartActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> mLoadingRedDialog.dismiss(); Toast.makeText(this@QjbGoodsCartActivity, "网络连接失败", Toast.LENGTH_SHORT).show() })
        stringRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )  // 超时

        MyApplication.getHttpQueues().add(stringRequest)
    }

    //单选商品
    fun UpdCartSelect(vGoodsCartId: Int) {
        // Asks the server to change one row's purchase selection; the new Pm_Select arrives with
        // the reload on success.
        val params: MutableMap<String, String> = HashMap()
        params["c"] ="Custom"
        params["a"] ="UpdCartSelect"
        params["GoodsCartId"] = vGoodsCartId.toString()

        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()
        var stringRequest = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                try {
                    mLoadingRedDialog.dismiss()
                    var error = response!!.getString("error").toInt()
                    var errorname = response!!.getString("errorname")
                    if (error==0) {
                        getQjbGoodsCartList()
                    } else {
                        Toast.makeText(this@QjbGoodsCartActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> mLoadingRedDialog.dismiss(); Toast.makeText(this@QjbGoodsCartActivity, "网络连接失败", Toast.LENGTH_SHORT).show() })
        stringRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )  // 超时

        MyApplication.getHttpQueues().add(stringRequest)
    }

    //全选商品
    private fun UpdAllSelect(vAllSelect: Int) {
        // Sets purchase selection for all of the user's rows at once, with Pm_AllSelect set to 1
        // or 0.
        val params: MutableMap<String, String> = HashMap()
        params["c"] ="Custom"
        params["a"] ="UpdAllSelect"
        params["UserId"] = MyApplication.mUserId.toString()
        params["Pm_AllSelect"] = vAllSelect.toString()

        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()
        var stringRequest = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                try {
                    mLoadingRedDialog.dismiss()
                    var error = response!!.getString("error").toInt()
                    var errorname = response!!.getString("errorname")
                    if (error==0) {
                        getQjbGoodsCartList()
                    } else {
                        Toast.makeText(this@QjbGoodsCartActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> mLoadingRedDialog.dismiss(); Toast.makeText(this@QjbGoodsCartActivity, "网络连接失败", Toast.LENGTH_SHORT).show() })
        stringRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )  // 超时

        MyApplication.getHttpQueues().add(stringRequest)
    }

    override fun onClick(v: View?) {
        // Single dispatch for the header, footer and edit buttons registered in initEvent.
        when (v?.getId()) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vSelectAllBtn -> {
                var vSelectAllCheckBox = findViewById<CheckBox>(R.id.vSelectAllCheckBox)
                // Sends 1 when the box currently shows checked and 0 otherwise; the box is then
                // set again from the reloaded rows in resetCartLayout.
                if (vSelectAllCheckBox.isChecked) {
                    UpdAllSelect(1)
                } else {
                    UpdAllSelect(0)
                }
            }
            // Entering edit mode swaps the buy footer for the edit footer and retypes every row,
            // keeping whatever isEditSelected values the objects hold.
            R.id.vEditCartBtn -> {
                if (mIsEdit==false) {//点击编辑
                    var vEditCartBtn = findViewById<TextView>(R.id.vEditCartBtn)
                    vEditCartBtn.text = "完成"
                    findViewById<TextView>(R.id.vEditCartBtn).setTextColor(getResources().getColor(R.color.colorPrimary))
                    mIsEdit = true
                    findViewById<RelativeLayout>(R.id.vBuyLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.vEditLayout).visibility = View.VISIBLE
                    for (j in 0..(mList.size)-1) {
                        mList[j].Type = QjbGoodsCartAdapter.TYPE_EDIT_CART
                    }
                    mCartAdapter.notifyDataSetChanged()

                } else if (mIsEdit==true) {//点击完成
                    var vEditCartBtn = findViewById<TextView>(R.id.vEditCartBtn)
                    vEditCartBtn.text = "编辑"
                    findViewById<TextView>(R.id.vEditCartBtn).setTextColor(getResources().getColor(R.color.colorText))
                    mIsEdit = false
                    findViewById<RelativeLayout>(R.id.vBuyLayout).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.vEditLayout).visibility = View.GONE
                    for (j in 0..(mList.size)-1) {
                        mList[j].Type = QjbGoodsCartAdapter.TYPE_CART
                    }
                    mCartAdapter.notifyDataSetChanged()
                }
            }
            R.id.vDelBtn -> {//点击删除按钮
                var dialog = AlertDialog.Builder(activity(this)!!)
                dialog.setTitle("提示")
                dialog.setMessage("您确定删除选中商品?")
                // Confirming shows the loading dialog and sends the delete; cancelling only closes
                // the prompt.
                dialog.setPositiveButton("删除") { dialog, which ->
                    dialog.dismiss()
                    mLoadingRedDialog.show()
                    delSelcetCart()
                }
                dialog.setNegativeButton("取消", { dialog, which ->
                    dialog.dismiss()
                })
                var dialog2 = dialog.create()
                dialog2.show()
            }
            R.id.vEditSelectAllLayout -> {//点击管理页的全选按钮
                var vEditSelectAllBtn = findViewById<CheckBox>(R.id.vEditSelectAllBtn)
                // Inverts the current state: a checked box clears every edit row and an unchecked
                // one selects them all. resetEditSelect then sets the box from the result, e.g.
                // three selected rows become unselected and the box unchecks.
                if (vEditSelectAllBtn.isChecked) {
                    for (j in 0..(mList.size)-1) {
                        if (mList[j].Type == QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                            var data = mList[j].ItemData as QjbGoodsCart
                            data.isEditSelected = false
                        }
                    }
                } else {
                    for (j in 0..(mList.size)-1) {
                        if (mList[j].Type == QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                            var data = mList[j].ItemData as QjbGoodsCart
                            data.isEditSelected = true
                        }
                    }
                }
                resetEditSelect()
                mCartAdapter.notifyDataSetChanged()
            }
            // Opens the order page with no extras; resetCartLayout removes this listener when
            // points are short or nothing is selected.
            R.id.vBuyBtn -> {
                val intent = Intent(this@QjbGoodsCartActivity, QjbOrderActivity::class.java)
                startActivity(intent)
            }
        }
    }

    //加一
    fun addQjbGoodsCartCount(vGoodsCartId: Int) {
        // Raises one row's quantity; success redraws straight from this response through
        // resetCartLayout, so the reply must hold the same cart fields as the list request.
        val params: MutableMap<String, String> = HashMap()
        params["c"] ="ewangBk"
        params["a"] ="addQjbGoodsCartCount"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsCartId"] = vGoodsCartId.toString()

        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()
        var stringRequest = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                try {
                    mLoadingRedDialog.dismiss()
                    var error = response!!.getString("error").toInt()
                    var errorname = response!!.getString("errorname")
                    if (error==0) {
                        resetCartLayout(response)
                    } else {
                        Toast.makeText(this@QjbGoodsCartActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> mLoadingRedDialog.dismiss(); Toast.makeText(this@QjbGoodsCartActivity, "网络连接失败", Toast.LENGTH_SHORT).show() })
        stringRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )  // 超时

        MyApplication.getHttpQueues().add(stringRequest)
    }

    //减一
    fun descQjbGoodsCartCount(vGoodsCartId: Int) {
        // Lowers one row's quantity and handles the reply the same way as addQjbGoodsCartCount.
        val params: MutableMap<String, String> = HashMap()
        params["c"] ="ewangBk"
        params["a"] ="descQjbGoodsCartCount"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsCartId"] = vGoodsCartId.toString()

        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()
        var stringRequest = JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response ->
                try {
                    mLoadingRedDialog.dismiss()
                    var error = response!!.getString("error").toInt()
                    var errorname = response!!.getString("errorname")
                    if (error==0) {
                        resetCartLayout(response)
                    } else {
                        Toast.makeText(this@QjbGoodsCartActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> mLoadingRedDialog.dismiss(); Toast.makeText(this@QjbGoodsCartActivity, "网络连接失败", Toast.LENGTH_SHORT).show() })
        stringRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1f
        )  // 超时

        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * With no threadMode given, EventBus runs this on the posting thread, whatever the method name
     * suggests; codes 7 and 28 both reload the cart, and other codes are ignored.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        when (event.act) {
            7 -> {
                initData()
            }
            28 -> {
                initData()
            }
        }
    }
}
