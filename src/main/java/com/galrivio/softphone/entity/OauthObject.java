package com.galrivio.softphone.entity;

/**
 * Identity returned by the last OAuth step (Util.subUserID): the user id, the access token and
 * its secret. Field names follow the keys of that answer.
 */
public class OauthObject {
	private String UserID;
	private String Token;
	private String Accesssecret;

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getAccesssecret() {
		return Accesssecret;
	}

	public void setAccesssecret(String accesssecret) {
		Accesssecret = accesssecret;
	}
}
