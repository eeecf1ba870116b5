/*
 * Hosts five tab fragments in one container, showing one at a time and highlighting the matching
 * icon and label in the bottom bar. Tab clicks go through refreshTab, which attaches the chosen
 * fragment and detaches the rest in a single transaction. On tab 0, touch events hide the first
 * fragment's floating cart button while the user scrolls; a one-second Timer then shows it again,
 * reached through FloatTask and runOnUiThread. Results from screens started here or by the
 * fragments update the stored coordinates, or turn a scanned code into a payment screen.
 */
package com.zendatra.bjt.tkactivity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.fragment.MainNewHomeFragment
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyPermission
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.service.MyService
import com.zendatra.bjt.test.fragment.HomeUserFragment
import com.zendatra.bjt.tkfragment.ChildHomeFragment
import com.zendatra.bjt.tkfragment.HomeOrderFragment
import com.zendatra.bjt.tkfragment.HomeVideoFragment
import com.zendatra.bjt.util.ClickUtils
import com.zendatra.bjt.util.SystemUtil
import com.yzq.zxinglibrary.android.CaptureActivity

import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeActivity : BaseActivity() {
    internal var mTabContent1 = HomeVideoFragment()
    private var mTabContent2: MainNewHomeFragment = MainNewHomeFragment()
    private var mTabContent3: HomeOrderFragment = HomeOrderFragment()
    private var mTabContent4: HomeUserFragment = HomeUserFragment()
    private var mTabContent5: ChildHomeFragment = ChildHomeFragment()
    /**
     * List position is the tab index: it sets the fragment tag suffix and the argument passed to
     * refreshTab.
     */
    private val mFragmentList: MutableList<Fragment> = arrayListOf()

    /**
     * Starts at 1, not 0, so the first refreshTab(0) from initialView sees a different index and
     * actually adds and attaches the fragments.
     */
    var mCurrentTabIndex: Int = 1//当前选项卡

    /**
     * Created on the first ACTION_UP that schedules a FloatTask; callers outside that path check
     * isInitialized first.
     */
    private lateinit var timer:Timer
    /**
     * Y of the previous touch event, so each move is compared with the last event, not the gesture
     * start.
     */
    private var startY: Float = 0.toFloat()
    /**
     * Set only just before timer is assigned, so a non-zero value means timer exists.
     */
    private var upTime: Long = 0
    lateinit var mLoadingRedDialog: LoadingRedDialog

    /**
     * Request code checked in onActivityResult for results of pages the fragments open.
     */
    private var mRequestCode = 1000
    /**
     * Set by hideFloatImage and showFloatImage so each animation starts only once per state
     * change.
     */
    private var isShowFloatImage = true   // 悬浮购物车图标显示标记

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_tk_home)

        initialView()
        initialEvent()

        // 启动MyService
        startService(Intent(this, MyService::class.java))

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        MyFun.updateApk(this,1)
    }

    private fun initialView() {
        // After a recreate, the fragment manager re-adds fragments under these tags. Removing them
        // here stops them from stacking with the fresh instances that refreshTab adds under the
        // same tags.
        val restored = (0 until 5).mapNotNull { supportFragmentManager.findFragmentByTag("tk_home_tab_$it") }
        if (restored.isNotEmpty()) {
            val removeTransaction = supportFragmentManager.beginTransaction()
            for (f in restored) removeTransaction.remove(f)
            removeTransaction.commit()
        }
        mFragmentList.add(mTabContent1)
        mFragmentList.add(mTabContent2)
        mFragmentList.add(mTabContent3)
        mFragmentList.add(mTabContent4)
        // The argument must be set before the fragment is added, which happens in refreshTab.
        val bundle = Bundle()
        bundle.putInt("ShopTkCategoryId",0)
        mTabContent5.arguments = bundle
        mFragmentList.add(mTabContent5)
        refreshTab(0)
    }

    private fun initialEvent() {
        findViewById<LinearLayout>(R.id.vTkHomeTab1).setOnClickListener(mClickListener)
        findViewById<LinearLayout>(R.id.vTkHomeTab2).setOnClickListener(mClickListener)
        findViewById<FrameLayout>(R.id.vTkHomeTab3).setOnClickListener(mClickListener)
        findViewById<LinearLayout>(R.id.vTkHomeTab4).setOnClickListener(mClickListener)
        findViewById<LinearLayout>(R.id.vTkHomeTab5).setOnClickListener(mClickListener)
    }

    /**
     * Does nothing if index is already current, so a repeat tap on the selected tab costs no
     * transaction.
     */
    fun refreshTab(index : Int){
        if(mCurrentTabIndex != index) {
            //刷新界面
            val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            for (i in mFragmentList.indices) {
                if (!mFragmentList[i].isAdded)
                    // Fragments are added lazily on the first switch and tagged by list index,
                    // which initialView relies on when clearing restored ones.
                    fragmentTransaction.add(R.id.fragment_container, mFragmentList[i], "tk_home_tab_$i")
                // Detach keeps each fragment instance in this list while dropping its view; attach
                // rebuilds only the chosen one.
                if (i != index) {
                    fragmentTransaction.detach(mFragmentList[i])
                } else {
                    fragmentTransaction.attach(mFragmentList[i])
                }
            }
            fragmentTransaction.commit()
            resetImgs()
            setSelect(index)
            mCurrentTabIndex = index
        }
    }

    private fun resetImgs(){
        findViewById<ImageView>(R.id.vTkHomeImg1).setImageResource(R.mipmap.web_navi_home_black)
        findViewById<ImageView>(R.id.vTkHomeImg2).setImageResource(R.mipmap.common_shop_black_normal)
        findViewById<ImageView>(R.id.vTkHomeImg4).setImageResource(R.mipmap.icon_mine_deselected)
        findViewById<ImageView>(R.id.vTkHomeImg5).setImageResource(R.mipmap.icon_social_deselected)
        findViewById<TextView>(R.id.vTkHomeText1).setTextColor(this.resources.getColor(R.color.colorBlack))
        findViewById<TextView>(R.id.vTkHomeText2).setTextColor(this.resources.getColor(R.color.colorBlack))
        findViewById<TextView>(R.id.vTkHomeText3).setTextColor(this.resources.getColor(R.color.colorBlack))
        findViewById<TextView>(R.id.vTkHomeText4).setTextColor(this.resources.getColor(R.color.colorBlack))
        findViewById<TextView>(R.id.vTkHomeText5).setTextColor(this.resources.getColor(R.color.colorBlack))
    }

    private fun setSelect(position:Int){
        setTab(position)
    }

    /**
     * Resets every tab first so only one stays highlighted. Position 2 has no case, so selecting
     * it leaves every label black.
     */
    private fun setTab(position:Int){
        resetImgs()
        when (position) {
            0 ->{
                findViewById<ImageView>(R.id.vTkHomeImg1).setImageResource(R.mipmap.web_navi_home_white)
                findViewById<TextView>(R.id.vTkHomeText1).setTextColor(this.resources.getColor(R.color.colorPrimary))
            }
            1 ->{
                findViewById<ImageView>(R.id.vTkHomeImg2).setImageResource(R.mipmap.common_shop_select_normal)
                findViewById<TextView>(R.id.vTkHomeText2).setTextColor(this.resources.getColor(R.color.colorPrimary))
            }
            3 ->{
                findViewById<ImageView>(R.id.vTkHomeImg4).setImageResource(R.mipmap.icon_mine_selected)
                findViewById<TextView>(R.id.vTkHomeText4).setTextColor(this.resources.getColor(R.color.colorPrimary))
            }
            4 ->{
                findViewById<ImageView>(R.id.vTkHomeImg5).setImageResource(R.mipmap.icon_social_selected)
                findViewById<TextView>(R.id.vTkHomeText5).setTextColor(this.resources.getColor(R.color.colorPrimary))
            }
        }
    }

    /**
     * Property initializers run during construction, so this listener already exists when
     * initialEvent uses it in onCreate.
     */
    private val mClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.vTkHomeTab1 -> {
                refreshTab(0)
            }
            R.id.vTkHomeTab2 -> {
                refreshTab(1)
            }
            R.id.vTkHomeTab3 -> {
                refreshTab(2)
            }
            R.id.vTkHomeTab4 -> {
                refreshTab(3)
            }
            R.id.vTkHomeTab5 -> {
                refreshTab(4)
            }
        }
    }

    /** 添加 Fragment调起的其他页面的回调 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == mRequestCode){
            when(resultCode){
                // Stores the returned coordinates in MyApplication's shared fields for the rest of
                // the app.
                101 ->{  // 配置坐标系
                    val sysAddress = data?.getSerializableExtra("SystemAddressObj") as SystemAddress
                    MyApplication.mLat = sysAddress.Lat
                    MyApplication.mLng = sysAddress.Lng
                }
                102 ->{
                    val homeItem = data?.getSerializableExtra("HomeItemObj") as HomeItem
                    val type = homeItem.Type
                }
            }
        }
        
        // Code 8 is the scanner started from onRequestPermissionsResult.
        if (resultCode == Activity.RESULT_OK && requestCode == 8 && data != null) {
            val codedContent = data.getStringExtra("codedContent")
            // Finds the pair anywhere in the text. For example, "x?ShopId=42&PayType=3" gives
            // group 1 = "42", which is shown in a toast and passed as Int 42. Any other PayType
            // does not match, and nothing happens.
            val pat = Pattern.compile("ShopId=(\\d+)\\&PayType=3")
            val m = pat.matcher(codedContent)
            if(m.find()){
                Toast.makeText(this@HomeActivity, m.group(1), Toast.LENGTH_SHORT).show()
                val intent = Intent(this@HomeActivity, UserPayActivity::class.java)
                intent.putExtra("ShopId", m.group(1).toInt())
                startActivity(intent)
            }
        }

    }

    /** 触摸事件，触摸结束执行的动画 */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The cart button belongs to the tab 0 fragment, so other tabs skip this handling.
        if(mCurrentTabIndex==0) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A new touch within a second of the last lift cancels the pending show. The
                    // upTime check guarantees that timer was assigned.
                    if (System.currentTimeMillis() - upTime < 1000) {
                        timer.cancel()
                    }
                    startY = ev.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // The distance is per event. Moves of 5 px each never hide the button, while a
                    // single jump of more than 10 px does.
                    if (Math.abs(startY - ev.y) > 10) {
                        if (isShowFloatImage)
                            hideFloatImage(mTabContent1.mCartMoveDistance)
                    }
                    startY = ev.y
                }
                MotionEvent.ACTION_UP -> {
                    if (!isShowFloatImage) {
                        upTime = System.currentTimeMillis()
                        if (::timer.isInitialized) timer.cancel()
                        // A cancelled java.util.Timer cannot schedule again, so each lift gets a
                        // new one.
                        timer = Timer()
                        timer.schedule(FloatTask(), 1000L)
                    }
                }
            }
        }
        // Always passes the event on, so the fragments still scroll and receive clicks.
        return super.dispatchTouchEvent(ev)
    }

    /** 隐藏浮动的购物车图标 */
    private fun hideFloatImage(distance: Int) {
        isShowFloatImage = false
        // Slides along x only, from the current position to distance, while fading to half opacity
        // over 300 ms.
        val translateAnim = TranslateAnimation(0f, distance.toFloat(), 0f, 0f)
        translateAnim.duration = 300
        val alphaAnim = AlphaAnimation(1f, 0.5f)
        alphaAnim.duration = 300
        val animationSet = AnimationSet(true)
        // Keeps the end state drawn, so the button stays shifted and faded until showFloatImage
        // reverses it.
        animationSet.fillAfter = true
        animationSet.addAnimation(translateAnim)
        animationSet.addAnimation(alphaAnim)
        mTabContent1.mCartBtn.startAnimation(animationSet)
    }

    /** 显示浮动的购物车图标 */
    fun showFloatImage(distance: Int) {
        // Exact reverse of hideFloatImage. Public so FloatTask can call it from the UI thread.
        isShowFloatImage = true
        val translateAnim = TranslateAnimation(distance.toFloat(), 0f, 0f, 0f)
        translateAnim.duration = 300
        val alphaAnim = AlphaAnimation(0.5f, 1f)
        alphaAnim.duration = 300
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.addAnimation(translateAnim)
        animationSet.addAnimation(alphaAnim)
        mTabContent1.mCartBtn.startAnimation(animationSet)
    }

    /** 总线推送消息回调 */
    @Subscribe
    fun handleBusEvent(busEvent: BusEvent) {
        // EventBus calls this on the posting thread, since no thread mode is given, for each
        // BusEvent posted while the activity is registered.
        busEvent.act
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode){
            22 ->{
                // Only the first result is checked. On grant, the scanner starts with request code
                // 8, which onActivityResult matches.
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    val intent = Intent(this, CaptureActivity::class.java)
                    startActivityForResult(intent, 8)
                }else{
                    MyPermission().showMissingPermissionDialog(this@HomeActivity)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending FloatTask from animating a button after the activity is gone.
        if (::timer.isInitialized) timer.cancel()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // The default back handling is replaced; super is not called.
        ClickUtils.exitBy2Click(this)
    }

    /** 定时任务，在主线程恢复显示浮动的购物车图标 */
    inner class FloatTask : TimerTask() {
        override fun run() {
            // Timer runs tasks on its own background thread, and view animations must start on the
            // main thread.
            this@HomeActivity.runOnUiThread {
                showFloatImage(mTabContent1.mCartMoveDistance)
            }
        }
    }
}
