/*
 * Shows a paged product search result list and lets the user re-sort it, filter it by price in a
 * right-hand drawer, and switch between two-per-row and one-per-row layouts. getEwGoodsList builds
 * its request parameters from the intent extras and the activity's state, and sends a Volley POST.
 * A successful response adds the parsed goods to mGoodsList, and resetList regroups them into
 * HomeItem rows in mList, which GoodsAdapter draws by row type. mPageNo is the shared paging
 * cursor: pull-to-refresh, the sort buttons and closing the drawer reset it to 0 so the next
 * response replaces the list, and each appended page advances it. initView must run before
 * initEvent, because initEvent registers listeners on the lateinit adapters that initView creates.
 */
package com.zendatra.bjt.ewactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.HomeLife
import com.zendatra.bjt.entity.QjbBrand
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_ew_searchresult.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the click listener for every toolbar, sort and drawer button, and onClick
 * dispatches on the view id.
 */
class EwSearchResultActivity : BaseActivity(), View.OnClickListener {
    /**
     * Zero-based page index sent as PageNo; while it is 0 the next successful response clears the
     * lists instead of appending to them.
     */
    private var mPageNo = 0
    /**
     * Flat list of all goods loaded so far across pages; resetList rebuilds the displayed rows
     * from it.
     */
    private var mGoodsList = ArrayList<Goods>()
    /**
     * The same list instance is handed to GoodsAdapter, so it is only ever cleared and refilled in
     * place, never reassigned.
     */
    private var mList = ArrayList<HomeItem>()
    /**
     * Backing list of the brand grid; brand taps flip Pm_SearchSelected on these objects directly.
     */
    private var mBrandList = ArrayList<QjbBrand>()

    private var mTitleTip = "搜索结果"
    private var mCategoryId = 0
    private var mBrandId = 0
    /**
     * Page size sent as PageCount; a response with fewer items than this ends load-more, e.g. 7
     * items out of 10 calls loadMoreEnd.
     */
    private var mPageCount = 10
    private var mName = ""
    private var mType: Int = 0//0最新  1销量  2、3价格排序

    /**
     * Holds the price bounds (Int 0 at first, then the typed text as a String) and the joined
     * brand ids; values are put into the request through string templates, so either type becomes
     * text.
     */
    private var mFilterMap = HashMap<String, Any>()

    /**
     * Created in initView; shown before sorted or filtered reloads and dismissed in both the
     * success and the error callback.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private var mChoiceId = 0

    private var mListType = GoodsAdapter.TYPE_H//横向显示:TYPE_H 纵向显示:TYPE_V
    private lateinit var mAdapter: GoodsAdapter
    private lateinit var mBrandAdapter: QjbBrandAdapter

    /**
     * Seeds both price bounds with 0 so the first request sends "0" before the user has typed
     * anything.
     */
    init {
        mFilterMap["StartPrice"] = 0
        mFilterMap["EndPrice"] = 0
    }

    /**
     * setContentView must come before initView touches any synthetic view, and the first
     * getEwGoodsList call runs with mPageNo still 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ew_searchresult)

        SystemUtil.setStatusBarTransparent(this)
        initView()
        initEvent()
        getEwGoodsList()

        MyKtFun().getEwShopCartCount(this, vCartBtn)

        // Pushes the toolbar down by the status bar height, to match the transparent status bar
        // set above.
        toolbar_parent.setPadding(
            0,
            SystemUtil.getStatusBarHeight(this),
            0,
            0
        )
        // Applies the same status bar offset to the drawer menu so its top content lines up with
        // the toolbar.
        vRightMenu.setPadding(
            0,
            SystemUtil.getStatusBarHeight(this),
            0,
            0
        )
    }

    /**
     * Reads the search name, category and brand from the intent (the ints default to 0 when
     * missing) and binds both adapters to the activity's own lists.
     */
    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mName = "${intent.getStringExtra("Name")}"
        mCategoryId = intent.getIntExtra("CategoryId", 0)
        mBrandId = intent.getIntExtra("BrandId", 0)

        vTitleText.text = mName
        mAdapter = GoodsAdapter(this, mList)
        mAdapter.setEnableLoadMore(true)//开启加载更多
        // Gives the adapter the parent layout and the cart image used by the add-to-cart
        // animation; its callbacks force-unwrap both views, so this must run before any item is
        // bound.
        mAdapter.setCartView(vOutLayout, vCartImage)
        // A linear manager is enough for both layouts because resetList already packs two goods
        // into a single TYPE_H row.
        vSearchRv.layoutManager = LinearLayoutManager(this)
        vSearchRv.adapter = mAdapter

        mBrandAdapter = QjbBrandAdapter(this, mBrandList)
        // Three columns, which matches the QjbBrandAdapter rule that drops the right margin on
        // every third item.
        vBrandRv.layoutManager = GridLayoutManager(this, 3)
        vBrandRv.adapter = mBrandAdapter


        // The loading layout stays up until the first success response hides it.
        MyFun.showLoadLayout(vLoadLayout)
    }

    fun initEvent() {
        vFilterBtn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        vSortTypeBtn.setOnClickListener(this)
        vNewBtn.setOnClickListener(this)
        vSaleBtn.setOnClickListener(this)
        vPriceBtn.setOnClickListener(this)
        vResetBtn.setOnClickListener(this)
        vSureBtn.setOnClickListener(this)


        // Refresh restarts at page 0 so the response replaces the list; finishRefresh is called in
        // both callbacks.
        vRefreshLayout.setOnRefreshListener {
            mPageNo = 0
            getEwGoodsList()
        }

        // Load-more keeps mPageNo as it is, because the last successful page already advanced it
        // to the next page.
        mAdapter.setOnLoadMoreListener({
            getEwGoodsList()

        }, vSearchRv)

        // Stores the raw field text as a String, e.g. typing 25 stores "25"; clearing the field
        // stores an empty string.
        vStartPriceText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mFilterMap["StartPrice"] = "$s"
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        vEndPriceText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mFilterMap["EndPrice"] = "$s"
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Closing the drawer reruns the search from page 0, which is how price and brand changes
        // take effect; the confirm button reaches this by toggling the drawer shut.
        vLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
                mPageNo = 0
                mLoadingRedDialog.show()
                getEwGoodsList()
            }

        })


        // Toggles the tapped brand's selection, redraws the grid so bindData restyles it, then
        // rebuilds the BrandIds filter value.
        mBrandAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val item = mBrandList[position]
                if (item.Pm_SearchSelected) {
                    item.Pm_SearchSelected = false
                    mBrandAdapter.notifyDataSetChanged()
                } else {
                    item.Pm_SearchSelected = true
                    mBrandAdapter.notifyDataSetChanged()
                }

                resetBrandIds()

            }

        })
    }

    /**
     * Clears the highlight from all three sort controls and restores the neutral price icon,
     * before the caller highlights the chosen one.
     */
    private fun resetSortBtn() {
        vNewBtn.setTextColor(resources.getColor(R.color.colorBlack))
        vSaleBtn.setTextColor(resources.getColor(R.color.colorBlack))
        vPriceText.setTextColor(resources.getColor(R.color.colorBlack))
        vPriceRightIcon.setImageResource(R.mipmap.bhx)
    }

    /**
     * Setting the text to empty fires the watchers above, so both price entries in mFilterMap
     * become empty strings; the results only change once the drawer closes.
     */
    private fun resetSelect() {
        vStartPriceText.setText("")
        vEndPriceText.setText("")
    }

    /**
     * Joins the ids of the selected brands with commas and strips the trailing comma, e.g.
     * selected ids 5 and 9 give "5,9," and then "5,9"; with nothing selected the value is an empty
     * string.
     */
    private fun resetBrandIds() {
        var BrandIds = ""
        for (i in 0 until mBrandList.size) {
            if (mBrandList[i].Pm_SearchSelected) {
                BrandIds += "${mBrandList[i].BrandId}" + ","
            }
        }

        if (BrandIds.length > 0)
            BrandIds = BrandIds.substring(0, BrandIds.length - 1)

        mFilterMap["BrandIds"] = BrandIds
    }

    /**
     * Sends one page request using the current name, category, brand, sort type, page and price
     * bounds; the callbacks update the lists, the paging state and the loading indicators.
     */
    private fun getEwGoodsList() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getEwGoodsList"
        map["UserId"] = "${MyApplication.mUserId}"
        map["GoodsName"] = mName
        map["Pm_Brand"] = "$mBrandId"
        map["PageNo"] = "$mPageNo"
        map["PageCount"] = "$mPageCount"
        map["CategoryId"] = "$mCategoryId"
        map["StorehouseId"] = "${MyApplication.mStorehouseId}"
        map["SortType"] = "$mType"
        map["StartPrice"] = "${mFilterMap["StartPrice"]}"//起始价格
        map["EndPrice"] = "${mFilterMap["EndPrice"]}"//结束价格


        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", map)
        Log.i("HJK-LOG", url)
        val request = JsonObjectRequest(Request.Method.POST,
            url,
            null,
            Response.Listener<JSONObject?> { response ->
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()

                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    // A nonzero error shows the code followed by the message, and leaves the list
                    // and mPageNo unchanged.
                    if (error != 0) {
                        Toast.makeText(
                            this@EwSearchResultActivity, "$error" + errorname,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // GoodsList is read as a JSON string and parsed with Gson; the TypeToken
                        // keeps the List<Goods> element type, which a plain class literal would
                        // lose.
                        val jsonArray = response.getString("GoodsList")
                        val type = object : TypeToken<List<Goods>>() {}.type
                        val list: List<Goods> = GsonUtils.fromJson(jsonArray, type)
                        // First page: clear both lists and scroll to the top, so results for a new
                        // sort or filter start at the beginning.
                        if (mPageNo == 0) {
                            mList.clear()
                            mGoodsList.clear()
                            vSearchRv.scrollToPosition(0)

                            // The category banner is only requested when the screen was opened
                            // with a category, and only loaded when the returned CategoryId is
                            // nonzero.
                            if (mCategoryId != 0) {
                                val category =
                                    GsonUtils.fromJson(response.getString("CategoryObj"), QjbCategory::class.java)

                                if (category.CategoryId != 0)
                                    Glide.with(this@EwSearchResultActivity)
                                        .load("https://shop.example//qjb/" + category.CategoryTVImg)
                                        .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                                        .into(vCategoryTVImg)
                            }

                            // The brand header and grid are hidden on every first-page response.
                            vBrandTip.visibility = View.GONE
                            vBrandRv.visibility = View.GONE


                            vNoDataLayout.visibility = View.GONE
                            // An empty first page shows the empty-state layout, refreshes the
                            // adapter with the cleared list and returns before mPageNo++, so the
                            // next request is again page 0.
                            if (list.isEmpty()) {
                                vNoDataLayout.visibility = View.VISIBLE
                                mAdapter.notifyDataSetChanged()
                                return@Listener
                            }


                        }

                        // A full page, e.g. 10 of 10, calls loadMoreComplete so the adapter may
                        // ask for another page; a shorter page calls loadMoreEnd.
                        if (list.size < mPageCount)
                            mAdapter.loadMoreEnd()
                        else
                            mAdapter.loadMoreComplete()

                        // Append first, then rebuild the rows from the whole list, then advance
                        // the cursor so the next load-more asks for the following page.
                        mGoodsList.addAll(list)
                        resetList()
                        mPageNo++
                    }
                } catch (e: JSONException) {
                    // JSON errors are only logged; the indicators were already stopped above.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError? ->
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                mAdapter.loadMoreFail()
                Toast.makeText(
                    this@EwSearchResultActivity, "网络连接失败",
                    Toast.LENGTH_SHORT
                ).show()
            })
        // 20-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Calls deleteHomeItemByType for both goods row types, then regroups the whole of mGoodsList
     * for the current mListType, so a layout switch needs no new request.
     */
    private fun resetList() {
        MyFun.deleteHomeItemByType(mList, GoodsAdapter.TYPE_H)
        MyFun.deleteHomeItemByType(mList, GoodsAdapter.TYPE_V)

        // i is a 1-based count: on each even i it emits the pair (i-2, i-1), and on an odd last
        // item it emits that item alone; e.g. 5 goods give [0,1], [2,3], [4].
        if (mListType == GoodsAdapter.TYPE_H) {
            var i = 0
            val size = mGoodsList.size
            while (i < size) {
                i++
                if (i % 2 == 0 || i == mGoodsList.size) {
                    val node = ArrayList<Goods>()
                    if (i % 2 == 1) {
                        node.add(mGoodsList[i - 1])
                    } else {
                        node.add(mGoodsList[i - 2])
                        node.add(mGoodsList[i - 1])
                    }
                    mList.add(HomeItem(node, mListType))
                }
            }
        } else if (mListType == GoodsAdapter.TYPE_V) {
            var i = 0
            val size = mGoodsList.size
            while (i < size) {
                mList.add(HomeItem(mGoodsList[i], mListType))
                i++
            }
        }


        // mList was changed in place, so the adapter is told to redraw everything.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Opens the right drawer if it is closed and closes it otherwise, so the same call serves both
     * the filter and the confirm button.
     */
    private fun showDrawerLayout() {
        if (!vLayout.isDrawerOpen(Gravity.RIGHT)) {   //关闭状态
            vLayout.openDrawer(Gravity.RIGHT)  //打开右边的抽屉
        } else {
            vLayout.closeDrawer(Gravity.RIGHT)  //关闭右边的抽屉
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vFilterBtn -> {
                showDrawerLayout()
            }
            R.id.vBackBtn -> {
                finish()
            }
            // Flips between the two layouts and swaps the icon, then regroups the goods already
            // loaded.
            R.id.vSortTypeBtn -> {
                if (mListType == GoodsAdapter.TYPE_H) {
                    mListType = GoodsAdapter.TYPE_V
                    vSortTypeBtn.setImageResource(R.mipmap.agq)
                } else if (mListType == GoodsAdapter.TYPE_V) {
                    mListType = GoodsAdapter.TYPE_H
                    vSortTypeBtn.setImageResource(R.mipmap.bj_)
                }

                resetList()
            }
            // Each sort button sets mType, restarts at page 0 and shows the dialog, because the
            // new order invalidates the loaded pages.
            R.id.vNewBtn -> {
                resetSortBtn()
                vNewBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                mType = 0
                mPageNo = 0
                mLoadingRedDialog.show()
                getEwGoodsList()
            }
            R.id.vSaleBtn -> {
                resetSortBtn()
                vSaleBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                mType = 1
                mPageNo = 0
                mLoadingRedDialog.show()
                getEwGoodsList()
            }

            // Price sorting alternates between 2 and 3 on repeated taps; coming from any other
            // sort it starts at 2, e.g. 0 → 2 → 3 → 2.
            R.id.vPriceBtn -> {
                resetSortBtn()
                if (mType == 2) {
                    mType = 3
                    vPriceRightIcon.setImageResource(R.mipmap.bhy)
                } else {
                    mType = 2
                    vPriceRightIcon.setImageResource(R.mipmap.bhz)
                }
                vPriceText.setTextColor(resources.getColor(R.color.colorPrimary))
                mPageNo = 0
                mLoadingRedDialog.show()
                getEwGoodsList()
            }

            // Only the price fields are cleared; brand selections stay as they are.
            R.id.vResetBtn -> {
                resetSelect()
            }

            // Closes the open drawer, and onDrawerClosed then runs the filtered search.
            R.id.vSureBtn -> {
                showDrawerLayout()
            }


        }
    }


    /**
     * Multi-type adapter where HomeItem.Type picks the layout and decides how ItemData is cast:
     * HomeLife for category images, Goods for vertical rows, and a list of one or two Goods for
     * horizontal rows.
     */
    class GoodsAdapter(val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
        companion object {
            val TYPE_CATEGORY = 1//商品分类
            val TYPE_V = 2//商品纵向
            private var TYPE_PRODUCER = 4
            val TYPE_H = 3//横向两个商品
        }

        /**
         * Null until setCartView; the add-to-cart callbacks force-unwrap this and vCardImage.
         */
        private var vParentView: ViewGroup? = null

        fun setCartView(parentView: ViewGroup, view: View) {
            vCardImage = view
            vParentView = parentView
        }

        private var vCardImage: View? = null

        /**
         * Links each of the three row types to its layout so the base adapter inflates the right
         * view per item.
         */
        init {
            addItemType(TYPE_CATEGORY, R.layout.item_ew_home_lift_image)
            addItemType(TYPE_V, R.layout.item_ew_goods_v)
            addItemType(TYPE_H, R.layout.item_ew_search_goods)
        }

        /**
         * Binds one row; every branch sets its click listeners again on each bind, because row
         * views are recycled between items.
         */
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when (item.Type) {
                TYPE_CATEGORY -> {
                    val lifeImage = item.ItemData as HomeLife

                    if (lifeImage.HomeLifeId != 0) {//HomeLifeId为0跳过
                        Glide.with(context).load(lifeImage.Photo).apply(
                            RequestOptions().placeholder(R.mipmap.img_blank)
                        ).into(helper.getView(R.id.vImage))
                    }

                }

                TYPE_V -> {
                    val goods = item.ItemData as Goods
                    helper.setText(R.id.vGoodsNameText, goods.Name)
                        .setText(R.id.vGoodsPriceText, "￥${goods.Price}")

                    val vGoodsMarketText = helper.getView<TextView>(R.id.vOriginPriceText)
                    // The original price is shown only when it differs from the selling price, and
                    // hidden otherwise so a recycled row does not keep the old text.
                    if (goods.Price != goods.OriginPrice) {
                        vGoodsMarketText.visibility = View.VISIBLE
                        vGoodsMarketText.text = "￥${goods.OriginPrice}"
                    } else {
                        vGoodsMarketText.visibility = View.GONE
                    }

                    Glide.with(context).load(goods.MainImage).apply(
                        RequestOptions().placeholder(R.mipmap.img_blank)
                    ).into(helper.getView(R.id.vGoodsPhoto))

                    // Tapping the card opens the detail screen with this item's GoodsId.
                    helper.getView<LinearLayout>(R.id.vGoodsCard).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent(context, EwGoodsDetailActivity::class.java)
                            intent.putExtra("GoodsId", goods.GoodsId)
                            context.startActivity(intent)
                        }

                    })

                    val vAddBtn = helper.getView<ImageView>(R.id.vAddBtn)
                    // Each bind creates its own dialog; it is shown while the cart insert runs and
                    // dismissed in the callback, which then animates from the add button to the
                    // cart view.
                    val dialog = LoadingRedDialog(mContext)
                    vAddBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.show()
                            MyFun.insGoodsCart(mContext, goods.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
                                override fun callback() {
                                    dialog.dismiss()
                                    AnimUtil.addToCart(mContext, vParentView!!, vCardImage!!, vAddBtn)
                                }

                            })
                        }

                    })

                }
                TYPE_H -> {
                    // Holds one or two goods, as packed by resetList; the first is always present.
                    val goodss = item.ItemData as ArrayList<Goods>
                    val goods1 = goodss[0]
                    helper.setText(R.id.vGoodsNameText1, goods1.Name)
                        .setText(R.id.vGoodsPriceText1, "￥${goods1.Price}")

                    val vGoodsMarketText1 = helper.getView<TextView>(R.id.vMarketPriceText1)
                    if (goods1.Price != goods1.OriginPrice) {
                        vGoodsMarketText1.visibility = View.VISIBLE
                        vGoodsMarketText1.text = "￥${goods1.OriginPrice}"
                    } else {
                        vGoodsMarketText1.visibility = View.GONE
                    }

                    Glide.with(context).load(goods1.MainImage).apply(
                        RequestOptions().placeholder(R.mipmap.img_blank)
                    ).into(helper.getView(R.id.vGoodsPhoto1))
                    helper.getView<CardView>(R.id.vGoodsCard1).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent(context, EwGoodsDetailActivity::class.java)
                            intent.putExtra("GoodsId", goods1.GoodsId)
                            context.startActivity(intent)
                        }

                    })

                    val vAddBtn1 = helper.getView<ImageView>(R.id.vAddBtn1)
                    val dialog = LoadingRedDialog(mContext)
                    vAddBtn1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.show()
                            MyFun.insGoodsCart(mContext, goods1.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
                                override fun callback() {
                                    dialog.dismiss()
                                    AnimUtil.addToCart(mContext, vParentView!!, vCardImage!!, vAddBtn1)
                                }

                            })
                        }

                    })

                    // The second slot is made INVISIBLE, not GONE, when a row has only one item,
                    // so it keeps its space in the layout.
                    val vGoodsCard2 = helper.getView<CardView>(R.id.vGoodsCard2)
                    if (goodss.size == 2) {
                        val goods2 = goodss[1]
                        helper.setText(R.id.vGoodsNameText2, goods2.Name)
                            .setText(R.id.vGoodsPriceText2, "￥${goods2.Price}")

                        val vGoodsMarketText2 = helper.getView<TextView>(R.id.vMarketPriceText2)
                        if (goods2.Price != goods2.OriginPrice) {
                            vGoodsMarketText2.visibility = View.VISIBLE
                            vGoodsMarketText2.text = "￥${goods2.OriginPrice}"
                        } else {
                            vGoodsMarketText2.visibility = View.GONE
                        }

                        Glide.with(context).load(goods2.MainImage).apply(
                            RequestOptions().placeholder(R.mipmap.img_blank)
                        ).into(helper.getView(R.id.vGoodsPhoto2))

                        vGoodsCard2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val intent = Intent(context, EwGoodsDetailActivity::class.java)
                                intent.putExtra("GoodsId", goods2.GoodsId)
                                context.startActivity(intent)
                            }

                        })

                        // Visibility is set on every bind, because a recycled holder may have been
                        // made invisible earlier for a single-item row.
                        vGoodsCard2.visibility = View.VISIBLE
                        val vAddBtn2 = helper.getView<ImageView>(R.id.vAddBtn2)
                        val dialog2 = LoadingRedDialog(mContext)
                        vAddBtn2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                dialog2.show()
                                MyFun.insGoodsCart(mContext, goods2.GoodsId, 0, "",
                                    object : MyFun.OnGoodsCartCallback {
                                        override fun callback() {
                                            dialog2.dismiss()
                                            AnimUtil.addToCart(mContext, vParentView!!, vCardImage!!, vAddBtn2)
                                        }

                                    })
                            }

                        })
                    } else {
                        vGoodsCard2.visibility = View.INVISIBLE
                    }
                }
            }
        }

    }

    /**
     * Brand grid adapter that shows each brand name with selected or unselected styling.
     */
    class QjbBrandAdapter(val context: Context, val data: List<QjbBrand>) :
        BaseRecyclerAdapter<QjbBrand>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_sort_btn
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbBrand) {
            val vText = holder.getTextView(R.id.vText)
            vText.text = item.BrandName

            // The style is chosen from Pm_SearchSelected on every bind, so notifyDataSetChanged
            // after a tap shows the new state.
            val ktFun = MyKtFun()
            if (item.Pm_SearchSelected) {
                ktFun.changeSelectBtn(context, vText)
            } else {
                ktFun.resetSelectBtn(context, vText)
            }

            // every third item in a row gets no right margin
            val vRelative = holder.getView<View>(R.id.vRelative)
            // Zero-based positions 2, 5, 8 … give (position + 1) % 3 == 0 and get no margin; all
            // others get a 6dp right margin as the column gap.
            if ((position + 1) % 3 == 0) {
                MyFun.setMargins(vRelative, 0, 0, 0, 0)
            } else {
                MyFun.setMargins(vRelative, 0, 0, MyComonFunction.dip2px(context, 6f), 0)
            }

        }
    }
}
