/*
 * Serializable pair of a session id and the user it belongs to, with plain accessors.
 */
package com.welrora.chat.persistent.bo;

import java.io.Serializable;

public class ServerUserData extends ServerUserBaseData implements Serializable {
	private static final long serialVersionUID = 1490928258097914225L;
	/**
	 * The session id is kept as opaque text and not checked here.
	 */
	private String sessionId;
	private UserBo user;
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public UserBo getUser() {
		return user;
	}
	public void setUser(UserBo user) {
		this.user = user;
	}
}
