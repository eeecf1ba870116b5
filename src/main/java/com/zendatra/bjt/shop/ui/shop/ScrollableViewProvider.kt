/*
 * Tells a host which view scrolls; no root scroll view by default.
 */
package com.zendatra.bjt.shop.ui.shop

import android.view.View

interface ScrollableViewProvider {
    fun getScrollableView(): View?
    fun getRootScrollView(): View? {
        return null
    }
}
