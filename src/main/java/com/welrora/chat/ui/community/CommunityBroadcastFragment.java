/*
 * Shows a paged list of community items of the type given in the fragment's arguments. Page 1
 * loads when the view is created, and further pages load as the list is scrolled to its end.
 * getTopicList sends communityId, type, pageNo and pageSize as task 11. updateUI appends the
 * answer, advances pageNo and sets needRefresh, which together with mIsLoading controls scroll
 * loads in onScroll. A pull, refreshData, a RESULT_OK from AddTopicActivity or the application
 * cache's broadcast-refresh flag seen in onResume each reload from page 1, and tapping a row opens
 * BroadcastDetailActivity with that item.
 */
package com.welrora.chat.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.adapter.AdapterCallBack;
import com.welrora.chat.ui.adapter.BroadcastCommonListAdapter;
import com.welrora.chat.ui.add.AddTopicActivity;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CommunityBroadcastFragment extends WelroraBaseFragment implements AbsListView.OnScrollListener {
    private View root;
    private ListView eventList;
    private BroadcastCommonListAdapter broadcastCommonListAdapter;
    private SwipeRefreshLayout refreshLayout;
    private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
    private View emptyDefaultView;
    /**
     * Sent as the request's type; this default holds only when the fragment has no arguments at
     * all.
     */
    private String type=CommunityTopicType.topic.toString();
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean mIsLoading = false;
    /**
     * Set false when a page returns fewer than pageSize items, none, or fails; onScroll then loads
     * no more until page 1 is requested again.
     */
    private boolean needRefresh = true;
    private View footerView;

    /**
     * Stores type and userID in the arguments; onCreateView reads only type back, defaulting to
     * "all" when that key is absent.
     */
    public static CommunityBroadcastFragment newInstance(String type,int userID) {
        CommunityBroadcastFragment f = new CommunityBroadcastFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("userID", userID);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            type = getArguments().getString("type", "all");
        }
        root = inflater.inflate(R.layout.community_broadcast, null);
        footerView = inflater.inflate(R.layout.listview_footer_loading,null);

        initTopicList(root);
        getTopicList(false);
        return root;
    }

    private void initTopicList(View root) {
        emptyDefaultView = root.findViewById(R.id.emptyDefaultView);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        eventList = (ListView) root.findViewById(R.id.topicList);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        eventList.addFooterView(footerView);
        eventList.setOnScrollListener(this);
        broadcastCommonListAdapter = new BroadcastCommonListAdapter(getActivity(), listData, CommunityTopicType.broadcast);
        eventList.setAdapter(broadcastCommonListAdapter);
        // position indexes listData directly, and the whole item is passed on to the detail
        // screen.
        broadcastCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position, int type,String value) {
                UtilLog.d("adapterCallBack position="+position);
                gotoBroadcastDetail(listData.get(position));
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                getTopicList(true);
            }
        });

        root.findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AddTopicActivity.class);
                mIntent.putExtra("title", "发布公告");
                mIntent.putExtra("type",CommunityTopicType.broadcast.toString());
                // Request code addBroadcast is matched in onActivityResult, where RESULT_OK reloads from
                // page 1.
                startActivityForResult(mIntent, IntentRequstCode.addBroadcast);
            }
        });
    }

    private void gotoBroadcastDetail(LifeAroundModuleBo item) {
        Intent data = new Intent(getActivity(),BroadcastDetailActivity.class);
        // The item goes under the "broadcast" extra, which BroadcastDetailActivity reads back as a
        // serialized object.
        data.putExtra("broadcast", item);
        startActivity(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 when the application cache asks for a broadcast refresh; the reload
        // is started before clearCache is called.
        if (ApplicationCacheData.getInstance().isNeedRefreshBroadcast()) {
            refreshData();
            ApplicationCacheData.getInstance().clearCache();
        }
    }

    public void getTopicList(boolean needLoading) {
        // Only one list request runs at a time: a call made while one is pending returns at once,
        // before showing a dialog or touching the list.
        if(mIsLoading){
            return;
        }

        if (needLoading) {
            showLoadingBackDialogView(getActivity(), "公告加载中...");
        }

        // A page-1 request empties the list right away and re-enables paging.
        if (pageNo == 1) {
            needRefresh = true;
            listData.clear();
            broadcastCommonListAdapter.notifyDataSetChanged();
        }

        mIsLoading = true;
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("communityId", "" + ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
        paras.add(new BasicNameValuePair("type", type));

        paras.add(new BasicNameValuePair("pageNo", "" + pageNo));
        paras.add(new BasicNameValuePair("pageSize", "" + pageSize));
        // Task 11 comes back with the answer and picks the branch in updateUI; this fragment is
        // the callback.
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class, 11,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getGetBroadcast(), paras, null, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only while the first row is at the top.
        if (firstVisibleItem == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }

        // totalItemCount includes the footer. Example: 20 rows plus footer give 21; with
        // firstVisibleItem 12 and 9 visible, 12 + 9 = 21 >= 20, so the next page loads when none
        // is pending and paging is on. At the top, a load starts only if nearly all rows fit on
        // screen.
        if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount - 1) && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && !mIsLoading && needRefresh) {
            // pageNo stays 1 until a first page brings items, so scrolling never asks for page 1
            // itself.
            if (pageNo != 1) {
                eventList.addFooterView(footerView);
                getTopicList(false);
            }
        }
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> r) {
        UtilLog.d("getTopic result=" + r.getResult());
        // The dialog is closed for every task, before the switch.
        stopLoadingDialog();
        switch (taskNo) {
            case 11:
                refreshLayout.setRefreshing(false);
                eventList.removeFooterView(footerView);
                mIsLoading = false;
                if ("success".equalsIgnoreCase(r.getStatus())) {
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) r;
                    if (userDataServerResponse.getData().getLifeAroundList() == null || userDataServerResponse.getData().getLifeAroundList().size() <= 0) {
                        // The empty view appears only when the first page is empty; an empty later
                        // page just stops paging.
                        if (pageNo == 1) {
                            emptyDefaultView.setVisibility(View.VISIBLE);
                        }
                        needRefresh = false;
                    } else {
                        if (userDataServerResponse.getData().getLifeAroundList().size() < pageSize) {
                            needRefresh = false;
                        }
                        listData.addAll(userDataServerResponse.getData().getLifeAroundList());
                        broadcastCommonListAdapter.notifyDataSetChanged();
                        // Any page with items hides the empty view.
                        emptyDefaultView.setVisibility(View.GONE);
                        pageNo++;
                    }
                } else {
                    // A failure stops paging until a pull reloads page 1: else the footer's removal
                    // lays the list out again, and onScroll asks for the failing page on and on.
                    needRefresh = false;
                    SystemDialogUtils.showErr(getActivity(), r.getErrorMessage());
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is ignored, so a cancelled add leaves the list as it
        // is.
        switch (requestCode) {
            case IntentRequstCode.addBroadcast:
                if (resultCode == Activity.RESULT_OK) {
                    pageNo=1;
                    getTopicList(true);
                }
                break;
        }
    }

    @Override
    public void refreshData() {
        pageNo=1;
        getTopicList(true);
    }
}
