/*
 * Receives Getui push callbacks and turns server pushes into local records and notifications.
 * onReceiveClientId saves the client id and registers it with the server again when the id or the
 * app version has changed. onReceiveMessageData acknowledges the message, parses its JSON payload
 * into the pushMessage field, and passes it to HandleNotif. HandleNotif chooses by notif_type
 * between call log, SMS and voicemail storage, update broadcasts and system notifications. Because
 * pushMessage is shared state replaced for each payload, resolvePushMessage has to fill it before
 * HandleNotif reads it; the other callbacks only log.
 */
package com.getui.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galrivio.softphone.R;
import com.galrivio.softphone.ServerUtilities;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.SMSCount;
import com.galrivio.softphone.entity.DBBeanSMSInfo;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.entity.PushMessage;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.mvp.model.VoiceMailInfo;
import com.galrivio.softphone.mvp.presenter.VoiceMailPresenter;
import com.galrivio.softphone.ui.MessageDetailsActivity;
import com.galrivio.softphone.ui.PushActivity;
import com.galrivio.softphone.util.DBUtil;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class DemoIntentService extends GTIntentService {

	private static final String TAG = "GetuiSdkDemo";
	/**
	 * Holds the last missed-call notification across pushes, so the next intent can carry its
	 * number field.
	 */
	private Notification callNotification;
	NotificationManager notificationManager;
	private static int cnt;
	/**
	 * Replaced with a new object for each payload; resolvePushMessage fills it and HandleNotif
	 * reads it.
	 */
	PushMessage pushMessage;
	DBAdapter dbAdapter;
	/**
	 * Used only by the voicemail branch, to store voicemails and trim old ones.
	 */
	VoiceMailPresenter mPresenter = new VoiceMailPresenter();
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		DialerLog.d(TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// 第三方回执调用接口
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		// The feedback result is only logged; a failed acknowledgement does not stop the payload
		// from being processed.
		DialerLog.d(TAG,"call sendFeedbackMessage = "+(result ? "success" : "failed"));
		DialerLog.d(TAG,"onReceiveMessageData -> appid = "+appid+"\ntaskid = "+taskid+"\nmessageid = "+messageid+"\npkg = "+pkg+"\ncid = "+cid);

		if (payload == null) {
			DialerLog.e(TAG,"receiver payload = null");
		} else {
			// Decodes the bytes with the platform default charset before the JSON parse.
			String data = new String(payload);
			DialerLog.d(TAG,"receiver payload = " + data);
			pushMessage = new PushMessage();
			resolvePushMessage(data);
			// If resolvePushMessage could not read notif_type, HandleNotif returns at once and
			// nothing is stored or shown.
			HandleNotif(pushMessage, context);
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		DialerLog.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
		String oldClientId = Util.getSharedPreferences_sim().getString("clientId", "");
		// The push type is rewritten on every client-id callback, whether or not registration
		// follows.
		Util.getSharedPreferences_sim().edit().putString("pushType", "getui").commit();
		int oldVcode = Util.getSharedPreferences_sim().getInt("oldVcode", 0);
		int appVersion = Util.getAppVersion();
		// Registration runs when either stored value differs. On first run oldVcode is 0, so it
		// registers; a stored id "abc" against a new "abd" also registers. The new id and version
		// are saved only after register is called.
		if (oldVcode != appVersion || !clientid.equals(oldClientId)) {
			ServerUtilities.register(context, clientid, new Handler());
			Util.getSharedPreferences_sim().edit().putString("clientId", clientid).commit();
			Util.getSharedPreferences_sim().edit().putInt("oldVcode", appVersion).commit();
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		DialerLog.d(TAG,"onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		DialerLog.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
				String appid = msg.getAppid();
				String taskid = msg.getTaskId();
				String messageid = msg.getMessageId();
				String pkg = msg.getPkgName();
				String cid = msg.getClientId();
				DialerLog.d(TAG,"onNotificationMessageArrived -> " + "appid = " + appid
						+ "\ntaskid = " + taskid
						+ "\nmessageid = " + messageid
						+ "\npkg = " + pkg
						+ "\ncid = " + cid
						+ "\ntitle = "+msg.getTitle()
						+ "\ncontent = "+msg.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		DialerLog.d(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid()
			+ "\ntaskid = " + msg.getTaskId()
			+ "\nmessageid = " + msg.getMessageId()
			+ "\npkg = " + msg.getPkgName()
			+ "\ncid = " + msg.getClientId()
			+ "\ntitle = "+msg.getTitle()
			+ "\ncontent = "+msg.getContent());
	}

	/**
	 * Opens the shared DBAdapter, then branches on notif_type; a missing or unknown type does
	 * nothing. notif_url carries the phone number for call, SMS and voicemail types, and the link
	 * for advertisements.
	 */
	public void HandleNotif(PushMessage pushMessage, Context context) {
		// Checked before the database is opened, so an unknown-type payload costs nothing further.
		if (pushMessage.getNotif_type() == null) {
			return;
		}
		dbAdapter = DBAdapter.getInstance(context);
		dbAdapter.open();
		if (pushMessage.getNotif_type().equals("textads")) {
			generateTextAdsNotification(context, pushMessage.getAlert());
		} else if (pushMessage.getNotif_type().equals("advertisement")) {
			generateNotification(context, pushMessage.getAlert(), pushMessage);
		} else if (pushMessage.getNotif_type().equals("missed_call")) {
			DBAdapter dbAdapter = DBAdapter.getInstance(context);
			Long currentTime = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("type", 3);
			values.put("duration", 0);
			values.put("call_type", 1);
			values.put("date", currentTime);
			values.put("original_number", pushMessage.getNotif_url());
			values.put("number", pushMessage.getNotif_url());
			// SIP numbers are stored as they arrive. Other numbers are split into country code and
			// number, and when the split fails they fall back to the raw number with an empty
			// country code.
			if (!Util.isSipNumber(pushMessage.getNotif_url())) {
				Phone phone = PhoneNumberCommon.phoneNumberSplit(context, pushMessage.getNotif_url());
				if (phone != null) {
					values.put("split_number", phone.getPhoneNumber());
					values.put("country_codes", phone.getCountryCode());
				} else {
					values.put("split_number", pushMessage.getNotif_url());
					values.put("country_codes", "");
				}
			} else {
				values.put("split_number", pushMessage.getNotif_url());
				values.put("country_codes", "");
			}
			dbAdapter.insertCallLog(values);
			// The row is inserted first, so the CALL_LOG_CHANGE broadcast sent inside
			// missCallNotification already sees it.
			missCallNotification(context, pushMessage);
		} else if (pushMessage.getNotif_type().equals("sms_receive")) {
			ArrayList<DBBeanSMSInfo> mSmses = new ArrayList<DBBeanSMSInfo>();
			// If the number cannot be split, phone is null and the SMS is dropped with no record
			// and no notification.
			Phone phone = PhoneNumberCommon.phoneNumberSplit(context, pushMessage.getNotif_url());
			DBBeanSMSInfo smsInfo = new DBBeanSMSInfo();
			smsInfo.setSmsId(pushMessage.getNotif_id());
			if (phone != null) {
				smsInfo.setCountryCode(phone.getCountryCode());
				smsInfo.setPhoneNumber(phone.getPhoneNumber());
				smsInfo.setContent(pushMessage.getAlert());
				smsInfo.setInputType(0);
				smsInfo.setStatus(String.valueOf(DBAdapter.smsStuts.未读));
				smsInfo.setTime(Util.parseCurrentTime(context, pushMessage.getDate(), "0"));
				smsInfo.setMessageType("text");
				mSmses.add(smsInfo);
				PushHandlerMessage pushMsgTask = new PushHandlerMessage(context);
				// The push is checked against the stored "sms" count. A result of 0 stores the
				// message, notifies and updates the count; 2 fetches everything through
				// getAllMessages; any other value does nothing. The second AssertSMSCount call
				// happens only when the first did not return 0.
				if (pushMsgTask.AssertSMSCount(pushMessage, SMSCount.getSMSCount(context, "sms")) == 0) {
					dbAdapter.batchInsertSMSInfo(mSmses);
					generateMessageNotification(context, pushMessage.getAlert(), pushMessage);
					Intent intent = new Intent();
					intent.setAction("com.message.receive.update");
					Bundle bundle = new Bundle();
					// The row is read back from the database after the insert, so receivers get
					// the stored record rather than the local bean.
					bundle.putSerializable("messageInfo", dbAdapter.selectLastSMSInfoByNumber
							(phone.getCountryCode(), phone.getPhoneNumber()));
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
					// The count is updated only after the insert, so the next push is compared
					// against a count that includes this message.
					SMSCount.updateSMSCount(context,
							pushMessage.getCurrent_day_smscount(),
							pushMessage.getUtc_time(),
							"sms"
					);
				} else if (pushMsgTask.AssertSMSCount(pushMessage, SMSCount.getSMSCount(context, "sms")) == 2) {
					pushMsgTask.getAllMessages("sms");
				}

			}
		} else if (pushMessage.getNotif_type().equals("voicemail")) {

			ArrayList<VoiceMailInfo> mVoiceMails = new ArrayList<VoiceMailInfo>();
			Phone phone = PhoneNumberCommon.phoneNumberSplit(context,
					pushMessage.getNotif_url());
			VoiceMailInfo smsInfo = new VoiceMailInfo();
			smsInfo.setSmsId(pushMessage.getNotif_id());
			if (phone != null) {
				smsInfo.setCountryCode(phone.getCountryCode());
				smsInfo.setPhoneNumber(phone.getPhoneNumber());
				// For voicemail, the content field holds the voicemail_url instead of the alert
				// text.
				smsInfo.setContent(pushMessage.getVoicemail_url());
				smsInfo.setInputType(0);
				smsInfo.setStatus(String.valueOf(DBAdapter.smsStuts.未读));
				smsInfo.setTime(Util.parseCurrentTime(context, pushMessage.getDate(), "0"));
				smsInfo.setMessageType("voicemail");
				mVoiceMails.add(smsInfo);
				PushHandlerMessage pushMsgTask = new PushHandlerMessage(context);
				if (pushMsgTask.AssertSMSCount(pushMessage, SMSCount.getSMSCount(context, "voicemail")) == 0) {
					mPresenter.batchInsertVoiceMailInfo(mVoiceMails);
					// The old-voicemail trim runs after the insert; a non-null result sends an
					// extra update broadcast, and the broadcast below is sent in either case.
					if (mPresenter.deleteVoiceMailOverNum(50) != null) {
						Intent intent = new Intent();
						intent.setAction("com.message.receive.update");
						context.sendBroadcast(intent);
					}
					SMSCount.updateSMSCount(context, pushMessage.getCurrent_day_smscount(),
							pushMessage.getUtc_time(), "voicemail");
					generateVoiceMailNotification(context, pushMessage.getAlert(), pushMessage);
					Intent intent = new Intent();
					intent.setAction("com.message.receive.update");
					context.sendBroadcast(intent);
				} else if (pushMsgTask.AssertSMSCount(pushMessage,
						SMSCount.getSMSCount(context, "voicemail")) == 2) {
					pushMsgTask.getAllMessages("voicemail");
				}
			}


		} else if (pushMessage.getNotif_type().equals("sms_send_failed")) {
			// For a failed send, the existing record is updated by notif_id with input type 1 and
			// status 发送失败 instead of being inserted.
			DBBeanSMSInfo smsInfo = new DBBeanSMSInfo();
			ArrayList<DBBeanSMSInfo> mSmses = new ArrayList<DBBeanSMSInfo>();
			Phone phone = PhoneNumberCommon.phoneNumberSplit(context,
					pushMessage.getNotif_url());
			smsInfo.setSmsId(pushMessage.getNotif_id());
			if (phone != null) {
				smsInfo.setCountryCode(phone.getCountryCode());
				smsInfo.setPhoneNumber(phone.getPhoneNumber());
				smsInfo.setContent(pushMessage.getAlert());
				smsInfo.setInputType(1);
				smsInfo.setStatus(String.valueOf(DBAdapter.smsStuts.发送失败));
				smsInfo.setTime(Util.parseCurrentTime(context, pushMessage.getDate(), "0"));
				smsInfo.setMessageType("text");
				mSmses.add(smsInfo);
				dbAdapter.batchUpdateSmsInfos(mSmses);
				Intent intent = new Intent();
				intent.setAction("com.message.receive.update");
				Bundle bundle = new Bundle();
				// Unlike the receive branch, this sends the locally built bean without reading it
				// back from the database.
				bundle.putSerializable("messageInfo", smsInfo);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			}

		}

	}


	/**
	 * getString throws when a key is missing, and the exception is caught here, so fields are
	 * filled in order until the first missing one. A payload without "alert" leaves notif_type
	 * null, and HandleNotif then ignores the whole message.
	 */
	public void resolvePushMessage(String out) {
		try {
			JSONObject jsonObject = new JSONObject(out);
			pushMessage.setAlert(jsonObject.getString("alert"));
			pushMessage.setNotif_url(jsonObject.getString("notif_url"));
			pushMessage.setNotif_type(jsonObject.getString("notif_type"));
			if (jsonObject.has("notif_id")) {
				pushMessage.setNotif_id(jsonObject.getString("notif_id"));
			}
			if (jsonObject.has("date")) {
				pushMessage.setDate(jsonObject.getString("date"));
			}
			// The optional fields are set only when present. The key utc_count is stored as
			// current_day_smscount, which SMSCount.updateSMSCount later receives.
			if (jsonObject.has("utc_count")) {
				pushMessage.setCurrent_day_smscount(jsonObject.getString("utc_count"));
			}
			if (jsonObject.has("utc_time")) {
				pushMessage.setUtc_time(jsonObject.getString("utc_time"));
			}
			if (jsonObject.has("voicemail_url")) {
				pushMessage.setVoicemail_url(jsonObject.getString("voicemail_url"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@TargetApi(Build.VERSION_CODES.O)
	public void missCallNotification(Context context, PushMessage pushMessage) {
		long when = System.currentTimeMillis();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String cname = pushMessage.getNotif_url();
		Sipinfo sipinfo;
		// The display name is resolved in one of two ways. A SIP number is looked up in the SIP
		// table and then by its phone number; any other number goes through the contacts lookup.
		// If either lookup finds nothing, the raw number is shown.
		if (Util.isSipNumber(pushMessage.getNotif_url())) {
			sipinfo = DBUtil.querySingle(context, pushMessage.getNotif_url());
			if (sipinfo != null) {
				cname = DBUtil.queryNameByPhoneNumber(context, sipinfo.getPhonenum());
			}
		} else {
			Contact contact = Util.checkContactsName(pushMessage.getNotif_url(), 5);
			if (contact != null) {
				cname = contact.getName();
			}
		}
		context.sendBroadcast(new Intent("com.galrivio.softphone.CALL_LOG_CHANGE"));
		// The alert text is joined directly to the name: "Missed: " with "Ann" gives "Missed:
		// Ann".
		final String contentTitle = pushMessage.getAlert() + cname;
		final String notificationTitle = context.getString(R.string.app_name);
		final Intent missedCallNotificationIntent = new Intent(context,
				MainTabActivity.class);
		missedCallNotificationIntent.putExtra("from", "push");
		// number of the previous missed call notification, 0 before the first one
		missedCallNotificationIntent.putExtra("number",
				(callNotification != null ? callNotification.number : 0) + "");
		missedCallNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
				.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras always
		// hold the newest push.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				missedCallNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = null;
		builder = new Notification.Builder(context)
				.setContentTitle(notificationTitle)
				.setSmallIcon(R.drawable.mercury_72x72)
				.setWhen(when)
                .setChannelId(context.getString(R.string.app_name))
				.setContentText(contentTitle)
				.setContentIntent(contentIntent);
		callNotification =  builder.build();
		callNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// build() returns a new Notification whose number starts at 0, so after the increment the
		// id passed to notify is 1 and each missed call replaces the last one.
		callNotification.number++;
		notificationManager.notify(callNotification.number, callNotification);
	}

	/**
	 * Opens PushActivity with the pushed notif_url as the "URL" extra.
	 */
	private static void generateNotification(Context context, String message, PushMessage pushMessage) {
		int icon = R.drawable.mercury_72x72;
		long when = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(context);
		NotificationManager notificationManager =
				(NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, PushActivity.class);
		notificationIntent.putExtra("from", "notification");
		notificationIntent.putExtra("URL", pushMessage.getNotif_url());
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent =
				PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentTitle(title);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setSmallIcon(icon);
		builder.setContentIntent(intent);
		builder.setContentText(message);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setShowWhen(true);
		Notification notification  = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Each kind has its own id (advertisement 0, missed call 1, text ad 2, SMS 3, voicemail 4),
		// also its PendingIntent's request code, so it replaces only its own kind's last one.
		notificationManager.notify(0, notification);
	}

	private static void generateTextAdsNotification(Context context, String message) {
		int icon = R.drawable.mercury_72x72;
		long when = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(context);
		NotificationManager notificationManager =
				(NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, MainTabActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent =
				PendingIntent.getActivity(context, 2, notificationIntent, 0);
		builder.setContentTitle(title);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setSmallIcon(icon);
		builder.setContentIntent(intent);
		builder.setContentText(message);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setShowWhen(true);
		Notification notification  = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(2, notification);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void generateMessageNotification(Context context, String message, PushMessage pushMessage) {
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		String title;
		// The title is the contact name when the split number matches a contact, and the raw
		// number otherwise.
		Phone phone = PhoneNumberCommon.phoneNumberSplit(context, pushMessage.getNotif_url());
		Contact contact = null;
		if (phone != null) {
			contact = DBAdapter.checkContactsName(phone.getCountryCode(), phone.getPhoneNumber());
		}
		if (contact == null) {
			title = pushMessage.getNotif_url();
		} else {
			title = contact.getName();
		}
		Intent notificationIntent = new Intent(context, MessageDetailsActivity.class);
		notificationIntent.putExtra("phone", pushMessage.getNotif_url());
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 3,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentTitle(title);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setSmallIcon(R.drawable.mercury_72x72);
		builder.setContentIntent(intent);
		builder.setContentText(message);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setShowWhen(true);
		Notification notification = builder.build();
		// FLAG_ONLY_ALERT_ONCE keeps the sound from playing again when id 3 is reposted while the
		// earlier notification is still showing.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		// With showNotify turned off, the message is still stored and broadcast, but no
		// notification appears.
		if (Util.getSharedPreferences().getBoolean("showNotify", true)) {
			notificationManager.notify(3, notification);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void generateVoiceMailNotification(Context context, String message, PushMessage pushMessage) {
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		String title;
		Phone phone = PhoneNumberCommon.phoneNumberSplit(context, pushMessage.getNotif_url());
		Contact contact = null;
		if (phone != null) {
			contact = DBAdapter.checkContactsName(phone.getCountryCode(), phone.getPhoneNumber());
		}
		if (contact == null) {
			title = pushMessage.getNotif_url();
		} else {
			title = contact.getName();
		}
		// Unlike SMS, a voicemail tap opens the main screen, passing the number as the "phone"
		// extra.
		Intent notificationIntent = new Intent(context, MainTabActivity.class);
		notificationIntent.putExtra("phone", pushMessage.getNotif_url());
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 4,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentTitle(title);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setSmallIcon(R.drawable.mercury_72x72);
		builder.setContentIntent(intent);
		builder.setContentText(message);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setShowWhen(true);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		// The same showNotify preference also hides voicemail notifications without stopping them
		// from being stored.
		if (Util.getSharedPreferences().getBoolean("showNotify", true)) {
			notificationManager.notify(4, notification);
		}
	}

}
