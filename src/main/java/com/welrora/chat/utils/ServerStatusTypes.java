/*
 * Status text that marks a successful server reply; callers compare it ignoring case.
 */
package com.welrora.chat.utils;

public interface ServerStatusTypes {
	public static final String success = "success";

}
