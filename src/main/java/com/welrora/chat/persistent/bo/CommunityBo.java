package com.welrora.chat.persistent.bo;

import java.io.Serializable;

/**
 * A community (residential estate). Coordinates are kept as text and parsed by the map code;
 * uid is the Baidu POI uid of the place picked on the map.
 */
public class CommunityBo implements Serializable {
	private static final long serialVersionUID = 2771391624584926352L;

	private String id;
	private String communityName;
	private String location;
	private String lat;
	private String lng;
	private String uid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
