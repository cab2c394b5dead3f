/*
 * Builds the message tab: a header with search and add buttons, plus an embedded IM conversation
 * list whose URI sets which conversation types are shown aggregated. It also registers IM
 * listeners so that tapping a user's avatar, in the list or inside a conversation, posts that
 * user's account to the user-info endpoint. On a success reply it opens the contact detail screen.
 * When the IM client has no instance yet, it connects using the cached user's remote token.
 */
package com.welrora.chat.ui.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.add.AddMidleActivity;
import com.welrora.chat.ui.add.SearchActivity;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.RongCloudUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.UtilLog;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MessageFragment extends WelroraBaseFragment {

	private View search;
	private View add;
	private ConversationListFragment conversationListFragment;
	private TextView title;
	private SharedPreferences sp;
	private View root;
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.message, null);
		initHeadView(root);
		initConversationList();
		// Connecting here relies on the cached user info already holding a remote token; when an
		// IM instance exists the connection is left as it is.
		if(RongIM.getInstance()==null){
			RongCloudUtils.connect(ApplicationCacheData.getInstance().getCacheUserInfo().getRemoteToken());
		}
		return root;
	}
	
	private Conversation.ConversationType[] mConversationsTypes = null;

	private void initConversationList() {
		// Both listeners are set through static calls, so they are not tied to this fragment and
		// are set again each time the view is created; the returned boolean tells the kit whether
		// the event was consumed.
		RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
			@Override
			public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
				getUserById(targetId);
				return true;
			}

			@Override
			public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
				getUserById(targetId);
				return true;
			}
			@Override
			public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
				return false;
			}

			@Override
			public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
				return false;
			}
		});

		// Avatar taps inside an open conversation trigger the same server lookup as taps in the
		// list.
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				getUserById(userInfo.getUserId());
				return false;
			}

			@Override
			public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				getUserById(userInfo.getUserId());
				return false;
			}

			@Override
			public boolean onMessageClick(Context context, View view, Message message) {
				return false;
			}

			@Override
			public boolean onMessageLinkClick(Context context, String s) {
				return false;
			}

			@Override
			public boolean onMessageLongClick(Context context, View view, Message message) {
				return false;
			}
		});


		// The list fragment instance is reused if this runs again, and after a recreation the one
		// that the fragment manager has brought back is taken; only a new one is added.
		if (conversationListFragment ==null){
			conversationListFragment = (ConversationListFragment) getFragmentManager().findFragmentById(R.id.sessionDetails);
		}
		if (conversationListFragment ==null){
			conversationListFragment =new  ConversationListFragment();
		}

		Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
				.appendQueryParameter(Conversation.ConversationType.CHATROOM.getName(), "true")//聊天室
				.build();
		// The URI is set before the fragment is added, so the list is built with these settings.
		conversationListFragment.setUri(uri);

		// A fragment found by id is already attached, so adding it again is skipped; only a newly
		// created one goes through a transaction.
		if (!conversationListFragment.isAdded()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.sessionDetails, conversationListFragment);
			transaction.commit();
		}
	}
	
	
	/**
	 * The lookup is asynchronous: the request is posted with task number 3, and the callback opens
	 * the contact detail for the returned user only when the status equals "success" ignoring
	 * case; any other status does nothing.
	 */
	public UserInfo getUserById(String userId){
		UtilLog.d("getUserById userId="+userId);
		ArrayList<BasicNameValuePair> paras=new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("account", userId));
		HttpRequestAPI.getInstance(WelroraApplication.getInstance().getApplicationContext()).httpPost(ServerUserData.class,
				3,
				APIUrls.getInstance(ApplicationCacheData.getInstance()
						.getUrlMode()).getGetUserInfo(), paras, null,new ServerCallBack() {

					@Override
					public void updateUI(int taskNo,
							ServerResponse<?> response) {
						// The raw response is cast to the user-data type requested with
						// ServerUserData.class in the post call.
						ServerResponse<ServerUserData> userDataServerResponse=(ServerResponse<ServerUserData>) response;
						if("success".equalsIgnoreCase(userDataServerResponse.getStatus())){
							UserBo userBo=userDataServerResponse.getData().getUser();
							GlobalIntentUtil.gotoContactDetail(getActivity(), userBo);
						}
						
					}
			
		});
		
		return null;
	}

	private void initHeadView(View root) {
		title =(TextView)root.findViewById(R.id.title);
		title.setText("\u7a9d\u90bb");
		search = root.findViewById(R.id.search);
		add = root.findViewById(R.id.add);
		// The search button depends on a cached flag, while the add button is always shown.
		if(ApplicationCacheData.getInstance().isCanSearch()){
			search.setVisibility(View.VISIBLE);
		}else{
			search.setVisibility(View.GONE);
		}
		add.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent mIntent = new Intent(getActivity(), SearchActivity.class);
				 startActivity(mIntent);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent mIntent = new Intent(getActivity(), AddMidleActivity.class);
				 startActivity(mIntent);
			}
		});
	}

	@Override
	protected void onShowFrg(boolean select) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
