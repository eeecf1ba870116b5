/*
 * An edit field that shows a clear icon as its right compound drawable only while it has focus and
 * holds text. Releasing a touch over that icon empties the field. updateClearIcon decides whether
 * the icon shows; it runs once at construction, after every text change and on each focus change.
 * onTouchEvent checks for a hit on the icon before passing touches on.
 */
package com.zendatra.bjt.plugin;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear button at its right end while it has focus and text.
 */
public class ClearEditText extends AppCompatEditText {

    private final Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mutate() keeps changes made to this drawable from reaching other users of the same
        // system icon.
        mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null).mutate();
        // The icon is a square 1.2 times the text size; for example, 48 px text gives a 57 px
        // icon. setCompoundDrawables relies on these bounds already being set.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Skips the update while the drawable is still unassigned, which can only happen before
        // the constructor has set it.
        if (mClearDrawable == null) return;
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are kept as they are; only the right slot is
        // replaced.
        setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon counts as hit when the release lands within the icon's width of the right
        // padding edge, at any height. For example, width 500, right padding 20 and icon 57 give x
        // >= 423.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            // The release is consumed without calling super, so it does not also act as a normal
            // touch on the field.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
