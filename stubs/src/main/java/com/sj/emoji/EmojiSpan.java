// Stand-in for AndroidEmoji (com.sj.emoji.EmojiSpan): draws an emoji as an image in text.
package com.sj.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }
}
