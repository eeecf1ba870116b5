/*
 * Binds the rows of a multi-type home list. Each HomeItem carries a row type that the base adapter
 * maps to a layout registered in init, and convert branches on that type to cast ItemData to the
 * shape that row expects and fill its views. Single rows host nested horizontal lists, a banner
 * and a pile layout, and Glide loads every image behind a blank placeholder. Search rows are made
 * to span the full width both when the adapter attaches and whenever such a row's view attaches.
 * Types with no branch in convert, such as the two area-tip types, are inflated but left unbound.
 */
package com.zendatra.bjt.tkfragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil
import com.stone.pile.libs.PileLayout

class HomeListAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

    companion object {
        val TYPE_TITLE = 1          //标题
        val TYPE_SEARCH = 2         //搜索
        val TYPE_AREA_TIP =3        //区域提示
        val TYPE_ZF_AREA_TIP=4      //区域提示
        val TYPE_HOT_SHOP = 5       //热门店铺
        val TYPE_CYCLE_IMAGE = 6    //轮播图
        val TYPE_CYCLE_CONCERN = 7  //堆叠商品
        val TYPE_SHORTCUT = 8       //分类
        val TYPE_ACTIVITY_ITEM = 9  //活动商品
        val TYPE_ACTIVITY_IMAGE = 10 //活动标识
        private var TYPE_PRODUCER=11        //商家
    }

    private var mHomeLoadFinish: Boolean = false

    /**
     * Each registered type needs a layout here before rows of that type are bound. The two
     * area-tip types share one layout, so they look the same and differ only by type number.
     */
    init {
        addItemType(TYPE_TITLE, R.layout.item_home_title)
        addItemType(TYPE_SEARCH, R.layout.item_home_search)
        addItemType(TYPE_AREA_TIP, R.layout.item_area_tip)
        addItemType(TYPE_ZF_AREA_TIP, R.layout.item_area_tip)
        addItemType(TYPE_HOT_SHOP, R.layout.item_home_hot_shop)
        addItemType(TYPE_CYCLE_IMAGE, R.layout.item_home_cycle_image)
        addItemType(TYPE_CYCLE_CONCERN, R.layout.item_createveviewpager)
        addItemType(TYPE_SHORTCUT, R.layout.item_home_category)
        addItemType(TYPE_ACTIVITY_ITEM, R.layout.item_home_activity)
        addItemType(TYPE_ACTIVITY_IMAGE, R.layout.item_home_image)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only TYPE_SEARCH is given full span here. Every other row keeps the layout manager's
        // normal span.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, TYPE_SEARCH) //搜索栏占满整行
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Repeats the full-span rule per view as each holder attaches, so search rows span the row
        // as they scroll in.
        FullSpanUtil.onViewAttachedToWindow(holder, this, TYPE_SEARCH)
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {
        // Each branch trusts the row type to match the runtime shape of ItemData. If they
        // disagree, the cast in that branch throws ClassCastException.
        var itemType = helper.itemViewType
        if (itemType == TYPE_TITLE) {
            val itemData = item.ItemData as HashMap<String, Any>
            val vFishImage = helper.getView<ImageView>(R.id.vFishImage)
            Glide.with(context)
                .load("file:///android_asset/ic_fish.gif")
                .into(vFishImage)
            val vAddressText=helper.getView<TextView>(R.id.vAddressText)
            // A missing "AddressStr" key makes toString run on null, which shows the text "null".
            vAddressText.text=itemData["AddressStr"].toString()
            helper.getView<LinearLayout>(R.id.vAddressLayout).setOnClickListener(OnItemClickListener(context, ""))
        } else if (itemType == TYPE_SEARCH) {
            helper.getView<TextView>(R.id.vSearchGoods).setOnClickListener(OnItemClickListener(context, ""))
        } else if (itemType == TYPE_ACTIVITY_IMAGE) {
            val vActivityImage = helper.getView<ImageView>(R.id.vActivityImage)
            Glide.with(context)
                .load("file:///android_asset/ic_activity.gif")
                .into(vActivityImage)
        }else if(itemType == TYPE_HOT_SHOP)
        {
            var shopList = item.ItemData as List<Shop>
            val vHotShopList = helper.getView<RecyclerView>(R.id.vHotShopList)
            // A new shop adapter and layout manager are built on every bind of this row, so the
            // nested list restarts from the data passed in.
            var rvShopAdapter = ShopHotAdapter(context,shopList)

            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            vHotShopList.layoutManager = layoutManager
            vHotShopList.adapter = rvShopAdapter
        }else if (itemType == TYPE_CYCLE_IMAGE) {
            var vBanner = helper.getView<BGABanner>(R.id.home_banner)
            //轮播图初始化
            vBanner.setAdapter(object : BGABanner.Adapter<ImageView, String> {

                override fun fillBannerItem(banner: BGABanner, itemView: ImageView, model: String, position: Int) {
                    RequestOptions()
                        .placeholder(R.mipmap.img_blank) //加载成功之前占位图
                    // Each banner model string is loaded as an image URL or path, with img_blank
                    // shown until it arrives.
                    Glide.with(mContext).load(model).apply(
                        RequestOptions()
                            .placeholder(R.mipmap.img_blank)
                    ).into(itemView)
                }
            })
            // The string list passed here supplies the models handed to fillBannerItem. No tip
            // texts are passed.
            vBanner.setData(item.ItemData as List<String>, null)

        } else if (itemType == TYPE_CYCLE_CONCERN) {
            val data = item.ItemData as List<Goods>
            val vPileLayout = helper.getView<PileLayout>(R.id.pileLayout)
            // The pile adapter is set again whenever this row is bound with a different goods
            // list, and each adapter captures the list it was set for.
            if (vPileLayout.adapter == null || vPileLayout.getTag(R.id.pileLayout) !== data) {
                // The list is stored under the pileLayout key, not in the plain view tag, so the
                // identity check above can compare it on the next bind.
                vPileLayout.setTag(R.id.pileLayout, data)
                val items = data
                vPileLayout.setAdapter(object : PileLayout.Adapter() {
                    override fun getLayoutId(): Int {
                        return R.layout.item_creative_content_nature
                    }

                    override fun getItemCount(): Int {
                        // An empty goods list gives a count of zero, so the pile shows no cards.
                        return items.size
                    }

                    override fun bindView(view: View, index: Int) {
                        var viewHolder: ViewHolder? = null
                        // The holder is created only when a view has no tag yet; views and images
                        // are filled on every bind for the index being shown.
                        if (view.tag != null) {
                            viewHolder = view.tag as ViewHolder
                        }
                        if (viewHolder == null) {
                            viewHolder = ViewHolder()
                            viewHolder.imageView = view.findViewById(R.id.itemCreativeNatureImage)
                            view.tag = viewHolder
                        }
                        // The views found by id below are looked up again on every bind, because
                        // the holder caches only the main image view.
                        run {
                            Glide.with(context)
                                .load(items[index].MainImage)
                                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                                .into(viewHolder.imageView)

                            val vProducerHeader = view.findViewById<ImageView>(R.id.vProducerHeader)
                            Glide.with(context)
                                .load(items[index].Photo)
                                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                                .into(vProducerHeader)
                            val vProducerName = view.findViewById<TextView>(R.id.vProducerName)
                            vProducerName.text = items[index].Name
                            val vMoney = view.findViewById<TextView>(R.id.vMoney)
                            // Price is shown through its plain toString, with no currency or
                            // decimal formatting applied here.
                            vMoney.text = items[index].Price.toString()
                        }
                    }

                    override fun onItemClick(view: View, index: Int) {
                        // Adds nothing to the base click handling. Taps on pile cards do not open
                        // a shop, unlike the activity cards below.
                        super.onItemClick(view, index)
                    }

                    override fun displaying(index: Int) {
                    }
                })
            }

        } else if (itemType == TYPE_ACTIVITY_ITEM) {
            // This local shadows the item parameter, so the lines below read the Goods, not the
            // HomeItem.
            var item = item.ItemData as Goods
            val vProduct = helper.getView<TextView>(R.id.name);
            vProduct.text = item.GoodsName
            val vShopIphone = helper.getView<ImageView>(R.id.imageView)
            Glide.with(context)
                .load(item.MainImage)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(vShopIphone)
            val vProducerHeader = helper.getView<ImageView>(R.id.vProducerHeader)
            Glide.with(context)
                .load(item.Photo)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(vProducerHeader)
            val vProducerName = helper.getView<TextView>(R.id.vProducerName)
            vProducerName.text = item.Name
            val vMoney = helper.getView<TextView>(R.id.vMoney)
            vMoney.text = item.Price.toString()
            val vTakeCount = helper.getView<TextView>(R.id.vBuyCountText)
            // The count sits between two fixed strings, so a BuyCount of 12 shows as "已抢12件".
            vTakeCount.text = "已抢" + item.BuyCount + "件"
            val vGoodsCard = helper.getView<CardView>(R.id.vGoodsCard)
            // The listener gets this goods' ShopId. The title and search rows instead pass an
            // empty string.
            vGoodsCard.setOnClickListener(OnItemClickListener(context, item.ShopId))
        } else if (itemType == TYPE_SHORTCUT) {
            val o = item.ItemData as HashMap<String, Any>
            val vCategoryRv = helper.getView<RecyclerView>(R.id.vCategoryRv)
            // The map must hold a list under "List" and an Int under "Type". If either key is
            // missing, the cast of null throws.
            val mAdapter=StorehouseStcAdapter(context,o["List"]as List<Any>,o["Type"]as Int)
            // Unlike the other nested lists, this layout manager is built with the base adapter's
            // mContext. As with the hot-shop row, the adapter and layout manager are rebuilt on
            // every bind.
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            vCategoryRv.layoutManager = layoutManager
            vCategoryRv.adapter=mAdapter
        }
    }
}
