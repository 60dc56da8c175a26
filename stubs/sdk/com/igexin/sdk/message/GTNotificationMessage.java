/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.message.GTNotificationMessage: a
 * notification shown by the SDK, with its title and content. The stand-in push service shows no
 * notifications of its own, so it never creates one; the class is here for the app's
 * GTIntentService overrides. It exists because the Getui SDK is not served by any repository
 * reachable here.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {

	private final String title;
	private final String content;

	public GTNotificationMessage(String appid, String taskId, String messageId, String pkgName, String clientId,
			String title, String content) {
		super(appid, taskId, messageId, pkgName, clientId);
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
