package com.zendatra.bjt.shop.ui.shop

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.zendatra.bjt.R

/**
 * Places the shop content (layout_main) in the CoordinatorLayout of the shop page: expanded, it starts
 * under the discount strip (layout_discount); folded, right under the title (layout_title). Scrolling
 * a page up folds the content first; scrolling down past the top of a page expands it again.
 */
class ShopContentBehavior(context: Context?, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<ShopContentLayout>(context, attrs) {

    private var mChild: ShopContentLayout? = null
    /** Distance between the folded and the expanded position; the content's translationY lies in [0, mRange]. */
    private var mRange = 0
    private var mAnimator: ValueAnimator? = null

    override fun layoutDependsOn(parent: CoordinatorLayout, child: ShopContentLayout, dependency: View): Boolean {
        return dependency.id == R.id.layout_title || dependency.id == R.id.layout_discount
    }

    // Folded, the content fills the page under the title.
    override fun onMeasureChild(parent: CoordinatorLayout, child: ShopContentLayout, parentWidthMeasureSpec: Int,
                                widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int): Boolean {
        val height = View.MeasureSpec.getSize(parentHeightMeasureSpec) - parent.findViewById<View>(R.id.layout_title).measuredHeight
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
            View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY), 0)
        return true
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: ShopContentLayout, layoutDirection: Int): Boolean {
        mChild = child
        child.setShopContentBehavior(this)
        parent.onLayoutChild(child, layoutDirection)
        val titleBottom = parent.findViewById<View>(R.id.layout_title).bottom
        ViewCompat.offsetTopAndBottom(child, titleBottom - child.top)
        val oldRange = mRange
        mRange = Math.max(0, parent.findViewById<View>(R.id.layout_discount).bottom - titleBottom)
        // A fully expanded content (also the first layout) stays fully expanded when the strip changes height.
        child.translationY = if (child.translationY >= oldRange) mRange.toFloat() else Math.min(child.translationY, mRange.toFloat())
        return true
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: ShopContentLayout, directTargetChild: View,
                                     target: View, axes: Int, type: Int): Boolean {
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(coordinatorLayout: CoordinatorLayout, child: ShopContentLayout, directTargetChild: View,
                                        target: View, axes: Int, type: Int) {
        mAnimator?.cancel()
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: ShopContentLayout, target: View,
                                   dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (dy > 0 && child.translationY > 0) {
            val used = Math.min(dy.toFloat(), child.translationY)
            child.translationY = child.translationY - used
            consumed[1] = used.toInt()
        }
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: ShopContentLayout, target: View,
                                dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
                                type: Int, consumed: IntArray) {
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && child.translationY < mRange) {
            val used = Math.min(-dyUnconsumed.toFloat(), mRange - child.translationY)
            child.translationY = child.translationY + used
            consumed[1] = -used.toInt()
        }
    }

    fun isExpanded(): Boolean {
        return (mChild?.translationY ?: 0f) > 0f
    }

    fun fold() {
        val child = mChild ?: return
        mAnimator?.cancel()
        mAnimator = ValueAnimator.ofFloat(child.translationY, 0f).apply {
            duration = 250
            addUpdateListener { child.translationY = it.animatedValue as Float }
            start()
        }
    }
}
