/*
 * Groups UI and network helpers used across screens: dialog fragments opened with a Bundle of
 * Serializable arguments, Volley JSON requests on the shared queue from
 * MyApplication.getHttpQueues(), view styling, animations, list scrolling and permission prompts.
 * Requests read the user and storehouse ids from MyApplication and return results through
 * OnCallback or OnVolleyCallback. The cart flow chains three methods: showEwGoodsCartDialog calls
 * getEwShopCart, and its Cart result goes to shoppingCartDialog. The goods flow is similar:
 * getGoodsDetail fetches the detail and then calls showGoodsDetailDialog. Every dialog helper
 * casts the context to AppCompatActivity, so it throws ClassCastException when given any other
 * Context.
 */
package com.zendatra.bjt.my

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ChatActivity
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Floor
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.entity.School
import com.zendatra.bjt.entity.Storey
import com.zendatra.bjt.ewdialog.CommentDialog
import com.zendatra.bjt.ewdialog.VideoCommentDialog
import com.zendatra.bjt.learn.Bus
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.dialog.GoodsDetailDialog
import com.zendatra.bjt.learn.dialog.SelectFormatDialog
import com.zendatra.bjt.learn.dialog.ShoppingCartDialog
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbdialog.QjbMyDialog
import com.zendatra.bjt.qjbdialog.QjbSelectAttrDialog
import com.zendatra.bjt.tkdialog.OrderTimeDialog
import com.zendatra.bjt.util.GsonUtils

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MyKtFun {

    //给Drawable设置颜色
    fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        // DrawableCompat.wrap returns a drawable that supports tinting, so the caller must use the
        // returned value rather than the drawable passed in.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    /**
     * The video id is stored boxed under "VideoId", and the dialog is added to the activity's
     * support fragment manager with the tag "CommentDialog".
     */
    fun showCommentDialog(context: Context, videoId: Int) {
        val dialog = CommentDialog()
        val bundle = Bundle()
        bundle.putSerializable("VideoId", videoId)
        dialog.arguments = bundle
        dialog.show((context as AppCompatActivity).supportFragmentManager,"CommentDialog")
    }

    /**
     * This matches showCommentDialog except for the dialog class and the fragment tag.
     */
    fun showVideoCommentDialog(context: Context, videoId: Int) {
        val dialog = VideoCommentDialog()
        val bundle = Bundle()
        bundle.putSerializable("VideoId", videoId)
        dialog.arguments = bundle
        dialog.show((context as AppCompatActivity).supportFragmentManager,"VideoCommentDialog")
    }

    /**
     * A loading dialog is shown, the goods detail is requested by GoodsId, and the parsed detail
     * is handed to showGoodsDetailDialog. No retry policy is set here, so Volley's default timeout
     * applies, unlike the other requests in this class.
     */
    fun getGoodsDetail(context:Context,goods: Goods,cartObj: Cart?) {
        val iUrlMap = HashMap<String, String>()
        iUrlMap["c"] = "ewangBk"
        iUrlMap["a"] = "getGoodsDetail"
        iUrlMap["GoodsId"] = goods.GoodsId.toString()
        var url = MyComonFunction.getUrl(iUrlMap)
        Log.i("hjk_log", url)
        val dialog = LoadingRedDialog(context)
        dialog.show()
        // The body is null, so the request parameters travel only in the URL built above.
        val stringRequest = JsonObjectRequest(
                Request.Method.POST,
                url, null,
                Response.Listener<JSONObject> { response ->
                    dialog.dismiss()
                    // Gson parses the "GoodsObj" string into a Goods object, and getString throws
                    // if the key is missing.
                    val goodsDetailObj = GsonUtils.fromJson<Goods>(response.getString("GoodsObj"), Goods::class.java)
                    // showGoodsDetailDialog needs a non-null Cart. A null cartObj is only detected
                    // here, after the response arrives, and the detail dialog is then not shown.
                    if (cartObj == null) {return@Listener}
                    // The goods object from the list and the freshly fetched detail are both
                    // forwarded, because the dialog receives them under separate keys.
                    showGoodsDetailDialog(context, goods, goodsDetailObj,cartObj)
                },
                Response.ErrorListener { error ->
                    dialog.dismiss()
                    // The loading dialog is dismissed first on every path, so a failure never
                    // leaves it on screen.
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                }
        )
        // Volley delivers both listeners on the main thread, which is why they can touch dialogs
        // and toasts directly.
        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * The goods and cart objects are passed through the Bundle so the dialog can read them from
     * its arguments.
     */
    fun showGoodsDetailDialog(context: Context,iGoodsObj: Goods,goodsDetailObj: Goods,cartObj: Cart) {
        val dialog = GoodsDetailDialog()
        val bundle = Bundle()
        bundle.putSerializable("GoodsDetailObj",goodsDetailObj)
        bundle.putSerializable("GoodsObj",iGoodsObj)
        bundle.putSerializable("CartObj",cartObj)

        dialog.arguments = bundle
        // The SHOP_LAYOU_ANIM event is posted before the dialog is shown, so EventBus subscribers
        // react as it opens.
        EventBus.getDefault().post(BusEvent(Bus.SHOP_LAYOU_ANIM))
        dialog.show((context as AppCompatActivity).supportFragmentManager,"goodsDetailDialog")
    }

    /**
     * The order id is stored boxed under the "OrderId" key.
     */
    fun showOrderTimeDialog(context: Context,orderId: Int) {
        val dialog = OrderTimeDialog()
        val bundle = Bundle()
        bundle.putSerializable("OrderId", orderId)
        dialog.arguments = bundle
        dialog.show((context as AppCompatActivity).supportFragmentManager,"showOrderTimeDialog")
    }

    fun shoppingCartDialog(context: Context,cartObj: Cart) {
        // The cart dialog opens only for a positive count. For example, a GoodsCartCount of 0
        // produces the empty-cart toast instead.
        if (cartObj.GoodsCartCount > 0) {
            val dialog = ShoppingCartDialog()
            val bundle = Bundle()
            bundle.putSerializable("CartObj",cartObj)
            dialog.arguments = bundle
            dialog.show((context as AppCompatActivity).supportFragmentManager,"cartGoods")
        } else {
            Toast.makeText(context, "您的购物车是空的", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The callback receives either the Int 0, when the response has no "CartObj" or the request
     * fails, or a parsed Cart. Callers tell the two apart by type.
     */
    fun getEwShopCart(context: Context,callback: OnCallback) {
        val iUrlMap = HashMap<String, String>()
        iUrlMap["c"] = "ewangBk"
        iUrlMap["a"] = "getEwShopCart"
        // The current user and storehouse ids are read at call time from MyApplication.
        iUrlMap["UserId"] = MyApplication.mUserId.toString()
        iUrlMap["StorehouseId"] = MyApplication.mStorehouseId.toString()
        val url = MyComonFunction.getUrl(iUrlMap)
        Log.i("hjk_log", url)
        val stringRequest = JsonObjectRequest(
                Request.Method.POST,
                url, null,
                Response.Listener<JSONObject> { response ->
                    if (!response.has("CartObj")) {
                        callback.callback(0)
                        return@Listener
                    }
                    // This runs only when "CartObj" is present, so parsing never sees a missing
                    // key.
                    val cartObj = GsonUtils.fromJson(response.getString("CartObj"), Cart::class.java)
                    callback.callback(cartObj)
                },
                Response.ErrorListener { callback.callback(0) }
        )
        //设置超时时间
        stringRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        // DefaultRetryPolicy(20000, 1, 1.0f) starts with a 20 s timeout and allows one retry. The
        // backoff adds timeout × 1.0, so the retry waits 40 s.
        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * optInt yields 0 when "GoodsCartCount" is absent. The error listener is empty, so the
     * callback is never invoked on failure.
     */
    fun getQjbGoodsCartCount(context: Context,callback: OnCallback) {
        val iUrlMap = HashMap<String, String>()
        iUrlMap["c"] = "ewangBk"
        iUrlMap["a"] = "getQjbGoodsCartCount"
        iUrlMap["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(iUrlMap)
        Log.i("hjk_log", url)
        val stringRequest = JsonObjectRequest(
                Request.Method.POST,
                url, null,
                Response.Listener<JSONObject> { response ->
                    callback.callback(response.optInt("GoodsCartCount"))
                },
                Response.ErrorListener { }
        )
        //设置超时时间
        stringRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * The loading dialog stays up until getEwShopCart answers. Each Int result is mapped to a
     * toast, and any other value must be a Cart.
     */
    fun showEwGoodsCartDialog(context: Context) {
        val dialog = LoadingRedDialog(context)
        dialog.show()
        getEwShopCart(context, object : OnCallback {
            override fun callback(response: Any) {
                // Comparing the Any value with an Int literal uses boxed equality, so only an Int
                // with that value matches.
                if (response == 0) {
                    dialog.dismiss()
                    Toast.makeText(context, "获取购物车出错，请重试", Toast.LENGTH_LONG).show()
                    return
                }
                if (response == -5) {
                    dialog.dismiss()
                    Toast.makeText(context, "暂未推出该机器的商品", Toast.LENGTH_LONG).show()
                    return
                }
                if (response == 2) {
                    dialog.dismiss()
                    Toast.makeText(context, "购物车物品获取出错，请重试", Toast.LENGTH_LONG).show()
                    return
                }
                // The cast throws ClassCastException for any non-Cart value not handled above.
                val cartObj: Cart = response as Cart
                dialog.dismiss()
                // shoppingCartDialog still checks the item count, so an empty cart ends in a
                // toast, not an empty dialog.
                shoppingCartDialog(context, cartObj)
            }

            // This overload is required by the object expression's interface, but getEwShopCart
            // only calls the one-argument form.
            override fun callback() {}
        })
    }

    /**
     * The "take" controller is called with no user id. Failures are ignored, so onCallback fires
     * only on success.
     */
    fun getGoodsCartCount(context: Context, onCallback: OnCallback) {
        val iUrlMap = HashMap<String, String>()
        iUrlMap["c"] = "take"
        iUrlMap["a"] = "getGoodsCartCount"
        val url = MyComonFunction.getUrl(iUrlMap)
        Log.i("HJK-LOG", url)
        val stringRequest = JsonObjectRequest(
                Request.Method.POST,
                url, null,
                Response.Listener<JSONObject> { response ->
                    onCallback.callback(response.optInt("GoodsCartCount"))
                },
                Response.ErrorListener { }
        )
        //设置超时时间
        stringRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * Views are not Serializable, so the parent view and cart image go through setters rather than
     * the Bundle. A null cartObj is stored as null.
     */
    fun showSelectFormatDialog(context: Context, iGoodsObj: Goods, parentView: ViewGroup?, cartImage: ImageView?, cartObj: Cart?) {
        val dialog = SelectFormatDialog()
        val bundle = Bundle()
        bundle.putSerializable("GoodsObj",iGoodsObj)
        bundle.putSerializable("CartObj",cartObj)
        dialog.arguments = bundle
        dialog.setParentView(parentView)
        dialog.setCartImage(cartImage)
        dialog.show((context as AppCompatActivity).supportFragmentManager,"selectGoodsFormat")
    }

    /**
     * This dialog takes no arguments.
     */
    fun showQjbMyDialog(context: Context) {
        val dialog =QjbMyDialog()
        dialog.show((context as AppCompatActivity).supportFragmentManager, "qjbMyDialog")
    }

    /**
     * The type value is stored boxed under "Type" next to the goods object.
     */
    fun showQjbSelectAttrDialog(context: Context, qjbGoodsObj: QjbGoods, type: Int) {
        val dialog = QjbSelectAttrDialog()
        val bundle = Bundle()
        bundle.putSerializable("QjbGoodsObj", qjbGoodsObj)
        bundle.putSerializable("Type", type)
        dialog.arguments = bundle
        dialog.show((context as AppCompatActivity).supportFragmentManager, "qjbSelectAttrDialog")
    }

    /**
     * Applies the selected look, with an icon on the left, background button_bg_1 and the primary
     * color. resetSelectBtn undoes each of these, so the two methods must change together.
     */
    fun changeSelectBtn(context: Context, vText: TextView) {
        val drawable = context.resources.getDrawable(R.mipmap.ahz)
        // setCompoundDrawables draws using the drawable's own bounds, so without this call the
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        vText.setCompoundDrawables(drawable, null, null, null)
        vText.setBackgroundResource(R.drawable.button_bg_1)
        vText.setTextColor(context.resources.getColor(R.color.colorPrimary))
        // The 8 dp left padding is converted to pixels for the current screen density.
        vText.setPadding(MyComonFunction.dip2px(context,8),0,0,0)
    }

    /**
     * Clears the icon, background, color and padding set by changeSelectBtn.
     */
    fun resetSelectBtn(context: Context, vText: TextView) {
        vText.setCompoundDrawables(null, null, null, null)
        vText.setBackgroundResource(R.drawable.button_bg_4)
        vText.setTextColor(context.resources.getColor(R.color.colorText))
        vText.setPadding(0,0,0,0)
    }

    /**
     * A user id of 0 means nobody is logged in, so the login flow starts and no request is sent.
     * Otherwise a support agent id is requested and ChatActivity is opened with it.
     */
    fun getKeFuUserId(context: Context, mGoodsId: Int) {
        val iDialog = LoadingDialog(context)
        if (MyApplication.mUserId == 0) {
            MyFun.getLogin(context)
            return
        }
        val iUrlMap = HashMap<String, String>()
        iUrlMap["c"] = "Custom"
        iUrlMap["a"] = "getKeFuUserId"
        iUrlMap["UserId"] = MyApplication.mUserId.toString()
        // This overload takes an explicit base URL instead of the default one used by the other
        // requests.
        var url = MyComonFunction.getUrl("https://api.example//take/index.php", iUrlMap)
        Log.i("HJK-LOG", url)
        iDialog.setTitle("正在分配客服")
        iDialog.show()
        val stringRequest = JsonObjectRequest(
                Request.Method.POST,
                url, null,
                Response.Listener<JSONObject> { response ->
                    iDialog.dismiss()
                    // "error" arrives as a numeric string and is converted to Int. Any non-zero
                    // value is shown together with "errorname".
                    val error = response.getString("error").toInt()
                    if (error != 0) {
                        Toast.makeText(context, error.toString() + response.getString("errorname"), Toast.LENGTH_SHORT).show()
                    } else {
                        val intent = Intent(context, ChatActivity::class.java)
                        // ChatActivity receives the agent id as "FId" and the goods id as
                        // "GoodsId".
                        intent.putExtra("FId", response.getInt("KeFuUserId"))
                        intent.putExtra("GoodsId", mGoodsId)
                        context.startActivity(intent)
                    }
                },
                Response.ErrorListener { error ->
                    iDialog.dismiss()
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                }
        )
        //设置超时时间
        stringRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * The click listener is installed first, and then the cart count and price are fetched into
     * two TextViews inside vCartBtn.
     */
    fun getEwShopCartCount(context: Context, vCartBtn: View) {
        val dialog = LoadingRedDialog(context)
        vCartBtn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Login is checked at click time, not when the listener is installed, so a login
                // made later is honored.
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(context)
                    return
                }
                showEwGoodsCartDialog(context)
            }

        })
        val iUrlMap = HashMap<String, String>()
        iUrlMap["c"] = "ewangBk"
        iUrlMap["a"] = "getEwShopCartCount"
        iUrlMap["UserId"] = MyApplication.mUserId.toString()
        iUrlMap["StorehouseId"] = MyApplication.mStorehouseId.toString()
        val url = MyComonFunction.getUrl(iUrlMap)
        // Both TextViews must be descendants of vCartBtn, because they are looked up inside it.
        val vGoodsCartCountText = vCartBtn.findViewById<TextView>(R.id.vGoodsCartCountText)
        val vGoodsCartPriceText = vCartBtn.findViewById<TextView>(R.id.vGoodsCartPriceText)
        val stringRequest = JsonObjectRequest(
                Request.Method.POST,
                url, null,
                Response.Listener<JSONObject> { response ->
                    dialog.dismiss()
                    // The count and price are displayed exactly as the server sends them, with no
                    // formatting.
                    vGoodsCartCountText.text = response.getString("GoodsCartCount")
                    vGoodsCartPriceText.text = response.getString("GoodsCartPrice")
                },
                Response.ErrorListener {
                    dialog.dismiss()
                }
        )
        //设置超时时间
        stringRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues().add(stringRequest)
    }

    /**
     * There are three cases. Take first = 3 and last = 8. For n = 2, scrollToPosition brings the
     * item into view. For n = 5, the list scrolls by the top of child index 2, which puts item 5
     * at the top edge. For n = 10, scrollToPosition only scrolls the minimum needed to make the
     * item visible.
     */
    fun moveToPosition(manager: LinearLayoutManager, rv: RecyclerView, n: Int) {
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            rv.scrollToPosition(n)
        } else if (n <= lastItem) {
            // getChildAt counts only the attached visible children, so the adapter position is
            // offset by firstItem.
            val top = rv.getChildAt(n - firstItem).top
            rv.scrollBy(0, top)
        } else {
            rv.scrollToPosition(n)
        }
    }

    //更新首页list
    fun updHomeList(vList: List<HomeItem>, Item: Any, type: Int) {
        // Only the first item whose Type matches is replaced, even if later items share that type.
        // When nothing matches, the list is left unchanged.
        for (i in 0 until vList.size) {
            if (vList[i].Type == type) {
                vList[i].ItemData = Item
                break
            }
        }
    }

    fun phone(context: Context,vPhone: String) {
        // Without CALL_PHONE the method only requests it with request code 1 and does not dial, so
        // the caller must call again once permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CALL_PHONE), 1)
        } else {
            // ACTION_CALL starts the call directly rather than opening the dialer.
            context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$vPhone")))
        }
    }

    fun hideFloatImage(distance: Int, view: View) {
        // The view slides right by distance pixels while fading to half opacity over 300 ms.
        // showFloatImage plays the reverse.
        val iTranslateAnimation = TranslateAnimation(0f, distance.toFloat(), 0F, 0F)
        iTranslateAnimation.duration = 300
        val iAlphaAnimation = AlphaAnimation(1F, 0.5F)
        iAlphaAnimation.duration = 300

        // Passing true makes both animations share one interpolator.
        val animationSet = AnimationSet(true)
        // fillAfter keeps the end state visible after the animation. As with any view animation,
        // the view's layout position does not change.
        animationSet.fillAfter = true
        animationSet.addAnimation(iTranslateAnimation)
        animationSet.addAnimation(iAlphaAnimation)
        view.startAnimation(animationSet)
    }

    //获得屏幕的宽度 单位px
    fun getScreenWidth(context: Context): Int {
        val metrics = DisplayMetrics()
        (context as AppCompatActivity).windowManager?.defaultDisplay?.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun showFloatImage(distance: Int, view: View) {
        // Starts offset by distance and at half opacity, then returns to the view's own position
        // at full opacity, mirroring hideFloatImage.
        val iTranslateAnimation = TranslateAnimation(distance.toFloat(), 0f, 0F, 0F)
        iTranslateAnimation.duration = 300
        val iAlphaAnimation = AlphaAnimation(0.5F, 1F)
        iAlphaAnimation.duration = 300
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.addAnimation(iTranslateAnimation)
        animationSet.addAnimation(iAlphaAnimation)
        view.startAnimation(animationSet)
    }

    /**
     * Non-null names are joined with "-". For example, school "A", floor null and storey "3" give
     * "A-3". Only a null school gives a leading dash, as in "-B", and all nulls give "".
     */
    fun getAddressStr(schoolObj: School,floorObj: Floor,storeyObj: Storey): String {
        var iAddressString = ""
        if (schoolObj.Name != null) {
            iAddressString += schoolObj.Name
        }
        if (floorObj.Name != null) {
            iAddressString += "-" + floorObj.Name
        }
        if (storeyObj.Name != null) {
            iAddressString += "-" + storeyObj.Name
        }
        return iAddressString
    }

    //volley 请求基础方法
    fun volleyGet(context: Context, iGetListUrl: String, onVolleyCallback: OnVolleyCallback) {

        // The request is POST despite the method's name. Successes and failures go straight to
        // onVolleyCallback.
        val jsonObjectRequest = JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl, null,
                Response.Listener<JSONObject> { response ->
                    onVolleyCallback.callback(response)
                },
                Response.ErrorListener { error ->
                    onVolleyCallback.error(error)
                }
        )
        //设置超时时间
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        //添加Tag
        jsonObjectRequest.tag = (context as Activity).localClassName
        // Tagging each request with the activity's local class name lets pending requests be
        // cancelled by tag through RequestQueue.cancelAll. For this reason the context must be an
        // Activity.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    fun lacksPermission(context: Context,permission: String,callback: OnCallback) {
        // The no-argument callback runs only when the permission is already granted. After the
        // dialog leads to a request, no callback is made here.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.callback()
        } else {
            val permissionMap = HashMap<String, String>()
            // Only these three permissions have explanation text. For any other permission the
            // dialog shows no message.
            permissionMap[Manifest.permission.CAMERA] = "获取照相权限"
            permissionMap[Manifest.permission.ACCESS_FINE_LOCATION] = "吧啦兔请求定位权限，用于检索你附近的学校信息或定位你当前的位置用于展示"
            permissionMap[Manifest.permission.CALL_PHONE] = "吧啦兔请求打电话权限，用于拨打客服电话"
            // "Disagree" only closes the dialog, and nothing is requested.
            val negativeButton = DialogInterface.OnClickListener { _, _ -> }
            val positiveButton = DialogInterface.OnClickListener { _, _ ->
                ActivityCompat.requestPermissions(context as Activity, arrayOf(permission), 1)
            }
            val builder = AlertDialog.Builder(context)
            builder.setTitle("温馨提示")
            // 设置参数
            builder.setMessage(permissionMap[permission])
                    .setNegativeButton("不同意", negativeButton)
                    .setPositiveButton("同意并继续", positiveButton)
                    .setCancelable(false)
            // setCancelable(false) forces the user to pick one of the two buttons.
            builder.show()
        }
    }

    /**
     * error has an empty default body, so implementers may ignore failures.
     */
    interface OnVolleyCallback {
        fun callback(response: JSONObject)
        fun error(error: Exception) {}
    }

    /**
     * Both overloads default to no-ops. Implementers override the form their caller uses:
     * callback(Any) for results and callback() for a granted permission.
     */
    interface OnCallback {
        fun callback(response: Any) {}
        fun callback() {}
    }
}
