/*
 * Binds goods cards for search results in either a vertical or a horizontal layout, chosen once
 * from the type passed to the constructor. Each card shows the image, the name run through
 * MyComonFunction.matcherSearchContent with the keyword, the price, and an original price that is
 * visible only for sale items. A tap opens MerchantActivity with the goods' ShopId and GoodsId.
 * setKeyWord must run before the first bind, because convert reads the lateinit keyWord.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.my.MyComonFunction

class SearchGoodsListAdapter(context: Context, data: List<Goods>, type: Int)
    : BaseQuickAdapter<Goods, BaseViewHolder>(data) {
    /**
     * TYPE_VERTICAL (1) selects item_goods and TYPE_HORIZONTAL (2) selects item_goods_h.
     */
    companion object {
        val TYPE_VERTICAL = 1
        private var TYPE_GOODS = 3
        val TYPE_HORIZONTAL = 2
    }

    private val context: Context
    fun getContext(): Context {
        return context
    }

    private val type: Int
    fun getType(): Int {
        return type
    }

    /**
     * Uninitialized until setKeyWord, so convert throws UninitializedPropertyAccessException if it
     * binds first.
     */
    private lateinit var keyWord: String
    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }

    /**
     * Any type other than 1 or 2 sets no layout here, and convert then binds only the image and
     * the click.
     */
    init {
        this.context = context
        this.type = type


        if (type == TYPE_VERTICAL) {
            mLayoutResId = R.layout.item_goods
        } else if (type == TYPE_HORIZONTAL) {
            mLayoutResId = R.layout.item_goods_h
        }
    }

    override fun convert(helper: BaseViewHolder, item: Goods) {
        val vGoodsImage = helper.getView(R.id.vGoodsImage) as ImageView
        Glide.with(
            context
        ).load(item.MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank))
            .into(vGoodsImage)
        // Only the vertical card adds monthly sales, so a St_MonthCount of 120 gives "月售120".
        if (type == TYPE_VERTICAL) {
            helper.setText(
                R.id.vGoodsNameText,
                MyComonFunction.matcherSearchContent(
                    item.Name,
                    arrayOf(keyWord),
                    mContext.resources.getColor(R.color.colorText)
                )
            )
                .setText(R.id.vMonthSellCountText, "月售" + item.St_MonthCount)
                .setText(R.id.vGoodsPriceText, "￥" + item.Price)
            val vOriginPriceText = helper.getView(R.id.vOriginPriceText) as TextView
            vOriginPriceText.setText("￥" + item.OriginPrice)
            // Strike-through is always applied, but the view shows only when Pm_Sale is 1; both
            // visibility branches run so recycled cards stay correct.
            vOriginPriceText.paint.flags = vOriginPriceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //添加删除线
            if (item.Pm_Sale == 1) {
                vOriginPriceText.visibility = View.VISIBLE
            } else {
                vOriginPriceText.visibility = View.GONE
            }
        } else if (type == TYPE_HORIZONTAL) {
            helper.setText(
                R.id.vGoodsNameText,
                MyComonFunction.matcherSearchContent(
                    item.Name,
                    arrayOf(keyWord),
                    mContext.resources.getColor(R.color.colorText)
                )
            )
                .setText(R.id.vGoodsPriceText, "￥" + item.Price)
            // Repeats the vertical logic for the horizontal card's original price.
            val vOriginPriceText = helper.getView(R.id.vOriginPriceText) as TextView
            vOriginPriceText.setText("￥" + item.OriginPrice)
            vOriginPriceText.paint.flags = vOriginPriceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //添加删除线
            if (item.Pm_Sale == 1) {
                vOriginPriceText.visibility = View.VISIBLE
            } else {
                vOriginPriceText.visibility = View.GONE
            }
        }

        val vItemLayout = helper.getView(R.id.vItemLayout) as LinearLayout
        // The intent carries only ShopId and GoodsId, and context starts the activity.
        vItemLayout.setOnClickListener {
            val intent = Intent(context, MerchantActivity::class.java)
            intent.putExtra("ShopId", item.ShopId)
            intent.putExtra("GoodsId", item.GoodsId)
            context.startActivity(intent)
        }
    }
}
