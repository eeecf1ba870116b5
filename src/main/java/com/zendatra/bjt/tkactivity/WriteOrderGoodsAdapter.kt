/*
 * Binds one GoodsCart to each row of the order-writing list: image, name, count, total, an
 * optional format/attribute line, and a struck-through original total. BaseQuickAdapter inflates
 * rows from the layout id set in init and calls convert for each row.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.GoodsCart

class WriteOrderGoodsAdapter(val context: Context,data:List<GoodsCart>)
    : BaseQuickAdapter<GoodsCart, BaseViewHolder>(data) {
     init {
        // The base adapter is built from data only, so the row layout id is assigned here for it
        // to inflate.
        mLayoutResId=R.layout.item_write_order_goods
     }


    override fun convert(helper: BaseViewHolder, item: GoodsCart) {
        Glide.with(context).load(item.MainImage).into(helper.getView<ImageView>(R.id.vIv))
        helper.setText(R.id.vGoodsNameText, item.GoodsName).setText(
            R.id.vGoodsCountText,
            "x" + item.BuyCount
        ).setText(R.id.vGoodsPriceText, "￥" + item.SumPrice)
        val vFormatText = helper.getView<TextView>(R.id.vFormatText)
        // The line is hidden only when both names are empty strings.
        if (item.GoodsAttrNames == "" && item.GoodsFormatName == "") {
            vFormatText.visibility = View.GONE
        } else {
            vFormatText.visibility = View.VISIBLE
            if (item?.GoodsFormatName != "") {
                // A format name and attributes are joined with a plus sign, e.g. "Red" and "L"
                // show as "Red+L".
                vFormatText.text = item.GoodsFormatName + "+" + item.GoodsAttrNames
            } else {
                vFormatText.text = item.GoodsAttrNames
            }
        }

        val vOriginPriceText = helper.getView<TextView>(R.id.vOriginPriceText)
        // Computes the undiscounted total per row, e.g. OriginPrice 10 with BuyCount 3 shows
        // "￥30".
        vOriginPriceText.text = "￥" + item.OriginPrice * item.BuyCount
        // The struck-through original total appears only when the paid sum differs from
        // OriginPriceSum; the flag is OR'd in so other paint flags are kept.
        if (item.SumPrice != item.OriginPriceSum) {
            vOriginPriceText.visibility = View.VISIBLE
            val paint = vOriginPriceText.paint
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            vOriginPriceText.visibility = View.GONE
        }
    }

}
