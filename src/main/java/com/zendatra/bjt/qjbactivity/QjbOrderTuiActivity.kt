/*
 * Shows a three-tab pager of after-sales pages, each a QjbOrderTuiFragment given Type 0, 1 or 2 in
 * its arguments, with titles index-aligned to the pages. initData builds the fragments before
 * initView hands them to the TabLayoutAdapter. While the activity lives it is registered with
 * EventBus, and an event with act 100025 calls setLoad(false) on every page.
 */
package com.zendatra.bjt.qjbactivity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.TabLayoutAdapter
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbfragment.QjbOrderTuiFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class QjbOrderTuiActivity : BaseActivity(), android.view.View.OnClickListener {

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mVpAdapter: TabLayoutAdapter
    /**
     * Typed as MyFragment, so the event handler casts each page back; the cast holds because
     * initData puts only QjbOrderTuiFragment here.
     */
    private lateinit var myFragmentList: List<MyFragment>
    private val mTabTitles = listOf("售后申请", "处理中", "申请记录")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_order_tui)
        EventBus.getDefault().register(this)
        // Must precede initView, which reads the lateinit myFragmentList.
        initData()
        initView()
        initEvent()
    }

    private fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mVpAdapter = TabLayoutAdapter(supportFragmentManager, myFragmentList, mTabTitles)
        findViewById<ViewPager>(R.id.vOrderVp).setAdapter(mVpAdapter)
        for (i in 0 until mTabTitles.size) {
            findViewById<TabLayout>(R.id.vTab).addTab(
                findViewById<TabLayout>(R.id.vTab).newTab().setText(mTabTitles.get(i))
            )
        }
        // No current item is set, so the pager opens on the first tab.
        findViewById<TabLayout>(R.id.vTab).setupWithViewPager(findViewById<ViewPager>(R.id.vOrderVp))
    }

    private fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
    }

    private fun initData() {
        val fragment1 = QjbOrderTuiFragment().apply {
            val bundle = Bundle()
            // Here each page's Type equals its tab index: 0, 1 and 2.
            bundle.putInt("Type", 0)
            arguments = bundle
        }
        val fragment2 = QjbOrderTuiFragment().apply {
            val bundle = Bundle()
            bundle.putInt("Type", 1)
            arguments = bundle
        }
        val fragment3 = QjbOrderTuiFragment().apply {
            val bundle = Bundle()
            bundle.putInt("Type", 2)
            arguments = bundle
        }
        myFragmentList = listOf(fragment1, fragment2, fragment3)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
        }
    }

    /**
     * Without a threadMode, EventBus uses POSTING, so this runs on whichever thread posted the
     * event.
     */
    @Subscribe
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            100025 -> {
                // mark every page as stale so it reloads when shown again
                for (i in 0 until myFragmentList.size) {
                    (myFragmentList[i] as QjbOrderTuiFragment).setLoad(false)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
