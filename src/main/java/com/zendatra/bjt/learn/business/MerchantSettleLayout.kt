package com.zendatra.bjt.learn.business

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zendatra.bjt.R

/**
 * The settle bar at the bottom of the merchant page (id laySettle): cart button with its count,
 * price sum, delivery tip, discounts and the submit button. MyFun.initSettle fills it.
 */
class MerchantSettleLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.merchant_settle_layout, this)
    }

    fun getView(id: Int): View {
        return findViewById(id)
    }
}
