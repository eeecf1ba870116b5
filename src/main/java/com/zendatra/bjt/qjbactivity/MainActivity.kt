/*
 * Hosts the app's root fragment in one container, with a transparent status bar and horizontal
 * slide animations between fragments. It registers with the default EventBus in onCreate and
 * unregisters in onDestroy. MainFragment is loaded only when no instance is already attached.
 */
package com.zendatra.bjt.qjbactivity

import android.os.Bundle
import android.view.KeyEvent
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.qjbfragment.MainFragment
import com.zendatra.bjt.util.SystemUtil
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity: SupportActivity() {
    var mCurrentTabIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wechat_activity_main)

        SystemUtil.setStatusBarTransparent(this)

        EventBus.getDefault().register(this)

        // On recreation the fragment manager restores MainFragment itself, so loading it again
        // here would stack a second copy.
        if(findFragment(MainFragment::class.java) == null){
            loadRootFragment(R.id.fl_container,MainFragment.newInstance())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun handleBusEvent(event: BusEvent){
        val act = event.act

    }

    /**
     * The back key release is routed through onBackPressed so the fragment stack handles it, and
     * returning true consumes the key.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBackPressed()
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }




}
