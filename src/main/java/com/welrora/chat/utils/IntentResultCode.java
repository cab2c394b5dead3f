/*
 * Result code a launched activity sets to report success to its caller.
 */
package com.welrora.chat.utils;

public interface IntentResultCode {

	// 返回成功的标志
	public static final int resultOK = 1000;
}
