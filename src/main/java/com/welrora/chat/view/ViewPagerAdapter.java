/*
 * Serves a fixed list of fragments, with optional titles, to a ViewPager. FragmentPagerAdapter
 * keeps each created fragment in the FragmentManager and calls getItem only for positions whose
 * fragment does not exist there yet.
 */
package com.welrora.chat.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private String[] TITLES;
    private List<Fragment> mFragmentLists;


    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list, String[] TITLES) {
        super(fm);
        this.mFragmentLists = list;
        this.TITLES = TITLES;
    }

    @Override
    public int getCount() {
        return mFragmentLists == null ? 0 : mFragmentLists.size();

    }

    @Override
    public Fragment getItem(int position) {
        // Only called when no fragment for this position is already held by the FragmentManager.
        return mFragmentLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // Defers to FragmentPagerAdapter, which detaches the fragment instead of removing it, so
        // it can be reattached later.
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles, every tab gets an empty string.
        return TITLES == null ? "" : TITLES[position];
    }

}
