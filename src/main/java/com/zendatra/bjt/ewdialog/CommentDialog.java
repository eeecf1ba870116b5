/*
 * A bottom-anchored dialog slides an input panel up from below the screen, opens the soft
 * keyboard, and posts the typed text for the VideoId passed in its arguments. init runs setup in a
 * fixed order because openAnim needs both the inner layout found in initView and the height
 * measured in initScreen. The background tap, the back key and a successful post all close through
 * the mIsClose flag and closeAnim, which calls the listener and dismisses once the slide-out ends.
 * Sending first rejects empty text and a zero user id before the request goes out.
 */
package com.zendatra.bjt.ewdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatra.bjt.R;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.ui.BaseDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Duration in milliseconds for both the open and the close slide.
     */
    private static final long TIME = 100;

    private LoadingDialog mLoadingDialog;
    private LinearLayout mInnerLayout;
    private View mBgLayout;
    private int mHeightPixels;
    /**
     * Set as soon as a close begins, so repeated back presses, taps or a late server reply start
     * at most one close animation and one listener callback.
     */
    private boolean mIsClose = false;
    private EditText vCommentEdit;
    private TextView vSendBtn;
    /**
     * closeAnim calls this without a null check, so it has to be set before the dialog can close.
     */
    private DialogListener mDialogListener;
    /**
     * Read from the arguments under the key VideoId; stays 0 when no Bundle was given.
     */
    private int mVideoId;

    /**
     * Single callback the host receives when the dialog has finished sliding out.
     */
    public interface DialogListener {
        void callback(Object data);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
    }

    /**
     * Called by the base dialog with the inflated layout; the order matters because openAnim reads
     * mInnerLayout and mHeightPixels set by the two calls before it.
     */
    @Override
    protected void init(View view) {
        initView(view);
        initScreen();//获取屏幕高度
        initEvent();
        openAnim();
    }

    private void initView(View view) {

        Bundle mBundle = getArguments();//获取穿过来的参数
        if (mBundle != null) {
            mVideoId = mBundle.getInt("VideoId", 0);
        }

        // Shown while the post request runs and dismissed from the response callbacks.
        mLoadingDialog = new LoadingDialog(getActivity());

        mInnerLayout = (LinearLayout) view.findViewById(R.id.vInnerLayout);
        mBgLayout = view.findViewById(R.id.vBgLayout);
        vCommentEdit = (EditText) view.findViewById(R.id.vCommentEdit);
        vSendBtn = (TextView) view.findViewById(R.id.vSendBtn);
    }

    private void initEvent() {

        mBgLayout.setOnClickListener(this);
        vSendBtn.setOnClickListener(this);
        // Focus goes to the field before the delayed keyboard toggle, so the keyboard opens for
        // this input.
        vCommentEdit.requestFocus();
        vCommentEdit.setFocusable(true);
        vCommentEdit.setFocusableInTouchMode(true);

        // 自动打开输入法
        Timer timer = new Timer();
        // Runs once after 300 ms on the Timer's own thread, then cancels the Timer so it does not
        // keep a thread alive; SHOW_FORCED toggles the keyboard open.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (vCommentEdit != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 300);

        // Back is consumed even while a close is already running, so the dialog is only dismissed
        // through closeAnim; other keys fall through to default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!mIsClose) {
                    mIsClose = true;
                    closeAnim();
                }
                return true;
            }
            return false;
        });
    }

    private void initScreen() {
        // Full display height in pixels is the slide distance, which moves the panel completely
        // below the bottom edge.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mHeightPixels = dm.heightPixels;
    }

    public void openAnim() {
        // On a 1920-pixel-tall display the panel starts at translationY 1920 and moves to 0, its
        // laid-out place at the bottom.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        animator.setDuration(TIME);
        animator.start();
    }

    public void closeAnim() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        animator.setDuration(TIME);
        animator.start();
        // The listener is added right after start on the same thread, before the animation can
        // end, so it still receives the end event.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Passes the fixed value 33 to the host, then dismisses the dialog.
                mDialogListener.callback(33);
                CommentDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置Dialog大小改变
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vBgLayout:
            case R.id.vCloseBtn:
                // This close path also sets mIsClose.
                if (!mIsClose) {
                    mIsClose = true;
                    closeAnim();
                }
                break;
            case R.id.vSendBtn:
                // Only an exactly empty string is rejected; whitespace-only text is still sent to
                // the server.
                String content = vCommentEdit.getText().toString();
                if (content.equals("")) {
                    Toast.makeText(getContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                addVideoPl(content);
                break;
        }
    }

    public void addVideoPl(String content){

        // A user id of 0 means no logged-in user: MyFun.getLogin is called instead, no request is
        // sent and the typed text stays in the field.
        if (MyApplication.mUserId == 0) {
            MyFun.getLogin(getContext());
            return;
        }

        Map<String, String> urlParams = new HashMap<String, String>();
        // The c and a keys build the URL through getUrl, while VideoId, UserId and Content travel
        // in the POST body through ToPostMap.
        urlParams.put("c", "video");
        urlParams.put("a", "addVideoPl");
        Map<String, String> params = new HashMap<String, String>();
        params.put("VideoId", Integer.toString(mVideoId));
        params.put("UserId", MyApplication.mUserId + "");
        params.put("Content", content);

        String url = MyComonFunction.getUrl(urlParams);
        mLoadingDialog.show();

        OkHttpUtils
                .post()
                .url(url)
                .params(MyComonFunction.ToPostMap(params))
                .build()
                .execute(new StringCallback() {
                    // Network failure: the loading dialog is dismissed and the exception message
                    // toasted, leaving the panel open so the text can be sent again.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            mLoadingDialog.dismiss();
                            // error comes as a string and is parsed to int; any nonzero value is
                            // shown joined to errorname, so error "2" with errorname "fail" toasts
                            // "2fail", and the dialog stays open.
                            int error = Integer.parseInt(jsonObject.getString("error"));
                            String errorname = jsonObject.getString("errorname");
                            if (error != 0) {
                                Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Success closes through the same guarded path, so nothing closes
                            // twice if back was already pressed.
                            if (!mIsClose) {
                                mIsClose = true;
                                closeAnim();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoadingDialog.dismiss();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_comment;
    }

    @Override
    public float setAlpha() {
        return 0.3f;
    }

    @Override
    public int setGravity() {
        // Bottom gravity places the window where the slide-up animation ends.
        return Gravity.BOTTOM;
    }
}
