/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.PushManager. The SDK and its push server are
 * not served by any repository reachable here, so this class does the SDK's part in-process:
 * initialize() gives the device a client id (a random UUID kept in the app's private storage, so it
 * stays the same across starts) and delivers it as the SDK would; deliverPushMessage() hands a
 * payload to the push connection task as the server would. Callbacks run on the main looper and go
 * to the GTIntentService registered with registerPushIntentService (the class name is kept in the
 * app's private storage like the SDK does), or, when none is registered, to the SDK's broadcast
 * ("com.igexin.sdk.action." + app id, extras "action" 10001 with "payload"/"taskid"/"messageid",
 * or 10002 with "clientid"). The app id is the package name.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.igexin.push.connection.listener.NetworkTask;
import com.igexin.push.connection.listener.PushResponse;
import com.igexin.push.connection.listener.PushState;
import com.igexin.push.util.PushUtils;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

	private static final String TAG = "PushManager";
	private static final String PREFS = "getui_sdk";
	private static final String KEY_CLIENT_ID = "clientid";
	private static final String KEY_INTENT_SERVICE = "intent_service";
	private static final String ACTION_PREFIX = "com.igexin.sdk.action.";
	private static final int GET_MSG_DATA = 10001;
	private static final int GET_CLIENTID = 10002;

	private static final PushManager instance = new PushManager();

	private Context context;
	private NetworkTask task;

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * Starts push for this app: resumes the connection task and delivers the client id.
	 */
	public void initialize(Context context) {
		this.context = context.getApplicationContext();
		if (task == null) {
			task = new NetworkTask(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					handleState(PushState.values()[msg.what], msg.obj);
					return true;
				}
			});
		}
		PushUtils.setSuspended(false);
		task.post(PushState.CLIENT_ID, clientId());
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
		prefs(context).edit().putString(KEY_INTENT_SERVICE, userIntentService.getName()).commit();
	}

	/**
	 * Acknowledges a received message. Succeeds when push is running and the ids and an action id
	 * in the SDK's custom range 90001-90999 are given; the stand-in has no server to send it to.
	 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		boolean accepted = task != null && !PushUtils.isSuspended() && taskid != null && messageid != null
				&& actionid >= 90001 && actionid <= 90999;
		Log.d(TAG, "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid
				+ (accepted ? " accepted" : " refused"));
		return accepted;
	}

	/**
	 * The stand-in's delivery entry point, in place of the push server (for tests and the start
	 * command): one transmitted message with this payload, under a new task id and message id,
	 * arrives on the connection task. It reaches the app on the main looper, or is dropped while push
	 * is suspended (before initialize()).
	 */
	public void deliverPushMessage(byte[] payload) {
		if (task == null) {
			Log.w(TAG, "push not initialized, message dropped");
			return;
		}
		task.receive(new PushResponse(UUID.randomUUID().toString(), UUID.randomUUID().toString(), payload));
	}

	private void handleState(PushState state, Object obj) {
		GTIntentService service = intentService();
		switch (state) {
		case CLIENT_ID:
			String clientid = (String) obj;
			if (service != null) {
				service.onReceiveServicePid(context, Process.myPid());
				service.onReceiveClientId(context, clientid);
				service.onReceiveOnlineState(context, true);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("action", GET_CLIENTID);
				bundle.putString("clientid", clientid);
				broadcast(bundle);
			}
			break;
		case RESPONSE:
			PushResponse response = (PushResponse) obj;
			if (service != null) {
				service.onReceiveMessageData(context, new GTTransmitMessage(context.getPackageName(),
						response.taskId, response.messageId, context.getPackageName(), clientId(),
						response.payload));
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("action", GET_MSG_DATA);
				bundle.putByteArray("payload", response.payload);
				bundle.putString("taskid", response.taskId);
				bundle.putString("messageid", response.messageId);
				broadcast(bundle);
			}
			break;
		case INTERRUPT_SUCCESS:
			PushUtils.setSuspended(true);
			if (service != null) {
				service.onReceiveOnlineState(context, false);
			}
			break;
		}
	}

	private void broadcast(Bundle bundle) {
		Intent intent = new Intent(ACTION_PREFIX + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	/**
	 * A new instance of the registered GTIntentService with the application context, or null when
	 * none is registered.
	 */
	private GTIntentService intentService() {
		String name = prefs(context).getString(KEY_INTENT_SERVICE, null);
		if (name == null) {
			return null;
		}
		try {
			GTIntentService service = (GTIntentService) Class.forName(name).newInstance();
			service.attach(context);
			return service;
		} catch (Exception e) {
			Log.e(TAG, "cannot create " + name, e);
			return null;
		}
	}

	private String clientId() {
		SharedPreferences prefs = prefs(context);
		String clientid = prefs.getString(KEY_CLIENT_ID, null);
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, clientid).commit();
		}
		return clientid;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
