/*
 * Supplies the three community pages of a ViewPager, building a fresh fragment for each index: 0
 * is broadcast, 1 is topic and 2 is life-around type. getItemPosition returns POSITION_NONE for
 * all three fragment classes. As a result, notifyDataSetChanged makes the pager destroy and
 * recreate these pages rather than keep the existing instances.
 */
package com.welrora.chat.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.ui.community.CommunityBroadcastFragment;
import com.welrora.chat.ui.community.CommunityTopicFragment;
import com.welrora.chat.ui.community.LifeAroundTypeFragment;

public class CommunityFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public CommunityFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Any index outside 0 to 2 falls through the switch and returns null. getCount limits the
        // pager to those three indexes.
        WelroraBaseFragment fragment = null;
        switch (i) {
            case 0:
                fragment = new CommunityBroadcastFragment();
                break;
            case 1:
                fragment = new CommunityTopicFragment();
                break;
            case 2:
                fragment = new LifeAroundTypeFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {//告诉ViewPager重新创建这些页面
        // Matches on the exact class name, so a subclass of any of these fragments falls through
        // to the default result from super.
        if (object.getClass().getName().equals(CommunityTopicFragment.class.getName())||
                object.getClass().getName().equals(LifeAroundTypeFragment.class.getName())
                ||object.getClass().getName().equals(CommunityBroadcastFragment.class.getName())){
            return PagerAdapter.POSITION_NONE;
        }else
            return super.getItemPosition(object);
    }
}
