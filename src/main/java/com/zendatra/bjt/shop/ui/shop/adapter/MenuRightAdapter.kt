/*
 * Binds a list of Goods into product cards. Each row shows price, name, description, monthly sales
 * and the main image. When Pm_Sale is 1 it adds a discount badge and a struck-through original
 * price, and its cart controls depend on the shop's Pm_Close flag and on whether the goods has
 * formats or attributes. Views are looked up with findViewById on every bind, and every listener
 * captures the goods object bound at that moment. Cart clicks go to MyFun, while format selection
 * and the detail view go through a new MyKtFun instance.
 */
package com.zendatra.bjt.shop.ui.shop.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun

/**
 * data is stored as passed, so changes to the list must be followed by the adapter's notify calls
 * to reach the screen.
 */
class MenuRightAdapter(
    val context: Context,
    private val data: MutableList<Goods>
) : RecyclerView.Adapter<MenuRightAdapter.ViewHolder>() {
    /**
     * Inflating with the parent but without attaching gives the row the parent's layout params and
     * leaves attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.merchant_food_list_content, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Holders are recycled, so each visibility that one goods can change is set again on every
     * bind, or a row would keep the state of the goods shown before it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goodsObj = data[position]
        val vGoodsReduce = holder.itemView.findViewById<ImageView>(R.id.vGoodsReduce)
        val vGoodsAdd = holder.itemView.findViewById<ImageView>(R.id.vGoodsAdd)
        val vGoodsCount = holder.itemView.findViewById<TextView>(R.id.vGoodsCount)
        val vSelectCountLayout = holder.itemView.findViewById<LinearLayout>(R.id.vSelectCountLayout)
        val vSelectFormatLayout =
            holder.itemView.findViewById<RelativeLayout>(R.id.vSelectFormatLayout)
        val vGetFormatBtn = holder.itemView.findViewById<TextView>(R.id.vGetFormatBtn)
        val vOriginPriceText = holder.itemView.findViewById<TextView>(R.id.vOriginPriceText)

        // The price is shown as the yuan sign followed by the value's string form.
        holder.itemView.findViewById<TextView>(R.id.vPrice).text = "￥" + goodsObj.Price
        // vName is given the name, vDesc the description and vSell the month's sales.
        holder.itemView.findViewById<TextView>(R.id.vName).text = goodsObj.Name
        holder.itemView.findViewById<TextView>(R.id.vDesc).text = goodsObj.Describe
        holder.itemView.findViewById<TextView>(R.id.vSell).text = "月售" + goodsObj.St_MonthCount
        // Glide replaces any earlier request on this recycled ImageView, so an old image does not
        // land on the new row.
        Glide.with(context).load(goodsObj.MainImage).into(holder.itemView.findViewById<ImageView>(R.id.vMainImage))


        val vDiscountLayout = holder.itemView.findViewById<LinearLayout>(R.id.vDiscountLayout)
        // The badge and original price start hidden and are shown only for Pm_Sale == 1.
        vDiscountLayout.visibility = View.GONE
        vOriginPriceText.visibility = View.GONE
        if (goodsObj.Pm_Sale == 1) {
            vDiscountLayout.visibility = View.VISIBLE
            val vSaleText = holder.itemView.findViewById<TextView>(R.id.vSaleText)
            // The Discount value is followed by a fixed suffix character.
            vSaleText.text = "${goodsObj.Discount}\u6298"
            val vLimitCountText = holder.itemView.findViewById<TextView>(R.id.vLimitCountText)
            vLimitCountText.visibility = View.GONE
            // A LimitCount of 0 means no limit text is shown.
            if (goodsObj.LimitCount != 0) {
                vLimitCountText.visibility = View.VISIBLE
                vLimitCountText.text = "限${goodsObj.LimitCount}份"
            }
            vOriginPriceText.visibility = View.VISIBLE
            vOriginPriceText.text = "￥" + goodsObj.OriginPrice
            val paint = vOriginPriceText.paint
            // Strike-through is added to the paint's existing flags.
            // The flag stays on the recycled view, which is only visible on sale items.
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }


        // Cart controls appear only when ShopObj.Pm_Close equals 1, and any other value hides both
        // control layouts.
        if (goodsObj.ShopObj.Pm_Close == 1) {
            // The count text is always reset to 0 here and is not read from any cart state.
            vGoodsCount.text = 0.toString()
            vGoodsAdd.setOnClickListener {
                // The callbacks passed here are empty, so a click does not change this row's count
                // or minus button.
                MyFun.insGoodsCart(context, goodsObj.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
                    override fun callback() {}
                })
            }
            vGoodsReduce.setOnClickListener {
                MyFun.reduceGoodsCart(context, goodsObj.GoodsId, 0, "", object : MyFun.OnGoodsCartCallback {
                    override fun callback() {}
                })
            }
            // Only goods with both Pm_Format and Pm_Attr at 0 get the plain add button, and any
            // nonzero flag switches to the format button.
            if (goodsObj.Pm_Format == 0 && goodsObj.Pm_Attr == 0) {
                //不存在规格选择
                // 显示手动选择数量的UI
                vSelectCountLayout.visibility = View.VISIBLE
                vSelectFormatLayout.visibility = View.GONE
                vGoodsReduce.visibility = View.GONE //默认隐藏-号
                vGoodsCount.visibility = View.GONE //默认隐藏购物车数量
            } else {
                //存在规格选择
                //显示获取规格UI
                vSelectCountLayout.visibility = View.GONE
                vSelectFormatLayout.visibility = View.VISIBLE
                val vBuyCount = holder.itemView.findViewById<TextView>(R.id.vBuyCount)
                vBuyCount.text = 0.toString()
                vBuyCount.visibility = View.GONE
                vGetFormatBtn.setOnClickListener {
                    // The dialog receives the bound goods and null for its three remaining
                    // arguments.
                    MyKtFun().showSelectFormatDialog(context,goodsObj,null,null,null)
                }
            }
        } else {
            vSelectCountLayout.visibility = View.GONE
            vSelectFormatLayout.visibility = View.GONE
        }

        val vGoodsLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.vGoodsLayout)
        // A click anywhere on the card opens the detail for the goods bound at that time.
        vGoodsLayout.setOnClickListener {
            MyKtFun().getGoodsDetail(context, goodsObj, null)
        }
    }

    /**
     * The holder caches no child views, which is why onBindViewHolder looks each one up again.
     */
    class ViewHolder (view:View) : RecyclerView.ViewHolder(view)
}
