/*
 * Shows the signed-in user's profile page: name, community and room, level, avatar and five
 * counters. It paints these first from the cached user, then refreshes them from the server.
 * onCreateView binds the views with initHeadView, paints cached data with updateUserInfo, and
 * posts a count request (task 20) through countInfo. updateUI handles the answer: it stores the
 * new user in the cache and through UserInfoDao, then repaints. Clicks on rows go through one
 * onClick switch, and pull-to-refresh reruns countInfo with a loading dialog. Every method reads
 * the cached user from ApplicationCacheData, and its community is dereferenced unchecked, so both
 * must be set before the view is created.
 */
package com.welrora.chat.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.persistent.dao.UserInfoDao;
import com.welrora.chat.ui.add.AddMidleActivity;
import com.welrora.chat.ui.add.SearchActivity;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.welrora.chat.view.pop.HeadIconPopupWindow;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 我的主页
 *
 */

public class MineFragment extends WelroraBaseFragment implements View.OnClickListener {
	private View root;
	private TextView title;
	private Button logoutBtn;
	private SwipeRefreshLayout refreshLayout;
	private TextView userName;
	private TextView personLevel;
	private TextView communityName;
	private TextView communityAddress;
	private ImageView photo;
	private HeadIconPopupWindow mHeadIconPop;
	private View header;
	private View add;
	private View search;
	private TextView focusCount;
	private TextView scoreCount;
	private TextView myReleaseBroadcastCount;
	private TextView myReleaseCount;
	private TextView myActivtyCount;
	private TextView loveCount;
	private TextView helpCount;
	private TextView recommendFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.mine, null);
		initHeadView(root);
		// Must follow initHeadView, which binds the fields that updateUserInfo writes to; in the
		// other order the first setText throws a NullPointerException.
		updateUserInfo(ApplicationCacheData.getInstance().getCacheUserInfo());
		// First load runs without a dialog; only the pull-to-refresh path asks countInfo for one.
		countInfo(false);
		return root;
	}

	private void initHeadView(View root) {
		header = root.findViewById(R.id.header);
		search = root.findViewById(R.id.search);
		add = root.findViewById(R.id.add);
		// The search entry depends on a cache flag, while the add entry below is always shown.
		if (ApplicationCacheData.getInstance().isCanSearch()) {
			search.setVisibility(View.VISIBLE);
		} else {
			search.setVisibility(View.GONE);
		}
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), AddMidleActivity.class);
				startActivity(mIntent);
			}

		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), SearchActivity.class);
				startActivity(mIntent);
			}
		});
		title = (TextView) root.findViewById(R.id.title);
		title.setText("我的");
		logoutBtn = (Button) root.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(this);
		userName = (TextView) root.findViewById(R.id.userName);
		personLevel = (TextView) root.findViewById(R.id.personLevel);
		communityName = (TextView) root.findViewById(R.id.communityName);
		communityAddress = (TextView) root.findViewById(R.id.communityAddress);
		photo = (ImageView) root.findViewById(R.id.photo);
		photo.setOnClickListener(this);
		// These rows and the views registered below all share the one onClick, which picks the
		// action by view id.
		root.findViewById(R.id.mySettingView).setOnClickListener(this);
		root.findViewById(R.id.myfocusView).setOnClickListener(this);
		root.findViewById(R.id.myScoreView).setOnClickListener(this);
		root.findViewById(R.id.myReleaseBroadcastView).setOnClickListener(this);
		root.findViewById(R.id.myReleaseView).setOnClickListener(this);
		root.findViewById(R.id.myActivty).setOnClickListener(this);
		root.findViewById(R.id.helpView).setOnClickListener(this);
		root.findViewById(R.id.loveView).setOnClickListener(this);
		root.findViewById(R.id.recommendView).setOnClickListener(this);
		root.findViewById(R.id.scorePrizeView).setOnClickListener(this);
		root.findViewById(R.id.inviteView).setOnClickListener(this);
		focusCount = (TextView) root.findViewById(R.id.focusCount);
		scoreCount = (TextView) root.findViewById(R.id.scoreCount);
		myReleaseBroadcastCount = (TextView) root.findViewById(R.id.myReleaseBroadcastCount);
		myReleaseCount = (TextView) root.findViewById(R.id.myReleaseCount);
		myActivtyCount = (TextView) root.findViewById(R.id.myActivtyCount);

		header.setOnClickListener(this);
		refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is switched off again in updateUI for task 20, whether that answer
				// succeeds or fails.
				refreshLayout.setRefreshing(true);
				countInfo(true);
			}
		});
		// The popup is built once, with the icon the cached user has at this moment.
		mHeadIconPop = new HeadIconPopupWindow(getActivity());
		mHeadIconPop.setHeadIcon(ApplicationCacheData.getInstance().getCacheUserInfo().getIcon());
	}

	/**
	 * Counters come from the given user; name, community, address, avatar and level come from the
	 * cache. Both callers keep these the same: onCreateView passes the cached user, and updateUI
	 * stores the user in the cache before calling.
	 */
	private void updateUserInfo(final UserBo user) {
		focusCount.setText(user.getFavCount());
		scoreCount.setText(user.getScore());
		myReleaseBroadcastCount.setText(user.getPublishBroadcastAccount());
		myReleaseCount.setText(user.getPublishTopicAccount());
		myActivtyCount.setText(user.getJoinedActivityAccount());
		userName.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getName());
		// Community name and room number are joined by one space, e.g. "Garden" and "3-201" give
		// "Garden 3-201".
		communityName.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getCommunityName() + " "
				+ ApplicationCacheData.getInstance().getCacheUserInfo().getRoomNo());
		communityAddress.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLocation());
		BitmapHelper.getInstance().displayCircle(photo, ApplicationCacheData.getInstance().getCacheUserInfo().getIcon());
		// The level label is hidden, not left blank, when StringUtil.isEmpty reports the level
		// empty.
		if (!StringUtil.isEmpty(ApplicationCacheData.getInstance().getCacheUserInfo().getLevel())) {
			personLevel.setVisibility(View.VISIBLE);
			personLevel.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getLevel());
		} else {
			personLevel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onShowFrg(boolean select) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header :
				Intent contactIntent = new Intent(getActivity(), MineDetailActivity.class);
				// Hands the whole cached user to the detail screen under the key "user".
				contactIntent.putExtra("user", ApplicationCacheData.getInstance().getCacheUserInfo());
				startActivity(contactIntent);
				break;
			case R.id.photo :
				// With NO_GRAVITY and offsets 0,0 the popup sits at the top-left of the window
				// that holds title.
				mHeadIconPop.showAtLocation(title, Gravity.NO_GRAVITY, 0, 0);
				break;
			case R.id.myfocusView :
				// Started without a request code, unlike the entries below.
				getActivity().startActivity(new Intent(getActivity(), AttentionListActivity2.class));
				break;
			case R.id.myScoreView :
				// Started from the host activity, not the fragment, so any result goes to the
				// activity's onActivityResult and never to this fragment's. Every entry here uses
				// request code IntentRequstCode.settings.
				getActivity().startActivityForResult(new Intent(getActivity(), MineScoreListActivity.class), IntentRequstCode.settings);
				break;
			case R.id.mySettingView :
				getActivity().startActivityForResult(new Intent(getActivity(), SettingsActivity.class), IntentRequstCode.settings);
				break;
			case R.id.myReleaseBroadcastView :
				getActivity().startActivityForResult(new Intent(getActivity(), MineBroadcastListActivity.class), IntentRequstCode.settings);
				break;
			case R.id.myReleaseView :
				getActivity().startActivityForResult(new Intent(getActivity(), MineTopicListActivity.class), IntentRequstCode.settings);
				break;
			case R.id.myActivty :
				getActivity().startActivityForResult(new Intent(getActivity(), MineActvityListActivity.class), IntentRequstCode.settings);
				break;
			case R.id.scorePrizeView :
				getActivity().startActivityForResult(new Intent(getActivity(), PrizeListActivity.class), IntentRequstCode.settings);
				break;
			case R.id.inviteView :
				shareApp();
				break;
			default :
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Builds a plain-text share whose body puts the download URL from the cache after a newline,
	 * then lets the user pick the target app in a chooser.
	 */
	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "窝邻下载分享");
		intent.putExtra(Intent.EXTRA_TEXT, "窝邻，生活更便利，下载地址\n" + ApplicationCacheData.getInstance().getDownloadUrl());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "Share"));
	}

	/**
	 * Posts the account and community id as task 20 with this fragment as callback, so the answer
	 * reaches updateUI. Needs the fragment attached, since getActivity() is dereferenced.
	 */
	public void countInfo(boolean needLoading) {
		if (needLoading) {
			showLoadingBackDialogView(getActivity(), "加载中...");
		}
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("account", ApplicationCacheData.getInstance().getCacheUserInfo().getAccount()));
		paras.add(new BasicNameValuePair("communityId",
				"" + ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
		HttpRequestAPI
				.getInstance(getActivity().getApplicationContext())
				.httpPost(ServerUserData.class, 20,
						APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getGetCountInfo(), paras, null, this);
	}

	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		super.updateUI(taskNo, response);
		switch (taskNo) {
			case 20 :
				// Both the dialog and the spinner are stopped before the status check, so
				// whichever one the caller started ends on success and on failure alike.
				stopLoadingDialog();
				refreshLayout.setRefreshing(false);
				ServerResponse<ServerUserData> userDataServerResponse = (ServerResponse<ServerUserData>) response;
				// Calling equalsIgnoreCase on the literal keeps a null status from throwing; a
				// null status takes the error branch.
				if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {
					// Order matters: the cache must hold the new user before updateUserInfo, which
					// reads most fields from the cache, not from its argument.
					ApplicationCacheData.getInstance().setCacheUserInfo(userDataServerResponse.getData().getUser());
					UserInfoDao.getInstance().saveUserInfo(userDataServerResponse.getData().getUser());
					updateUserInfo(userDataServerResponse.getData().getUser());
				} else {
					SystemDialogUtils.showErr(getActivity(), userDataServerResponse.getErrorMessage());
				}
				break;
		}
	}
}
