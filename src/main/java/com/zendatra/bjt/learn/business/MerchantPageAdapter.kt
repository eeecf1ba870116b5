package com.zendatra.bjt.learn.business

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Shop

/**
 * The pages behind the merchant tabs, in title order: menu (MerchantFoodLayout), comments
 * (MerchantCommentLayout) and shop information (MerchantInfoLayout). Each page is a view that is
 * built and filled once here and implements ScrollableViewProvider.
 */
class MerchantPageAdapter(
    context: Context,
    shopObj: Shop,
    private val mTitles: List<String>,
    entities: List<MultiItemEntity>,
    foodTitles: List<FoodTitle>,
    cartObj: Cart,
    parentView: ViewGroup,
    cartImage: ImageView
) : PagerAdapter() {

    private val mPages: List<View> = listOf(
        MerchantFoodLayout(context).apply { setData(shopObj, entities, foodTitles, cartObj, parentView, cartImage) },
        MerchantCommentLayout(context).apply { setData(shopObj) },
        MerchantInfoLayout(context).apply { setData(shopObj) }
    )

    init {
        // The comment and information lists come without a layout manager: give them a vertical one.
        for (page in mPages) {
            val rv = (page as ScrollableViewProvider).getScrollableView() as RecyclerView
            if (rv.layoutManager == null) rv.layoutManager = LinearLayoutManager(context)
        }
    }

    fun getItem(position: Int): View {
        return mPages[position]
    }

    override fun getCount(): Int {
        return mPages.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = mPages[position]
        (page.parent as? ViewGroup)?.removeView(page)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (position < mTitles.size) mTitles[position] else ""
    }
}
