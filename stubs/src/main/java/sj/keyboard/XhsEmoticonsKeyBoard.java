// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.XhsEmoticonsKeyBoard): a chat input bar (emoticon key, text field,
// "+" key, send button) over a function panel holding the emoticon pages or the app's extra view. Child views
// declared inside it in a layout are placed above the bar and share the remaining height.
package sj.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.widget.AutoHeightLayout;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public class XhsEmoticonsKeyBoard extends AutoHeightLayout {
    private static final int FUNC_EMOTICON = -1;
    private static final int FUNC_APPS = -2;

    private final EmoticonsEditText mEtChat;
    private final Button mBtnSend;
    private final FuncLayout mFuncLayout;
    private final ViewPager mEmoticonPager;
    private boolean mBuilt;
    private int mContentCount;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);

        // The bar has no voice/text toggle, unlike the library. Both the send button and the "+"
        // key are always shown here, while the library swaps them as text is typed.
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        TextView btnFace = new TextView(context);
        btnFace.setText(new String(Character.toChars(0x1F642)));
        btnFace.setTextSize(22);
        btnFace.setPadding(pad, 0, pad, 0);
        mEtChat = new EmoticonsEditText(context);
        mEtChat.setMaxLines(4);
        TextView btnApps = new TextView(context);
        btnApps.setText("+");
        btnApps.setTextSize(26);
        btnApps.setPadding(pad, 0, pad, 0);
        mBtnSend = new Button(context);
        mBtnSend.setText("发送");
        bar.addView(btnFace);
        bar.addView(mEtChat, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnApps);
        bar.addView(mBtnSend);

        mFuncLayout = new FuncLayout(context);
        // Only the emoticon pages are shown, without the library's page indicator and emoticon-set
        // toolbar.
        mEmoticonPager = new ViewPager(context);
        mFuncLayout.addFuncView(FUNC_EMOTICON, mEmoticonPager);

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The panel here is fixed at 240dp, while the library sizes it to the measured height of
        // the soft keyboard.
        addView(mFuncLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (240 * density)));
        mBuilt = true;

        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(FUNC_EMOTICON);
            }
        });
        btnApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(FUNC_APPS);
            }
        });
        mEtChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mFuncLayout.hide();
                }
                return false;
            }
        });
    }

    /** Layout children go above the input bar and share the remaining height. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mBuilt) {
            LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params
                    : new LayoutParams(params.width, params.height);
            lp.height = 0;
            lp.weight = 1;
            super.addView(child, mContentCount++, lp);
        } else {
            super.addView(child, index, params);
        }
    }

    private void toggle(int key) {
        if (mFuncLayout.isShowing(key)) {
            mFuncLayout.hide();
            return;
        }
        hideSoftInput();
        mFuncLayout.show(key);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtChat.getWindowToken(), 0);
        }
    }

    public EmoticonsEditText getEtChat() {
        return mEtChat;
    }

    public Button getBtnSend() {
        return mBtnSend;
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        mFuncLayout.addOnKeyBoardListener(listener);
    }

    /** The app's extra view, shown by the "+" key. */
    public void addFuncView(View view) {
        mFuncLayout.addFuncView(FUNC_APPS, view);
    }

    public void setAdapter(PageSetAdapter pageSetAdapter) {
        mEmoticonPager.setAdapter(pageSetAdapter);
    }

    /** Closes the soft keyboard and the function panel. */
    public void reset() {
        hideSoftInput();
        mFuncLayout.hide();
    }
}
