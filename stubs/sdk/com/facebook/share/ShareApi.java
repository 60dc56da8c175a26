/*
 * Stand-in for the Facebook SDK class com.facebook.share.ShareApi, which posts content directly as
 * the signed-in user. No one can sign in through the stand-in, so a direct post reports an error
 * to the callback. It exists because the Facebook SDK is not usable here: its artifacts resolve
 * only one by one, and its share and login classes need libraries that are not served.
 */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

	public static void share(ShareLinkContent shareContent, FacebookCallback<Sharer.Result> callback) {
		// A direct post needs AccessToken.getCurrentAccessToken(), which the stand-in never has.
		callback.onError(new FacebookException("No signed-in user to post " + shareContent.getContentUrl()));
	}
}
