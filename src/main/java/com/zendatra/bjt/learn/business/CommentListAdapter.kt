/*
 * Renders a shop's comment page as a multi-type list: a score header, a row of comment-filter
 * tabs, and single comments with photos, images, reply and ordered goods. Each HomeItem's view
 * type selects both the layout registered in init and the branch in convert, which casts ItemData
 * to Shop or ShopComment to match. mCommentType only decides which tab is highlighted. A tab tap
 * posts SHOP_COMMENT_UPD with the tab's tag, and the highlight changes only when rows are bound
 * again after setCommentType.
 */
package com.zendatra.bjt.learn.business

import am.widget.wraplayout.WrapLayout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.entity.ShopComment
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.GridSpacingItemDecoration

class CommentListAdapter(val context: Context,
                         data: List<HomeItem>)
    : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

    /**
     * Index of the highlighted filter tab, matched against child positions of
     * vSelectCommentTypeLayout; the default 0 highlights the first tab.
     */
    private var mCommentType=0

    companion object {
        val TYPE_TITLE = 1
        val TYPE_SELECT = 2
        private var TYPE_PRODUCER = 4
        val TYPE_COMMENT_ITEM = 3
    }

    /**
     * These ids must equal the item types reported by the HomeItem entries, or no layout is found
     * for them.
     */
    init {
        this.addItemType(TYPE_TITLE, R.layout.item_comment_top)
        this.addItemType(TYPE_SELECT, R.layout.item_comment_select)
        this.addItemType(TYPE_COMMENT_ITEM, R.layout.item_comment_list)
    }

    /**
     * Only stores the index and issues no notify, so visible rows keep their old colors until
     * rebound.
     */
    fun setCommentType(vCommentType:Int){
        mCommentType=vCommentType
    }
    override fun convert(helper: BaseViewHolder, item: HomeItem) {
        when (helper.itemViewType) {
            TYPE_TITLE -> {
                // The header item's ItemData must be a Shop, otherwise the cast throws
                // ClassCastException.
                val shop=item.ItemData as Shop
                helper.setText(R.id.vShopScoreText
                    ,shop.Core.toString())
                    .setText(R.id.vWeiCoreText
                        ,shop.WeiCore.toString())
                    .setText(R.id.vBaoCoreText
                        ,shop.BaoCore.toString())
                // RatingBar takes the Float scores directly, while the text views above need them
                // as strings.
                val vWeiCoreBar=helper.getView<RatingBar>(R.id.vWeiCoreBar)
                vWeiCoreBar.rating=shop.WeiCore
                val vBaoCoreBar=helper.getView<RatingBar>(R.id.vBaoCoreBar)
                vBaoCoreBar.rating=shop.BaoCore
            }
            TYPE_SELECT -> {
                val shop=item.ItemData as Shop
                helper.setText(R.id.vCommentCountText
                    ,shop.AllCommentCount.toString())
                    .setText(R.id.vGoodCommentText
                        ,shop.GoodCommentCount.toString())
                    .setText(R.id.vMidCommentText
                        ,shop.MidCommentCount.toString())
                    .setText(R.id.vBadCommentText
                        ,shop.BadCommentCount.toString())
                    .setText(R.id.vHasImageCommentText
                        ,shop.HadImageCommentCount.toString())
                // Every child must be a LinearLayout whose children are all TextViews, or the
                // casts throw; with mCommentType 2, the third tab is colored colorPrimary and all
                // others colorText.
                val v=helper.getView<LinearLayout>(R.id.vSelectCommentTypeLayout)
                var count=v.childCount
                for(i in 0..count-1){
                    var layout=v.getChildAt(i) as LinearLayout
                    if(mCommentType==i){
                        var n=layout.childCount
                        for(j in 0..n-1){
                            var tv=layout.getChildAt(j) as TextView
                            tv.setTextColor(context.getResources().getColor(R.color.colorPrimary))
                        }
                    }else{
                        var n=layout.childCount
                        for(j in 0..n-1){
                            var tv=layout.getChildAt(j) as TextView
                            tv.setTextColor(context.getResources().getColor(R.color.colorText))
                        }
                    }

                    // The tag, not i, is what gets posted, so tags must follow the child order for
                    // the highlight to match the tap; a missing or non-numeric tag throws
                    // NumberFormatException on tap.
                    layout.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            shop.postEvent(Bus.SHOP_COMMENT_UPD, layout.tag.toString().toInt())
                        }
                    })
                }
            }
            TYPE_COMMENT_ITEM->{
                val comment=item.ItemData as ShopComment
                val ivPhoto=helper.getView<ImageView>(R.id.vUserPhoto)
                Glide.with(this.context)
                .load(comment.UserPhoto)
                    .apply(RequestOptions()
                        .placeholder(R.mipmap.img_blank))
                    .into(ivPhoto)
                helper.setText(R.id.vUserName,comment.UserName)
                    .setText(R.id.vAddTime,comment.AddTime)
                    .setText(R.id.vCommentText,comment.ShopComment)
                    .setText(R.id.vReplyComment,"商家回复："+comment.ReplyContent)

                //星级
                val vScoreBar=helper.getView<RatingBar>(R.id.vScoreBar)
                vScoreBar.rating=comment.ManCore
                //图片多宫格
                val recyclerView=helper.getView<RecyclerView>(R.id.recyclerView)
                // Setting GONE when a comment has no images keeps a recycled row from showing the
                // previous comment's grid.
                if(comment.ImageList.size>0) {
                    recyclerView.visibility=View.VISIBLE
                    val adapter = CommentImageAdapter(context, comment.ImageList,
                        comment.ShopComment)
                    recyclerView.adapter = adapter
                    recyclerView.layoutManager = GridLayoutManager(context, 3)
                    // Drops the decoration added on an earlier bind, since otherwise each rebind
                    // would stack another spacing and widen the gaps.
                    if (recyclerView.getItemDecorationCount() > 0)
                        recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0))
                    // A 10dp gap converted to pixels for the three-column grid.
                    var spacingInPixels = MyComonFunction.dip2px(context, 10f)
                    recyclerView.addItemDecoration(
                        GridSpacingItemDecoration(3,spacingInPixels,false))
                    // Lets the outer list handle the scroll instead of the inner grid scrolling on
                    // its own.
                    recyclerView.isNestedScrollingEnabled=false
                }else{
                    recyclerView.visibility=View.GONE

                }
                val vReplyCommentTV=helper.getView<TextView>(R.id.vReplyComment)
                // Only a Pm_Reply of exactly 1 shows the reply; any other value hides it.
                if(comment.Pm_Reply==1){
                    vReplyCommentTV.visibility=View.VISIBLE
                    vReplyCommentTV.setText("商家回复："+comment.ReplyContent)
                }else{
                    vReplyCommentTV.visibility=View.GONE
                }
                //购买菜品
                val vGoodsWL=helper.getView<WrapLayout>(R.id.vGoodsWL)
                // Holders are reused, so old goods views are cleared first or earlier comments'
                // goods would pile up.
                vGoodsWL.removeAllViews()
                // For an empty OrderGoodsList the range 0..-1 is empty and nothing is added.
                for(i in 0..comment.OrderGoodsList.size-1){
                    var iv=LayoutInflater.from(this.context)
                        .inflate(R.layout.item_order_goods, null)
                    val vGoodsName=iv.findViewById<TextView>(R.id.vGoodsName)
                    vGoodsName.setText(comment.OrderGoodsList.get(i).GoodsName)
                    vGoodsWL.addView(iv)
                }
            }
        }
    }
}
