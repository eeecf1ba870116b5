/*
 * Inflates the shop head layout into this vertical LinearLayout and fills it from the one map
 * handed to setDatas: the shop fields go into fixed views, and the coupon rows are rebuilt each
 * time. The open or closed state lives in mExpanded; expand is its only writer, and it gives the
 * coupon list and the settle bar opposite visibilities. setLaySettle should run before the first
 * setDatas or tap, or the settle bar is left untouched.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Coupon
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.load

/**
 * The shop head of the merchant page (id layContent): logo, name, scores, notice and coupons.
 * A tap opens or closes the coupon details; while they are open the settle bar is hidden.
 */
class MerchantContentLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Null until setLaySettle; while it is null, expand only changes the coupon list.
     */
    private var mLaySettle: View? = null
    private var mExpanded = false

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.merchant_content_layout, this)
        setOnClickListener { expand(!mExpanded) }
    }

    fun setLaySettle(laySettle: View) {
        mLaySettle = laySettle
    }

    /** Expects a HashMap with "ShopObj" (Shop) and "CouponList" (List<Coupon>). */
    fun setDatas(obj: Any) {
        // Unchecked casts: a missing key or a value of another type throws here.
        val map = obj as HashMap<String, Any>
        val shop = map["ShopObj"] as Shop
        val coupons = map["CouponList"] as List<Coupon>
        findViewById<ImageView>(R.id.vShopLogo).load(shop.Photo ?: "")
        findViewById<TextView>(R.id.vShopName).text = shop.Name
        findViewById<TextView>(R.id.vShopInfo).text =
            "评分${shop.Core}  月售${shop.St_SellCount}  起送￥${shop.QiSongPrice}  配送￥${shop.PeiSongPrice}"
        findViewById<TextView>(R.id.vShopNotice).text = "公告：" + (shop.Announce ?: "")
        val tip = findViewById<TextView>(R.id.vCouponTip)
        // With no coupons the shop's ManJianTip is shown as HTML ("" when null); otherwise the
        // coupon names are joined by two spaces, e.g. "A  B".
        tip.text = if (coupons.isEmpty()) Html.fromHtml(shop.ManJianTip ?: "") else
            coupons.joinToString("  ") { it.Name }
        val list = findViewById<LinearLayout>(R.id.vCouponList)
        // Cleared first, so a second setDatas does not append rows after the old ones.
        list.removeAllViews()
        for (coupon in coupons) {
            val row = TextView(context)
            // Raw pixels, not dp.
            row.setPadding(0, 8, 0, 8)
            row.text = "${coupon.Name}  满${coupon.MinPrice}减${coupon.Price}  ${coupon.Describe}"
            list.addView(row)
        }
        // Each fill starts collapsed, with the settle bar visible.
        expand(false)
    }

    private fun expand(open: Boolean) {
        mExpanded = open
        findViewById<View>(R.id.vCouponList).visibility = if (open) View.VISIBLE else View.GONE
        mLaySettle?.visibility = if (open) View.GONE else View.VISIBLE
    }
}
