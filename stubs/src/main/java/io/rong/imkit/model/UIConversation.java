// Stand-in for RongCloud IMKit 2.x io.rong.imkit.model.UIConversation: a row of the conversation
// list, handed to ConversationListBehaviorListener.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {

	private Conversation.ConversationType conversationType;
	private String targetId;
	private String title;

	public UIConversation(Conversation.ConversationType conversationType, String targetId, String title) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.title = title;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getConversationTargetId() {
		return targetId;
	}

	/** The name shown in the row. */
	public String getUIConversationTitle() {
		return title;
	}
}
