package com.zendatra.bjt.shop.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the shop page (menu, comments, shop). The pages scroll vertically inside it, and the
 * shop content behaviour folds the header around them.
 */
class MyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
