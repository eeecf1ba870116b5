/*
 * Shows one goods item as two swipeable pages, a goods page and a details page, each a fragment
 * given the goods id from the launching intent. changeToolbar is fed a scroll offset from outside.
 * It fades the toolbar background and records in mIsTabGone whether the tab strip is hidden, and
 * the page listener reads that flag when the user swipes back to the first page.
 * changeViewPageType toggles paging and slides the title and tabs in or out. A bus event hides the
 * loading image.
 */
package com.zendatra.bjt.qjbactivity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.TabLayoutAdapter
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.qjbdialog.QjbShareDialog
import com.zendatra.bjt.qjbfragment.QjbGoodsDescribeFragment
import com.zendatra.bjt.qjbfragment.QjbGoodsDetailFragment
import com.zendatra.bjt.util.SystemUtil
import kotlinx.android.synthetic.main.activity_qjb_goods_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QjbGoodsDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * List order sets the page order: index 0 is the detail fragment and index 1 the describe
     * fragment.
     */
    private lateinit var mFragmentList : List<MyFragment>
    private lateinit var mDetailAdapter : TabLayoutAdapter
    private lateinit var mFragment1 : QjbGoodsDetailFragment
    private lateinit var mFragment2 : QjbGoodsDescribeFragment

    /**
     * Read from the "GoodsId" extra, falling back to 0 when the extra is absent; that 0 is then
     * passed to both fragments.
     */
    private var mGoodsId : Int = 0

    /**
     * True while the last offset seen by changeToolbar was at or above the top. It starts true so
     * the first page opens with its tabs hidden.
     */
    private var mIsTabGone = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_goods_detail)

        EventBus.getDefault().register(this)

        SystemUtil.setStatusBarTransparent(this)

        initView()
        initEvent()
    }

    fun initView(){
        mGoodsId = intent.getIntExtra("GoodsId",0)

        Glide.with(this)
            .load("file:///android_asset/ic_loading.gif")
            .into(vLoadImage)

        mFragment1 = QjbGoodsDetailFragment()
        val bundle1 = Bundle()
        bundle1.putInt("GoodsId",mGoodsId)
        mFragment1.arguments = bundle1

        mFragment2 = QjbGoodsDescribeFragment()
        val bundle2 = Bundle()
        bundle2.putInt("GoodsId",mGoodsId)
        mFragment2.arguments = bundle2


        mFragmentList = arrayListOf(
            mFragment1,
            mFragment2
        )

        // The titles are index-aligned with mFragmentList and are used by both the adapter and the
        // tab strip.
        val title: MutableList<String> = arrayListOf("商品","详情")

        mDetailAdapter = TabLayoutAdapter(supportFragmentManager,mFragmentList,title)
        vDetailVp.adapter = mDetailAdapter

        for (i in 0 until title.size){
            vDetailTopTab.addTab(vDetailTopTab.newTab().setText(title[i]).setTag(i))
        }
        // Links tab selection and pager position so that selecting either one moves the other.
        vDetailTopTab.setupWithViewPager(vDetailVp)
        // Top padding equal to the status bar height keeps the toolbar contents below the
        // transparent status bar.
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vShareBtn.setOnClickListener(this)

        vDetailVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Going back to page 0 hides the tabs only when the content is scrolled to the top,
            // and page 1 always shows them.
            override fun onPageSelected(position: Int) {
                when(position){
                    0-> {
                        if(mIsTabGone){
                            vDetailTopTab.visibility = View.GONE
                        }
                    }

                    1-> vDetailTopTab.visibility = View.VISIBLE
                }
            }

        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn-> finish()

            R.id.vShareBtn-> {
                // A new dialog is created on each tap and shown under a fixed tag.
                val shareDialog = QjbShareDialog()
                shareDialog.show(supportFragmentManager,"QjbShareDialog")
            }
        }
    }

    /**
     * isScroll is passed straight to setNoScroll. With false, the title and tabs slide from 56dp
     * above back to rest over 100 ms. With true, they slide up by 56dp and the toolbar turns
     * opaque white.
     */
    fun changeViewPageType(isScroll : Boolean){
        vDetailVp.setNoScroll(isScroll)
        if(!isScroll){
            val animatorTab = ObjectAnimator.ofFloat(vDetailTopTab,"translationY",MyComonFunction.dip2px(this,-56.0f).toFloat(),0.0f)
            val animatorToolbar = ObjectAnimator.ofFloat(vTopTitle,"translationY",MyComonFunction.dip2px(this,-56.0f).toFloat(),0.0f)
            val animatorSet = AnimatorSet()
            animatorSet.play(animatorToolbar).with(animatorTab)
            animatorSet.setDuration(100).start()
        }else if(isScroll){
            val animatorTab = ObjectAnimator.ofFloat(vDetailTopTab,"translationY",0.0f,MyComonFunction.dip2px(this,-56.0f).toFloat())
            val animatorToolbar = ObjectAnimator.ofFloat(vTopTitle,"translationY",0.0f,MyComonFunction.dip2px(this,-56.0f).toFloat())
            val animatorSet = AnimatorSet()
            animatorSet.play(animatorToolbar).with(animatorTab)
            animatorSet.setDuration(100).start()
            vToolbar.setBackgroundColor(Color.argb(255,255,255,255))
        }
    }


    // Fades the toolbar in as the content scrolls over the first 320dp
    fun changeToolbar(y : Int){
        Log.i("detail",y.toString())
        // The 320dp fade distance in pixels, so thresholds follow the screen density.
        val height = MyComonFunction.dip2px(this,320.0f)
        // Zero and negative offsets hide the tabs and leave the toolbar fully transparent.
        if(y <= 0){
            vDetailTopTab.visibility = View.GONE
            mIsTabGone = true
            vToolbar.setBackgroundColor(Color.argb(0,255,255,255))
        }else if(y > 0 && y <= height){
            vDetailTopTab.visibility = View.VISIBLE
            // For example, if height is 960px and y is 480, alpha is 0.5 and the toolbar alpha
            // becomes 127 after truncation.
            val alpha = y.toFloat()/height.toFloat()
            vToolbar.setBackgroundColor(Color.argb((255 * alpha).toInt(),255,255,255))
            mIsTabGone = false
        }else if(y > height){
            // Tabs are shown here too, since a fast fling can jump from <= 0 straight past
            // height without passing the middle branch.
            vDetailTopTab.visibility = View.VISIBLE
            mIsTabGone = false
            vToolbar.setBackgroundColor(Color.argb(255,255,255,255))
        }
    }

    /**
     * MAIN thread mode makes the view change below run on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent){
        when(event.act){
            // hides the loading image
            10033->{
                vLoadImage.visibility = View.GONE
            }
        }
    }




    /**
     * Unregistering pairs with the registration in onCreate, so the bus stops delivering events to
     * the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
