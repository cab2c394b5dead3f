/*
 * Single-method callback that receives the user a conversation should be started with.
 */
package com.welrora.chat.utils;

import com.welrora.chat.persistent.bo.UserBo;

public interface AdapterCallBack {
	public void startConversation(UserBo user);
}
