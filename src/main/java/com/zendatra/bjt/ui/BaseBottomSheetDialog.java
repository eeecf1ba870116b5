/*
 * Builds a bottom-sheet dialog fragment with a fixed height. onCreateDialog supplies a
 * FixHeightBottomSheetDialog, and onCreateView inflates the subclass layout from getLayoutId and
 * keeps it in mView. onStart later sizes the design_bottom_sheet container, makes it transparent,
 * attaches a BottomSheetBehavior with the peek height, and then passes mView to the subclass's
 * init. Subclasses override setAlpha, getDialogHeight and getPeekHeight to change the dim, the
 * height and the collapsed height. The three-argument show can schedule an automatic dismiss
 * through mHandler, which then notifies a registered listener.
 */
package com.zendatra.bjt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zendatra.bjt.R;
import com.zendatra.bjt.plugin.FixHeightBottomSheetDialog;

/**
 * 底部弹窗基类
 */
public abstract class BaseBottomSheetDialog extends BottomSheetDialogFragment  {

    /**
     * Delay in milliseconds before the auto-dismiss message is handled.
     */
    private static final int TIME = 600;

    protected Activity mActivity;
    protected View mView;
    /**
     * Assigned in onStart through initBehavior, so it is null before the dialog has started.
     */
    public BottomSheetBehavior mBehavior;

    /**
     * Called only from the auto-dismiss path in mHandler, not when the dialog is dismissed by the
     * user or by other code.
     */
    private BaseDialog.BaseDialogListener mBaseDialogListener;

    @Override
    public void onStart() {
        super.onStart();

        //背景暗度
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        // The value comes from setAlpha; the default of 0 leaves the content behind the sheet
        // undimmed.
        attributes.dimAmount = setAlpha();

        // Taken before the container is sized; for example, a 2000 px tall display gives
        // (int)(2000 * 0.85) = 1700 px.
        int height = getDialogHeight(getContext());

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        //设置底部弹窗容器的高度和透明背景
        View view = ((BottomSheetDialog) getDialog()).getWindow().findViewById(R.id.design_bottom_sheet);

        // The container's own height is overwritten, so the sheet keeps the getDialogHeight size
        // instead of wrapping its content.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
        // Transparent so that only the inflated layout's own background shows.
        view.setBackgroundResource(R.color.transparent);

        // The behavior is attached to the sized container before init, so the subclass already
        // sees mBehavior and a laid-out height when it sets up its views.
        initBehavior(view);
        init(mView);
    }


    private void initBehavior(View view) {
        mBehavior = BottomSheetBehavior.from(view);
        // By default the peek height is the full screen height, which is larger than the default
        // 85% sheet height.
        mBehavior.setPeekHeight(getPeekHeight(getContext()));  //收起状态高度
    }

    /**
     * Despite the name, this only returns the dim amount that onStart reads; subclasses override
     * it.
     */
    public float setAlpha() {
        return 0.0f;
    }

    public int setGravity() {
        return Gravity.CENTER;
    }

    /**
     * 初始化
     * @param view
     */
    protected abstract void init(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Both the activity window and the dialog window get ADJUST_NOTHING, so the soft keyboard
        // neither resizes nor pans either of them.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setStyle(STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
        // Not attached here; the fragment adds the view itself. The reference is kept for init in
        // onStart.
        mView = inflater.inflate(getLayoutId(), container, false);
        return mView;

    }



    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    protected int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Raw display height in pixels, used as the default peek height.
        return wm.getDefaultDisplay().getHeight();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onStart casts this dialog to BottomSheetDialog, so any replacement must stay assignable
        // to that type.
        return new FixHeightBottomSheetDialog(getContext());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached for subclasses through the Activity overload of onAttach.
        mActivity = activity;
    }


    protected abstract int getLayoutId();

    /**
     * 获取弹窗高度
     * @param context
     * @return
     */
    protected int getDialogHeight(Context context) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.85);
    }

    /**
     * 获取弹窗收起高度
     * @param context
     * @return
     */
    protected int getPeekHeight(Context context) {
        return (int) (getScreenHeight(context) * 1.0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart, so the window itself wraps content while the inner sheet container
        // keeps the height set there.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Plain show never schedules an auto-dismiss.
        show(manager, tag, false);
    }

    /**
     * With autoDismissFlg true, message 0 is queued TIME (600 ms) ahead of showing; the handler
     * then dismisses and notifies the listener.
     */
    public void show(FragmentManager manager, String tag, boolean autoDismissFlg) {
        //自动关闭时延迟TIME毫秒后关闭
        if (autoDismissFlg) mHandler.sendEmptyMessageDelayed(0, TIME);
        super.show(manager, tag);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * construction must happen on a thread with a looper.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message content is ignored; any delivered message dismisses the dialog.
            dismiss();
            if (mBaseDialogListener != null) mBaseDialogListener.dismiss();
        }
    } ;

    public interface BaseDialogListener{
        void dismiss();
    };

    public void setBaseDialogListener(BaseDialog.BaseDialogListener baseDialogListener) {
        mBaseDialogListener = baseDialogListener;
    }



}
