/*
 * getItem, getCount and getPageTitle read the two lists as given, with the fragment list setting
 * the page count.
 */
package com.zendatra.bjt.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager pages from a list of fragments, with the tab titles at the same indexes.
 */
public class TabLayoutAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;
    private final List<String> mTitles;

    public TabLayoutAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        // The lists are kept, not copied, so changing them later needs notifyDataSetChanged.
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, or this get throws
        // IndexOutOfBoundsException.
        return mTitles.get(position);
    }
}
