/*
 * Shows a window holding a grid of five add-menu entries, opens the creation screen that matches a
 * tapped entry and then closes itself. onCreate sets up the window first, then fills listData with
 * type and name pairs, then binds that list to the grid through AddMenuListAdapter. The click
 * listener reads listData by the tapped position, so the list has to be filled before the grid can
 * be tapped. gotoAddPage compares the entry's type string, ignoring case, against
 * CommunityTopicType names and the literal "response" to choose which activity to start.
 */
package com.welrora.chat.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrora.chat.R;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.AddMenuBo;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.adapter.AddMenuListAdapter;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AddMidleActivity extends WelroraBaseActivity {

    private GridView menuListView;
    private AddMenuListAdapter adapter;
    private List<AddMenuBo> listData = new ArrayList<AddMenuBo>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_menu_page);
        // The window fills the full height, and its width is dm.widthPixels less the value
        // Utilities.dip2px returns for 20.
        getWindow().setLayout(dm.widthPixels - Utilities.dip2px(this, 20.0F), LayoutParams.MATCH_PARENT);
        // Touching outside the window finishes the activity, so the menu can be left without a
        // button.
        this.setFinishOnTouchOutside(true);

        initMenuData();
        initMenuList();
    }

    /**
     * The order of the adds fixes the order of the grid, because the adapter and the click handler
     * both index listData by position. The fifth entry uses the plain string "response" instead of
     * an enum value, and gotoAddPage checks for that string separately.
     */
    private void initMenuData() {

        AddMenuBo entity = new AddMenuBo();
        entity.setType(CommunityTopicType.topic.toString());
        entity.setName("小区新鲜事");
        listData.add(entity);
        entity = new AddMenuBo();
        entity.setType(CommunityTopicType.broadcast.toString());
        entity.setName("发布公告");
        listData.add(entity);
        entity = new AddMenuBo();
        entity.setType(CommunityTopicType.activity.toString());
        entity.setName("发布活动");
        listData.add(entity);
        entity = new AddMenuBo();
        entity.setType(CommunityTopicType.lifeAround.toString());
        entity.setName("完善配套");
        listData.add(entity);
        entity = new AddMenuBo();
        entity.setType("response");
        entity.setName("用户反馈");
        listData.add(entity);

    }

    private void initMenuList() {
        menuListView = (GridView) findViewById(R.id.menuListView);
        adapter = new AddMenuListAdapter(this, listData);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                // The position maps straight into listData, the same list the adapter was built
                // on, so tapping the third cell gives the activity entry.
                gotoAddPage(listData.get(position));
            }
        });
    }

    /**
     * Each matched branch starts its screen and then finishes this one, so pressing back on the
     * new screen skips the menu. An empty type returns at once, and a type that matches no branch
     * also does nothing, which leaves the menu open.
     */
    private void gotoAddPage(AddMenuBo entity) {
        if(StringUtil.isEmpty(entity.getType())){
            return;
        }
        
        if (CommunityTopicType.topic.toString().equalsIgnoreCase(entity.getType())) {
            
            Intent mIntent = new Intent(this, AddTopicActivity.class);
            // AddTopicActivity handles both topic and broadcast, and only these title and type
            // extras tell the two apart.
            mIntent.putExtra("title", "新鲜事");
            mIntent.putExtra("type", CommunityTopicType.topic.toString());
            startActivity(mIntent);
            finish();
        } else if(CommunityTopicType.broadcast.toString().equalsIgnoreCase(entity.getType())) {
            
            Intent mIntent = new Intent(this, AddTopicActivity.class);
            mIntent.putExtra("title", "发布公告");
            mIntent.putExtra("type", CommunityTopicType.broadcast.toString());
            startActivity(mIntent);
            finish();
        } 
        else if(CommunityTopicType.activity.toString().equalsIgnoreCase(entity.getType())) {
            
            Intent mIntent = new Intent(this, AddAcitivityActivity.class);
            mIntent.putExtra("title", "发布活动");
            mIntent.putExtra("type", CommunityTopicType.activity.toString());
            startActivity(mIntent);
            finish();
        } else if(CommunityTopicType.lifeAround.toString().equalsIgnoreCase(entity.getType())) {
            
            Intent mIntent = new Intent(this, AddLifeAroundActivity.class);
            mIntent.putExtra("title", "完善配套");
            mIntent.putExtra("type", CommunityTopicType.lifeAround.toString());
            startActivity(mIntent);
            finish();
        } else if(!CommunityTopicType.chatGroup.toString().equalsIgnoreCase(entity.getType())
                && !CommunityTopicType.scan.toString().equalsIgnoreCase(entity.getType())
                && "response".equalsIgnoreCase(entity.getType())) {
            // chat group and scan entries open nothing from here
             startActivity(new Intent(this,AddReponseActivity.class));
            finish();
        }
    }
}
