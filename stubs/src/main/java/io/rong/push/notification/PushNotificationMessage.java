// Stand-in for RongCloud push 2.x io.rong.push.notification.PushNotificationMessage: the message a
// Rong push broadcast carries (see PushMessageReceiver for how a sender builds the intent).
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

public class PushNotificationMessage implements Parcelable {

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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(senderId);
		dest.writeString(pushContent);
		dest.writeString(targetId);
		dest.writeString(targetUserName);
		dest.writeString(conversationType == null ? null : conversationType.name());
	}

	public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
		@Override
		public PushNotificationMessage createFromParcel(Parcel source) {
			String senderId = source.readString();
			String pushContent = source.readString();
			String targetId = source.readString();
			String targetUserName = source.readString();
			String type = source.readString();
			return new PushNotificationMessage(senderId, pushContent, targetId, targetUserName,
					type == null ? null : Conversation.ConversationType.valueOf(type));
		}

		@Override
		public PushNotificationMessage[] newArray(int size) {
			return new PushNotificationMessage[size];
		}
	};
}
