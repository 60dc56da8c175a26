package com.galrivio.softphone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.api.SipProfileState;
import com.galrivio.softphone.util.RegistrationNotification;

import java.util.ArrayList;

/**
 * Status bar notices of the SIP service: the call in progress and the registered accounts.
 */
public class SipNotifications {

	private static final String CHANNEL_CALLS = "sip_calls";
	private static final String CHANNEL_REGISTRATION = "sip_registration";
	public static final int CALL_NOTIF_ID = 1;
	public static final int REGISTER_NOTIF_ID = 2;

	private final Context context;
	private final NotificationManager notificationManager;

	public SipNotifications(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_CALLS,
					context.getString(R.string.sip_notif_channel_calls), NotificationManager.IMPORTANCE_LOW));
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_REGISTRATION,
					context.getString(R.string.sip_notif_channel_registration), NotificationManager.IMPORTANCE_MIN));
		}
	}

	/**
	 * Ongoing notice of the call; name is the remote party as shown to the user.
	 */
	public void notifyCall(SipCallSession call, String name) {
		Notification.Builder builder = new Notification.Builder(context, CHANNEL_CALLS)
				.setSmallIcon(call.isIncoming() ? android.R.drawable.sym_call_incoming
						: android.R.drawable.sym_call_outgoing)
				.setContentTitle(context.getString(call.isIncoming() && call.isBeforeConfirmed()
						? R.string.sip_notif_call_incoming : R.string.sip_notif_call_ongoing))
				.setContentText(name)
				.setOngoing(true);
		if (call.getConnectStart() > 0) {
			builder.setWhen(System.currentTimeMillis()
					- (android.os.SystemClock.elapsedRealtime() - call.getConnectStart()))
					.setUsesChronometer(true);
		}
		notificationManager.notify(CALL_NOTIF_ID, builder.build());
	}

	public void cancelCalls() {
		notificationManager.cancel(CALL_NOTIF_ID);
	}

	/**
	 * Lists up to three registered accounts; with none the notice is removed.
	 */
	public void notifyRegisteredAccounts(ArrayList<SipProfileState> registered) {
		if (registered.isEmpty()) {
			notificationManager.cancel(REGISTER_NOTIF_ID);
			return;
		}
		RegistrationNotification contentView = new RegistrationNotification(context.getPackageName());
		contentView.clearRegistrations();
		contentView.addAccountInfos(context, registered);
		Notification notification = new Notification.Builder(context, CHANNEL_REGISTRATION)
				.setSmallIcon(android.R.drawable.sym_action_call)
				.setContentTitle(context.getString(R.string.sip_notif_registered))
				.setCustomContentView(contentView)
				.setOngoing(true)
				.build();
		notificationManager.notify(REGISTER_NOTIF_ID, notification);
	}
}
