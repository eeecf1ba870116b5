/*
 * Shows a user's cart as a list, loads it from the server and lets the user change quantities,
 * selections and deletions. Every request goes through Volley, with its parameters built into the
 * URL. Add and subtract responses carry the full cart and are drawn at once by resetCartLayout.
 * Delete and selection replies carry only a status, so a successful one triggers
 * getQjbGoodsCartList to reload. mList is shared by reference with the nested adapter, so the
 * activity edits rows in place and then calls notifyDataSetChanged; edit mode swaps the row type
 * and bottom bar and keeps delete marks locally on each bean.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbGoodsCart
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity
import com.zendatra.bjt.qjbactivity.QjbOrderActivity
import com.zendatra.bjt.qjbfragment.QjbCartFragment

import com.zendatra.bjt.util.GsonUtils

import kotlinx.android.synthetic.main.activity_qjb_goods_cart.*

import org.json.JSONException
import org.json.JSONObject

class CollectShopActivity : BaseActivity(), View.OnClickListener {
    /**
     * The same list instance is handed to mCartAdapter, so clearing, adding or retyping items here
     * changes what the adapter shows once it is notified.
     */
    private var mList = ArrayList<HomeItem>()


    private lateinit var mCartAdapter: QjbGoodsCartAdapter
    /**
     * True while edit mode is on. It decides the row type that resetCartLayout assigns, and
     * whether an item tap toggles a delete mark or opens the goods detail.
     */
    private var mIsEdit = false
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Assigned only in resetCartLayout, so it must not be read before the first successful cart
     * response has been drawn.
     */
    private lateinit var mUserObj: User
    /**
     * Both totals are taken as they are from the last cart response; the activity never sums the
     * rows itself.
     */
    private var mBuyCount = 0
    private var mPayPriceSum = 0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_goods_cart)
        // initView has already created mCartAdapter, which initEvent needs because it registers
        // the item click listener on that lateinit field.
        initView()
        initEvent()
    }

    /**
     * Creates the loading dialog and the adapter and attaches the list, then registers listeners
     * and starts the first load. initEvent must come after the adapter assignment, or reading
     * mCartAdapter would throw.
     */
    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)

        // Animated image from the app assets, shown in vLoadLayout until the first cart response
        // or network error hides that layout.
        Glide.with(this)
            .load("file:///android_asset/ic_loading.gif")
            .into(vLoadImage)

        mCartAdapter = QjbGoodsCartAdapter(this, mList)
        vCartRv.layoutManager = LinearLayoutManager(this)
        vCartRv.adapter = mCartAdapter
        initEvent()
        initData()
    }

    private fun initData() {
        getQjbGoodsCartList()
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vSelectAllBtn.setOnClickListener(this)
        vEditCartBtn.setOnClickListener(this)
        vDelBtn.setOnClickListener(this)
        vEditSelectAllLayout.setOnClickListener(this)
        vBuyBtn.setOnClickListener(this)
        // Pull-to-refresh reloads the whole cart. Both the success and error callbacks of that
        // request call finishRefresh, so the spinner stops either way.
        refreshLayout.setOnRefreshListener {
            getQjbGoodsCartList()
        }

        // In edit mode a tap flips the row's local delete mark and recomputes the edit select-all
        // box, with no request sent. Otherwise it opens the goods detail for the row's GoodsId.
        mCartAdapter.setOnItemClickListener { adapter, view, position ->
            if (mIsEdit) {
                var bean = mList.get(position).ItemData as QjbGoodsCart
                bean.isEditSelected = !bean.isEditSelected
                resetEditSelect()
                mCartAdapter.notifyDataSetChanged()
            } else {
                var intent = Intent(this, QjbGoodsDetailActivity::class.java)
                var goodsCart = mList.get(position).ItemData as QjbGoodsCart
                intent.putExtra("GoodsId", goodsCart.GoodsId)
                startActivity(intent)
            }
        }

    }

    // Comma-separated ids of the carts selected in edit mode
    private fun getDelGoodsCartIds(): String {
        var str = ""

        for (i in 0 until mList.size) {
            var homeItem = mList.get(i)
            // Only rows of the edit type count, so outside edit mode the result stays empty.
            if (homeItem.Type == QjbCartFragment.QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                var cart = mList.get(i).ItemData as QjbGoodsCart
                if (cart.isEditSelected) {
                    str+=cart.GoodsCartId.toString()+","
                }
            }
        }

        // With nothing marked the string is still empty and is returned unchanged, because
        // substring would fail on length minus one.
        if (str.isEmpty()) return str
        // Drops the trailing comma: marked ids 4 and 9 build "4,9," and return "4,9".
        return str.substring(0,str.length-1)
    }

    /**
     * Sets the edit-mode select-all box from the rows: it is checked only when every edit-type row
     * is marked, and an empty list leaves it checked.
     */
    private fun resetEditSelect() {
        var isAllSelect = true
        for (i in 0 until mList.size) {
            if (mList.get(i).Type == QjbCartFragment.QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                var cart = mList.get(i).ItemData as QjbGoodsCart
                if (!cart.isEditSelected) isAllSelect = false
            }
        }

        vEditSelectAllBtn.setChecked(isAllSelect)
    }

    /**
     * Rebuilds the whole screen from a response that carries the full cart state: the user, the
     * totals and every cart row. Rows take the edit type while edit mode is on, and the normal type
     * otherwise.
     */
    private fun resetCartLayout(response: JSONObject) {
        // A missing key throws JSONException, which the calling listener only prints, so the
        // update stops partway at that point.
        mUserObj = GsonUtils.fromJson(
            response.getString("UserObj"),
            User::class.java
        )
        mBuyCount = response.getInt("BuyCount")
        mPayPriceSum = response.getDouble("PayPriceSum")

        // The parsed beans are new objects, so delete marks set in edit mode on the earlier beans
        // do not carry over.
        mList.clear()
        var list: List<QjbGoodsCart> = GsonUtils.fromJson(
            response.getString("GoodsCartList"),
            object : TypeToken<List<QjbGoodsCart?>?>() {}.type
        )
        // Rows keep the current mode; without this, a reload during edit mode would show normal
        // rows while the edit bar is visible.
        val rowType = if (mIsEdit) QjbCartFragment.QjbGoodsCartAdapter.TYPE_EDIT_CART else QjbCartFragment.QjbGoodsCartAdapter.TYPE_CART
        for (i in 0 until list.size) {
            var bean = list.get(i)
            mList.add(HomeItem(bean, rowType))
        }

        mCartAdapter.notifyDataSetChanged()

        var isSelectAll = true

        // Every row was just given rowType, so this checks all rows: the box is checked only if
        // each has Pm_Select 1. Values 1, 1, 0 leave it unchecked, and an empty cart leaves it
        // checked.
        for (i in 0 until mList.size) {
            if (mList.get(i).Type == rowType) {
                var cart = mList.get(i).ItemData as QjbGoodsCart
                if (cart.Pm_Select != 1) {
                    isSelectAll = false
                }
            }
        }

        vSelectAllCheckBox.isChecked = false
        if (isSelectAll) {
            vSelectAllCheckBox.isChecked = true
        }


        vBuyCountAllText.setText("商品总数：" + mBuyCount + "件")
        vAllPriceText.setText("￥" + mPayPriceSum)
        vBuyBtn.setText("结算")
        // The listener and colour are restored first because an earlier response may have detached
        // them.
        vBuyBtn.setOnClickListener(this)
        vBuyBtn.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        // Blocks checkout when the user's Integral is below the total; Integral 50 with
        // PayPriceSum 80 disables the button.
        if (mUserObj.Integral < mPayPriceSum) {
            vBuyBtn.setOnClickListener(null)
            vBuyBtn.setBackgroundColor(resources.getColor(R.color.colorTextLight))
            vBuyBtn.setText("积分不足")
        }

        // Runs after the Integral check, so for a zero count and zero total this text and state
        // win.
        if (mBuyCount == 0 && mPayPriceSum == 0.0) {
            vBuyBtn.setOnClickListener(null)
            vBuyBtn.setBackgroundColor(resources.getColor(R.color.colorTextLight))
            vBuyBtn.setText("请选择商品")
        }

    }

    /**
     * Loads the full cart for MyApplication.mUserId and draws it through resetCartLayout. It
     * serves the first load, pull-to-refresh and the reload after delete and selection changes.
     */
    private fun getQjbGoodsCartList() {
        var params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "getQjbGoodsCartList"
        params["UserId"] = MyApplication.mUserId.toString()
        // Parameters travel in the URL built by MyComonFunction.getUrl; the POST body is null.
        var url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Listener { response ->
                try {
                    // Done before parsing, so the loading view and refresh spinner go away even
                    // when the server reports an error or the JSON lacks a field.
                    vLoadLayout.visibility = View.GONE

                    refreshLayout.finishRefresh()

                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    // A nonzero error code shows the code with errorname and leaves the current
                    // list as it is.
                    if (error != 0) {
                        Toast.makeText(this@CollectShopActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    resetCartLayout(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, ErrorListener {
                vLoadLayout.visibility = View.GONE
                refreshLayout.finishRefresh()
                Toast.makeText(this@CollectShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // A 20-second timeout per attempt, Volley's default retry count, and a backoff multiplier
        // of 1, so the timeout does not grow between retries.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f)
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }


    /**
     * Deletes the carts marked in edit mode by sending their ids as one comma-separated string.
     * The reply is used only for its status, so a success is followed by a full reload.
     */
    private fun delSelcetCart() {
        var params: MutableMap<String, String> = HashMap()
        params["c"] = "Custom"
        params["a"] = "delSelcetCart"
        params["GoodsCartIds"] = getDelGoodsCartIds()
        var url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Listener { response ->
                try {
                    mLoadingRedDialog.dismiss()

                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@CollectShopActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // Reloading rebuilds mList from the server, which also clears the delete marks
                    // left on the old beans.
                    getQjbGoodsCartList()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@CollectShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f)
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * Public because the adapter calls it when the select area of a normal-mode row is tapped. It
     * sends the cart id, and on success reloads the list so the checkbox and totals follow the
     * server.
     */
    public fun UpdCartSelect(goodsCartId: Int) {
        var params: MutableMap<String, String> = HashMap()
        params["c"] = "Custom"
        params["a"] = "UpdCartSelect"
        params["GoodsCartId"] = goodsCartId.toString()
        var url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Listener { response ->
                try {
                    mLoadingRedDialog.dismiss()

                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@CollectShopActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    getQjbGoodsCartList()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@CollectShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f)
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * Sends one select-all value for the whole cart of the current user as Pm_AllSelect, 1 or 0,
     * then reloads the list.
     */
    private fun UpdAllSelect(pm_AllSelect: Int) {
        var params: MutableMap<String, String> = HashMap()
        params["c"] = "Custom"
        params["a"] = "UpdAllSelect"
        params["UserId"] = MyApplication.mUserId.toString()
        params["Pm_AllSelect"] = pm_AllSelect.toString()
        var url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Listener { response ->
                try {
                    mLoadingRedDialog.dismiss()

                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@CollectShopActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    getQjbGoodsCartList()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@CollectShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f)
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view matches no branch and nothing happens.
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vBuyBtn -> {
                // Reached only while resetCartLayout has left this listener on vBuyBtn, which it
                // removes when Integral is too low or nothing is selected.
                startActivity(Intent(this, QjbOrderActivity::class.java))
            }
            R.id.vSelectAllBtn -> {
                // Sends 1 when the checkbox reads checked at the moment of the click and 0
                // otherwise. The box itself is set again from the reloaded data.
                if (vSelectAllCheckBox.isChecked) {
                    UpdAllSelect(1)
                } else {
                    UpdAllSelect(0)
                }
            }
            // Switching modes retypes the rows in place without a request, so item data and server
            // selections stay as they are. Only the row behaviour and the bottom bar change.
            R.id.vEditCartBtn -> {
                if (!mIsEdit) {
                    vEditCartBtn.setText("完成")
                    vEditCartBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                    mIsEdit = true
                    vBuyLayout.visibility = View.GONE
                    vEditLayout.visibility = View.VISIBLE
                    for (i in 0 until mList.size) {
                        mList.get(i).Type = QjbCartFragment.QjbGoodsCartAdapter.TYPE_EDIT_CART
                    }

                    mCartAdapter.notifyDataSetChanged()
                } else if (mIsEdit) {
                    vEditCartBtn.setText("编辑")
                    vEditCartBtn.setTextColor(resources.getColor(R.color.colorText))
                    mIsEdit = false
                    vBuyLayout.visibility = View.VISIBLE
                    vEditLayout.visibility = View.GONE

                    for (i in 0 until mList.size) {
                        mList.get(i).Type = QjbCartFragment.QjbGoodsCartAdapter.TYPE_CART
                    }

                    mCartAdapter.notifyDataSetChanged()
                }
            }
            R.id.vDelBtn -> {
                // Asks for confirmation first; only the positive button starts the delete request.
                var builder = AlertDialog.Builder(activity(this)!!)
                builder.setTitle("提示")
                builder.setMessage("您确定删除选中商品?")
                builder.setPositiveButton("删除",
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.dismiss()
                        mLoadingRedDialog.show()
                        delSelcetCart()
                    })
                builder.setNegativeButton("取消",
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.dismiss()
                    })
                builder.create().show()
            }

            R.id.vEditSelectAllLayout -> {
                // Acts as a toggle: a checked box unmarks every edit row, an unchecked one marks
                // them all. resetEditSelect then sets the box to match.
                if (vEditSelectAllBtn.isChecked) {
                    for (j in 0 until mList.size) {
                        var homeItem = mList.get(j)
                        if (homeItem.Type == QjbCartFragment.QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                            var cart = mList.get(j).ItemData as QjbGoodsCart
                            cart.isEditSelected = false
                        }
                    }
                } else {
                    for (j in 0 until mList.size) {
                        var homeItem = mList.get(j)
                        if (homeItem.Type == QjbCartFragment.QjbGoodsCartAdapter.TYPE_EDIT_CART) {
                            var cart = mList.get(j).ItemData as QjbGoodsCart
                            cart.isEditSelected = true
                        }
                    }
                }

                resetEditSelect()
                mCartAdapter.notifyDataSetChanged()
            }

        }
    }

    /**
     * Asks the server to raise one cart row's count. The reply carries the full cart, so it is
     * drawn directly without a second request.
     */
    fun addQjbGoodsCartCount(goodsCartId: Int) {
        var params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "addQjbGoodsCartCount"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsCartId"] = goodsCartId.toString()
        var url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Listener { response ->
                try {
                    mLoadingRedDialog.dismiss()
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@CollectShopActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    resetCartLayout(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@CollectShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0f
            )
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * Counterpart of addQjbGoodsCartCount that lowers the count; its response is drawn the same
     * way through resetCartLayout.
     */
    fun descQjbGoodsCartCount(goodsCartId: Int) {
        var params: MutableMap<String, String> = HashMap()
        params["c"] = "ewangBk"
        params["a"] = "descQjbGoodsCartCount"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsCartId"] = goodsCartId.toString()
        var url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)
        Log.i("HJK-LOG", url)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
            Listener { response ->
                try {

                    mLoadingRedDialog.dismiss()

                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@CollectShopActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }


                    resetCartLayout(response)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, ErrorListener {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@CollectShopActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f)
        )
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    private fun resetData() {
    }

    /**
     * Binds both row types to one layout. The type only changes how the checkbox is set and
     * whether its area sends a selection request. The context must be a CollectShopActivity, since
     * the button handlers cast to it.
     */
    class QjbGoodsCartAdapter(val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            var bean = item.ItemData as QjbGoodsCart

            helper.setText(R.id.vNameText, bean.GoodsName)
                .setText(R.id.vBuyCountText, bean.BuyCount.toString())
                .setText(R.id.vPriceText, bean.PresentPrice.toString() + "积分")
                .setText(R.id.vShipPriceText, "￥" + bean.ShipPrice.toString())
                .setText(R.id.vAttrNameText, bean.AttrName)

            var vLogoImage = helper.getView<ImageView>(R.id.vLogoImage)
            // The image path is GoodsOrigImg appended to the fixed base, with a blank placeholder
            // shown until it loads.
            Glide.with(context)
                .load("https://shop.example//qjb/" + bean.GoodsOrigImg)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(vLogoImage)

            // The count buttons are wired in both modes, so quantities can change while edit mode
            // is on.
            helper.getView<ImageButton>(R.id.vCountDescBtn).setOnClickListener {
                (context as CollectShopActivity).descQjbGoodsCartCount(bean.GoodsCartId)
            }

            helper.getView<ImageButton>(R.id.vCountAddBtn).setOnClickListener {
                (context as CollectShopActivity).addQjbGoodsCartCount(bean.GoodsCartId)
            }

            var checkBox = helper.getView<CheckBox>(R.id.vSelectBtn)

            var vSelectLayout = helper.getView<RelativeLayout>(R.id.vSelectLayout)
            // Cleared first because row views are recycled; otherwise an edit row could keep the
            // selection handler from when the view last showed a normal row.
            vSelectLayout.setOnClickListener(null)

            when (helper.itemViewType) {
                TYPE_CART -> {
                    var bean = item.ItemData as QjbGoodsCart
                    // Normal rows show the server-side selection, with Pm_Select 1 meaning
                    // checked.
                    checkBox.isChecked = false
                    if (bean.Pm_Select == 1) {
                        checkBox.isChecked = true
                    }

                    vSelectLayout.setOnClickListener {
                        (context as CollectShopActivity).UpdCartSelect(bean.GoodsCartId)
                    }
                }

                TYPE_EDIT_CART -> {
                    var bean = item.ItemData as QjbGoodsCart
                    // Edit rows show only the local delete mark, and their select area has no
                    // handler, so taps go to the item click listener.
                    checkBox.isChecked = bean.isEditSelected
                }

            }

        }

        companion object {
            val TYPE_CART = 1
            val TYPE_EDIT_CART = 2
            private var TYPE_PRODUCER: Int = 3

        }

        /**
         * Both types map to item_qjb_cart, so switching mode needs only a rebind and no different
         * view.
         */
        init {
            addItemType(TYPE_CART, R.layout.item_qjb_cart)
            addItemType(TYPE_EDIT_CART, R.layout.item_qjb_cart)
        }
    }
}
