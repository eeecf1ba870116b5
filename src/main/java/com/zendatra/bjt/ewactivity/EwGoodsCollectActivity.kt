/*
 * Shows the user's collected goods as a paged list. From the list the user can open a goods detail
 * screen, add an item to the cart, or switch into edit mode to select and delete collected items.
 * onCreate builds the adapter over the shared mList, wires the click, refresh and load-more
 * handlers, then requests page 0. Each successful response appends TYPE_GOODS HomeItem rows to
 * mList and notifies the adapter. The handlers share mPageNo and mIsEdit: refresh, a successful
 * delete and bus event 7 reset mPageNo to 0, load-more increments it, and a failed later-page
 * request steps it back. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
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
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.GoodsCollect
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_ew_goods_collect.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class EwGoodsCollectActivity : BaseActivity(),View.OnClickListener {
    private lateinit var mAdapter : GoodsCollectAdapter
    /**
     * Zero-based page index sent as PageNo; a response for page 0 replaces the list, and responses
     * for later pages append to it.
     */
    private var mPageNo = 0
    /**
     * Page size sent as PageCount; a page that returns fewer rows than this ends load-more, e.g. 7
     * rows against 10 calls loadMoreEnd.
     */
    private var mPageCount = 10
    private var mIsEdit = false
    /**
     * Backing list passed by reference to the adapter; it is mutated in place and the adapter is
     * then notified, so it must not be reassigned.
     */
    private var mList = ArrayList<HomeItem>()
    private lateinit var mLoadingDialog : LoadingDialog
    private lateinit var mLoadingRedDialog : LoadingRedDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_ew_goods_collect)
        // initView must run before initEvent, because initEvent attaches listeners to mAdapter, a
        // lateinit created in initView.
        initView()
        initEvent()
        // The loading layout stays visible until the first list response or error hides it.
        MyFun.showLoadLayout(vLoadLayout)
        getGoodsCollectList()
        var mKtFun = MyKtFun()
        mKtFun.getEwShopCartCount(this@EwGoodsCollectActivity,vCartBtn)
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    /**
     * Binds TYPE_GOODS rows from each HomeItem's GoodsCollect; TYPE_HEAD rows are registered with
     * a layout but bind nothing.
     */
    class GoodsCollectAdapter(val context: Context, data: List<HomeItem>) :
            BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        /**
         * Copied from the activity through setIsEdit; visible rows only change when the caller
         * also triggers a rebind.
         */
        private var mIsEdit = false
        /**
         * While false, convert binds title, prices, image and the add-to-cart listener for each
         * goods row.
         */
        private var mIsLoad = false
        var vCardImage : View? = null
        var vParentView : ViewGroup? = null
        companion object {
            val TYPE_HEAD = 1
            /**
             * Item type constants count up from 1, so TYPE_GOODS is 2.
             */
            val TYPE_GOODS = TYPE_HEAD + 1
            private var TYPE_PRODUCER = TYPE_GOODS + 1
        }

        init {
            addItemType(TYPE_HEAD, R.layout.item_address_title)
            addItemType(TYPE_GOODS, R.layout.item_ew_goods_collect)
        }

        /**
         * Both views are dereferenced with !! inside the add-to-cart callback, so this must be
         * called before any row can be clicked; initView does so.
         */
        fun setCartView(vParentView : ViewGroup, vCardImage : View){
            this.vCardImage = vCardImage
            this.vParentView = vParentView
        }

        fun setIsEdit(vIsEdit : Boolean){
            mIsEdit = vIsEdit
        }

        override fun convert(helper: BaseViewHolder, item : HomeItem) {
            when (item.Type) {
                TYPE_HEAD -> {
                }
                TYPE_GOODS -> {
                    var goodsCollect = item.ItemData as GoodsCollect
                    val vSelectLayout = helper.getView<RelativeLayout>(R.id.vSelectLayout)
                    if(mIsEdit){
                        vSelectLayout.visibility = View.VISIBLE
                    }else{
                        vSelectLayout.visibility = View.GONE
                    }
                    val vSelectBtn = helper.getView<CheckBox>(R.id.vSelectBtn)
                    // Set on every bind because rows are recycled; without the reset, a reused row
                    // would keep the previous item's checked state.
                    vSelectBtn.isChecked = true
                    if(goodsCollect.isSelected == false){
                        vSelectBtn.isChecked =false
                    }
                    if(mIsLoad == false){
                        val mGoods = goodsCollect.GoodsObj
                        helper.setText(R.id.vCommodityTitleTv,mGoods.Name)
                                .setText(R.id.vCommodityPiceTv, "￥" + mGoods.Price)
                        val vOriginPriceText = helper.getView<TextView>(R.id.vCommodityOriginPiceTv)
                        // The original price is shown struck through only when it differs from
                        // Price; e.g. Price 9.9 and OriginPrice 12 shows a crossed-out "￥12".
                        if(goodsCollect.GoodsObj.Price != goodsCollect.GoodsObj.OriginPrice){
                            vOriginPriceText.visibility = View.VISIBLE
                            vOriginPriceText.text = "￥" + goodsCollect.GoodsObj.OriginPrice
                            // OR-ing keeps the paint's existing flags and adds strike-through.
                            vOriginPriceText.paint.flags = vOriginPriceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                        }else{
                            vOriginPriceText.visibility = View.GONE
                        }
                        val vCommodityImage = helper.getView<ImageView>(R.id.vCommodityImage)
                        Glide.with(mContext).load(mGoods.MainImage).into(vCommodityImage!!)
                        val vAddCartBtn = helper.getView<ImageView>(R.id.vAddCartBtn)
                        val mLoadingRedDialog  = LoadingRedDialog(mContext)
                        // Passes the goods id to MyFun.insGoodsCart together with a lambda that
                        // runs the animation from the button to the cart image.
                        vAddCartBtn.setOnClickListener {
                            MyFun.insGoodsCart(mContext,mGoods.GoodsId,0,"",{
                                AnimUtil.addToCart(mContext, vParentView!!, vCardImage!!, vAddCartBtn)
                            })
                        }
                    }
                }
            }
        }
    }

    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this@EwGoodsCollectActivity)
        mLoadingDialog = LoadingDialog(this@EwGoodsCollectActivity)
        mAdapter =  GoodsCollectAdapter(this@EwGoodsCollectActivity, mList)
        mAdapter.setEnableLoadMore(true)
        // The root layout and cart image become the parent and target of the add-to-cart
        // animation.
        mAdapter.setCartView(vLayout!!,vCartImage!!)
        vGoodsRv!!.layoutManager = LinearLayoutManager(this@EwGoodsCollectActivity)
        vGoodsRv!!.adapter = mAdapter
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this@EwGoodsCollectActivity)
        vNoDataBtn.setOnClickListener(this@EwGoodsCollectActivity)
        vEditBtn.setOnClickListener(this@EwGoodsCollectActivity)
        vDelBtn.setOnClickListener(this@EwGoodsCollectActivity)
        // Position i indexes mList directly. In edit mode the click toggles the item's selection
        // and redraws only that row; otherwise it opens the detail screen with the goods id.
        mAdapter.setOnItemClickListener{_, _, i ->
            if(mIsEdit){
                var mGoodsCollect = mList.get(i).ItemData as GoodsCollect
                mGoodsCollect.isSelected =!mGoodsCollect.isSelected
                mAdapter.notifyItemChanged(i)
            }else{
                val intent = Intent(this@EwGoodsCollectActivity, EwGoodsDetailActivity::class.java)
                var mGoodsCollect = mList.get(i).ItemData as GoodsCollect
                intent.putExtra("GoodsId",mGoodsCollect.GoodsObj.GoodsId)
                startActivity(intent)
            }
        }
        // Resetting to page 0 makes the response clear the list before refilling it.
        vRefreshLayout!!.setOnRefreshListener{
            mPageNo = 0
            getGoodsCollectList()
        }
        // The page is incremented before the request; the error listener decrements it again, so a
        // retry asks for the same page.
        mAdapter.setOnLoadMoreListener ({
            mPageNo++
            getGoodsCollectList()
        },vGoodsRv)
    }

    /**
     * Joins the ids of selected goods rows with commas, e.g. selected ids 3 and 8 give "3,8". If
     * nothing is selected, the result is an empty string, because the trailing comma is only
     * trimmed from a non-empty string.
     */
    private fun getDelGoodsCollectIds(): String {
        var str =""
        for (i in 0 until mList.size) {
            if(mList.get(i).Type == GoodsCollectAdapter.TYPE_GOODS) {
                var mGoodsCollect = mList.get(i).ItemData as GoodsCollect
                if (mGoodsCollect.isSelected) {
                    str += mGoodsCollect.GoodsCollectId.toString() + ","
                }
            }
        }
        if(str!="") str = str.substring(0,str.length - 1)
        return str
    }

    //删除选中的收藏商品
    private fun delGoodsCollect(){
        val mParams = HashMap<String, String>()
        mParams["c"] ="ewangBk"
        mParams["a"] = "delGoodsCollect"
        mParams.put("GoodsCollectIds", getDelGoodsCollectIds())
        val vUrl = MyComonFunction.getUrl("https://api.example//take/index.php", mParams)
        Log.i("APP-LOG", vUrl)
        // Dismissed in both the success and the error listener.
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(Request.Method.POST, vUrl, null,
                Response.Listener { response ->
                    try {
                        mLoadingRedDialog.dismiss()
                        // The error code arrives as a string; zero means success, and any other
                        // value is shown to the user followed by errorname.
                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(this@EwGoodsCollectActivity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        }else {
                            // On success, posts event 9 and reloads from page 0 so the deleted
                            // rows disappear.
                            postEvent(9)
                            mPageNo = 0
                            getGoodsCollectList()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { volleyError ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(this@EwGoodsCollectActivity, volleyError.message, Toast.LENGTH_SHORT).show()
        })
        // 20-second timeout, one retry, backoff multiplier 1.0.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(request)
    }

    //点击事件
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vNoDataBtn ->{
                // Retries the list with whatever mPageNo currently holds.
                getGoodsCollectList()
            }
            R.id.vEditBtn -> {
                // Toggles edit mode, swapping the button label and colour and showing or hiding
                // the edit bar.
                if(!mIsEdit){
                    vEditBtn.text = "完成"
                    vEditBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                    mIsEdit = true
                    vEditLayout.visibility = View.VISIBLE
                }else if(mIsEdit){
                    vEditBtn.text = "编辑"
                    vEditBtn.setTextColor(resources.getColor(R.color.colorBlack))
                    mIsEdit = false
                    vEditLayout.visibility = View.GONE
                }
                // A full rebind is needed because each visible row reads the edit flag in convert
                // to show or hide its checkbox.
                mAdapter.setIsEdit(mIsEdit)
                mAdapter.notifyDataSetChanged()
            }
            R.id.vDelBtn -> {
                // The deletion request is sent only from the positive button; the negative button
                // just closes the dialog.
                val mAlertDialog = AlertDialog.Builder(activity(this)!!)
                mAlertDialog.setTitle("提示")
                mAlertDialog.setMessage("您确定删除选中商家?")
                mAlertDialog.setPositiveButton("删除") { dialogInterface, i ->
                    dialogInterface.dismiss()
                    mLoadingRedDialog.show()
                    delGoodsCollect()
                }
                mAlertDialog.setNegativeButton("取消"){ dialogInterface, i ->
                    dialogInterface.dismiss()
                }
                mAlertDialog.show()
            }
        }
    }

    //分页获取商品收藏列表
    private fun getGoodsCollectList(){
        val mParams = HashMap<String, String>()
        mParams["c"] ="ewangBk"
        mParams["a"] = "getGoodsCollectList"
        mParams.put("UserId",MyApplication.mUserId.toString())
        mParams.put("PageNo",mPageNo.toString())
        mParams.put("PageCount",mPageCount.toString())
        mParams.put("Lat",MyApplication.mLat.toString())
        mParams.put("Lng",MyApplication.mLng.toString())
        // Uses the getUrl overload without an explicit base URL, unlike the delete request.
        val vUrl = MyComonFunction.getUrl(mParams)
        Log.i("app_url",vUrl)
        val request = JsonObjectRequest(Request.Method.POST, vUrl, null,
                Response.Listener { response ->
                    vRefreshLayout!!.finishRefresh()
                    MyFun.hideLoadLayout(vLoadLayout)
                    try {
                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(this@EwGoodsCollectActivity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        }else {
                            val mGoodsCollectlist = response.getString("GoodsCollectList")
                            // The type token keeps the List<GoodsCollect> element type for Gson,
                            // since generic types are erased at runtime.
                            val mJSONGoodsCollectlist = GsonUtils.fromJson<List<GoodsCollect>>(mGoodsCollectlist, GoodsCollectListTypeToken().type)
                            vNoDataLayout.visibility = View.GONE
                            // Page 0 clears the list before appending; an empty first page shows
                            // the no-data layout.
                            if(mPageNo == 0){
                                mList.clear()
                                mAdapter.notifyDataSetChanged()
                                if (mJSONGoodsCollectlist.size == 0) {
                                    vNoDataLayout.visibility = View.VISIBLE
                                }
                            }
                            // The load-more state is settled before the rows are appended.
                            if(mJSONGoodsCollectlist.size < mPageCount){
                                mAdapter.loadMoreEnd()
                            }else{
                                mAdapter.loadMoreComplete()
                            }
                            // Each record is wrapped as a TYPE_GOODS HomeItem and announced as a
                            // single insertion at the list's end.
                            for (mGoodsCollect in mJSONGoodsCollectlist) {
                                mList.add(HomeItem(mGoodsCollect, GoodsCollectAdapter.TYPE_GOODS))
                                mAdapter.notifyItemInserted(mList.size - 1)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { volleyError ->
            mLoadingRedDialog.dismiss()
            vRefreshLayout!!.finishRefresh()
            MyFun.hideLoadLayout(vLoadLayout)
            // Only later pages roll back; a failed page 0 leaves the index at 0.
            if(mPageNo > 0){
                mPageNo--
                mAdapter.loadMoreFail()
            }
            Toast.makeText(this@EwGoodsCollectActivity, volleyError.message, Toast.LENGTH_SHORT).show()
        })
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Runs on the main thread because both branches touch views. Act 7 reloads from page 0; act 21
     * calls getEwShopCartCount with vCartBtn again, as onCreate does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {
        when (busEvent.act) {
            7 -> {
                mPageNo = 0
                getGoodsCollectList()
            }
            21 ->{
                var mKtFun = MyKtFun()
                mKtFun.getEwShopCartCount(this@EwGoodsCollectActivity,vCartBtn)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
