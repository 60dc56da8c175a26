package com.galrivio.softphone.util;

/**
 * Result of an OAuth login chain (OauthUtil, DealerOauthUtil).
 */
public interface IOauthUtil {

	/**
	 * @param msg the dealer id for DealerOauthUtil, null for OauthUtil
	 */
	void loginSuccess(String msg);

	/**
	 * @param result the failed step's result
	 */
	void loginFailed(RequestResult result);
}
