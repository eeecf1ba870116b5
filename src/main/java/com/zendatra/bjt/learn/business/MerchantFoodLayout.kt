/*
 * Adds an image-loading helper for BaseViewHolder and a two-pane menu view whose category column
 * and food list stay in sync through the shared companion field mCurrentGoodsCategoryId. setData
 * must run first: it fills the entity and title lists, then wires the click handler, the scroll
 * listener and both adapters to them. Click, scroll and cart updates all read those lists.
 * EventBus registration follows window attachment, so cart events redraw only while the view is on
 * screen.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.load
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Returns the holder itself so the call chains like the library's own setters.
 */
fun BaseViewHolder.setImageUrl(viewId: Int, imageUrl: String): BaseViewHolder {
    getView<ImageView>(viewId).load(imageUrl)
    return this
}

/**
 * The menu page of the merchant pager: categories on the left (SideAdapter), the food list on
 * the right (FoodAdapter). A category tap scrolls the list to its title; scrolling the list
 * moves the highlight. Cart changes (Bus.FOOT_CONTENT_UPD) redraw both lists.
 */
class MerchantFoodLayout(context: Context) : FrameLayout(context), ScrollableViewProvider {

    /**
     * Lives in the companion, so every instance reads and overwrites the same value.
     */
    companion object {
        /** Category whose title is at the top of the food list; SideAdapter highlights it. */
        var mCurrentGoodsCategoryId = 0
    }

    private val vSideRv: RecyclerView
    private val vFoodRv: RecyclerView
    /**
     * Also passed to FoodAdapter, so indexes here are food list adapter positions; it mixes
     * FoodTitle rows with other rows.
     */
    private val mEntities = ArrayList<MultiItemEntity>()
    private val mTitles = ArrayList<FoodTitle>()
    private var mSideAdapter: SideAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.merchant_food_layout, this)
        vSideRv = findViewById(R.id.vSideRv)
        vFoodRv = findViewById(R.id.vFoodRv)
        vSideRv.layoutManager = LinearLayoutManager(context)
        vFoodRv.layoutManager = LinearLayoutManager(context)
    }

    override fun getScrollableView(): View {
        return vFoodRv
    }

    /**
     * Refills both lists in place and builds new adapters on every call. The current category
     * resets to the first title, or 0 when there are none.
     */
    fun setData(shopObj: Shop, entities: List<MultiItemEntity>, titles: List<FoodTitle>,
                cartObj: Cart, parentView: ViewGroup, cartImage: ImageView) {
        mEntities.clear()
        mEntities.addAll(entities)
        mTitles.clear()
        mTitles.addAll(titles)
        mCurrentGoodsCategoryId = if (mTitles.isEmpty()) 0 else mTitles[0].goodsCategory.GoodsCategoryId

        val sideAdapter = SideAdapter(context, mTitles, vSideRv)
        sideAdapter.setCartObj(cartObj)
        // The position indexes mTitles, so the side list rows must follow the order of titles.
        sideAdapter.setOnItemClickListener { _, _, position ->
            mCurrentGoodsCategoryId = mTitles[position].goodsCategory.GoodsCategoryId
            val index = titleIndex(mCurrentGoodsCategoryId)
            // Index is -1 when no FoodTitle in mEntities has that category; the list then stays
            // put, but the highlight still moves.
            if (index >= 0) {
                (vFoodRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
            }
            sideAdapter.setSelectedPosition(position)
        }
        mSideAdapter = sideAdapter
        vSideRv.adapter = sideAdapter
        vFoodRv.adapter = FoodAdapter(context, mEntities, shopObj, cartObj, parentView, cartImage)

        // Repeated setData calls would otherwise stack listeners, each holding an older side
        // adapter.
        vFoodRv.clearOnScrollListeners()
        vFoodRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // An empty list gives -1, which categoryAt turns into 0, so the next check returns
                // early.
                val first = (vFoodRv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val categoryId = categoryAt(first)
                // Leaving early on an unchanged id skips reselecting on every scrolled pixel.
                // After a tap the tapped title sits on top, its id already matches, and nothing is
                // redone.
                if (categoryId == 0 || categoryId == mCurrentGoodsCategoryId) return
                mCurrentGoodsCategoryId = categoryId
                for (i in mTitles.indices) {
                    if (mTitles[i].goodsCategory.GoodsCategoryId == categoryId) {
                        sideAdapter.setSelectedPosition(i)
                        break
                    }
                }
            }
        })
    }

    /**
     * Linear scan that returns the first matching title.
     */
    private fun titleIndex(categoryId: Int): Int {
        for (i in mEntities.indices) {
            val e = mEntities[i]
            if (e is FoodTitle && e.goodsCategory.GoodsCategoryId == categoryId) return i
        }
        return -1
    }

    /** Category of the row at position: the nearest title at or above it, 0 above all titles. */
    private fun categoryAt(position: Int): Int {
        // Example: for rows [Title 5, food, food, Title 7, food], position 2 walks back to row 0
        // and gives 5, while position 4 gives 7.
        var i = position
        while (i >= 0 && i < mEntities.size) {
            val e = mEntities[i]
            if (e is FoodTitle) return e.goodsCategory.GoodsCategoryId
            i--
        }
        return 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws if an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        if (event.act == Bus.FOOT_CONTENT_UPD) {
            // Full redraws, so both lists re-read the cart state they were given.
            vFoodRv.adapter?.notifyDataSetChanged()
            mSideAdapter?.notifyDataSetChanged()
        }
    }
}
