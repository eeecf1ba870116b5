/*
 * Shows an estate home screen that fills a banner, a paged grid of shortcuts and a row of article
 * tabs from a single Volley POST reply. Views are bound in onCreateView. onLazyInitView then
 * registers for EventBus events, creates the empty tab lists and adapter, sends the first request
 * and attaches listeners, in that order. getHome is the one method that sends the request:
 * pull-to-refresh, bus events 7 and 40 and, once a user id is set, the refresh and check buttons
 * all reach it. Its reply handler picks which of the no-bind, check or refresh layouts to show
 * from the returned error code, while scrolling the app bar fades the top area and swaps in a
 * search bar.
 */
package com.zendatra.bjt.test.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.adapter.BannerImageAdapter
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.adapter.TabLayoutAdapter
import com.zendatra.bjt.entity.ArticleCategory
import com.zendatra.bjt.entity.CycleImage
import com.zendatra.bjt.entity.Estate
import com.zendatra.bjt.entity.Shortcut
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.DensityUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.tkactivity.SearchActivity
import com.zendatra.bjt.tkactivity.SelectAddressActivity
import com.zendatra.bjt.ui.Banner
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.wyactivity.EstateArticleActivity
import com.zendatra.bjt.wyactivity.EstateEditActivity
import com.zendatra.bjt.wyactivity.EstateFeedbackActivity
import com.zendatra.bjt.wyactivity.EstatePayActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.indicator.RoundLinesIndicator
import com.youth.banner.transformer.AlphaPageTransformer
import com.zhouwei.indicatorview.CircleIndicatorView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

import kotlin.math.abs

/**
 * View references are bound in initialView; each lateinit field throws if read before onCreateView
 * has run, so listeners and getHome rely on that order.
 */
class EstateFragment : BaseMainFragment(), View.OnClickListener {
    private lateinit var vRefreshTip: TextView
    private lateinit var vBindBtn: Button
    private lateinit var vCheckBtn: Button
    private lateinit var vTabLayout: TabLayout
    private lateinit var vAppBar: AppBarLayout
    private lateinit var vTopBg: View
    private lateinit var vSearchBtn2: RelativeLayout
    lateinit var vLoadLayout: RelativeLayout
    lateinit var vRefreshBtn: LinearLayout
    lateinit var vCheckLayout: LinearLayout
    lateinit var vNoBindLayout: LinearLayout
    private lateinit var vCoordinator: CoordinatorLayout
    private lateinit var vToolbarLayout: CollapsingToolbarLayout
    lateinit var vAddressBtn: TextView
    private lateinit var vSearchBtn: RelativeLayout
    private lateinit var vSearchLayout: RelativeLayout
    lateinit var vRefreshLayout: SmartRefreshLayout
    lateinit var vHomeBanner: Banner<*, *>
    lateinit var vIndicator: RoundLinesIndicator
    lateinit var vScViewPager: ViewPager
    lateinit var vScIndicatorView: CircleIndicatorView
    private lateinit var vToolbar1: Toolbar
    private lateinit var vToolbar2: RelativeLayout
    lateinit var vArticleVp: ViewPager
    lateinit var mArticlePagerAdapter: TabLayoutAdapter
    /**
     * Tab titles, filled in step with myFragmentList so index i of both lists describes the same
     * tab; both stay empty until the first successful getHome.
     */
    lateinit var mTabList: ArrayList<String>
    lateinit var myFragmentList: ArrayList<ArticleFragment>
    lateinit var mLoadingRedDialog: LoadingRedDialog


    companion object {
        @JvmStatic
        fun newInstance(): EstateFragment {
            val args = Bundle()
            val fragment = EstateFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_estate, container, false)
        // Only binds views here; the request, bus registration and listeners are set up later in
        // onLazyInitView.
        initView(view)
        return view
    }

    private fun initView(view: View) {
        mLoadingRedDialog = LoadingRedDialog(activity)
        initialView(view)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Lets onEventMainThread receive BusEvent posts; onDestroy removes this registration.
        EventBus.getDefault().register(this)
        // initData runs first, so the first request is sent before any click or refresh listener
        // is attached.
        initData()
        initEvent()
    }

    /**
     * Mirrors whether vSearchLayout is visible, so the offset listener changes visibility only
     * when the state flips; starting false means the first offset past dis shows the search
     * layout.
     */
    private var isSearchLayoutShow: Boolean = false

    private fun initialView(v: View) {
        vTopBg = v.findViewById(R.id.vTopBg)
        vAddressBtn = v.findViewById(R.id.vAddressBtn)
        vSearchBtn2 = v.findViewById(R.id.vSearchBtn2)
        vSearchBtn = v.findViewById(R.id.vSearchBtn)
        vHomeBanner = v.findViewById(R.id.vHomeBanner)
        vIndicator = v.findViewById(R.id.vIndicator)
        vScViewPager = v.findViewById(R.id.vScViewPager)
        vScIndicatorView = v.findViewById(R.id.vScIndicatorView)
        vToolbar1 = v.findViewById(R.id.vToolbar1)
        // Pads by the status bar height so the toolbar content sits below it; vToolbar2 and
        // vSearchLayout get the same padding.
        vToolbar1.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
        vToolbar2 = v.findViewById(R.id.vToolbar2)
        vToolbar2.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
        vTabLayout = v.findViewById(R.id.vTabLayout)
        vArticleVp = v.findViewById(R.id.vArticleVp)
        // Linked before any adapter exists; initData sets vArticleVp's adapter afterwards.
        vTabLayout.setupWithViewPager(vArticleVp)
        vCheckLayout = v.findViewById(R.id.vCheckLayout)
        vCheckBtn = v.findViewById(R.id.vCheckBtn)
        vCoordinator = v.findViewById(R.id.vCoordinator)
        vToolbarLayout = v.findViewById(R.id.vToolbarLayout)
        vAppBar = v.findViewById(R.id.vAppBar)
        vRefreshLayout = v.findViewById(R.id.vRefreshLayout)
        vBindBtn = v.findViewById(R.id.vBindBtn)
        vSearchLayout = v.findViewById(R.id.vSearchLayout)
        vSearchLayout.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
        vRefreshBtn = v.findViewById(R.id.vRefreshBtn)
        vRefreshTip = v.findViewById(R.id.vRefreshTip)
        vLoadLayout = v.findViewById(R.id.vLoadLayout)
        vNoBindLayout = v.findViewById(R.id.vNoBindLayout)

    }

    /**
     * Creates the tab and fragment lists empty and gives them to the TabLayoutAdapter; getHome
     * later fills these same list objects and calls notifyDataSetChanged, so reassigning them
     * afterwards would leave the adapter holding the old lists.
     */
    fun initData() {
        mTabList = ArrayList()
        myFragmentList = ArrayList()
        mArticlePagerAdapter = TabLayoutAdapter(childFragmentManager, myFragmentList, mTabList)
        vArticleVp.adapter = mArticlePagerAdapter

        // Sends the first request, or asks for login when there is no user id.
        refreshHomeMsg()
    }

    private fun initEvent() {
        vRefreshBtn.setOnClickListener(this)
        vNoBindLayout.setOnClickListener(this)
        vBindBtn.setOnClickListener(this)
        vCheckBtn.setOnClickListener(this)
        vAddressBtn.setOnClickListener(this)
        vSearchBtn2.setOnClickListener(this)
        vSearchBtn.setOnClickListener(this)

        //刷新跟下拉刷新
        vRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh calls getHome directly, without the loading layout refreshHomeMsg
            // shows; every getHome outcome calls finishRefresh.
            getHome()
        }

        vAppBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                // dis is what dip2px returns for 56; both the fade and the search-bar switch are
                // measured against it.
                val dis = MyComonFunction.dip2px(context, 56f)
                //移动百分比
                val ratio = abs(verticalOffset).toFloat() / dis.toFloat()
                //移动到当前位置
                val curPos = -layout.y

                // curPos is how far the app bar has moved up. Within 0..dis the search layout is
                // hidden and beyond it shown; for example, with dis 168 and the bar moved 200, the
                // search layout appears.
                if (curPos in 0f..dis.toFloat()) {
                    //小于黑色区域的时候，隐藏搜索框
                    if (isSearchLayoutShow) {
                        vSearchLayout.visibility = View.GONE
                        isSearchLayoutShow = false
                    }
                } else {
                    //大于黑色区域的时候，显示搜索框
                    if (!isSearchLayoutShow) {
                        vSearchLayout.visibility = View.VISIBLE
                        isSearchLayoutShow = true
                    }

                }
                // Past 56dp the ratio exceeds 1 and alpha is set to zero.
                if (ratio <= 1) {
                    // Example: with dis 168 and verticalOffset -84, ratio is 0.5 and both views
                    // draw at half opacity; at offset 0 they are fully opaque.
                    vTopBg.setAlpha(1 - ratio)
                    vToolbar2.setAlpha(1 - ratio)
                } else {
                    vTopBg.setAlpha(0f)
                    vToolbar2.setAlpha(0f)
                }
            }
        })
    }

    //用来存储商家分类信息
    class HomeViewHolder {
        lateinit var imageView: ImageView
    }

    /**
     * Sends the home request and rebuilds the banner, shortcut pages and article tabs from the
     * reply; every path, including the no-user return, finishes the pull-to-refresh and hides the
     * load layout.
     */
    private fun getHome() {
        //参数
        val map: MutableMap<String, String> = java.util.HashMap()
        map["c"] = "Estate"
        map["a"] = "getHome"
        map["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(map)
        Log.i("hjk_log", url)
        // With no user id no request is sent and the refresh button is shown with a login prompt;
        // the URL above is still built and logged first.
        if (MyApplication.mUserId == 0) {
            vRefreshLayout.finishRefresh()
            MyFun.hideLoadLayout(vLoadLayout)
            vNoBindLayout.visibility = View.GONE
            vCheckLayout.visibility = View.GONE
            vRefreshBtn.visibility = View.VISIBLE
            vRefreshTip.text = "请先登录"
            return
        }
        // No JSON body is sent; the parameter map reaches the server only through the url from
        // getUrl.
        val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            url, null,
            Response.Listener<JSONObject> { response ->
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                MyFun.hideLoadLayout(vLoadLayout)
                // All three state layouts are hidden first; the error code below shows at most one
                // of them again.
                vRefreshBtn.visibility = View.GONE
                vNoBindLayout.visibility = View.GONE
                vCheckLayout.visibility = View.GONE
                //返回的error值
                try {
                    // error arrives as a string and is parsed to Int. getString throws
                    // JSONException for a missing key, which the catch below handles.
                    val error = response.getString("error").toInt()
                    //错误名字
                    response.getString("errorname")
                    // Zero renders the content; 10002 shows vNoBindLayout, 10003 shows
                    // vCheckLayout, and any other code shows the refresh button.
                    if (error == 0) {
                        val shortcuts: List<Shortcut>
                        //获取主页信息
                        val estate: Estate =
                            GsonUtils.fromJson(response.getString("EstateObj"), Estate::class.java)
                        //显示所在的小区
                        vAddressBtn.text = estate.Name + "(" + estate.Area + ")"
                        //轮播图
                        val cycleImage: List<CycleImage> =
                            GsonUtils.fromJson(
                                response.getString("CycleImageList"),
                                object : TypeToken<List<CycleImage>>() {}.type
                            )

                        //创建一个存储图片url的列表
                        val imgList: ArrayList<String> = ArrayList()
                        for (i in cycleImage.indices) {
                            imgList.add(cycleImage[i].CycleImage)
                        }
                        val myAdapter: BannerImageAdapter =
                            BannerImageAdapter(imgList)
                        // The CircleIndicator set here is replaced two lines down by vIndicator,
                        // passed with false so it stays in the layout instead of being added into
                        // the banner.
                        vHomeBanner.setIndicator(CircleIndicator(mContext))
                        vHomeBanner.setAdapter(myAdapter)
                        vHomeBanner.setIndicator(vIndicator, false)
                        vHomeBanner.setIndicatorSelectedWidth(DensityUtil.dip2px(mContext, 10f))
                        //设置滑动时长
                        vHomeBanner.setScrollTime(200)
                        vHomeBanner.setBannerGalleryEffect(28, 28, 8)
                        vHomeBanner.addPageTransformer(AlphaPageTransformer());
                        //取出快捷选择列表
                        shortcuts = GsonUtils.fromJson(
                            response.getString("ShortcutList"),
                            object : TypeToken<List<Shortcut>>() {}.type
                        )

                        // Example: 10 shortcuts at 8 per page give pageCount 2, with page 0
                        // showing items 0..7 and page 1 items 8..9; an empty list gives 0 pages
                        // and an empty pager.
                        val count = shortcuts.size

                        //每页显示个数
                        val dataCount = 8

                        //页数
                        val pageCount = Math.ceil(count * 1.0 / dataCount).toInt()

                        val viewList = java.util.ArrayList<View>()

                        for (i in 0 until pageCount) {
                            // Each page is its own RecyclerView in a 4-column grid, so a full page
                            // of 8 fills two rows.
                            val rv: RecyclerView =
                                LayoutInflater.from(context)
                                    .inflate(R.layout.item_category_rv, vScViewPager, false) as RecyclerView
                            val manager: GridLayoutManager = GridLayoutManager(context, 4)

                            rv.setLayoutManager(manager)
                            //快捷选择列表的适配器
                            val adapter: HomeShortcutAdapter = HomeShortcutAdapter(
                                mContext,
                                shortcuts, i, dataCount
                            )
                            // Each adapter receives the whole shortcut list plus its page number i
                            // and maps local positions to global ones itself.
                            rv.setAdapter(adapter)
                            viewList.add(rv)

                            // Branches on the shortcut's index in the full list: 0
                            // opens payment, 1 the estate detail page, 3 feedback, anything else
                            // shows a not-yet-available message.
                            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                                override fun onItemClick(view: View?, position: Int) {
                                    // Example: the first item on the second page has position 0
                                    // and i 1, giving global index 0 + 1 * 8 = 8, which goes to
                                    // the else branch; each listener captures its own loop value
                                    // of i.
                                    when(position + i * dataCount){
                                        0->{
                                            val intent = Intent(context, EstatePayActivity::class.java)
                                            mContext.startActivity(intent)
                                        }
                                        1->{
                                            val intent = Intent(context, WebActivity::class.java)
                                            // The page URL embeds MyApplication.mUserId, read at
                                            // click time.
                                            intent.putExtra("LoadUrl", "https://service.example//take/index.php?c=Estate&a=getEstateDetailPage&z=[UserId={{${MyApplication.mUserId}}}]")
                                            startActivity(intent)
                                        }
                                        3->{
                                            val intent = Intent(context, EstateFeedbackActivity::class.java)
                                            mContext.startActivity(intent)
                                        }
                                        else->{
                                            Toast.makeText(mContext, "正在开发中，敬请期待", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            })
                        }

                        //设置快捷选择页面
                        vScViewPager.setAdapter(HomeCategoryViewPagerAdapter(mContext, viewList))
                        // With exactly one page the indicator is hidden; zero or several pages
                        // leave it visible.
                        vScIndicatorView.setUpWithViewPager(vScViewPager)
                        //如果只有1页就隐藏指示器
                        if (pageCount == 1) vScIndicatorView.setVisibility(View.GONE) else {
                            vScIndicatorView.setVisibility(View.VISIBLE)
                            vScIndicatorView.setUpWithViewPager(vScViewPager)
                        }
                        //设置ViewPage的高度
                        if (shortcuts.size <= 4) {
                            // Up to 4 shortcuts fit one grid row, so the pager is 80dp tall; more
                            // items get 150dp for two rows.
                            val layoutParams: ViewGroup.LayoutParams = vScViewPager.getLayoutParams()
                            layoutParams.height = MyComonFunction.dip2px(mContext, 80f)
                            vScViewPager.setLayoutParams(layoutParams)
                        } else {
                            val layoutParams: ViewGroup.LayoutParams = vScViewPager.getLayoutParams()
                            layoutParams.height = MyComonFunction.dip2px(mContext, 150f)
                            vScViewPager.setLayoutParams(layoutParams)
                        }
                        val articleCategoryList: List<ArticleCategory> =
                            GsonUtils.fromJson(
                                response.getString("EstateArticleCategoryList"),
                                object : TypeToken<List<ArticleCategory>>() {}.type
                            )
                        //创建ViewPager需要的fragment
                        if (myFragmentList.isEmpty()) {
                            // Tabs are built only while no article fragments exist. Later
                            // successful replies keep the first set of tabs and only call
                            // refreshList on each fragment, so the category list is parsed but not
                            // applied then.
                            mTabList.clear()
                            for (i in articleCategoryList.indices) {
                                mTabList.add(articleCategoryList[i].Name)
                                // Each tab fragment learns its category through the
                                // ArticleCategoryId argument.
                                val fragment: ArticleFragment = ArticleFragment()
                                val bundle: Bundle = Bundle()
                                //把变量传过去
                                bundle.putInt("ArticleCategoryId", articleCategoryList[i].ArticleCategoryId)
                                //给fragment设置参数
                                fragment.arguments = bundle
                                myFragmentList.add(fragment)
                            }
                            mArticlePagerAdapter.notifyDataSetChanged()
                            // Keeps every tab's fragment alive off screen, so switching tabs does
                            // not recreate them.
                            vArticleVp.setOffscreenPageLimit(mTabList.size)
                        } else {
                            for (i in myFragmentList.indices) {
                                myFragmentList[i].refreshList()
                            }
                        }
                    } else if (error == 10002) {
                        //没有绑定小区
                        vNoBindLayout.visibility = View.VISIBLE
                    } else if (error == 10003) {
                        vCheckLayout.visibility = View.VISIBLE
                    } else {
                        vRefreshBtn.visibility = View.VISIBLE
                    }
                } catch (e: JSONException) {
                    // A malformed reply ends here with all three state layouts hidden and the load
                    // layout gone.
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
            mLoadingRedDialog.dismiss()
            // On a network failure or timeout the refresh button is shown, so the user can retry
            // through refreshHomeMsg.
            vRefreshLayout.finishRefresh()
            MyFun.hideLoadLayout(vLoadLayout)
            vRefreshBtn.visibility = View.VISIBLE
            Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        // Volley waits 20000 ms per attempt and retries once; the backoff multiplier of 1.0 keeps
        // the retry's timeout the same.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(
            20000,
            1, 1.0f
        ))
        // Volley delivers both listeners on the main thread, which lets them update views
        // directly.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    /**
     * Shows one page of the shared shortcut list. pageNo selects the page and pageCount is the
     * number of items per page (getHome passes 8), so adapter position p maps to data[p + pageNo *
     * pageCount].
     */
    class HomeShortcutAdapter(val context: Context, val data: List<Shortcut>, val pageNo: Int, val pageCount: Int) : BaseRecyclerAdapter<Shortcut>(context, data) {

        override fun getItemCount(): Int {
            // Example with 10 items and pageCount 8: page 0 fails 10 <= 8 and gets 8 items, and
            // page 1 passes 10 <= 16 and gets 10 - 8 = 2.
            return if (data.size <= (pageNo + 1) * pageCount) {
                data.size - (pageNo * pageCount)
            } else {
                pageCount
            }
        }

        override fun getItemId(position: Int): Long {
            // Ids are global list indexes, so they stay distinct across pages.
            return (position + pageNo * pageCount).toLong()
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: Shortcut) {
            // Reads from data with the page offset applied instead of using the item argument.
            val shortcut: Shortcut = data[position + pageNo * pageCount]
            val imageView: ImageView = holder.getView(R.id.vCategoryImage) as ImageView
            // Glide shows img_blank until the shortcut image has loaded.
            Glide.with(context).load(shortcut.ShortcutImage)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(imageView)
            holder.setText(R.id.vCategoryName, shortcut.ShortcutName)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_home_category_item_1
        }
    }

    /**
     * Serves the prebuilt page views. instantiateItem attaches the view at position and returns it
     * as the page key, and isViewFromObject matches by identity. destroyItem must detach a view
     * before it is added again, since a view can have only one parent.
     */
    class HomeCategoryViewPagerAdapter(val context: Context, val viewList: List<View>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            //删除当前位置的条目
            container.removeView(viewList[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])
            return viewList[position]
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }

    /**
     * Opens a screen chosen by the clicked view's id and ignores other ids; for vGoodsCard, obj
     * must be an Int shop id or the cast throws ClassCastException.
     */
    class HomeOnItemClickListener : View.OnClickListener {
        val context: Context
        val obj: Any

        constructor(context: Context, obj: Any) {
            this.context = context
            this.obj = obj
        }

        override fun onClick(v: View?) {
            when (v?.getId()) {
                R.id.vAddressBtn -> {
                    val intent = Intent(context, SelectAddressActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vSearchBtn -> {
                    val intent = Intent(context, SearchActivity::class.java)
                    context.startActivity(intent)
                }
                R.id.vGoodsCard -> {
                    val intent = Intent(context, MerchantActivity::class.java)
                    intent.putExtra("ShopId", obj as Int)
                    context.startActivity(intent)
                }
            }
        }

    }

    /**
     * Event codes 7 and 40 reload through getHome without showing the loading layout; other codes
     * are ignored.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        val eventCode: Int = event.act
        when (eventCode) {
            7, 40 -> {
                getHome()
            }
        }
    }

    /**
     * Serves the first load and the refresh and check buttons. With no user id it calls
     * MyFun.getLogin and sends nothing; otherwise it hides the state layouts and shows the load
     * layout, which getHome hides again on every outcome.
     */
    private fun refreshHomeMsg() {
        if (MyApplication.mUserId == 0) {
            MyFun.getLogin(mContext)
            return
        }
        vRefreshBtn.visibility = View.GONE
        vNoBindLayout.visibility = View.GONE
        vCheckLayout.visibility = View.GONE
        MyFun.showLoadLayout(vLoadLayout)
        getHome()
    }

    /**
     * Handles clicks for the views registered in initEvent; vNoBindLayout is registered but has no
     * case, so its clicks reach the empty else.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vSearchBtn2, R.id.vSearchBtn -> {
                val intent = Intent(mContext, EstateArticleActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.vBindBtn -> startActivity(Intent(mContext, EstateEditActivity::class.java))
            // The address label opens the same estate detail page as the shortcut at global index
            // 1.
            R.id.vAddressBtn -> {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("LoadUrl", "https://service.example//take/index.php?c=Estate&a=getEstateDetailPage&z=[UserId={{${MyApplication.mUserId}}}]")
                startActivity(intent)
            }
            R.id.vRefreshBtn, R.id.vCheckBtn -> {
                Log.i("hjk_log", "点击了")
                refreshHomeMsg()
            }
            else->{
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the EventBus registration made in onLazyInitView.
        EventBus.getDefault().unregister(this)
    }
}
