/*
 * Builds a horizontal card entirely in code: a white, rounded, raised background, a 36 dp image on
 * the left, and a column of two text lines beside it. Glide fills the image from a URL,
 * setCenterText fills the two lines, and clicks anywhere on the card go to an optional listener of
 * this class's own OnClickListener type.
 */
package com.zendatra.bjt.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendatra.bjt.R;

/**
 * Floating card of a current order: a round photo, the order status and one "label value" line.
 */
public class ATFloatingOrderView extends LinearLayout {

    private final ImageView mIconImageView;
    private final TextView mStatusText;
    private final TextView mDetailText;
    private OnClickListener mItemClickListener;

    public ATFloatingOrderView(Context context) {
        this(context, null);
    }

    public ATFloatingOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes below are in dp and are multiplied by the screen density; for example, at density
        // 3 the 36 dp image becomes 108 px.
        float d = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) (6 * d), (int) (6 * d), (int) (14 * d), (int) (6 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(24 * d);
        setBackground(bg);
        setElevation(4 * d);

        mIconImageView = new ImageView(context);
        mIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mIconImageView, new LayoutParams((int) (36 * d), (int) (36 * d)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Left padding separates the text column from the image.
        texts.setPadding((int) (8 * d), 0, 0, 0);
        mStatusText = new TextView(context);
        mStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mStatusText.setTextColor(context.getResources().getColor(R.color.colorBlack));
        mDetailText = new TextView(context);
        mDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mDetailText.setTextColor(context.getResources().getColor(R.color.colorText));
        texts.addView(mStatusText);
        texts.addView(mDetailText);
        addView(texts);

        // The view's own click handler is set once here and only reads mItemClickListener.
        // setItemClickListener can therefore swap or clear the listener at any time, and with a
        // null listener a click does nothing.
        super.setOnClickListener(v -> {
            if (mItemClickListener != null) mItemClickListener.onClick(v);
        });
    }

    public void setItemClickListener(OnClickListener listener) {
        mItemClickListener = listener;
    }

    /** The round photo, loaded from url. */
    public void setmIconImageView(String url) {
        // Shows img_blank while the image loads and crops the result to a circle.
        Glide.with(getContext()).load(url)
                .apply(new RequestOptions().placeholder(R.mipmap.img_blank).circleCrop())
                .into(mIconImageView);
    }

    public void setCenterText(String status, String label, String value) {
        mStatusText.setText(status);
        // Label and value are joined with no separator, so any colon or space must already be part
        // of label; a null argument appears as the text "null".
        mDetailText.setText(label + value);
    }

    public interface OnClickListener {
        void onClick(android.view.View v);
    }
}
