/*
 * Shows a two-pane shop screen: a left list of categories for one shortcut entry and a right,
 * paged list of goods in the selected category. initData reads ShortcutId and requests the
 * categories. Their response selects a category through setLeftSelectedPosition, which resets to
 * page 0 and requests goods. Clicking a left item repeats that selection, and the right adapter's
 * load-more callback advances mPageNo and requests the next page. Both responses write into
 * mLeftList and mRightList, the lists the adapters were built over. Tapping a goods row opens its
 * detail screen, while the row's cart icon adds it to the cart and plays an animation toward the
 * cart view.
 */
package com.zendatra.bjt.ewfragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.EwCategory
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.ewactivity.EwGoodsDetailActivity
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import org.json.JSONException
import org.json.JSONObject

class EwShopCategoryFragment : MyFragment() ,View.OnClickListener{


    private lateinit var vLeftRv : RecyclerView
    private lateinit var vRightRv : RecyclerView
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var vParentView : ViewGroup
    private lateinit var vCartImage : ImageView


    private lateinit var mLeftAdapter : EwCategoryAdapter
    private lateinit var mRightAdapter : GoodsAdapter

    /**
     * Responses clear and refill these same list instances and then notify the adapters that were
     * constructed with them.
     */
    private var mLeftList = ArrayList<EwCategory>()
    private var mRightList = ArrayList<Goods>()

    /**
     * Zero-based page index sent as PageNo. Load-more increments it before requesting, and a
     * failed load-more decrements it again so the same page is retried.
     */
    private var mPageNo = 0
    /**
     * Page size sent as PageCount; a response with fewer rows than this marks the end of the goods
     * list.
     */
    private var mPageCount = 10
    /**
     * Read from arguments in initData, defaulting to 0, and sent with both requests.
     */
    private var mShortcutId = 0

    /**
     * Index into mLeftList of the highlighted category; that category's EwCategoryId scopes the
     * goods request.
     */
    private var mLeftSelectedPosition = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ew_shop_category, container, false)

        mLoadingRedDialog = LoadingRedDialog(activity)

        vLeftRv = view.findViewById(R.id.vLeftRv)
        mLeftAdapter = EwCategoryAdapter(activity!!, mLeftList)
        vLeftRv.layoutManager = LinearLayoutManager(activity)
        vLeftRv.adapter = mLeftAdapter

        vRightRv = view.findViewById(R.id.vRightRv)
        mRightAdapter = GoodsAdapter(activity!!, mRightList)
        // setCartView must already have been called on this fragment, because vParentView and
        // vCartImage are lateinit and are read here.
        mRightAdapter.setCartView(vParentView, vCartImage)
        // Enables the adapter's load-more footer; the listener registered in initEvent fetches
        // each following page.
        mRightAdapter.setEnableLoadMore(true)
        vRightRv.layoutManager = LinearLayoutManager(activity!!)
        vRightRv.adapter = mRightAdapter

        initEvent()
        return view
    }

    override fun initData() {
        // The fragment must be created with an arguments Bundle because of the !!; a missing
        // ShortcutId key falls back to 0.
        mShortcutId = arguments!!.getInt("ShortcutId",0)

        getShortcutEwCategoryList()
    }


    /**
     * Binds each Goods row with its image, its name and a price prefixed by the yuan sign, and
     * wires the row's cart icon.
     */
    class GoodsAdapter( val context: Context, data: List<Goods>) : BaseQuickAdapter<Goods, BaseViewHolder>(data){
        private lateinit var vCardImage: View
        private lateinit var vParentView: ViewGroup

        init {
            mLayoutResId = R.layout.item_ew_category_goods
        }

        /**
         * Stores the container and the cart icon that the add-to-cart animation flies toward; it
         * must be called before any row's cart icon is tapped.
         */
        fun setCartView(vParentView: ViewGroup, vCardImage: View){
            this.vParentView = vParentView
            this.vCardImage = vCardImage
        }


        override fun convert(helper: BaseViewHolder, item: Goods) {
            val vGoodsIm = helper.getView<ImageView>(R.id.item_category_goods_image)
            Glide.with(context).load(item.MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vGoodsIm)
            helper.setText(R.id.item_category_goods_name, item.Name)
                    .setText(R.id.item_category_goods_price, "￥${item.Price}")

            val vCartIm = helper.getView<ImageView>(R.id.item_category_goods_image_cart)
            val mLoadingRedDialog = LoadingRedDialog(context)
            vCartIm.setOnClickListener {
                // The animation starts from the tapped row's icon and runs inside MyFun's
                // callback, after the cart insert call reports back.
                MyFun.insGoodsCart(context,item.GoodsId,0,"",object : MyFun.OnGoodsCartCallback {
                    override fun callback() {
                        AnimUtil.addToCart(context, vParentView, vCardImage, vCartIm)
                    }
                })
            }
        }
    }


    /**
     * Draws category names. The isSelect flag on each item, maintained by setLeftSelectedPosition,
     * chooses primary text on white when selected and plain text on the background colour
     * otherwise.
     */
    class EwCategoryAdapter(val context : Context, val data: List<EwCategory>) : BaseRecyclerAdapter<EwCategory>(context, data) {


        override fun bindData(holder: RecyclerViewHolder, position: Int, item: EwCategory) {
            val vSortText = holder.getTextView(R.id.cartegory_sort_text)
            vSortText.text = item.Name

            if(item.isSelect){
                vSortText.setTextColor(context.resources.getColor(R.color.colorPrimary))
                vSortText.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            }else{
                vSortText.setTextColor(context.resources.getColor(R.color.colorText))
                vSortText.setBackgroundColor(context.resources.getColor(R.color.colorBackground))
            }

        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_category
        }

    }


    override fun onClick(v: View) {
        when (v.id) {

        }
    }



    private fun initEvent(){
        mLeftAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // The dialog is dismissed by the response or error listener of the goods request
                // that setLeftSelectedPosition triggers.
                mLoadingRedDialog.show()
                setLeftSelectedPosition(position)
                MyFun.moveToMiddle(vLeftRv,position)
            }

        })

        val mRequestLoadMoreListener  = object: BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Advances before the request; the failure paths in getShortcutGoodsList undo this
                // so that no page is skipped.
                mPageNo++
                getShortcutGoodsList()
            }
        }
        mRightAdapter.setOnLoadMoreListener(mRequestLoadMoreListener, vRightRv)

        mRightAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // position indexes mRightList directly, the list this adapter displays.
                val goods = mRightList[position]
                val intent = Intent(activity, EwGoodsDetailActivity::class.java)
                intent.putExtra("GoodsId",goods.GoodsId)
                startActivity(intent)
            }
        })
    }


    //切换左侧选中的分类，并从第一页重新加载商品
    private fun setLeftSelectedPosition(selectedPosition : Int){
        // Deselects the old item first. When selectedPosition equals the current index, as on the
        // first load with 0, the next step selects it again, so the item ends up selected.
        mLeftList[mLeftSelectedPosition].isSelect = false
        mLeftAdapter.notifyItemChanged(mLeftSelectedPosition)

        mLeftList[selectedPosition].isSelect = true
        mLeftAdapter.notifyItemChanged(selectedPosition)

        mLeftSelectedPosition = selectedPosition

        // A new category always starts from page 0, so the response replaces the goods list
        // instead of appending to it.
        mPageNo = 0
        getShortcutGoodsList()
    }


    //获取当前快捷入口的全部分类
    private fun getShortcutEwCategoryList() {
        val map = HashMap<String, String>()
        map["c"] = "ewang"
        map["a"] = "getShortcutEwCategoryList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["ShortcutId"] = mShortcutId.toString()
        var url = MyComonFunction.getUrl(map)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener<JSONObject> { response: JSONObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        when (error) {
                            0 -> {
                                // Parses the category array with the type token, then replaces the
                                // old contents of the shared list in place.
                                val list: List<EwCategory> = GsonUtils.fromJson<List<EwCategory>>(response.getString("EwCategoryList"), EwCategoryListTypeToken().type)
                                mLeftList.clear()
                                mLeftList.addAll(list)
                                mLeftAdapter.notifyDataSetChanged()

                                // This is guarded because getShortcutGoodsList indexes mLeftList,
                                // so an empty category list sends no goods request. It reuses the
                                // stored index, which is 0 on the first load.
                                if (mLeftList.isNotEmpty()) {
                                    setLeftSelectedPosition(mLeftSelectedPosition)
                                }
                            }
                            else -> Toast.makeText(activity, "${error}${errorName}", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    mLoadingRedDialog.dismiss()
                })

        // Uses a 20000 ms initial timeout with one retry.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000,
                1,
                1.0f)
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }



    //获取小分类的商品列表
    private fun getShortcutGoodsList() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getShortcutGoodsList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["ShortcutId"] = mShortcutId.toString()
        // mLeftList must hold an entry at mLeftSelectedPosition; getShortcutEwCategoryList reaches
        // this path only when the list is non-empty.
        map["EwCategoryId"] = mLeftList[mLeftSelectedPosition].EwCategoryId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        var url = MyComonFunction.getUrl(map)
        Log.i("hjk_url",url)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener<JSONObject> { response: JSONObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        when (error) {
                            0 -> {
                                val goodsList: List<Goods> = GsonUtils.fromJson<List<Goods>>(response.getString("GoodsList"), GoodsListTypeToken().type)
                                // A short page ends paging. With PageCount 10, a page of 7 rows
                                // calls loadMoreEnd, while a full page of 10 calls
                                // loadMoreComplete and leaves load-more enabled for the next page.
                                if(goodsList.size < mPageCount){
                                    mRightAdapter.loadMoreEnd()
                                }else{
                                    mRightAdapter.loadMoreComplete()
                                }

                                // Page 0 replaces the whole list. Later pages append each row and
                                // notify an insert at its new last index, so existing rows keep
                                // their positions.
                                if(mPageNo == 0){
                                    mRightList.clear()
                                    mRightList.addAll(goodsList)
                                    mRightAdapter.notifyDataSetChanged()
                                }else{
                                    for(i in goodsList.indices){
                                        mRightList.add(goodsList[i])
                                        mRightAdapter.notifyItemInserted(mRightList.size - 1)
                                    }
                                }



                            }
                            else -> {
                                // Rolls back the increment made in onLoadMoreRequested so the next
                                // load-more asks for the same page; a page-0 request was not
                                // started by the footer, so nothing is rolled back.
                                if (mPageNo > 0) { mPageNo--; mRightAdapter.loadMoreFail() }
                                Toast.makeText(activity, "${error}${errorName}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    mLoadingRedDialog.dismiss()
                    // This is the same rollback as in the server-error branch, here for network or
                    // timeout failures reported by Volley.
                    if (mPageNo > 0) { mPageNo--; mRightAdapter.loadMoreFail() }
                    Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
                })

        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                20000,
                1,
                1.0f)
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * This has to be called before initView, which hands these views to GoodsAdapter.setCartView.
     */
    fun setCartView(vParentView: ViewGroup, vCartImage: ImageView){
        this.vParentView = vParentView
        this.vCartImage = vCartImage
    }

}
