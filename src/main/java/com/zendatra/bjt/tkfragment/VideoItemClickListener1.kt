/*
 * Click handler that opens TikTok2Activity for one video. It puts the Video's VideoId under the
 * "VideoId" extra and starts the activity from the HomeAdapter's context.
 */
package com.zendatra.bjt.tkfragment

import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.activity.TikTok2Activity
import com.zendatra.bjt.entity.Video

class VideoItemClickListener1(private val video :Video,
                              private val adapter: HomeVideoFragment.HomeAdapter,
                              private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        var intent = Intent(adapter.context, TikTok2Activity::class.java)
        intent.putExtra("VideoId",video.VideoId)
        adapter.context.startActivity(intent)

    }
}
