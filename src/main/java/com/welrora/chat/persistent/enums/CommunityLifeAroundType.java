package com.welrora.chat.persistent.enums;

/**
 * How a life-around list is shown: entries published by users, entries on the map, or the
 * entries the user follows.
 */
public enum CommunityLifeAroundType {
	user, map, focus
}
