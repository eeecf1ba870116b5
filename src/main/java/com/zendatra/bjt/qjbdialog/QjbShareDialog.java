/*
 * Shows a bottom-anchored sheet whose inner layout slides up from below the screen when the dialog
 * is built, and slides back down before the dialog dismisses. init binds the views, reads the
 * screen height, wires the clicks and then starts the opening slide, so the height is known before
 * openAnim runs. Taps on the background or the close button go through onClick to closeAnim, which
 * dismisses only once the slide-out has ended.
 */
package com.zendatra.bjt.qjbdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.ui.BaseDialog;

public class QjbShareDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Full screen height in pixels, used as the off-screen offset at the start of the opening
     * slide and the end of the closing slide.
     */
    private int mHeightPixels;
    private LinearLayout mInnerLayout;
    private View mBgLayout;
    private LinearLayout mShareWeiXinBtn;
    private LinearLayout mShareFriendBtn;
    private TextView mCloseBtn;
    /**
     * Duration in milliseconds shared by the opening and closing slides.
     */
    private static final long TIME = 300;


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected void init(View view) {
        initView(view);
        // Must run before openAnim; otherwise mHeightPixels is still 0 and the slide would start
        // at its final position.
        initScreen();
        initEvent();
        openAnim();
    }

    private void initView(View view) {
        mInnerLayout = (LinearLayout) view.findViewById(R.id.vInnerLayout);
        mBgLayout = view.findViewById(R.id.vBgLayout);
        mCloseBtn = (TextView) view.findViewById(R.id.vCloseBtn);
        mShareWeiXinBtn = (LinearLayout) view.findViewById(R.id.vShareWeiXinBtn);
        mShareFriendBtn = (LinearLayout) view.findViewById(R.id.vShareFriendBtn);
    }

    private void initEvent() {
        mBgLayout.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mShareWeiXinBtn.setOnClickListener(this);
        mShareFriendBtn.setOnClickListener(this);
    }

    // 获取屏幕的尺寸
    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mHeightPixels = dm.heightPixels;
    }

    public void openAnim() {
        // Moves the panel from one screen height below its place up to 0. For example, on a
        // 1920-pixel-tall screen it starts 1920 px down and reaches its place in 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        anim.setDuration(TIME);
        anim.start();
    }

    public void closeAnim() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        anim.setDuration(TIME);
        anim.start();
        // dismiss waits for the end of the slide, so the panel is seen leaving before the window
        // goes away.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog resumes, sizes the window to full width and to the height of its
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public float setAlpha() {
        return 0.3f;
    }

    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        // The background and the close button both run the slide-out, so neither of them dismisses
        // the dialog at once.
        switch (v.getId()) {
            case R.id.vBgLayout:
               closeAnim();
                break;
            case R.id.vCloseBtn:
                closeAnim();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface DialogListener {
        void callback(Object obj);
    }
}
