/*
 * Hosts a single ChildHomeFragment, hands it the category id from the launching intent, and slides
 * that fragment's cart button sideways while the user scrolls. onCreate also starts MyService and
 * registers this activity on the EventBus; onDestroy unregisters it. Every touch is inspected
 * before normal dispatch. A move of more than 10 pixels hides the button, lifting the finger
 * schedules a Timer to bring it back after one second, and a new press within that second cancels
 * the timer. isShowFloatImage keeps a hide from re-running on each move and keeps a restore from
 * being scheduled while nothing is hidden.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout

import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.service.MyService
import com.zendatra.bjt.tkfragment.ChildHomeFragment

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChildHomeActivity : BaseActivity() {
    /**
     * Stays 0 when the intent has no such extra.
     */
    private var mShopTkCategoryId = 0
    private var mTabContent1 = ChildHomeFragment()
    private var mFragmentList: List<MyFragment> = arrayListOf(mTabContent1)
    /**
     * -1 means nothing is shown yet, so the first refreshTab(0) always commits.
     */
    private var mCurrentTabIndex = -1

    private var startY = 0f
    private var upTime = 0L
    private var isShowFloatImage = true
    /**
     * Assigned only on ACTION_UP while hidden, together with upTime. Because upTime starts at 0,
     * the one-second check on ACTION_DOWN can only reach cancel after that assignment has
     * happened.
     */
    private lateinit var timer: Timer

    /**
     * Lets a timer that fires after onDestroy skip the restore animation.
     */
    private var isFinish = false

    lateinit var mLoadingRedDialog: LoadingRedDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_child_home)

        mShopTkCategoryId = intent.getIntExtra("ShopTkCategoryId", 0)
        initialView()

        startService(Intent(this, MyService::class.java))

        EventBus.getDefault().register(this)
    }

    private fun initialView() {
        val bundle1 = Bundle()
        bundle1.putInt("ShopTkCategoryId", mShopTkCategoryId)
        // Arguments are set before refreshTab adds the fragment, so they are in place when it is
        // first attached.
        mTabContent1.arguments = bundle1

        refreshTab(0)
    }

    @Subscribe
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {

        }
    }

    private fun refreshTab(index: Int) {
        // Calling with the current index does nothing. Fragments not yet added are added, and
        // every one except the fragment at index is detached, all in one transaction.
        if (mCurrentTabIndex != index) {
            val trx = supportFragmentManager.beginTransaction()
            val size = mFragmentList.size
            var i = 0
            while (i < size) {
                if (!mFragmentList[i].isAdded()) {
                    trx.add(R.id.fragment_container, mFragmentList[i])
                }
                if (i != index) {
                    trx.detach(mFragmentList[i])
                } else {
                    trx.attach(mFragmentList[i])
                }
                ++i
            }
            trx.commit()
            mCurrentTabIndex = index
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Float handling applies only while tab 0 is current.
        if (mCurrentTabIndex == 0) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    //如果1秒内再次按下会取消浮球回位的倒计时
                    if (System.currentTimeMillis() - upTime < 1000) {
                        timer.cancel()
                    }
                    startY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    //滑动距离大于10时隐藏浮球
                    if (abs(startY - event.y) > 10 && isShowFloatImage) {
                        // The slide distance comes from the fragment's mCartMoveDistance, and the
                        // same value is used to slide back.
                        hideFloatImage(mTabContent1.mCartMoveDistance)
                    }
                    startY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    //抬起手指后浮球1秒后回到初始位置
                    if (!isShowFloatImage) {
                        upTime = System.currentTimeMillis()
                        timer = Timer()
                        // FloatTask runs on the Timer's thread, which is why it posts the
                        // animation with runOnUiThread.
                        timer.schedule(FloatTask(), 1000)
                    }
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }

    inner class FloatTask : TimerTask() {
        override fun run() {
            runOnUiThread {
                showFloatImage(mTabContent1.mCartMoveDistance)
            }
        }
    }

    private fun hideFloatImage(distance: Int) {
        isShowFloatImage = false
        //设置浮球位移属性 起始位置x和y 结束位置x和y
        val animation = TranslateAnimation(
            0f, distance.toFloat(), 0f, 0f
        )
        //浮球在0.3秒内移动
        animation.duration = 300
        //透明度变化实现
        val animationAlpha = AlphaAnimation(1f, 0.5f)
        animationAlpha.duration = 300

        val animationSet = AnimationSet(true)
        // fillAfter keeps the button at its shifted, half-transparent end state after the 300 ms
        // animation instead of snapping back.
        animationSet.fillAfter = true
        animationSet.addAnimation(animation)
        animationSet.addAnimation(animationAlpha)

        // view!! throws if the fragment has no view at this moment.
        mTabContent1.view!!.findViewById<RelativeLayout>(R.id.vCartBtn).startAnimation(animationSet)
    }

    /**
     * Reverse of hideFloatImage: the button moves from distance back to 0 and its alpha goes from
     * 0.5 back to 1.
     */
    internal fun showFloatImage(distance: Int) {
        isShowFloatImage = true
        //设置浮球位移属性 起始位置x和y 结束位置x和y
        val animation = TranslateAnimation(
            distance.toFloat(), 0f, 0f, 0f
        )
        //浮球在0.3秒内移动
        animation.duration = 300
        //透明度变化实现
        val animationAlpha = AlphaAnimation(0.5f, 1f)
        animationAlpha.duration = 300

        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.addAnimation(animation)
        animationSet.addAnimation(animationAlpha)

        if (!(mTabContent1 == null) && !isFinish)
            mTabContent1.view!!.findViewById<RelativeLayout>(R.id.vCartBtn).startAnimation(animationSet)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checked by showFloatImage, so a pending FloatTask that runs after destruction does not
        // touch the view.
        isFinish = true

        EventBus.getDefault().unregister(this)
    }

}
