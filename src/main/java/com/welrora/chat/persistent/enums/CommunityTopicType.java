package com.welrora.chat.persistent.enums;

/**
 * Kinds of community content. The constant names are the "type" values the server uses, so
 * toString() must stay the plain name.
 */
public enum CommunityTopicType {
	topic, broadcast, activity, lifeAround, chatGroup, scan
}
