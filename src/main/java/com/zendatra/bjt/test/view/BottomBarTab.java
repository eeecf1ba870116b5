/*
 * Builds its views in code. A vertical, centred LinearLayout with a 24 dp icon above an 11 sp
 * title fills the frame, and a count badge is added after it, so it draws on top. setSelected is
 * overridden so that every selection change swaps the icon resource and the title colour.
 * BottomBar calls it on the old and the new tab.
 */
package com.zendatra.bjt.test.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendatra.bjt.R;

/**
 * One tab of BottomBar: an icon over a title, with a small red count in the upper right. The
 * selected tab shows its selected icon and a colorPrimary title.
 */
public class BottomBarTab extends FrameLayout {
    private final int mIcon;
    private final int mSelectedIcon;
    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mCountView;

    public BottomBarTab(Context context, int icon, int selectedIcon, String title) {
        super(context);
        mIcon = icon;
        mSelectedIcon = selectedIcon;
        float density = getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        // dp are turned into pixels by multiplying by density: at density 3, 24 dp is 72 px.
        box.addView(mIconView, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        mTitleView = new TextView(context);
        mTitleView.setText(title);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        box.addView(mTitleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mCountView = new TextView(context);
        mCountView.setTextColor(Color.WHITE);
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mCountView.setGravity(Gravity.CENTER);
        mCountView.setMinWidth((int) (16 * density));
        mCountView.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(ContextCompat.getColor(context, R.color.colorRed));
        // An 8 dp radius rounds the ends of the badge, whose minimum width is 16 dp.
        badge.setCornerRadius(8 * density);
        mCountView.setBackground(badge);
        mCountView.setVisibility(GONE);
        LayoutParams countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // With top and centre_horizontal gravity, FrameLayout adds leftMargin to the centred
        // position. The badge therefore starts 20 dp right of the centre line, past the icon's
        // right edge 12 dp from centre.
        countParams.leftMargin = (int) (20 * density);
        countParams.topMargin = (int) (2 * density);
        addView(mCountView, countParams);

        // This sets the unselected icon and title colour, which the tab shows until it is first
        // selected.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mIconView.setImageResource(selected ? mSelectedIcon : mIcon);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.colorPrimary : R.color.colorTextLight));
    }

    /** Shows the count on the tab; 0 or less hides it. */
    public void setUnreadCount(int count) {
        // The text is set even when the badge is hidden. Counts above 0 are shown in full, and the
        // wrap_content badge widens for more digits.
        mCountView.setText(String.valueOf(count));
        mCountView.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
