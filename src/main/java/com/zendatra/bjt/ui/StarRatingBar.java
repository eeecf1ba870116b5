package com.zendatra.bjt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Star rating view of the comment screens (layout tag only in the code: vRiderStar, vShopStar ...).
 * Stands in for the star bar whose members the code calls: setmClickable and getRatingStar.
 */
public class StarRatingBar extends RatingBar {

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmClickable(boolean clickable) {
        setIsIndicator(!clickable);
    }

    public float getRatingStar() {
        return getRating();
    }
}
