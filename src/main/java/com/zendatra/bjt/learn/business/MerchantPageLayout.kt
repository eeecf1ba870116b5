/*
 * A vertical layout that inflates merchant_page_layout and fills its pager once setDatas receives
 * a map of named values. setDatas builds one flat list of multi-type rows: a top row, an optional
 * recommendation row, then each category title followed by that category's goods. It passes that
 * list, plus the category titles alone, to MerchantPageAdapter on vPager and links vSmartTab to
 * the pager. canScrollVertically asks the current page whether it can still scroll up, so setDatas
 * must run before it.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.GoodsCategory
import com.zendatra.bjt.entity.Shop
import kotlinx.android.synthetic.main.merchant_page_layout.view.*

class MerchantPageLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var mPageTitleList: List<String>
    private lateinit var mParentView:ViewGroup
    private lateinit var mCartImage:ImageView
    private lateinit var mShopObj:Shop
    private lateinit var mCartObj:Cart
    private lateinit var pagerAdapter: MerchantPageAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.merchant_page_layout, this)
    }

    // The map must hold each key read below with the matching type; a missing key or wrong type
    // throws at its cast.
    fun setDatas(obj: Any) {
        val mPageDataHashMap = obj as HashMap<String, Any>
        mCartImage=mPageDataHashMap.get("CartImage") as ImageView
        mParentView=mPageDataHashMap.get("ParentView") as ViewGroup
        mPageTitleList = mPageDataHashMap.get("PageTitleList") as List<String>
        mShopObj=mPageDataHashMap.get("ShopObj") as Shop
        mCartObj=mPageDataHashMap.get("CartObj") as Cart
        val GoodsCategoryList=mPageDataHashMap.get("GoodsCategoryList") as List<GoodsCategory>
        val GoodsList=mPageDataHashMap.get("GoodsList") as List<Goods>
        val entities=ArrayList<MultiItemEntity>()
        entities.add(FoodTop())
        // The map needs "GoodsObj" only when TkLiekeActivityId is nonzero, because only then is it
        // read.
        if(mShopObj.TkLiekeActivityId!=0){
            val GoodsObj=mPageDataHashMap.get("GoodsObj") as Goods
            entities.add(FoodRecommend(GoodsObj))
        }
        val FoodTitleList=ArrayList<FoodTitle>()
        // Goods follow their category's title in GoodsList order. With categories [A, B] and goods
        // [b1 in B, a1 in A], the rows are top, title A, a1, title B, b1. Goods matching no
        // category are left out.
        for (category in GoodsCategoryList){
            FoodTitleList.add(FoodTitle(category))
            entities.add(FoodTitle(category))
            for (goods in GoodsList){
                if(goods.GoodsCategoryId==category.GoodsCategoryId){
                    entities.add(FoodContent(goods))
                }
            }
        }
        pagerAdapter = MerchantPageAdapter(context,mShopObj,mPageTitleList,entities,FoodTitleList,mCartObj,mParentView,mCartImage)
        vPager.adapter = pagerAdapter
        vSmartTab.setViewPager(vPager)

    }
    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    // Checks direction -1, which is upward. The current page must implement ScrollableViewProvider
    // or the cast throws.
    fun canScrollVertically():Boolean{
        val item = pagerAdapter.getItem(vPager.currentItem)
        return ((item) as ScrollableViewProvider).getScrollableView().canScrollVertically(-1)
    }

}
