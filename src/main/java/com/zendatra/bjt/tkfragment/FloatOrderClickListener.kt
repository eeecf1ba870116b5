/*
 * Opens the order detail screen when a floating order view is tapped, passing the tapped order's
 * id.
 */
package com.zendatra.bjt.tkfragment

import android.content.Intent
import android.view.View
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.tkactivity.OrderDetailActivity

internal class FloatOrderClickListener(private val responseListener: FloatOrderResponseListener<*>, private val order: Order) : ATFloatingOrderView.OnClickListener {
    override fun onClick(v: View) {
        val orderId = order.OrderId
        val intent = Intent(responseListener.fragment.context, OrderDetailActivity::class.java)
        // The id travels under the extra key "OrderId", the key any reader of this intent must
        // use.
        intent.putExtra("OrderId", orderId)
        responseListener.fragment.startActivity(intent)
    }
}
