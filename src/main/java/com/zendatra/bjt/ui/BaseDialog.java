/*
 * Base for dialog fragments: subclasses supply a layout id and an init hook, and can override
 * gravity and dim. onAttach keeps the activity. onCreateView drops the title bar, inflates the
 * layout and hands it to init. onStart then styles the window, which exists only by that point.
 */
package com.zendatra.bjt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * 弹窗基类: a borderless dialog showing getLayoutId(), placed by setGravity() over a background
 * dimmed by setAlpha(). init(view) runs once the view is built.
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Set in onAttach, so it is null before the fragment attaches.
     */
    protected Activity mActivity;
    protected View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The title feature has to be dropped before the dialog's content is set, which is why
        // this happens here and not in onStart.
        if (dialog != null) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = inflater.inflate(getLayoutId(), container, false);
        // init runs before the view is returned, so it can look up child views even though the
        // view is not yet inside the dialog.
        init(mView);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) return;
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(setGravity());
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The default setAlpha of 0.0f means no dimming even with FLAG_DIM_BEHIND added; a
        // subclass returning 0.5f darkens the screen behind by half.
        attributes.dimAmount = setAlpha();
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected abstract int getLayoutId();

    protected abstract void init(View view);

    public int setGravity() {
        return Gravity.CENTER;
    }

    /** Dim of the screen behind the dialog, 0 (none) to 1. */
    public float setAlpha() {
        return 0.0f;
    }

    public interface BaseDialogListener {
        void dismiss();
    }
}
