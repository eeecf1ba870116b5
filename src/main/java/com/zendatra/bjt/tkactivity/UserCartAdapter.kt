/*
 * Binds one shop's cart per row, using either an edit layout or a list layout based on the item
 * view type registered in the constructor. Each row builds a nested CartGoodsAdapter over that
 * shop's goods list and passes it the current edit flag. In the edit layout, taps flip check flags
 * on the shared Cart objects and post Bus.CART_EDIT_UPD; no notify call is made here. In the list
 * layout, taps on goods open a shop screen, zero price rows are hidden, and the deal button's look
 * and action depend on whether the shop is closed and the minimum order is met.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.ewactivity.EwHomeActivity
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyFun

class UserCartAdapter : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
    /**
     * Edit flag handed to each nested goods adapter at bind time; rows already bound keep the
     * value they were given until they are bound again.
     */
    private var mPm_Edit = false
    val context: Context

    /**
     * Only types 1 and 2 get layouts, so each HomeItem must report one of these item types.
     */
    constructor(context: Context, data: List<HomeItem>) : super(data) {
        this.context = context;
        addItemType(UserCartAdapter.TYPE_LIST_ITEM, R.layout.item_cart)
        addItemType(UserCartAdapter.TYPE_EDIT_ITEM, R.layout.item_cart_edit)
    }

    /**
     * Only stores the flag; callers must rebind rows for it to take effect.
     */
    public fun setEdit(vPm_Edit: Boolean) {
        this.mPm_Edit = vPm_Edit
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {
        when (helper.itemViewType) {
            TYPE_EDIT_ITEM -> {

                // ItemData is assumed to be a Cart; any other object makes this cast throw.
                val cart = item.ItemData as Cart

                helper.setText(R.id.vShopName, cart.ShopObj.Name)

                val vManJanTipLayout = helper.getView<LinearLayout>(R.id.vManJanTipLayout)
                // An empty tip string hides the whole tip strip instead of showing a blank label.
                if (cart.ShopObj.ManJianTip == "") {
                    vManJanTipLayout.visibility = View.GONE
                } else {
                    vManJanTipLayout.visibility = View.VISIBLE
                    helper.setText(R.id.vManJanTipText, cart.ShopObj.ManJianTip)
                }

                val vGoodsRv = helper.getView<RecyclerView>(R.id.vGoodsRv)
                // A fresh goods adapter is built on every bind, so a recycled row always shows and
                // edits the cart it is currently bound to.
                val cartGoodsAdapter = CartGoodsAdapter(context, cart.GoodsCartList)
                cartGoodsAdapter.setEdit(mPm_Edit)
                vGoodsRv.adapter = cartGoodsAdapter
                cartGoodsAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?,
                                                          view: View?,
                                                          position: Int ->
                    val isCheckDB = cart.GoodsCartList[position].isCheck
                    // Flips the tapped goods row's check flag on the shared Cart data, so the
                    // change survives rebinding.
                    if (!isCheckDB) {
                        cart.GoodsCartList[position].isCheck = true
                    } else if (isCheckDB) {
                        cart.GoodsCartList[position].isCheck = false
                    }
                    // The event is posted through the cart; listeners for CART_EDIT_UPD are what
                    // react to the new check state.
                    cart.postEvent(Bus.CART_EDIT_UPD)
                }

                val vCartLayer = helper.getView<RelativeLayout>(R.id.vCartLayer)
                // Pm_Close of 0 shows the cover layer; in the list layout that same value is
                // treated as the shop being closed.
                if (cart.ShopObj.Pm_Close == 0) {
                    vCartLayer.visibility = View.VISIBLE
                } else {
                    vCartLayer.visibility = View.GONE
                }


                val vShopSelectBtn = helper.getView<RelativeLayout>(R.id.vShopSelectBtn)

                val vShopCheckBox = helper.getView<CheckBox>(R.id.vShopCheckBox)
                vShopCheckBox.isChecked = cart.isCheck

                // Toggling the shop copies its new state onto every goods item. Example: shop
                // unchecked with three goods, one checked; one tap makes the shop and all three
                // checked.
                vShopSelectBtn.setOnClickListener {
                    val isCheckDB = cart.isCheck
                    if (!isCheckDB) {
                        cart.isCheck = true
                    } else if (isCheckDB) {
                        cart.isCheck = false
                    }
                    // With an empty goods list only the shop flag changes.
                    for (i in 0 until cart.GoodsCartList.size) {
                        cart.GoodsCartList[i].isCheck = cart.isCheck
                    }
                    cart.postEvent(Bus.CART_EDIT_UPD)
                }

            }

            TYPE_LIST_ITEM -> {
                val cart = item.ItemData as Cart
                helper.setText(R.id.vShopName, cart.ShopObj.Name)
                val vManJanTipLayout = helper.getView<LinearLayout>(R.id.vManJanTipLayout)
                if (cart.ShopObj.ManJianTip == "") {
                    vManJanTipLayout.visibility = View.GONE
                } else {
                    vManJanTipLayout.visibility = View.VISIBLE
                    helper.setText(R.id.vManJanTipText, cart.ShopObj.ManJianTip)
                }

                val vGoodsRv = helper.getView<RecyclerView>(R.id.vGoodsRv)
                val cartGoodsAdapter = CartGoodsAdapter(context, cart.GoodsCartList)
                cartGoodsAdapter.setEdit(mPm_Edit)
                vGoodsRv.adapter = cartGoodsAdapter
                cartGoodsAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?,
                                                          view: View?,
                                                          position: Int ->
                    if (cart.ShopObj.ShopType == 0) {
                        val intent = Intent(context, MerchantActivity::class.java)
                        intent.putExtra("ShopId", cart.ShopObj.ShopId)
                        context.startActivity(intent)
                    } else if (cart.ShopObj.ShopType == 1) {
                        val intent = Intent(context, EwHomeActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                // Amounts are plain string concatenation of the cart values, e.g. a PeiSongPrice
                // of 5.0 shows as "￥5.0"; the two deductions get a leading minus.
                helper.setText(R.id.vLunchPriceSum, "￥" + cart.LunchPriceSum)
                        .setText(R.id.vPeiSongPriceText, "￥" + cart.PeiSongPrice)
                        .setText(R.id.vSouPriceText, "-￥" + cart.ShouPrice)
                        .setText(R.id.vManJianPriceText, "-￥" + cart.ManJianPrice)
                        .setText(R.id.vCouponPriceText, "￥" + cart.CouponPrice)
                        .setText(R.id.vFianlPriceText, "￥" + cart.FianlPrice)

                val vLunchPriceSumLayer = helper.getView<RelativeLayout>(R.id.vLunchPriceSumLayer)
                val vPeiSongPriceLayout = helper.getView<RelativeLayout>(R.id.vPeiSongPriceLayout)
                val vSouLayout = helper.getView<RelativeLayout>(R.id.vSouLayout)
                val vManJanLayout = helper.getView<RelativeLayout>(R.id.vManJanLayout)
                val vCouponLayout = helper.getView<LinearLayout>(R.id.vCouponLayout)

                // Each fee or discount row is hidden only when its value is exactly 0.0.
                if (cart.LunchPriceSum == 0.0) {
                    vLunchPriceSumLayer.visibility = View.GONE
                } else {
                    vLunchPriceSumLayer.visibility = View.VISIBLE
                }
                if (cart.PeiSongPrice == 0.0) {
                    vPeiSongPriceLayout.visibility = View.GONE
                } else {
                    vPeiSongPriceLayout.visibility = View.VISIBLE
                }
                if (cart.ShouPrice == 0.0) {
                    vSouLayout.visibility = View.GONE
                } else {
                    vSouLayout.visibility = View.VISIBLE
                }
                if (cart.ManJianPrice == 0.0) {
                    vManJanLayout.visibility = View.GONE
                } else {
                    vManJanLayout.visibility = View.VISIBLE
                }
                if (cart.CouponPrice == 0.0) {
                    vCouponLayout.visibility = View.GONE
                } else {
                    vCouponLayout.visibility = View.VISIBLE
                }


                val vCartLayer = helper.getView<RelativeLayout>(R.id.vCartLayer)
                val vDealBtn = helper.getView<TextView>(R.id.vDealBtn)

                // A closed shop gets the "已打烊" (closed) label and its click listener cleared, so a
                // recycled button cannot keep a checkout action from an earlier binding.
                if (cart.ShopObj.Pm_Close == 0) {
                    vCartLayer.visibility = View.VISIBLE
                    vDealBtn.setBackgroundResource(R.drawable.button_bg_8)
                    vDealBtn.setText("已打烊")
                    vDealBtn.setTextColor(context.resources.getColor(R.color.colorWhite))
                    vDealBtn.setOnClickListener(null)
                } else {
                    vCartLayer.visibility = View.GONE
                    // Below the shop's minimum order, e.g. goods worth 15 against a QiSongPrice of
                    // 20, the button shows the shortfall from the cart's DifferQiSongPrice and is
                    // not clickable; that amount is read from the cart, not computed here.
                    if (cart.GoodsCartPriceSum < cart.ShopObj.QiSongPrice) {
                        vDealBtn.setBackgroundResource(R.drawable.btn_right_d)
                        vDealBtn.setTextColor(context.resources.getColor(R.color.colorWhite))
                        vDealBtn.setText("差" + cart.DifferQiSongPrice + "元起送")
                        vDealBtn.setOnClickListener(null)
                    } else {
                        vDealBtn.setBackgroundResource(R.drawable.btn_right)
                        vDealBtn.setText("去结算")
                        vDealBtn.setTextColor(context.resources.getColor(R.color.colorBlack))
                        // Only an open shop that meets its minimum order gets a checkout action,
                        // which passes the shop to MyFun.submitSettle.
                        vDealBtn.setOnClickListener {
                            MyFun.submitSettle(context, cart.ShopObj)
                        }
                    }
                }

            }
        }


    }


    /**
     * The two public types match the layouts registered in the constructor; TYPE_PRODUCER has no
     * layout and no branch in convert.
     */
    companion object {
        val TYPE_LIST_ITEM = 1
        val TYPE_EDIT_ITEM = 2
        private var TYPE_PRODUCER = 3
    }

}
