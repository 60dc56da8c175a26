/*
 * Stand-in for the Firebase Cloud Messaging class com.google.firebase.messaging.RemoteMessage,
 * read from the message's Bundle as FCM delivers it: "from" is the sender, the keys FCM reserves
 * ("from", "collapse_key", "message_type", "google.*", "gcm.*") are left out of the data, and a
 * "gcm.n.body" / "gcm.notification.body" key makes a notification part. It exists because Firebase
 * messaging is not usable here (see FirebaseMessagingService).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
					&& !key.equals("message_type") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	public Notification getNotification() {
		String body = bundle.getString("gcm.n.body", bundle.getString("gcm.notification.body"));
		return body != null ? new Notification(body) : null;
	}

	public static class Notification {

		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
