package com.welrora.chat.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions (API 23+). The system answers a request in the activity's
 * onRequestPermissionsResult, which must hand it on to {@link #onRequestPermissionsResult}.
 */
public class RequestPermissionUtil {

	public static final int REQUEST_CODE = 10100;

	// The callback of the request in progress; the system shows one request at a time.
	private static IRequestCallBack pendingCallBack;

	public interface IRequestCallBack {
		void onPermissionGranted();
	}

	/**
	 * True when every permission is granted; below API 23 they were granted at install.
	 */
	public static boolean checkPermissions(Activity activity, String... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls back at once when everything is granted already; otherwise asks the user, and the
	 * callback runs once every permission has been granted.
	 */
	public static void requestPermission(Activity activity, IRequestCallBack callBack, String... permissions) {
		if (checkPermissions(activity, permissions)) {
			callBack.onPermissionGranted();
			return;
		}
		pendingCallBack = callBack;
		ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || pendingCallBack == null) {
			return;
		}
		IRequestCallBack callBack = pendingCallBack;
		pendingCallBack = null;
		if (grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		callBack.onPermissionGranted();
	}
}
