/*
 * Shows the contacts the user follows, with pull-to-refresh and a tap to open a contact.
 * onCreateView builds the list and its adapter before the first getContacts, since getContacts
 * notifies that adapter. getContacts empties listData and posts task 46 with no parameters.
 * updateUI then clears the refresh spinner and either swaps in the returned users on success or
 * shows the error. refreshData, overridden from the base fragment, triggers the same reload.
 */
package com.welrora.chat.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.adapter.FocusContactsAdapter;
import com.welrora.chat.ui.contact.ContactDetailActivity;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FocusContactFragment extends WelroraBaseFragment {

    private View root;

    private ListView friendList;
    private FocusContactsAdapter contactAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared with contactAdapter and indexed by the item click handler, so its order must match
     * the rows shown.
     */
    private List<UserBo> listData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.focus_list, null);
        initContactList();
        getContacts();
        return root;
    }


    private void initContactList() {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        friendList = (ListView) root.findViewById(R.id.focusList);
        contactAdapter = new FocusContactsAdapter(getActivity(), listData);
        friendList.setAdapter(contactAdapter);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off in updateUI for task 46, on success and on failure
                // alike.
                refreshLayout.setRefreshing(true);
                getContacts();
            }
        });

        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position maps straight to listData because no header views are added
                // to this ListView.
                UserBo friend = listData.get(position);
                Intent contactIntent = new Intent(getActivity(), ContactDetailActivity.class);
                contactIntent.putExtra("user", friend);
                startActivity(contactIntent);
            }
        });
    }

    @Override
    public void refreshData() {
        getContacts();
    }

    /**
     * 获取 关注的联系人列表
     */

    public void getContacts() {
        listData.clear();
        // The null check lets getContacts run before initContactList has created the adapter.
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
        ArrayList<BasicNameValuePair> paras = new ArrayList<>();
        // 46 is the task number updateUI matches; the reply is parsed as ServerContactData.
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerContactData.class, 46,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getFavContacts(),
                paras,
                null,
                this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        stopLoadingDialog();
        switch (taskNo) {
            case 46:
                refreshLayout.setRefreshing(false);
                // The cast is made before the status is checked, so failure replies are logged
                // through it too.
                ServerResponse<ServerContactData> userDataServerResponse = (ServerResponse<ServerContactData>) response;
                UtilLog.d("getContacts:" + userDataServerResponse.getResult());
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    // A success reply is expected to carry a user list; its size is logged before
                    // the copy.
                    UtilLog.d("getContacts:" + userDataServerResponse.getData().getUsers().size());
                    // Each answer replaces the list: a refresh while an earlier request is pending gets two.
                    listData.clear();
                    listData.addAll(userDataServerResponse.getData().getUsers());
                    contactAdapter.notifyDataSetChanged();
                } else {

                    SystemDialogUtils.showErr(getActivity(), userDataServerResponse.getErrorMessage());

                }
                break;
        }
    }
}
