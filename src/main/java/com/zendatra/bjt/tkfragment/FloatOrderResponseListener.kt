/*
 * Rebuilds the home fragment's floating order strip from a JSON server reply. A nonzero "error"
 * code becomes a toast. Otherwise the "OrderList" string is parsed with Gson into orders, and each
 * order gets a floating view whose tap opens that order's details.
 */
package com.zendatra.bjt.tkfragment

import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.Response
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.util.GsonUtils
import kotlinx.android.synthetic.main.fragment_home.*
import org.json.JSONException
import org.json.JSONObject

internal class FloatOrderResponseListener<T>(
        val fragment: HomeBkFragment) : Response.Listener<JSONObject> {

    override fun onResponse(jObject: JSONObject) {
        try {
            val error = Integer.parseInt(jObject.getString("error"))
            val errorname = jObject.getString("errorname")

            if (error != 0) {
                // The code and name are joined without a separator, so code 3 with name "busy"
                // shows "3busy".
                Toast.makeText(fragment.activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
            } else {
                val orderList = GsonUtils.fromJson<List<Order>>(jObject.getString("OrderList"), FloatOrderListType().type)
                // Parsing runs before this check, so if the fragment has lost its context or
                // layout, the parsed list is dropped and the views stay as they were.
                if (fragment.context == null || fragment.vFloatLayout == null) return
                // Clearing first makes each reply replace the strip instead of appending to it,
                // and an empty list leaves it empty.
                fragment.vFloatLayout.removeAllViews()
                for (i in orderList.indices) {
                    val order = orderList[i]
                    val vLayoutOrder = ATFloatingOrderView(fragment.context!!)
                    val llp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                    llp.setMargins(0, 10, 0, 0)
                    vLayoutOrder.setLayoutParams(llp)
                    vLayoutOrder.setItemClickListener(FloatOrderClickListener(this, order))

                    // OwnerType 0 shows the shop photo with PeiSongFinishTime, and any other value
                    // shows the rider photo with RiderDistance.
                    if (order.OwnerType == 0) {
                        vLayoutOrder.setmIconImageView(order.ShopObj.Photo)
                        vLayoutOrder.setCenterText(order.StatusTip, "预计送达：", order.PeiSongFinishTime)
                    } else {
                        vLayoutOrder.setmIconImageView(order.RiderObj.Photo)
                        vLayoutOrder.setCenterText(order.StatusTip, "距您：", order.RiderDistance.toString())
                    }

                    fragment.vFloatLayout.addView(vLayoutOrder)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
