/*
 * Extends LinearLayoutManager so the vertical scroll offset can be computed for rows of different
 * heights. After each layout pass, onLayoutCompleted stores the measured height of every visible
 * adapter position in heightMap. computeVerticalScrollOffset adds up the stored heights above the
 * first visible row and corrects the total by that row's top. The result is only as complete as
 * the heights recorded for rows already laid out.
 */
package com.zendatra.bjt.plugin

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.HashMap

class OffsetLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    /**
     * Maps adapter position to the last measured child height in pixels. Nothing here clears it,
     * so an entry stays keyed to its position even after the data changes.
     */
    private val heightMap = HashMap<Int, Int>()
    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        var first = this.findFirstVisibleItemPosition()
        val end = this.findLastVisibleItemPosition()
        // The find methods return a negative position when nothing is visible, and this guard
        // skips that case.
        if (first >= 0 && end >= 0 && end >= first) {
            // Records visible positions first to end. Entries persist, so rows scrolled away
            // keep their last measured height.
            while (first <= end) {
                // heightMap is keyed by adapter position, so look the child up by position
                val view = this.findViewByPosition(first)
                if (null != view) {
                    heightMap[first] = view.height
                }
                first++
            }
        }
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        if (this.childCount == 0) {
            return 0
        } else {
            try {
                val firstChildPosition = this.findFirstVisibleItemPosition()
                val firstChildView = this.findViewByPosition(firstChildPosition)
                var totalHeight = 0

                // Positions with no recorded height contribute zero to the sum.
                for(i in 0 until firstChildPosition) {
                    totalHeight += if (heightMap[i] != null) heightMap[i]!! else 0
                }

                // Example: with heights 200 and 300 for positions 0 and 1, and position 2 first
                // visible with top -50, the offset is 500 - (-50) = 550.
                return totalHeight - (firstChildView?.top ?: 0)
            } catch (e: Exception) {
                return 0
            }
        }
    }
}
