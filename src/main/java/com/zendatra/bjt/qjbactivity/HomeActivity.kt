/*
 * Hosts the main screen: three fragment tabs swapped in one container, and a fourth tab that
 * slides up a pop-up menu card instead of showing a page. Tab clicks go through mClickListener to
 * refreshTab. For indices 0–2, refreshTab attaches the chosen fragment, detaches the others and
 * records mCurrentTabIndex; for index 3, it shows the card. closeSelectLayout slides the card away
 * and then restores the bottom-bar highlight to mCurrentTabIndex, so the highlight follows the
 * pop-up while it is open and falls back afterwards. Menu entries in the card open other screens
 * only when MyApplication.mUserId is non-zero, and the activity stays registered on the default
 * EventBus from onCreate to onDestroy.
 */
package com.zendatra.bjt.qjbactivity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbfragment.QjbCartFragment
import com.zendatra.bjt.qjbfragment.QjbCategoryFragment
import com.zendatra.bjt.qjbfragment.QjbHomeFragment
import com.zendatra.bjt.tkactivity.MyAddressActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 选菜单项
 */
class HomeActivity : BaseActivity() {
    lateinit var mEditCartBtn: TextView
    lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * A tab's index equals its fragment's position in mFragmentList, as filled in initialView.
     */
    private var mTabContent1 = QjbHomeFragment()
    private var mTabContent2 = QjbCategoryFragment()
    private var mTabContent3 = QjbCartFragment()
    private var mFragmentList = mutableListOf<Fragment>()
    /**
     * Starts at 1 rather than 0, so the refreshTab(0) call in initialView sees a different index
     * and runs the first transaction, which adds all three fragments.
     */
    private var mCurrentTabIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_home)
        initialView()
        initialEvent()
        // Paired with the unregister in onDestroy. The default bus holds a reference to this
        // activity in between.
        EventBus.getDefault().register(this)                                            //事件总线 订阅
    }

    private fun initialView() {
        mFragmentList.add(mTabContent1)
        mFragmentList.add(mTabContent2)
        mFragmentList.add(mTabContent3)
        refreshTab(0)

        // Tab 0's selected look is this animated GIF from the assets folder, loaded by Glide.
        // setTab(0) shows it in place of vHomeLayout1.
        Glide.with(this).load("file:///android_asset/ic_fish.gif").into(findViewById<ImageView>(R.id.vHomeCheckLayout1))
    }


    private fun initialEvent() {
        val vMySelectLayout = findViewById<RelativeLayout>(R.id.vMySelectLayout)
        vMySelectLayout.setOnClickListener(mClickListener)

        val vHomeTab1 = findViewById<RelativeLayout>(R.id.vHomeTab1)           //首页
        vHomeTab1.setOnClickListener(mClickListener)

        val vHomeTab2 = findViewById<FrameLayout>(R.id.vHomeTab2)           //分类
        vHomeTab2.setOnClickListener(mClickListener)

        val vHomeTab3 = findViewById<LinearLayout>(R.id.vHomeTab3)           //订单
        vHomeTab3.setOnClickListener(mClickListener)

        val vHomeTab4 = findViewById<LinearLayout>(R.id.vHomeTab4)           //我的
        vHomeTab4.setOnClickListener(mClickListener)

        findViewById<TextView>(R.id.vOrderBtn).setOnClickListener(mClickListener)
        findViewById<TextView>(R.id.vCustomServiceBtn).setOnClickListener(mClickListener)
        findViewById<TextView>(R.id.vAddressBtn).setOnClickListener(mClickListener)
        findViewById<TextView>(R.id.vIntegralBtn).setOnClickListener(mClickListener)

    }

    /**
     * One listener serves every clickable view; the views are told apart by id.
     */
    private val mClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {

                R.id.vOrderBtn -> {
                    //判断是否登录过了
                    if (MyApplication.mUserId == 0) {
                        MyFun.getLogin(this@HomeActivity)
                    } else {
                        val intent = Intent(this@HomeActivity, QjbOrderListActivity::class.java)
                        startActivity(intent)
                        closeSelectLayout()
                    }
                }
                R.id.vIntegralBtn -> {
                    //判断是否登录过了
                    if (MyApplication.mUserId == 0) {
                        MyFun.getLogin(this@HomeActivity)
                    } else {
                        val intent = Intent(this@HomeActivity, QjbUserIntegralActivity::class.java)
                        startActivity(intent)
                        closeSelectLayout()
                    }
                }
                R.id.vCustomServiceBtn -> {
                    //判断是否登录过了
                    if (MyApplication.mUserId == 0) {
                        MyFun.getLogin(this@HomeActivity)
                    } else {
                        //客户服务
                        val intent = Intent(this@HomeActivity, QjbOrderTuiActivity::class.java)
                        startActivity(intent)
                        closeSelectLayout()
                    }
                }
                R.id.vAddressBtn -> {
                    //判断是否登录过了
                    if (MyApplication.mUserId == 0) {
                        MyFun.getLogin(this@HomeActivity)
                    } else {
                        val intent = Intent(this@HomeActivity, MyAddressActivity::class.java)
                        startActivity(intent)
                        closeSelectLayout()
                    }
                }
                R.id.vBackBtn -> {
                    finish()
                }
                // Tapping the pop-up's container closes the card.
                R.id.vMySelectLayout -> {
                    closeSelectLayout()
                }

                R.id.vHomeTab1 -> {
                    //首页
                    refreshTab(0)
                }
                R.id.vHomeTab2 -> {
                    //分类
                    refreshTab(1)
                }
                R.id.vHomeTab3 -> {
                    //订单
                    refreshTab(2)

                }
                // Index 3 switches no fragment; refreshTab opens the menu card instead.
                R.id.vHomeTab4 -> {
                    //我的
                    refreshTab(3)
                }
            }
        }
    }

    private fun closeSelectLayout() {
        //平移动画
        val animator = ObjectAnimator.ofFloat(findViewById<CardView>(R.id.vMySelectCard), "translationY", 0f, MyComonFunction.dip2px(this, 120F).toFloat())
        animator.duration = 200
        animator.start()
        animator.addListener(object :
                AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<RelativeLayout>(R.id.vMySelectLayout).visibility = View.GONE
                resetImgs()
                setSelect(mCurrentTabIndex)
            }
        })
    }

    /**
     * Index 3 only slides the card up from 120 dp below and leaves mCurrentTabIndex unchanged. Any
     * other index closes the card and, if it differs from the current tab, swaps fragments.
     */
    fun refreshTab(index: Int) {
        Log.i("HJK-LOG", index.toString())
        if (index == 3) {
            findViewById<RelativeLayout>(R.id.vMySelectLayout).visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(findViewById<CardView>(R.id.vMySelectCard), "translationY", MyComonFunction.dip2px(this, 120F).toFloat(), 0f)
            animator.duration = 200
            animator.start()
        } else {
            resetToolbar()
            closeSelectLayout()

            // Skipping the transaction when the index is unchanged avoids committing again on
            // repeated taps of the selected tab.
            if (mCurrentTabIndex != index) {
                val transaction = supportFragmentManager.beginTransaction()
                val size = mFragmentList.size
                for (i in 0 until size) {
                    // Each fragment is added once. Detach then keeps it in the manager but tears
                    // down its view, and attach rebuilds the view of the selected one.
                    if (!mFragmentList[i].isAdded) {          //判断页面是否已经添加
                        transaction.add(R.id.fragment_container, mFragmentList[i])
                    }
                    if (i != index) {
                        transaction.detach(mFragmentList[i])
                    } else {
                        transaction.attach(mFragmentList[i])
                    }
                }
                // commit() is asynchronous, so the fragment change is applied on a later pass of
                // the main thread.
                transaction.commit()
            }
            mCurrentTabIndex = index
        }
        // Highlights the requested index, including 3; a later closeSelectLayout resets the
        // highlight to mCurrentTabIndex.
        resetImgs()
        setSelect(index)
    }

    private fun resetToolbar() {
    }

    /**
     * Puts every tab in its unselected look. Tab 0 shows its static layout and hides the GIF view.
     */
    private fun resetImgs() {
        findViewById<LinearLayout>(R.id.vHomeLayout1).visibility = View.VISIBLE                    //显示首页图标
        findViewById<ImageView>(R.id.vHomeCheckLayout1).visibility = View.GONE
        findViewById<ImageView>(R.id.vHomeImg2).setImageResource(R.mipmap.qdd_classify_out)
        findViewById<ImageView>(R.id.vHomeImg3).setImageResource(R.mipmap.qdd_order_out)
        findViewById<ImageView>(R.id.vHomeImg4).setImageResource(R.mipmap.qdd_mine_out)
        findViewById<TextView>(R.id.vHomeText2).setTextColor(resources.getColor(R.color.colorText))
        findViewById<TextView>(R.id.vHomeText3).setTextColor(resources.getColor(R.color.colorText))
        findViewById<TextView>(R.id.vHomeText4).setTextColor(resources.getColor(R.color.colorText))
    }

    private fun setSelect(i: Int) {
        setTab(i)
    }

    /**
     * Clears all tabs first so that only one appears selected. An index outside 0–3 leaves all
     * tabs unselected.
     */
    private fun setTab(i: Int) {
        resetImgs()
        when (i) {
            0 -> {
                findViewById<LinearLayout>(R.id.vHomeLayout1).visibility = View.GONE                 //首页默认显示状态
                findViewById<ImageView>(R.id.vHomeCheckLayout1).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<ImageView>(R.id.vHomeImg2).setImageResource(R.mipmap.qdd_classify)
                findViewById<TextView>(R.id.vHomeText2).setTextColor(resources.getColor(R.color.colorPrimary))
            }
            2 -> {
                findViewById<ImageView>(R.id.vHomeImg3).setImageResource(R.mipmap.qdd_order)
                findViewById<TextView>(R.id.vHomeText3).setTextColor(resources.getColor(R.color.colorPrimary))
            }
            3 -> {
                findViewById<ImageView>(R.id.vHomeImg4).setImageResource(R.mipmap.qdd_mine)
                findViewById<TextView>(R.id.vHomeText4).setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }
    }

    /**
     * Receives BusEvent posts while the activity is registered. With no thread mode given,
     * EventBus calls it on the posting thread.
     */
    @Subscribe
    fun handleBusEvent(event: BusEvent) {
        Log.i("hjk_log", "主页通知道5")
        event.act
    }

    /**
     * Back first closes an open pop-up; only when the pop-up is hidden does the activity handle
     * back normally.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.vMySelectLayout).visibility == View.VISIBLE) {             //点击返回按钮
            closeSelectLayout()                                                                           //关闭弹窗加个动画
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the bus from delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
