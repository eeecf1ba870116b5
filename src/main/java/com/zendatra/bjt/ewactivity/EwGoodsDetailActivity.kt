/*
 * Shows one goods item as three swipeable pages (goods, details, comments) under a top tab bar,
 * and gives every page the same goods id from the launching intent. onCreate builds the pages,
 * wires the back and share buttons and the page listener, registers on EventBus, and loads the
 * cart count, which bus events later refresh. changeToolbar and changeViewPageType are public
 * hooks that fade the toolbar, show or hide the tabs, and lock paging. mIsTabGone carries the tab
 * visibility chosen by changeToolbar, so returning to page 0 can hide the tabs again. Back, from
 * the button or the system, first returns to page 0 and only then closes.
 */
package com.zendatra.bjt.ewactivity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.TabLayoutAdapter
import com.zendatra.bjt.learn.dialog.GoodsShareDialog
import com.zendatra.bjt.ewfragment.EwGoodsCommentFragment
import com.zendatra.bjt.ewfragment.EwGoodsDescribeFragment
import com.zendatra.bjt.ewfragment.EwGoodsDetailFragment
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_ew_goods_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EwGoodsDetailActivity : BaseActivity(),View.OnClickListener {

    /**
     * Read from the "GoodsId" extra, 0 when absent, and handed unchanged to all three pages and
     * the share dialog.
     */
    private var mGoodsId: Int = 0

    /**
     * Kept current by selectTab and onPageSelected; both back paths read it to choose between
     * going to page 0 and closing.
     */
    private var mCurrentTabIndex: Int = 0

    private lateinit var mFragment1: EwGoodsDetailFragment
    private lateinit var mFragment2: EwGoodsDescribeFragment
    private lateinit var mFragment3: EwGoodsCommentFragment

    private lateinit var mFragmentList:List<MyFragment>
    private lateinit var mDetailAdapter: TabLayoutAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ew_goods_detail)
        EventBus.getDefault().register(this)
        SystemUtil.setStatusBarTransparent(this)
        initView()
        initEvent()
        MyKtFun().getEwShopCartCount(this,vCartBtn)
    }

    fun initView(){

        mGoodsId = intent.getIntExtra("GoodsId",0)

        mFragment1 = EwGoodsDetailFragment()
        mFragment1.setCartView(vLayout,vCartImage)
        // Each fragment gets its own new Bundle, so no two pages share one arguments object.
        var bundle = Bundle()
        bundle.putInt("GoodsId",mGoodsId)
        mFragment1.arguments = bundle

        mFragment2 = EwGoodsDescribeFragment()
        bundle = Bundle()
        bundle.putInt("GoodsId",mGoodsId)
        mFragment2.arguments = bundle

        mFragment3 = EwGoodsCommentFragment()
        bundle = Bundle()
        bundle.putInt("GoodsId",mGoodsId)
        mFragment3.arguments = bundle

        mFragmentList = arrayListOf(mFragment1,mFragment2,mFragment3)

        var titleList = arrayListOf("商品","详情","评论")

        mDetailAdapter = TabLayoutAdapter(supportFragmentManager,mFragmentList,titleList)
        vDetailVp.adapter = mDetailAdapter
        // selectTab(0) below needs these tabs, since getTabAt returns null for a missing index and
        // the !! would throw.
        for (i in 0 until titleList.size){
            vDetailTopTab.addTab(vDetailTopTab.newTab().setText(titleList[i]).setTag(i))
        }
        selectTab(0)
        vDetailTopTab.setupWithViewPager(vDetailVp)

        
        // Pushes toolbar content down by the status bar height, because onCreate made the status
        // bar transparent.
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)

    }

    fun selectTab(index:Int){
        // The index is stored before selecting, and index must be below the tab count.
        mCurrentTabIndex = index
        var tab = vDetailTopTab.getTabAt(index)
        tab!!.select()
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vShareBtn.setOnClickListener(this)

        vDetailVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                mCurrentTabIndex = position
                // Page 0 hides the tabs again only if the last changeToolbar call hid them, for
                // example at scroll offset 0; pages 1 and 2 always show them.
                when(position){
                    0 -> {
                        if (mIsTabGone)
                            vDetailTopTab.visibility = View.GONE
                    }
                    1 -> {
                        vDetailTopTab.visibility = View.VISIBLE
                    }
                    2 -> {
                        vDetailTopTab.visibility = View.VISIBLE
                    }
                }
            }
        })

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vShareBtn -> {
                var shareDialog = GoodsShareDialog()
                var bundle = Bundle()
                // Uses the same "GoodsId" key as the pages, stored through putSerializable.
                bundle.putSerializable("GoodsId",mGoodsId)
                shareDialog.arguments = bundle
                shareDialog.show(supportFragmentManager,"EwShareDialog")
            }
            R.id.vBackBtn -> {
                // Same rule as onBackPressed: from pages 1 or 2, go to page 0 instead of closing.
                if (mCurrentTabIndex != 0){
                    selectTab(0)
                }else{
                    finish()
                }
            }
        }
    }

    /**
     * Locks or unlocks paging and slides the top tabs and title in or out.
     */
    fun changeViewPageType(isScroll:Boolean){
        vDetailVp.setNoScroll(isScroll)
        // isScroll goes to setNoScroll unchanged; false slides tabs and title from -56dp back to
        // 0, true slides them up to -56dp and also makes the toolbar opaque white.
        if (!isScroll){
            var animSet = AnimatorSet()
            var tabAnim = ObjectAnimator.ofFloat(vDetailTopTab,"translationY",MyComonFunction.dip2px(this,-56f).toFloat(),0f)
            var titleAnim = ObjectAnimator.ofFloat(vTopTitle,"translationY",MyComonFunction.dip2px(this,-56f).toFloat(),0f)
            animSet.play(titleAnim).with(tabAnim)
            animSet.duration = 100
            animSet.start()
        }else if (isScroll){
            var animSet = AnimatorSet()
            var tabAnim = ObjectAnimator.ofFloat(vDetailTopTab,"translationY",0f,MyComonFunction.dip2px(this,-56f).toFloat())
            var titleAnim = ObjectAnimator.ofFloat(vTopTitle,"translationY",0f, MyComonFunction.dip2px(this,-56f).toFloat())
            animSet.play(titleAnim).with(tabAnim)
            animSet.duration = 100
            animSet.start()
            vToolbar.setBackgroundColor(Color.argb(255,255,255, 255))
        }
    }


    /**
     * Starts true, matching tabs hidden until changeToolbar reports an offset above 0.
     */
    private var mIsTabGone = true

    fun changeToolbar(y:Int){
        Log.i("detail",y.toString())
        // Example: 80dp is 240px at 3x density, so y = 120 gives alpha 255 * 0.5 = 127.5, stored
        // as 127. y = 0 never reaches the middle branch, because the first branch takes it and
        // leaves the toolbar transparent. Any y above 240 is fully opaque.
        val height = MyComonFunction.dip2px(this,80f)
        if (y <= 0){
            vDetailTopTab.visibility = View.GONE
            mIsTabGone = true
            vToolbar.setBackgroundColor(Color.argb(0, 255, 255, 255))
        }else if (y in 0..height){ // 0 <= y <= height
            vDetailTopTab.visibility = View.VISIBLE
            val alpha = 255 * (y.toFloat()/height)  // an alpha number:0~255
            vToolbar.setBackgroundColor(Color.argb(alpha.toInt(),255,255, 255))
            mIsTabGone = false
        }else{
            vDetailTopTab.visibility = View.VISIBLE
            mIsTabGone = false
            vToolbar.setBackgroundColor(Color.argb(255,255,255, 255))
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event :BusEvent){
        // Act 21 reloads the cart count and act 10033 hides the loading image; other codes are
        // ignored. MAIN thread mode keeps these view changes on the UI thread.
        when(event.act){
            21 -> { MyKtFun().getEwShopCartCount(this,vCartBtn)}
            10033 -> { vLoadImage.visibility = View.GONE}
        }
    }

    override fun onBackPressed() {
        Log.i("hjk_log",mCurrentTabIndex.toString())
        // System back follows the same rule as the back button.
        if (mCurrentTabIndex != 0){
            selectTab(0)
        }else{
            super.onBackPressed()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this)
    }


}
