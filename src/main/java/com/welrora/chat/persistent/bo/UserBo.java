/*
 * Extends User with a community object, a default chat room, activity counters and favourite and
 * sign status. getUser flattens it into a new plain User: it copies the inherited fields across
 * and turns the community and default room into JSON text with Gson. The counters and status
 * fields here are not copied into that User.
 */
package com.welrora.chat.persistent.bo;

import com.google.gson.Gson;
import com.welrora.chat.persistent.dto.User;

import java.io.Serializable;

public class UserBo extends User implements Serializable {
	private static final long serialVersionUID = -1383250689931629758L;
	
	private CommunityBo community;
	
	
	public CommunityBo getCommunity() {
		return community;
	}

	public void setCommunity(CommunityBo community) {
		this.community = community;
	}

	/**
	 * Builds a fresh User field by field instead of returning this object, so a field later added
	 * to User is carried over only if a line for it is added here.
	 */
	public User getUser(){
		
		Gson gson=new Gson();	
		
		
		// Gson turns a null community into the text null, so a user without a community gets a
		// four-character string rather than a Java null.
		String communityDesc=gson.toJson(this.getCommunity());
		
		User user=new User();
		user.setCommunityDesc(communityDesc);
		// UserBo does not override these getters, so the calls through super and through this
		// reach the same inherited methods.
		user.setType(super.getType());
		user.setIcon(this.getIcon());
		user.setAccount(super.getAccount());
		user.setRoomNo(super.getRoomNo());
		user.setRemoteToken(this.getRemoteToken());
		user.setName(super.getName());
		// Concatenating with an empty string turns the id into text, for example 42 becomes "42";
		// a null object id would become "null".
		user.setUserId(this.getId()+"");
		user.setBuildSize(this.getBuildSize());
		user.setLevel(this.getLevel());
		user.setCommunityPeriod(this.getCommunityPeriod());
		user.setUserSex(this.getUserSex());
		user.setUserUUID(this.getUserUUID());
		user.setOrderField(this.getOrderField());
		// The default room goes through the same conversion, including the text null when it is
		// unset.
		String defaultRoomJson=gson.toJson(this.getDefaultCommunityRoom());
		user.setDefaultRoomJson(defaultRoomJson);
		
		
		return user;
	}
	
	/**
	 * Counters are held as text and are not copied by getUser.
	 */
	private String score;
	private String joinedActivityAccount;

	private String favTopicCount;
	private String favLifeCount;
	private String publishTopicAccount;
	private String publishBroadcastAccount;
	
	
	private ChatRoomBo defaultCommunityRoom;
	
	
	public String getFavTopicCount() {
		return favTopicCount;
	}

	public void setFavTopicCount(String favTopicCount) {
		this.favTopicCount = favTopicCount;
	}

	public String getFavLifeCount() {
		return favLifeCount;
	}

	public void setFavLifeCount(String favLifeCount) {
		this.favLifeCount = favLifeCount;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getJoinedActivityAccount() {
		return joinedActivityAccount;
	}

	public void setJoinedActivityAccount(String joinedActivityAccount) {
		this.joinedActivityAccount = joinedActivityAccount;
	}

	public String getPublishTopicAccount() {
		return publishTopicAccount;
	}

	public void setPublishTopicAccount(String publishTopicAccount) {
		this.publishTopicAccount = publishTopicAccount;
	}

	public String getPublishBroadcastAccount() {
		return publishBroadcastAccount;
	}

	public void setPublishBroadcastAccount(String publishBroadcastAccount) {
		this.publishBroadcastAccount = publishBroadcastAccount;
	}

	public ChatRoomBo getDefaultCommunityRoom() {
		return defaultCommunityRoom;
	}

	public void setDefaultCommunityRoom(ChatRoomBo defaultCommunityRoom) {
		this.defaultCommunityRoom = defaultCommunityRoom;
	}
	
	
	/**
	 * favStatus, favCount and signStatus belong only to this subclass and, like the counters, are
	 * left out of getUser.
	 */
	private String favStatus;
	private String favCount;
	private String signStatus;

	public String getFavStatus() {
		return favStatus;
	}

	public void setFavStatus(String favStatus) {
		this.favStatus = favStatus;
	}

	public String getFavCount() {
		return favCount;
	}

	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}

	public String getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(String signStatus) {
		this.signStatus = signStatus;
	}
	
	
}
