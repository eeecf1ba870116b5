/*
 * The init block registers one layout per type constant. convert picks the binding by the holder's
 * view type and casts the item to the class that type carries; the TYPE_TOP row reads only
 * mShopObj. Goods rows go through bindGoods, which resets the discount views and works out the
 * quantity in the cart from mCartObj. It also wires the add, reduce, format and detail clicks to
 * MyFun and MyKtFun, and the add animation is given mParentView, mCartImage and the tapped button.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun

/**
 * The food list of the merchant menu page: the shop notice on top, the activity goods, then each
 * category title followed by its goods. The cart is read, never replaced, so counts follow it
 * after notifyDataSetChanged.
 */
class FoodAdapter(
    val context: Context,
    data: List<MultiItemEntity>,
    private val mShopObj: Shop,
    private val mCartObj: Cart,
    private val mParentView: ViewGroup,
    private val mCartImage: ImageView
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        const val TYPE_TOP = 1
        const val TYPE_RECOMMEND = 2
        const val TYPE_TITLE = 3
        const val TYPE_CONTENT = 4
        const val TYPE_CONTENT_IMAGE = 5
    }

    init {
        addItemType(TYPE_TOP, R.layout.merchant_food_list_top)
        addItemType(TYPE_RECOMMEND, R.layout.merchant_food_list_recommend)
        addItemType(TYPE_TITLE, R.layout.merchant_food_list_title)
        addItemType(TYPE_CONTENT, R.layout.merchant_food_list_content)
        addItemType(TYPE_CONTENT_IMAGE, R.layout.merchant_food_list_image)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Type and class must agree: a TYPE_TITLE row holding anything but a FoodTitle fails the
        // cast.
        when (helper.itemViewType) {
            TYPE_TOP -> {
                // A null or empty notice shows a fixed greeting instead of the prefixed notice.
                val announce = mShopObj.Announce ?: ""
                helper.setText(R.id.vAnnounceText, if (announce == "") "欢迎光临本店" else "公告：$announce")
            }
            TYPE_RECOMMEND -> {
                val goods = (item as FoodRecommend).goods
                // The row holds one goods, so the list has one cell and a click at position 0
                // opens that goods' detail with the cart.
                val cells = mutableListOf(FoodContent(goods))
                val cellAdapter = FoodRecommendCellAdapter(cells)
                cellAdapter.setOnItemClickListener { _, _, position ->
                    MyKtFun().getGoodsDetail(context, cells[position].goods, mCartObj)
                }
                val rv = helper.getView<RecyclerView>(R.id.vRecommendRv)
                // A new layout manager and adapter are set on every bind, so a recycled row never
                // keeps the previous row's cell.
                rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rv.adapter = cellAdapter
            }
            TYPE_TITLE -> {
                val category = (item as FoodTitle).goodsCategory
                helper.setText(R.id.vTitle, category.Name)
                    .setText(R.id.vDesc, category.Describe ?: "")
            }
            TYPE_CONTENT -> bindGoods(helper, (item as FoodContent).goods)
            TYPE_CONTENT_IMAGE -> helper.setImageUrl(R.id.vImage, (item as FoodCover).url)
        }
    }

    private fun bindGoods(helper: BaseViewHolder, goods: Goods) {
        helper.setText(R.id.vName, goods.Name)
            .setText(R.id.vDesc, goods.Describe ?: "")
            .setText(R.id.vSell, "月售" + goods.St_MonthCount)
            .setText(R.id.vPrice, "￥" + goods.Price)
            .setImageUrl(R.id.vMainImage, goods.MainImage)

        val vDiscountLayout = helper.getView<LinearLayout>(R.id.vDiscountLayout)
        val vOriginPriceText = helper.getView<TextView>(R.id.vOriginPriceText)
        // Hidden first because rows are recycled: a discounted goods bound earlier would otherwise
        // leave its discount views showing.
        vDiscountLayout.visibility = View.GONE
        vOriginPriceText.visibility = View.GONE
        if (goods.Pm_Sale == 1) {
            vDiscountLayout.visibility = View.VISIBLE
            helper.setText(R.id.vSaleText, "${goods.Discount}折")
            val vLimitCountText = helper.getView<TextView>(R.id.vLimitCountText)
            // The limit text shows only for a nonzero LimitCount, e.g. 2 gives 限2份.
            vLimitCountText.visibility = if (goods.LimitCount != 0) View.VISIBLE else View.GONE
            vLimitCountText.text = "限${goods.LimitCount}份"
            vOriginPriceText.visibility = View.VISIBLE
            vOriginPriceText.text = "￥" + goods.OriginPrice
            // The strike-through flag is added and never removed, so it stays on a recycled view,
            // but that view is hidden whenever Pm_Sale is not 1.
            vOriginPriceText.paint.flags = vOriginPriceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        val vSelectCountLayout = helper.getView<LinearLayout>(R.id.vSelectCountLayout)
        val vSelectFormatLayout = helper.getView<RelativeLayout>(R.id.vSelectFormatLayout)
        // Quantity controls show only when the cart's shop has Pm_Close equal to 1; this reads
        // mCartObj.ShopObj, not mShopObj.
        if (mCartObj.ShopObj.Pm_Close != 1) {
            vSelectCountLayout.visibility = View.GONE
            vSelectFormatLayout.visibility = View.GONE
        } else {
            // Sums BuyCount over every cart line with this GoodsId, e.g. lines of 2 and 1 give 3.
            var count = 0
            for (cart in mCartObj.GoodsCartList) {
                if (cart.GoodsId == goods.GoodsId) count += cart.BuyCount
            }
            // Goods with Pm_Format and Pm_Attr both 0 get plus and minus buttons; any other goods
            // gets a button that opens the format dialog instead.
            if (goods.Pm_Format == 0 && goods.Pm_Attr == 0) {
                vSelectCountLayout.visibility = View.VISIBLE
                vSelectFormatLayout.visibility = View.GONE
                val vGoodsAdd = helper.getView<ImageView>(R.id.vGoodsAdd)
                val vGoodsReduce = helper.getView<ImageView>(R.id.vGoodsReduce)
                val vGoodsCount = helper.getView<TextView>(R.id.vGoodsCount)
                vGoodsCount.text = count.toString()
                vGoodsCount.visibility = if (count == 0) View.GONE else View.VISIBLE
                // The minus button shows exactly when the count is nonzero, like the count text.
                vGoodsReduce.visibility = vGoodsCount.visibility
                vGoodsAdd.setOnClickListener {
                    // The animation runs only inside the insGoodsCart callback, and the click
                    // itself does not change the count shown here.
                    MyFun.insGoodsCart(context, goods.GoodsId, 0, "") {
                        AnimUtil.addToCart(context, mParentView, mCartImage, vGoodsAdd)
                    }
                }
                vGoodsReduce.setOnClickListener {
                    // The reduce callback is empty, so nothing on screen changes at the moment of
                    // the click.
                    MyFun.reduceGoodsCart(context, goods.GoodsId, 0, "") {}
                }
            } else {
                vSelectCountLayout.visibility = View.GONE
                vSelectFormatLayout.visibility = View.VISIBLE
                val vBuyCount = helper.getView<TextView>(R.id.vBuyCount)
                vBuyCount.text = count.toString()
                vBuyCount.visibility = if (count == 0) View.GONE else View.VISIBLE
                helper.getView<TextView>(R.id.vGetFormatBtn).setOnClickListener {
                    MyKtFun().showSelectFormatDialog(context, goods, mParentView, mCartImage, mCartObj)
                }
            }
        }

        // The row layout opens the goods detail, passing the same cart.
        helper.getView<View>(R.id.vGoodsLayout).setOnClickListener {
            MyKtFun().getGoodsDetail(context, goods, mCartObj)
        }
    }
}
