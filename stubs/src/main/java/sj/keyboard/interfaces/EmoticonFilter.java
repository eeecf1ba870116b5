// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.interfaces.EmoticonFilter): rewrites text typed into an EmoticonsEditText.
package sj.keyboard.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

public abstract class EmoticonFilter {

    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    /** The app's mipmap or drawable resource of that name, or null. */
    public static Drawable getDrawable(Context context, String name) {
        String pkg = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "mipmap", pkg);
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", pkg);
        }
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
