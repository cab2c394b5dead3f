/*
 * Shows the announcements the current user has published as a list that loads ten at a time and
 * supports pull to refresh. Each page is asked for with type "self", and the answer comes back
 * into updateUI under task number 11. onCreate loads page 1. A pull resets pageNo to 1, which
 * clears the rows before reloading. onScroll asks for the next page near the end of the list.
 * pageNo, mIsLoading, needRefresh and requestNo are shared between these paths to decide when
 * another request may go out.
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
import com.welrora.chat.ui.adapter.BroadcastCommonListAdapter;
import com.welrora.chat.ui.community.BroadcastDetailActivity;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MineBroadcastListActivity extends WelroraBaseActivity implements AbsListView.OnScrollListener {
	private SwipeRefreshLayout refreshLayout;
	private TextView title;
	private ListView activityList;
	private View footerView;

	private BroadcastCommonListAdapter activityCommonListAdapter;
	private List<LifeAroundModuleBo> listActivityData = new ArrayList<LifeAroundModuleBo>();

	/**
	 * Next page to ask for. It goes up only when a non-empty page is added, so onScroll reads
	 * pageNo != 1 as "the first page has arrived".
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * True from sending a request until its answer is handled, so scrolling does not fire
	 * duplicate requests.
	 */
	private boolean mIsLoading = false;
	/**
	 * Cleared once a page comes back shorter than pageSize, empty or failed. That stops scroll loading
	 * until a refresh resets it.
	 */
	private boolean needRefresh = true;
	/**
	 * Counts the list requests. Only the latest one's answer is taken, so a refresh drops the
	 * answer of a page asked for before it.
	 */
	private int requestNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity);

		// Inflated without a parent so the same footer view can be added and removed on every page
		// load.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_loading, null);

		initHead();
		initActivity();
		getActivityList(false);
	}

	private void initHead() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我发布的公告");

		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
	}

	private void initActivity() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		activityList = (ListView) findViewById(R.id.activityList);

		activityList.addFooterView(footerView);

		activityCommonListAdapter = new BroadcastCommonListAdapter(this, listActivityData, CommunityTopicType.broadcast);
		activityCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {
			@Override
			public void adapterCallBack( int position, int resType, String content) {
				// position indexes listActivityData, the same list the adapter shows.
				gotoBroadcastDetail(listActivityData.get(position));
			}
		});
		activityList.setAdapter(activityCommonListAdapter);

		activityList.setOnScrollListener(this);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
				// Going back to page 1 makes getActivityList clear the rows and reset needRefresh.
				pageNo = 1;
				getActivityList(true);
			}

		});
	}

	private void gotoBroadcastDetail(LifeAroundModuleBo broadcast) {
		Intent data = new Intent(this,BroadcastDetailActivity.class);
		// The whole item is put into the Intent rather than an id, so the detail screen receives
		// this item as it was listed.
		data.putExtra("broadcast",broadcast);
		startActivity(data);
	}

	/**
	 * 获取我发布的公告
	 */
	public void getActivityList(boolean needLoading) {
		if (needLoading) {
			showLoadingBackDialogView(MineBroadcastListActivity.this, "加载中...");
		}

		// A first-page load starts the list over and allows paging again.
		if (pageNo == 1) {
			needRefresh = true;
			listActivityData.clear();
			activityCommonListAdapter.notifyDataSetChanged();
		}

		mIsLoading = true;
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("communityId", "" + ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
		paras.add(new BasicNameValuePair("type", "self"));
		paras.add(new BasicNameValuePair("pageNo", "" + pageNo));
		paras.add(new BasicNameValuePair("pageSize", "" + pageSize));
		// Each request takes a new number. An answer is handled only if no request was sent after
		// it, so a pull made while a page loads drops that page's answer.
		final int sent = ++requestNo;
		HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 11, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getGetBroadcast(), paras, null,
				new ServerCallBack() {
					@Override
					public void updateUI(int taskNo, ServerResponse<?> response) {
						if (sent == requestNo) {
							MineBroadcastListActivity.this.updateUI(taskNo, response);
						}
					}
				});
	}

	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		// Runs for every accepted answer, whether or not a dialog was shown.
		stopLoadingDialog();
		switch (taskNo) {
			case 11:
				mIsLoading = false;
				activityList.removeFooterView(footerView);
				refreshLayout.setRefreshing(false);
				// A failure stops paging until a pull reloads page 1: else the footer's removal lays
				// the list out again, and onScroll asks for the failing page on and on.
				if (!"success".equalsIgnoreCase(response.getStatus())) {
					needRefresh = false;
					SystemDialogUtils.showErr(MineBroadcastListActivity.this, response.getErrorMessage());
					return;
				}
				{
					ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
					// Example: a full page of 10 keeps paging on, and 4 items are appended but end
					// paging. An empty or null list ends paging and leaves pageNo unchanged.
					if (userDataServerResponse.getData().getLifeAroundList() != null && userDataServerResponse.getData().getLifeAroundList().size() > 0) {
						if (userDataServerResponse.getData().getLifeAroundList().size() < pageSize) {
							needRefresh = false;
						}

						listActivityData.addAll(userDataServerResponse.getData().getLifeAroundList());
						activityCommonListAdapter.notifyDataSetChanged();
						pageNo++;
					} else {
						needRefresh = false;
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
		// 根据firstVisibleItem判断是否可以刷新，如果条目是倒数第二项则添加footer;
		if (firstVisibleItem == 0) {
			// Pull to refresh is allowed only at the top of the list.
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setEnabled(false);
		}
		// Example: 10 rows with first 5 and visible 5 gives 10 >= 9, so the next page is asked
		// for. A list of 3 rows fully on screen passes the first test through visibleItemCount >=
		// totalItemCount - 1, but it has already stopped paging because its page was short.
		if ((firstVisibleItem > 0 || (visibleItemCount >= totalItemCount - 1)) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1) && !mIsLoading && needRefresh && pageNo != 1) {
			activityList.addFooterView(footerView);
			getActivityList(false);
		}
	}
}
