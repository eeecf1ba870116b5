// Stand-in for AndroidEmoji (com.sj.emoji.EmojiBean): an emoji and its icon resource (0: none, drawn as text).
package com.sj.emoji;

public class EmojiBean {
    public int icon;
    public String emoji;

    public EmojiBean(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    /** The emoji itself, shown by the keyboard when there is no icon. */
    @Override
    public String toString() {
        return emoji;
    }
}
