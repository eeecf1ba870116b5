/*
 * Shows the user's shop browsing history as a paged list grouped under AddTime headers, lets the
 * user open a shop, select entries and delete them, and keeps cart-count badges current. onCreate
 * sets up views and listeners, then fetches page 0 and the total cart count. getShopBrowseList
 * appends rows to mList, the same list the ShopBrowseAdapter renders, and inserts a TYPE_HEAD row
 * whenever AddTime differs from mNowTime. mPageNo drives paging: refresh, retry, successful
 * deletion and event act 7 reset it to 0, load-more increments it, and a failed load-more rolls it
 * back. Event subscription starts in onCreate and ends in onDestroy.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.ShopBrowse
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration

import kotlinx.android.synthetic.main.activity_shop_brwose.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class ShopBrowseActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mAdapter: ShopBrowseAdapter
    /**
     * True while edit mode is on. In edit mode a tap on a shop row toggles its selection instead
     * of opening the shop, and the adapter's own copy is kept in step through setIsEdit.
     */
    private var mIsEdit = false
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Zero-based page index sent as PageNo. When it is 0, the next successful response replaces
     * the list instead of appending to it.
     */
    private var mPageNo = 0
    /**
     * Mixed head and shop rows. The adapter is built on this same instance, so every change here
     * must be followed by a notify call on mAdapter.
     */
    private var mList = ArrayList<HomeItem>()
    /**
     * Page size sent as PageCount. A response with fewer rows than this ends load-more.
     */
    private var mPageCount = 10
    /**
     * AddTime of the last header appended. It carries across pages, so a page that continues the
     * previous AddTime adds no second header. Clearing it on page 0 makes the first row of a fresh
     * list always get a header.
     */
    private var mNowTime = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_shop_brwose)
        // setContentView must run before initView because the synthetic view fields read the
        // inflated layout. initView must run before initEvent because initEvent uses the lateinit
        // mAdapter.
        initView()
        initEvent()
        // The loading layout stays visible until the first response or error from
        // getShopBrowseList hides it.
        vLoadLayout.run { MyFun.showLoadLayout(this) }
        getShopBrowseList()
        getGoodsCartCount()
    }

    /**
     * 初始化view
     */
    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mAdapter = ShopBrowseAdapter(this, mList)
        mAdapter.setEnableLoadMore(true)
        // Keeps the current TYPE_HEAD row pinned at the top while the shop rows under it scroll.
        vGoodsRv.addItemDecoration(PinnedHeaderItemDecoration.Builder(ShopBrowseAdapter.TYPE_HEAD)
            .setDividerId(R.drawable.transparent).create())
        vGoodsRv.layoutManager = LinearLayoutManager(this)
        vGoodsRv.adapter = mAdapter
        // Pads the toolbar by the status bar height, because the status bar was made transparent
        // in onCreate and would otherwise overlap it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    /**
     * 初始化事件
     */
    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        vEditBtn.setOnClickListener(this)
        vDelBtn.setOnClickListener(this)
        vCartBtn.setOnClickListener(this)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mList[position].Type != ShopBrowseAdapter.TYPE_SHOP) return@setOnItemClickListener
            run {
                if (mIsEdit) {
                    var obj = mList[position].ItemData as ShopBrowse
                    // Only the model flag changes here. convert reads it back when the row is
                    // rebound, and getDelShopBrowseIds collects it.
                    obj.isSelected = !(obj.isSelected)
                    mAdapter.notifyItemChanged(position)
                } else {
                    val intent = Intent(this, MerchantActivity::class.java)
                    var obj = mList[position].ItemData as ShopBrowse
                    intent.putExtra("ShopId", obj.ShopObj.ShopId)
                    startActivity(intent)
                }
            }
        }

        // Pull-to-refresh reloads from page 0, which clears the list once the response arrives.
        vRefreshLayout.setOnRefreshListener {
            mPageNo = 0
            getShopBrowseList()
        }

        mAdapter.setOnLoadMoreListener({
            // The page is advanced before the request is sent. If the request fails, the error
            // listener steps it back so the same page is asked for again.
            mPageNo++
            getShopBrowseList()
        }, vGoodsRv)

    }

    /**
     * 获取要删除的ShopBrowseId
     */
    private fun getDelShopBrowseIds(): String {
        var ids = ""
        val size = mList.size
        for (i in 0 until size) {
            if (mList[i].Type == ShopBrowseAdapter.TYPE_SHOP) {
                var obj = mList[i].ItemData as ShopBrowse
                if (obj.isSelected) {
                    ids += obj.ShopBrowseId.toString() + ","
                }
            }
        }
        if (ids != "") {
            ids = ids.substring(0, ids.length - 1)
        }
        return ids
    }

    /**
     * 删除选中的浏览记录
     */
    private fun delShopBrowse() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "delShopBrowse"
        map["ShopBrowseIds"] = getDelShopBrowseIds()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", map);
        Log.i("HJK-LOG", url)
        mLoadingRedDialog.show()
        // The server reports status in an "error" field sent as a string and parsed to an int. On
        // 0 the list reloads from page 0; any other value is shown as the code followed by
        // errorname.
        val request = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener<JSONObject> { response ->
            try {
                mLoadingRedDialog.dismiss()
                var error = response.getString("error").toInt()
                var errorname = response.getString("errorname")
                if (error == 0) {
                    mPageNo = 0
                    getShopBrowseList()
                } else {
                    Toast.makeText(this, "$error$errorname", Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            run {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        // 20-second timeout, one retry, backoff multiplier 1.0. The same policy is used for every
        // request in this class.
        request.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1.0f)
        MyApplication.getHttpQueues()!!.add(request)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            vBackBtn.id -> {
                finish()
            }
            vEditBtn.id -> {
                // Toggles edit mode. The button label and colour switch between the two states,
                // and the edit bar holding the delete button is shown or hidden.
                if (!mIsEdit) {
                    vEditBtn.text = "完成"
                    vEditBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                    mIsEdit = true
                    vEditLayout.visibility = View.VISIBLE
                } else if (mIsEdit) {
                    vEditBtn.text = "编辑"
                    vEditBtn.setTextColor(resources.getColor(R.color.colorBlack))
                    mIsEdit = false
                    vEditLayout.visibility = View.GONE
                }
                mAdapter.setIsEdit(mIsEdit)
                // Every visible shop row has to rebind to show or hide its select box, so the
                // whole list is refreshed rather than a single item.
                mAdapter.notifyDataSetChanged()
            }
            vDelBtn.id -> {
                // Deletion runs only from the positive button of this confirmation dialog. The
                // negative button just closes it.
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity(this)!!)
                builder.setTitle("提示")
                builder.setMessage("您确定删除选中商家?")
                builder.setPositiveButton("删除", object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        p0?.dismiss()
                        mLoadingRedDialog.show()
                        delShopBrowse()
                    }
                })
                builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        p0?.dismiss()
                    }
                })
                val dialog: AlertDialog = builder.create()
                dialog.show()
            }
            vCartBtn.id -> {
                startActivity(Intent(this, CartActivity::class.java))
            }
            vNoDataBtn.id -> {
                // Retrying from the no-data view restarts at page 0 and shows the loading layout
                // again until the response arrives.
                mPageNo = 0
                vLoadLayout.run { MyFun.showLoadLayout(this) }
                getShopBrowseList()
            }
        }
    }

    /**
     * 获取店铺浏览记录列表
     */
    private fun getShopBrowseList() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getShopBrowseList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        map["Lat"] = MyApplication.mLat.toString()
        map["Lng"] = MyApplication.mLng.toString()
        val url = MyComonFunction.getUrl(map);
        Log.i("hjk_url", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener<JSONObject> { response ->
            run {
                // The refresh indicator and loading layout are ended on both the success path and
                // the error path.
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if (error == 0) {
                        val listData = GsonUtils.fromJson<List<ShopBrowse>>(
                            response.getString("ShopBrowseList"),
                            object : TypeToken<List<ShopBrowse>>() {}.type
                        ) as List<*>
                        vNoDataLayout.visibility = View.GONE
                        // A page-0 response clears the list and resets mNowTime before any row is
                        // added. If page 0 comes back empty, the no-data layout is shown.
                        if (mPageNo == 0) {
                            mList.clear()
                            mNowTime = ""
                            mAdapter.notifyDataSetChanged()
                            if (listData.isEmpty()) {
                                vNoDataLayout.visibility = View.VISIBLE
                            }
                        }
                        // With PageCount 10, a page of 7 rows calls loadMoreEnd and paging stops.
                        // A full page of 10 calls loadMoreComplete and lets the next scroll load
                        // the next page.
                        if (listData.size < mPageCount) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        // Each row is inserted at the end and notified on its own. For AddTime
                        // values A, A, B this adds head A, shop, shop, head B, shop: five rows.
                        for (i in 0 until listData.size) {
                            if ((listData[i] as ShopBrowse).AddTime != mNowTime) {
                                mNowTime = (listData[i] as ShopBrowse).AddTime
                                mList.add(HomeItem(mNowTime, ShopBrowseAdapter.TYPE_HEAD))
                                mAdapter.notifyItemInserted(mList.size - 1)
                            }
                            mList.add(HomeItem(listData[i], ShopBrowseAdapter.TYPE_SHOP))
                            mAdapter.notifyItemInserted(mList.size - 1)
                        }
                    } else {
                        Toast.makeText(this, "$error$errorname", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener { error ->
            run {
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                // Only a failed load-more is rolled back. A failed page-0 load leaves mPageNo at 0
                // and keeps the existing rows.
                if (mPageNo > 0) {
                    mPageNo--
                    mAdapter.loadMoreFail()
                }
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        request.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1.0f)
        MyApplication.getHttpQueues()!!.add(request)
    }

    /**
     * 获取指定商家需要结算的商品数量
     */
    private fun getShopGoodsCartCount(vShopId: Int) {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getShopGoodsCartCount"
        map["UserId"] = MyApplication.mUserId.toString()
        map["ShopId"] = vShopId.toString()
        val url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener<JSONObject> { response ->
            run {
                mLoadingRedDialog.dismiss()
                try {
                    var error = response.getString("error").toInt()
                    var errorname = response.getString("errorname")
                    if (error == 0) {
                        val count = response.getInt("GoodsCartCount")
                        val size = mList.size
                        for (i in 0 until size) {
                            if (mList[i].Type == ShopBrowseAdapter.TYPE_SHOP) {
                                val obj = mList[i].ItemData
                                if ((obj as ShopBrowse).ShopObj.ShopId == vShopId) {
                                    (mList[i].ItemData as ShopBrowse).ShopObj.BuyCartCount = count
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(this, "$error$errorname", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener { error ->
            run {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        request.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1.0f)
        MyApplication.getHttpQueues()!!.add(request)
    }

    /**
     * 获取商城商品总购买数
     */
    private fun getGoodsCartCount() {
        // Delegates to MyKtFun. The badge is hidden when the reported count equals 0 and otherwise
        // shows the count as text.
        MyKtFun().getGoodsCartCount(this, object : MyKtFun.OnCallback {
            override fun callback(count: Any) {
                if (count == 0) {
                    vCartCountText.visibility = View.GONE
                } else {
                    vCartCountText.visibility = View.VISIBLE
                    vCartCountText.text = "${count}"
                }
            }

            override fun callback() {
            }
        })
    }

    /**
     * Receives BusEvent posts while this activity is registered, from onCreate until onDestroy.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        when (event.act) {
            7 -> {
                // Act 7 reloads the whole history from page 0 and refreshes the total cart count.
                mPageNo = 0
                getShopBrowseList()
                getGoodsCartCount()
            }
            // 21号消息
            21 -> {
                // Act 21 carries a Cart. Only that cart's shop badge is refreshed, together with
                // the total count.
                val obj = event.obj as Cart
                getShopGoodsCartCount(obj.ShopObj.ShopId)
                getGoodsCartCount()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops events from reaching this activity after it has been destroyed.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Multi-type adapter whose view type is HomeItem.Type. Each type is mapped to the layout
     * registered in the init block, and shop rows are bound from their ShopBrowse and Shop data.
     */
    class ShopBrowseAdapter(val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        /**
         * Copy of the activity's edit flag. It is changed only through setIsEdit and read on every
         * bind.
         */
        private var mIsEdit = false
        private var mIsLoad = false

        fun setIsEdit(vIsEdit: Boolean) {
            mIsEdit = vIsEdit
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (item.Type) {
                TYPE_SHOP -> {
                    val obj = item.ItemData as ShopBrowse
                    val selectLayout = helper.getView<RelativeLayout>(R.id.vSelectLayout)
                    // The select box is visible only in edit mode. Rows are rebound after
                    // setIsEdit plus notifyDataSetChanged, so all rows switch together.
                    if (mIsEdit) {
                        selectLayout.visibility = View.VISIBLE
                    } else {
                        selectLayout.visibility = View.GONE
                    }
                    var selectBtn = helper.getView<CheckBox>(R.id.vSelectBtn)
                    // The check state is set on every bind because views are recycled. The net
                    // result is checked exactly when isSelected is true.
                    selectBtn.setChecked(true)
                    if (!obj.isSelected) {
                        selectBtn.setChecked(false)
                    }
                    val cartCountText = helper.getView<TextView>(R.id.vCartCountText)
                    cartCountText.text = "${obj.ShopObj.BuyCartCount}"
                    // The per-shop cart badge is hidden at 0 and shown for any other count.
                    if (obj.ShopObj.BuyCartCount == 0) {
                        cartCountText.visibility = View.GONE
                    } else {
                        cartCountText.visibility = View.VISIBLE
                    }
                    if (!mIsLoad) {
                        var shopObj: Shop = obj.ShopObj
                        Glide.with(context).load(shopObj.Photo)
                            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(helper.getView<ImageView>(R.id.vPhotoImg))
                        helper.setText(R.id.vNameText, shopObj.Name)
                            .setText(R.id.vDistanceText, shopObj.Distance.toString() + "km")
                            .setText(R.id.vScoreText, shopObj.St_Score.toString())
                            .setText(R.id.vMonthSellCountText, "月售" + shopObj.St_SellCount)
                            .setText(R.id.vPeiSongTimeText, shopObj.PeiSongTime.toString() + "分钟")
                            .setText(R.id.vSongText, "起送￥" + shopObj.QiSongPrice)
                        helper.getView<RatingBar>(R.id.vScoreBar).rating = shopObj.St_Score
                        var souLayout = helper.getView<LinearLayout>(R.id.vSouLayout)
                        // The new-user discount block is hidden when NewUserPrice is exactly 0.0.
                        if (shopObj.NewUserPrice == 0.0) {
                            souLayout.visibility = View.GONE
                        } else {
                            souLayout.visibility = View.VISIBLE
                            helper.setText(R.id.vSouText, "新用户下单立减" + shopObj.NewUserPrice + "元")
                        }
                        var manJianLayout = helper.getView<LinearLayout>(R.id.vManJianLayout)
                        // Visibility depends on ManJian being empty, while the text shown comes
                        // from ManJianTip.
                        if (shopObj.ManJian == "") {
                            manJianLayout.visibility = View.GONE
                        } else {
                            manJianLayout.visibility = View.VISIBLE
                            helper.setText(R.id.vManJanText, shopObj.ManJianTip)
                        }
                        var yinYeText = helper.getView<TextView>(R.id.vYinYeText)
                        // vYinYeText is hidden when Pm_Close equals 1 and shown for any other
                        // value.
                        if (shopObj.Pm_Close == 1) {
                            yinYeText.visibility = View.GONE
                        } else {
                            yinYeText.visibility = View.VISIBLE
                        }
                    }
                }
                TYPE_HEAD -> {
                    // Header rows carry their AddTime string as ItemData, as built in
                    // getShopBrowseList.
                    val timeStr = item.ItemData as String
                    var titleView = helper.getView<TextView>(R.id.vTitle)
                    titleView.text = timeStr
                }
            }
        }

        /**
         * Type ids are numbered in order from 1, giving TYPE_HEAD 1, TYPE_SHOP 2 and TYPE_PRODUCER
         * 3.
         */
        companion object {
            val TYPE_SHOP: Int
            val TYPE_HEAD: Int
            private var TYPE_PRODUCER: Int
            init {
                var index = 1
                TYPE_HEAD = index++
                TYPE_SHOP = index++
                TYPE_PRODUCER = index++
            }
        }

        init {
            // Only TYPE_HEAD and TYPE_SHOP get layouts. These are the only types getShopBrowseList
            // puts into the list.
            addItemType(TYPE_HEAD, R.layout.item_shop_browse_head)
            addItemType(TYPE_SHOP, R.layout.item_shop_collect)
        }
    }
}
