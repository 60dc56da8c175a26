/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.PushService, the service that holds the
 * SDK's connection to its push server. The stand-in PushManager delivers in-process, so this
 * service holds no connection and binds to nothing; it is here as the base of the app's
 * DemoPushService. It exists because the Getui SDK is not served by any repository reachable here.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
