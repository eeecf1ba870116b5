/*
 * Inflates the shop-details content view and, once setData gets a map of shop data, builds three
 * fragment pages and wires them into a view pager and a sliding tab strip. The first page gets the
 * goods and category lists, plus a callback. That callback passes fold and expanded queries on to
 * an optional ShopContentBehavior supplied through setShopContentBehavior. getScrollableView and
 * getRootScrollView ask the fragment at the pager's current position for its views. They depend on
 * setData having run first, because the fragment list is lateinit.
 */
package com.zendatra.bjt.shop.ui.shop

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.flyco.tablayout.SlidingTabLayout
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.GoodsCategory
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.shop.ui.shop.adapter.ViewPagerAdapter
import com.zendatra.bjt.shop.widgets.MyViewPager

class ShopContentLayout : ConstraintLayout {
    /**
     * Pages in display order; a fragment's index here is the pager position used by
     * getScrollableView and getRootScrollView.
     */
    private lateinit var mFragmentList: MutableList<Fragment>
    private lateinit var mShopObj: Shop
    private lateinit var mGoodsCategoryList: List<GoodsCategory>
    private lateinit var mGoodsList: List<Goods>
    private lateinit var mPageTitleList: List<String>


    /**
     * Null until setShopContentBehavior is called; until then the menu page's fold does nothing
     * and isExpanded reports false.
     */
    private var mShopContentBehavior: ShopContentBehavior? = null

    constructor(context: Context) : super(context){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_details_content, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_details_content, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_details_content, this)
    }

    fun setData(obj: Any) {
        // Reads only the keys PageTitleList, ShopObj, GoodsCategoryList and GoodsList, and ignores
        // any others. A missing key or a value of another type makes the cast throw.
        val map = obj as HashMap<String, Any>
        mPageTitleList = map.get("PageTitleList") as List<String>
        mShopObj = map.get("ShopObj")as Shop
        mGoodsCategoryList = map.get("GoodsCategoryList") as List<GoodsCategory>
        mGoodsList = map.get("GoodsList") as List<Goods>
        val fragmentList = ArrayList<Fragment>()
        mFragmentList = ArrayList<Fragment>()
        // The callback reads mShopContentBehavior when it is invoked, so a behavior set after
        // setData still takes effect.
        val menuFragment = MenuFragment.getInstance(object: MenuFragment.LayoutExpandControl{
            override fun fold() {
                if(mShopContentBehavior != null){
                    mShopContentBehavior!!.fold()
                }
            }
            override fun isExpanded(): Boolean {
                if(mShopContentBehavior != null){
                    return mShopContentBehavior!!.isExpanded()
                }
                return false
            }
        })
        menuFragment.setData(mGoodsList,mGoodsCategoryList,null,null,null)
        mFragmentList.add(menuFragment)
        val evaluateFragment = EvaluateFragment.getInstance()
        mFragmentList.add(evaluateFragment)
        val shopFragment = ShopFragment.getInstance()
        mFragmentList.add(shopFragment)
        // The host context must be an AppCompatActivity, because the pager's fragments are managed
        // by that activity's support fragment manager.
        val mAdapter = context.let { ViewPagerAdapter((it as AppCompatActivity).getSupportFragmentManager(), mFragmentList) }
        val vpMain: MyViewPager = findViewById(R.id.vp_main)
        vpMain.setAdapter(mAdapter)
        // The limit equals the page count (three), so the pager keeps every page alive instead of
        // recreating pages on swipe.
        vpMain.setOffscreenPageLimit(mFragmentList.size)
        val tabLayout: SlidingTabLayout = findViewById(R.id.tab_layout)
        // Titles pair with pages by position, so the title list must have one entry per fragment
        // in the same order.
        tabLayout.setViewPager(vpMain,mPageTitleList.toTypedArray())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * The current page must implement ScrollableViewProvider and return a non-null view, otherwise
     * the cast or the !! throws.
     */
    fun getScrollableView():View{
        val vpMain: MyViewPager = findViewById(R.id.vp_main)
        val listener =  mFragmentList.get(vpMain.getCurrentItem()) as ScrollableViewProvider
        return listener.getScrollableView()!!
    }

    fun getRootScrollView():View{
        val vpMain: MyViewPager = findViewById(R.id.vp_main)
        val listener =  mFragmentList.get(vpMain.getCurrentItem()) as ScrollableViewProvider
        return listener.getRootScrollView()!!
    }

    fun  setShopContentBehavior(shopContentBehavior: ShopContentBehavior){ mShopContentBehavior = shopContentBehavior }


}
