package com.welrora.chat.persistent.bo;

/**
 * An entry of the "add" menu: the label shown and the CommunityTopicType name (or "response")
 * it opens.
 */
public class AddMenuBo {

	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
