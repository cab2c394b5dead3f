/*
 * Shows one community activity loaded by the id passed in the launching intent, and lets the user
 * join, leave, sign in, report or delete it. onCreate binds the views and sends the detail
 * request. Each server call goes through HttpRequestAPI with this screen as the callback, tagged
 * with a task number that updateUI switches on to redraw the header, show a toast or close the
 * screen. The loaded detail is kept in a field that most click handlers read. The list of process
 * rows shares processListData with its adapter, so that list is cleared before each reload and
 * refilled from the new detail.
 */
package com.welrora.chat.ui.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.ShowMapAddressActivity;
import com.welrora.chat.ui.adapter.ActivityProcessListAdapter;
import com.welrora.chat.ui.adapter.AdapterCallBack;
import com.welrora.chat.ui.add.AddAcitivityProcessActivity;
import com.welrora.chat.ui.contact.ContactDetailActivity;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener for the detail controls and as the ServerCallBack for every
 * request it sends, so all responses arrive in updateUI.
 */
public class ActivityDetailActivity extends WelroraBaseActivity implements
        View.OnClickListener, ServerCallBack {

    /**
     * Read once from the launching intent's activityId extra and sent as the activityId parameter
     * of every request built in handlerActivity.
     */
    private String activityId;
    private TextView theme;
    private TextView entryDateTime;
    private TextView location;
    private TextView desription;
    private ImageView themePic;
    private ImageView imgJoinOrExit;
    private ImageView imgReportOrDelete;
    private TextView tvJoinOrExit;
    private TextView tvReportOrDelete;
    private TextView joinCount;
    private NestedListView updateMessageList;
    /**
     * Owned by this screen and handed to activityProcessListAdapter; the shown code only clears it
     * or adds to it and then calls notifyDataSetChanged, so the adapter keeps seeing the same
     * list.
     */
    private List<LifeAroundModuleBo> processListData = new ArrayList<LifeAroundModuleBo>();
    private ActivityProcessListAdapter activityProcessListAdapter;
    private TextView title;
    private TextView createUseBuildNo;
    private TextView createUseName;
    /**
     * Last detail returned by the detail request (task 27); updateHeader renders it, and a
     * successful sign-in changes its sign status in place.
     */
    private LifeAroundModuleBo detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The loading dialog opened here is closed by stopLoadingDialog at the start of updateUI
        // when the detail response arrives.
        showLoadingBackDialogView(this, "正在加载中...");
        activityId = getIntent().getStringExtra("activityId");
        // initHeader must run before getActivityDetail, because getActivityDetail clears the list
        // and notifies the adapter that initHeader creates.
        initHeader();
        getActivityDetail();
    }

    private void initHeader() {
        title = (TextView)findViewById(R.id.title);
        title.setText("活动");
        theme = (TextView) findViewById(R.id.theme);
        entryDateTime = (TextView) findViewById(R.id.entry_date_time);
        location = (TextView) findViewById(R.id.detail_location);
        desription = (TextView) findViewById(R.id.detail_description);
        themePic = (ImageView) findViewById(R.id.detail_subject_pic);
        imgJoinOrExit = (ImageView) findViewById(R.id.img_join_or_exit);
        imgReportOrDelete = (ImageView) findViewById(R.id.img_report_delete);
        tvJoinOrExit = (TextView) findViewById(R.id.txt_join_or_exit);
        tvReportOrDelete = (TextView) findViewById(R.id.tv_report_or_delete);
        joinCount = (TextView) findViewById(R.id.joinCount);
        createUseName = (TextView)findViewById(R.id.createUseName);
        createUseBuildNo = (TextView)findViewById(R.id.createUseBuildNo);
        // Taps on these registered views all go to onClick below, which dispatches by view id.
        findViewById(R.id.locationItem).setOnClickListener(this);
        findViewById(R.id.btn_join_or_exit).setOnClickListener(this);
        findViewById(R.id.joinView).setOnClickListener(this);
        findViewById(R.id.updateStatus).setOnClickListener(this);
        findViewById(R.id.createUserView).setOnClickListener(this);
        findViewById(R.id.btn_report_or_delete).setOnClickListener(this);
        findViewById(R.id.signBtn).setOnClickListener(this);
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateMessageList = (NestedListView) findViewById(R.id.updateMessageList);
        activityProcessListAdapter = new ActivityProcessListAdapter(this, processListData, 0);
        // Adapter rows report taps with their position, which indexes processListData, so the
        // callback reads that row's creator or location straight from the shared list.
        activityProcessListAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position, int itemType, String db) {
                switch (itemType){
                    // user item clicked
                    case AdapterCallBack.gotoContactDetail:
                        gotoContactDetail(position);
                        break;
                    // location item clicked
                    case AdapterCallBack.gotoMap:
                        // The map opens only when requestGPSPermission returns true; otherwise the
                        // tap does nothing here.
                        if(requestGPSPermission(location)){
                            gotoMapAddress(processListData.get(position).getLocation(), processListData.get(position).getLat(), processListData.get(position).getLng());
                        }
                        break;
                }
            }
        });
        updateMessageList.setAdapter(activityProcessListAdapter);
        themePic.setOnClickListener(this);
    }

    /**
     * Opens the contact page for the creator of the process row at the given position, passing
     * that UserBo as the user extra.
     */
    private void gotoContactDetail(int position) {
        UserBo friend = processListData.get(position).getCreateUser();
        Intent contactIntent = new Intent(this, ContactDetailActivity.class);
        contactIntent.putExtra("user", friend);
        startActivity(contactIntent);
    }

    /**
     * Clears the shown rows before sending the detail request so that a reload, such as the one
     * after a status update, does not append the new rows to the old ones; updateHeader refills
     * the list from the response.
     */
    private void getActivityDetail() {
        processListData.clear();
        activityProcessListAdapter.notifyDataSetChanged();
        handlerActivity(ActivityDetialAction.ActivityDetail);
    }

    /**
     * Text fields keep their layout text when the server value is empty. The first image becomes
     * the theme picture, with a default drawable when there are none. The join button, sign-in
     * area and report/delete button are set from the join flag, the sign status and the creator.
     */
    private void updateHeader(LifeAroundModuleBo lifeAroundModuleBo) {
        // Example: with joinCount 12 and signCount 5 the label reads the total prefix followed by
        // 12, then the signed-in prefix followed by 5.
        joinCount.setText("总人数:" + lifeAroundModuleBo.getJoinCount() + " 已签到：" + lifeAroundModuleBo.getSignCount() );
        if(!lifeAroundModuleBo.getTitle().isEmpty()) {
            theme.setText(lifeAroundModuleBo.getTitle());
        }
        if(!lifeAroundModuleBo.getEntryDatetime().isEmpty()) {
            entryDateTime.setText(lifeAroundModuleBo.getEntryDatetime());
        }
        if(!lifeAroundModuleBo.getLocation().isEmpty()) {
            location.setText(lifeAroundModuleBo.getLocation());
        }
        if(!lifeAroundModuleBo.getCommunityDesc().isEmpty()) {
            desription.setText(lifeAroundModuleBo.getCommunityDesc());
        }
        // Only the first image is shown here; tapping it in onClick opens all images starting at
        // index 0.
        if(lifeAroundModuleBo.getImageBos() != null && lifeAroundModuleBo.getImageBos().size() > 0){
            BitmapHelper.getInstance().display(themePic, lifeAroundModuleBo.getImageBos().get(0).getUrl());
        } else {
            themePic.setImageResource(R.drawable.img_dufult);
        }
        createUseBuildNo.setText(lifeAroundModuleBo.getCreateUser().getRoomNo());
        createUseName.setText(lifeAroundModuleBo.getCreateUser().getName());

        //报名状态
        if(!lifeAroundModuleBo.getJoined().isEmpty()){
            //签到布局是否显示
            if(lifeAroundModuleBo.getJoined().equals("N")) {
                // A joined value of N means not joined: show the join label and icon, and hide the
                // sign-in area, which this method shows only for joined users.
                tvJoinOrExit.setText("报名");
                tvJoinOrExit.setTextColor(getResources().getColor(R.color.black));
                imgJoinOrExit.setImageResource(R.drawable.join);
                findViewById(R.id.signView).setVisibility(View.GONE);
            } else {
                // Any non-empty value other than N counts as joined. The sign-in area shows while
                // the sign status is not Y; because the comparison is case-insensitive and starts
                // from the literal, a null or any other status also shows it.
                imgJoinOrExit.setImageResource(R.drawable.exit);
                tvJoinOrExit.setText("退出活动");
                tvJoinOrExit.setTextColor(getResources().getColor(R.color.headTitleColor));
                if (!"Y".equalsIgnoreCase(lifeAroundModuleBo.getSignStatus())) {
                    findViewById(R.id.signView).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.signView).setVisibility(View.GONE);
                }
            }
        } else {
            // An empty joined value hides the sign-in area and leaves the join button as the
            // layout set it.
            findViewById(R.id.signView).setVisibility(View.GONE);
        }

        //是否显示删除图标
        if(lifeAroundModuleBo.getCreateUser().getAccount().equalsIgnoreCase(ApplicationCacheData.getInstance().getCacheUserInfo().getAccount())){
            // The creator's account is compared case-insensitively with the cached logged-in
            // account; a match offers delete, otherwise report. onClick later picks the action
            // from this label text.
            tvReportOrDelete.setText("删除");
            imgReportOrDelete.setImageResource(R.drawable.delete);
        } else {
            tvReportOrDelete.setText("举报");
            imgReportOrDelete.setImageResource(R.drawable.report);
        }

        // Rows are appended, relying on getActivityDetail having cleared the list before the
        // request.
        if(lifeAroundModuleBo.getProcessBoList() != null && lifeAroundModuleBo.getProcessBoList().size() > 0){
            processListData.addAll(lifeAroundModuleBo.getProcessBoList());
            activityProcessListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap but join reads the detail, which stays null until its request succeeds.
        if (detail == null && v.getId() != R.id.btn_join_or_exit) {
            return;
        }
        switch (v.getId()) {
            case R.id.signBtn:
                signActivity();
                break;
            case R.id.detail_subject_pic:
                if(detail.getImageBos() != null && detail.getImageBos().size() > 0) {
                    GlobalIntentUtil.showBigPics(ActivityDetailActivity.this, detail.getImageBos(), 0);
                }
                break;
            case R.id.locationItem:
                if(requestGPSPermission(location)){
                    gotoMapAddress(detail.getLocation(), detail.getLat(), detail.getLng());
                }
                break;
            case R.id.createUserView:
                GlobalIntentUtil.gotoContactDetail(ActivityDetailActivity.this, detail.getCreateUser());
                break;
            case R.id.joinView:
                // With false, the isSign extra keeps the detail's sign status string.
                gotoReportContacts(false);
                break;
            case R.id.btn_join_or_exit:
                // The label text set by updateHeader or updateUI decides the action: the join
                // label sends a join request at once, and any other label asks for confirmation
                // before leaving.
                if (tvJoinOrExit.getText().toString().equals("报名")) {
                    handlerActivity(ActivityDetialAction.JoinActivity);
                } else {
                    SystemDialogUtils.dialog(this, "确定退出该活动?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handlerActivity(ActivityDetialAction.ExitActivity);
                        }
                    }, new DialogInterface.OnClickListener() {
                        // The negative button sends no request.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                break;
            case R.id.updateStatus:
                gotoUpdateProcess();
                break;
            case R.id.btn_report_or_delete:
                // Same label-driven choice: the report label opens the report screen without any
                // request, and anything else asks for confirmation and then sends the delete
                // request.
                if (tvReportOrDelete.getText().toString().equals("举报")) {
                    gotoReport();
                } else {
                    SystemDialogUtils.dialog(this, "确定删除该活动?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handlerActivity(ActivityDetialAction.DeleteActivity);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                break;
        }
    }

    /**
     * Posts the sign-in for the loaded detail, tagged 52. Unlike the requests in handlerActivity,
     * it uses POST and takes the id from detail rather than from activityId. On success, updateUI
     * hides the sign-in area and marks the detail as signed.
     */
    public void signActivity(){
        showLoadingBackDialogView(this, "努力提交中...");
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("activityId", detail.getId() + ""));
        HttpRequestAPI.getInstance(getApplicationContext())
                .httpPost(LifeAroundModuleBo.class,
                        52,
                        APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getActivitySign(),
                        paras,
                        null,
                        this);
    }

    /**
     * Opens the status-update editor with the current detail as the item extra.
     */
    private void gotoUpdateProcess() {
        Intent data;
        data = new Intent(ActivityDetailActivity.this, AddAcitivityProcessActivity.class);
        data.putExtra("title", "更新活动状态");
        data.putExtra("item", detail);
        // UpdateProcess must match the request code checked in onActivityResult. The detail is reloaded
        // only on RESULT_OK.
        startActivityForResult(data, IntentRequstCode.UpdateProcess);
    }

    private void gotoMapAddress(String location, String lat, String lng){
        Intent data = new Intent(ActivityDetailActivity.this, ShowMapAddressActivity.class);
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        data.putExtra("location", location);
        startActivity(data);
    }

    /**
     * Opens the report screen with the activity topic type and the current detail.
     */
    private void gotoReport() {
        Intent data = new Intent(this,ReportActivity.class);
        data.putExtra("type", CommunityTopicType.activity.toString());
        data.putExtra("item", detail);
        startActivity(data);
    }

    /**
     * Opens the participant list for the current detail. The isSign extra first carries the
     * detail's sign status string; when isSign is true it is overwritten with the boolean true, so
     * the receiving screen gets one type or the other.
     */
    private void gotoReportContacts(boolean isSign) {
        Intent data = new Intent(this,ActivityContactListActivity.class);
        data.putExtra("item", detail);
        data.putExtra("isSign", detail.getSignStatus());
        if(isSign){
            data.putExtra("isSign", true);
        }
        startActivity(data);
    }

    /**
     * Adds the activityId parameter shared by every action and sends the matching GET. Each case
     * has its own endpoint, response class and task number, and updateUI switches on that number.
     * An action value with no case sends nothing.
     */
    private void handlerActivity(int action) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("activityId", this.activityId));
        switch (action) {
            // Tagged 28, with an added reason parameter.
            case ActivityDetialAction.ReportActivity:
                params.add(new BasicNameValuePair("reason", "test"));
                HttpRequestAPI.getInstance(this)
                        .httpGet(ServerLifeAroundData.class,
                                28,
                                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getReportActivity(),
                                params,
                                this);
                break;
            case ActivityDetialAction.ExitActivity:
                HttpRequestAPI.getInstance(this)
                        .httpGet(ServerLifeAroundData.class,
                                30,
                                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getExitActivity(),
                                params,
                                this);
                break;
            case ActivityDetialAction.JoinActivity:
                HttpRequestAPI.getInstance(this)
                        .httpGet(ServerLifeAroundData.class,
                                29,
                                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getJoinActivity(),
                                params,
                                this);
                break;
            case ActivityDetialAction.ActivityDetail:
                HttpRequestAPI.getInstance(this)
                        .httpGet(ServerLifeAroundData.class,
                                27,
                                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getActivityDetail(),
                                params,
                                this);
                break;
            case ActivityDetialAction.DeleteActivity:
                HttpRequestAPI.getInstance(this)
                        .httpGet(ServerLifeAroundData.class,
                                31,
                                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getDeleteActivity(),
                                params,
                                this);
                break;
        }
    }

    /**
     * Handles every response sent with this screen as the callback and first closes any loading
     * dialog. On failure, join, leave, report and delete only show a toast and leave the views as
     * they were, while the detail and sign-in requests show the server's error message.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        stopLoadingDialog();
        switch (taskNo) {
            case 28:
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this, "举报活动成功", Toast.LENGTH_LONG).show();
                    tvReportOrDelete.setText("删除");
                    imgReportOrDelete.setImageResource(R.drawable.delete);
                } else {
                    Toast.makeText(this, "举报活动失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 30:
                // A successful leave resets the join button to its not-joined look and hides the
                // sign-in area, matching updateHeader's N branch.
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this, "退出活动成功", Toast.LENGTH_LONG).show();
                    tvJoinOrExit.setText("报名");
                    tvJoinOrExit.setTextColor(getResources().getColor(R.color.black));
                    imgJoinOrExit.setImageResource(R.drawable.join);
                    findViewById(R.id.signView).setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, "退出活动失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 29:
                // A successful join matches updateHeader's joined branch, but it shows the sign-in
                // area without checking the sign status.
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this, "加入活动成功", Toast.LENGTH_LONG).show();
                    imgJoinOrExit.setImageResource(R.drawable.exit);
                    tvJoinOrExit.setText("退出活动");
                    tvJoinOrExit.setTextColor(getResources().getColor(R.color.headTitleColor));
                    findViewById(R.id.signView).setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "加入活动失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 31:
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this, "删除活动成功", Toast.LENGTH_LONG).show();
                    tvReportOrDelete.setText("举报");
                    imgReportOrDelete.setImageResource(R.drawable.report);
                    finish();
                } else {
                    Toast.makeText(this, "删除活动失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 27:
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    // The unchecked cast holds because the detail request, task 27, named
                    // ServerLifeAroundData as its response class.
                    ServerResponse<ServerLifeAroundData> userDataResponse = (ServerResponse<ServerLifeAroundData>) response;
                    // Storing the detail here enables the other buttons, which onClick ignores
                    // while it is null.
                    detail = userDataResponse.getData().getDetail();
                    updateHeader(detail);
                } else {
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
            case 52:
                if("success".equalsIgnoreCase(response.getStatus())){
                    Toast.makeText(ActivityDetailActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.signView).setVisibility(View.GONE);
                    // The sign status is changed in place without a reload, so later reads of
                    // detail, such as the participant list extra, see the signed state.
                    detail.setSignStatus("Y");
                } else {
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any request code other than UpdateProcess falls through without action; a reload reruns the
     * full detail request, which also rebuilds the process list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentRequstCode.UpdateProcess:
                if (resultCode == RESULT_OK) {
                    getActivityDetail();
                }
                break;
        }
    }

    /**
     * Local codes that select the request in handlerActivity. They are separate from the task
     * numbers passed to HttpRequestAPI, which identify the responses in updateUI.
     */
    private interface ActivityDetialAction {
        public static final int ReportActivity = 1;
        public static final int ExitActivity = 2;
        public static final int JoinActivity = 3;
        public static final int ActivityDetail = 4;
        public static final int DeleteActivity = 5;
    }
}
