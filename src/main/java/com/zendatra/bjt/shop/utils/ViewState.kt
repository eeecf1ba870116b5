package com.zendatra.bjt.shop.utils

import android.view.View
import android.view.ViewGroup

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
    fun onAnimationUpdate(startTag: Int, endTag: Int, progress: Float)
}
