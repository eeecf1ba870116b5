/*
 * Shows a five-tab pager of order pages and opens it on the tab index passed in the intent's
 * "Type" extra. Each page is a QjbOrderPageFragment told its own "Type" through its arguments, and
 * the same list and titles feed the TabLayoutAdapter. The activity is registered with EventBus
 * from onCreate to onDestroy, and an event with act 40 makes one page reload its orders through
 * getGiftOrderList.
 */
package com.zendatra.bjt.qjbactivity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.TabLayoutAdapter
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbfragment.QjbOrderPageFragment
import com.zendatra.bjt.util.SystemUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QjbOrderListActivity : BaseActivity(), android.view.View.OnClickListener {

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mVpAdapter: TabLayoutAdapter
    private lateinit var myFragmentList: List<QjbOrderPageFragment>
    /**
     * Index-aligned with myFragmentList: title i labels page i, and both lists are passed to the
     * same adapter.
     */
    private val mTabTitles = listOf("全部", "待发货", "待收货", "待评价", "已完成")
    /**
     * Pager index to open first, read from the intent; 0 when the extra is absent, so the first
     * tab shows.
     */
    private var mType = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_order_list_1)
        SystemUtil.setStatusBarTransparent(this)
        // Registered before any page exists so events can arrive as soon as the UI is built;
        // onDestroy undoes this.
        EventBus.getDefault().register(this)
        // initData must run first because initView builds the adapter from myFragmentList, a
        // lateinit that would throw if unset.
        initData()
        initView()
        initEvent()
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.vToolbar)
            .setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        mLoadingRedDialog = LoadingRedDialog(this)
        mVpAdapter = TabLayoutAdapter(supportFragmentManager, myFragmentList, mTabTitles)
        findViewById<ViewPager>(R.id.vOrderVp).setAdapter(mVpAdapter)
        for (i in 0 until mTabTitles.size) {
            findViewById<TabLayout>(R.id.vTab).addTab(
                findViewById<TabLayout>(R.id.vTab).newTab().setText(mTabTitles.get(i))
            )
        }
        // Links tab taps and page swipes so that each one drives the other.
        findViewById<TabLayout>(R.id.vTab).setupWithViewPager(findViewById<ViewPager>(R.id.vOrderVp))
        // Set after the adapter is attached so the index refers to a real page.
        findViewById<ViewPager>(R.id.vOrderVp).currentItem = mType
    }

    private fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
    }

    private fun initData() {
        // This value is a tab index, while the fragment values below are page codes: tab 0 gets -1
        // and tabs 1 to 4 get 1 to 4. So an intent Type of 2 opens the third tab, whose fragment
        // also got Type 2.
        mType = intent.getIntExtra("Type", 0)
        val f1 = QjbOrderPageFragment().apply {
            var bundle = Bundle()
            bundle.putInt("Type", -1)
            arguments = bundle
        }
        val f2 = QjbOrderPageFragment().apply {
            val bundle = Bundle()
            bundle.putInt("Type", 1)
            arguments = bundle
        }
        val f3 = QjbOrderPageFragment().apply {
            val bundle = Bundle()
            bundle.putInt("Type", 2)
            arguments = bundle
        }
        val f4 = QjbOrderPageFragment().apply {
            val bundle = Bundle()
            bundle.putInt("Type", 3)
            arguments = bundle
        }
        val f5 = QjbOrderPageFragment().apply {
            val bundle = Bundle()
            bundle.putInt("Type", 4)
            arguments = bundle
        }
        myFragmentList = listOf(f1, f2, f3, f4, f5)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
        }
    }

    /**
     * MAIN delivery means getGiftOrderList runs on the UI thread even when the event is posted
     * from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            40 -> {
                // the event carries the index of the page to reload
                val position = event.obj as Int
                myFragmentList.get(position).getGiftOrderList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun resetData() {
    }
}
