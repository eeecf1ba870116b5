// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.interfaces.EmoticonDisplayListener): fills one emoticon cell.
package sj.keyboard.interfaces;

import android.view.ViewGroup;

import sj.keyboard.adpater.EmoticonsAdapter;

public interface EmoticonDisplayListener {
    void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object object, boolean isDelBtn);
}
