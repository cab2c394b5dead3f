/*
 * Shows a community's topic feed as a paged, pull-to-refresh ListView. The list's header holds a
 * preview of up to three activities and buttons to post a topic or an activity. Topic pages are
 * requested with task number 10 and the activity preview with 16; both answers arrive in updateUI,
 * which branches on that number. getTopicList, updateUI and onScroll share pageNo, mIsLoading and
 * needRefresh. onScroll asks for the next page near the end of the list, and a pull or a
 * successful add resets pageNo to 1. initActivityHeader must run before initTopicList, because the
 * header's views are added to the list there and used by updateUI.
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
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.adapter.ActivityCommonListAdapter;
import com.welrora.chat.ui.adapter.AdapterCallBack;
import com.welrora.chat.ui.adapter.TopicCommonListAdapter;
import com.welrora.chat.ui.add.AddAcitivityActivity;
import com.welrora.chat.ui.add.AddTopicActivity;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CommunityTopicFragment extends WelroraBaseFragment implements AbsListView.OnScrollListener{
    private View root, footerView, headerView, moreAcView, activityEmptyView, topicDefaultView, activityMoreView;
    private SwipeRefreshLayout refreshLayout;
    private ListView eventList;
    private TextView more;
    private NestedListView activityList;
    private TopicCommonListAdapter topicCommonListAdapter;
    private ActivityCommonListAdapter activityCommonListAdapter;
    /**
     * Backs topicCommonListAdapter. It is cleared and appended in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
    /**
     * Sent as the type parameter of both the topic and activity requests and passed on to the
     * topic detail screen. Replaced by the fragment's "type" argument when arguments are present.
     */
    private String type = CommunityTopicType.topic.toString();
    /**
     * Next topic page to request, starting at 1. It is incremented only after a non-empty page
     * arrives, so pageNo 1 also means no page has loaded yet, which onScroll relies on.
     */
    private int pageNo = 1;
    /**
     * A page shorter than this is taken as the last one.
     */
    private int pageSize = 10;
    /**
     * mIsLoading blocks a second page request while one is in flight. needRefresh turns false once
     * the server runs out of pages or a page fails.
     */
    private boolean mIsLoading = false;
    private boolean needRefresh = true;
    /**
     * Counts the list requests. Only the latest one's answer is taken, so a refresh drops the
     * answer of a page asked for before it.
     */
    private int requestNo = 0;
    /**
     * Backs the header's activity preview, which is cleared on each getActivityList call and
     * filled from the task 16 answer.
     */
    private List<LifeAroundModuleBo> listActivityData = new ArrayList<LifeAroundModuleBo>();

    /**
     * Puts type and userID into the fragment arguments, which survive the fragment being
     * recreated. onCreateView reads only "type".
     */
    public static CommunityTopicFragment newInstance(String type, int userID) {
        CommunityTopicFragment f = new CommunityTopicFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("userID", userID);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Falls back to "all" when arguments exist but hold no type. Without any arguments,
            // type keeps its topic default.
            type = getArguments().getString("type", "all");
        }

        root = inflater.inflate(R.layout.community_topic, null);
        footerView = inflater.inflate(R.layout.listview_footer_loading, null);
        headerView = inflater.inflate(R.layout.topic_header,null);
        // Fills the header's fields before initTopicList adds the header to the list and before
        // any answer reaches updateUI.
        initActivityHeader();
        initTopicList(root);
        // First load without a dialog. pageNo is 1 here, so getTopicList clears the list and
        // enables paging.
        getTopicList(false);
        getActivityList();
        return root;
    }

    private void initActivityHeader() {
        moreAcView = headerView.findViewById(R.id.moreAcView);
        activityEmptyView = headerView.findViewById(R.id.activityEmptyView);
        topicDefaultView = headerView.findViewById(R.id.topicDefaultView);
        activityMoreView = headerView.findViewById(R.id.activityMoreView);
        more = (TextView)headerView.findViewById(R.id.more);
        activityList = (NestedListView)headerView.findViewById(R.id.activityList);
        activityCommonListAdapter = new ActivityCommonListAdapter(getActivity(),listActivityData, CommunityTopicType.broadcast);
        activityList.setAdapter(activityCommonListAdapter);
        activityCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position, int type, String mAction) {
                // The callback's position is used directly as an index into listActivityData.
                goActivityDetail(listActivityData.get(position));
            }
        });
        // Both the more row and moreAcView open the full activity list.
        activityMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ActivityListActivity.class));
            }
        });
        moreAcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ActivityListActivity.class));
            }
        });

        headerView.findViewById(R.id.addTopicBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AddTopicActivity.class);
                mIntent.putExtra("title","我要晒图");
                mIntent.putExtra("type", CommunityTopicType.topic.toString());
                // A RESULT_OK answer to this request reloads the topics from page 1 in
                // onActivityResult.
                startActivityForResult(mIntent, IntentRequstCode.addTopic);
            }
        });
        headerView.findViewById(R.id.addActivityBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AddAcitivityActivity.class);
                mIntent.putExtra("title","发布活动");
                mIntent.putExtra("type", CommunityTopicType.activity.toString());
                startActivityForResult(mIntent, IntentRequstCode.addActivity);
            }
        });
    }

    private void goActivityDetail(LifeAroundModuleBo lifeAroundModuleBo) {
        Intent intent = new Intent(getActivity(),ActivityDetailActivity.class);
        intent.putExtra("activityId",lifeAroundModuleBo.getId());
        startActivity(intent);
    }

    private void initTopicList(View root) {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        eventList = (ListView) root.findViewById(R.id.topicList);
        // Header and footer are added before setAdapter, which older platform versions require.
        // The footer spinner is removed once an answer arrives.
        eventList.addHeaderView(headerView);
        eventList.addFooterView(footerView);
        eventList.setOnScrollListener(this);
        topicCommonListAdapter = new TopicCommonListAdapter(getActivity(), listData, CommunityTopicType.topic);
        eventList.setAdapter(topicCommonListAdapter);
        topicCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position, int type, String mAction) {
                // The position is used directly as an index into listData.
                gotoTopicDetail(listData.get(position));
            }
        });


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Resetting to page 1 makes getTopicList clear the list and re-enable paging. The
                // activity preview is reloaded as well.
                pageNo = 1;
                getTopicList(true);
                getActivityList();
            }
        });
    }

    private void gotoTopicDetail(LifeAroundModuleBo topic) {
        Intent data = new Intent(getActivity(), TopicDetailActivity.class);
        data.putExtra("topic", topic);
        data.putExtra("type", type);
        startActivity(data);
    }

    /**
     * needLoading shows a blocking dialog, which updateUI closes on any answer. A request with
     * pageNo 1 clears the current topics first.
     */
    public void getTopicList(boolean needLoading) {

        if (needLoading) {
            showLoadingBackDialogView(getActivity(), "晒图加载中...");
        }
        if (pageNo==1) {
            // A fresh first page re-enables paging, which an earlier last page or failure may have
            // turned off.
            needRefresh = true;
            listData.clear();
            topicCommonListAdapter.notifyDataSetChanged();
        }
        // Blocks onScroll from sending another page request until updateUI handles task 10.
        mIsLoading = true;

        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("communityId", ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId() + ""));
        paras.add(new BasicNameValuePair("type", type));
        paras.add(new BasicNameValuePair("pageNo", pageNo + ""));
        paras.add(new BasicNameValuePair("pageSize", pageSize + ""));


        // Example: page 3 goes out as request 5, then a pull sends page 1 as request 6. When
        // request 5 answers, 5 differs from requestNo 6, so the stale page 3 is not appended after
        // the new page 1.
        final int sent = ++requestNo;
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class, 10, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getTopic(), paras, null,
                new ServerCallBack() {
                    @Override
                    public void updateUI(int taskNo, ServerResponse<?> response) {
                        if (sent == requestNo) {
                            CommunityTopicFragment.this.updateUI(taskNo, response);
                        }
                    }
                });
    }
    public void getActivityList() {


        // Old previews are cleared before the request. The request always asks for page 1 with
        // pageSize 3, the largest number of activities the header shows.
        listActivityData.clear();
        activityCommonListAdapter.notifyDataSetChanged();

        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("communityId", ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId() + ""));
        paras.add(new BasicNameValuePair("type", type));
        paras.add(new BasicNameValuePair("pageNo", "1"));
        paras.add(new BasicNameValuePair("pageSize","3"));

        // The fragment itself is the callback, so this answer reaches updateUI as task 16 without
        // the requestNo check used for topics.
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class, 16, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getGetActivityList(), paras, null, this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> result) {
        UtilLog.d("getTopic result=" + result.getResult());
        // Closes the loading dialog for any answer, whichever task it belongs to.
        stopLoadingDialog();
        switch (taskNo) {
            case 10: {
                mIsLoading = false;
                refreshLayout.setRefreshing(false);
                // Drops the footer spinner that onScroll added for this page.
                eventList.removeFooterView(footerView);
                UtilLog.d("getTopic result=" + result.getResult());
                if ("success".equalsIgnoreCase(result.getStatus())) {
                    @SuppressWarnings("unchecked")
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) result;
                    if (userDataServerResponse.getData().getLifeAroundList() != null && userDataServerResponse.getData().getLifeAroundList().size() > 0) {
                        // Example: with pageSize 10, a page of 7 items is appended and pageNo
                        // still advances, but needRefresh turns false so onScroll asks for nothing
                        // more.
                        if (userDataServerResponse.getData().getLifeAroundList().size() < pageSize) {
                            needRefresh = false;
                        }
                        listData.addAll(userDataServerResponse.getData().getLifeAroundList());
                        topicCommonListAdapter.notifyDataSetChanged();
                        topicDefaultView.setVisibility(View.GONE);
                        pageNo++;
                    } else {
                        // The empty placeholder shows only when the first page is empty. An empty
                        // later page just ends paging.
                        if (pageNo==1) {
                            topicDefaultView.setVisibility(View.VISIBLE);
                        }
                        needRefresh = false;
                    }
                } else {
                    // A failure stops paging until a pull reloads page 1: else the footer's removal
                    // lays the list out again, and onScroll asks for the failing page on and on.
                    needRefresh = false;
                    SystemDialogUtils.showErr(getActivity(), result.getErrorMessage());
                }
            }
            break;
            case 16: {
                if ("success".equalsIgnoreCase(result.getStatus())) {
                    @SuppressWarnings("unchecked")
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) result;
                    if (userDataServerResponse.getData().getLifeAroundList() != null && userDataServerResponse.getData().getLifeAroundList().size() > 0) {
                        listActivityData.addAll(userDataServerResponse.getData().getLifeAroundList());
                        activityCommonListAdapter.notifyDataSetChanged();
                        // total comes back as a string and is shown as is in the more label.
                        more.setText(userDataServerResponse.getData().getTotal());
                        activityEmptyView.setVisibility(View.GONE);
                        // More than 3 activities means the preview cannot show them all, so the
                        // row leading to the full list is shown.
                        if(Integer.parseInt(userDataServerResponse.getData().getTotal())>3){
                            moreAcView.setVisibility(View.VISIBLE);
                        }else {
                            moreAcView.setVisibility(View.GONE);
                        }
                    } else {
                        activityEmptyView.setVisibility(View.VISIBLE);
                        moreAcView.setVisibility(View.GONE);
                    }
                } else {
                    SystemDialogUtils.showErr(getActivity(), result.getErrorMessage());
                }
            }
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


        if (firstVisibleItem == 0) {
            // pull-to-refresh only while the list is at the top
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
        // totalItemCount counts the header and the footer as well. The outer test also lets a list
        // that nearly fits on screen trigger loading.
        if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount - 1)) {
            // 计算最后一个可见的item的索引
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            // 锁定为非正在加载，并且滚动到底部，并且需要刷新
            if (loadMore && !mIsLoading && needRefresh && pageNo!=1) {
                // Re-adds the footer as a spinner for the coming page. It is removed again in
                // updateUI for task 10.
                eventList.addFooterView(footerView);
                getTopicList(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes fall through the switch unhandled.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // addTopic follows a new topic: reload from page 1 with the loading dialog.
            case IntentRequstCode.addTopic: {
                if (resultCode == Activity.RESULT_OK) {
                    pageNo = 1;
                    getTopicList(true);
                }

                break;
            }
            // addActivity follows a new activity: only the header's activity list is refreshed.
            case IntentRequstCode.addActivity:
                if (resultCode == Activity.RESULT_OK) {
                    getActivityList();
                }
                break;
        }


    }
}
