/*
 * Builds its content in code: a centered vertical card with a semi-transparent dark, rounded
 * background, holding a spinner above a message that starts with a default loading text. setTitle
 * replaces that message, and the window background is cleared so only the card shows.
 */
package com.zendatra.bjt.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinner over a short message on a dark rounded card; setTitle changes the message.
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageText;

    public LoadingDialog(Context context) {
        this(context, Color.WHITE);
    }

    /**
     * Package-private so that subclasses in this package can choose the spinner color; the public
     * constructor passes white.
     */
    LoadingDialog(Context context, int spinnerColor) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth((int) (110 * density));
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC over black makes the card mostly opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);
        ProgressBar bar = new ProgressBar(context);
        // Tints only the indeterminate spinner drawable with the chosen color.
        bar.setIndeterminateTintList(ColorStateList.valueOf(spinnerColor));
        layout.addView(bar);
        mMessageText = new TextView(context);
        mMessageText.setTextColor(Color.WHITE);
        mMessageText.setPadding(0, pad / 2, 0, 0);
        mMessageText.setText("加载中...");
        layout.addView(mMessageText);
        setContentView(layout);
        // Clears the window's default background, which would otherwise frame the rounded card.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Replaces the message under the spinner rather than setting a window title.
        mMessageText.setText(title);
    }
}
