/*
 * Binds search-result shops into list rows, filling in the name, distance, score, sales, delivery
 * time, minimum order, rating bar, logo, promotion badges, cart count and open/closed label. Each
 * row also holds a nested RecyclerView of that shop's goods. The keyword and display mode from the
 * two setters are read on every bind, so set them before rows are bound. In vertical mode only the
 * first two goods show until the expand button switches to the full list. Horizontal mode shows
 * every good in one sideways row.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.my.MyComonFunction

class SearchShopListAdapter(val context: Context, data: List<Shop>) : BaseQuickAdapter<Shop, BaseViewHolder>(data) {

    /**
     * This is lateinit, so convert throws UninitializedPropertyAccessException if setKeyWord has
     * not been called first. Every nested goods adapter receives the same keyword.
     */
    private lateinit var keyWord:String

    /**
     * Any value other than TYPE_VERTICAL or TYPE_HORIZONTAL skips the goods-list setup, so a
     * recycled row keeps its earlier layout manager and adapter.
     */
    private var mShowGoodsType: Int = SearchGoodsListAdapter.TYPE_VERTICAL

    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }
    fun setShowGoodsType(showGoodsType: Int) {
        mShowGoodsType = showGoodsType
    }
    override fun convert(helper: BaseViewHolder, item: Shop) {
        // The name goes through MyComonFunction.matcherSearchContent with a one-element keyword
        // array and the colorText resource colour.
        helper.getView<TextView>(R.id.vShopNameText).text = MyComonFunction.matcherSearchContent(item.Name,
            arrayOf(keyWord), mContext.resources.getColor(R.color.colorText))
        helper.setText(R.id.vShopKmText, item.Distance.toString() + "km")
            .setText(R.id.vShopScoreText, item.St_Score.toString())
            .setText(R.id.vMonthSellCountText, "月售" + item.St_SellCount.toString())
            .setText(R.id.vPeiSongTimeText, item.PeiSongTime.toString() + "分钟")
            .setText(R.id.vQidongJiaText, "起送￥" + item.QiSongPrice.toString())
        val shopStar = helper.getView<RatingBar>(R.id.vScoreBar)
        shopStar.rating = item.St_Score
        Glide.with(context).load(item.Photo).apply(RequestOptions()).into(helper.getView<ImageView>(R.id.vShopLogoIcon))
        val jianListLayout = helper.getView<LinearLayout>(R.id.vManJianLayout)
        // Rows are recycled, so visibility is set in both branches; otherwise a badge from a
        // previously bound shop would stay visible. The check reads ManJian, but the text shown
        // comes from ManJianTip.
        if (item.ManJian == "") {
            jianListLayout.visibility = View.GONE
        } else {
            jianListLayout.visibility = View.VISIBLE
            val tv = helper.getView<TextView>(R.id.vManJanText)
            tv.text = item.ManJianTip
        }

        val newUserJian = helper.getView<LinearLayout>(R.id.vNewUserJianLayout)
        // The comparison is an exact 0.0 check, so any nonzero amount, negative included, shows
        // the banner.
        if (item.NewUserPrice==0.0) {
            newUserJian.visibility = View.GONE
        } else {
            newUserJian.visibility = View.VISIBLE
            helper.setText(R.id.vSouText, "新用户下单立减" + item.NewUserPrice.toString() + "元")
        }

        val cartBuyCount = helper.getView<TextView>(R.id.vBuyCartNumText)
        cartBuyCount.text = item.BuyCartCount.toString()
        // The text is set before the visibility check, so a hidden view still holds "0".
        if (item.BuyCartCount==0) {
            cartBuyCount.visibility = View.GONE
        } else {
            cartBuyCount.visibility = View.VISIBLE
        }

        val closedText = helper.getView<TextView>(R.id.vYinYeText)

        // The label is hidden only when Pm_Close equals 1; every other value shows it.
        if (item.Pm_Close==1) {
            closedText.visibility = View.GONE
        } else {
            closedText.visibility = View.VISIBLE
        }

        val recy = helper.getView<RecyclerView>(R.id.vShopGoodsRecy)
        val expandBtn = helper.getView<LinearLayout>(R.id.vExpandBtm)
        val expandText = helper.getView<TextView>(R.id.vExpandText)
        val expandIcon = helper.getView<ImageView>(R.id.vExpandIcon)
        val searchGoodsAdapter: SearchGoodsListAdapter
        val manager = LinearLayoutManager(context)
        if (mShowGoodsType == SearchGoodsListAdapter.TYPE_VERTICAL) {
            manager.orientation = LinearLayout.VERTICAL
            recy.layoutManager = manager
            recy.isNestedScrollingEnabled = false
            if (item.GoodsList.size < 1) {
                Log.i("hjk_log", item.GoodsList.size.toString())
                expandBtn.visibility = View.GONE
                // Clearing the adapter stops a recycled row from showing goods that belong to
                // another shop.
                recy.adapter = null
            } else {
                if (item.GoodsList.size>2) {
                    expandBtn.visibility = View.VISIBLE
                    // The count excludes the two goods already shown. For example, 5 goods gives
                    // "查看其他3个商品".
                    expandText.text = "查看其他" + (item.GoodsList.size - 2) + "个商品"
                    expandIcon.setImageResource(R.mipmap.av5)
                } else {
                    expandBtn.visibility = View.GONE
                }
                // Toggles between the first two goods and the full list
                expandBtn.setOnClickListener {
                    // The expanded flag lives on the Shop item, and each click builds a new
                    // adapter instead of changing the current one.
                    if (item.Pm_ExpandGoods) {
                        item.Pm_ExpandGoods = false
                        // The button is visible only when there are more than two goods, so this
                        // size guard just keeps subList from going out of bounds.
                        val adapter = SearchGoodsListAdapter(context, item.GoodsList.subList(0, if (item.GoodsList.size >= 2) 2 else item.GoodsList.size), mShowGoodsType)
                        adapter.setKeyWord(keyWord)
                        recy.adapter = adapter
                        expandText.text = "查看其他" + (item.GoodsList.size - 2) + "个商品"
                        expandIcon.setImageResource(R.mipmap.av5)
                    } else {
                        item.Pm_ExpandGoods = true
                        val adapter = SearchGoodsListAdapter(context, item.GoodsList, mShowGoodsType)
                        adapter.setKeyWord(keyWord)
                        recy.adapter = adapter
                        expandText.text = "收起"
                        expandIcon.setImageResource(R.mipmap.av6)
                    }
                    // The adapter was assigned just above, so it is never null here.
                    recy.adapter!!.notifyDataSetChanged()
                }
                // Every bind resets the row to collapsed, so a row that scrolls off screen and
                // back shows two goods again.
                item.Pm_ExpandGoods = false
                searchGoodsAdapter = SearchGoodsListAdapter(context, item.GoodsList.subList(0, if (item.GoodsList.size >= 2) 2 else item.GoodsList.size), mShowGoodsType)
                searchGoodsAdapter.setKeyWord(keyWord)
                recy.adapter = searchGoodsAdapter
            }
        } else if (mShowGoodsType == SearchGoodsListAdapter.TYPE_HORIZONTAL) {
            expandBtn.visibility = View.GONE
            manager.orientation = LinearLayout.HORIZONTAL
            recy.layoutManager = manager
            // Horizontal mode always passes the full list and hides the expand button, so there is
            // nothing to toggle.
            searchGoodsAdapter = SearchGoodsListAdapter(context, item.GoodsList, mShowGoodsType)
            searchGoodsAdapter.setKeyWord(keyWord)
            recy.adapter = searchGoodsAdapter
        }
    }

    /**
     * 配置item的布局文件
     */
    init {
        // This is the row layout that every BaseViewHolder view lookup in convert resolves
        // against.
        mLayoutResId = R.layout.item_shop
    }


}
