package com.quavoto.sso.sp;

import java.io.Serializable;

/**
 * The signed-in user, kept in the session.
 */
public class UserInfo implements Serializable {

	/**
	 * Null until setUserId is called.
	 */
	private String userId;

	public UserInfo() {
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
