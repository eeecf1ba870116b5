/*
 * Shows the signed-in user's collected shops as a paged list with pull-to-refresh and load-more,
 * and lets the user multi-select rows in an edit mode and delete them on the server. Every network
 * call builds a query map, turns it into a URL, queues a Volley POST, and on success reads an
 * integer "error" field, where any nonzero value is shown in a toast. Rows live in one ArrayList
 * that the activity fills and the nested adapter renders, so each change to the list is followed
 * by a notify call. EventBus events reload the list or refresh one shop's cart count, and a
 * separate helper fills the toolbar cart badge.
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
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.ShopCollect
import com.zendatra.bjt.ewactivity.EwHomeActivity
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_shop_collect.*

import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

/**
 * Must be registered with EventBus between onCreate and onDestroy so that onEventMainThread
 * receives BusEvent posts.
 */
class ShopCollectActivity : BaseActivity(), View.OnClickListener {

    /**
     * Red loading overlay shown while a delete request runs; every network error handler dismisses
     * it.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    private lateinit var mAdapter: ShopCollectAdapter

    private lateinit var mLoadingDialog: LoadingDialog

    /**
     * Activity-side edit flag: decides whether a row tap toggles selection or opens the shop, and
     * is copied into the adapter by setIsEdit.
     */
    private var mIsEdit = false

    /**
     * Zero-based page index sent as PageNo; 0 means the response replaces the whole list, and any
     * higher value appends.
     */
    private var mPageNo = 0

    /**
     * Page size sent as PageCount; a page returning fewer rows than this marks the end of the
     * list, e.g. 7 rows with a size of 10 stops load-more.
     */
    private var mPageCount = 10

    /**
     * Backing list shared by reference with mAdapter, so additions and removals here show on
     * screen only after a notify call.
     */
    private var mList = ArrayList<HomeItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        // Registering before any request is sent means events posted while the first page loads
        // are still received.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        setContentView(R.layout.activity_shop_collect)
        // initView must run before initEvent, because initEvent attaches listeners to mAdapter,
        // and reading that lateinit field earlier would throw.
        initView()
        initEvent()
        // The loading overlay stays up until the first getShopCollectList response or error hides
        // it.
        MyFun.showLoadLayout(vLoadLayout)
        getShopCollectList()
        getGoodsCartCount()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        // The adapter receives mList itself, not a copy, so indices taken from click positions
        // match mList indices.
        mAdapter = ShopCollectAdapter(this, mList)
        mAdapter.setEnableLoadMore(true)

        vGoodsRv.layoutManager = LinearLayoutManager(this)
        vGoodsRv.adapter = mAdapter
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        vEditBtn.setOnClickListener(this)
        vDelBtn.setOnClickListener(this)
        vCartBtn.setOnClickListener(this)

        // The position is used directly as an index into mList, which holds only TYPE_SHOP rows,
        // so the cast to ShopCollect holds for every row.
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                //编辑时切换选中，否则跳转具体商家
                if (mIsEdit) {
                    // Only the item's isSelected flag changes here; the checkbox redraws from that
                    // flag in convert, and getDelShopCollectIds reads it later.
                    val collect = mList[position].ItemData as ShopCollect
                    collect.isSelected = !collect.isSelected
                    mAdapter.notifyItemChanged(position)
                } else {
                    val shop = (mList[position].ItemData as ShopCollect).ShopObj
                    // ShopType 0 opens MerchantActivity and any other value opens EwHomeActivity;
                    // both receive the shop id under the extra key "ShopId".
                    if (shop.ShopType == 0) {
                        val intent = Intent(this@ShopCollectActivity, MerchantActivity::class.java)
                        intent.putExtra("ShopId", shop.ShopId)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@ShopCollectActivity, EwHomeActivity::class.java)
                        intent.putExtra("ShopId", shop.ShopId)
                        startActivity(intent)
                    }
                }
            }

        //下拉上拉刷新
        vRefreshLayout.setOnRefreshListener {
            //下拉刷新
            mPageNo = 0
            // Resetting to page 0 makes the response clear mList before adding rows, so a refresh
            // never duplicates entries.
            getShopCollectList()
        }

        // The page is incremented before the request; if the request fails, the error handler
        // decrements it again, so the next attempt asks for the same page.
        mAdapter.setOnLoadMoreListener(
            {
                //上拉加载
                mPageNo++
                getShopCollectList()
            }, vGoodsRv
        )
    }

    /**
     * Multi-type adapter: each HomeItem's Type picks the layout registered in init, and convert
     * fills the view for that type.
     */
    class ShopCollectAdapter(val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        /**
         * Adapter-side copy of edit mode; it changes only through setIsEdit, and the list redraws
         * only after the caller notifies.
         */
        private var mIsEdit: Boolean = false

        private var mIsLoad: Boolean = false

        /**
         * TYPE_PRODUCER is post-incremented in declaration order, so TYPE_HEAD gets 1 and
         * TYPE_SHOP gets 2, with the counter left at 3.
         */
        companion object {
            //类型序号依次递增
            private var TYPE_PRODUCER = 1
            val TYPE_HEAD = TYPE_PRODUCER++
            val TYPE_SHOP = TYPE_PRODUCER++
        }

        /**
         * Each type id is mapped to its row layout; the values given to HomeItem.Type must match
         * these ids, or no layout is bound to them.
         */
        init {
            addItemType(TYPE_HEAD, R.layout.item_address_title)
            addItemType(TYPE_SHOP, R.layout.item_shop_collect)
        }

        fun setIsEdit(vIsEdit: Boolean) {
            mIsEdit = vIsEdit
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            // TYPE_HEAD rows are bound to a layout but have no data set on them.
            when (item.Type) {
                TYPE_HEAD -> {
                }
                TYPE_SHOP -> {
                    val data = item.ItemData as ShopCollect
                    with(helper) {
                        //选择框
                        val mSelectLayout = getView<RelativeLayout>(R.id.vSelectLayout)
                        // Both branches set visibility because view holders are recycled; setting
                        // only one would leave a recycled row showing the previous row's state.
                        if (mIsEdit) {
                            mSelectLayout.visibility = View.VISIBLE
                        } else {
                            mSelectLayout.visibility = View.GONE
                        }

                        val vSelectBtn = getView<CheckBox>(R.id.vSelectBtn)
                        // Set to true, then cleared when the item is not selected, so the checkbox
                        // ends up equal to data.isSelected.
                        vSelectBtn.isChecked = true
                        if (!data.isSelected) {
                            vSelectBtn.isChecked = false
                        }

                        //购物车数量
                        val vCartCountText = getView<TextView>(R.id.vCartCountText)
                        vCartCountText.text = data.ShopObj.BuyCartCount.toString()
                        // A zero count hides the badge, so a shop with nothing in the cart shows
                        // no "0".
                        if (data.ShopObj.BuyCartCount == 0) {
                            vCartCountText.visibility = View.GONE
                        } else {
                            vCartCountText.visibility = View.VISIBLE
                        }

                        // mIsLoad starts false and nothing in this class changes it, so this block
                        // runs on every bind.
                        if (!mIsLoad) {
                            val vData = data.ShopObj
                            // The placeholder image fills the view until Glide finishes loading
                            // the shop photo.
                            val requestOptions =
                                RequestOptions().placeholder(R.mipmap.img_blank)
                            Glide.with(context)
                                .load(vData.Photo)
                                .apply(requestOptions)
                                .into(getView<ImageView>(R.id.vPhotoImg))
                            // Each text is built from its field plus a fixed suffix or prefix,
                            // e.g. a Distance of 1.5 shows as "1.5km" and a PeiSongTime of 30 as
                            // "30分钟".
                            setText(R.id.vNameText, vData.Name)
                                .setText(R.id.vDistanceText, vData.Distance.toString() + "km")
                                .setText(R.id.vScoreText, vData.St_Score.toString())
                                .setText(R.id.vMonthSellCountText, "月售${vData.St_SellCount}")
                                .setText(R.id.vPeiSongTimeText, vData.PeiSongTime.toString() + "分钟")
                                .setText(R.id.vPeiSongFeeText, "起送￥${vData.QiSongPrice}")
                            // The same St_Score value feeds both the number text and the star bar.
                            getView<RatingBar>(R.id.vScoreBar).rating = vData.St_Score

                            //新用户价格
                            val vSouLayout = getView<LinearLayout>(R.id.vSouLayout)
                            // A NewUserPrice of exactly 0.0 hides the new-user discount row; any
                            // other value shows it along with the amount.
                            if (vData.NewUserPrice == 0.0) {
                                vSouLayout.visibility = View.GONE
                            } else {
                                vSouLayout.visibility = View.VISIBLE
                                setText(R.id.vSouText, "新用户下单立减${vData.NewUserPrice}元")
                            }

                            //满减
                            val vManJianLayout = getView<LinearLayout>(R.id.vManJianLayout)
                            // Visibility depends on ManJian, while the text shown comes from
                            // ManJianTip.
                            if (vData.ManJian == "") {
                                vManJianLayout.visibility = View.GONE
                            } else {
                                vManJianLayout.visibility = View.VISIBLE
                                setText(R.id.vManJanText, vData.ManJianTip)
                            }

                            //商家打烊
                            val vYinYeText = getView<TextView>(R.id.vYinYeText)
                            // A Pm_Close value of 1 hides vYinYeText; every other value shows it.
                            if (vData.Pm_Close == 1) {
                                vYinYeText.visibility = View.GONE
                            } else {
                                vYinYeText.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    //更新店铺购物车数量
    private fun getShopGoodsCartCount(shopId: Int) {
        // Asks the server for the cart item count of one shop and writes it into every list row
        // with that ShopId.
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getShopGoodsCartCount"
        map["UserId"] = MyApplication.mUserId.toString()
        map["ShopId"] = shopId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)

        val request = JsonObjectRequest(Request.Method.POST, url, null,
            { response ->
                mLoadingRedDialog.dismiss()
                try {
                    //获取数据
                    val error = Integer.parseInt(response.getString("error"))
                    // Read before the error check, so a response without "errorname" throws
                    // JSONException even when error is 0; the catch below only logs it.
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // getInt throws JSONException when "GoodsCartCount" is missing, which
                        // skips the loop and the redraw.
                        val count = response.getInt("GoodsCartCount")
                        // The loop does not stop at the first match, so duplicate rows for the
                        // same shop all receive the new count.
                        for (i in mList.indices) {
                            if (mList[i].Type == ShopCollectAdapter.TYPE_SHOP) {
                                val newItem = mList[i].ItemData as ShopCollect
                                if (newItem.ShopObj.ShopId == shopId) {
                                    newItem.ShopObj.BuyCartCount = count
                                }
                            }
                        }
                        // A full redraw is used because the changed rows' positions are not
                        // tracked.
                        mAdapter.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // 20-second timeout with one retry; with a multiplier of 1.0, Volley gives the retry a
        // timeout of 40 seconds.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(request)
    }

    //获取购物车数量
    private fun getGoodsCartCount() {
        // MyKtFun delivers the total cart count asynchronously through the callback and passes it
        // as Any.
        MyKtFun().getGoodsCartCount(this, object : MyKtFun.OnCallback {
            override fun callback(count: Any) {
                // The bare cast throws ClassCastException unless count is an Int; once it
                // succeeds, Kotlin smart-casts count to Int for the lines below.
                count as Int
                // Zero hides the toolbar badge; any other value shows it with the number.
                if (count == 0) {
                    vCartCountText.visibility = View.GONE
                } else {
                    vCartCountText.visibility = View.VISIBLE
                    vCartCountText.text = count.toString()
                }
            }

            // The no-argument callback overload is required by the interface and does nothing
            // here.
            override fun callback() {
            }
        })
    }

    private fun delShopCollect() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "delShopCollect"
        // The selected ids are joined with commas, e.g. "3,8"; when nothing is selected this
        // string is empty.
        map["ShopCollectIds"] = getDelShopCollectIds()
        // Unlike the other requests, this URL is built from an explicit base address plus the map.
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", map)
        Log.i("HJK-LOG", url)

        // onClick has already shown this dialog before calling here, so show is called on it
        // twice.
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(Request.Method.POST, url, null,
            { response ->
                try {
                    mLoadingRedDialog.dismiss()

                    //获取数据
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this@ShopCollectActivity, error.toString() + errorname, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Posts a BusEvent with act 9; this activity's own handler reacts only to
                        // 7 and 21.
                        postEvent(9)
                        // Reloads from page 0, which clears mList before adding rows.
                        mPageNo = 0
                        getShopCollectList()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            {
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@ShopCollectActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // Same timeout and retry policy as the other requests.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(request)
    }

    //取消回调
    private object CancelClickListener : DialogInterface.OnClickListener {
        /**
         * Singleton listener with no state, so the same instance can serve as the negative button
         * of every delete dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vEditBtn -> {
                // The else branch repeats the check, so every tap flips the mode: the button label
                // and color change, and the bar holding the delete button shows or hides.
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
                // The adapter keeps its own flag, so it must be synced here, and the full redraw
                // shows or hides the checkbox on every row.
                mAdapter.setIsEdit(mIsEdit)
                mAdapter.notifyDataSetChanged()
            }
            R.id.vDelBtn -> {
                // activity() may return null, and the !! would then throw NullPointerException
                // before the dialog is built.
                val builder = AlertDialog.Builder(this@ShopCollectActivity.activity()!!)
                builder.setTitle("提示")
                builder.setMessage("您确定删除选中商家?")
                // The confirm action dismisses the dialog first, then starts the delete request,
                // whose response reloads the list.
                builder.setPositiveButton("删除") { dialog, id ->
                    dialog.dismiss()
                    mLoadingRedDialog.show()
                    delShopCollect()
                }
                builder.setNegativeButton("取消", CancelClickListener)
                val dialog = builder.create()
                dialog.show()
            }
            R.id.vCartBtn -> {
                startActivity(Intent(this, CartActivity::class.java))
            }
            R.id.vNoDataBtn -> {
                // Same reload path as pull-to-refresh, plus the full loading overlay, because the
                // list area is empty at this point.
                mPageNo = 0
                MyFun.showLoadLayout(vLoadLayout)
                getShopCollectList()
            }
        }
    }

    /**
     * Scans mList for selected shop rows and joins their ShopCollectId values with commas, e.g.
     * ids 3 and 8 give "3,8," and then "3,8".
     */
    private fun getDelShopCollectIds(): String {
        var vRet = ""
        mList.indices.forEach {
            if (mList[it].Type == ShopCollectAdapter.TYPE_SHOP) {
                val vData = mList[it].ItemData as ShopCollect
                if (vData.isSelected) {
                    vRet += vData.ShopCollectId.toString() + ","
                }
            }
        }
        // Removes the trailing comma only when at least one id was added, so an empty result is
        // returned unchanged.
        if (vRet != "") {
            vRet = vRet.substring(0, vRet.length - 1)
        }
        return vRet
    }

    /**
     * Fetches page mPageNo of the collected shops and either replaces or extends mList, depending
     * on the page number.
     */
    private fun getShopCollectList() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getShopCollectList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        // The user's current coordinates are sent along, and the response's Distance values are
        // shown per row.
        map["Lat"] = MyApplication.mLat.toString()
        map["Lng"] = MyApplication.mLng.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_url", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null,
            { response ->
                vRefreshLayout.finishRefresh()
                // The refresh spinner and loading overlay are hidden before parsing, so they close
                // even if the response reports an error.
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    //获取数据
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // The TypeToken keeps the generic List<ShopCollect> type so Gson can build
                        // ShopCollect objects.
                        val newList = GsonUtils.fromJson<List<ShopCollect>>(
                            response.getString("ShopCollectList"), object :
                                TypeToken<List<ShopCollect?>?>() {}.type
                        )
                        vNoDataLayout.visibility = View.GONE
                        // On page 0 the old rows are cleared and drawn away before the new rows
                        // are added; an empty first page shows the no-data layout.
                        if (mPageNo == 0) { //下拉 判断无数据
                            mList.clear()
                            mAdapter.notifyDataSetChanged()
                            if (newList.isEmpty()) {
                                vNoDataLayout.visibility = View.VISIBLE
                            }
                        }
                        // Called before the rows are appended; a short page ends load-more, and a
                        // full page of 10 re-arms it for the next scroll.
                        if (newList.size < mPageCount) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        // Each row is inserted with its own notifyItemInserted, so existing rows
                        // are not rebound.
                        for (i in newList.indices) {
                            mList.add(HomeItem(newList[i], ShopCollectAdapter.TYPE_SHOP))
                            mAdapter.notifyItemInserted(mList.size - 1)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            {
                // Every failure ends the spinner and overlay, so the screen does not stay stuck in
                // a loading state.
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                // Only load-more failures roll back the page and mark load-more failed; a failed
                // page-0 request leaves mPageNo at 0.
                if (mPageNo > 0) {
                    mPageNo--
                    mAdapter.loadMoreFail()
                }
                Toast.makeText(this@ShopCollectActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
            })
        // Same retry policy as the other requests.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(request)
    }

    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        when (event.act) {
            // Act 7 reloads the list from page 0 and the toolbar cart badge.
            7 -> {
                //重新加载收藏列表
                mPageNo = 0
                getShopCollectList()
                getGoodsCartCount()
            }
            // Act 21 carries a Cart in obj; the cast throws if another type is sent. Only that
            // cart's shop row and the toolbar badge are refreshed.
            21 -> {
                //购物车变动，更新对应店铺数量
                val newItem = event.obj as Cart
                getShopGoodsCartCount(newItem.ShopObj.ShopId)
                getGoodsCartCount()
            }
        }
    }

    /**
     * Unregistering here pairs with the register in onCreate, so EventBus no longer holds or calls
     * a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }
}
