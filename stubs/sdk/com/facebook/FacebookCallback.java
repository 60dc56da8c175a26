/*
 * Stand-in for the Facebook SDK interface com.facebook.FacebookCallback, through which a share or
 * sign-in reports its outcome. It exists because the Facebook SDK is not usable here: its
 * artifacts resolve only one by one, and its share and login classes need libraries that are not
 * served.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
