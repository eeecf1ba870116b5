/*
 * Shows the user's shopping cart, which is loaded from the server with Volley, and lets the user
 * select goods and delete them in an edit mode. onCreate registers with EventBus, binds an adapter
 * to mCartList and starts getUserCart. After the first response, onResume reloads the cart each
 * time the screen comes back. The edit button, the select-all button and CART_EDIT_UPD bus events
 * keep the check flags on each Cart and GoodsCart in step with the select-all box and the delete
 * button. Confirming a delete sends the checked ids through delGoodsCarts and then reloads the
 * cart. The adapter holds mCartList itself, so every change edits that list in place and then
 * calls notifyDataSetChanged.
 */
package com.zendatra.bjt.tkactivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.GoodsCart
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.ewactivity.EwHomeActivity
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_cart.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class CartActivity : BaseActivity(), View.OnClickListener {
    /**
     * The adapter is built over this same instance, so loads clear and refill it rather than
     * assign a new list, which the adapter would not see.
     */
    private var mCartList: ArrayList<HomeItem> = arrayListOf()
    /**
     * Set to false by the first response, whether it succeeds or fails. onResume checks it so the
     * first launch does not fetch twice, once from onCreate and again from the onResume that
     * follows.
     */
    private var mPm_FirstLoad = true
    /**
     * True while the delete bar is shown and every item uses TYPE_EDIT_ITEM. A successful load
     * resets it to false.
     */
    private var mPm_Edit = false
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mCartAdapter: UserCartAdapter
    /**
     * Reloads the cart when the user returns from a shop screen opened from this list, for
     * example.
     */
    override fun onResume() {
        super.onResume()
        if (!mPm_FirstLoad) {
            getUserCart()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_cart)
        // Registers before any load so CART_EDIT_UPD events are received. onDestroy removes the
        // registration.
        EventBus.getDefault().register(this)
        initView()
        initEvent()
        // The load layout stays visible until either callback of the first getUserCart hides it.
        MyFun.showLoadLayout(vLoadLayout)
        getUserCart()
    }

    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        // initEvent must run after this, because it sets the item listener on mCartAdapter, which
        // is lateinit.
        mCartAdapter = UserCartAdapter(this, mCartList)
        vCartRv.adapter = mCartAdapter
        // Pushes the toolbar below the status bar, which was made transparent in onCreate.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vEditBtn.setOnClickListener(this)
        vSelectAllBtn.setOnClickListener(this)
        vDealBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        refreshLayout.setOnRefreshListener { refreshLayout ->
            getUserCart()
        }
        // Items only open a shop outside edit mode, while their Type is TYPE_LIST_ITEM. ShopType 0
        // opens MerchantActivity with the ShopId, ShopType 1 opens EwHomeActivity, and any other
        // value does nothing.
        mCartAdapter.setOnItemClickListener { _, _, position ->
            if(mCartList[position].Type == UserCartAdapter.TYPE_LIST_ITEM) {
                val cartItem: Cart = mCartList[position].ItemData as Cart
                if (cartItem.ShopObj.ShopType == 0) {//商家
                    val intent = Intent(this@CartActivity, MerchantActivity::class.java)
                    intent.putExtra("ShopId", cartItem.ShopObj.ShopId)
                    startActivity(intent)
                } else if (cartItem.ShopObj.ShopType == 1) {//E网
                    val intent = Intent(this@CartActivity, EwHomeActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vEditBtn -> {
                // Toggling edit mode rewrites the Type of every item so the adapter draws the
                // other row layout. Pull-to-refresh is off while editing because a reload would
                // leave edit mode.
                if (mPm_Edit) {
                    refreshLayout.setEnableRefresh(true)//启用下拉刷新
                    mPm_Edit = false
                    vEditBtn.text = "编辑"
                    vDelLayout.visibility = RelativeLayout.GONE
                    for (i in mCartList.indices) {
                        mCartList[i].Type = UserCartAdapter.TYPE_LIST_ITEM
                    }
                }else{
                    refreshLayout.setEnableRefresh(false)//禁用下拉刷新
                    mPm_Edit = true
                    vEditBtn.text = "取消"
                    vDelLayout.visibility = RelativeLayout.VISIBLE
                    for (i in mCartList.indices) {
                        mCartList[i].Type = UserCartAdapter.TYPE_EDIT_ITEM
                    }
                }
                mCartAdapter.setEdit(mPm_Edit)
                mCartAdapter.notifyDataSetChanged()
            }
            R.id.vSelectAllBtn -> {
                // Flips the select-all box. The else-if branch is reached exactly when the box is
                // already checked.
                if (!vSelectAllCheckBox.isChecked()) {
                    vSelectAllCheckBox.isChecked = true
                } else if (vSelectAllCheckBox.isChecked()) {
                    vSelectAllCheckBox.isChecked = false
                }
                // Copies the box state down to every Cart and every GoodsCart. The cast holds
                // because getUserCart only ever adds Cart items.
                for (i in mCartList.indices) {
                    val cartItem: Cart = mCartList[i].ItemData as Cart
                    cartItem.isCheck = vSelectAllCheckBox.isChecked
                    for (j in cartItem.GoodsCartList.indices) {
                        val goodsCart: GoodsCart = cartItem.GoodsCartList[j]
                        goodsCart.isCheck = vSelectAllCheckBox.isChecked
                    }
                }
                // The delete button only accepts clicks while the box is checked. Unlike
                // handleBusEvent, this branch leaves the text color unchanged.
                if (!vSelectAllCheckBox.isChecked) {
                    vDealBtn.setBackgroundResource(R.drawable.button_bg_8)
                    vDealBtn.setOnClickListener(null)
                } else {
                    vDealBtn.setBackgroundResource(R.drawable.button_bg_13)
                    vDealBtn.setOnClickListener(this)
                }
                mCartAdapter.notifyDataSetChanged()
            }
            R.id.vNoDataBtn -> {
                MyFun.showLoadLayout(vLoadLayout)
                getUserCart()
            }
            R.id.vDealBtn -> {
                // Asks for confirmation first. The positive button shows the loading dialog, which
                // delGoodsCarts or getUserCart later dismisses.
                val builder = AlertDialog.Builder(activity()!!)
                builder.setTitle("提示")
                builder.setMessage("您确定删除选中商品?")

                builder.setPositiveButton("删除", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    mLoadingRedDialog.show()
                    delGoodsCarts()
                })
                builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
                val alter = builder.create()
                alter.show()
            }
        }
    }

    /**
     * Sends a POST with the parameters built into the URL and a null body. It then rebuilds
     * mCartList from the CartList in the response.
     */
    private fun getUserCart() {
        val params: HashMap<String, String> = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "getUserCart"
        params["StorehouseId"] = MyApplication.mStorehouseId.toString()
        params["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, {
            // Both callbacks dismiss the loading dialog, end the refresh, clear mPm_FirstLoad and
            // hide the load layout, so any outcome ends the loading state.
            mLoadingRedDialog.dismiss()
            refreshLayout.finishRefresh()
            mPm_FirstLoad = false
            //控制主布局
            MyFun.hideLoadLayout(vLoadLayout)
            try {
                val error = it.getString("error").toInt()
                val errorname = it.getString("errorname")
                // An error value of 0 means success. Any other value shows the code joined with
                // errorname in a toast and leaves the current list unchanged.
                if (error == 0) {
                    // CartList arrives as a JSON string inside the object, so it is parsed a
                    // second time with Gson into Cart objects.
                    val carts = GsonUtils.fromJson<List<Cart>>(
                        it.getString("CartList"),
                        object : TypeToken<List<Cart>>() {}.type
                    )
                    Log.i("HJK-LOG", carts.size.toString())
                    // Every successful load leaves edit mode and hides the delete bar, because the
                    // items are rebuilt as TYPE_LIST_ITEM.
                    refreshLayout.setEnableRefresh(true)
                    mPm_Edit = false
                    vEditBtn.text = "编辑"
                    vDelLayout.visibility = RelativeLayout.GONE
                    vNoDataLayout.visibility = LinearLayout.GONE
                    // With an empty cart the list is cleared, the no-data layout is shown and the
                    // handler returns.
                    if (carts.isEmpty()) {
                        mCartList.clear()
                        mCartAdapter.setEdit(mPm_Edit)
                        mCartAdapter.notifyDataSetChanged()
                        vNoDataLayout.visibility = LinearLayout.VISIBLE
                        return@JsonObjectRequest
                    }
                    //更新数据
                    mCartList.clear()
                    // Each Cart is wrapped in a HomeItem of list type. The adapter tells the row
                    // kinds apart by that type.
                    for (i in carts.indices) {
                        mCartList.add(HomeItem(carts[i], UserCartAdapter.TYPE_LIST_ITEM))
                    }
                    mCartAdapter.setEdit(mPm_Edit)
                    mCartAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(this@CartActivity, error.toString() + errorname, Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, {
            mLoadingRedDialog.dismiss()
            refreshLayout.finishRefresh()
            mPm_FirstLoad = false
            MyFun.hideLoadLayout(vLoadLayout)
            Toast.makeText(this@CartActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        //设置超时
        request.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        // The request uses a 20000 ms timeout with the default retry count and backoff set above.
        // Adding it to the shared queue starts it.
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Collects the GoodsCartId of every checked GoodsCart across all carts, in list order. For
     * example, checked ids 12 and 15 give "12,15", and nothing checked gives an empty string.
     */
    private fun getSelectIds(): String {
        val list: ArrayList<Int> = arrayListOf()
        for (i in mCartList.indices) {
            val cartItem: Cart = mCartList[i].ItemData as Cart
            val goodsCartList: List<GoodsCart> = cartItem.GoodsCartList
            for (j in goodsCartList.indices) {
                if (goodsCartList[j].isCheck) {
                    list.add(goodsCartList[j].GoodsCartId)
                }
            }
        }
        return list.joinToString(",")
    }

    private fun delGoodsCarts() {
        // Nothing is checked. The dialog shown by the confirm button is dismissed here because no
        // request will do it.
        if(getSelectIds() == ""){
            mLoadingRedDialog.dismiss()
            Toast.makeText(this@CartActivity, "请选择删除商品", Toast.LENGTH_SHORT).show()
            return
        }
        val params: HashMap<String, String> = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "delGoodsCarts"
        params["UserId"] = MyApplication.mUserId.toString()
        // getSelectIds is run again here and for the log line below. Each call reads the current
        // check flags.
        params["Ids"] = getSelectIds()
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", getSelectIds())
        Log.i("HJK-LOG", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, {
            mLoadingRedDialog.dismiss()
            refreshLayout.finishRefresh()
            try {
                val error = it.getString("error").toInt()
                val errorname = it.getString("errorname")
                // On success the loading dialog stays up while getUserCart reloads the list, and
                // that reload dismisses it.
                if (error == 0) {
                    mLoadingRedDialog.show()
                    getUserCart()
                } else {
                    Toast.makeText(this@CartActivity, error.toString() + errorname, Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, {
            mLoadingRedDialog.dismiss()
            Toast.makeText(this@CartActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        //设置超时
        request.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        MyApplication.getHttpQueues().add(request)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {
        // Recomputes the select-all state from the goods flags. A cart's isCheck becomes false if
        // any of its goods is unchecked; with two carts, one fully checked and one with an
        // unchecked item, is_all and is_droup both end false and only the first cart stays
        // checked. If no goods are checked, is_droup stays true and delete is disabled. With an
        // empty list both stay true. A cart with no goods stays checked.
        if(busEvent.act == Bus.CART_EDIT_UPD) {
            var is_all = true//判断全选
            var is_droup = true//判断全掉
            for (i in mCartList.indices) {
                val cartItem: Cart = mCartList[i].ItemData as Cart
                cartItem.isCheck = true
                for (j in cartItem.GoodsCartList.indices) {
                    if (!cartItem.GoodsCartList[j].isCheck) {
                        is_all = false
                        cartItem.isCheck = false
                    } else {
                        is_droup = false
                    }
                }
            }

            if (is_droup) {
                // With nothing selected, the delete button gets the inactive background and white
                // text, and its click listener is removed.
                vDealBtn.setTextColor(resources.getColor(R.color.colorWhite))
                vDealBtn.setBackgroundResource(R.drawable.button_bg_8)
                vDealBtn.setOnClickListener(null)
            } else {
                vDealBtn.setTextColor(resources.getColor(R.color.colorBlack))
                vDealBtn.setBackgroundResource(R.drawable.button_bg_13)
                vDealBtn.setOnClickListener(this)
            }
            vSelectAllCheckBox.isChecked = is_all
            mCartAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Pairs with the registration in onCreate so the bus no longer delivers events to a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
