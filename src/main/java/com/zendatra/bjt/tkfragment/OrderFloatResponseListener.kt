/*
 * Handles the Volley JSON response for the floating order list of a HomeVideoFragment. The error
 * field picks the path: non-zero shows a toast, while zero parses OrderList with Gson into Order
 * objects and rebuilds fragment.vFloatLayout with one ATFloatingOrderView per order. Orders with
 * OwnerType 0 show the shop photo and PeiSongFinishTime; all others show the rider photo and
 * RiderDistance.
 */
package com.zendatra.bjt.tkfragment

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import com.android.volley.Response
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.util.GsonUtils
import kotlinx.android.synthetic.main.fragment_home.*

import org.json.JSONException
import org.json.JSONObject

class OrderFloatResponseListener<T>(val fragment : HomeVideoFragment) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        //获取返回的状态码
        try {
            val error = response!!.getString("error").toInt()
            val errorName = response.getString("errorname")
            if (error != 0){
                // The code and errorname are joined with no separator, so error 5 with errorname
                // "busy" toasts "5busy", and no views change.
                Toast.makeText(fragment.activity,"$error$errorName",Toast.LENGTH_SHORT).show()
                return
            }else{
                val orders = GsonUtils.fromJson<MutableList<Order>>(response.getString("OrderList"),OrderListType().type)
                // The response can arrive after the fragment is detached or its view is gone; in
                // that case the parsed orders are dropped.
                if (fragment.context == null || fragment.vFloatLayout == null) return
                // Clearing first makes each response replace the previous items instead of
                // appending to them.
                fragment.vFloatLayout.removeAllViews()
                var i = 0
                val len = orders.size
                while (i < len){
                    val order = orders[i]
                    val orderItem = ATFloatingOrderView(fragment.context!!)
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.setMargins(0,10,0,0)
                    orderItem.layoutParams =params
                    orderItem.setItemClickListener(OrderFloatClickListener(this,order))
                    //填充数据
                    if(order.OwnerType ==0){
                        orderItem.setmIconImageView(order.ShopObj.Photo)
                        orderItem.setCenterText(order.StatusTip,"预计送达：",order.PeiSongFinishTime)
                    }else{
                        orderItem.setmIconImageView(order.RiderObj.Photo)
                        orderItem.setCenterText(order.StatusTip,"距您：",order.RiderDistance.toString())

                    }
                    fragment.vFloatLayout.addView(orderItem)
                    i++
                }

            }
        }catch (e : JSONException){
            e.printStackTrace()
        }
    }
}
