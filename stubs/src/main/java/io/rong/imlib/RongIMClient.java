// Stand-in for RongCloud IMLib 2.x io.rong.imlib.RongIMClient: only the connect callback and its
// error code, which the app passes to RongIM.connect.
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
