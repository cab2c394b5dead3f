package com.welrora.chat.persistent.bo;

import java.io.Serializable;

/**
 * A RongCloud chat room; roomUUID is the room id the chat is opened with.
 */
public class ChatRoomBo implements Serializable {
	private static final long serialVersionUID = 6128340172290465714L;

	private String roomUUID;

	public String getRoomUUID() {
		return roomUUID;
	}

	public void setRoomUUID(String roomUUID) {
		this.roomUUID = roomUUID;
	}
}
