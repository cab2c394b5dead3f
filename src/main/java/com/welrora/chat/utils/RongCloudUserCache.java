/*
 * Singleton that supplies user names and icons to the RongIM chat kit. setUserProvider registers a
 * provider whose lookups start a getUserInfo post for that account. When the reply reports
 * success, a UserInfo built from the user's UUID, name, community and room number is pushed into
 * RongIM's cache with refreshUserInfoCache.
 */
package com.welrora.chat.utils;

import android.net.Uri;

import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.bo.UserBo;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.UtilLog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class RongCloudUserCache {

	private static RongCloudUserCache mInstance;

	private RongCloudUserCache() {

	}

	public static RongCloudUserCache getInstance() {
		if (mInstance == null)
			mInstance = new RongCloudUserCache();
		return mInstance;
	}

	public void setUserProvider() {
		// The true flag tells RongIM to cache user info, and the asynchronous refresh in
		// getUserById is what fills that cache.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String userId) {
				UtilLog.d("getUserInfo userId=" + userId);
				return getUserById(userId);
			}

		}, true);
	}

	// Loads the user asynchronously and refreshes the RongIM cache; always returns null.
	public UserInfo getUserById(String userId) {
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();

		// The id that RongIM asks about is sent as the account parameter, under task number 3.
		paras.add(new BasicNameValuePair("account", userId));

		HttpRequestAPI.getInstance(WelroraApplication.getInstance().getApplicationContext())
				.httpPost(ServerUserData.class, 3,
						APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode())
								.getGetUserInfo(), paras, null,
						new ServerCallBack() {

							@Override
							public void updateUI(int taskNo,
									ServerResponse<?> response) {
								// Unchecked cast; the ServerUserData class passed to httpPost is
								// what the response carries.
								ServerResponse<ServerUserData> userDataServerResponse = (ServerResponse<ServerUserData>) response;
								UtilLog.d("getUserInfo=============="
										+ userDataServerResponse.getResult());
								if (ServerStatusTypes.success
										.equalsIgnoreCase(userDataServerResponse.getStatus())) {
									UserBo userBo = userDataServerResponse.getData().getUser();
									// The id is the UUID as text, and the name joins name,
									// community and room, e.g. Ann, Oak and 302 give Ann(Oak 302).
									UserInfo user = new UserInfo(""
											+ userBo.getUserUUID(), userBo
											.getName()
											+ "("
											+ userBo.getCommunity()
													.getCommunityName()
											+ " " + userBo.getRoomNo()
											+ ")", Uri.parse(userBo
											.getIcon()));
									RongIM.getInstance()
											.refreshUserInfoCache(user);
								}
							}
						});

		return null;
	}

	public void initRefrshUserInfo() {
	}
}
