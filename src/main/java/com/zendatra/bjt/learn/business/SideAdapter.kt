/*
 * Drives the category sidebar of the merchant food list: each row shows a category name,
 * highlights it when its id matches MerchantFoodLayout.mCurrentGoodsCategoryId, and shows how many
 * cart items fall in that category. setSelectedPosition records the position, scrolls the sidebar
 * RecyclerView via moveToMiddle and redraws every row.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.GoodsCategory

class SideAdapter(
    val context: Context,
    data: List<FoodTitle>,
    //需要父holder的RecycleView对象，改类是处理 子Item点击事件对父View产生影响
    val rv: RecyclerView
) : BaseQuickAdapter<FoodTitle, BaseViewHolder>(data) {

    init {
        mLayoutResId = R.layout.merchant_food_list_side
    }


    //当前选中的位置
    private var selectedPosition=0;
    private var listener: LeftListener? = null
    //这是默认是空的
    private var mCartObj = Cart()


    /**
     * Replaces the cart used for counts but does not redraw; rows update on the next bind.
     */
    fun setCartObj(cartObj: Cart) {
        this.mCartObj = cartObj
    }

    override fun convert(helper: BaseViewHolder, item: FoodTitle) {
        var goodsCategory: GoodsCategory = item.goodsCategory


        //通过适配器将单个内容进行展示
        var title = helper.getView<TextView>(R.id.vTitle)
        title.text = goodsCategory.Name
        // Highlighting follows the shared category id, not selectedPosition.
        if (goodsCategory.GoodsCategoryId == MerchantFoodLayout.mCurrentGoodsCategoryId) {
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            title.setTextColor(context.resources.getColor(R.color.colorBlackText))
            title.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            title.setTextSize(14f)
        } else {
            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            title.setTextColor(context.resources.getColor(R.color.colorBlack))
            title.setBackgroundColor(context.resources.getColor(R.color.bgSlide))
            title.setTextSize(13f)
        }


        //处理购买的数量
        //查询当前分区的购买数量
        var buyCount = 0
        //购物车列表
        for (n in 0 until mCartObj.GoodsCartList.size) {
            // Sums BuyCount over every cart entry in this category, so two entries with 2 and 3
            // show 5.
            if (mCartObj.GoodsCartList[n].GoodsCategoryId == goodsCategory.GoodsCategoryId) {
                buyCount += mCartObj.GoodsCartList[n].BuyCount
            }
        }
        var buyCountText = helper.getView<TextView>(R.id.vBuyCountText)
        // Zero hides the badge entirely rather than showing 0.
        if (buyCount == 0) {
            buyCountText.setVisibility(View.GONE)
        } else {
            buyCountText.setVisibility(View.VISIBLE)
            buyCountText.setText("${buyCount}")
        }
    }


    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition

        //调用移到中间的函数
        moveToMiddle(selectedPosition)

        //刷新适配器
        notifyDataSetChanged()
    }

    // 设置点击监听
    fun setItemClickListener(listener: LeftListener) {
        this.listener = listener
    }


    /**
     * 要点：RecyclerView的移动，即对应的item在顶部或者可视范围内
     */
    fun moveToMiddle(position: Int) {
        val firstItem =
            (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastItem =
            (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()


        // Example: visible rows 3 to 9 give middle 6; position 2 gives move 4.
        val middle = (firstItem + lastItem) / 2
        var move = position - middle
        //取与中间位置的距离
        if (move < 0) {
            move = -move
        }
        // If the distance is at least the number of attached children there is no child to
        // measure, so it jumps straight to position.
        if (move >= rv.childCount) {
            rv.scrollToPosition(position)
        } else if (position < middle) {
            //如果向前移动
            val child1 = rv.getChildAt(move)
            rv.scrollBy(0, -child1.top)
        } else {
            val child = rv.getChildAt(move)
            rv.scrollBy(0, child.top)
        }
    }

    interface LeftListener {
        fun onItemClick(position: Int)
    }
}
