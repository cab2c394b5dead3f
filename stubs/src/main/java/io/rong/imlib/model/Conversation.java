// Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.Conversation: a conversation's type, target
// id and title, and the conversation types the app names.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, GROUP, CHATROOM;

		/** The lower-case name used in rong:// URIs, e.g. "private", "chatroom". */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;

	public static Conversation obtain(ConversationType type, String targetId, String title) {
		Conversation conversation = new Conversation();
		conversation.conversationType = type;
		conversation.targetId = targetId;
		conversation.conversationTitle = title;
		return conversation;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}
}
