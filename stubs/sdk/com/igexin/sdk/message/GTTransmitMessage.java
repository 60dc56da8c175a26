/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.message.GTTransmitMessage: a transmitted
 * (pass-through) message and its payload, handed by the stand-in PushManager to the app's
 * GTIntentService.onReceiveMessageData. It exists because the Getui SDK is not served by any
 * repository reachable here.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage extends GTPushMessage {

	private final byte[] payload;

	public GTTransmitMessage(String appid, String taskId, String messageId, String pkgName, String clientId,
			byte[] payload) {
		super(appid, taskId, messageId, pkgName, clientId);
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
