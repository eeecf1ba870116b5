// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.data.EmoticonPageEntity): one page of emoticons.
package sj.keyboard.data;

import android.view.View;

import java.util.List;

public class EmoticonPageEntity {

    public enum DelBtnStatus {
        GONE, FOLLOW, LAST
    }

    private final List<?> emoticonList;
    private final int line;
    private final int row;
    private final DelBtnStatus delBtnStatus;
    private View rootView;

    EmoticonPageEntity(List<?> emoticonList, int line, int row, DelBtnStatus delBtnStatus) {
        this.emoticonList = emoticonList;
        this.line = line;
        this.row = row;
        this.delBtnStatus = delBtnStatus;
    }

    public List<?> getEmoticonList() {
        return emoticonList;
    }

    public int getLine() {
        return line;
    }

    public int getRow() {
        return row;
    }

    public DelBtnStatus getDelBtnStatus() {
        return delBtnStatus;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
