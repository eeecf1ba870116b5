/*
 * Handles a Volley JSON response carrying orders and rebuilds the home fragment's floating order
 * column from it. When the error code is 0, it parses the "OrderList" string with Gson, clears
 * vFloatLayout and adds one ATFloatingOrderView per order, each with a click listener that opens
 * that order's details. Any other code shows a toast instead. If the fragment no longer has a
 * context, the update is skipped.
 */
package com.zendatra.bjt.test.fragment

import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.Response
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.plugin.ATFloatingOrderView
import com.zendatra.bjt.util.GsonUtils
import org.json.JSONException
import org.json.JSONObject

class OrderListResponseListener<T>(val fragment: HomeVideoFragment) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        try {
            // The code arrives as a string, so it is parsed; a non-numeric value throws
            // NumberFormatException rather than JSONException.
            val error = Integer.parseInt(response.getString("error"))
            val errorname = response.getString("errorname")
            if (error == 0) {
                val OrderListString = response.getString("OrderList")
                val OrderList = GsonUtils.fromJson<List<Order>>(OrderListString, OrderListType().type)
                // The response can arrive after the fragment has detached; returning before
                // touching views avoids building buttons with no context.
                if (fragment.context == null) return
                // Clearing first makes each response replace the previous buttons rather than
                // append to them.
                fragment.vFloatLayout.removeAllViews()

                //lay out buttons
                val childCount = OrderList.size
                var i = 0
                while (i < childCount) {
                    val orderObj = OrderList[i]
                    val mSuspendedBtn = ATFloatingOrderView(fragment.context!!)
                    val btnParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    btnParams.setMargins(0, 10, 0, 0)   //y方向间隔
                    mSuspendedBtn.layoutParams = btnParams

                    mSuspendedBtn.setItemClickListener(OrderItemClickListener(this, orderObj))
                    // Owner type 0 shows the shop photo and expected delivery time; any other
                    // value shows the rider photo and the rider's distance.
                    if (orderObj.OwnerType == 0) {
                        mSuspendedBtn.setmIconImageView(orderObj.ShopObj.Photo)
                        mSuspendedBtn.setCenterText(orderObj.StatusTip, "预计送达：", orderObj.PeiSongFinishTime)
                    } else {
                        mSuspendedBtn.setmIconImageView(orderObj.RiderObj.Photo)
                        mSuspendedBtn.setCenterText(orderObj.StatusTip, "距您：", orderObj.RiderDistance.toString())
                    }
                    fragment.vFloatLayout.addView(mSuspendedBtn)
                    i++
                }
            } else {
                // The message is the code followed directly by errorname, so code 3 with name "X"
                // shows "3X".
                Toast.makeText(fragment.activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            // Every JSON lookup happens before the layout is cleared, so on this path the existing
            // buttons stay as they were.
            e.printStackTrace()
        }

    }
}
