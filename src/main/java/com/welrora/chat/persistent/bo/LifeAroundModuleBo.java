/*
 * Serializable bean holding one item of several kinds: a post or comment, a community or nearby
 * place, an activity with sign-ins, a prize, a score level, or an alert. Almost every value is a
 * String, counts and coordinates included. Nested lists of this same class carry replies and
 * process steps. Accessors only read or write their own field, with no checks or conversion. No
 * field is required, and any may be null until its setter is called.
 */
package com.welrora.chat.persistent.bo;

import java.io.Serializable;
import java.util.List;

public class LifeAroundModuleBo implements Serializable {

	/**
	 * With the id fixed, instances written by this class can still be read back after compatible
	 * changes such as added fields, provided this value stays the same.
	 */
	private static final long serialVersionUID = -3232485707685806303L;
	
	/**
	 * Counts, distance and coordinates are all text, so any arithmetic or sorting on them has to
	 * parse first and cope with null or non-numeric values.
	 */
	private String content;
	private String location;
	/**
	 * lng and lnt are separate fields with separate accessors; writing one leaves the other
	 * unchanged.
	 */
	private String lng;
	private String liked;
	private String communityDesc;
	private String id;	
	private String name;
	private String decs;
	private String address;
	private String lnt;
	private String lat;
	private String entryDatetime;
	private String type;
	private String communityId;	
	private String distance;	
	private String joined;	
	/**
	 * messageStatus, curStatus, status, signStatus, favStatus and the lifearound status each have
	 * their own field; none is derived from another.
	 */
	private String messageStatus;
	
	/**
	 * alertTitle, alertType, alertMessage and alertScope belong together for alert items and sit
	 * in different places in the class.
	 */
	private String alertTitle;

	public String getAlertTitle() {
		return alertTitle;
	}

	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	private String alertType;
	



	/**
	 * Java serialization follows these references, so when room, community or createUser is
	 * non-null, its class must also be Serializable or writing this object fails.
	 */
	private ChatRoomBo room;
	
	/**
	 * communityX is plain text kept apart from the community object; getCommunityX hands it back
	 * typed as Object, so callers must cast it to use it as a String.
	 */
	private String communityX;
	
	private CommunityBo community;
	
	private UserBo createUser;
	
	private String createUserX;
	

	/**
	 * The element type is left open, unlike imageBos, which holds ImageBo; nothing here checks
	 * what the list contains.
	 */
	private List<?> imageBosX;
	
	private String tag;
	private String title;
	private String favCount;
	private String commentCount;
	/* sign module */
	private String signCount;
	private String signStatus;
	
	private List<ImageBo> imageBos;
	/**
	 * Both lists nest this same class, so a reply tree or a step list can go to any depth; code
	 * that walks them recursively has to allow a null list at every level.
	 */
	private List<LifeAroundModuleBo> childCommentList;
	private List<LifeAroundModuleBo> processBoList;
	
	
	private UserBo replyUser;
	
	private String favStatus;
	private String detailInfo;
	
	private String curStatus;
	
	//prize
	private String score;
	/**
	 * A prize is itself an instance of this class, read through its score, level, stepDesc and
	 * status fields.
	 */
	private LifeAroundModuleBo prize;
	private String stepDesc;
	private String status;
	private String prizeId;
	/**
	 * The underscore name is kept in both the field and its accessors, getProcess_desc and
	 * setProcess_desc.
	 */
	private String process_desc;
	

	public String getProcess_desc() {
		return process_desc;
	}

	public void setProcess_desc(String process_desc) {
		this.process_desc = process_desc;
	}

	
	public ScoreRoleBo getRule() {
		return rule;
	}

	public void setRule(ScoreRoleBo rule) {
		this.rule = rule;
	}
	/**
	 * Score rule object for this item; it is null unless setRule has been called.
	 */
	private ScoreRoleBo rule;
	private String levelDesc;
	private String level;
	private String imgUrl;
	
	private String updateDesc;
	
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevelDesc() {
		return levelDesc;
	}

	public void setLevelDesc(String levelDesc) {
		this.levelDesc = levelDesc;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Join count as text, separate from the joined flag.
	 */
	private String joinCount;
	
	
	public String getContent() {
		return content;
	}	
	public void setContent(String content) {
		this.content = content;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	
	public String getLiked() {
		return liked;
	}
	public void setLiked(String liked) {
		this.liked = liked;
	}
	public String getCommunityDesc() {
		return communityDesc;
	}
	public void setCommunityDesc(String communityDesc) {
		this.communityDesc = communityDesc;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDecs() {
		return decs;
	}
	public void setDecs(String decs) {
		this.decs = decs;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLnt() {
		return lnt;
	}
	public void setLnt(String lnt) {
		this.lnt = lnt;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getEntryDatetime() {
		return entryDatetime;
	}
	public void setEntryDatetime(String entryDatetime) {
		this.entryDatetime = entryDatetime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCommunityId() {
		return communityId;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	
	public CommunityBo getCommunity() {
		return community;
	}
	public void setCommunity(CommunityBo community) {
		this.community = community;
	}
	public UserBo getCreateUser() {
		return createUser;
	}
	public void setCreateUser(UserBo createUser) {
		this.createUser = createUser;
	}
	/**
	 * List getters return the stored list itself, not a copy, so a caller that changes it changes
	 * this object's list.
	 */
	public List<ImageBo> getImageBos() {
		return imageBos;
	}
	/**
	 * List setters keep the caller's list as given, so later changes the caller makes through its
	 * own reference show up here.
	 */
	public void setImageBos(List<ImageBo> imageBos) {
		this.imageBos = imageBos;
	}

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFavCount() {
		return favCount;
	}
	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public List<LifeAroundModuleBo> getChildCommentList() {
		return childCommentList;
	}
	public void setChildCommentList(List<LifeAroundModuleBo> childCommentList) {
		this.childCommentList = childCommentList;
	}
	public UserBo getReplyUser() {
		return replyUser;
	}
	public void setReplyUser(UserBo replyUser) {
		this.replyUser = replyUser;
	}
	public String getFavStatus() {
		return favStatus;
	}
	public void setFavStatus(String favStatus) {
		this.favStatus = favStatus;
	}
	public String getJoined() {
		return joined;
	}
	/**
	 * Both SetJoined and setJoined write the same joined field, so a value stored through either
	 * one is what getJoined returns.
	 */
	public void SetJoined(String joined) {
		this.joined = joined;
	}
	public String getJoinCount() {
		return joinCount;
	}
	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}
	public ChatRoomBo getRoom() {
		return room;
	}
	public void setRoom(ChatRoomBo room) {
		this.room = room;
	}
	public void setJoined(String joined) {
		this.joined = joined;
	}
	public List<LifeAroundModuleBo> getProcessBoList() {
		return processBoList;
	}
	public void setProcessBoList(List<LifeAroundModuleBo> processBoList) {
		this.processBoList = processBoList;
	}
	public String getUpdateDesc() {
		return updateDesc;
	}
	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
	public String getCurStatus() {
		return curStatus;
	}
	public void setCurStatus(String curStatus) {
		this.curStatus = curStatus;
	}
	/**
	 * Returns the String field widened to Object.
	 */
	public Object getCommunityX() {
		return communityX;
	}
	public void setCommunityX(String communityX) {
		this.communityX = communityX;
	}
	public String getCreateUserX() {
		return createUserX;
	}
	public void setCreateUserX(String createUserX) {
		this.createUserX = createUserX;
	}
	public String getDetailInfo() {
		return detailInfo;
	}
	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}
	public List<?> getImageBosX() {
		return imageBosX;
	}
	public void setImageBosX(List<?> imageBosX) {
		this.imageBosX = imageBosX;
	}
	public String getStepDesc() {
		return stepDesc;
	}
	public void setStepDesc(String stepDesc) {
		this.stepDesc = stepDesc;
	}
	
	public String getPrizeId() {
		return prizeId;
	}
	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public LifeAroundModuleBo getPrize() {
		return prize;
	}
	public void setPrize(LifeAroundModuleBo prize) {
		this.prize = prize;
	}
	
    /**
     * account is read and written only through getAccount and setAccount.
     */
    private String account;	

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	

    
    /*for lifearound*/
	public String getLifearoundName() {
		return lifearoundName;
	}
	public void setLifearoundName(String lifearoundName) {
		this.lifearoundName = lifearoundName;
	}
	public String getLifearoundType() {
		return lifearoundType;
	}
	public void setLifearoundType(String lifearoundType) {
		this.lifearoundType = lifearoundType;
	}
	public String getLifearoundImgUrl() {
		return lifearoundImgUrl;
	}
	public void setLifearoundImgUrl(String lifearoundImgUrl) {
		this.lifearoundImgUrl = lifearoundImgUrl;
	}
	public String getLifearoundStatus() {
		return lifearoundStatus;
	}
	public void setLifearoundStatus(String lifearoundStatus) {
		this.lifearoundStatus = lifearoundStatus;
	}
	public String getGroupNumber() {
		return groupNumber;
	}
	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}
	public String getLifearoundPhone() {
		return lifearoundPhone;
	}
	public void setLifearoundPhone(String lifearoundPhone) {
		this.lifearoundPhone = lifearoundPhone;
	}



	/**
	 * Fields read by the lifearound accessors above; they are held apart from the general name,
	 * type, imgUrl and status fields.
	 */
	private String lifearoundName;
	private String lifearoundType;
	private String lifearoundImgUrl;
	private String lifearoundStatus;
	private String groupNumber;
	private String lifearoundPhone;	
	/*for lifearound end*/
	
	
	 
	 
	
	public String getSignCount() {
		return signCount;
	}
	public void setSignCount(String signCount) {
		this.signCount = signCount;
	}
	public String getSignStatus() {
		return signStatus;
	}
	public void setSignStatus(String signStatus) {
		this.signStatus = signStatus;
	}

    //alert
	private String alertMessage;

	public String getAlertMessage() {
		return alertMessage;
	}
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
	public String getAlertScope() {
		return alertScope;
	}
	public void setAlertScope(String alertScope) {
		this.alertScope = alertScope;
	}

	/**
	 * Scope text for alert items; this class does not interpret it.
	 */
	private String alertScope;
	
	
	public String getMessageStatus() {
		return messageStatus;
	}
	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

}
