package com.galrivio.softphone.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.entity.DBBeanSMSInfo;

/**
 * The service centre conversation of the SMS list: a local conversation, kept apart from real
 * numbers by its own address, whose "help" message opens the help page
 * (MessageDetailsAdapter).
 */
public class MessageHandler {
	/**
	 * Address of the service centre conversation (no dialable number is "0").
	 */
	private static final String SERVICE_CENTER_COUNTRY_CODE = "86";
	private static final String SERVICE_CENTER_NUMBER = "0";
	/**
	 * Content of the service centre's message; MessageDetailsAdapter opens the help page for it.
	 */
	private static final String HELP_CONTENT = "help";
	/**
	 * Account pref: the service centre message has been put into this account's list.
	 */
	private static final String INSERTED_KEY = "serviceCenterMessageInserted";

	public static boolean isMessageServiceCenter(DBBeanSMSInfo info) {
		return info != null && SERVICE_CENTER_NUMBER.equals(info.getPhoneNumber())
				&& SERVICE_CENTER_COUNTRY_CODE.equals(info.getCountryCode());
	}

	/**
	 * Title of a conversation: the service centre's name, else the contact's name, else the
	 * number.
	 */
	public static String messageServiceCenter(Context context, DBBeanConversation conversation) {
		if (isMessageServiceCenter(conversation.getInfo())) {
			return context.getString(R.string.app_name);
		}
		if (!TextUtils.isEmpty(conversation.getName())) {
			return conversation.getName();
		}
		return conversation.getInfo().getPhoneNumber();
	}

	/**
	 * Once per account with SMS (pref showMessage), puts the service centre's help message into
	 * the list, then tells the list (broadcast com.message.receive.update) and the handler
	 * (any message scrolls the list to the top).
	 */
	public static void insertMessages(Context context, DBAdapter dbAdapter, Handler handler) {
		if (!MarketUtil.hasMessageFuction() || Util.getSharedPreferences().getBoolean(INSERTED_KEY, false)) {
			return;
		}
		DBBeanSMSInfo info = new DBBeanSMSInfo();
		info.setSmsId(Util.giveSmsId());
		info.setCountryCode(SERVICE_CENTER_COUNTRY_CODE);
		info.setPhoneNumber(SERVICE_CENTER_NUMBER);
		info.setInputType(0);
		info.setTime(String.valueOf(System.currentTimeMillis()));
		info.setContent(HELP_CONTENT);
		info.setStatus(DBAdapter.smsStuts.未读.toString());
		info.setMessageType("text");
		dbAdapter.insertSingleSMSInfo(info);
		Util.getSharedPreferences().edit().putBoolean(INSERTED_KEY, true).commit();
		context.sendBroadcast(new Intent("com.message.receive.update"));
		handler.sendEmptyMessage(0);
	}
}
