/*
 * Shows the user's goods browse history as a paged list grouped under date headers, with an edit
 * mode for selecting and deleting entries. onCreate builds the adapter over mList and requests
 * page 0; pull-to-refresh, bus event 7 and a successful delete reset mPageNo to 0, while load-more
 * increments it. Each response either clears mList or appends to it, inserting a header row
 * whenever an entry's AddTime differs from mNowTime, which carries over between pages. The code
 * edits mList directly and then only notifies the adapter, so the adapter and the activity work on
 * the same list.
 */
package com.zendatra.bjt.ewactivity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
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
import com.zendatra.bjt.entity.GoodsBrowse
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration

import kotlinx.android.synthetic.main.activity_ew_goods_browse.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class EwGoodsBrowseActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Edit mode: while true, tapping a goods row toggles its selection instead of opening the
     * detail screen; onClick copies it into the adapter through setIsEdit.
     */
    private var mIsEdit: Boolean = false

    private lateinit var mAdapter: GoodsBrowseAdapter
    /**
     * Zero-based page index sent as PageNo; a successful response for page 0 replaces the list,
     * and any other page appends to it.
     */
    private var mPageNo: Int = 0
    private var mList: ArrayList<HomeItem> = ArrayList()
    /**
     * Page size sent as PageCount; a page shorter than this tells the adapter there is nothing
     * more to load.
     */
    private var mPageCount: Int = 10
    /**
     * AddTime of the most recent header row; it is cleared on a page-0 reload and kept between
     * later pages, so an entry that continues the previous page's date gets no second header.
     */
    private var mNowTime: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemUtil.setStatusBarTransparent(this)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_ew_goods_browse)

        initView()
        initEvent()

        // The loading layout stays up until the first response; both the success and error
        // listeners of getGoodsBrowseList hide it.
        MyFun.showLoadLayout(vLoadLayout)
        getGoodsBrowseList()

        // The cart badge is fetched once here and fetched again whenever bus event 21 arrives.
        MyKtFun().getEwShopCartCount(activity!!, vCartBtn)

        // The status bar was made transparent above, so the toolbar is padded by its height to
        // keep its content from drawing underneath it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mAdapter = GoodsBrowseAdapter(this, mList)
        mAdapter.setEnableLoadMore(true)
        mAdapter.setCartView(vLayout, vCartImage)
        // Rows of type TYPE_HEAD are given to the pinned-header decoration, so the current date
        // header stays pinned while scrolling.
        vGoodsRv.addItemDecoration(PinnedHeaderItemDecoration.Builder(GoodsBrowseAdapter.TYPE_HEAD).setDividerId(R.drawable.transparent).create())
        vGoodsRv.layoutManager = LinearLayoutManager(this)
        vGoodsRv.adapter = mAdapter
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)

        vNoDataBtn.setOnClickListener(this)
        vEditBtn.setOnClickListener(this)
        vDelBtn.setOnClickListener(this)

        // Header rows carry a String rather than a GoodsBrowse, so only TYPE_SHOP rows react to
        // taps.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mList[position].Type != GoodsBrowseAdapter.TYPE_SHOP) return@setOnItemClickListener
            if (mIsEdit) {
                val cartShop = mList[position].ItemData as GoodsBrowse
                cartShop.isSelected = !cartShop.isSelected
                // Only this row is rebound, and convert redraws its checkbox from the flipped
                // isSelected.
                mAdapter.notifyItemChanged(position)
            } else {
                val intent = Intent(this, EwGoodsDetailActivity::class.java)
                val cartShop = mList[position].ItemData as GoodsBrowse
                intent.putExtra("GoodsId", cartShop.GoodsObj.GoodsId)
                startActivity(intent)
            }
        }

        vRefreshLayout.setOnRefreshListener {
            mPageNo = 0
            getGoodsBrowseList()
        }

        // The page is incremented before the request; the error listener decrements it again, so
        // the next attempt asks for the same page.
        mAdapter.setOnLoadMoreListener({
            mPageNo += 1
            this.getGoodsBrowseList()
        }, vGoodsRv)
    }

    /**
     * Joins the GoodsBrowseId of every selected goods row with commas, e.g. selected ids 5 and 9
     * give "5,9"; with nothing selected it returns an empty string, which delGoodsBrowse still
     * sends.
     */
    private fun getDelGoodsBrowseIds(): String {
        var ids = ""
        for (i in mList.indices) {
            if (mList[i].Type == GoodsBrowseAdapter.TYPE_SHOP) {
                val producerShop = mList[i].ItemData as GoodsBrowse
                if (producerShop.isSelected) {
                    ids += producerShop.GoodsBrowseId.toString() + ","
                }
            }
        }
        // Drops the trailing comma left by the loop, turning "5,9," into "5,9".
        if (ids != "") {
            ids = ids.substring(0, ids.length - 1)
        }
        return ids
    }

    private fun delGoodsBrowse() {
        val maps = HashMap<String, String>()
        maps["c"] = "ewangBk"
        maps["a"] = "delGoodsBrowse"
        maps["GoodsBrowseIds"] = getDelGoodsBrowseIds()
        val url = MyComonFunction.getUrl("https://service.example//take/index.php", maps)
        Log.i("HJK-LOG", url)
        // The dialog is also shown by the delete confirmation before this call; both listeners
        // dismiss it.
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener { jsonObject ->
            try {
                mLoadingRedDialog.dismiss()
                val errorCode = jsonObject.getString("error").toInt()
                val errorName = jsonObject.getString("errorname")

                if (errorCode != 0) {
                    Toast.makeText(this@EwGoodsBrowseActivity, errorCode.toString() + errorName, Toast.LENGTH_SHORT).show()
                    return@Listener
                }
                // On success the list reloads from page 0, so the deleted rows drop out of mList.
                mPageNo = 0
                getGoodsBrowseList()

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            mLoadingRedDialog.dismiss()
            Toast.makeText(this@EwGoodsBrowseActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
        })

        // 20-second timeout with Volley's default retry count and backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MyApplication.getHttpQueues().add(request)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vEditBtn -> {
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
                // A full rebind is needed because every goods row sets its selection area's
                // visibility from the adapter's edit flag.
                mAdapter.setIsEdit(mIsEdit)
                mAdapter.notifyDataSetChanged()
            }
            R.id.vNoDataBtn -> {
                // Retries with the current mPageNo, which is 0 after an empty first page.
                getGoodsBrowseList()
            }
            R.id.vDelBtn -> {
                // Asks for confirmation first; only the positive button dismisses the dialog,
                // shows the loading dialog and starts the delete request.
                AlertDialog.Builder(activity!!).setTitle("提示").setMessage("您确定删除选中商家?")
                        .setPositiveButton("删除") { dialog, which ->
                            when (which) {
                                else -> {
                                    dialog.dismiss()
                                }
                            }
                            mLoadingRedDialog.show()
                            delGoodsBrowse()
                        }
                        .setNegativeButton("取消") { dialog, which ->
                            when (which) {
                                else -> {
                                    dialog.dismiss()
                                }
                            }
                        }
                        .create()
                        .show()
            }
        }
    }

    private fun getGoodsBrowseList() {
        val maps = HashMap<String, String>()
        maps["c"] = "ewangBk"
        maps["a"] = "getGoodsBrowseList"
        maps["UserId"] = MyApplication.mUserId.toString()
        maps["PageNo"] = mPageNo.toString()
        maps["PageCount"] = mPageCount.toString()
        maps["Lat"] = MyApplication.mLat.toString()
        maps["Lng"] = MyApplication.mLng.toString()
        val url = MyComonFunction.getUrl(maps)
        Log.i("hjk_url", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener { jsonObject ->
            vRefreshLayout.finishRefresh()
            MyFun.hideLoadLayout(vLoadLayout)
            try {
                val errorCode = jsonObject.getString("error").toInt()
                val errorName = jsonObject.getString("errorname")

                if (errorCode != 0) {
                    Toast.makeText(this@EwGoodsBrowseActivity, errorCode.toString() + errorName, Toast.LENGTH_SHORT).show()
                    return@Listener
                }

                val shopList = GsonUtils.fromJson<List<GoodsBrowse>>(jsonObject.getString("GoodsBrowseList"), object : TypeToken<List<GoodsBrowse>>() {

                }.type)

                vNoDataLayout.visibility = View.GONE

                if (mPageNo == 0) {
                    mList.clear()
                    mNowTime = ""
                    // The clear is announced before the loop below, which then announces each
                    // added row one at a time.
                    mAdapter.notifyDataSetChanged()

                    if (shopList.isEmpty()) {
                        vNoDataLayout.visibility = View.VISIBLE
                    }
                }

                // With PageCount 10, a page of 7 entries ends load-more, while a page of 10 allows
                // one more request, which may come back empty and then end it.
                if (shopList.size < mPageCount) {
                    mAdapter.loadMoreEnd()
                } else {
                    mAdapter.loadMoreComplete()
                }

                // A date header is inserted whenever the browse date changes
                for (i in shopList.indices) {
                    if (shopList[i].AddTime != mNowTime) {
                        mNowTime = shopList[i].AddTime
                        mList.add(HomeItem(mNowTime, GoodsBrowseAdapter.TYPE_HEAD))
                        mAdapter.notifyItemInserted(mList.size - 1)
                    }
                    mList.add(HomeItem(shopList[i], GoodsBrowseAdapter.TYPE_SHOP))
                    mAdapter.notifyItemInserted(mList.size - 1)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            mLoadingRedDialog.dismiss()
            vRefreshLayout.finishRefresh()
            MyFun.hideLoadLayout(vLoadLayout)
            // Only a failed load-more rolls back the page and marks load-more as failed; a failed
            // page-0 request leaves the current list unchanged.
            if (mPageNo > 0) {
                mPageNo -= 1
                mAdapter.loadMoreFail()
            }
            Toast.makeText(this@EwGoodsBrowseActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
        })

        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MyApplication.getHttpQueues().add(request)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {
        // Event 7 reloads the list from page 0; event 21 refreshes the cart badge.
        when (busEvent.act) {
            7 -> {
                mPageNo = 0
                getGoodsBrowseList()
            }
            21 -> {
                MyKtFun().getEwShopCartCount(this@EwGoodsBrowseActivity, vCartBtn)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so bus events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds header rows and goods rows from HomeItem, picking each row's layout from the item's
     * Type through addItemType.
     */
    class GoodsBrowseAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        private var mIsEdit: Boolean = false
        private var mIsLoad: Boolean = false
        /**
         * Target view and container for the add-to-cart animation; setCartView must be called
         * before any add-to-cart callback, because the callback dereferences both with !!.
         */
        private var vCardImage: View? = null
        private var vParentView: ViewGroup? = null

        init {
            addItemType(TYPE_HEAD, R.layout.item_shop_browse_head)
            addItemType(TYPE_SHOP, R.layout.item_ew_goods_collect)
        }

        fun setCartView(vParentView: ViewGroup, vCardImage: View) {
            this.vCardImage = vCardImage
            this.vParentView = vParentView
        }

        fun setIsEdit(vIsEdit: Boolean) {
            mIsEdit = vIsEdit
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {

            when (item.Type) {
                TYPE_HEAD -> {
                    helper.getView<TextView>(R.id.vTitle).text = item.ItemData as String
                }
                TYPE_SHOP -> {
                    val cartShop = item.ItemData as GoodsBrowse
                    val vSelectLayout = helper.getView<RelativeLayout>(R.id.vSelectLayout)

                    // The selection area is shown only in edit mode; rows are recycled, so both
                    // branches set the visibility.
                    if (mIsEdit) {
                        vSelectLayout.visibility = View.VISIBLE
                    } else {
                        vSelectLayout.visibility = View.GONE
                    }

                    val vSelectBtn = helper.getView<CheckBox>(R.id.vSelectBtn)
                    // The checkbox is set on every bind so a recycled row never keeps another
                    // entry's checked state.
                    vSelectBtn.isChecked = true
                    if (!cartShop.isSelected) {
                        vSelectBtn.isChecked = false
                    }

                    val goods = cartShop.GoodsObj
                    helper.setText(R.id.vGoodsName, goods.Name).setText(R.id.vPrice, "￥" + goods.Price.toString())

                    val vOriginPrice = helper.getView<View>(R.id.vOriginPrice) as TextView
                    // The original price is shown struck through only when it differs from the
                    // current price; when they match, the view is hidden.
                    if (goods.Price != goods.OriginPrice) {
                        vOriginPrice.visibility = View.VISIBLE
                        vOriginPrice.text = "￥" + goods.OriginPrice.toString()
                        val paint = vOriginPrice.paint
                        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        vOriginPrice.visibility = View.GONE
                    }

                    Glide.with(mContext).load(goods.MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(helper.getView<ImageView>(R.id.vImage))
                    val vCartImage = helper.getView<ImageView>(R.id.vAddBtn)
                    val LoadingRedDialog = LoadingRedDialog(mContext)
                    vCartImage.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Adds the goods with its GoodsId to the cart and, in the callback,
                            // animates from this row's add button to the cart image inside the
                            // parent view.
                            MyFun.insGoodsCart(mContext, goods.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
                                override fun callback() {
                                    AnimUtil.addToCart(mContext, vParentView!!, vCardImage!!, vCartImage)
                                }
                            })
                        }
                    })
                }
            }
        }

        /**
         * TYPE_HEAD is 1 and TYPE_SHOP is 2; the HomeItem rows built in getGoodsBrowseList and the
         * pinned-header decoration both rely on these values.
         */
        companion object {
            val TYPE_HEAD = 1
            val TYPE_SHOP = TYPE_HEAD + 1
            private var TYPE_PRODUCER = TYPE_SHOP + 1
        }
    }
}
