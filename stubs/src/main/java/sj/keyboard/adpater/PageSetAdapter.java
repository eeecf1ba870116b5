// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.adpater.PageSetAdapter): the pages of all added emoticon sets.
package sj.keyboard.adpater;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;

public class PageSetAdapter extends PagerAdapter {
    private final List<EmoticonPageEntity> mPages = new ArrayList<>();
    private final List<EmoticonPageSetEntity> mPageSets = new ArrayList<>();

    public void add(EmoticonPageSetEntity set) {
        for (EmoticonPageEntity page : set.getPageEntityList()) {
            mPages.add(page);
            mPageSets.add(set);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mPageSets.get(position).getPageViewInstantiateListener().instantiateItem(container, position, mPages.get(position));
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
