/*
 * Shows one community topic with its comments, and lets the user follow, report, delete or comment
 * on it. The topic arrives in the "topic" intent extra and is drawn into a list header. onCreate
 * then asks the server for a fresh detail (task 26) and the first comment page (task 21). Every
 * request passes this activity as the callback, and the replies reach updateUI keyed by task
 * number 21, 23, 24 or 26. Comment paging shares commentPageNo, commentIsLoading and
 * commentNeedRefresh across getPostCommentList, updateUI, onScroll and onActivityResult. The
 * follow and delete replies change topicBean and re-render the header, or close the screen.
 */
package com.welrora.chat.ui.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.adapter.CommentCallback;
import com.welrora.chat.ui.adapter.CommentListAdapter;
import com.welrora.chat.ui.adapter.PicGridViewAdapter;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the list's scroll listener, which drives comment paging, and as the click listener for
 * the header and bottom-bar views.
 */
public class TopicDetailActivity extends WelroraBaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Read from the intent, replaced by the server detail in reply 26 and changed in place by
	 * reply 23; every request builder reads its id.
	 */
	private LifeAroundModuleBo topicBean;
	private TextView title;

	private ListView detailList;
	/**
	 * Both views are inflated without a parent; the footer is the loading row, removed on each
	 * comment reply and added back before the next page is fetched.
	 */
	private View commentView, headerView, footerView;
	private ImageView photo;
	private TextView content, userName, userCompany, postTitle, createTime,
			personLevel;
	private NestedGridView imageList;

	/**
	 * Never assigned in this class, so the adapter receives its default 0.
	 */
	private int type;
	private View likeView, reportView, deleteView;
	private ImageView likeIcon;

	/**
	 * Backing list shared with commentListAdapter; it is cleared at page 1, appended per page, and
	 * the comment callback indexes into it directly.
	 */
	private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();

	/**
	 * Next page to request; it starts at 1 and advances only after a non-empty page arrives.
	 */
	private int commentPageNo = 1;
	private int commentPageSize = 10;
	/**
	 * Set while a comment request is in flight so that repeated onScroll events do not start a
	 * second fetch.
	 */
	private boolean commentIsLoading = false;
	/**
	 * Becomes false once a page returns fewer than commentPageSize items or none, which ends
	 * scroll paging until a reset to page 1.
	 */
	private boolean commentNeedRefresh = true;
	private CommentListAdapter commentListAdapter;
	private TextView commentNo, praiseNo;
	private TextView likeLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			topicBean = (LifeAroundModuleBo) getIntent().getSerializableExtra(
					"topic");
		} catch (Exception e) {

		}
		// Must come before initHeader, which looks up several views in this layout as well as in
		// headerView.
		setContentView(R.layout.topic_detail);
		headerView = getLayoutInflater().inflate(R.layout.topic_detail_header,
				null);
		footerView = getLayoutInflater().inflate(
				R.layout.listview_footer_loading, null);
		// initHeader and initDetailList must run before updateHeader, because the delayed render
		// writes into the views they set up.
		initHeader();
		initDetailList();
		updateHeader();

		// Both requests run without a dialog, and their replies arrive in updateUI as tasks 26 and
		// 21.
		getTopicDetail(false);
		getPostCommentList(false);
	}

	private void initHeader() {
		title = (TextView) findViewById(R.id.title);
		// The left logo works as a back button: onClick finishes the activity.
		findViewById(R.id.leftLogo).setVisibility(View.VISIBLE);
		findViewById(R.id.leftLogo).setOnClickListener(this);

		findViewById(R.id.rightLogo).setVisibility(View.GONE);

		photo = (ImageView) headerView.findViewById(R.id.photo);
		// likeIcon, likeLabel, reportView and deleteView come from the activity layout, not the
		// list header.
		likeIcon = (ImageView) findViewById(R.id.likeIcon);
		likeLabel = (TextView) findViewById(R.id.likeLabel);
		userName = (TextView) headerView.findViewById(R.id.userName);
		userCompany = (TextView) headerView.findViewById(R.id.userCompany);
		postTitle = (TextView) headerView.findViewById(R.id.postTitle);
		content = (TextView) headerView.findViewById(R.id.content);
		createTime = (TextView) headerView.findViewById(R.id.createTime);
		personLevel = (TextView) headerView.findViewById(R.id.personLevel);
		reportView = findViewById(R.id.reportView);
		deleteView = findViewById(R.id.deleteView);
		imageList = (NestedGridView) headerView.findViewById(R.id.imageList);

		findViewById(R.id.commentView).setOnClickListener(this);
		findViewById(R.id.likeView).setOnClickListener(this);
		reportView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		photo.setOnClickListener(this);
		praiseNo = (TextView) headerView.findViewById(R.id.praiseNo);
		commentNo = (TextView) headerView.findViewById(R.id.commentNo);
	}

	private void updateHeader() {
		// Posted on the title's queue with a 200 ms delay, so the render reads topicBean when it
		// runs, and with onCreate, reply 23 and reply 26 all calling this, it shows the latest
		// value; nothing changes while topicBean is null.
		title.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (topicBean != null) {
					// The owner, matched by account ignoring case, sees delete; everyone else sees
					// report.
					if (ApplicationCacheData.getInstance().getCacheUserInfo()
							.getAccount()
							.equalsIgnoreCase(
									topicBean.getCreateUser().getAccount())) {
						deleteView.setVisibility(View.VISIBLE);
						reportView.setVisibility(View.GONE);
					} else {
						deleteView.setVisibility(View.GONE);
						reportView.setVisibility(View.VISIBLE);
					}
					title.setText(topicBean.getTitle());
					userName.setText(topicBean.getCreateUser().getName());
					userCompany.setText(topicBean.getCreateUser().getRoomNo());
					postTitle.setText(topicBean.getTitle());
					content.setText(topicBean.getCommunityDesc());
					praiseNo.setText(topicBean.getFavCount());
					commentNo.setText(topicBean.getCommentCount());
					createTime.setText(StringUtil.formatDisplayTime(
							topicBean.getEntryDatetime(), ""));
					if (topicBean.getCreateUser() == null
							|| StringUtil
									.isEmpty(topicBean.getCreateUser()
											.getLevel())) {
						personLevel.setVisibility(View.GONE);
					} else {
						personLevel.setText(topicBean.getCreateUser()
								.getLevel());
						personLevel.setVisibility(View.VISIBLE);
					}
					buildHeaderImgs();
					// "Y" marks a followed topic; the label text, its colour and the icon switch
					// together.
					if ("Y".equalsIgnoreCase(topicBean.getFavStatus())) {
						likeLabel.setText("已关注");
						likeLabel.setTextColor(getResources().getColor(
								R.color.headTitleColor));
						likeIcon.setImageResource(R.drawable.tab_like_focus);
					} else {
						likeLabel.setText("关注");
						likeLabel.setTextColor(getResources().getColor(
								R.color.centerGreyTextColor));
						likeIcon.setImageResource(R.drawable.tab_like);
					}
				}
			}
		}, 200);

	}

	/**
	 * Loads the author's avatar and fills the image grid, which stays hidden when there are no
	 * images. More than two images use three columns and otherwise two: 2 images give 2 columns, 5
	 * give 3. The count is set on both the grid and the adapter, which also receives the screen
	 * width.
	 */
	private void buildHeaderImgs() {
		BitmapHelper.getInstance().display(photo,
				topicBean.getCreateUser().getIcon());
		if (topicBean.getImageBos() != null && topicBean.getImageBos().size() > 0) {
			imageList.setVisibility(View.VISIBLE);
			if (topicBean.getImageBos().size() >= 1) {
				final PicGridViewAdapter picGridViewAdapter = new PicGridViewAdapter(
						TopicDetailActivity.this, topicBean.getImageBos(),
						Utilities.getScreenwidth(TopicDetailActivity.this));
				if (topicBean.getImageBos().size() > 2) {
					imageList.setNumColumns(3);
					picGridViewAdapter
							.setColumnNo(3);
				} else {
					imageList.setNumColumns(2);
					picGridViewAdapter
							.setColumnNo(2);
				}
				imageList.setAdapter(picGridViewAdapter);
			}

		} else {
			imageList.setVisibility(View.GONE);
		}
	}

	private void initDetailList() {
		detailList = (ListView) findViewById(R.id.detailList);
		detailList.setOnScrollListener(this);
		// Header and footer are added before setAdapter, the order ListView needs on older Android
		// versions.
		detailList.addHeaderView(headerView);
		detailList.addFooterView(footerView);
		commentListAdapter = new CommentListAdapter(TopicDetailActivity.this,
				listData, type);
		// The adapter reports a tapped comment. Type 1 replies to a top-level comment and sends
		// only its id. Type 2 replies to the author of one of that comment's child replies and
		// sends the parent id plus that author's account. Any other type does nothing.
		commentListAdapter.setCommentCallback(new CommentCallback() {

			@Override
			public void onCallBack(int type, int commentsIndex,
					int replysComentIndex, String value, View root) {
				commentType = type;
				commentIndex = commentsIndex;
				childCommentIndex = replysComentIndex;
				UtilLog.d("onCallBack commentsIndex=" + commentsIndex
						+ " replysComentIndex=" + replysComentIndex);
				switch (type) {
				case 1:
					// reply to a comment
					gotoComment(""
							+ listData.get(commentsIndex).getId(),
							null,
							"回复 评论"
									+ listData.get(commentsIndex)
											.getContent());
					break;
				case 2:
					// reply to a user within a comment's replies
					gotoComment(
							""
									+ listData.get(commentsIndex)
											.getId(),
							listData.get(commentsIndex).getChildCommentList()
									.get(replysComentIndex).getCreateUser().getAccount(),
							"回复 "
									+ listData.get(commentsIndex)
											.getChildCommentList()
											.get(replysComentIndex)
											.getCreateUser().getName() + "的评论");
					break;

				default:
					break;
				}

			}
		});
		detailList.setAdapter(commentListAdapter);
	}

	/**
	 * Each extra is added only when it is non-empty, so gotoComment(null, null, null) comments on
	 * the topic itself. Request code gotoComments is matched in onActivityResult.
	 */
	private void gotoComment(String commentId, String replyUserAccount,
			String title) {
		Intent data = new Intent(this, TopicCommentActivity.class);
		// The topic id is always sent; the other extras follow the rules above.
		data.putExtra("topicId", topicBean.getId());
		if (!StringUtil.isEmpty(title)) {
			data.putExtra("title", title);
		}
		if (!StringUtil.isEmpty(commentId)) {
			data.putExtra("commentId", commentId);
		}
		if (!StringUtil.isEmpty(replyUserAccount)) {
			data.putExtra("commentUserAccount", replyUserAccount);
		}
		startActivityForResult(data, IntentRequstCode.gotoComments);
	}

	/**
	 * Sends the topic-type string and the whole topicBean, which is Serializable, as onCreate's
	 * getSerializableExtra shows. The report screen is started without a result, so nothing
	 * reloads afterwards.
	 */
	private void gotoReport() {
		Intent data = new Intent(this, ReportActivity.class);
		data.putExtra("type", CommunityTopicType.topic.toString());
		data.putExtra("item", topicBean);
		startActivity(data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo:
			GlobalIntentUtil.gotoContactDetail(
					TopicDetailActivity.this, topicBean.getCreateUser());
			break;
		case R.id.commentView:
			gotoComment(null, null, null);
			break;
		case R.id.reportView:
			gotoReport();
			break;
		case R.id.deleteView:
			// deleteTopic runs only after the user confirms; the negative button does nothing.
			SystemDialogUtils.dialog(TopicDetailActivity.this, "确定删除该贴?",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteTopic(true);

						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			break;
		case R.id.likeView:
			// Sends the opposite of the current status; topicBean itself changes only when reply
			// 23 succeeds.
			if ("Y".equalsIgnoreCase(topicBean.getFavStatus())) {
				favTopic(true, "N");
			} else {
				favTopic(true, "Y");
			}
			break;
		case R.id.leftLogo:
			finish();
			break;
		default:
			break;
		}
	}

	int commentType = 0;
	int commentIndex, childCommentIndex;

	/**
	 * Loads one comment page as task 21. At page 1 it resets paging and empties the list at once,
	 * so old comments disappear before the reply arrives.
	 */
	private void getPostCommentList(boolean needLoading) {
		commentIsLoading = true;
		if (needLoading) {
			showLoadingBackDialogView(this, "加载中...");
		}
		if (commentPageNo == 1) {
			commentNeedRefresh = true;
			listData.clear();
			commentListAdapter.notifyDataSetChanged();
		}
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("userAccount",
				ApplicationCacheData.getInstance().getCacheUserInfo()
						.getAccount()));
		param.add(new BasicNameValuePair("topicId", "" + topicBean.getId()));
		param.add(new BasicNameValuePair("pageNo", commentPageNo + ""));
		param.add(new BasicNameValuePair("pageSize", commentPageSize + ""));
		HttpRequestAPI
				.getInstance(getApplicationContext())
				.httpPost(
						ServerLifeAroundData.class,
						21,
						APIUrls.getInstance(
								ApplicationCacheData.getInstance().getUrlMode())
								.getListCommentTopic(), param, null, this);
	}

	/**
	 * Requests the current topic as task 26; the reply replaces topicBean.
	 */
	private void getTopicDetail(boolean needLoading) {
		if (needLoading) {
			showLoadingBackDialogView(this, "操作中...");
		}
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("topicId", "" + topicBean.getId()));
		HttpRequestAPI
				.getInstance(getApplicationContext())
				.httpPost(
						ServerLifeAroundData.class,
						26,
						APIUrls.getInstance(
								ApplicationCacheData.getInstance().getUrlMode())
								.getGetTopicDetail(), param, null, this);
	}

	/**
	 * status is "Y" to follow and "N" to unfollow; the reply comes back as task 23.
	 */
	private void favTopic(boolean needLoading, String status) {
		if (needLoading) {
			showLoadingBackDialogView(this, "操作中...");
		}
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("status", status));
		param.add(new BasicNameValuePair("topicId", "" + topicBean.getId()));
		HttpRequestAPI
				.getInstance(getApplicationContext())
				.httpPost(
						ServerLifeAroundData.class,
						23,
						APIUrls.getInstance(
								ApplicationCacheData.getInstance().getUrlMode())
								.getFavTopic(), param, null, this);
	}

	/**
	 * Requests deletion as task 24; a successful reply closes the screen.
	 */
	private void deleteTopic(boolean needLoading) {
		if (needLoading) {
			showLoadingBackDialogView(this, "操作中...");
		}
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("topicId", "" + topicBean.getId()));
		HttpRequestAPI
				.getInstance(getApplicationContext())
				.httpPost(
						ServerLifeAroundData.class,
						24,
						APIUrls.getInstance(
								ApplicationCacheData.getInstance().getUrlMode())
								.getDeleteTopic(), param, null, this);
	}

	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		switch (taskNo) {
		case 21:
			stopLoadingDialog();
			// The footer is removed and the loading flag cleared on every comment reply, success
			// or error, so scrolling can start the next fetch.
			detailList.removeFooterView(footerView);
			commentIsLoading = false;
			ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
			if ("success"
					.equalsIgnoreCase(userDataServerResponse.getStatus())) {
				if (userDataServerResponse.getData().getComments() != null
						&& userDataServerResponse.getData().getComments()
								.size() > 0) {
					// With pageSize 10: 7 comments are appended, paging stops and commentPageNo
					// goes to 2. 10 comments keep paging on. An empty page stops paging without
					// advancing.
					if (userDataServerResponse.getData().getComments().size() < commentPageSize) {
						commentNeedRefresh = false;
					}
					listData.addAll(userDataServerResponse.getData()
							.getComments());
					commentListAdapter.notifyDataSetChanged();
					commentPageNo++;
				} else {
					commentNeedRefresh = false;
				}
			} else {
				// commentNeedRefresh is left unchanged on error, so a later scroll can request the
				// same page again.
				SystemDialogUtils.showErr(TopicDetailActivity.this,
						userDataServerResponse.getErrorMessage());
			}
			break;
		case 23:
			stopLoadingDialog();
			if ("success".equalsIgnoreCase(response.getStatus())) {
				// Branches on the status held before this reply. "Y" becomes "N" and a count of
				// "12" becomes "11"; the reverse adds one. An empty count is left as it is.
				if ("Y".equalsIgnoreCase(topicBean.getFavStatus())) {
					Toast.makeText(TopicDetailActivity.this, "取消关注成功",
							Toast.LENGTH_SHORT).show();
					topicBean.setFavStatus("N");
					if (!StringUtil.isEmpty(topicBean.getFavCount())) {
						topicBean.setFavCount(""
								+ (Integer.parseInt(topicBean.getFavCount()) - 1));
					}
				} else {
					topicBean.setFavStatus("Y");
					if (!StringUtil.isEmpty(topicBean.getFavCount())) {
						topicBean.setFavCount(""
								+ (Integer.parseInt(topicBean.getFavCount()) + 1));
					}
					Toast.makeText(TopicDetailActivity.this, "关注成功",
							Toast.LENGTH_SHORT).show();
				}
				updateHeader();
			} else {
				SystemDialogUtils.showErr(TopicDetailActivity.this,
						response.getErrorMessage());
			}
			break;
		case 24:
			stopLoadingDialog();
			if ("success".equalsIgnoreCase(response.getStatus())) {
				Toast.makeText(TopicDetailActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				SystemDialogUtils.showErr(TopicDetailActivity.this,
						response.getErrorMessage());
			}
			break;
		case 26:
			stopLoadingDialog();
			if ("success".equalsIgnoreCase(response.getStatus())) {
				ServerResponse<ServerLifeAroundData> topicResponse = (ServerResponse<ServerLifeAroundData>) response;
				// Replaces the intent copy with the server's detail, then re-renders the header
				// from it.
				topicBean = topicResponse.getData().getDetail();
				updateHeader();
			} else {
				// If the error says the post was deleted, the dialog's button closes the screen;
				// any other error only shows a message.
				if (response.getErrorMessage()
						.contains("该帖已被删除")) {
					SystemDialogUtils.showDialogWithDefine(
							TopicDetailActivity.this, "提示", "该帖已被删除!",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();

								}
							});
				} else {
					SystemDialogUtils.showErr(TopicDetailActivity.this,
							response.getErrorMessage());
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Left empty; paging depends on onScroll alone.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// list滑动位置
		boolean islast = (firstVisibleItem > 0)
				|| (visibleItemCount >= totalItemCount - 1);
		// 判断滚动到底部
		boolean scrollEnd = false;
		if (islast) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				scrollEnd = true;
			}
		}

		if (scrollEnd && !commentIsLoading && commentNeedRefresh) {
			// Page 1 is never fetched from here; onCreate and onActivityResult request it
			// directly, so scrolling only loads page 2 and later.
			if (commentPageNo == 1) {

			} else {
				// Added again here because every task 21 reply removes it.
				detailList.addFooterView(footerView);
				getPostCommentList(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IntentRequstCode.gotoComments:
			// A saved comment resets to page 1, which clears and reloads the whole list.
			if (resultCode == RESULT_OK) {
				commentPageNo = 1;
				getPostCommentList(false);
			}
			break;
		default:
			break;
		}
	}

}
