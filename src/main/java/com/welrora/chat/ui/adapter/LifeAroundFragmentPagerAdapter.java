/*
 * Supplies a two-page pager whose pages are both LifeAroundListBaseFragement instances, built from
 * the type and title given at construction.
 */
package com.welrora.chat.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.ui.community.LifeAroundListBaseFragement;

public class LifeAroundFragmentPagerAdapter extends
        FragmentStatePagerAdapter {

    private String type;
    private String title;

    public LifeAroundFragmentPagerAdapter(FragmentManager fm, String type,String title) {
        super(fm);
        this.type = type;
        this.title = title;
    }

    /**
     * Page 0 is built in user mode with the type and title, and page 1 in map mode with the type
     * only. Because getCount is 2, no other position is requested.
     */
    @Override
    public Fragment getItem(int position) {
        WelroraBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = LifeAroundListBaseFragement.newInstance("user",this.type,this.title);
                break;
            case 1:
                fragment = LifeAroundListBaseFragement.newInstance("map",this.type);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Returning POSITION_NONE for fragments of exactly this class makes notifyDataSetChanged drop
     * and recreate them through getItem. Subclasses don't match, because the full class names are
     * compared.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object.getClass().getName()
                .equals(LifeAroundListBaseFragement.class.getName())) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
