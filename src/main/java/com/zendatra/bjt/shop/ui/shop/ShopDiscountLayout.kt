package com.zendatra.bjt.shop.ui.shop

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.business.MerchantContentLayout

/**
 * The discount strip under the title of the shop page (id layout_discount): the merchant page's
 * shop head (logo, scores, notice, coupons). It keeps the shop it was given for the comment and
 * shop pages of the content pager.
 */
class ShopDiscountLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val mContentLayout = MerchantContentLayout(context, null)

    var shopObj: Shop? = null
        private set

    init {
        addView(mContentLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Expects a Map with "ShopObj" (Shop) and "CouponList" (List<Coupon>). */
    fun setData(obj: Any) {
        shopObj = (obj as Map<*, *>)["ShopObj"] as Shop
        mContentLayout.setDatas(obj)
    }

    companion object {
        /** The shop shown by the discount strip of the given page, or null before it arrived. */
        fun shopOf(root: View?): Shop? {
            return root?.findViewById<ShopDiscountLayout>(R.id.layout_discount)?.shopObj
        }

        /** Hands the shop to bind once it arrived, looking again every 100 ms while page is the fragment's view. */
        fun bindShop(fragment: Fragment, page: View, bind: (Shop) -> Unit) {
            val shop = shopOf(fragment.activity?.window?.decorView)
            if (shop != null) bind(shop)
            else if (fragment.view === page) page.postDelayed({ bindShop(fragment, page, bind) }, 100)
        }
    }
}
