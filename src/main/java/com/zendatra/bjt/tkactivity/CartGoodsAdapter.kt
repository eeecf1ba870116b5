/*
 * Binds each GoodsCart into one cart row: Glide loads the main image, and name, count and total
 * price are filled in. The edit flag from setEdit is shared by all rows but read only in convert,
 * so rows already bound keep their checkbox state until they are bound again. Every optional view
 * is set to shown or hidden on each bind, because a reused holder keeps whatever the previous item
 * left on it.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.GoodsCart

class CartGoodsAdapter(val context: Context, data: List<GoodsCart>) :
    BaseQuickAdapter<GoodsCart, BaseViewHolder>(data) {
    private var mPm_Edit: Boolean = false

    init {
        mLayoutResId = (R.layout.item_user_cart_goods)
    }

    fun setEdit(Pm_Edit: Boolean) {
        mPm_Edit = Pm_Edit
    }

    override fun convert(helper: BaseViewHolder, item: GoodsCart) {

        Glide.with(context)
            .load(item.MainImage)
            .into(helper.getView<ImageView>(R.id.iv_item_order_goods))

        helper.setText(R.id.tv_item_order_name, item.GoodsName)
            .setText(R.id.tv_sum, "x" + item.BuyCount)
            .setText(R.id.tvPriceText, "￥" + item.SumPrice)

        val FormatText = helper.getView<TextView>(R.id.vFormatText)

        // Hidden only when both strings are empty. For example, format "Red" with attrs "L" gives
        // the prefix plus "Red+L", empty format with attrs "L" gives the prefix plus "L", and
        // format "Red" with empty attrs stays plain "Red" without the prefix.
        if (item.GoodsAttrNames.equals("") && item.GoodsFormatName.equals("")) {
            FormatText.visibility = View.GONE
        } else {
            FormatText.visibility = View.VISIBLE
            FormatText.text = "" + item.GoodsFormatName
            if (item.GoodsAttrNames.equals("") == false) {
                if (FormatText.text.toString().equals("") == false) {
                    FormatText.text =
                        "规格:" + FormatText.text.toString() + "+" + item.GoodsAttrNames
                } else {
                    FormatText.text = "规格:" + item.GoodsAttrNames
                }
            }
        }

        val OriginText = helper.getView<TextView>(R.id.vOriginText)
        if (item.OriginPriceSum != item.SumPrice) {
            OriginText.visibility = View.VISIBLE
            OriginText.text = "￥" + item.OriginPriceSum
            // The strike flag is OR-ed in so the paint's other flags stay set.
            val costPaint = OriginText.paint
            costPaint.flags = costPaint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            OriginText.visibility = View.GONE
        }

        val GoodsCheckBox = helper.getView<CheckBox>(R.id.vGoodsCheckBox)
        if (mPm_Edit) {
            GoodsCheckBox.visibility = View.VISIBLE
        } else {
            GoodsCheckBox.visibility = View.GONE
        }
        // Set on every bind, even while the box is hidden, so each item's selection survives
        // leaving edit mode.
        GoodsCheckBox.isChecked = item.isCheck

        val GoodsLayer = helper.getView<View>(R.id.vGoodsLayer)
        val GoodsTipLayout = helper.getView<RelativeLayout>(R.id.vGoodsTipLayout)
        // 0 hides the overlay and tip, and any other value shows both.
        if (item.Pm_XiaJia == 0) {
            GoodsLayer.visibility = View.GONE
            GoodsTipLayout.visibility = View.GONE
        } else {
            GoodsLayer.visibility = View.VISIBLE
            GoodsTipLayout.visibility = View.VISIBLE
        }
    }

}
