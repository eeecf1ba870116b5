/*
 * A title bar for the merchant page whose look follows scrolling. effectByOffset adds scroll
 * deltas to an offset clamped to [0, offsetMax] and eases it into a fraction. That fraction fades
 * in the background, tints the icons, shrinks and shifts the search icon, and reveals the search
 * border and hint. setData must run first: it stores the Shop, creates the loading dialog, sets
 * the collection icon and attaches the click listener. Clicking vCollection posts a collect toggle
 * and redraws the icon from the server's reply.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.graphics.drawable.DrawableCompat

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.argbEvaluator
import com.zendatra.bjt.learn.dp
import com.zendatra.bjt.learn.resDimension
import com.zendatra.bjt.learn.resDrawable
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import kotlinx.android.synthetic.main.merchant_title_layout.view.*

import org.json.JSONException
import org.json.JSONObject

class MerchantTitleLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
    ,View.OnClickListener{
    private val adInterpolator = AccelerateDecelerateInterpolator()
    /**
     * The scroll distance over which the bar moves from fully transparent to fully shown.
     */
    private val offsetMax = resDimension(R.dimen.merchant_offset)

    /**
     * These are loaded once and re-tinted on every scroll step, not reloaded.
     */
    private val drawableBack = resDrawable(R.mipmap.back_white)
    private val drawableSearch = resDrawable(R.mipmap.bv6)
    private val drawableCollection = resDrawable(R.mipmap.brd)
    private val drawableTogether = resDrawable(R.mipmap.icon_together)
    private val drawableMenu = resDrawable(R.mipmap.icon_menu)
    /**
     * The accumulated scroll, always kept between 0 and offsetMax.
     */
    private var offset = 0f
    private lateinit var mLoadingRedDialog:LoadingRedDialog
    private lateinit var mShopObj:Shop
    init {
        LayoutInflater.from(context).inflate(R.layout.merchant_title_layout, this)
    }

    fun setData(obj: Any) {
        mShopObj=obj as Shop
        mLoadingRedDialog= LoadingRedDialog(context)
        // A Pm_Collect of 0 shows the uncollected icon brd; any other value shows brc.
        if (mShopObj.Pm_Collect==0){
            vCollection.setImageResource(R.mipmap.brd)
        }else{
            vCollection.setImageResource(R.mipmap.brc)
        }
        vCollection.setOnClickListener(this)
    }

    /**
     * 根据滚动的偏移量
     */
    fun effectByOffset(dy: Int): Float {
        // Scrolling further past a limit that is already reached returns at once, without
        // redrawing. A dy of 0 falls through and redraws at the unchanged offset.
        if (dy > 0 && offset == offsetMax) {
            return 1f
        } else if (dy < 0 && offset == 0f) {
            return 0f
        } else {
            // For example, with offsetMax 100, offset 90 and dy 30, the offset becomes 120, is
            // clamped to 100, and gives fraction 1. An offset of 50 gives an interpolated fraction
            // of 0.5.
            offset += dy
            if (offset > offsetMax) {
                offset = offsetMax
            } else if (offset < 0) {
                offset = 0f
            }
            // The eased fraction drives everything below. The background goes from transparent to
            // 0xFFFAFAFA, and the icons go from white to 0xFF666666.
            val alphaF = adInterpolator.getInterpolation(offset / offsetMax)
            setBackgroundColor(argbEvaluator.evaluate(alphaF, Color.TRANSPARENT, 0xFFFAFAFA.toInt()) as Int)
            val iconColor = argbEvaluator.evaluate(alphaF, Color.WHITE, 0xFF666666.toInt()) as Int
            vBack.setImageDrawable(tintDrawable(drawableBack, ColorStateList.valueOf(iconColor)))
            vTogether.setImageDrawable(tintDrawable(drawableTogether, ColorStateList.valueOf(iconColor)))
            vMenu.setImageDrawable(tintDrawable(drawableMenu, ColorStateList.valueOf(iconColor)))
            // The icon is tinted only while uncollected, so the collected icon brc keeps its own
            // colors.
            if (mShopObj.Pm_Collect==0){
                vCollection.setImageDrawable(tintDrawable(drawableCollection, ColorStateList.valueOf(iconColor)))
            }

            vSearch.setImageDrawable(tintDrawable(drawableSearch, ColorStateList.valueOf(iconColor)))

            // At fraction 1, the search icon is 60% size and shifted left by the border width
            // minus its own width plus 3dp.
            vSearch.scaleX = (1 - 0.4 * alphaF).toFloat()
            vSearch.scaleY = (1 - 0.4 * alphaF).toFloat()
            vSearch.setTranslationX((-(vSearchBorder.getWidth() - vSearch.getWidth() + dp(3))) * alphaF)
            vSearchBorder.alpha = alphaF
            // The pivot sits at the right edge, so the border grows leftward from 20% to full
            // width.
            vSearchBorder.pivotX = vSearchBorder.width.toFloat()
            vSearchBorder.scaleX = (0.2 + 0.8 * alphaF).toFloat()
            vSearchHint.alpha = alphaF
            // The hint slides in from a third of its width, using integer division, to 0.
            vSearchHint.translationX = (vSearchHint.width / 3 * (1 - alphaF))
            return alphaF
        }
    }

    /**
     * Applies the tint to the DrawableCompat wrapper of the source drawable and returns that
     * wrapper.
     */
    private fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    /**
     * Looks up a child view of this bar by id.
     */
    fun getView(id: Int): View {
        return findViewById<View>(id)
    }
    //店铺收藏
    private fun editShopCollect(){
        // The URL is built before the login check. A user id of 0 opens the login flow instead of
        // sending a request.
        val Params= HashMap<String,String>()
        Params.put("c","ewangBk")
        Params.put("a","editShopCollect")
        Params.put("UserId",MyApplication.mUserId.toString())
        Params.put("ShopId",mShopObj.ShopId.toString())
        val url=MyComonFunction.getUrl(Params)
        Log.i("HJK-LOG",url)
        if(MyApplication.mUserId==0){
            MyFun.getLogin(context)
        }else {
            // The dialog is shown before enqueuing and dismissed in both the success and error
            // listeners.
            mLoadingRedDialog.show()
            val request = JsonObjectRequest(Request.Method.POST, url, null, object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    mLoadingRedDialog.dismiss()
                    try {
                        // "error" arrives as a string parsed to an int, where 0 means success. A
                        // missing JSON key only prints the stack trace and leaves the icon
                        // unchanged.
                        val errorStr = response!!.getString("error")
                        val error = Integer.parseInt(errorStr)
                        val errorname = response.getString("errorname")
                        when (error) {
                            0 -> {
                                // The server's Pm_Collect replaces the local value, so later
                                // scroll tints follow the new state.
                                mShopObj.Pm_Collect=response.getInt("Pm_Collect")
                                if(mShopObj.Pm_Collect==0){
                                    vCollection.setImageResource(R.mipmap.brd)
                                }else{
                                    vCollection.setImageResource(R.mipmap.brc)
                                }
                            }
                            else -> Toast.makeText(context,error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    mLoadingRedDialog.dismiss()
                    // A Volley failure shows a network-failure toast and leaves the collect state
                    // unchanged.
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show()
                }

            })
            // Sets a 20-second timeout, one retry and a backoff multiplier of 1.0.
            request.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
            MyApplication.getHttpQueues().add(request)
        }
    }

    override fun onClick(v: View) {
        // Only vCollection is handled; clicks on any other view do nothing.
        when(v.id){
            R.id.vCollection->{
                editShopCollect()
            }
        }
    }

}
