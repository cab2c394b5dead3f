/*
 * A Serializable response body whose communityList holds the CommunityBo entries a search found;
 * the list stays null, not empty, until something sets it.
 */
package com.welrora.chat.persistent.bo;

import java.io.Serializable;
import java.util.List;

/**
 * Response data of the community search: the communities found.
 */
public class ServerCommunityData extends ServerUserBaseData implements Serializable {
	private static final long serialVersionUID = 3305486012781139214L;
	private List<CommunityBo> communityList;

	public List<CommunityBo> getCommunityList() {
		return communityList;
	}

	public void setCommunityList(List<CommunityBo> communityList) {
		this.communityList = communityList;
	}
}
