/*
 * Shows orders in five tabs: a ViewPager of HomeOrderPageFragment pages, with page i given the
 * "Type" argument i from 0 to 4, tied to a TabLayout whose tabs are plain TextViews. onCreate
 * registers with EventBus and sets the layout, then runs initData, initView and initEvent in that
 * order, because initView reads the title and fragment lists that initData fills. A bus event with
 * act 7 switches between the content and the login prompt. A bus event with act 11 reloads the
 * selected page and sets mIsRefreshList on the other pages. TabLayoutAdapter writes the fragment
 * instances it gets back into the shared list, so the event handler reaches the pages the pager
 * holds.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.tkfragment.HomeOrderPageFragment
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.fragment_tk_home_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderActivity : BaseActivity(), View.OnClickListener {


    /**
     * mRecordPagerAdapter
     * 列表适配器
     */
    var mRecordPagerAdapter: TabLayoutAdapter? = null
    private lateinit var mTabTitles: ArrayList<String>
    private lateinit var myFragmentList: ArrayList<MyFragment>
    /**
     * Index of the page shown first, read from the "Type" extra; 0 (the first tab) when the extra
     * is missing.
     */
    private var mType: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        EventBus.getDefault().register(this)
        setContentView(R.layout.fragment_tk_home_order)

        initData()
        initView()
        initEvent()
    }

    private fun initData() {
        this@OrderActivity.mType = intent.getIntExtra("Type",0)
        this@OrderActivity.mTabTitles = ArrayList()
        mTabTitles!!.add("全部")
        mTabTitles!!.add("待付款")
        mTabTitles!!.add("待发货")
        mTabTitles!!.add("待收货")
        mTabTitles!!.add("待评论")
        this@OrderActivity.myFragmentList = ArrayList()
        val fragment1 = HomeOrderPageFragment()
        val args1 = Bundle()
        args1.putInt("Type", 0)
        fragment1.setArguments(args1)

        val fragment2 = HomeOrderPageFragment()
        val args2 = Bundle()
        args2.putInt("Type", 1)
        fragment2.setArguments(args2)

        val fragment3 = HomeOrderPageFragment()
        val args3 = Bundle()
        args3.putInt("Type", 2)
        fragment3.setArguments(args3)

        val fragment4 = HomeOrderPageFragment()
        val args4 = Bundle()
        args4.putInt("Type", 3)
        fragment4.setArguments(args4)

        val fragment5 = HomeOrderPageFragment()
        val args5 = Bundle()
        args5.putInt("Type", 4)
        fragment5.setArguments(args5)

        // Order matters: fragment i, its Type argument and mTabTitles[i] must line up, since the
        // adapter and getTabView both index by position.
        myFragmentList!!.add(fragment1)
        myFragmentList!!.add(fragment2)
        myFragmentList!!.add(fragment3)
        myFragmentList!!.add(fragment4)
        myFragmentList!!.add(fragment5)
    }

    private fun resetData() {
        // A user id of 0 counts as logged out, which hides the content and shows the login layout;
        // this runs only on bus event 7.
        if (MyApplication.mUserId == 0) {
            vContentLayout.visibility = View.GONE
            vNoLoginLayout.visibility = View.VISIBLE
        } else {
            vContentLayout.visibility = View.VISIBLE
            vNoLoginLayout.visibility = View.GONE
        }
    }


    private fun initView() {
        val pos = this@OrderActivity.mType
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)

        // The adapter holds these same list objects, so its writes in instantiateItem change
        // myFragmentList too.
        mRecordPagerAdapter = TabLayoutAdapter(this@OrderActivity.supportFragmentManager, this@OrderActivity.myFragmentList, this@OrderActivity.mTabTitles)
        this@OrderActivity.vPager.adapter = this@OrderActivity.mRecordPagerAdapter
        // For example, a "Type" extra of 2 opens on the third tab.
        this@OrderActivity.vPager.currentItem = pos
        this.vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        // setupWithViewPager rebuilds the tabs from the adapter's titles, so the custom views must
        // be set after this call.
        this.vTabLayout.setupWithViewPager(this@OrderActivity.vPager)
        val count = this.vTabLayout.tabCount
        for (i in 0 until count) {
            val tab = this.vTabLayout.getTabAt(i)
            if (tab != null) {
                tab.customView = this@OrderActivity.getTabView(i)
                if (tab.customView != null) {
                    // The tab's container view gets its index as a tag and its own listener, so a
                    // tap jumps straight to that page with smooth scrolling turned off.
                    val view = tab.customView!!.parent as View
                    view.tag = i
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val pos = v.tag as Int
                            vPager.setCurrentItem(pos, false)
                        }
                    })
                }
            }
        }
    }

    /**
     * position must be a valid index into mTabTitles (0 to 4 here).
     */
    fun getTabView(position: Int): View {
        val tabView = TextView(this)
        tabView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        tabView.text = mTabTitles!!.get(position)
        return tabView
    }

    fun initEvent() {
        vLoginBtn.setOnClickListener(this)
    }

    /**
     * A login tap opens LoginActivity with bottom-slide animations; vBackBtn closes this screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.vLoginBtn -> {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.bottom_open, R.anim.bottom_silent);
            }
            R.id.vBackBtn -> {
                finish()
            }
        }
    }

    @Subscribe
    fun onEventMainThread(vBusEvent: BusEvent) {//这里就是接收
        val act = vBusEvent.act
        // Acts other than 7 and 11 are ignored.
        when (act) {
            7 -> {
                Log.i("hjk_log","进来了")
                resetData()
            }
            11 -> {
                // For example, with tab 2 selected, page 2 calls getOrderList at once while pages
                // 0, 1, 3 and 4 get mIsRefreshList = true.
                val selectPos = vTabLayout.getSelectedTabPosition()
                val objMap = vBusEvent.obj2 as HashMap<*, *>?
                for (i in myFragmentList.indices) {
                    if (i == selectPos) {
                        (myFragmentList[i] as HomeOrderPageFragment).getOrderList()
                    } else
                        (myFragmentList[i] as HomeOrderPageFragment).mIsRefreshList = true
                }
            }
        }
    }

    /**
     * Pager adapter over the caller's fragment and title lists; it reads and writes those lists
     * rather than copies of them.
     */
    class TabLayoutAdapter : FragmentPagerAdapter {

        private var list_fragment: ArrayList<MyFragment>? = null
        private val list_Title: List<String>?


        constructor(
            fm: FragmentManager,
            list_fragment: ArrayList<MyFragment>,
            list_Title: ArrayList<String>
        ) : super(fm) {
            this.list_fragment = list_fragment
            this.list_Title = list_Title
        }

        override fun getItem(position: Int): Fragment {
            return list_fragment!!.get(position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super.instantiateItem may return a fragment that the FragmentManager already holds,
            // which can differ from the one getItem built; storing it at the same index keeps the
            // shared list pointing at the attached instance.
            val fragment = super.instantiateItem(container, position) as MyFragment
            list_fragment!!.set(position, fragment)
            return fragment
        }

        override fun getCount(): Int {
            // The page count comes from the titles, so the fragment list must be at least as long
            // or getItem fails.
            return list_Title!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The modulo keeps the index inside the title list.
            return list_Title!!.get(position % list_Title.size)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity and keep sending it events.
        EventBus.getDefault().unregister(this)
    }
}
