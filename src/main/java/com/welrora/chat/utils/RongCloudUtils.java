/*
 * Connects the chat kit with a login token and registers the user info provider only once the
 * connection succeeds; a rejected token or a connection error is only logged.
 */
package com.welrora.chat.utils;

import com.garrobex.xutils3lib.tools.UtilLog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class RongCloudUtils {

	public static void connect(String token) {
		UtilLog.d("Login connect");
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				// Nothing is retried and no new token is requested here.
				UtilLog.d("LoginActivity", "onTokenIncorrect--errorCode");
			}

			@Override
			public void onSuccess(String userid) {
				UtilLog.d("LoginActivity", "--onSuccess" + userid);
				RongCloudUserCache.getInstance().setUserProvider();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				UtilLog.d("LoginActivity", "onError--errorCode" + errorCode);
			}

		});
	}
}
