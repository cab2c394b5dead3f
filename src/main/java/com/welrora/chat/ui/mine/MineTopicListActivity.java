/*
 * Shows the user's own topic posts (type "self" in their community) as a paged list, and a tap on
 * a row opens that topic's detail screen. onCreate loads page 1 through getActivityList. Each
 * answer passes through a callback that keeps only the newest request and then reaches updateUI
 * (task 10), which appends from getLifeAroundList and advances pageNo. onScroll asks for more near
 * the bottom, and pull-to-refresh resets pageNo to 1 so the list is cleared. The fields pageNo,
 * mIsLoading, needRefresh and requestNo carry this paging state between those methods.
 */
package com.welrora.chat.ui.mine;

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

/***
 * 
 * 我的晒图 列表
 *
 */

public class MineTopicListActivity extends WelroraBaseActivity implements AbsListView.OnScrollListener {
	private ListView activityList;
	private View footerView;
	private TopicCommonListAdapter activityCommonListAdapter;
	private List<LifeAroundModuleBo> listActivityData = new ArrayList<LifeAroundModuleBo>();
	private TextView title;
	private SwipeRefreshLayout refreshLayout;
	private int pageNo = 1;
	/**
	 * A page with fewer rows than this ends paging.
	 */
	private int pageSize = 10;
	/**
	 * True from each request until its answer is handled; onScroll asks for no page while it is
	 * set.
	 */
	private boolean mIsLoading = false;// 是否正在进行加载
	/**
	 * Cleared after an empty, short or failed page. A reload from page 1 sets it back to true.
	 */
	private boolean needRefresh = true;// 是否需要继续加载数据
	/**
	 * Counts the list requests. Only the latest one's answer is taken, so a refresh drops the
	 * answer of a page asked for before it.
	 */
	private int requestNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity);
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_loading, null);
		initHead();
		initActivity();
		getActivityList(false);
	}

	private void initHead() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的晒图");
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initActivity() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		// activity列表
		activityList = (ListView) findViewById(R.id.activityList);
		// Added before setAdapter, which older Android versions require for list decorations.
		activityList.addFooterView(footerView);
		activityCommonListAdapter = new TopicCommonListAdapter(MineTopicListActivity.this, listActivityData, CommunityTopicType.topic);
		activityCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {

			@Override
			public void adapterCallBack(int position, int type, String value) {
				// position indexes listActivityData, the same list the adapter shows.
				gotoTopicDetail(listActivityData.get(position));
			}
		});
		activityList.setAdapter(activityCommonListAdapter);
		activityList.setOnScrollListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
				// Reset first so that getActivityList clears the old rows and allows paging again.
				pageNo = 1;
				getActivityList(true);
			}
		});
	}

	public void getActivityList(boolean needLoading) {
		if (needLoading) {
			showLoadingBackDialogView(this, "加载中...");
		}
		if (pageNo == 1) {
			needRefresh = true;
			listActivityData.clear();
			activityCommonListAdapter.notifyDataSetChanged();
		}
		mIsLoading = true;
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		// Reads the cached user's community without a check, so a user with no community throws
		// here.
		paras.add(new BasicNameValuePair("communityId",
				"" + ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
		paras.add(new BasicNameValuePair("type", "self"));
		paras.add(new BasicNameValuePair("pageNo", pageNo + ""));
		paras.add(new BasicNameValuePair("pageSize", pageSize + ""));
		// Example: page 3 goes out as request 4, then a refresh sends request 5, and answer 4
		// fails the check below and is dropped.
		final int sent = ++requestNo;
		HttpRequestAPI
				.getInstance(getApplicationContext())
				.httpPost(
						ServerLifeAroundData.class,
						10,
						APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getTopic(), paras, null, new ServerCallBack() {
							@Override
							public void updateUI(int taskNo, ServerResponse<?> response) {
								if (sent == requestNo) {
									MineTopicListActivity.this.updateUI(taskNo, response);
								}
							}
						});
	}

	private void gotoTopicDetail(LifeAroundModuleBo topic) {
		Intent data = new Intent(this, TopicDetailActivity.class);
		// The tapped row's object is passed whole under the key "topic".
		data.putExtra("topic", topic);
		data.putExtra("type", "");
		startActivity(data);
	}

	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		stopLoadingDialog();
		switch (taskNo) {
			case 10 :
				ServerResponse<ServerLifeAroundData> userDataServerResponse;
				mIsLoading = false;
				// The footer is removed on every outcome; onScroll adds it back only when it asks
				// for the next page.
				activityList.removeFooterView(footerView);
				refreshLayout.setRefreshing(false);
				if ("success".equalsIgnoreCase(response.getStatus())) {
					userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
					if (userDataServerResponse.getData().getLifeAroundList() != null
							&& userDataServerResponse.getData().getLifeAroundList().size() > 0) {
						// Example with pageSize 10: 10 rows keep paging on; 4 rows are added and
						// paging stops.
						if (userDataServerResponse.getData().getLifeAroundList().size() < pageSize) {
							needRefresh = false;
						}
						listActivityData.addAll(userDataServerResponse.getData().getLifeAroundList());
						activityCommonListAdapter.notifyDataSetChanged();
						// Advanced only on a non-empty page.
						pageNo++;
					} else {
						needRefresh = false;
					}
				} else {
					// A failure stops paging until a pull reloads page 1: else the footer's removal lays
					// the list out again, and onScroll asks for the failing page on and on.
					needRefresh = false;
					SystemDialogUtils.showErr(this, response.getErrorMessage());
				}
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// There is no header here, so position 0 is the first topic row.
		if (firstVisibleItem == 0) {
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setEnabled(false);
		}
		// Loads more when the visible range reaches within one of the end (the footer counts),
		// nothing is loading, more pages are expected, and page 1 has arrived. Example: 10 rows
		// showing 4 to 9 gives 4 + 6 = 10 >= 9.
		if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount - 1)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1) && !mIsLoading && needRefresh && pageNo != 1) { // 加载更多
			activityList.addFooterView(footerView);
			getActivityList(false);
		}
	}
}
