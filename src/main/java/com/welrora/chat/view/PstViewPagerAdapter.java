/*
 * Pager adapter whose pages are ready-made Views kept in a list. It also gives
 * PagerSlidingTabStrip a title or icon resource per position. One constructor takes icons, one
 * takes titles, and one starts with an empty list to be filled later by addDataList or
 * setDataList. The first two keep the caller's list itself, so later add or set calls change that
 * same list.
 */
package com.welrora.chat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PstViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * Stays null unless the titles constructor was used, and getPageTitle then returns an empty
     * string.
     */
    private String[] TITLES;
    private List<View> mView;
    private int[] ICONS;

    public PstViewPagerAdapter(List<View> view, int[] ICONS) {
        mView = view;
        this.ICONS = ICONS;
    }

    public PstViewPagerAdapter(String[] titles, List<View> views) {
        TITLES = titles;
        mView = views;
    }


    public PstViewPagerAdapter(Context context) {
        mView = new ArrayList<View>();
    }


    public void addDataList(List<View> _datas) {

        if (_datas != null) {
            mView.addAll(_datas);
        }

        // Makes the ViewPager ask getItemPosition again for each current page and refresh.
        notifyDataSetChanged();
    }

    public void setDataList(List<View> _datas) {

        // Clearing before adding makes this a replacement, and a null argument leaves no pages.
        mView.clear();
        if (_datas != null) {
            mView.addAll(_datas);
        }

        notifyDataSetChanged();
    }

    /**
     * A page view still in the list keeps its place under its new index; one no longer in it is
     * removed, so setDataList and addDataList show the views they were given.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = mView.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    //获取页卡总数。
    @Override
    public int getCount() {
        // A missing list counts as zero pages.
        return mView == null ? 0 : mView.size();

    }

    //container:ViewGroup
    //position:要装载的布局index
    //返回对应的View
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = mView.get(position);
        try {
            // ViewGroup.addView throws IllegalStateException if the view already has a parent;
            // that is caught and printed, and the view is still returned as the page key.
            container.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    //判断一个元素是否与一个对象相关联
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the view itself, so identity comparison is enough.
        return view == object;
    }

    //根据index移除相应位置
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // Only detaches the view from the container; it stays in the list and can be added again.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES == null ? "" : TITLES[position];
    }

    @Override
    public int getPageIconResId(int position) {
        // Returns 0 when the adapter was built without icons.
        return ICONS == null ? 0 : ICONS[position];
    }
}
