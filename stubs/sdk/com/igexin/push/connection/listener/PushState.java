/*
 * Stand-in for the Getui push SDK enum com.igexin.push.connection.listener.PushState: the kinds of
 * message the connection task's handler carries, each sent with its ordinal as the message's what.
 * It exists because the Getui SDK is not served by any repository reachable here.
 */
package com.igexin.push.connection.listener;

public enum PushState {
	CLIENT_ID,
	RESPONSE,
	INTERRUPT_SUCCESS
}
