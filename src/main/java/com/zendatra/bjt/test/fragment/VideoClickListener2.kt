/*
 * Behaves exactly like VideoClickListener: it opens TikTok2Activity for one video, passing its id
 * as "VideoId" through the adapter's context.
 */
package com.zendatra.bjt.test.fragment

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.activity.TikTok2Activity
import com.zendatra.bjt.entity.Video

class VideoClickListener2(private val video: Video, private val adapter: HomeVideoFragment.HomeAdapter, private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(adapter.context, TikTok2Activity::class.java);
        intent.putExtra("VideoId", video.VideoId);
        adapter.context.startActivity(intent)
    }
}
