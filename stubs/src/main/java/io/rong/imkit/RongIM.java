// Stand-in for RongCloud IMKit 2.x io.rong.imkit.RongIM: the chat and sign-in entry point.
// connect() accepts any non-empty token (the one the HomeChat server issued) and answers on the
// main looper with the token as the user id. Conversations opened through startPrivateChat /
// startChatRoomChat are recorded in a process-wide list (getOpenedConversations(), newest first),
// which ConversationListFragment shows. The static members below the "stand-in" line serve the
// stand-in's own fragments and push receiver.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

		boolean onConversationClick(Context context, View view, UIConversation uiConversation);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	private static RongIM sInstance;

	private static UserInfoProvider sUserInfoProvider;
	private static boolean sCacheUserInfo;
	private static ConversationListBehaviorListener sConversationListBehaviorListener;
	private static ConversationBehaviorListener sConversationBehaviorListener;

	private static final List<Conversation> sConversations = new ArrayList<Conversation>();
	private static final Map<String, UserInfo> sUserCache = new HashMap<String, UserInfo>();
	// Ids the provider answered null for: not asked again until refreshUserInfoCache brings them.
	private static final Set<String> sWaitingUsers = new HashSet<String>();
	private static final List<Runnable> sObservers = new ArrayList<Runnable>();

	private RongIM() {
	}

	/** Null until init or connect has been called. */
	public static RongIM getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		if (sInstance == null)
			sInstance = new RongIM();
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		if (sInstance == null)
			sInstance = new RongIM();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onTokenIncorrect();
				} else {
					callback.onSuccess(token);
				}
			}
		});
	}

	/** The stand-in holds no connection open, so there is nothing to close. */
	public void disconnect(boolean isReceivePush) {
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
		sCacheUserInfo = isCacheUserInfo;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		sUserCache.put(userInfo.getUserId(), userInfo);
		sWaitingUsers.remove(userInfo.getUserId());
		notifyObservers();
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		sConversationListBehaviorListener = listener;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sConversationBehaviorListener = listener;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		openConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startChatRoomChat(Context context, String chatRoomId, boolean createIfNotExist) {
		openConversation(context, Conversation.ConversationType.CHATROOM, chatRoomId, chatRoomId);
	}

	// ---- stand-in: used by io.rong.imkit.fragment and io.rong.push.notification ----

	/**
	 * Records the conversation (moved to the top if it was already there) and opens the app's
	 * conversation screen with ACTION_VIEW on
	 * rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=…&amp;title=….
	 */
	public static void openConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		for (int i = 0; i < sConversations.size(); i++) {
			Conversation c = sConversations.get(i);
			if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
				sConversations.remove(i);
				break;
			}
		}
		sConversations.add(0, Conversation.obtain(type, targetId, title));
		notifyObservers();

		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The conversations opened in this process, newest first. */
	public static List<Conversation> getOpenedConversations() {
		return sConversations;
	}

	/**
	 * The cached user, else what the provider answers (cached when the provider was set with
	 * caching on). Null when unknown; an id the provider answered null for is asked once only.
	 */
	public static UserInfo getUserInfo(String userId) {
		UserInfo userInfo = sUserCache.get(userId);
		if (userInfo != null || sUserInfoProvider == null || sWaitingUsers.contains(userId))
			return userInfo;
		userInfo = sUserInfoProvider.getUserInfo(userId);
		if (userInfo == null)
			sWaitingUsers.add(userId);
		else if (sCacheUserInfo)
			sUserCache.put(userId, userInfo);
		return userInfo;
	}

	public static ConversationListBehaviorListener getConversationListBehaviorListener() {
		return sConversationListBehaviorListener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return sConversationBehaviorListener;
	}

	/** Run (on the calling thread) whenever a conversation is opened or a user is refreshed. */
	public static void addObserver(Runnable observer) {
		sObservers.add(observer);
	}

	public static void removeObserver(Runnable observer) {
		sObservers.remove(observer);
	}

	private static void notifyObservers() {
		for (Runnable observer : new ArrayList<Runnable>(sObservers))
			observer.run();
	}
}
