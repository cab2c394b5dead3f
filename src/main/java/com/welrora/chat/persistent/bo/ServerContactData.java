/*
 * Serializable holder for contact results: three lists of users plus a list of community-period
 * strings, stored and returned as given. It shares the empty ServerUserBaseData supertype with
 * ServerUserData.
 */
package com.welrora.chat.persistent.bo;

import java.io.Serializable;
import java.util.List;

/**
 * The base class is not Serializable, so deserialization runs its implicit no-argument
 * constructor; it declares no fields, so nothing is lost.
 */
public class ServerContactData extends ServerUserBaseData implements Serializable {
	private static final long serialVersionUID = -6887619638823884851L;
	/**
	 * Each list may be null when it was never set, and callers get the stored list rather than a
	 * copy.
	 */
	private List<UserBo> users;
	private List<UserBo> listData;
	private List<String> communityPeriods;
	private List<UserBo> wuye;
	
	public List<UserBo> getUsers() {
		return users;
	}
	
	public void setUsers(List<UserBo> users) {
		this.users = users;
	}
	
	public List<UserBo> getListData() {
		return listData;
	}
	
	public void setListData(List<UserBo> listData) {
		this.listData = listData;
	}

	public List<String> getCommunityPeriods() {
		return communityPeriods;
	}

	public void setCommunityPeriods(List<String> communityPeriods) {
		this.communityPeriods = communityPeriods;
	}

	public List<UserBo> getWuye() {
		return wuye;
	}

	public void setWuye(List<UserBo> wuye) {
		this.wuye = wuye;
	}
	
}
