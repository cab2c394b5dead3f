/*
 * Shows the user's own topics in their community as a paged list that loads more on scrolling.
 * getFocusList posts one page as task 41, and when pageNo is 1 it first clears the list and resets
 * the end-of-data flag. Its answer passes through a callback that drops all but the newest answer,
 * then updateUI appends the rows and advances pageNo. onScroll asks for the next page near the
 * bottom, only while no request is pending and more data may exist; a pull resets to page 1.
 * initActivity must run before the first getFocusList, which notifies the adapter.
 */
package com.welrora.chat.ui.mine;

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
import com.welrora.chat.ui.adapter.AdapterCallBack;
import com.welrora.chat.ui.adapter.TopicCommonListAdapter;
import com.welrora.chat.ui.community.TopicDetailActivity;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FocusTopicFragment extends WelroraBaseFragment implements AbsListView.OnScrollListener {

    private View root;
    /**
     * Loading footer: attached in initActivity, removed on each answer, and attached again by
     * onScroll before each next-page request.
     */
    private View footerView;
    private TextView title;

    //帖子
    private ListView activityList;
    private TopicCommonListAdapter activityCommonListAdapter;
    private SwipeRefreshLayout refreshLayout;
    private List<LifeAroundModuleBo> listActivityData = new ArrayList<>();
    /**
     * Next page to ask for; 1 means the list is being, or about to be, reloaded from the top.
     */
    private int pageNo=1;
    private int pageSize = 10;
    private boolean mIsLoading = false; //重复加载标记
    /**
     * False means no more pages: it is set by a short page, an empty page or a failure, and reset
     * only when page 1 is asked for.
     */
    private boolean needRefresh  = true; //是否还有更多数据
    /**
     * Counts the list requests. Only the latest one's answer is taken, so a refresh drops the
     * answer of a page asked for before it.
     */
    private int requestNo = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.focus_list, null);
        footerView = inflater.inflate(R.layout.listview_footer_loading, null);
        initActivity();
        getFocusList(false);
        return root;
    }

    /**
     * 话题展示
     */
    private void initActivity() {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        activityList = (ListView) root.findViewById(R.id.focusList);
        // The footer is added before setAdapter, which older Android versions require.
        activityList.addFooterView(footerView);
        activityCommonListAdapter = new TopicCommonListAdapter(getActivity(),listActivityData, CommunityTopicType.topic);
        activityCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position,int type,String value) {
                gotoTopicDetail(listActivityData.get(position));
            }
        });

        activityList.setAdapter(activityCommonListAdapter);
        activityList.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Back to page 1 so getFocusList clears the rows and re-enables paging.
                pageNo = 1;
                getFocusList(true);
            }
        });
    }



    public void getFocusList(boolean needLoading) {
        if(needLoading) {
            showLoadingBackDialogView(getActivity(), "加载中...");
        }
        if(pageNo == 1){
            needRefresh = true;
            listActivityData.clear();
            activityCommonListAdapter.notifyDataSetChanged();
        }
        mIsLoading = true;
        ArrayList<BasicNameValuePair> paras = new ArrayList<>();
        paras.add(new BasicNameValuePair("communityId",""+ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
        paras.add(new BasicNameValuePair("type","self"));
        paras.add(new BasicNameValuePair("pageNo",""+pageNo));
        paras.add(new BasicNameValuePair("pageSize",""+pageSize));
        // Example: page 2 goes out as request 3, then a pull sends request 4; when request 3
        // answers, 3 != 4 and the callback drops it.
        final int sent = ++requestNo;
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class, 41,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getFocusTopicList(),
                paras,
                null,
                new ServerCallBack() {
                    @Override
                    public void updateUI(int taskNo, ServerResponse<?> response) {
                        if (sent == requestNo) {
                            FocusTopicFragment.this.updateUI(taskNo, response);
                        }
                    }
                });
    }

    private void gotoTopicDetail(LifeAroundModuleBo topic) {

        Intent data = new Intent(getActivity(), TopicDetailActivity.class);
        data.putExtra("topic", topic);
        data.putExtra("type","");
        startActivity(data);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {

        // Only answers that passed the request-number check reach here.
        stopLoadingDialog();
        switch (taskNo) {
            case 41:
                mIsLoading = false;
                // The footer goes away on success and failure, so it shows only while a page is
                // loading.
                activityList.removeFooterView(footerView);
                refreshLayout.setRefreshing(false);
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    if (userDataServerResponse.getData().getLifeAroundList() != null
                            && userDataServerResponse.getData().getLifeAroundList().size() > 0) {
                        // With pageSize 10, a page of 7 rows ends paging; a full page of 10 allows
                        // one more request, which may come back empty and end it then.
                        if(userDataServerResponse.getData().getLifeAroundList().size() < pageSize) {
                            needRefresh = false;
                        }
                        listActivityData.addAll(userDataServerResponse.getData().getLifeAroundList());
                        activityCommonListAdapter.notifyDataSetChanged();
                        // Advanced only on a non-empty page.
                        pageNo++;
                    }else{
                        needRefresh = false;
                    }
                } else {

                    // A failure stops paging until a pull reloads page 1: else the footer's removal
                    // lays the list out again, and onScroll asks for the failing page on and on.
                    needRefresh = false;
                    SystemDialogUtils.showErr(getActivity(), response.getErrorMessage());

                }
                break;
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Pull-to-refresh is enabled only with the first row at the top, so a downward drag
        // mid-list scrolls instead of reloading.
        if (firstVisibleItem == 0)
            refreshLayout.setEnabled(true);
        else
            refreshLayout.setEnabled(false);

        // totalItemCount counts the footer when it is attached. Example after a full first page
        // with the footer removed: 10 rows, first 2 and 8 visible gives 2 > 0 and 10 >= 9, so the
        // next page loads; with first 0 and 8 visible the first test fails.
        if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount-1) &&
                (firstVisibleItem + visibleItemCount >= totalItemCount-1) && !mIsLoading && needRefresh) {
            // While pageNo is 1, page 1 is still owed by the initial or pull request, so scrolling
            // does not ask for it a second time.
            if(pageNo != 1){
                activityList.addFooterView(footerView);
                getFocusList(false);
            }
        }
    }

}
