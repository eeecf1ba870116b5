// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.data.EmoticonPageSetEntity): an emoticon set split into pages
// of line x row cells (the last cell being the delete key when DelBtnStatus.LAST).
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.PageViewInstantiateListener;

public class EmoticonPageSetEntity {
    private final List<EmoticonPageEntity> pages = new ArrayList<>();
    private final PageViewInstantiateListener listener;

    private EmoticonPageSetEntity(Builder b) {
        listener = b.listener;
        // Only LAST reserves a cell for the delete key here; the library reserves one for FOLLOW
        // as well.
        int perPage = Math.max(1, b.line * b.row - (b.delBtnStatus == EmoticonPageEntity.DelBtnStatus.LAST ? 1 : 0));
        for (int i = 0; i < b.emoticonList.size(); i += perPage) {
            List<?> part = b.emoticonList.subList(i, Math.min(i + perPage, b.emoticonList.size()));
            pages.add(new EmoticonPageEntity(part, b.line, b.row, b.delBtnStatus));
        }
    }

    public List<EmoticonPageEntity> getPageEntityList() {
        return pages;
    }

    public PageViewInstantiateListener getPageViewInstantiateListener() {
        return listener;
    }

    public static class Builder {
        private int line;
        private int row;
        private List<?> emoticonList = new ArrayList<>();
        private PageViewInstantiateListener listener;
        private EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;

        public Builder setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder setEmoticonList(ArrayList<?> emoticonList) {
            this.emoticonList = emoticonList;
            return this;
        }

        public Builder setIPageViewInstantiateItem(PageViewInstantiateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) {
            this.delBtnStatus = status;
            return this;
        }

        /** The set's tab icon; this keyboard shows no set tabs. */
        public Builder setIconUri(int iconRes) {
            return this;
        }

        public EmoticonPageSetEntity build() {
            return new EmoticonPageSetEntity(this);
        }
    }
}
