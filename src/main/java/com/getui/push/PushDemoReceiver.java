/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. For a payload, it
 * acknowledges delivery and appends the text to payloadData. It then parses the JSON into the
 * pushMessage field and passes it to HandleNotif, which branches on notif_type. Depending on the
 * type, HandleNotif writes a call-log, SMS or voicemail record, notifies listeners by broadcast
 * and posts a notification. For a client id, it registers the id with the server when the id or
 * the app version code differs from the stored values. Ad notifications use fixed notify IDs 0 and
 * 2, SMS uses 3, voicemail uses 4, and a missed call uses the counter computed in
 * missCallNotification.
 */
package com.getui.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.igexin.sdk.PushManager;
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

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * Static, so it outlives any one receiver instance and collects every payload text, each
	 * followed by a newline; nothing here clears it.
	 */
	public static StringBuilder payloadData = new StringBuilder();
	/**
	 * Set by missCallNotification; its number is read on the next call on the same instance to
	 * fill the "number" extra.
	 */
	private Notification callNotification;
	NotificationManager notificationManager;
	/**
	 * Must be assigned before resolvePushMessage runs, because that method writes into this object
	 * instead of creating one.
	 */
	PushMessage pushMessage;
	DBAdapter dbAdapter;

	/**
	 * Used only by the voicemail branch of HandleNotif.
	 */
	VoiceMailPresenter mPresenter = new VoiceMailPresenter();

	/**
	 * Fills the pushMessage field from the JSON text. getString throws when alert, notif_url or
	 * notif_type is missing, and the catch then skips every later field. For example, a payload
	 * without "alert" leaves notif_type unset by this call.
	 */
	public void resolvePushMessage(String json){

		try {
			JSONObject jsonObject = new JSONObject(json);
			pushMessage.setAlert(jsonObject.getString("alert"));
			pushMessage.setNotif_url(jsonObject.getString("notif_url"));
			pushMessage.setNotif_type(jsonObject.getString("notif_type"));
			// Optional keys are copied only when present. Note that "utc_count" is stored as
			// current_day_smscount.
			if (jsonObject.has("notif_id")) {
				pushMessage.setNotif_id(jsonObject.getString("notif_id"));
			}
			if (jsonObject.has("date")) {
				pushMessage.setDate(jsonObject.getString("date"));
			}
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

	@TargetApi(26)
	@SuppressWarnings("deprecation")
	public void missCallNotification(Context argContext,
									 PushMessage message) {

		long when = System.currentTimeMillis();
		notificationManager = (NotificationManager) argContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);


		// Starts from the raw notif_url and replaces it with a display name when a lookup
		// succeeds.
		String ShowContent = message.getNotif_url();

		// A SIP number is resolved through its Sipinfo record to a phone number, and then to a
		// name. Any other number goes through the contact lookup. In both cases the raw number
		// stays if the lookup returns null.
		if(Util.isSipNumber(ShowContent)){
			Sipinfo sipinfo = DBUtil.querySingle(argContext, ShowContent);
			if(sipinfo!=null){
				ShowContent = DBUtil.queryNameByPhoneNumber(argContext, sipinfo.getPhonenum());
			}
		}else{
			Contact contacts = Util.checkContactsName(ShowContent, 5);
			if(contacts!=null){
				ShowContent = ((Contact)contacts).getName();
			}
		}

		// Tells listeners the call log changed. HandleNotif inserts the row before calling here,
		// so they can read it.
		argContext.sendBroadcast(new Intent("com.galrivio.softphone.CALL_LOG_CHANGE"));

		// The alert and the name are joined with no separator.
		CharSequence contentText = message.getAlert() + ShowContent;
		CharSequence contentTitle = argContext
				.getString(R.string.app_name);

		Intent contentIntent = new Intent(argContext, MainTabActivity.class);
		contentIntent.putExtra("from", "push");
		// Yields "0" when no earlier notification exists on this instance; otherwise it is that
		// notification's number as a string.
		contentIntent.putExtra("number", (callNotification != null ? callNotification.number : 0) + "");
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1 with FLAG_UPDATE_CURRENT makes a pending intent already posted with code
		// 1 carry these new extras.
		PendingIntent localPendingIntent = PendingIntent.getActivity(
				argContext, 1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setChannelId is why the method targets API 26; the channel id is the app_name string.
		Notification.Builder builder = new Notification.Builder(argContext)
				.setContentTitle(contentTitle)
				.setSmallIcon(R.drawable.mercury_72x72).setWhen(when)
				.setChannelId(argContext.getString(R.string.app_name))
				.setContentText(contentText)
				.setContentIntent(localPendingIntent);
		callNotification = builder.build();
		callNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The builder never sets number, so it starts at 0 and becomes 1. That 1 is the notify ID,
		// so each missed-call notification replaces the previous one.
		callNotification.number++;
		notificationManager.notify(callNotification.number, callNotification);
	}

    /**
     * Builds the "advertisement" notification. Tapping it opens PushActivity with notif_url in the
     * "URL" extra. Request code 0 and notify ID 0 mean a new ad replaces the shown one.
     */
    private static void generateNotification(Context context, String alert,PushMessage message) {
        long when = System.currentTimeMillis(); // notification time
        Notification.Builder builder = new Notification.Builder(context);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        CharSequence contentTitle = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, PushActivity.class);
        notificationIntent.putExtra("from", "notification");
        notificationIntent.putExtra("URL",message.getNotif_url());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle(contentTitle).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.mercury_72x72)
                .setContentIntent(intent).setContentText(alert);
        builder.setWhen(when);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        Notification notification =  builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(0, notification);
    }

    /**
     * Builds the "textads" notification, which opens MainTabActivity. It uses request code 2 with
     * no pending-intent flags, and notify ID 2.
     */
    private static void generateTextAdsNotification(Context context, String alert) {
        long when = System.currentTimeMillis(); // notification time
        Notification.Builder builder = new Notification.Builder(context);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        CharSequence contentTitle = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, MainTabActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 2,
                notificationIntent, 0);

        builder.setContentTitle(contentTitle).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.mercury_72x72)
                .setContentIntent(intent).setContentText(alert);
        builder.setWhen(when);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        Notification notification =  builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(2, notification);
    }

	/**
	 * Builds the SMS notification. The title is the contact name found from the split number, or
	 * the raw notif_url when the split or the lookup gives null. Tapping it opens
	 * MessageDetailsActivity with the number in the "phone" extra.
	 */
	@TargetApi(17)
	private static void generateMessageNotification(Context context, String alert, PushMessage message) {
		long when = System.currentTimeMillis(); // notification time
		NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);

		String name = "";
		Contact mContact = null;
		Phone mPhone = PhoneNumberCommon.phoneNumberSplit(context, message.getNotif_url());
		if(mPhone!=null) {
			mContact = DBAdapter.checkContactsName(mPhone.getCountryCode(), mPhone.getPhoneNumber());
		}
		if(mContact==null){
			name = message.getNotif_url();
		}else{
			name = ((Contact)mContact).getName();
		}

		Intent notificationIntent = new Intent(context, MessageDetailsActivity.class);
		notificationIntent.putExtra("phone", message.getNotif_url());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 3, so the
		// "phone" extra always matches the latest message.
		PendingIntent intent = PendingIntent.getActivity(context, 3,notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentTitle(name)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.mercury_72x72)
				.setContentIntent(intent).setContentText(alert);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setShowWhen(true);
		Notification notification = builder.build();

		// Posts under the fixed ID 3, so a later message updates the shown notification.
		// FLAG_ONLY_ALERT_ONCE stops the sound from replaying on that update.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		// The "showNotify" preference defaults to true. When it is false, the notification is
		// built but never posted.
		boolean openMsgNotify = Util.getSharedPreferences().getBoolean("showNotify", true);
		if(openMsgNotify){
			manager.notify(3, notification);
		}

	}

	/**
	 * Same as the SMS notification, but it opens MainTabActivity and uses request code 4 and
	 * notify ID 4. It is gated by the same "showNotify" preference.
	 */
	@TargetApi(17)
	private static void generateVoiceMailNotification(Context context, String alert, PushMessage message) {
		long when = System.currentTimeMillis(); // notification time
		NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);

		String name = "";
		Contact mContact = null;
		Phone mPhone = PhoneNumberCommon.phoneNumberSplit(context, message.getNotif_url());
		if(mPhone!=null) {
			mContact = DBAdapter.checkContactsName(mPhone.getCountryCode(), mPhone.getPhoneNumber());
		}
		if(mContact==null){
			name = message.getNotif_url();
		}else{
			name = ((Contact)mContact).getName();
		}

		Intent notificationIntent = new Intent(context, MainTabActivity.class);
		notificationIntent.putExtra("phone", message.getNotif_url());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 4,notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentTitle(name)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.mercury_72x72)
				.setContentIntent(intent).setContentText(alert);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setShowWhen(true);
		Notification notification = builder.build();

		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		boolean openMsgNotify = Util.getSharedPreferences().getBoolean("showNotify", true);
		if(openMsgNotify){
			manager.notify(4, notification);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		DialerLog.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// Only actions 10001 (payload) and 10002 (client id) are handled; any other action is
		// ignored.
		switch (bundle.getInt("action")) {
		// payload data received
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口，此处actionid为90001
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			// The feedback call above runs even when payload is null. Its result is only printed.
			if (payload != null) {
				// Decodes with the platform default charset.
				String data = new String(payload);
				DialerLog.d("GetuiSdkDemo", "receiver payload : " + data);
				payloadData.append(data);
				payloadData.append("\n");
				// A fresh PushMessage per payload keeps fields from an earlier message out of this
				// one.
				pushMessage = new PushMessage();
				resolvePushMessage(data);
				HandleNotif(pushMessage,context);
			}
			break;

		// client id received
		case 10002:

			String clientid = bundle.getString("clientid");

			DialerLog.d("clientid", "" + clientid);

			// The stored clientId defaults to "" and oldVcode to 0. So on first run, with version
			// 12 for example, 0 != 12 triggers registration even though an id was received.
			String oldclientid = Util.getSharedPreferences_sim().getString("clientId", "");

			// Records "getui" as the push type on every client-id broadcast, whether or not
			// registration follows.
			Util.getSharedPreferences_sim().edit().putString("pushType","getui").commit();

			int oVersionCode = Util.getSharedPreferences_sim().getInt("oldVcode", 0);
			int newVersionCode = Util.getAppVersion();


			if(oVersionCode!= newVersionCode || !clientid.equals(oldclientid)){
				ServerUtilities.register(context, clientid, new Handler());
				// Both stored values are updated together after register is called, so the next
				// broadcast with the same id and version skips registration.
				Util.getSharedPreferences_sim().edit().putString("clientId", clientid).commit();
				Util.getSharedPreferences_sim().edit().putInt("oldVcode", newVersionCode).commit();
			}
			break;
		default:
			break;
		}
	}

	/** A message without notif_type is dropped. */
	public void HandleNotif(PushMessage message, Context argContext){
		if (message.getNotif_type() == null) {
			return;
		}
		// The adapter is opened for every handled type and kept in a field for the SMS branches.
		dbAdapter = DBAdapter.getInstance(argContext);
		dbAdapter.open();

		// Types are matched by exact string. An unknown type does nothing beyond opening the
		// adapter.
		if(message.getNotif_type().equals("textads")){
			generateTextAdsNotification(argContext, message.getAlert());
		}else	if(message.getNotif_type().equals("advertisement")){
			generateNotification(argContext, message.getAlert(), message);
		}else if(message.getNotif_type().equals("missed_call")) {
			//往通话记录数据库写入数据
			DBAdapter db = DBAdapter.getInstance(argContext);
			Long currentTime = System.currentTimeMillis();

			// The call-log row uses fixed values: type 3, duration 0 and call_type 1, plus the
			// current time. Both number columns hold the raw notif_url.
			ContentValues values = new ContentValues();
			values.put("type", 3);
			values.put("duration", 0);
			values.put("call_type", 1);
			values.put("date", currentTime);
			values.put("original_number", message.getNotif_url());
			values.put("number", message.getNotif_url());

			// Only non-SIP numbers are split. A SIP number, or one that phoneNumberSplit cannot
			// split, keeps the raw value and an empty country code.
			if (!Util.isSipNumber(message.getNotif_url())) {
				Phone phone = PhoneNumberCommon.phoneNumberSplit(argContext, message.getNotif_url());
				if (phone != null) {
					values.put("split_number", phone.getPhoneNumber());
					values.put("country_codes", phone.getCountryCode());
				} else {
					values.put("split_number", message.getNotif_url());
					values.put("country_codes", "");
				}

			} else {
				values.put("split_number", message.getNotif_url());
				values.put("country_codes", "");
			}

			// The insert runs before missCallNotification so its CALL_LOG_CHANGE broadcast
			// reflects the new row.
			db.insertCallLog(values);

			//显示错过通话
			missCallNotification(argContext, message);
		}else if(message.getNotif_type().equals("sms_receive")){
			// A received SMS is stored only when the sender number splits into a country code and
			// a number. Otherwise the whole branch does nothing.
			ArrayList<DBBeanSMSInfo> mSMSList = new ArrayList<>();

			Phone phone = PhoneNumberCommon.phoneNumberSplit(argContext, message.getNotif_url());

			DBBeanSMSInfo smsInfo = new DBBeanSMSInfo();
			smsInfo.setSmsId(message.getNotif_id());
			if(phone!=null){
					smsInfo.setCountryCode(phone.getCountryCode());
					smsInfo.setPhoneNumber(phone.getPhoneNumber());
					smsInfo.setContent(message.getAlert());
					smsInfo.setInputType(0);
					smsInfo.setStatus(DBAdapter.smsStuts.未读+"");
					String mDate = Util.parseCurrentTime(argContext, message.getDate(), "0");
					smsInfo.setTime(mDate);
				smsInfo.setMessageType("text");
				mSMSList.add(smsInfo);
				PushHandlerMessage mHandlerMessage = new PushHandlerMessage(argContext);
				// AssertSMSCount compares the message with the stored "sms" count. Result 0 stores
				// the message, notifies, broadcasts and updates the count. Result 2 fetches all
				// messages instead. Any other result does nothing. The method is called a second
				// time when the first result is not 0.
				if(mHandlerMessage.AssertSMSCount(message,SMSCount.getSMSCount(argContext,"sms"))==0){
					dbAdapter.batchInsertSMSInfo(mSMSList);
					generateMessageNotification(argContext, message.getAlert(), message);
					Intent intent = new Intent();
					intent.setAction("com.message.receive.update");
					Bundle bundle = new Bundle();
					// Reads the row back after the insert, so the broadcast carries the stored
					// record rather than the local object.
					DBBeanSMSInfo newestMessageInfo = dbAdapter.selectLastSMSInfoByNumber(phone.getCountryCode(),phone.getPhoneNumber());
					bundle.putSerializable("messageInfo", newestMessageInfo);
					intent.putExtras(bundle);
					argContext.sendBroadcast(intent);
					// The stored count takes utc_count and utc_time only after the message has
					// been inserted and broadcast.
					SMSCount.updateSMSCount(argContext, message.getCurrent_day_smscount(), message.getUtc_time(), "sms");
				}else if(mHandlerMessage.AssertSMSCount(message,SMSCount.getSMSCount(argContext,"sms"))==2){
					mHandlerMessage.getAllMessages("sms");
				}
			}

		} else if(message.getNotif_type().equals("voicemail")){
			// Same count check as SMS against the "voicemail" count, but the content stored is
			// voicemail_url instead of the alert.
			ArrayList<VoiceMailInfo> mSMSList = new ArrayList<>();

			Phone phone = PhoneNumberCommon.phoneNumberSplit(argContext, message.getNotif_url());

			VoiceMailInfo smsInfo = new VoiceMailInfo();
			smsInfo.setSmsId(message.getNotif_id());
			if(phone!=null){
				smsInfo.setCountryCode(phone.getCountryCode());
				smsInfo.setPhoneNumber(phone.getPhoneNumber());
				smsInfo.setContent(message.getVoicemail_url());
				smsInfo.setInputType(0);
				smsInfo.setStatus(DBAdapter.smsStuts.未读+"");
				String mDate = Util.parseCurrentTime(argContext, message.getDate(), "0");
				smsInfo.setTime(mDate);
				smsInfo.setMessageType("voicemail");
				mSMSList.add(smsInfo);
				PushHandlerMessage mHandlerMessage = new PushHandlerMessage(argContext);
				if (mHandlerMessage.AssertSMSCount(message, SMSCount.getSMSCount(argContext, "voicemail")) == 0) {
					mPresenter.batchInsertVoiceMailInfo(mSMSList);
					// deleteVoiceMailOverNum is called with 50 after each insert. A non-null
					// return sends an extra update broadcast before the one below.
					if (mPresenter.deleteVoiceMailOverNum(50) != null) {
						Intent intent = new Intent();
						intent.setAction("com.message.receive.update");
						argContext.sendBroadcast(intent);
					}
					// Unlike the SMS branch, the count is updated here before the notification is
					// posted.
					SMSCount.updateSMSCount(argContext, message.getCurrent_day_smscount(), message.getUtc_time(), "voicemail");
					generateVoiceMailNotification(argContext, message.getAlert(), message);
					Intent intent = new Intent();
					intent.setAction("com.message.receive.update");
					argContext.sendBroadcast(intent);
				} else if (mHandlerMessage.AssertSMSCount(message, SMSCount.getSMSCount(argContext, "voicemail")) == 2) {
					mHandlerMessage.getAllMessages("voicemail");
				}
			}
		}else if(message.getNotif_type().equals("sms_send_failed")){
			// A failed send is recorded with inputType 1 and status 发送失败. The record goes through
			// batchUpdateSmsInfos rather than an insert, and only when the number splits.
			DBBeanSMSInfo smsInfo = new DBBeanSMSInfo();
			ArrayList<DBBeanSMSInfo> mSMSList = new ArrayList<>();

			Phone phone = PhoneNumberCommon.phoneNumberSplit(argContext, message.getNotif_url());
			smsInfo.setSmsId(message.getNotif_id());
			if(phone!=null){
				smsInfo.setCountryCode(phone.getCountryCode());
				smsInfo.setPhoneNumber(phone.getPhoneNumber());
				smsInfo.setContent(message.getAlert());
				smsInfo.setInputType(1);
				smsInfo.setStatus(DBAdapter.smsStuts.发送失败 + "");
				String mDate = Util.parseCurrentTime(argContext, message.getDate(), "0");
				smsInfo.setTime(mDate);
				smsInfo.setMessageType("text");
				mSMSList.add(smsInfo);

				dbAdapter.batchUpdateSmsInfos(mSMSList);
				Intent intent = new Intent();
				intent.setAction("com.message.receive.update");
				Bundle bundle = new Bundle();
				// Broadcasts the locally built record, not one read back from the database.
				bundle.putSerializable("messageInfo", smsInfo);
				intent.putExtras(bundle);
				argContext.sendBroadcast(intent);
			}

		}
	}
}
