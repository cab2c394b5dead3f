/*
 * Shows one contact's profile, which comes from a UserBo passed in the launching intent under
 * "user", and loads that contact's decoration log list and follow status from the server. The
 * viewer can follow or unfollow the contact, open a private chat, enlarge the photo or file a
 * report. Both server requests report back through the same updateUI callback, which tells them
 * apart by task number: 34 fills the list and sets favStatus, and 47 flips favStatus. favStatus
 * stays null until task 34 succeeds, and every check treats any value other than "Y" as not
 * followed.
 */
package com.welrora.chat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.adapter.HomeDecorationListAdapter;
import com.welrora.chat.ui.community.ReportActivity;
import com.welrora.chat.ui.widgets.dialog.DialogUtil;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.RongCloudUserCache;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.widget.NestedListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ContactDetailActivity extends WelroraBaseActivity implements View.OnClickListener{

    private TextView title;
    private ImageView backView;
    private ImageView rightView;
    private NestedListView decorationList;
    private HomeDecorationListAdapter decorationListAdapter;
    /**
     * This is the same list object the adapter was built with; updateUI adds to it in place, so
     * reassigning the field would disconnect it from the adapter.
     */
    private List<LifeAroundModuleBo> decorationListData = new ArrayList<>();
    private TextView communityName;
    private TextView communityAddress;
    private TextView userName;
    private TextView personLevel;
    private TextView buildSize;
    private TextView userSex;
    private TextView likeLabel;
    private ImageView likeIcon;
    private View likeView;
    private ImageView photo;
    private UserBo user;
    /**
     * Holds "Y" when the viewer follows this contact; any other value, including the initial null,
     * counts as not followed.
     */
    private String favStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail);
        // The intent must carry a UserBo under "user", because every later step in this class
        // dereferences it.
        user = (UserBo) getIntent().getSerializableExtra("user");

        title =(TextView)findViewById(R.id.title);
        title.setText(user.getName()+" 详情");
        userName=(TextView)findViewById(R.id.userName);
        personLevel=(TextView)findViewById(R.id.personLevel);
        communityName=(TextView)findViewById(R.id.communityName);
        communityAddress=(TextView)findViewById(R.id.communityAddress);
        photo=(ImageView)findViewById(R.id.photo);
        likeIcon=(ImageView)findViewById(R.id.likeIcon);
        buildSize=(TextView)findViewById(R.id.buildSize);
        userSex=(TextView)findViewById(R.id.userSex);
        likeLabel=(TextView)findViewById(R.id.likeLabel);
        likeView = findViewById(R.id.likeView);
        backView = (ImageView)findViewById(R.id.backView);//返回按钮
        rightView = (ImageView)findViewById(R.id.rightView);
        userName.setText(user.getName());
        // When the contact has no community object, the signed-in user's cached community is shown
        // instead, with the period added; for example, period "3" and room "502" give "<community
        // name> 3期 502".
        if(user.getCommunity()!=null){
            communityName.setText(user.getCommunity().getCommunityName()+" "+user.getRoomNo());
            communityAddress.setText(user.getCommunity().getLocation());
        }else {
            communityName.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getCommunityName()+" "+user.getCommunityPeriod()+"期 " +user.getRoomNo());
            communityAddress.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLocation());
        }
        // Level, house type and sex are each hidden when empty, so the layout collapses around
        // missing fields.
        if(!StringUtil.isEmpty(user.getLevel())){
            personLevel.setText(user.getLevel());
            personLevel.setVisibility(View.VISIBLE);
        }else {
            personLevel.setVisibility(View.GONE);
        }
        if(!StringUtil.isEmpty(user.getBuildSize())){
            buildSize.setText("户型："+user.getBuildSize());
            buildSize.setVisibility(View.VISIBLE);
        }else {
            buildSize.setVisibility(View.GONE);
        }
        if(!StringUtil.isEmpty(user.getUserSex())){
            userSex.setText(user.getUserSex());
            userSex.setVisibility(View.VISIBLE);
        }else {
            userSex.setVisibility(View.GONE);
        }
        BitmapHelper.getInstance().display(photo, user.getIcon());
        findViewById(R.id.sendMessageBtn).setOnClickListener(this);
        // With a UUID present, the chat button and menu icon are hidden when the contact's account
        // matches the signed-in account (case-insensitive) and shown otherwise; without a UUID
        // only the chat button is hidden, and the menu icon keeps its layout default.
        if(!StringUtil.isEmpty(user.getUserUUID())){
            if(user.getAccount().equalsIgnoreCase(ApplicationCacheData.getInstance().getCacheUserInfo().getAccount())){
                findViewById(R.id.sendMessageBtn).setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
            }else {
                findViewById(R.id.sendMessageBtn).setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
            }
        }else {
            findViewById(R.id.sendMessageBtn).setVisibility(View.GONE);
        }

        likeView.setOnClickListener(this);
        photo.setOnClickListener(this);
        rightView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // The adapter must exist before the request is sent, because the task 34 response writes
        // into it.
        initList();
        getDecorationLogs(true);
    }



    /**
     * Binds the adapter to decorationListData with a null third argument; later loads change that
     * list and notify the adapter rather than creating a new one.
     */
    private void initList(){
        decorationList = (NestedListView) findViewById(R.id.decorationList);
        decorationListAdapter = new HomeDecorationListAdapter(this, decorationListData,null);
        decorationList.setAdapter(decorationListAdapter);
    }

    /**
     * Posts the contact's account and passes this activity as the callback, so the parsed
     * ServerLifeAroundData reaches updateUI, which also closes the loading dialog.
     */
    public void getDecorationLogs(boolean isShowDialog){
        if(isShowDialog) {
            showLoadingBackDialogView(this, "加载中...");
        }
        ArrayList<BasicNameValuePair> parasList = new ArrayList<>();
        parasList.add(new BasicNameValuePair("account", user.getAccount()));
        // Task 34 must match the case in updateUI that casts the response to
        // ServerLifeAroundData.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 34, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getDecorationLogs(), parasList, null, this);
    }
    /**
     * status "Y" asks the server to follow the contact and "N" asks it to unfollow; the loading
     * dialog opened here is closed in updateUI under task 47.
     */
    public void favContact(boolean isShowDialog,String status){
        if(isShowDialog) {
            showLoadingBackDialogView(this, "加载中...");
        }
        ArrayList<BasicNameValuePair> parasList = new ArrayList<>();
        parasList.add(new BasicNameValuePair("focusAccount", user.getAccount()));
        parasList.add(new BasicNameValuePair("status", status));
        // Task 47 is matched in updateUI. On success, the local status is flipped instead
        // of read from the response, so status must always be the opposite of the current
        // favStatus.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 47, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getFavContact(), parasList, null, this);
    }


    /**
     * Hides the follow control when the contact is the signed-in user, and otherwise shows the
     * focused icon only for "Y". It runs after each successful task 34 or 47, so the like view
     * keeps its layout default until the first load.
     */
    private void updateFavStatus(){
        if(user.getAccount().equalsIgnoreCase(ApplicationCacheData.getInstance().getCacheUserInfo().getAccount())){
            likeView.setVisibility(View.GONE);
        }else {
            likeView.setVisibility(View.VISIBLE);
            if("Y".equalsIgnoreCase(favStatus)){
                likeIcon.setImageResource(R.drawable.tab_like_focus);
            }else {
                likeIcon.setImageResource(R.drawable.tab_like);
            }
        }
    }
    /**
     * Each listener set in onCreate is routed here by view id; the like toggle sends the opposite
     * of the current favStatus, so a null status sends "Y".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sendMessageBtn:
                sendMessage();
                break;
            case R.id.photo:
                GlobalIntentUtil.showBigPic(this,user.getIcon(),title);
                break;
            case R.id.backView:
                finish();
                break;
            case R.id.rightView:
                showPopMenuDialog();
                break;
            case R.id.likeView:
                if("Y".equalsIgnoreCase(favStatus)){
                    favContact(true,"N");
                }else {
                    favContact(true,"Y");
                }
                break;
        }
    }
    /**
     * Does nothing when the contact has no UUID. Otherwise it opens a private chat keyed by the
     * UUID as a string, with the contact's name as the title, then looks the same UUID up in
     * RongCloudUserCache.
     */
    private void sendMessage(){
        if(!StringUtil.isEmpty(user.getUserUUID())){
            RongIM.getInstance().startPrivateChat(this, ""+user.getUserUUID() , user.getName());
            RongCloudUserCache.getInstance().getUserById(user.getUserUUID());
        }
    }
    //显示弹出的选择菜单
    @Override
    protected void showPopMenuDialog(){
        String[] baseMenus = getResources().getStringArray(R.array.contact_menu);
        ArrayList<String> menus = new ArrayList<>();
        if("Y".equalsIgnoreCase(favStatus)){
            menus.add("取消关注");
        }else {
            menus.add("关注");
        }
        menus.addAll(Arrays.asList(baseMenus));
        DialogUtil.showListDialog(this, null, menus, Gravity.BOTTOM, true, new DialogUtil.OnSelectInListDialogListener() {
            @Override
            public void onSelect(int selectPosition) {
                switch (selectPosition){
                    case 0:
                        // Position 0 is always the follow entry, so it sends the same toggle as
                        // the like view.
                        if("Y".equalsIgnoreCase(favStatus)){
                            favContact(true,"N");
                        }else {
                            favContact(true,"Y");
                        }
                        break;
                    case 1:
                        sendMessage();
                        break;
                    case 2:
                        gotoReport();
                        break;
                }
            }
        });
    }
    /**
     * Opens ReportActivity with type "Contact" and the contact's account as the subject.
     */
    private void gotoReport(){
        Intent data = new Intent(this, ReportActivity.class);
        data.putExtra("type", "Contact");
        data.putExtra("account",user.getAccount());
        startActivity(data);
    }

    /**
     * Runs for both requests; the base class handles the response first, then the task number
     * picks the branch. The loading dialog is stopped in every handled case, whatever the status.
     */
    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo){
            case 34:
                stopLoadingDialog();
                if("success".equalsIgnoreCase(response.getStatus())){
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = ((ServerResponse<ServerLifeAroundData>)response);
                    // A null or empty list hides the list view. Rows are appended to what is
                    // already shown, so a second load adds its rows after the first batch.
                    if(userDataServerResponse.getData().getListData() != null && userDataServerResponse.getData().getListData().size()>0) {
                        decorationList.setVisibility(View.VISIBLE);
                        decorationListData.addAll(userDataServerResponse.getData().getListData());
                        decorationListAdapter.notifyDataSetChanged();
                    }else {
                        decorationList.setVisibility(View.GONE);
                    }
                    // The follow status is taken from the response even when the list is empty, so
                    // the follow control still updates.
                    favStatus = userDataServerResponse.getData().getFavStatus();
                    updateFavStatus();
                }else {
                    SystemDialogUtils.showErr(this,response.getErrorMessage());
                }
                break;
            case 47:
                stopLoadingDialog();
                if("success".equalsIgnoreCase(response.getStatus())){
                    // The new status is derived from the value held before the request: "Y"
                    // becomes "N" with the unfollow toast, and anything else becomes "Y" with the
                    // follow toast.
                    if("Y".equalsIgnoreCase(favStatus)){
                        Toast.makeText(this,"取消关注成功",Toast.LENGTH_SHORT).show();
                        favStatus = "N";
                    }else {
                        favStatus = "Y";
                        Toast.makeText(this,"关注成功",Toast.LENGTH_SHORT).show();
                    }
                    updateFavStatus();
                }else {
                    SystemDialogUtils.showErr(this,response.getErrorMessage());
                }
                break;
        }
    }
}
