/*
 * Stand-in for the Getui push SDK class com.igexin.push.connection.listener.NetworkTask, the task
 * that holds the push connection. In the stand-in there is no server: PushManager hands each
 * message to receive(), which passes it to the app tree's InterruptListener (the task's
 * TaskCallback); that forwards it to handleResponse unless push is suspended, and handleResponse
 * queues it on the main-looper handler, whose what values are PushState ordinals. It exists because
 * the Getui SDK is not served by any repository reachable here.
 */
package com.igexin.push.connection.listener;

import android.os.Handler;
import android.os.Looper;

import com.igexin.core.framework.task.net.connection.callback.TaskCallback;

public class NetworkTask {

	final Handler handler;
	private final TaskCallback callback;

	public NetworkTask(Handler.Callback states) {
		this.handler = new Handler(Looper.getMainLooper(), states);
		this.callback = new InterruptListener(this);
	}

	/**
	 * Sends a message of the given state, with obj, to the handler.
	 */
	public void post(PushState state, Object obj) {
		handler.obtainMessage(state.ordinal(), obj).sendToTarget();
	}

	/**
	 * A message arrived on the connection.
	 */
	public void receive(PushResponse response) {
		callback.onResponse(response);
	}

	void handleResponse(PushResponse response) {
		post(PushState.RESPONSE, response);
	}

	/**
	 * Drops the responses still waiting for the handler.
	 */
	void reset() {
		handler.removeMessages(PushState.RESPONSE.ordinal());
	}
}
