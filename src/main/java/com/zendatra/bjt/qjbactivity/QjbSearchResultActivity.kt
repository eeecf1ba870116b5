/*
 * Shows a paged goods search result screen: it reads query parameters from the launching Intent,
 * fetches pages from the server with Volley, lists them in a RecyclerView as paired or single
 * rows, and offers a right-hand drawer with brand, multiplier and price filters. Data flows from
 * getQjbSearchList, which builds the request from the fields and mFilterMap, to the response
 * listener, which appends the page to mGoodsList; resetList then rebuilds mList of HomeItems for
 * QjbGoodsAdapter. Refresh, the sort buttons and closing the drawer all reset mPageNo to 0 before
 * requesting, and mLoadGen makes late responses from superseded loads be ignored. Filter edits
 * only change mFilterMap and reach the server when the drawer closes.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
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
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbBrand
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.entity.QjbChoice
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_qjb_searchresult.*

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity handles its own clicks: initEvent registers it as the listener for the toolbar,
 * sort, drawer and empty-state buttons, and onClick dispatches on the view id.
 */
class QjbSearchResultActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mAdapter:QjbGoodsAdapter
    private lateinit var mBrandAdapter:QjbBrandAdapter

    /**
     * Zero-based page index sent as PageNo. Any reset to 0 makes the next response replace the
     * list instead of appending to it, and each successful response advances it by one.
     */
    private var mPageNo = 0
    /**
     * Generation counter that is bumped only when a first page is requested. A response whose
     * captured generation no longer matches is ignored, so an older reload that finishes late
     * cannot overwrite a newer one.
     */
    private var mLoadGen = 0
    private var mName = ""
    private var mTitleTip = "搜索结果"
    /**
     * Page size sent as PageCount and also the threshold for ending load-more: a page with fewer
     * than 10 goods is treated as the last.
     */
    private var mPageCount = 10
    private var mPm_New = 0
    private var mCategoryId = 0
    private var mChoiceId = 0
    /**
     * Sort code sent as Type: the new and empty-state buttons set 0, the sales button sets 1, and
     * the price button alternates between 2 and 3.
     */
    private var mType = 0
    private var mBrandId = 0
    /**
     * Every goods item received since the last first-page load, in server order. resetList derives
     * the adapter rows from it, so the layout can be switched without refetching.
     */
    private var mGoodsList = ArrayList<QjbGoods>()
    private var mBrandList = ArrayList<QjbBrand>()
    /**
     * Drawer filter values sent with each request. BrandIds and GiftDiscountIds are read back with
     * an "as String" cast, so they must only ever hold strings. The prices start as Int 0 and
     * become the edit-text strings once typed; the request calls toString on them, so both forms
     * are sent as text.
     */
    private var mFilterMap = HashMap<String,Any>()
    /**
     * Rows handed to QjbGoodsAdapter. Each HomeItem holds either a list of one or two goods or a
     * single goods item, depending on mListType.
     */
    private var mList = ArrayList<HomeItem>()
    /**
     * Starts in the paired layout; vSortTypeBtn toggles between TYPE_H and TYPE_V.
     */
    private var mListType = QjbGoodsAdapter.TYPE_H
    init {
        mFilterMap["BrandIds"] = ""
        mFilterMap["GiftDiscountIds"] = ""
        mFilterMap["StartPrice"] = 0
        mFilterMap["EndPrice"] = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_searchresult)
        SystemUtil.setStatusBarTransparent(this)
        // Because the status bar is made transparent, the toolbar and the drawer menu are padded
        // down by the status bar height so their content is not drawn beneath it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        vRightMenu.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        // initView must run before initEvent, which registers listeners on the lateinit adapters
        // that initView creates. The first page is then requested with mPageNo still 0.
        initView()
        initEvent()
        getQjbSearchList()
    }



    /**
     *  region 初始化控件
     */

    fun initView(){
        // Copies the launch extras into the query fields and connects both RecyclerViews to their
        // adapters and backing lists.
        mLoadingRedDialog = LoadingRedDialog(this)
        mName = intent.getStringExtra("Name").toString()
        mTitleTip = intent.getStringExtra("TitleTip").toString()
        mCategoryId = intent.getIntExtra("CategoryId",0)
        mBrandId = intent.getIntExtra("BrandId",0)
        mChoiceId = intent.getIntExtra("ChoiceId",0)
        mPm_New = intent.getIntExtra("Pm_New",0)
        // A brand passed in by the caller becomes the initial BrandIds filter and is also sent as
        // Pm_Brand. In that case the response handler skips loading the brand grid, so the brand
        // choice stays fixed.
        if (mBrandId!=0){
            mFilterMap["BrandIds"] = mBrandId.toString()
        }
        vTitleText.text = mTitleTip
        // The goods adapter is given mList itself. Later changes are made to mList followed by
        // notifyDataSetChanged, rather than by handing the adapter a new list.
        mAdapter = QjbGoodsAdapter(this,mList)
        mAdapter.setEnableLoadMore(true)
        vSearchRv.layoutManager = LinearLayoutManager(this)
        vSearchRv.adapter = mAdapter

        mBrandAdapter = QjbBrandAdapter(this,mBrandList)
        // Three brand buttons per row; QjbBrandAdapter drops the right margin on every third item
        // to match this span.
        vBrandRv.layoutManager = GridLayoutManager(this,3)
        vBrandRv.adapter = mBrandAdapter

        // The loading layout stays visible until the first response or error hides it.
        MyFun.showLoadLayout(vLoadLayout)
    }

    /**
     *  endregion
     */



    /**
     *  region 初始化控件事件
     */

    fun initEvent(){
        // Each reload path registered below resets mPageNo to 0 first, so that its response
        // replaces the list.
        vFilterBtn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        vSortTypeBtn.setOnClickListener(this)
        vNewBtn.setOnClickListener(this)
        vSaleBtn.setOnClickListener(this)
        vPriceBtn.setOnClickListener(this)
        vResetBtn.setOnClickListener(this)
        vSureBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)

        //刷新控件
        vRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh restarts from the first page and keeps the current sort and filters.
            mPageNo = 0
            getQjbSearchList()
        }

        //加载
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // Requests the page at the current mPageNo, which the previous successful response
                // has already advanced.
                getQjbSearchList()
            }
        },vSearchRv)

        //兑换倍数选择事件
        for (i in 0 until vBeiLayout.childCount){
            if (vBeiLayout.getChildAt(i) is TextView){
                vBeiLayout.getChildAt(i).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(it: View?) {
                        val tag = it!!.tag
                        // The tag may start as the string "0", since an XML android:tag is a
                        // String, and it is an Int after the first click, so both forms count as
                        // off and switch to 1. Any other value, including no tag, switches to 0.
                        if (tag == "0" || tag == 0){
                            it.tag = 1
                        }else{
                            it.tag = 0
                        }
                        // Rebuilding the id string at once keeps mFilterMap in step with the
                        // toggles, but no request is sent until the drawer closes.
                        resetGiftDiscountIds()
                    }
                })
            }
        }

        //价格文本框
        vStartPriceText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Stores the raw text, so an emptied field sends an empty string rather than the
                // initial 0.
                mFilterMap["StartPrice"] = p0.toString()
            }
        })
        vEndPriceText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                mFilterMap["EndPrice"] = p0.toString()
            }
        })

        //抽屉事件
        vLayout.addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {}
            // Closing the drawer applies the filters, whether it is closed by swipe, vSureBtn or
            // vFilterBtn: the load restarts from page 0 with the loading dialog shown.
            override fun onDrawerClosed(drawerView: View) {
                mPageNo = 0
                mLoadingRedDialog.show()
                getQjbSearchList()
            }
        })

        //品牌选择事件
        mBrandAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Flips the tapped brand's selection flag, redraws the grid, then rebuilds
                // BrandIds from all the flags.
                var brand = mBrandList[position]
                if (brand.Pm_SearchSelected){
                    brand.Pm_SearchSelected = false
                    mBrandAdapter.notifyDataSetChanged()
                }else{
                    brand.Pm_SearchSelected = true
                    mBrandAdapter.notifyDataSetChanged()
                }
                resetBrandIds()
            }
        })
    }

    /**
     *  endregion
     */


    /**
     *  region FilterMap控件事件
     */

    private fun resetGiftDiscountIds(){
        // Builds a comma-separated list of the 1-based child positions whose tag is the Int 1, and
        // restyles each toggle to match. Positions count every child, not only TextViews. With
        // selected TextViews at indexes 0 and 2 the result is "1,3"; with none selected it is an
        // empty string.
        var mShowIds = ""
        for (i in 0 until vBeiLayout.childCount){
            val myKtFun = MyKtFun()
            if (vBeiLayout.getChildAt(i) is TextView){
                val item = vBeiLayout.getChildAt(i) as TextView
                val tag = item.tag
                // Only the Int 1 counts here. The click listener and resetSelect always write Int
                // tags, which keeps this check consistent.
                if (tag==1){
                    mShowIds += (i+1).toString()+","
                    myKtFun.changeSelectBtn(this,item)
                }else{
                    myKtFun.resetSelectBtn(this,item)
                }
            }
        }
        // Drops the trailing comma: "1,3," becomes "1,3".
        if (mShowIds.isNotEmpty()) mShowIds = mShowIds.substring(0,mShowIds.length-1)
        mFilterMap["GiftDiscountIds"] = mShowIds
    }

    /**
     * Returns the three sort controls to the unselected look. Each sort branch in onClick calls
     * this before highlighting its own control.
     */
    private fun resetSortBtn(){
        vNewBtn.setTextColor(resources.getColor(R.color.colorBlack))
        vSaleBtn.setTextColor(resources.getColor(R.color.colorBlack))
        vPriceText.setTextColor(resources.getColor(R.color.colorBlack))
        vPriceRightIcon.setImageResource(R.mipmap.bhx)
    }

    /**
     * Clears the multiplier toggles and both price fields; brand selections are left as they are.
     * The text watchers turn the cleared fields into empty StartPrice and EndPrice values.
     */
    private fun resetSelect(){
        for (i in 0 until vBeiLayout.childCount){
            if (vBeiLayout.getChildAt(i) is TextView){
                val item = vBeiLayout.getChildAt(i) as TextView
                item.tag = 0
            }
        }
        resetGiftDiscountIds()
        vStartPriceText.setText("")
        vEndPriceText.setText("")
    }

    /**
     * Joins the BrandId of every selected brand in list order. For example, selected brands 3 and
     * 7 give "3,7"; nothing selected gives an empty string.
     */
    private fun resetBrandIds(){
        var mShowIds = ""
        for (i in 0 until mBrandList.size){
            var item = mBrandList[i]
            if (item.Pm_SearchSelected){
                mShowIds += item.BrandId.toString()+","
            }
        }
        if (mShowIds.isNotEmpty()) mShowIds = mShowIds.substring(0,mShowIds.length-1)
        mFilterMap["BrandIds"] = mShowIds
    }



    /**
     *  endregion
     */






    /**
     *  region 网络请求
     */

    private fun getQjbSearchList(){
        // Builds the query from the current fields and mFilterMap and posts it. On success it
        // appends the page, or at page 0 replaces everything.
        var map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getQjbSearchList"
        map["UserId"] = MyApplication.mUserId.toString()
        map["Name"] = mName
        map["Pm_Brand"] = mBrandId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()
        map["CategoryId"] = mCategoryId.toString()
        map["ChoiceId"] = mChoiceId.toString()
        map["Pm_New"] = mPm_New.toString()
        map["Type"] = mType.toString()
        // These casts rely on the rule that the two id entries in mFilterMap are always strings.
        map["BrandIds"] = mFilterMap["BrandIds"] as String
        map["GiftDiscountIds"] = mFilterMap["GiftDiscountIds"] as String
        map["StartPrice"] = mFilterMap["StartPrice"].toString()
        map["EndPrice"] = mFilterMap["EndPrice"].toString()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php",map)
        Log.i("HJK-LOG",url)
        // Only first-page loads start a new generation. Load-more pages share the current one, so
        // they are dropped if a reload has started since they were sent.
        if (mPageNo == 0) mLoadGen += 1
        val loadGen = mLoadGen
        // The parameters are carried in the URL built above; the request body is null.
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url,null,
                Response.Listener<JSONObject> { response ->
                    if (loadGen != mLoadGen) return@Listener
                    mLoadingRedDialog.dismiss()
                    vRefreshLayout.finishRefresh()
                    MyFun.hideLoadLayout(vLoadLayout)
                    try {
                        // An error value of 0 means success; any other code is shown in a toast
                        // together with errorname.
                        val error = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        if (error == 0){
                            // This local mList holds only the goods of the page just received and
                            // shadows the field. Inside this listener the field is reached as
                            // this.mList.
                            val mList = GsonUtils.fromJson<List<QjbGoods>>(response.getString("GoodsList"), object : TypeToken<List<QjbGoods>?>() {}.type)
                           // A first page clears both the rows and the accumulated goods before
                           // anything is appended.
                           if (mPageNo == 0){
                               this.mList.clear()
                               mGoodsList.clear()
                               mAdapter.notifyDataSetChanged()
                               // An empty first page shows the no-data layout and returns before
                               // the paging and append steps.
                               if (mList.isEmpty()){
                                   vNoDataLayout.visibility = View.VISIBLE
                                   return@Listener
                               }else{
                                   vNoDataLayout.visibility = View.GONE
                                   vSearchRv.scrollToPosition(0)
                                   // The header image is loaded only when the screen was opened
                                   // for a category and the returned CategoryObj has a nonzero
                                   // CategoryId.
                                   if (mCategoryId!=0){
                                       var category = GsonUtils.fromJson(response.getString("CategoryObj"), QjbCategory::class.java)
                                       if (category.CategoryId!=0){
                                           Glide.with(this).load("https://shop.example//qjb/"+category.CategoryTVImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vCategoryTVImg)
                                       }
                                   }

                                   // This loads into the same vCategoryTVImg as the category
                                   // image, so when both ids are set the choice photo is the later
                                   // request.
                                   if (mChoiceId!=0){
                                       var choice = GsonUtils.fromJson(response.getString("ChoiceObj"), QjbChoice::class.java)
                                       if (choice.ChoiceId!=0){
                                           Glide.with(this).load("https://shop.example//qjb/"+choice.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vCategoryTVImg)
                                       }
                                   }

                                   vBrandTip.visibility = View.GONE
                                   vBrandRv.visibility = View.GONE
                                   // The brand grid is rebuilt only when no brand was fixed by the
                                   // intent; otherwise both brand views stay hidden.
                                   if (mBrandId==0){
                                       var brandList = GsonUtils.fromJson<List<QjbBrand>>(response.getString("BrandList"), object : TypeToken<List<QjbBrand>?>() {}.type)
                                       mBrandList.clear()
                                       mBrandList.addAll(brandList)
                                       if (mBrandList.size>0){
                                           vBrandTip.visibility = View.VISIBLE
                                           vBrandRv.visibility = View.VISIBLE
                                       }

                                       // Reapplies earlier selections to the freshly loaded
                                       // brands. With BrandIds "3,7" the split gives ["3","7"], so
                                       // brands 3 and 7 are marked; an empty string splits to [""]
                                       // and marks none.
                                       var brandIds:String = mFilterMap["BrandIds"] as String
                                       var brandIdArray = brandIds.split(",")
                                       for (i in 0 until mBrandList.size){
                                           var item = mBrandList[i]
                                           item.Pm_SearchSelected = false
                                           if (brandIdArray.contains(item.BrandId.toString())){
                                               item.Pm_SearchSelected = true
                                           }
                                       }
                                       mBrandAdapter.notifyDataSetChanged()
                                   }
                               }
                           }
                            // With a page size of 10, a page of 7 ends load-more, while a page of
                            // exactly 10 allows another request, which may then come back empty.
                            if (mList.size<mPageCount){
                                mAdapter.loadMoreEnd()
                            }else{
                                mAdapter.loadMoreComplete()
                            }
                            mGoodsList.addAll(mList)
                            resetList()
                            // The page index advances only after a successful append, so an error
                            // response leads the next request to ask for the same page again.
                            mPageNo += 1
                        }else{
                            Toast.makeText(this,error.toString()+errorname,Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    // Clears every loading indicator and switches the load-more footer to its
                    // failed state, from which the same page can be requested again.
                    mLoadingRedDialog.dismiss()
                    vRefreshLayout.finishRefresh()
                    MyFun.hideLoadLayout(vLoadLayout)
                    mAdapter.loadMoreFail()
                    Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
                }).setRetryPolicy(DefaultRetryPolicy(
                20000,
                1,
                1.0f))
        // The request is configured with a 20000 ms timeout, one retry and a backoff multiplier of
        // 1.0. It runs on the shared application queue, which delivers the listeners on the main
        // thread.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }


    /**
     *  endregion
     */


    /**
     *  region 更新数据列表
     */

    private fun resetList(){
        // Rebuilds the goods rows from the full mGoodsList, so every call re-chunks all goods
        // loaded so far, not just the newest page.
        MyFun.deleteHomeItemByType(mList,QjbGoodsAdapter.TYPE_H)
        MyFun.deleteHomeItemByType(mList,QjbGoodsAdapter.TYPE_V)
        if (mListType == QjbGoodsAdapter.TYPE_H){
            // Pairs goods into rows of two: a row is emitted at every even 1-based position and at
            // the last one. For 5 goods the rows are [0,1], [2,3] and [4], and the single last
            // item leaves the second card invisible in the adapter.
            for (i in 0 until mGoodsList.size){
                val tail = i+1
                if (tail % 2 == 0 || tail == mGoodsList.size ){
                    var item = ArrayList<QjbGoods>()
                    if (tail % 2 ==1){
                        item.add(mGoodsList[i])
                    }else{
                        item.add(mGoodsList[i-1])
                        item.add(mGoodsList[i])
                    }
                    mList.add(HomeItem(item,mListType))
                }
            }
        }else if(mListType == QjbGoodsAdapter.TYPE_V){
            for (i in 0 until mGoodsList.size){
                mList.add(HomeItem(mGoodsList[i],mListType))
            }
        }
        mAdapter.notifyDataSetChanged()
    }




    /**
     *  endregion
     */


    /**
     *  region 抽屉菜单
     */

    private fun showDrawerLayout(){
        // Toggles the right-hand drawer; closing it triggers the reload in onDrawerClosed.
        if (!vLayout.isDrawerOpen(Gravity.RIGHT)){
            vLayout.openDrawer(Gravity.RIGHT)
        }else{
            vLayout.closeDrawer(Gravity.RIGHT)
        }
    }



    /**
     *  endregion
     */


    /**
     *  region 事件监听
     */

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn ->{
                finish()
            }
            R.id.vFilterBtn ->{
                showDrawerLayout()
            }
            R.id.vSortTypeBtn ->{
              // Switching layouts only re-chunks the goods already loaded; no request is sent.
              if (mListType == QjbGoodsAdapter.TYPE_H)  {
                  mListType = QjbGoodsAdapter.TYPE_V
                  vSortTypeBtn.setImageResource(R.mipmap.agq)
              }else if (mListType == QjbGoodsAdapter.TYPE_V){
                  mListType = QjbGoodsAdapter.TYPE_H
                  vSortTypeBtn.setImageResource(R.mipmap.bj_)
              }
                resetList()
            }
            // The empty-state button behaves like the new-goods sort: it sets Type 0 and reloads
            // from page 0.
            R.id.vNoDataBtn, R.id.vNewBtn ->{
                resetSortBtn()
                vNewBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                mType = 0
                mPageNo = 0
                mLoadingRedDialog.show()
                getQjbSearchList()
            }
            R.id.vSaleBtn ->{
                resetSortBtn()
                vSaleBtn.setTextColor(resources.getColor(R.color.colorPrimary))
                mType = 1
                mPageNo = 0
                mLoadingRedDialog.show()
                getQjbSearchList()
            }
            R.id.vPriceBtn ->{
                resetSortBtn()
                // Repeated taps alternate between Type 2 and 3, each with its own arrow icon.
                // Coming from any other sort always starts at 2.
                if (mType == 2){
                    mType = 3
                    vPriceRightIcon.setImageResource(R.mipmap.bhy)
                }else{
                    mType = 2
                    vPriceRightIcon.setImageResource(R.mipmap.bhz)
                }
                vPriceText.setTextColor(resources.getColor(R.color.colorPrimary))
                mPageNo = 0
                mLoadingRedDialog.show()
                getQjbSearchList()
            }
            R.id.vResetBtn ->{
                resetSelect()
            }
            // Closes the drawer when it is open, which applies the filters through onDrawerClosed.
            R.id.vSureBtn ->{
                showDrawerLayout()
            }
        }
    }



    /**
     *  endregion
     */


    /**
     *  region 商品适配器
     */

    class QjbGoodsAdapter(val context: Context, data: List<HomeItem>)
        : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        /**
         * View types 1, 2 and 3. TYPE_V rows carry one QjbGoods, TYPE_H rows carry a list of one
         * or two, and TYPE_CATEGORY rows carry a QjbCategory.
         */
        companion object{
            val TYPE_CATEGORY : Int= 1
            val TYPE_V: Int = TYPE_CATEGORY+1
            val TYPE_H: Int = TYPE_V+1
            private var TYPE_PRODUCER: Int = TYPE_H+1
        }

        init {
            addItemType(TYPE_CATEGORY,R.layout.item_qjb_category_image)
            addItemType(TYPE_V,R.layout.item_qjb_goods_v)
            addItemType(TYPE_H,R.layout.item_qjb_search_goods)
        }

        /**
         * Binds a row according to its type. The ItemData cast must match the type chosen in
         * resetList, or the cast throws.
         */
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when(item.Type){
                TYPE_CATEGORY ->{
                    val category = item.ItemData as QjbCategory
                    if (category.CategoryId!=0){
                        Glide.with(context).load("https://shop.example//qjb/"+category.CategoryImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(helper.getView<ImageView>(R.id.vCategoryImage))
                        Glide.with(context).load("https://shop.example//qjb/"+category.CategoryTVImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(helper.getView<ImageView>(R.id.vCategoryTVImg))
                    }
                }
                TYPE_V ->{
                    val goods = item.ItemData as QjbGoods
                    helper.setText(R.id.vGoodsNameText,goods.GoodsName)
                            .setText(R.id.vGoodsPriceText,goods.PresentPrice.toString()+"积分")
                            .setText(R.id.vOriginPriceText,"零售价："+goods.MarketPrice.toString())
                            .setText(R.id.vBuyCountText,"已兑换："+goods.St_BuyCount.toString())
                            .setText(R.id.vTipsNameText,goods.GiftDiscountId.toString()+"倍兑换")
                    Glide.with(context).load("https://shop.example//qjb/"+goods.GoodsOrigImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(helper.getView<ImageView>(R.id.vGoodsPhoto))
                    // Listeners are set again on every bind, so a recycled view always opens the
                    // goods it currently shows.
                    helper.getView<LinearLayout>(R.id.vGoodsCard).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val intent = Intent(context,QjbGoodsDetailActivity::class.java)
                            intent.putExtra("GoodsId",goods.GoodsId)
                            context.startActivity(intent)
                        }
                    })
                }
                TYPE_H ->{
                    val item = item.ItemData as ArrayList<QjbGoods>
                    val goods = item[0]
                    helper.setText(R.id.vGoodsNameText1,goods.GoodsName)
                            .setText(R.id.vGoodsPriceText1,goods.PresentPrice.toString()+"积分")
                            .setText(R.id.vOriginPriceText1,"零售价："+goods.MarketPrice.toString())
                            .setText(R.id.vBuyCountText1,"已兑换："+goods.St_BuyCount.toString())
                            .setText(R.id.vBeiTipText1,goods.GiftDiscountId.toString()+"倍兑换")
                    Glide.with(context).load("https://shop.example//qjb/"+goods.GoodsOrigImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(helper.getView<ImageView>(R.id.vGoodsPhoto1))
                    helper.getView<CardView>(R.id.vGoodsCard1).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val intent = Intent(context,QjbGoodsDetailActivity::class.java)
                            intent.putExtra("GoodsId",goods.GoodsId)
                            context.startActivity(intent)
                        }
                    })

                    // The second card is always set either visible or invisible, since a recycled
                    // holder may still show a previous pair. INVISIBLE keeps the space the card
                    // occupies.
                    val vGoodsCard2 = helper.getView<CardView>(R.id.vGoodsCard2)
                    if (item.size == 2){
                        val goods2 = item[1]
                        helper.setText(R.id.vGoodsNameText2,goods2.GoodsName)
                                .setText(R.id.vGoodsPriceText2,goods2.PresentPrice.toString()+"积分")
                                .setText(R.id.vOriginPriceText2,"零售价："+goods2.MarketPrice.toString())
                                .setText(R.id.vBuyCountText2,"已兑换："+goods2.St_BuyCount.toString())
                                .setText(R.id.vBeiTipText2,goods2.GiftDiscountId.toString()+"倍兑换")
                        Glide.with(context).load("https://shop.example//qjb/"+goods2.GoodsOrigImg).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(helper.getView<ImageView>(R.id.vGoodsPhoto2))
                        vGoodsCard2.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(p0: View?) {
                                val intent = Intent(context,QjbGoodsDetailActivity::class.java)
                                intent.putExtra("GoodsId",goods2.GoodsId)
                                context.startActivity(intent)
                            }
                        })
                        vGoodsCard2.visibility = View.VISIBLE
                    }else{
                        vGoodsCard2.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }



    /**
     *  endregion
     */



    /**
     *  region 品牌
     */

    class QjbBrandAdapter(val context: Context, val data: List<QjbBrand>):BaseRecyclerAdapter<QjbBrand>(context, data) {
        /**
         * Every brand uses the same button layout, whatever the view type.
         */
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_sort_btn
        }

        /**
         * Applies selected or unselected styling from Pm_SearchSelected on each bind, so the grid
         * reflects the flags after notifyDataSetChanged.
         */
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbBrand) {
            val vText = holder.getTextView(R.id.vText)
            vText!!.text = item.BrandName
            val myKtFun = MyKtFun()
            if (item.Pm_SearchSelected){
                myKtFun.changeSelectBtn(context,vText)
            }else{
                myKtFun.resetSelectBtn(context,vText)
            }
            var vBtnCard = holder.getView<View>(R.id.vBtnCard)
            // Positions 2, 5, 8 and so on end a row of the three-column grid and get no right
            // margin; the others get a 6dp gap converted to pixels.
            if ( (position+1)%3 == 0){
                MyFun.setMargins(vBtnCard,0,0,0,0)
            }else{
                MyFun.setMargins(vBtnCard,0,0,MyComonFunction.dip2px(context,6f),0)
            }
        }

    }


    /**
     *  endregion
     */
}
