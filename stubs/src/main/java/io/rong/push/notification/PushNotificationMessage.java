// Stand-in for RongCloud push 2.x io.rong.push.notification.PushNotificationMessage: the message a
// Rong push broadcast carries (see PushMessageReceiver for how a sender builds the intent).
package io.rong.push.notification;

import io.rong.imlib.model.Conversation;

public class PushNotificationMessage {

	private String senderId;
	private String pushContent;
	private String targetId;
	private String targetUserName;
	private Conversation.ConversationType conversationType;

	public PushNotificationMessage(String senderId, String pushContent, String targetId,
			String targetUserName, Conversation.ConversationType conversationType) {
		this.senderId = senderId;
		this.pushContent = pushContent;
		this.targetId = targetId;
		this.targetUserName = targetUserName;
		this.conversationType = conversationType;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getPushContent() {
		return pushContent;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTargetUserName() {
		return targetUserName;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}
}
