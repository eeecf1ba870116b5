/*
 * Spawns a heart image and plays a burst animation on it when two touch events arrive within 500
 * ms, then removes the image. onTouchEvent keeps the times of the last two events in mHits. When
 * the older one is recent enough, it adds a 300×300 ImageView at the touch point and builds one
 * AnimatorSet from the factory methods below. The image is removed when the set ends. Each factory
 * method wraps ObjectAnimator.ofFloat with a duration and a start delay, so the steps of the burst
 * are sequenced only by their delays.
 */
package com.zendatra.bjt.plugin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import com.zendatra.bjt.R

import java.util.Random

class Love2 : RelativeLayout{
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        mContext = context
    }


    /**
     * Set only by the two-argument constructor, so it stays null when the view is built with a
     * context alone. Property initializers run before that constructor's body, so the assignment
     * is not overwritten.
     */
    var mContext:Context?=null
    /**
     * Candidate tilt angles in degrees. The touch handler picks with nextInt(4), which gives an
     * index from 0 to 3.
     */
    var num = floatArrayOf(-35.0f, -25.0f, 0.0f, 25.0f, 35.0f)
    /**
     * Sliding window of the last two event times from SystemClock.uptimeMillis(). The oldest slot
     * holds zero until two events have been recorded.
     */
    private val mHits = LongArray(2)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Shifts the window left and appends the current time. Every MotionEvent that reaches this
        // method counts, whatever its action.
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()
        // Example: events at 10000 and 10300 ms leave mHits = [10000, 10300]; since 10000 >= 10300
        // - 500, a heart is spawned.
        if (mHits[0] >= SystemClock.uptimeMillis() - 500) {
            val img = ImageView(context)
            val layoutParams = RelativeLayout.LayoutParams(300, 300)
            // These margins centre the 300 px image horizontally on the touch and put its bottom
            // edge at the touch point; for example, x=400 and y=900 give left 250 and top 600.
            layoutParams.leftMargin = (event!!.x - 150 ).toInt()
            layoutParams.topMargin = (event!!.y - 300).toInt()
            img.setImageDrawable(resources.getDrawable(R.mipmap.icon_home_like_after))
            img.layoutParams = layoutParams
            addView(img)
            val animatorSet = AnimatorSet()

            //初始状态---0.1秒-核心动画
            val scaleXGo = scaleAni(img, "scaleX", 2f, 0.9f, 100, 0)
            val scaleYGo = scaleAni(img, "scaleY", 2f, 0.9f, 100, 0)
            // With a single target value, the animator runs from the current rotation to it. With
            // zero duration, the tilt applies at once when the set starts.
            val rotationGo = rotation(img, 0, 0, num[Random().nextInt(4)])
            val alphFowTen = alphaAni(img, 0f, 1f, 100, 0)

            //变小-放大-平移-消失-核心动画
            val scaleXSmall = scaleAni(img, "scaleX", 0.9f, 1f, 50, 150)
            val scaleYSmall = scaleAni(img, "scaleY", 0.9f, 1f, 50, 150)
            val translationYGo = translationY(img, 0f, -600f, 800, 400)
            val alphaGoNull = alphaAni(img, 1f, 0f, 300, 400)
            val scaleXBig = scaleAni(img, "scaleX", 1f, 3f, 700, 400)
            val scaleYBig = scaleAni(img, "scaleY", 1f, 3f, 700, 400)

            // All animators start together through with(); their order comes only from their
            // startDelay values, so changing a delay reorders the sequence.
            animatorSet.play(scaleXGo).with(scaleYGo)                                       //放大
                    .with(rotationGo)                                                    //摆动
                    .with(alphFowTen).with(scaleXSmall).with(scaleYSmall)                //变小
                    .with(translationYGo).with(alphaGoNull).with(scaleXBig).with(scaleYBig)                        //平移消失
            animatorSet.start()
            // The set runs for at least 1200 ms, until its longest child (the rise) ends, so
            // attaching the listener after start() still catches the end.
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // removeViewInLayout drops the finished image without requesting a new layout
                    // pass.
                    this@Love2.removeViewInLayout(img)
                }
            })
        }
        return super.onTouchEvent(event)
    }

    //缩放
    fun scaleAni(view: View, propertyName: String, from: Float, to: Float, time: Long,delayTime:Long): ObjectAnimator {
        val goBig = ObjectAnimator.ofFloat(view, propertyName, from, to)
        goBig.interpolator = LinearInterpolator()
        goBig.startDelay = delayTime
        goBig.duration = time
        return goBig
    }

    //从点x到y
    fun translationX(view: View, from: Float, to: Float, time: Long,delayTime:Long): ObjectAnimator {
        val goBig = ObjectAnimator.ofFloat(view, "translationX", from, to)
        goBig.interpolator = LinearInterpolator()
        goBig.startDelay = delayTime
        goBig.duration = time
        return goBig
    }

    fun translationY(view: View, from: Float, to: Float, time: Long,delayTime:Long): ObjectAnimator {
        val goBig = ObjectAnimator.ofFloat(view, "translationY", from, to)
        goBig.interpolator = LinearInterpolator()
        goBig.startDelay = delayTime
        goBig.duration = time
        return goBig
    }

    //透明
    fun alphaAni(view: View, from: Float, to: Float, time: Long,delayTime:Long): ObjectAnimator {
        val alphaGoNull = ObjectAnimator.ofFloat(view, "alpha", from, to)
        alphaGoNull.interpolator = LinearInterpolator()
        alphaGoNull.startDelay = delayTime
        alphaGoNull.duration = time
        return alphaGoNull
    }

    //旋转
    fun rotation(view: View, time: Long, delayTime: Long, vararg values: Float): ObjectAnimator {
        val rotation = ObjectAnimator.ofFloat(view, "rotation", *values)
        rotation.duration = time
        rotation.startDelay = delayTime
        rotation.interpolator = TimeInterpolator { input -> input }
        return rotation
    }
}
