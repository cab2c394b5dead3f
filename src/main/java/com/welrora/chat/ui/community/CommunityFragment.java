/*
 * Builds the community screen from a header with search and add buttons, a ViewPager of community
 * pages supplied by CommunityFragmentPagerAdapter, and a three-label ActivitySubViewTitle bar.
 * onCreateView wires these in order: initHeadView, then initPages, then initSubTitle. The pager
 * and the sub-title keep each other in step. A tap on a sub-title group calls changeFragment,
 * which moves the pager to that index. A swipe to a page calls subTitle.setChecked with the new
 * position.
 */
package com.welrora.chat.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.ui.adapter.CommunityFragmentPagerAdapter;
import com.welrora.chat.ui.add.AddMidleActivity;
import com.welrora.chat.ui.add.SearchActivity;
import com.welrora.chat.ui.widgets.ActivitySubViewTitle;
import com.welrora.chat.utils.IntentRequstCode;

public class CommunityFragment extends WelroraBaseFragment {
    private View root;
    private ActivitySubViewTitle subTitle;
    private FragmentManager fragmentManager;
    private ViewPager communityPages;
    private TextView title;
    private CommunityFragmentPagerAdapter communityFragmentPagerAdapter;

    @Override
    protected void onShowFrg(boolean isFirst) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout attributes on the root element of the community layout are
        // not applied to the returned view.
        root = inflater.inflate(R.layout.community, null);
        initHeadView(root);
        initPages(root);
        initSubTitle(root);
        return root;
    }

    private void initHeadView(View root) {
        // The search button is visible only while the cached isCanSearch flag is set. Its click
        // listener is attached either way, but a GONE view takes no clicks.
        if (ApplicationCacheData.getInstance().isCanSearch()) {
            root.findViewById(R.id.search).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.search).setVisibility(View.GONE);
        }
        root.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(mIntent);

            }
        });
        root.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getActivity(), AddMidleActivity.class);
                // Request code addMode. onActivityResult here ignores every result.
                startActivityForResult(mIntent, IntentRequstCode.addMode);
            }
        });


    }

    private void initSubTitle(View root) {
        subTitle = (ActivitySubViewTitle) root.findViewById(R.id.subTitle);
        subTitle.setChangeListener(new ActivitySubViewTitle.onChangeListener() {
            @Override
            public void onChangeChecked(int group) {
                changeFragment(group);
            }
        });
        // Preselects group 2 before the labels are set. Group numbers from the listener are used
        // directly as pager positions by changeFragment.
        subTitle.setChecked(2);
        subTitle.setTitle("公告", "动态", "配套");
    }

    private void initPages(View root) {
        //initView ViewPage
        fragmentManager = getFragmentManager();
        communityPages = (ViewPager) root.findViewById(R.id.communityPages);

        // Keeps up to two pages on each side of the current one alive instead of the default one,
        // so moving between nearby pages does not rebuild them.
        communityPages.setOffscreenPageLimit(2);

        communityFragmentPagerAdapter = new CommunityFragmentPagerAdapter(fragmentManager);

        communityPages.setAdapter(communityFragmentPagerAdapter);
        communityPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the sub-title's checked group so the bar matches the visible
                // page.
                subTitle.setChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * ViewPager clamps an out-of-range group to the nearest valid page, so a bad index moves to
     * the first or last page instead of failing.
     */
    public void changeFragment(int group) {
        communityPages.setCurrentItem(group);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
