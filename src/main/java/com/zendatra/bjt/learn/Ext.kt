package com.zendatra.bjt.learn

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus

/** One evaluator for every colour fade. */
val argbEvaluator = ArgbEvaluator()

/** The Activity behind a Context (unwrapping ContextWrappers), a Fragment or a View; null if none. */
fun activity(any: Any?): Activity? = when (any) {
    is Activity -> any
    is ContextWrapper -> activity(any.baseContext)
    is Fragment -> any.activity
    is View -> activity(any.context)
    else -> null
}

fun Context.activity(): Activity? = activity(this)

val Context.activity: Activity? get() = activity(this)

/** dp to px with the display density (the first argument is only the caller, e.g. an adapter). */
@Suppress("UNUSED_PARAMETER")
fun dp(any: Any?, value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun View.dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

fun View.resDimension(id: Int): Float = resources.getDimension(id)

fun Context.resDrawable(id: Int): Drawable = ContextCompat.getDrawable(this, id)!!

fun View.resDrawable(id: Int): Drawable = context.resDrawable(id)

fun Fragment.resDrawable(id: Int): Drawable = requireContext().resDrawable(id)

fun ImageView.load(url: String) {
    Glide.with(this).load(url).into(this)
}

/** Posts BusEvent(act, obj) on the default EventBus. */
fun Any.postEvent(act: Int, obj: Any? = null) {
    EventBus.getDefault().post(BusEvent(act).also { it.obj = obj })
}

/** Posts BusEvent(act, objs...) on the default EventBus (context is only the caller). */
@Suppress("UNUSED_PARAMETER")
fun postEvent(context: Context, act: Int, vararg objs: Any) {
    EventBus.getDefault().post(BusEvent(act).also {
        it.obj = objs.getOrNull(0)
        it.obj2 = objs.getOrNull(1)
        it.obj3 = objs.getOrNull(2)
    })
}
