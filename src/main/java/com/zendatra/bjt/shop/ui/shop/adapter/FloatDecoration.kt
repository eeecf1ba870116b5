/*
 * Draws sticky group headers over a RecyclerView. One inflated header view is reserved space above
 * the first item of each group, then rendered as a bitmap over the list, held at the top and
 * pushed up by the next group. The callback gives a group key per adapter position and fills the
 * header. getItemOffsets and isShowDecoration use the keys to decide which items get a gap of the
 * header height. onDrawOver walks the visible children, and at each key change it binds, lays out
 * and draws the shared view. The header height is fixed once at construction.
 */
package com.zendatra.bjt.shop.ui.shop.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FloatDecoration(
    context: Context,
    recyclerView: RecyclerView,
    decorationLayoutRes: Int,
    decorationCallback: DecorationCallback
) : RecyclerView.ItemDecoration() {

    /**
     * getDecorationFlag returns the group key for an adapter position; equal keys on neighbouring
     * positions mean one group. onBindView fills the shared header view for a position right
     * before it is drawn.
     */
    interface DecorationCallback {
        fun getDecorationFlag(position: Int): String
        fun onBindView(decorationView: View,  position: Int)
    }

    /**
     *悬停布局
     */
    private var mDecorationView: View
    /**
     * 悬停布局高度
     */
    private var mDecorationHeight: Int
    /**
     * 接口回调
     */
    private var mCallback: DecorationCallback


    /**
     * 构造函数
     *
     * @param context              上下文
     * @param recyclerView         当前RecyclerView
     * @param decorationLayoutRes  悬停布局资源Id
     * @param decorationCallback   回调
     */
    init {

        //创建悬停布局
        mDecorationView = LayoutInflater.from(context).inflate(decorationLayoutRes, recyclerView, false)

        // 如果没有设置高度,则量出child的高度
        if (mDecorationView.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Measuring with UNSPECIFIED on both axes lets the view report its natural size, and
            // only the measured height is kept.
            mDecorationView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            mDecorationHeight = mDecorationView.measuredHeight
        } else {
            // Otherwise the height declared in the layout is used as it stands.
            mDecorationHeight = mDecorationView.layoutParams.height
        }
        mCallback = decorationCallback
    }


    /**
     * 为child 预留位置,这里的top相当于一堵墙,后面draw时就在这堵墙上绘制
     *
     * @param outRect       top 复制的是我们WallView的高度
     * @param view          RecyclerView的每个ItemView
     * @param parent        RecyclerView
     * @param state         RecyclerView的一些状态
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val pos = parent.getChildAdapterPosition(view)
        // Only the first item of each group gets a top gap equal to the header height. For
        // example, keys A, A, B at positions 0 to 2 give gaps at positions 0 and 2.
        if (isShowDecoration(pos)) {
            outRect.top = mDecorationHeight
        } else {
            outRect.top = 0
        }
    }


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // With a zero height there is nothing to draw or offset against.
        if (mDecorationHeight == 0) {
            return
        }

        val totalCount = state.itemCount


        //吸顶区域的参数
        var top = 0f
        var left = 0f

        val getchildCount = parent.childCount

        //设置吸顶View的左右边距和RecyView相同
        left = parent.paddingLeft.toFloat()

        // previousFlag carries the previous child's key, so the header is drawn once per group
        // among the visible children, in layout order.
        var previousFlag = ""

        //从第一个显示的View遍历到最后一个,如果标识和最后一个相同就绘制,不同的话说明换了标识,就不处理
        //这样做的好处是可以获取每个标识的第一个View的下边,再两个图片交换顶起的时候有用
        for (i in 0 until getchildCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)
            // position comes from the child's adapter position, so the key matches what
            // getItemOffsets used for the same item.
            val decorationFlag = mCallback.getDecorationFlag(position)

            //如果是下一个标注,相当于在每一个item的头顶绘制
            if (previousFlag != decorationFlag) {
                //获取view的底部(这里叫底部是因为去掉了top和margin的距离)
                val viewBottom = view.bottom
                //获取吸顶View的底部(topwall等效WallView的高度)
                top = Math.max(mDecorationHeight, view.top).toFloat()
                //判断当前的position+1是否将要越界,并且和当前标识不同
                if (position + 1 < totalCount && mCallback.getDecorationFlag(position + 1) != decorationFlag) {
                    //获取ItemView的具体位置之后,再和吸顶View的底部做比较
                    val viewAbsBottom = viewBottom.toFloat()
                    // When this child is also the last item of its group and its bottom lies above
                    // the header's bottom, the header ends at that bottom instead. For example,
                    // height 40 and bottom 25 give top 25 and a draw at y = -15, so the header
                    // slides up out of view.
                    if (viewAbsBottom < top) {//如果ItemView底部小于吸顶View的底部,那么吸顶View向上移动(第一个ItemView向上走时,吸顶View向上移动)
                        top = viewAbsBottom
                    }
                }
                // 绘制到当前到Canvas上(这样就绘制完成了!),然后继续循环
                mCallback.onBindView(mDecorationView, position)

                // 指定高度、宽度的 MeasureSpec
                mDecorationView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // 把布局放在view上
                mDecorationView.layout(
                    parent.paddingLeft, 0, parent.width - parent.paddingRight, mDecorationHeight
                )

                // 开启cache后, 就可以用getDrawingCache()来获取this绘制出的图像
                mDecorationView.setDrawingCacheEnabled(true)

                // 绘制mDecorationView到画布上
                c.drawBitmap(mDecorationView.drawingCache, left, top - mDecorationHeight, null)

                // 释放mDecorationView的缓存
                mDecorationView.setDrawingCacheEnabled(false)
                // The cache is rebuilt and released for every draw, so each bitmap shows the
                // content just bound for that position rather than an earlier group's.
                mDecorationView.destroyDrawingCache()
            }
            previousFlag = decorationFlag
        }
    }

    /***
     * 判断当前位置是否展示吸顶布局
     * @param pos       当前position
     * @return          是否展示吸顶布局
     */
    private fun isShowDecoration(pos: Int): Boolean {
        // Position 0 always starts a group.
        if (pos == 0) {//第一个View做处理
            return true
        }
        // A header is shown when the key differs from the previous position's key.
        val tempUp = mCallback.getDecorationFlag(pos - 1)
        val lable = mCallback.getDecorationFlag(pos)
        return lable != tempUp
    }
}
