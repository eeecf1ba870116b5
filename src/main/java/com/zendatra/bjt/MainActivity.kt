/*
 * Hosts the app's fragment stack under a MainFragment root, starts MyService and routes results
 * from other screens and from permission prompts. A camera scan returned on request code 8 is
 * searched for a ShopId with PayType=3 and opens UserPayForShopActivity, while address picks on
 * request code 1000 are stored in MyApplication. On tabs 0–2 each touch is inspected before normal
 * dispatch. A drag posts BusEvent(35) once, and one second after the finger lifts, a Timer task
 * posts BusEvent(34) on the UI thread unless a new touch cancels it first.
 */
package com.zendatra.bjt

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyPermission
import com.zendatra.bjt.service.MyService
import com.zendatra.bjt.test.MainFragment
import com.zendatra.bjt.tkactivity.UserPayForShopActivity
import com.zendatra.bjt.util.SystemUtil
import com.yzq.zxinglibrary.android.CaptureActivity
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import kotlin.math.abs
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.greenrobot.eventbus.EventBus

class MainActivity : SupportActivity() {
    /**
     * Only 0, 1 and 2 turn on the drag tracking in dispatchTouchEvent; nothing inside this class
     * changes it.
     */
    var mCurrentTabIndex = 0
    /**
     * Y of the previous DOWN or MOVE event, so each MOVE is measured against the event just before
     * it.
     */
    private var startY = 0f
    private lateinit var timer: Timer
    /**
     * Assigned only together with timer, so a recent upTime means timer already exists.
     */
    private var upTime: Long = 0
    private var mRequestCode = 1000
    /**
     * True while BusEvent(35) may still be posted; it turns false on the first drag and returns to
     * true only in FloatTask.
     */
    private var isShowFloatImage = true
    private val myKtFun = MyKtFun()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wechat_activity_main)
        SystemUtil.setStatusBarTransparent(this)
        // After recreation the fragment stack is restored, so loading again would put a second
        // MainFragment on it.
        if (findFragment(MainFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance())
        }
        // 启动MyService
        startService(Intent(this, MyService::class.java))
        MyFun.updateApk(this, 1)
        MyFun.registerJPush(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 37) {
            EventBus.getDefault().post(BusEvent(38))
        }
        var systemAddressObj: SystemAddress? = null
        var homeItemObj: HomeItem? = null
        if (requestCode == mRequestCode) {
            when (resultCode) {
                // 101 copies the chosen address's coordinates into MyApplication's shared
                // mLat/mLng.
                101 -> {
                    systemAddressObj = data?.getSerializableExtra("SystemAddressObj") as SystemAddress
                    MyApplication.mLat = systemAddressObj!!.Lat
                    MyApplication.mLng = systemAddressObj!!.Lng
                }
                102 -> {
                    homeItemObj = data?.getSerializableExtra("HomeItemObj") as HomeItem
                    val type = homeItemObj!!.Type
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 8 && null != data) {
            val scanResult = data.getStringExtra("codedContent")
            // find() matches anywhere in the text, e.g. "...?ShopId=57&PayType=3" gives group(1)
            // "57", sent as Int 57.
            val p = Pattern.compile("ShopId=(\\d+)\\&PayType=3")
            val m = p.matcher(scanResult)
            if (m.find()) {
                val intent = Intent(this, UserPayForShopActivity::class.java)
                val shopId = m.group(1)
                intent.putExtra("ShopId", shopId.toInt())
                startActivity(intent)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (mCurrentTabIndex == 0 || mCurrentTabIndex == 1 || mCurrentTabIndex == 2) {
            when (ev!!.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    //根据手触事件判断时间的时候需要根据系统时间来判断
                    if (System.currentTimeMillis() - upTime < 1000) {
                        timer!!.cancel()
                    }
                    startY = ev.getY()
                }
                MotionEvent.ACTION_MOVE -> {
                    // 计算手指按下时滑动的距离
                    val diffY = abs(startY - ev.getY())
                    if (diffY > 10 && isShowFloatImage) {
                        EventBus.getDefault().post(BusEvent(35))
                        isShowFloatImage = false
                    }
                    startY = ev.getY()
                }
                MotionEvent.ACTION_UP -> {
                    //手指抬起时，进入计时队列
                    if (!isShowFloatImage) {
                        upTime = System.currentTimeMillis()
                        // Drops any earlier schedule so at most one FloatTask is pending; a
                        // cancelled Timer cannot be reused, so a new one is made.
                        if (::timer.isInitialized) timer.cancel()
                        timer = Timer()
                        timer!!.schedule(FloatTask(), 1000)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** 悬浮图片定时器 */
    internal inner class FloatTask : TimerTask() {
        override fun run() {
            runOnUiThread {
                isShowFloatImage = true
                EventBus.getDefault().post(BusEvent(34))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 透传给fragment处理
        val fragments: List<Fragment>? = supportFragmentManager.fragments
        if (null == fragments) {
            return
        }
        for (f in fragments!!) {
            if (null != f) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
        //打开摄像头
        if (requestCode == 22 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(this, CaptureActivity::class.java), 8)
            } else {
                //弹出一个自定义的dialog
                val myPermission = MyPermission()
                myPermission.showMissingPermissionDialog(this)
            }
        }
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
    }

    override fun onDestroy() {
        // Stops a pending FloatTask from posting after the activity is gone.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
}
