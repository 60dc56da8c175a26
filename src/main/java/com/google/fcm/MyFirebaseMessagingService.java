/*
 * Receives Firebase Cloud Messaging messages and forwards data payloads to the push handler. Each
 * data key is copied into a PushMessage, and the message is passed to PushDemoReceiver.HandleNotif
 * with this service as its context. A notification-only payload is just logged.
 */
package com.google.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.getui.push.PushDemoReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galrivio.softphone.entity.PushMessage;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.utils.DialerLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag for every DialerLog call in this service.
     */
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DialerLog.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            DialerLog.d(TAG, "Message data payload: " + remoteMessage.getData());


            PushMessage message = new PushMessage();
            message.setAlert(remoteMessage.getData().get("alert"));
            message.setNotif_url(remoteMessage.getData().get("notif_url"));
            message.setNotif_type(remoteMessage.getData().get("notif_type"));
            message.setNotif_id(remoteMessage.getData().get("notif_id"));
            message.setDate(remoteMessage.getData().get("date"));
            // The "utc_count" key fills current_day_smscount, the value AssertSMSCount compares
            // against the stored count. A missing key leaves the field null, since Map.get returns
            // null.
            message.setCurrent_day_smscount(remoteMessage.getData().get("utc_count"));
            message.setUtc_time(remoteMessage.getData().get("utc_time"));
            message.setVoicemail_url(remoteMessage.getData().get("voicemail_url"));
            // A new receiver instance is created for each message, so no state carries over
            // between messages through it.
            PushDemoReceiver pushDemoReceiver = new PushDemoReceiver();
            pushDemoReceiver.HandleNotif(message,MyFirebaseMessagingService.this);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification body is only logged, never shown or forwarded.
            DialerLog.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Prepares the launch intent and default sound for a message; no notification is shown.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {

        Intent intent = new Intent(this, MainTabActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainTabActivity in the
        // task instead of starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

}
