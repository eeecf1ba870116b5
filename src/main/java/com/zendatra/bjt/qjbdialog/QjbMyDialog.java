/*
 * Shows a panel docked to the bottom of the screen that slides up from below the display when it
 * opens and slides back down before it closes. init binds the card view and reads the display
 * height, then starts the opening slide. The display height in mHeightPixels is the off-screen
 * position for both animations. The closing slide starts from wherever the card currently is and
 * calls dismiss when it finishes.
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

import androidx.cardview.widget.CardView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.ui.BaseDialog;

public class QjbMyDialog extends BaseDialog implements View.OnClickListener {

   /**
    * Full display height in pixels, set by initScreen. Used as a translationY far enough down to
    * hide the card.
    */
   private int mHeightPixels;
   private CardView mInnerLayout;
   private static final long TIME = 300;


   private void initView(View rootView) {
      mInnerLayout = (CardView) rootView.findViewById(R.id.vInnerLayout);
   }

   private void initScreen() {
      WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics outMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(outMetrics);
      mHeightPixels = outMetrics.heightPixels;
   }

   /**
    * Slides the card over 300 ms from one screen height below its layout position to 60 dp above
    * it. The 60 dp are converted to pixels by MyComonFunction.dip2px.
    */
   public void openAnim() {
      ObjectAnimator animY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels,
              -MyComonFunction.dip2px(getActivity(), 60));
      animY.setDuration(TIME);
      animY.start();
   }

   public void closeAnim() {
      // Starts from the card's current translationY, so a close that arrives during the opening
      // slide continues from where the card is.
      ObjectAnimator animY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mInnerLayout.getTranslationY(), mHeightPixels);
      animY.setDuration(TIME);
      animY.start();

      animY.addListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            dismiss();
         }
      });
   }

   /**
    * Runs after the dialog window exists, so its width can be forced to full screen while its
    * height wraps the content.
    */
   @Override
   public void onResume() {
      super.onResume();
      getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
   }

   private void initEvent() {

   }

   @Override
   public void onClick(View view) {
      view.getId();
   }

   @Override
   protected void init(View rootView) {
      // Order matters: the card must be bound and mHeightPixels set before openAnim uses both.
      initView(rootView);
      initScreen();
      initEvent();

      openAnim();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.dialog_qjb_my;
   }

   @Override
   public float setAlpha() {
      return 0;
   }

   @Override
   public int setGravity() {
      return Gravity.BOTTOM;
   }

   @Override
   public void dismiss() {
      super.dismiss();
   }

   public interface DialogListener {
      void callback(Object object);
   }
}
