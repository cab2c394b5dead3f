/*
 * Shows the users who joined an activity, with a sign-in status filter, pull-to-refresh, a sign-in
 * button and an entry into the activity's chat room. onCreate reads the "item" and "isSign"
 * extras, builds the header and list, then loads contacts. getContacts posts a request tagged 2
 * and signActivity posts one tagged 52. Both replies arrive in updateUI, which either refills the
 * listData list shared with the adapter or, after a successful sign-in, hides the button and
 * reloads. getContacts and signActivity dereference detail, so a non-null "item" extra is a
 * precondition.
 */
package com.welrora.chat.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.adapter.ActivityContactsAdapter;
import com.welrora.chat.ui.contact.ContactDetailActivity;
import com.welrora.chat.utils.PopMenuCallBack;
import com.welrora.chat.utils.PopWindowMenuUtils;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 报名列表
 */
public class ActivityContactListActivity extends WelroraBaseActivity implements View.OnClickListener {

    private ListView friendList;
    private TextView title;
    private View showHead;

    /**
     * Shared by reference with contactAdapter, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<UserBo> listData = new ArrayList<UserBo>();
    private ActivityContactsAdapter contactAdapter;
    private LifeAroundModuleBo detail;
    /**
     * "Y" (any case) means the user has already signed in, which hides the sign button; null or
     * any other value shows it.
     */
    private String isSign;
    /**
     * Holds "all", "Y" or "N"; with "all" no signStatus parameter is sent, so the server returns
     * every entrant.
     */
    private String signStatus = "all";
    /**
     * Loading footer, added in initContactList and removed when a contacts reply arrives; later
     * reloads do not add it back.
     */
    private View footerView;
    private SwipeRefreshLayout refreshLayout;
    private View menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Inflated before initContactList runs, because that method attaches it to the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_loading, null);
        // If reading the extras throws, detail and isSign stay null and the header falls back to
        // showing the sign button and hiding the message button.
        try {
            detail = (LifeAroundModuleBo) getIntent().getSerializableExtra("item");
            isSign = getIntent().getStringExtra("isSign");
        }catch (Exception e) {}
        // The order matters: the header reads detail, and the adapter must exist before
        // getContacts calls notifyDataSetChanged on it.
        initHeader();
        initContactList();
        getContacts();
    }

    private void initHeader() {
        title = (TextView) findViewById(R.id.title);
        title.setText("报名列表");
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The message button appears only when the activity has a room with a non-empty UUID,
        // which is what onClick passes to RongIM.
        if(detail!=null&&detail.getRoom()!=null&&!StringUtil.isEmpty(detail.getRoom().getRoomUUID())) {
            findViewById(R.id.sendMessageBtn).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.sendMessageBtn).setVisibility(View.GONE);
        }


            showHead = findViewById(R.id.header);
            findViewById(R.id.sendMessageBtn).setOnClickListener(this);
            if ("Y".equalsIgnoreCase(isSign)){
                findViewById(R.id.signBtn).setVisibility(View.GONE);
            } else {
                findViewById(R.id.signBtn).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.signBtn).setOnClickListener(this);
            menu = findViewById(R.id.menu);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPop();
                }
            });
    }

    /**
     * Builds three popup entries, each mapping "no" to its label and "selected" to Y or N, so that
     * only the current filter is marked. For example, with signStatus "Y", only the second entry
     * is marked "Y".
     */
    private void showPop() {
        List<Map<String, String>> menus = new ArrayList<>();
        Map<String, String> mapTitle = new HashMap<String, String>();
        mapTitle.put("no", "所有");
        if ("all".equalsIgnoreCase(signStatus)) {
            mapTitle.put("selected", "Y");
        } else {
            mapTitle.put("selected", "N");
        }
        menus.add(mapTitle);

        Map<String, String> mapSigned = new HashMap<String, String>();
        mapSigned.put("no", "已签到");
        if ("Y".equalsIgnoreCase(signStatus)) {
            mapSigned.put("selected", "Y");
        } else {
            mapSigned.put("selected", "N");
        }
        menus.add(mapSigned);

        Map<String, String> mapUnSigned = new HashMap<String, String>();
        mapUnSigned.put("no", "未签到");
        if ("N".equalsIgnoreCase(signStatus)) {
            mapUnSigned.put("selected", "Y");
        } else {
            mapUnSigned.put("selected", "N");
        }
        menus.add(mapUnSigned);
        PopWindowMenuUtils.getInstance(menus).showPopWindow(this, showHead, new PopMenuCallBack() {
            @Override
            public void onItemClick(String value) {
                // Labels are matched back to status codes; any value other than the two sign
                // labels resets the filter to "all". Choosing the 未签到 entry therefore sets "N" and
                // reloads with signStatus=N.
                if ("已签到".equalsIgnoreCase(value)) {
                    signStatus = "Y";
                } else if ("未签到".equalsIgnoreCase(value)) {
                    signStatus = "N";
                } else {
                    signStatus = "all";
                }
                getContacts();
            }
        });
    }

    private void initContactList() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getContacts();
            }
        });
        friendList = (ListView) findViewById(R.id.friendList);
        friendList.addFooterView(footerView);
        contactAdapter = new ActivityContactsAdapter(this, listData);
        friendList.setAdapter(contactAdapter);
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the loading footer has no entry in listData
                if (position >= listData.size()) {
                    return;
                }
                UserBo friend = listData.get(position);
                Intent contactIntent = new Intent(ActivityContactListActivity.this, ContactDetailActivity.class);
                contactIntent.putExtra("user", friend);
                startActivity(contactIntent);
            }
        });
    }

    /**
     * 取联系人
     */
    public void getContacts() {
        // The old rows are cleared and the view is notified before the request, so that the
        // reply's addAll replaces the previous results instead of appending to them.
        listData.clear();
        contactAdapter.notifyDataSetChanged();
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // The id is turned into a string by concatenating it with an empty string, as a name-value
        // pair requires.
        paras.add(new BasicNameValuePair("activityId", "" + detail.getId()));
        if (!"all".equalsIgnoreCase(signStatus)) {
            paras.add(new BasicNameValuePair("signStatus", signStatus));
        }
        // Task number 2 routes the reply to the matching case in updateUI, and ServerContactData
        // is the type the reply is parsed into.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerContactData.class, 2, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getActivityJoinedUserList(), paras, null, this);
    }

    public void signActivity() {
        // This dialog is closed by the stopLoadingDialog call at the top of updateUI.
        showLoadingBackDialogView(this, "努力提交中...");
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("activityId", "" + detail.getId()));
        // Task number 52 selects the sign-in branch of updateUI.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(LifeAroundModuleBo.class, 52, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getActivitySign(), paras, null, this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        // Runs for every task, including contact loads that never opened a dialog.
        stopLoadingDialog();
        switch (taskNo) {
            case 2:
                friendList.removeFooterView(footerView);
                // Ends the pull-to-refresh spinner whether the load succeeded or failed.
                refreshLayout.setRefreshing(false);
                ServerResponse<ServerContactData> userDataServerResponse = (ServerResponse<ServerContactData>) response;
                UtilLog.d("getContacts:" + userDataServerResponse.getResult());
                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {
                    UtilLog.d("getContacts:" + userDataServerResponse.getData().getListData().size());
                    // Appends to the list that getContacts cleared, so the list shows only this
                    // reply's users.
                    listData.addAll(userDataServerResponse.getData().getListData());
                    contactAdapter.notifyDataSetChanged();
                } else {
                    SystemDialogUtils.showErr(this, userDataServerResponse.getErrorMessage());
                }
                break;
            case 52:
                // Only the status is checked here, so the parsed LifeAroundModuleBo body is not
                // read.
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
                    // The button is hidden right away, and the list is reloaded so that it
                    // reflects the new sign-in state.
                    findViewById(R.id.signBtn).setVisibility(View.GONE);
                    getContacts();
                } else {
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two buttons that initHeader registered with this activity as their click
        // listener.
        switch (v.getId()) {
            case R.id.signBtn:
                signActivity();
                break;
            case R.id.sendMessageBtn:
                // The button is visible only when the room UUID is non-empty, so this opens that
                // activity's chat room.
                RongIM.getInstance().startChatRoomChat(this, ""+detail.getRoom().getRoomUUID(), true);
                break;
        }
    }
}
