/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.GTIntentService, the service the app
 * registers with PushManager.registerPushIntentService to get the SDK's callbacks. The stand-in
 * PushManager creates an instance of the registered subclass, gives it the application context and
 * calls these callbacks on the main looper. It exists because the Getui SDK is not served by any
 * repository reachable here.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	/**
	 * Gives an instance created by PushManager (not by the system) its context.
	 */
	void attach(Context base) {
		attachBaseContext(base);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

	public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

	public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
