/*
 * Stand-in for the Getui push SDK class com.igexin.push.connection.listener.PushResponse: one
 * transmitted message as it arrives on the push connection (task id, message id, payload). It
 * exists because the Getui SDK is not served by any repository reachable here.
 */
package com.igexin.push.connection.listener;

public class PushResponse {

	public final String taskId;
	public final String messageId;
	public final byte[] payload;

	public PushResponse(String taskId, String messageId, byte[] payload) {
		this.taskId = taskId;
		this.messageId = messageId;
		this.payload = payload;
	}
}
