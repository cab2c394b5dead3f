/*
 * Shows the my-attention screen: ButterKnife binds the header and tab views, then a view pager is
 * filled with three fragments. These are a contact list, a life-around list built with the focus
 * argument and a topic list, with titles from a string array, and the sliding tab strip is linked
 * to the pager. Selecting a page makes its fragment refresh its data.
 */
package com.welrora.chat.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welrora.chat.R;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.ui.community.LifeAroundListBaseFragement;
import com.welrora.chat.view.PagerSlidingTabStrip;
import com.welrora.chat.view.PstViewPagerAdapter;
import com.welrora.chat.view.ViewPagerAdapter;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;

public class AttentionListActivity2 extends FragmentActivity implements View.OnClickListener {

    @Bind(R.id.leftLogo)
    ImageView leftLogo;
    @Bind(R.id.leftTextView)
    TextView leftTextView;
    @Bind(R.id.left)
    LinearLayout left;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.rightLogo)
    ImageView rightLogo;
    @Bind(R.id.rightTextView)
    TextView rightTextView;
    @Bind(R.id.right)
    LinearLayout right;
    @Bind(R.id.title_view)
    LinearLayout titleView;
    @Bind(R.id.header)
    LinearLayout header;
    @Bind(R.id.pst_tab)
    PagerSlidingTabStrip pstTab;
    @Bind(R.id.pst_viewpager)
    ViewPager mViewPager;


    /**
     * Index of the page shown first; 0 selects the contact list.
     */
    int currentItem=0;
    private ArrayList<Fragment> vList;
    private PstViewPagerAdapter viewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_attention);
        // Binding must come before the title is set and before initView, since both use the bound
        // fields.
        ButterKnife.bind(this);
        title.setText("\u6211\u7684\u5173\u6ce8");
        initView();
    }

    protected void initView(){
        // This adapter is replaced in initData by one holding the fragments, which is the one the
        // pager shows.
        viewAdapter = new PstViewPagerAdapter(this);
        mViewPager.setAdapter(viewAdapter);
        // The list must exist before initData fills it and before any page selection reaches
        // refreshUI.
        vList = new ArrayList<Fragment>();
        initTabs();
        initListener();
        initData();
    }

    private void initTabs(){
        //底部游标颜色
        pstTab.setIndicatorColor(getResources().getColor(R.color.headTitleColor));
        //底部游标高度
        pstTab.setIndicatorHeight(3);
        //tab下划线颜色
        pstTab.setUnderlineColor(getResources().getColor(R.color.transparent));
        //tab下划线高度
        pstTab.setUnderlineHeight(1);
        //tab分割线颜色
        pstTab.setDividerColor(getResources().getColor(R.color.transparent));
        //tab分割线padding
        pstTab.setDividerPadding(10);
        //选中tab文本颜色
        pstTab.setSelectedTextColor(getResources().getColor(R.color.headTitleColor));
        //文本大小
        pstTab.setTextSize(Utilities.dip2px(this,15.0F));
        //tab文本颜色
        pstTab.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
        //是否均分
        pstTab.setShouldExpand(true);
    }

    protected void initListener() {
        // The listener is set on the tab strip rather than on the pager, and is how page
        // selections reach refreshUI.
        pstTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshUI(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * position indexes vList directly, so pages and list entries must stay in the same order.
     * Every entry must be a WelroraBaseFragment or the cast fails.
     */
    private void refreshUI(int position) {
        Fragment fragment = vList.get(position);
        if(fragment!=null){
            ((WelroraBaseFragment) fragment).refreshData();
        }
    }

    protected void initData() {
        // Clearing first keeps a repeated call from doubling the pages; the add order, contacts
        // then life-around then topics, must match the title array and the indexes used by
        // refreshUI.
        vList.clear();
        FocusContactFragment personFragment = new FocusContactFragment();
        vList.add(personFragment);


        LifeAroundListBaseFragement aroundFragment = LifeAroundListBaseFragement.newInstance("focus","");
        vList.add(aroundFragment);

        FocusTopicFragment showFragment = new FocusTopicFragment();
        vList.add(showFragment);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), vList,  getResources().getStringArray(R.array.attention_title)));
        mViewPager.setCurrentItem(currentItem);
        // A limit of 4 is above the three pages, so every page stays alive once created.
        mViewPager.setOffscreenPageLimit(4);
        // The strip is linked last, after the pager has its final adapter and current item.
        pstTab.setViewPager(mViewPager);
    }
    @Override
    public void onClick(View v) {

    }
}
