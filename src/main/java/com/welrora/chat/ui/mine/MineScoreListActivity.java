/*
 * Shows the user's score history as a paged list, under a header that holds the current score and
 * links to the prize screens. onCreate builds the header and the list, then getActivityList loads
 * page 1. Each answer passes through a callback that drops all but the newest request and then
 * reaches updateUI (task 37), which appends rows and advances pageNo. onScroll asks for the next
 * page near the bottom. Pull-to-refresh resets pageNo to 1, so getActivityList clears the list
 * first. pageNo, mIsLoading, needRefresh and requestNo are the paging state all these methods
 * share.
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
import com.welrora.chat.ui.adapter.ScoreListAdapter;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/***
 * 
 * 我的积分 列表
 *
 */

public class MineScoreListActivity extends WelroraBaseActivity implements AbsListView.OnScrollListener {
	private ListView activityList;
	private View footerView;
	private View headerView;
	private ScoreListAdapter activityCommonListAdapter;
	private List<LifeAroundModuleBo> listActivityData = new ArrayList<LifeAroundModuleBo>();
	private TextView title;
	private SwipeRefreshLayout refreshLayout;
	private TextView curScore;
	/**
	 * Next page to ask for; 1 means nothing has loaded yet since the last reset.
	 */
	private int pageNo = 1;
	/**
	 * A page with fewer rows than this ends paging.
	 */
	private int pageSize = 10;
	/**
	 * Set in getActivityList and cleared in updateUI; while true, onScroll asks for no further
	 * page.
	 */
	private boolean mIsLoading = false;// 是否正在进行加载
	/**
	 * Set to false once an empty page or one shorter than pageSize arrives, or a page fails. Only a
	 * reload from page 1 sets it back to true.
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
		// A single footer instance is removed after each answer and added back before each further
		// page.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_loading, null);
		// Inflated before initHead, which looks up the score label and the prize links inside it.
		headerView = LayoutInflater.from(this).inflate(R.layout.score_header, null);
		initHead();
		initActivity();
		getActivityList(false);
	}

	private void initHead() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的积分");
		curScore = (TextView) headerView.findViewById(R.id.curScore);
		// Uses the cached score at creation time: a label line, then the number on the next line.
		curScore.setText("积分\n" + ApplicationCacheData.getInstance().getCacheUserInfo().getScore());
		headerView.findViewById(R.id.scorePrizeView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MineScoreListActivity.this, PrizeListActivity.class));
			}
		});
		headerView.findViewById(R.id.exchangeList).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MineScoreListActivity.this, ExchangePrizeListActivity.class));
			}
		});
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
		// Header and footer are added before setAdapter, which older Android versions require.
		activityList.addHeaderView(headerView);
		activityList.addFooterView(footerView);
		// The adapter shows listActivityData itself, so clearing or appending to it and then
		// calling notifyDataSetChanged redraws the rows.
		activityCommonListAdapter = new ScoreListAdapter(MineScoreListActivity.this, listActivityData, CommunityTopicType.topic);
		activityCommonListAdapter.setAdapterCallBack(new AdapterCallBack() {

			@Override
			public void adapterCallBack(int position, int type, String value) {

			}
		});
		activityList.setAdapter(activityCommonListAdapter);
		activityList.setOnScrollListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
				// Reset before the call so that getActivityList takes its page-1 branch and clears
				// the old rows.
				pageNo = 1;
				getActivityList(true);
			}
		});
	}

	public void getActivityList(boolean needLoading) {
		if (needLoading) {
			showLoadingBackDialogView(this, "加载中...");
		}
		// A page-1 load empties the list and allows paging again.
		if (pageNo == 1) {
			needRefresh = true;
			listActivityData.clear();
			activityCommonListAdapter.notifyDataSetChanged();
		}
		mIsLoading = true;
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("account", ApplicationCacheData.getInstance().getCacheUserInfo().getAccount()));
		paras.add(new BasicNameValuePair("pageNo", "" + pageNo));
		paras.add(new BasicNameValuePair("pageSize", "" + pageSize));
		// Example: page 2 goes out as request 1, then a pull-to-refresh sends request 2. When
		// answer 1 arrives, 1 != 2, so it is dropped.
		final int sent = ++requestNo;
		HttpRequestAPI
				.getInstance(getApplicationContext())
				.httpPost(
						ServerLifeAroundData.class,
						37,
						APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getScoreHistoryList(), paras,
						null, new ServerCallBack() {
							@Override
							public void updateUI(int taskNo, ServerResponse<?> response) {
								if (sent == requestNo) {
									MineScoreListActivity.this.updateUI(taskNo, response);
								}
							}
						});
	}

	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		stopLoadingDialog();
		switch (taskNo) {
			case 37 :
				mIsLoading = false;
				// The footer is removed on every outcome; onScroll adds it back only when it asks
				// for another page.
				activityList.removeFooterView(footerView);
				refreshLayout.setRefreshing(false);
				if ("success".equalsIgnoreCase(response.getStatus())) {
					ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
					if (userDataServerResponse.getData().getListData() != null
							&& userDataServerResponse.getData().getListData().size() > 0) {
						// Example with pageSize 10: a page of 10 rows keeps paging on; a page of 7
						// is added, then paging stops.
						if (userDataServerResponse.getData().getListData().size() < pageSize) {
							needRefresh = false;
						}
						listActivityData.addAll(userDataServerResponse.getData().getListData());
						activityCommonListAdapter.notifyDataSetChanged();
						// Only advanced on a non-empty page.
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
		// Pull-to-refresh works only while item 0, the header, is the first visible item.
		if (firstVisibleItem == 0) {
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setEnabled(false);
		}
		// Loads more only when the last visible position is within one of the end (header and
		// footer included), no load is running, more pages are expected, and page 1 has arrived.
		// Example: header plus 10 rows gives 11; showing items 5 to 10 gives 5 + 6 = 11 >= 10.
		if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount - 1)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1) && !mIsLoading && needRefresh && pageNo != 1) { // 加载更多
			activityList.addFooterView(footerView);
			getActivityList(false);
		}
	}
}
