/*
 * Click handler for one home banner slot, created by HomeBannerAdapter with the slot index. It
 * reaches a Context through the banner adapter's HomeAdapter and starts the screen tied to that
 * index.
 */
package com.zendatra.bjt.tkfragment

import android.content.Intent
import android.view.View
import com.zendatra.bjt.ewactivity.EwHomeActivity
import com.zendatra.bjt.tkactivity.ChildHomeActivity

internal class HomeBannerClickListener(private val bannerAdapter: HomeBannerAdapter<*, *>, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Targets depend only on banner position: slot 0 opens ChildHomeActivity with category
        // 135, slot 1 EwHomeActivity, and other slots do nothing.
        when (position) {
            0 -> {
                val intent = Intent(bannerAdapter.adapter.context, ChildHomeActivity::class.java)
                // The category goes in as an Int extra under the key ShopTkCategoryId, so it must
                // be read back as an Int under that same key.
                intent.putExtra("ShopTkCategoryId", 135)
                bannerAdapter.adapter.context.startActivity(intent)
            }
            1 -> {
                val intent = Intent(bannerAdapter.adapter.context, EwHomeActivity::class.java)
                bannerAdapter.adapter.context.startActivity(intent)
            }
        }
    }
}
