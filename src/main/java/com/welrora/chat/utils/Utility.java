/*
 * Two context helpers: converting density-independent pixels to whole screen pixels, and reading
 * one string from the application's manifest meta-data.
 */
package com.welrora.chat.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utility {

	// dp 转 px
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.0 + 0.5, cast to 15; 3 dp gives 4.5 + 0.5, cast to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data（如百度推送的 api_key）；没有时返回 null。
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
