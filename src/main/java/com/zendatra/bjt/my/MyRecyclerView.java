/*
 * A RecyclerView that skips intercepting touch moves that go more sideways than up or down, so
 * child views can handle horizontal drags. All other gestures use the normal RecyclerView
 * interception.
 */
package com.zendatra.bjt.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    /**
     * Set on ACTION_DOWN and compared against on each ACTION_MOVE of the same gesture.
     */
    private float mDownPosX = 0;
    private float mDownPosY = 0;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = x;
                mDownPosY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if(Math.abs(x - mDownPosX) > Math.abs(y - mDownPosY)){//如果x轴位移大于y轴的位移，则放弃本次事件交给子控件处理
                    return false;
                }
            // A mostly vertical move falls through to here and goes on to the normal interception;
            // for example, dx 5 and dy 20 gives 5 > 20 false.
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }


}
