/*
 * Binds one search-result row per Goods: the image, the name with the search keyword passed to
 * MyComonFunction.matcherSearchContent, the price, monthly sales, discount details and cart
 * controls. The host must call setKeyword, setAddCartView and setCartObj before rows bind or are
 * tapped, because bindData and its click handlers read those fields directly. The cart count on
 * each row is summed from mCartObj, so a changed cart shows up only after the rows are rebound.
 * Add, reduce, select-format and row clicks are all handed to MyFun or MyKtFun, and a successful
 * add plays the fly-to-cart animation.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog

class SearchGoodsAdapter(context: Context, data: List<Goods>) : BaseRecyclerAdapter<Goods>(context, data) {
    private val context: Context = context

    fun getContext(): Context {
        return context
    }

    private val data: List<Goods> = data

    fun getData(): List<Goods> {
        return data
    }

    private val loadingView: LoadingRedDialog = LoadingRedDialog(context)

    /**
     * Read at bind time, so a new keyword changes only rows bound after setKeyword; it defaults to
     * empty.
     */
    private var mKeyword: String = ""
    fun setKeyword(keyword: String) {
        this.mKeyword = keyword
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_search_goods
    }

    /**
     * Both are lateinit and read only inside click handlers, so a tap on add or select-format
     * before setAddCartView throws UninitializedPropertyAccessException.
     */
    private lateinit var mParentView: ViewGroup
    private lateinit var mCartImage: ImageView

    fun setAddCartView(parentView: ViewGroup, cartImage: ImageView) {
        this.mParentView = parentView
        this.mCartImage = cartImage
    }

    /**
     * Starts as an empty Cart(); the shop state and the counts shown come from whatever object was
     * set last.
     */
    private var mCartObj: Cart = Cart()
    fun setCartObj(cartObj: Cart) {
        this.mCartObj = cartObj
    }

    override fun bindData(helper: RecyclerViewHolder, position: Int, item: Goods) {
        val vReduceCountBtn = helper.getImageView(R.id.vReduceCountBtn)
        val vAddCountBtn = helper.getImageView(R.id.vAddCountBtn)
        val vBuyCountText = helper.getTextView(R.id.vBuyCountText)
        val vNoFormatLayout = helper.getView<View>(R.id.vNoFormatLayout)
        val vFormatLayout = helper.getView<View>(R.id.vFormatLayout)

        val vSelectFormatBtn = helper.getTextView(R.id.vSelectFormatBtn)
        val vGoodsImage = helper.getImageView(R.id.vIcon)
        Glide.with(context).load(item.MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vGoodsImage)
        helper.getTextView(R.id.vNameText).text = MyComonFunction.matcherSearchContent(
            item.Name,
            arrayOf(mKeyword), mContext.resources.getColor(R.color.colorPrimary)
        )
        helper.setText(R.id.vPriceText, "￥" + item.Price)
            .setText(R.id.vDescribeText, item.Describe)
            .setText(R.id.vSellCountText, "月售 ${item.St_MonthCount}")
        val vSaleLayout = helper.getView<View>(R.id.vSaleLayout)
        val vLimitCountText = helper.getTextView(R.id.vLimitCountText)
        val vOriginPriceText = helper.getTextView(R.id.vOriginPriceText)
        // Hidden first because holders are recycled; a row reused from a discounted item would
        // otherwise keep its sale block and struck price.
        vSaleLayout.visibility = View.GONE
        vOriginPriceText.visibility = View.GONE
        if (item.Pm_Sale == 1) { //折扣
            vSaleLayout.visibility = View.VISIBLE
            // Discount is shown as is with the suffix, e.g. 8.5 becomes "8.5折".
            helper.setText(R.id.vDiscountText, item.Discount.toString() + "折")
            vLimitCountText.visibility = View.GONE
            // A LimitCount of 0 hides the limit text, and 3 shows "限3份".
            if (item.LimitCount != 0) {
                vLimitCountText.visibility = View.VISIBLE
                vLimitCountText.text = "限" + item.LimitCount + "份"
            }
            vOriginPriceText.visibility = View.VISIBLE
            vOriginPriceText.text = "￥" + item.OriginPrice
            //添加删除线
            vOriginPriceText.paint.flags = vOriginPriceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // Cart controls appear only when ShopObj.Pm_Close is 1; in every other case both cart
        // layouts are hidden.
        if (mCartObj.ShopObj.Pm_Close == 1) { //营业中 可显示选规格
            var totalCount: Int = 0
            // Adds up every cart line with this GoodsId, so lines holding 2 and 1 of the same
            // goods show 3.
            for (i in 0 until mCartObj.GoodsCartList.size) {
                if (mCartObj.GoodsCartList[i].GoodsId == item.GoodsId) {
                    totalCount += mCartObj.GoodsCartList[i].BuyCount
                }
            }
            vBuyCountText.text = totalCount.toString()
            //增加购物车
            vAddCountBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The animation from vAddCountBtn to mCartImage runs only when MyFun invokes
                    // the callback, not on the tap itself.
                    MyFun.insGoodsCart(
                        mContext, item.GoodsId, 0, "",
                        object : MyFun.OnGoodsCartCallback {
                            override fun callback() {
                                //加入购物车动画
                                AnimUtil.addToCart(
                                    mContext,
                                    mParentView,
                                    mCartImage,
                                    vAddCountBtn
                                )
                            }
                        })
                }
            })
            //减少购物车
            vReduceCountBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // The callback is empty, so the count shown here changes only when the row is
                    // rebound.
                    MyFun.reduceGoodsCart(
                        mContext, item.GoodsId, 0, "",
                        object : MyFun.OnGoodsCartCallback {
                            override fun callback() {

                            }
                        })
                }
            })

            // Goods with neither formats nor attributes get inline plus and minus buttons, and the
            // minus button and count stay hidden while totalCount is 0.
            if (item.Pm_Format == 0 && item.Pm_Attr == 0) { //无规格属性
                vNoFormatLayout.visibility = View.VISIBLE
                vFormatLayout.visibility = View.GONE
                if (totalCount == 0) {
                    vReduceCountBtn.visibility = View.GONE
                    vBuyCountText.visibility = View.GONE
                } else {
                    vReduceCountBtn.visibility = View.VISIBLE
                    vBuyCountText.visibility = View.VISIBLE
                }
            } else {
                vNoFormatLayout.visibility = View.GONE
                vFormatLayout.visibility = View.VISIBLE
                // For goods with formats, the count sits on the select-format button instead and
                // is hidden at 0.
                val vFormatCountText = helper.getTextView(R.id.vFormatCountText)
                vFormatCountText.setText(totalCount.toString())
                if (totalCount == 0) {
                    vFormatCountText.visibility = View.GONE
                } else {
                    vFormatCountText.visibility = View.VISIBLE
                }
                vSelectFormatBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The dialog gets the same mCartObj and views as the inline add path.
                        MyKtFun().showSelectFormatDialog(
                            context, item, mParentView, mCartImage, mCartObj
                        )
                    }
                })

            }
        } else {
            vNoFormatLayout.visibility = View.GONE
            vFormatLayout.visibility = View.GONE
        }

        //商品详情
        val vItemLayout = helper.getView(R.id.vItemLayout) as ConstraintLayout
        vItemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MyKtFun().getGoodsDetail(context, item, mCartObj)
            }
        })
    }
}
