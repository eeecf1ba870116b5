/*
 * Static helpers that drive property animations on Android views. Two cart effects fly a temporary
 * goods icon along a curve from one view's window position to the centre of another, then pulse
 * the tapped view. The other helpers slide, rotate, shrink or bounce a given view. Each call
 * builds its own ObjectAnimator, ValueAnimator and AnimatorSet objects and starts them at once, so
 * nothing is kept between calls except the fixed TIME duration. The cart helpers add a view to the
 * caller's ViewGroup and remove it when the flight ends, so that group must stay attached until
 * then.
 */
package com.zendatra.bjt.my;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendatra.bjt.R;
import com.zendatra.bjt.plugin.BezierTypeEvaluator;

/**
 * 购物车动画
 */
public class AnimUtil {

    /**
     * Duration in milliseconds for animOpen and animClose; the other helpers use their own 200 or
     * 500 ms values.
     */
    private static final int TIME = 300;


    // 加入购物车
    public static void addToCart(Context context,final ViewGroup parentView, View startView, View endView) {
        int[] start_location = new int[2];
        int[] end_location = new int[2];

        // The flight origin is read from endView and its target from startView, so start_location
        // holds endView's position and end_location holds startView's.
        endView.getLocationInWindow(start_location);
        startView.getLocationInWindow(end_location);

        PointF startP = new PointF();
        PointF endP = new PointF();
        PointF controlP = new PointF();

        int view_width = endView.getWidth();
        int view_height = endView.getHeight();
        int start_view_width = startView.getWidth();
        int start_view_height = startView.getHeight();

        startP.x = start_location[0];
        // The icon begins one endView height above endView's top edge.
        startP.y = start_location[1] - view_height;

        // Centres the icon over startView, pulled back by 40% of the icon size. For example,
        // startView at x=300 and 100 wide with a 50-wide icon gives 300 + 50 - 20 = 330. Integer
        // division and the int cast drop fractions.
        endP.x = end_location[0] + start_view_width / 2 - (int) (0.4 * view_width);
        endP.y = end_location[1] + start_view_height / 2 - (int) (0.4 * view_height);

        // The control point takes the end's x and the start's y, so the path bends through that
        // corner instead of running straight.
        controlP.x = endP.x;
        controlP.y = startP.y ;

        final ImageView tempImage = new ImageView(context);
        // Glide loads the drawable asynchronously, so the icon can appear slightly after the view
        // is added.
        Glide.with(context).load(R.mipmap.icon_goods_add).into(tempImage);
        // Adding the view first gives it default layout params from parentView, so getLayoutParams
        // below is non-null; its width and height are then set to match endView.
        parentView.addView(tempImage);
        tempImage.getLayoutParams().width = endView.getWidth();
        tempImage.getLayoutParams().height = endView.getHeight();
        tempImage.setVisibility(View.VISIBLE);

        // Positioned at the start point so it is not drawn at the parent's origin before the first
        // animation frame.
        tempImage.setX(startP.x);
        tempImage.setY(startP.y);

        // On each frame the evaluator, built around controlP, maps the fraction to a PointF
        // between startP and endP, and the update listener copies it onto the icon's x and y.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierTypeEvaluator(controlP), startP, endP);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                tempImage.setX(pointF.x);
                tempImage.setY(pointF.y);
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());



        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //完成后从父控件中移除，提高资源利用率
                parentView.removeView(tempImage);
                tempImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

                /*转移过程中让其缩小*/
        ObjectAnimator scaleXPro = new ObjectAnimator();
        // The icon shrinks to 60% on both axes during the flight.
        scaleXPro = ObjectAnimator.ofFloat(tempImage, "scaleX", 1, 0.6f);
        ObjectAnimator scaleYPro = new ObjectAnimator();
        scaleYPro = ObjectAnimator.ofFloat(tempImage, "scaleY", 1, 0.6f);

        scaleXPro.setInterpolator(new AccelerateInterpolator());
        scaleYPro.setInterpolator(new AccelerateInterpolator());

        /*按钮随后缩放*/
        ObjectAnimator scaleXBtn = new ObjectAnimator();
        // startView jumps to 120% of its size and settles back to 100%.
        scaleXBtn = ObjectAnimator.ofFloat(startView, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleYBtn = new ObjectAnimator();
        scaleYBtn = ObjectAnimator.ofFloat(startView, "scaleY", 1.2f, 1.0f);

        scaleXBtn.setInterpolator(new AccelerateInterpolator());
        scaleYBtn.setInterpolator(new AccelerateInterpolator());

        AnimatorSet set1 = new AnimatorSet();
        // set1 runs the flight and both shrink animators together; set2 starts the startView pulse
        // only after set1 has finished.
        set1.play(scaleYPro).with(scaleXPro).with(valueAnimator);
        AnimatorSet set2 = new AnimatorSet();
        set2.play(scaleXBtn).with(scaleYBtn).after(set1);



        // AnimatorSet.setDuration applies to every child, so the flight and shrink take 500 ms and
        // the pulse takes another 500 ms, about one second in total.
        set2.setDuration(500);
        set2.start();

    }



    //回调接口，动画执行完回调使用
    public interface OnAnimFinishCallback{
        void OnAnimFinish();
    }
    // 打开动画：平移复位并旋转
    public static void animOpen(ImageView imageView, int horizontalMargin, int width) {
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        // Slides in from horizontalMargin - width to a resting translation of 0 while turning half
        // a turn. For example, a margin of 20 and a width of 200 start the view 180 px to the
        // left.
        ObjectAnimator translate = ObjectAnimator.ofFloat(imageView,
                "translationX", horizontalMargin- width , 0f);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(imageView, "rotation",
                0f, 180f);
        animatorSet.play(translate).with(rotate);//两个动画同时开始
        animatorSet.setDuration(TIME).start();

    }

    // 关闭动画：平移并旋转，结束后复位并隐藏
    public static void animClose(final ImageView imageView, final int horizontalMargin, final int width) {
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        // Mirrors animOpen: the view slides from 0 out to horizontalMargin - width while rotating
        // from 0 to 180.
        ObjectAnimator translate = ObjectAnimator.ofFloat(imageView,
                "translationX", 0F, horizontalMargin- width);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(imageView, "rotation",
                0f, 180f);
        animatorSet.play(translate).with(rotate);//两个动画同时开始
        animatorSet.setDuration(TIME).start();

        // The listener is registered after start(), which still works because the set ends on a
        // later frame of the same thread.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // A zero-length animation resets translationX to 0 and the view is then hidden, so
                // it is left at a known offset. Rotation stays at 180, because animOpen restarts
                // it from 0 anyway.
                ObjectAnimator translate = ObjectAnimator.ofFloat(imageView,
                        "translationX", horizontalMargin- width , 0f);
                translate.setDuration(0);
                translate.start();
                imageView.setVisibility(View.GONE);
            }
        });

    }


    /**
     * 添加购物车动画
     */
    public static void addToQjbCart(Context context,final ViewGroup parentView, View startView, ImageView endView) {
        // Uses the same flight path and temporary icon as addToCart, but the icon keeps its size
        // during the flight, and endView must be an ImageView.
        int[] start_location = new int[2];
        int[] end_location = new int[2];

        endView.getLocationInWindow(start_location);
        startView.getLocationInWindow(end_location);

        PointF startP = new PointF();
        PointF endP = new PointF();
        PointF controlP = new PointF();

        int view_width = endView.getWidth();
        int view_height = endView.getHeight();
        int start_view_width = startView.getWidth();
        int start_view_height = startView.getHeight();

        startP.x = start_location[0];
        startP.y = start_location[1] - view_height;

        endP.x = end_location[0] + start_view_width / 2 - (int) (0.4 * view_width);
        endP.y = end_location[1] + start_view_height / 2 - (int) (0.4 * view_height);

        controlP.x = endP.x;
        controlP.y = startP.y ;

        endView.setDrawingCacheEnabled(true);
        endView.getDrawingCache();

        final ImageView tempImage = new ImageView(context);
        Glide.with(context).load(R.mipmap.icon_goods_add).into(tempImage);
        parentView.addView(tempImage);
        tempImage.getLayoutParams().width = endView.getWidth();
        tempImage.getLayoutParams().height = endView.getHeight();
        tempImage.setVisibility(View.VISIBLE);

        tempImage.setX(startP.x);
        tempImage.setY(startP.y);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierTypeEvaluator(controlP), startP, endP);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                tempImage.setX(pointF.x);
                tempImage.setY(pointF.y);
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());



        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //完成后从父控件中移除，提高资源利用率
                parentView.removeView(tempImage);
                tempImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        /*按钮缩放*/
        ObjectAnimator scaleXBtn = new ObjectAnimator();
        scaleXBtn = ObjectAnimator.ofFloat(startView, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleYBtn = new ObjectAnimator();
        scaleYBtn = ObjectAnimator.ofFloat(startView, "scaleY", 1.2f, 1.0f);

        scaleXBtn.setInterpolator(new AccelerateInterpolator());
        scaleYBtn.setInterpolator(new AccelerateInterpolator());

        // The flight animator joins set2 through after(), so set2.start() also starts it; it is
        // not started on its own.
        AnimatorSet set2 = new AnimatorSet();
        // The button bounce starts after the flight has finished.
        set2.play(scaleXBtn).with(scaleYBtn).after(valueAnimator);


        // The flight and the pulse each get 500 ms.
        set2.setDuration(500);
        set2.start();

    }


     /**
     * 将View缩小并上移，呈现退到后方的效果
     */
    public static void behindLayout(Context context, View view) {
        // context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view,"scaleX",1.0f,0.85f).setDuration(200);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view,"scaleY",1.0f,0.85f).setDuration(200);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(view,"rotationX",0,10,0).setDuration(200);
        // A single value animates from the current translationY to minus a tenth of the display
        // width; for example, a 1080 px wide display gives -108 px.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, "translationY",  -display.getWidth()*0.2f/2).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        // Only the scale and translation animators are played, and each lasts 200 ms.
        set.playTogether(animator1, animator2, animator5);
        set.setTarget(view);
        set.start();
    }

    /**
     * 将View恢复到原来的大小和位置
     */
    public static void frontLayout(Context context, View view) {
        // Reverses behindLayout: scale starts explicitly at 0.85, and translationY returns from
        // its current value to 0.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view,"scaleX",0.85f,1.0f).setDuration(200);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view,"scaleY",0.85f,1.0f).setDuration(200);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(view,"rotationX",0,10,0).setDuration(200);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, "translationY", 0).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2, animator5);
        set.setTarget(view);
        set.start();
    }

    /**
     * 将View向上弹起后回落
     */
    public static void bounceAnimator(Context context, View view) {
        // before() chains a 20 px lift and the return to 0, for 400 ms in total.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, "translationY", -20).setDuration(200);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(view, "translationY", 0).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.setTarget(view);
        set.play(animator5).before(animator6);
       set.start();
    }


}
