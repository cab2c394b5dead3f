/*
 * Serves both as a Gson target and as an xUtils table row: each field marked @Column maps to a
 * column of user_info, and the rest are kept in memory only. userId is the primary key with
 * autoGen false, so the caller has to set it before saving. UserInfoDao deletes every row before
 * it saves, so the table holds a single user. The JSON columns are written by UserBo.getUser() and
 * read back by UserInfoDao with Gson.
 */
package com.welrora.chat.persistent.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The user as the server sends it (Gson fills it) and as UserInfoDao stores it. Only the
 * stored copy made by UserBo.getUser() fills communityDesc and defaultRoomJson, with the JSON of
 * the community and of the default chat room; userId keeps the server id there and is the row key.
 */
@Table(name = "user_info")
public class User implements Serializable {
	/**
	 * Fixed so that serialized copies still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 4326817690912736021L;

	private String id;
	/**
	 * A manual key: nothing generates it, so a null userId leaves the row without a usable key,
	 * and a second save with the same value would clash if the table were not cleared first.
	 */
	@Column(name = "userId", isId = true, autoGen = false)
	private String userId;
	@Column(name = "userUUID")
	private String userUUID;
	@Column(name = "account")
	private String account;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	@Column(name = "type")
	private String type;
	@Column(name = "roomNo")
	private String roomNo;
	@Column(name = "remoteToken")
	private String remoteToken;
	@Column(name = "level")
	private String level;
	@Column(name = "userSex")
	private String userSex;
	@Column(name = "buildSize")
	private String buildSize;
	@Column(name = "communityPeriod")
	private String communityPeriod;
	@Column(name = "orderField")
	private String orderField;
	/**
	 * Holds JSON text, not an object; UserInfoDao parses it into a CommunityBo, so the text must
	 * keep that class's field names.
	 */
	@Column(name = "communityDesc")
	private String communityDesc;
	/**
	 * JSON of the default ChatRoomBo, parsed back by UserInfoDao in the same way; a null here
	 * gives a null default room.
	 */
	@Column(name = "defaultRoomJson")
	private String defaultRoomJson;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserUUID() {
		return userUUID;
	}

	public void setUserUUID(String userUUID) {
		this.userUUID = userUUID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getRemoteToken() {
		return remoteToken;
	}

	public void setRemoteToken(String remoteToken) {
		this.remoteToken = remoteToken;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getBuildSize() {
		return buildSize;
	}

	public void setBuildSize(String buildSize) {
		this.buildSize = buildSize;
	}

	public String getCommunityPeriod() {
		return communityPeriod;
	}

	public void setCommunityPeriod(String communityPeriod) {
		this.communityPeriod = communityPeriod;
	}

	public String getOrderField() {
		return orderField;
	}

	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}

	public String getCommunityDesc() {
		return communityDesc;
	}

	public void setCommunityDesc(String communityDesc) {
		this.communityDesc = communityDesc;
	}

	public String getDefaultRoomJson() {
		return defaultRoomJson;
	}

	public void setDefaultRoomJson(String defaultRoomJson) {
		this.defaultRoomJson = defaultRoomJson;
	}
}
