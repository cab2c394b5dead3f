/*
 * Shows one category of life-around entries as two swipeable pages, built by
 * LifeAroundFragmentPagerAdapter from the "type" and "title" extras of the starting Intent.
 * onCreate reads those extras before initHead and initPages, because the header text and the
 * adapter both need them. The two header tabs, userPublish and mapPublish, stand for page 0 and
 * page 1. Swiping and tapping both end in updateTypeBtn, which gives the focused tab the focus
 * background and the title color. The add button opens AddLifeAroundActivity for this category.
 */
package com.welrora.chat.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.ui.adapter.LifeAroundFragmentPagerAdapter;
import com.welrora.chat.ui.add.AddLifeAroundActivity;

public class LifeAroundListActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager communityPages;
    private FragmentManager fragmentManager;

    private LifeAroundFragmentPagerAdapter lifeAroundFragmentPagerAdapter;

    /**
     * Both are copied from the Intent extras in onCreate and are null when the extra is absent;
     * neither is checked before use.
     */
    private String title;
    private String type;

    //头部布局
    private ImageView imageTitle,leftLogo,rightLogo;
    private TextView titleTextView,userPublish,mapPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lifearound_list);
        // These two reads must happen before initHead and initPages, which use title and type.
        type= getIntent().getStringExtra("type");
        title=getIntent().getStringExtra("title");
        initHead();
        initPages();
    }

    private void initHead() {
        leftLogo=(ImageView)findViewById(R.id.leftLogo);
        rightLogo=(ImageView)findViewById(R.id.rightLogo);
        titleTextView=(TextView)findViewById(R.id.title);
        // The left logo works as the back button and closes this screen.
        leftLogo.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
        leftLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifeAroundListActivity.this.finish();
            }
        });
        userPublish=(TextView)findViewById(R.id.userPublish);
        mapPublish=(TextView)findViewById(R.id.mapPublish);
        userPublish.setOnClickListener(this);
        mapPublish.setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
    }

    private void initPages(){
        fragmentManager = getSupportFragmentManager();
        communityPages = (ViewPager) findViewById(R.id.lifeAroundPages);
        // The pager keeps up to two pages on each side alive, so with two pages neither list
        // fragment is rebuilt when switching.
        communityPages.setOffscreenPageLimit(2);
        lifeAroundFragmentPagerAdapter = new LifeAroundFragmentPagerAdapter(fragmentManager,type,title);

        communityPages.setAdapter(lifeAroundFragmentPagerAdapter);

        communityPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTypeBtn(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The listener does not fire for the page shown first, so the tabs are styled for page 0
        // here.
        updateTypeBtn(0);
    }

    /**
     * The index is not checked; the adapter decides which pages exist.
     */
    public void changeFragment(int index){
        communityPages.setCurrentItem(index);
    }

    //修改发布类型按钮 位置0：user ，1：map
    private void updateTypeBtn(int selectIndex){
        if(selectIndex==0){
            userPublish.setBackgroundResource(R.drawable.life_around_focus);
            mapPublish.setBackgroundResource(R.drawable.life_around_nomal);
            userPublish.setTextColor(getResources().getColor(R.color.headTitleColor));
            mapPublish.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
        }else  if(selectIndex==1){
            userPublish.setBackgroundResource(R.drawable.life_around_nomal);
            mapPublish.setBackgroundResource(R.drawable.life_around_focus);
            userPublish.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
            mapPublish.setTextColor(getResources().getColor(R.color.headTitleColor));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add:
                Intent mIntent = new Intent(LifeAroundListActivity.this, AddLifeAroundActivity.class);
                mIntent.putExtra("title","完善配套");
                // The header title, not the fetched type, is passed on as the "type" extra.
                mIntent.putExtra("type",title);
                startActivity(mIntent);
                break;
            case R.id.userPublish:
                changeFragment(0);
                // The tab is styled directly, so it is set whether or not the page-change listener
                // fires for this move.
                updateTypeBtn(0);
                break;
            case R.id.mapPublish:
                changeFragment(1);
                updateTypeBtn(1);
                break;
        }
    }
}
