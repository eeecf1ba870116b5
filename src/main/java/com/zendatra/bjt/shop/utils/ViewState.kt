/*
 * Snapshots a view's translation, scale, rotation, alpha, size and margins into a ViewState kept
 * as a view tag, and moves views between two such snapshots as an animated progress runs. A caller
 * saves a start and an end state under two tag ids with stateSave, then calls
 * statesChangeByAnimation. On each frame that call passes the animated value to stateRefresh on
 * every view. Both tags must hold a ViewState before animating, or the default refresh leaves the
 * view unchanged.
 */
package com.zendatra.bjt.shop.utils

import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

//ViewTag 存储
internal fun View.stateSet(tag: Int, vs: ViewState) {
    // View.setTag(int, Object) throws IllegalArgumentException unless the key is an id resource,
    // so tag must be an id resource.
    setTag(tag, vs)
}

internal fun View.stateRead(tag: Int): ViewState? {
    // Null when nothing, or something other than a ViewState, is stored under the tag.
    return getTag(tag) as? ViewState
}

internal fun View.stateSave(tag: Int): ViewState {
    // An existing ViewState under the tag is overwritten in place, so anyone already holding it
    // sees the new values.
    val state = stateRead(tag) ?: ViewState()
    state.copy(this)
    stateSet(tag, state)
    return state
}
/**
 * // 刷新某个View，集合运算生成中间状态刷新，插值器控制动画
 * start * (1 - progress) + end * progress
 *                   1
 *                   progress } => [0,1]
 * start ---------------------------------- end
 */
internal fun View.stateRefresh(startTag: Int, endTag: Int, progress: Float) {
    // 自定义的是否已经处理了刷新
    if (this is AnimationUpdateListener) {
        // A view that implements the listener refreshes itself, and none of the default property
        // blending below runs for it.
        onAnimationUpdate(startTag, endTag, progress)
    } else {
        val start = this.stateRead(startTag)
        val end = this.stateRead(endTag)
        // Without both snapshots there is nothing to blend between, so the view is left as it is.
        if (start == null || end == null) return
        // 属性是否变化，防止无效刷新
        if (start.translationX != end.translationX) {
            // Linear blend; translationX from 0 to 100 at progress 0.25 gives 25.
            this.translationX =
                start.translationX + (end.translationX - start.translationX) * progress
        }
        if (start.translationY != end.translationY) {
            this.translationY =
                start.translationY + (end.translationY - start.translationY) * progress
        }
        if (start.scaleX != end.scaleX) {
            this.scaleX =
                start.scaleX + (end.scaleX - start.scaleX) * progress
        }
        if (start.scaleY != end.scaleY) {
            this.scaleY =
                start.scaleY + (end.scaleY - start.scaleY) * progress
        }
        if (start.rotation != end.rotation) {
            // Start 350 and end 370 at progress 0.5 give 360, which is stored as 0; Kotlin's %
            // keeps the sign, so -10 stays -10.
            this.rotation =
                (start.rotation + (end.rotation - start.rotation) * progress) % 360
        }
        if (start.alpha != end.alpha) {
            this.alpha =
                start.alpha + (end.alpha - start.alpha) * progress
        }
        // Tracks whether any size or margin changed, so the params are reassigned only once, and
        // only then.
        var requestLayout = false
        val params = this.layoutParams

        if (start.width != end.width) {
            // toInt truncates toward zero; width from 100 to 201 at 0.5 gives 150.5, which becomes
            // 150.
            params.width =
                (start.width + (end.width - start.width) * progress).toInt()
            requestLayout = true
        }

        if (start.height != end.height) {
            params.height =
                (start.height + (end.height - start.height) * progress).toInt()
            requestLayout = true
        }
        (params as? ViewGroup.MarginLayoutParams)?.let {
            if (start.marginTop != end.marginTop) {
                it.topMargin =
                    (start.marginTop + (end.marginTop - start.marginTop) * progress).toInt()
                requestLayout = true
            }
            if (start.marginBottom != end.marginBottom) {
                it.bottomMargin =
                    (start.marginBottom + (end.marginBottom - start.marginBottom) * progress).toInt()
                requestLayout = true
            }
            if (start.marginLeft != end.marginLeft) {
                it.leftMargin =
                    (start.marginLeft + (end.marginLeft - start.marginLeft) * progress).toInt()
                requestLayout = true
            }
            if (start.marginRight != end.marginRight) {
                it.rightMargin =
                    (start.marginRight + (end.marginRight - start.marginRight) * progress).toInt()
                requestLayout = true
            }
        }
        if (requestLayout) {
            // Writing fields on the params object alone does not relayout the view; assigning
            // layoutParams again requests a layout.
            this.layoutParams = params
        }
    }
}

/**
 * 插值器控制的状态动画：平移 旋转 缩放 透明度 宽高 边距 变化
 * [startTag] 对应状态 -> [endTag] 对应状态，每个属性（translationX，scale，宽高等）按
 * start * (1 - progress) + end * progress 变化, [start] <= progress <= [end]
 */
fun Any?.statesChangeByAnimation(
    views: Array<out View>, startTag: Int, endTag: Int,
    start: Float = 0.0f,
    end: Float = 1.0f,
    updateCallback: AnimationUpdateListener? = null,
    updateStateListener: AnimatorListenerAdapter? = null,
    duration: Long = 400L,
    startDelay: Long = 0
): ValueAnimator {
    // The interpolator shapes timing only; values still run from start to end, and values outside
    // 0..1 push properties past the saved states.
    val animator = ValueAnimator.ofFloat(start, end)
    animator.startDelay = startDelay
    animator.duration = duration
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            // The caller's callback gets each frame's value before the views are refreshed.
            updateCallback?.onAnimationUpdate(startTag, endTag, value)
            views.forEach { it.stateRefresh(startTag, endTag, animation.animatedValue as Float) }
        }
    })
    if (updateStateListener != null) {
        // Lets the caller react to the animator's start, end or cancel.
        animator.addListener(updateStateListener)
    }
    animator.start()
    // Returned so the caller can cancel it; the receiver is not used.
    return animator
}

/**
 * A snapshot of the view properties that stateRefresh blends between two saved states: translation,
 * scale, rotation, alpha, size and margins.
 */
class ViewState {
    var translationX = 0f
    var translationY = 0f
    var scaleX = 1f
    var scaleY = 1f
    var rotation = 0f
    var alpha = 1f
    var width = 0
    var height = 0
    var marginTop = 0
    var marginBottom = 0
    var marginLeft = 0
    var marginRight = 0

    fun copy(view: View): ViewState {
        translationX = view.translationX
        translationY = view.translationY
        scaleX = view.scaleX
        scaleY = view.scaleY
        rotation = view.rotation
        alpha = view.alpha
        val params = view.layoutParams
        // The width from the layout params (which may be a MATCH_PARENT or WRAP_CONTENT constant)
        // takes precedence; the measured size is used only when the view has no params.
        width = params?.width ?: view.width
        height = params?.height ?: view.height
        (params as? ViewGroup.MarginLayoutParams)?.let {
            marginTop = it.topMargin
            marginBottom = it.bottomMargin
            marginLeft = it.leftMargin
            marginRight = it.rightMargin
        }
        return this
    }
}

/** A view (or a caller) that refreshes itself for a progress between two saved states. */
interface AnimationUpdateListener {
    /**
     * progress is the animator's current value, between start and end.
     */
    fun onAnimationUpdate(startTag: Int, endTag: Int, progress: Float)
}
