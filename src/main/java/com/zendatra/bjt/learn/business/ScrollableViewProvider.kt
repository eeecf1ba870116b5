/*
 * Lets a holder expose whichever view it scrolls, so others can act on that view.
 */
package com.zendatra.bjt.learn.business

import android.view.View

interface ScrollableViewProvider {
    fun getScrollableView(): View
}
