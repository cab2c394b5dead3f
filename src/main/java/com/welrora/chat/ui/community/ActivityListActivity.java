/*
 * Shows a paged list of broadcast-type community items for the cached user's community. Page 1
 * loads on creation, and further pages load as the list is scrolled to its end. getActivityList
 * builds each request from pageNo and pageSize, and its callback passes only the newest answer to
 * updateUI. updateUI appends the items, advances pageNo and sets needRefresh, which decides
 * whether onScroll may ask for more. A pull on the SwipeRefreshLayout resets pageNo to 1, which
 * clears the list and starts over, and tapping a row opens ActivityDetailActivity with that item's
 * id.
 */
package com.welrora.chat.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.adapter.ActivityCommonListAdapter;
import com.welrora.chat.ui.adapter.AdapterCallBack;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ActivityListActivity extends WelroraBaseActivity implements AbsListView.OnScrollListener {
    private TextView title;
    private ListView activityList;
    private ActivityCommonListAdapter activityCommonListAdapter;
    private SwipeRefreshLayout refreshLayout;
    private List<LifeAroundModuleBo> listActivityData = new ArrayList<LifeAroundModuleBo>();
    /**
     * Next page to ask for; starts at 1 and rises only after a page that brought items.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Set from a request's start until updateUI handles task 16; onScroll asks for no page while
     * it is true.
     */
    private boolean mIsLoading = false;
    /**
     * Turns false once a page returns fewer than pageSize items or none, or fails, which stops
     * scroll loading until a reload from page 1.
     */
    private boolean needRefresh = true;
    /**
     * Counts the list requests. Only the latest one's answer is taken, so a refresh drops the
     * answer of a page asked for before it.
     */
    private int requestNo = 0;
    /**
     * Loading row shown under the list while a page is pending; added before the first load and
     * again by onScroll, removed by updateUI.
     */
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity);
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_loading,null);

        initHead();
        initActivity();

        // The first load runs without the blocking dialog; the footer added in initActivity serves
        // as the loading sign.
        getActivityList(false);
    }

    private void initHead() {
        title = (TextView) findViewById(R.id.title);
        title.setText("活动");

        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initActivity() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        activityList = (ListView) findViewById(R.id.activityList);
        // The footer is added before setAdapter, as older ListView versions require footers to be
        // added before the adapter is set.
        activityList.addFooterView(footerView);
        activityCommonListAdapter = new ActivityCommonListAdapter(this, listActivityData, CommunityTopicType.broadcast);
        // The adapter reports the tapped row's position, which indexes listActivityData directly;
        // type and value are not used here.
        activityCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position, int type, String value) {
                goActivityDetail(listActivityData.get(position));
            }
        });
        activityList.setAdapter(activityCommonListAdapter);
        activityList.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Resetting pageNo to 1 makes getActivityList clear the list and turn paging back
                // on before asking again.
                pageNo = 1;
                getActivityList(true);
            }
        });
    }

    private void goActivityDetail(LifeAroundModuleBo lifeAroundModuleBo) {
        Intent intent = new Intent(ActivityListActivity.this, ActivityDetailActivity.class);
        intent.putExtra("activityId", lifeAroundModuleBo.getId());
        startActivity(intent);
    }

    /**
     * needLoading adds a blocking dialog, used for pulls; the first load and scroll loads pass
     * false.
     */
    public void getActivityList(boolean needLoading) {
        if (needLoading) {
            showLoadingBackDialogView(this, "晒图加载中...");
        }

        // A page-1 request empties the shown list at once, before any answer arrives, and
        // re-enables paging.
        if (pageNo == 1) {
            needRefresh = true;
            listActivityData.clear();
            activityCommonListAdapter.notifyDataSetChanged();
        }

        mIsLoading = true;
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // Assumes the cached user and its community are set, as both are dereferenced here.
        paras.add(new BasicNameValuePair("communityId", "" + ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
        paras.add(new BasicNameValuePair("type", CommunityTopicType.broadcast.toString()));
        paras.add(new BasicNameValuePair("pageNo", "" + pageNo));
        paras.add(new BasicNameValuePair("pageSize", "" + pageSize));
        // Each request gets its own number, which the callback compares with requestNo when the
        // answer arrives. Example: a page-2 request gets 3, a pull then sends page 1 as 4, and the
        // late page-2 answer is ignored since 3 != 4.
        final int sent = ++requestNo;
        // Task number 16 comes back with the answer and selects the branch in updateUI.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 16,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getGetActivityList(), paras, null,
                new ServerCallBack() {
                    @Override
                    public void updateUI(int taskNo, ServerResponse<?> response) {
                        if (sent == requestNo) {
                            ActivityListActivity.this.updateUI(taskNo, response);
                        }
                    }
                });
    }

    /**
     * On success or failure alike, the loading flag, footer and refresh spinner are reset. A
     * failure stops paging until a pull reloads page 1.
     */
    public void updateUI(int taskNo, ServerResponse<?> response) {
        stopLoadingDialog();

        switch (taskNo) {
            case 16:
                mIsLoading = false;
                activityList.removeFooterView(footerView);
                refreshLayout.setRefreshing(false);
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    // An empty or missing list leaves pageNo and the shown items as they are.
                    if (userDataServerResponse.getData().getLifeAroundList() == null || userDataServerResponse.getData().getLifeAroundList().size() <= 0) {
                        needRefresh = false;
                    } else {
                        // Example with pageSize 10: a page of 7 items is added and pageNo rises,
                        // but paging then stops since 7 < 10.
                        if (userDataServerResponse.getData().getLifeAroundList().size() < pageSize) {
                            needRefresh = false;
                        }
                        listActivityData.addAll(userDataServerResponse.getData().getLifeAroundList());
                        activityCommonListAdapter.notifyDataSetChanged();
                        pageNo++;
                    }
                } else {
                    // else the footer's removal lays the list out again, and onScroll asks for the
                    // failing page on and on
                    needRefresh = false;
                    SystemDialogUtils.showErr(ActivityListActivity.this, response.getErrorMessage());
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is allowed only while the first row is at the top, so scrolling up
        // inside the list is not taken as a pull.
        if (firstVisibleItem == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }

        // totalItemCount includes the footer. Example: 10 rows plus footer give 11; with
        // firstVisibleItem 3 and 8 visible, 3 + 8 = 11 >= 10, so the next page is requested if
        // none is pending and paging is on. At the top, a load starts only when nearly all rows
        // fit on screen.
        if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount - 1) && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && !mIsLoading && needRefresh) {
            // pageNo stays 1 until a first page brings items, so scrolling never starts a page-1
            // load; only onCreate and a pull do.
            if (pageNo != 1) {
                activityList.addFooterView(footerView);
                getActivityList(false);
            }
        }
    }

}
