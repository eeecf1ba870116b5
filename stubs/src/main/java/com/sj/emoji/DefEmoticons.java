// Stand-in for AndroidEmoji (com.sj.emoji.DefEmoticons): the default emoji set (the Unicode emoticons block,
// U+1F600..U+1F64F), without icon images.
package com.sj.emoji;

public class DefEmoticons {

    public static EmojiBean[] getDefEmojiArray() {
        EmojiBean[] array = new EmojiBean[0x1F64F - 0x1F600 + 1];
        for (int i = 0; i < array.length; i++) {
            array[i] = new EmojiBean(0, new String(Character.toChars(0x1F600 + i)));
        }
        return array;
    }
}
