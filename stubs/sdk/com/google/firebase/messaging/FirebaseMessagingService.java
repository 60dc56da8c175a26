/*
 * Stand-in for the Firebase Cloud Messaging class
 * com.google.firebase.messaging.FirebaseMessagingService. Firebase messaging is served only with
 * dependencies that do not resolve here and needs Google Play services at run time, so this
 * stand-in takes the message the way FCM hands it to the app's service: a start intent with the
 * action "com.google.firebase.MESSAGING_EVENT" whose extras are the message, turned into a
 * RemoteMessage and passed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
