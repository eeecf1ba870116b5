/*
 * Shows a two-pane menu inside a NestedScrollView under a banner, with categories on the left and
 * goods on the right. Tapping a category folds the host layout through LayoutExpandControl,
 * stretches both lists to the scroll view's height and jumps the right list to the first goods
 * with that category's Name. Scrolling the right list moves the left selection back to match.
 * setData fills the two lists the adapters were given, and onActivityCreated refreshes both
 * adapters at its end. Touch flags record which list is pressed, so outer scrolling can shift that
 * list's children.
 */
package com.zendatra.bjt.shop.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Cart
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.GoodsCategory
import com.zendatra.bjt.shop.ui.shop.adapter.FloatDecoration
import com.zendatra.bjt.shop.ui.shop.adapter.MenuLeftAdapter
import com.zendatra.bjt.shop.ui.shop.adapter.MenuRightAdapter
import com.zendatra.bjt.shop.widgets.CenterLayoutManager
import kotlinx.android.synthetic.main.fragment_shop_details_menu.*

class MenuFragment : Fragment(), ScrollableViewProvider {
    private  var mIsClickFold = false
    private  lateinit var mLayoutControl: LayoutExpandControl
    // True between a DOWN and the following UP or CANCEL on that list; read by the scroll view
    // listener.
    private  var mIsTouchRvRight = false
    private  var mIsTouchRvLeft = false
    // A fresh State handed to the left layout manager's smoothScrollToPosition; it is never filled
    // from rv_left.
    private  var mRvState = RecyclerView.State()
    private  lateinit var mLeftLayoutManager: CenterLayoutManager
    private  lateinit var mLeftAdapter: MenuLeftAdapter
    // Left categories and right goods are paired by equal Name, not by index; the same list
    // objects go to the adapters, so setData must refill them in place.
    private  val mLeftData: MutableList<GoodsCategory> = ArrayList()
    private  val mRightData: MutableList<Goods> = ArrayList()

    companion object {
        // The control is only assigned here. mLayoutControl is lateinit, so a left click on an
        // instance built any other way skips the fold.
        fun getInstance(layoutExpandControl: LayoutExpandControl) : MenuFragment {
            return MenuFragment().apply {
                arguments = Bundle()
                setLayoutExpandControl(layoutExpandControl)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shop_details_menu, null)
    }

    // Picks the first of rv_right and rv_left that is not at its top, otherwise the outer scroll
    // view. For example, with rv_right at its top and rv_left scrolled down, rv_left is returned.
    override fun getScrollableView(): View? {
        if (rv_right.canScrollVertically(-1)) {
            return rv_right
        } else if (rv_left.canScrollVertically(-1)) {
            return rv_left
        } else {
            return scrollView
        }
    }

    override fun getRootScrollView(): View? {
        return scrollView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the synthetic view properties already resolve against the
        // inflated layout.
        mLeftAdapter = MenuLeftAdapter(mLeftData)
        mLeftLayoutManager = CenterLayoutManager(context)
        rv_left.layoutManager = mLeftLayoutManager
        rv_left.adapter = mLeftAdapter
        // 设置右侧菜单列表
        val rightAdapter = MenuRightAdapter(activity!!, mRightData)
        rv_right.layoutManager = LinearLayoutManager(context)
        rv_right.adapter = rightAdapter
        mLeftAdapter.setCallback(
            object : MenuLeftAdapter.Callback {
                // Finds the first goods whose Name equals the tapped category's Name. If none
                // matches, nothing happens, not even the highlight change. For example, tapping
                // category 2 named X, where goods 5 is the first X, brings goods 5 to the top.
                override fun onClickItem(position: Int) {
                    for (i in mRightData.indices) {
                        if (mLeftData[position].Name == mRightData[i].Name) {
                            // 处理菜单展开
                            if (::mLayoutControl.isInitialized && mLayoutControl.isExpanded()) {
                                mLayoutControl.fold()
                                mIsClickFold = true
                            }
                            // Resizes only when the height differs. Reassigning layoutParams
                            // triggers requestLayout; changing the height field alone would not
                            // re-layout.
                            if (rv_right.layoutParams.height != scrollView.height) {
                                rv_right.layoutParams.height = scrollView.height
                                rv_left.layoutParams.height = scrollView.height

                                rv_right.layoutParams = rv_right.layoutParams
                                rv_left.layoutParams = rv_left.layoutParams
                            }
                            // An offset of 0 aligns item i with the top edge of rv_right.
                            val layoutManager = rv_right.layoutManager as LinearLayoutManager
                            layoutManager.scrollToPositionWithOffset(i, 0)
                            // The notify is needed so the old and new highlighted rows redraw.
                            mLeftAdapter.setCurrentPosition(position)
                            mLeftAdapter.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }
        )
        // Both callbacks index mRightData by adapter position, so that list must match what
        // rv_right shows.
        rv_right.addItemDecoration(
            FloatDecoration(
                context!!, rv_right, R.layout.item_shop_details_menu_right_group,
                object : FloatDecoration.DecorationCallback {
                    override fun getDecorationFlag(position: Int): String {
                        return mRightData[position].Name
                    }

                    override fun onBindView(decorationView: View, position: Int) {
                        val tvGroupName =
                            decorationView.findViewById<TextView>(R.id.tv_group_name)
                        tvGroupName.text = mRightData[position].Name
                    }
                }
            )
        )
        rv_right.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Keeps the left highlight on the category of the first visible goods item. It returns
            // early when that category is already selected, which avoids a notify and a smooth
            // scroll on every scroll frame.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val rvRightManager = rv_right.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = rvRightManager.findFirstVisibleItemPosition()
                if (mLeftData[mLeftAdapter.getCurrentPosition()].Name == mRightData[firstVisibleItemPosition].Name) return
                // 记录移动，定位当前组
                for (i in mLeftData.indices) {
                    if (mLeftData[i].Name == mRightData[firstVisibleItemPosition].Name) {
                        mLeftAdapter.setCurrentPosition(i)
                        mLeftAdapter.notifyDataSetChanged()
                        // Scrolls the left list so that the newly selected category comes into
                        // view.
                        mLeftLayoutManager.smoothScrollToPosition(
                            rv_left,
                            mRvState,
                            mLeftAdapter.getCurrentPosition()
                        )
                        break
                    }
                }
            }
        })
        // Posted so that it runs after layout, when scrollView.height is known; run directly here,
        // the height would still be 0.
        scrollView.post {
            rv_right.layoutParams.height = scrollView.height
            rv_left.layoutParams.height = scrollView.height

            rv_right.layoutParams = rv_right.layoutParams
            rv_left.layoutParams = rv_left.layoutParams
        }
        // Always returns false, so the lists still handle their own touches. Only DOWN, UP and
        // CANCEL change the flags, which mark the list currently under the finger.
        val touchListener = View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (v.id == R.id.rv_right) {
                    mIsTouchRvRight = true
                    return@OnTouchListener false
                }
            }
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (v.id == R.id.rv_right) {
                    mIsTouchRvRight = false
                    return@OnTouchListener false
                }
            }
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (v.id == R.id.rv_left) {
                    mIsTouchRvLeft = true
                    return@OnTouchListener false
                }
            }
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (v.id == R.id.rv_left) {
                    mIsTouchRvLeft = false
                }
            }
            false
        }
        rv_right.setOnTouchListener(touchListener)
        rv_left.setOnTouchListener(touchListener)
        // Only downward scrolls within the banner's height count. For example, scrollY going from
        // 100 to 120 with a 300px banner offsets the touched list's children by 20. This matches
        // the 20px the outer view moved.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val deltaY = scrollY - oldScrollY
            if (deltaY > 0) {
                if (scrollY < fl_banner.height) {
                    if (mIsTouchRvRight) {
                        rv_right.offsetChildrenVertical(deltaY)
                    }
                    if (mIsTouchRvLeft) {
                        rv_left.offsetChildrenVertical(deltaY)
                    }
                }
            }
        })
        // Shows whatever setData stored before this point.
        rv_left.adapter!!.notifyDataSetChanged()
        rv_right.adapter!!.notifyDataSetChanged()
    }

    // Provided by the host that owns the expandable layout; fold is called only after isExpanded
    // returns true.
    interface LayoutExpandControl {
        fun isExpanded(): Boolean
        fun fold()
    }

    private fun setLayoutExpandControl(layoutExpandControl: LayoutExpandControl) {
        mLayoutControl = layoutExpandControl
    }

    private fun getData() {
    }

    // Clears and refills the same list objects the adapters hold, and sends no notify itself.
    fun setData(foodsList: List<Goods>, menuList: List<GoodsCategory>,
                cartObj: Cart?, parentView: ViewGroup?, cartImage: ImageView?) {
        mRightData.clear()
        foodsList.forEach {
            mRightData.add(it)
        }
        mLeftData.clear()
        menuList.forEach {
            mLeftData.add(it)
        }
    }

}
