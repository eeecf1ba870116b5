/*
 * Provides an ImageView that derives one measured side from the other using ratio (height divided
 * by width). The ratio comes from the imageRatio attribute or setRatio, and 0 turns it off.
 */
package com.zendatra.bjt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zendatra.bjt.R;

public class MyImageView extends ImageView{

    /**
     * Height over width; 0, the attribute default, disables the ratio.
     */
    private float ratio;

    public MyImageView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        TypedArray ta = context.obtainStyledAttributes(attributeset, R.styleable.MyImageView);
        ratio = ta.getFloat(R.styleable.MyImageView_imageRatio, 0.0f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // The ratio applies when exactly one side is EXACTLY. For example, width 300 and ratio 0.5 give height
        // (int)(150 + 0.5) = 150; height 150 and ratio 0.5 give width 300.
        if(widthMode==View.MeasureSpec.EXACTLY&&heightMode!=View.MeasureSpec.EXACTLY&&ratio!=0.0f){
            //按宽度和比例计算高度
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (widthSize * ratio + 0.5f), View.MeasureSpec.EXACTLY);
        }else if(widthMode!=View.MeasureSpec.EXACTLY&&(heightMode==View.MeasureSpec.EXACTLY)&(ratio!=0.0f)){
            //按高度和比例计算宽度
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(heightSize /ratio+ 0.5f), View.MeasureSpec.EXACTLY);
        }else{
            // When both sides are exact, neither is exact, or the ratio is 0, normal ImageView
            // measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The new ratio applies from the next measure pass.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
    }
}
