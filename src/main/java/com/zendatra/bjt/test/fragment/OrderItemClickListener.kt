/*
 * Opens the order detail screen for one order when its floating order view is tapped, using the
 * response listener's host fragment to build and start the intent.
 */
package com.zendatra.bjt.test.fragment

import android.content.Intent
import android.view.View
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.tkactivity.OrderDetailActivity

class OrderItemClickListener(private val listener: OrderListResponseListener<*>, private val orderObj: Order) : ATFloatingOrderView.OnClickListener {

    override fun onClick(item: View) {
        val id = orderObj.OrderId
        // The fragment's context is null once it is detached from its activity.
        val intent = Intent(listener.fragment.context, OrderDetailActivity::class.java)
        intent.putExtra("OrderId", id)
        listener.fragment.startActivity(intent)
    }
}
