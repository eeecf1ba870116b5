/*
 * Opens OrderDetailActivity for one order when its floating view is clicked, passing order.OrderId
 * as the "OrderId" extra; the intent's context and the startActivity call both come from the
 * fragment held by the response listener.
 */
package com.zendatra.bjt.tkfragment

import android.content.Intent
import android.view.View

import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.tkactivity.OrderDetailActivity

class OrderFloatClickListener(private val responseListener:OrderFloatResponseListener<*>,private val order:Order) : ATFloatingOrderView.OnClickListener {
    override fun onClick(v: View?) {
        val OrderId = order.OrderId
        val intent = Intent(responseListener.fragment.context, OrderDetailActivity::class.java)
        intent.putExtra("OrderId",OrderId)
        responseListener.fragment.startActivity(intent)
    }
}
