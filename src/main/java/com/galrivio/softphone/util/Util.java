package com.galrivio.softphone.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.check_phone_number.BBData;
import com.galrivio.softphone.check_phone_number.SubProcesses;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.contact.model.PhoneContactReceiver;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.entity.Country;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.entity.DBBeanSMSInfo;
import com.galrivio.softphone.entity.OauthObject;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.entity.TimeZone;
import com.galrivio.softphone.entity.TimeZoneEntiy;
import com.galrivio.softphone.entity.UnitBean;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.t9.model.PhoneContact;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Static helpers shared by the whole app: the two preference stores, version and device facts,
 * network state, number rules, dates, contacts, messages and a few view helpers.
 */
public class Util {
	private static final String TAG = "Util";

	/**
	 * Per-account store: written at login (Account.saveAccount, Login_AllOauth, the login screens)
	 * and cleared on logout (OauthUtil.loginout).
	 */
	private static final String PREFS_ACCOUNT = "account_info";
	/**
	 * Device and SIM store: survives logout (push clientId, SimCode, changelanguage, call mode,
	 * 3G switches, one-time coach marks).
	 */
	private static final String PREFS_SIM = "sim_info";
	/**
	 * Written by GuideActivity and updateVersionDescribeActivity: key "vcode" holds the version
	 * code whose guide or "what's new" pages the user has gone through.
	 */
	private static final String PREFS_VERSION = "versioncode";

	/**
	 * Taps on a call button closer together than this are dropped by callClick.
	 */
	private static final long CALL_CLICK_INTERVAL = 1000;
	private static long lastCallClickTime = 0;

	/**
	 * Numbers that start with these prefixes are SIP numbers of the service
	 * (PhoneNumberCommon.getPhoneNumberType).
	 */
	private static final String[] SIP_PREFIXES = { "698", "899" };

	/**
	 * Numbers dialled through the phone's own dialer instead of the app, for the markets served.
	 */
	private static final String[] EMERGENCY_NUMBERS = { "911", "112", "999", "995", "000", "110", "119",
			"120", "122" };

	/**
	 * Countries of the unit converter and of the VDID screens: nation code, country code,
	 * currency, name resource.
	 */
	private static final String[][] COUNTRIES = {
			{ "US", "1", "USD", "us_country" },
			{ "CA", "1", "CAD", "ca_country" },
			{ "AU", "61", "AUD", "au_country" },
			{ "CN", "86", "CNY", "cn_country" },
			{ "SG", "65", "SGD", "sg_country" },
			{ "KR", "82", "KRW", "ko_country" },
			{ "TW", "886", "TWD", "tw_country" },
			{ "HK", "852", "HKD", "hk_country" } };

	private static final String MARKET_INFO_INSERT = "INSERT INTO marketinfo (market_name, disablefunction) VALUES (?, ?)";

	// ---------------------------------------------------------------- preferences

	public static SharedPreferences getSharedPreferences() {
		return MyApplication.baseContext.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences_sim() {
		return MyApplication.baseContext.getSharedPreferences(PREFS_SIM, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- login (OAuth messages)

	/**
	 * The GetAuthUrl step answers with the authorisation URL in its message; the request token
	 * is its sRequestToken query value. A message without that parameter is taken as the token
	 * itself.
	 */
	public static String subToken(String message) {
		if (message == null) {
			return "";
		}
		Matcher matcher = Pattern.compile("(?i)(?:^|[?&;\\s])s?RequestToken=([^&;\\s]*)").matcher(message);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return message.trim();
	}

	/**
	 * The callback step answers with the logged-in identity in its message, a JSON object
	 * {"Token":..,"Accesssecret":..,"UserID":..} (UserID last, DealerOauthUtil cuts it out by
	 * position). Key case is ignored.
	 */
	public static OauthObject subUserID(String message) {
		OauthObject oauth = new OauthObject();
		if (message == null) {
			return oauth;
		}
		int start = message.indexOf('{');
		int end = message.lastIndexOf('}');
		if (start < 0 || end < start) {
			return oauth;
		}
		try {
			JSONObject json = new JSONObject(message.substring(start, end + 1));
			java.util.Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = json.optString(key, "");
				if (key.equalsIgnoreCase("UserID")) {
					oauth.setUserID(value);
				} else if (key.equalsIgnoreCase("Token")) {
					oauth.setToken(value);
				} else if (key.equalsIgnoreCase("Accesssecret")) {
					oauth.setAccesssecret(value);
				}
			}
		} catch (JSONException e) {
			android.util.Log.w(TAG, "subUserID: " + message);
		}
		return oauth;
	}

	/**
	 * Hash of the captcha URL, new on every call so the image is not cached.
	 */
	public static String getRandomNum() {
		return String.valueOf(Math.abs(new Random().nextLong()));
	}

	// ---------------------------------------------------------------- dates

	/**
	 * mode "0": a server date ("/Date(ms)/", ms digits, "yyyy/M/d H:mm:ss" or "yyyy-MM-dd
	 * HH:mm:ss") to epoch milliseconds as text; an unreadable date gives the current time. Any
	 * other mode: epoch milliseconds to display text (DateUtil.parseTime, "1" = time of day).
	 */
	public static String parseCurrentTime(Context context, String time, String mode) {
		if (!"0".equals(mode)) {
			return DateUtil.parseTime(context, time, mode);
		}
		if (time != null) {
			Matcher matcher = Pattern.compile("^\\s*(?:/Date\\()?(-?\\d+)(?:[+-]\\d{4})?(?:\\)/)?\\s*$").matcher(time);
			if (matcher.matches()) {
				return matcher.group(1);
			}
			String[] patterns = { "yyyy/M/d H:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss" };
			for (String pattern : patterns) {
				try {
					return String.valueOf(new SimpleDateFormat(pattern, Locale.US).parse(time.trim()).getTime());
				} catch (ParseException e) {
					// try the next form
				}
			}
		}
		return String.valueOf(System.currentTimeMillis());
	}

	public static String longToString(long millis, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * The pattern is a localised resource (calllog_time), so month and day names follow the
	 * current locale.
	 */
	public static String dateMultiLanguage(Long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Call length for the call-log detail: started minutes, as billed, e.g. 61 s gives "2 min".
	 */
	public static String calllogTimeHandler(int seconds, Context context) {
		int minutes = (seconds + 59) / 60;
		return minutes + " " + context.getString(R.string.calllog_unit_min);
	}

	/**
	 * Chronometer text ("mm:ss" or "h:mm:ss") to seconds.
	 */
	public static int timeToInt(String time) {
		int seconds = 0;
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}

	// ---------------------------------------------------------------- numbers and text

	public static float stringToFloat(String value) {
		return Float.parseFloat(value.trim());
	}

	/**
	 * value rounded half-up to digits decimals, always with that many decimals ("-12.50").
	 */
	public static String roundDigit(int digits, String value) {
		return new BigDecimal(value.trim()).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Typed amount without its leading zeros: "007" gives "7", "00.5" gives "0.5", "0" stays.
	 */
	public static String KillZero(String amount) {
		String result = amount.replaceFirst("^0+(?=\\d)", "");
		if (result.startsWith(".")) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Keeps the digits and a leading '+' (the same rule as the number checker,
	 * SubProcesses.numFilter): "+1 (416) 555-0100" gives "+14165550100".
	 */
	public static String deleteAllSpecialCha(String number) {
		return SubProcesses.numFilter(number);
	}

	/**
	 * Pasted text reduced to what the keypad can dial: digits, '+', '*' and '#'.
	 */
	public static String deletePastechar(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("[^0-9+*#]", "");
	}

	/**
	 * SMS length as counted by the server: ASCII characters count half, others one, rounded.
	 */
	public static long calculateLength(String text) {
		double length = 0;
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i);
			if (c > 0 && c < 127) {
				length += 0.5;
			} else {
				length++;
			}
		}
		return Math.round(length);
	}

	/**
	 * Unique id of an SMS written on this device (sent as appSmsId).
	 */
	public static String giveSmsId() {
		return String.valueOf(System.currentTimeMillis()) + (new Random().nextInt(900) + 100);
	}

	// ---------------------------------------------------------------- phone number rules

	public static boolean isSipNumber(String number) {
		if (number == null) {
			return false;
		}
		for (String prefix : SIP_PREFIXES) {
			if (number.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the number was not typed in international form (+, 00 or 011 prefix).
	 */
	public static boolean CheckphoneNumber(String number) {
		if (number == null) {
			return true;
		}
		String n = number.trim();
		return !(n.startsWith("+") || n.startsWith("00") || n.startsWith("011"));
	}

	/**
	 * The number matches every number rule stored for the country
	 * (PhoneNumberCommon.phoneNumberVerify).
	 */
	public static boolean isCorrectCallNumber(Context context, String countryCode, String number) {
		return PhoneNumberCommon.phoneNumberVerify(context, number, countryCode);
	}

	/**
	 * False when the market bans calls to the number (dict_nation_special_phone rules).
	 */
	public static boolean isNoDailNumber(Context context, String number) {
		if (number == null) {
			return true;
		}
		return PhoneNumberCommon.getPhoneNumberType(context, deleteAllSpecialCha(number)) != PhoneNumberCommon.PhoneNumberType.banCallNum;
	}

	/**
	 * A special (service) number of the market.
	 */
	public static boolean isSpecialNumber(Context context, String number) {
		return PhoneNumberCommon.getPhoneNumberType(context, number) == PhoneNumberCommon.PhoneNumberType.specialNum;
	}

	/**
	 * The number to hand to the phone's dialer when the typed or the recognised number is an
	 * emergency number, else null.
	 */
	public static String isEmergencyNumber(Context context, String original, String normalised) {
		for (String emergency : EMERGENCY_NUMBERS) {
			if (emergency.equals(original)) {
				return original;
			}
		}
		for (String emergency : EMERGENCY_NUMBERS) {
			if (emergency.equals(normalised)) {
				return normalised;
			}
		}
		return null;
	}

	/**
	 * Format class of a national number, used to place the separators: "1" mobile or the
	 * country's standard form, "2" a Chinese two-digit area code, "3"/"4" a Chinese three-digit
	 * area code with a 7/8-digit local number, "0" none of these.
	 */
	public static String isPhoneNumberValid(String number, String countryCode) {
		if (number == null) {
			return "0";
		}
		if ("86".equals(countryCode)) {
			if (PhoneNumberCommon.VerifyPhoneNumber(number, "86") != 0) {
				return "1";
			}
			if (number.matches("^(10|2\\d)\\d{7,8}$")) {
				return "2";
			}
			if (number.matches("^[3-9]\\d{2}\\d{7}$")) {
				return "3";
			}
			if (number.matches("^[3-9]\\d{2}\\d{8}$")) {
				return "4";
			}
			return "0";
		}
		if ("1".equals(countryCode)) {
			return number.matches(RegularExpression.us_ca_regular_expression) ? "1" : "0";
		}
		if ("65".equals(countryCode)) {
			return number.matches(RegularExpression.sg_regular_expression) ? "1" : "0";
		}
		if ("61".equals(countryCode)) {
			return number.matches("^0?[2-478]\\d{8}$") ? "1" : "0";
		}
		return "0";
	}

	/**
	 * With the "free call first" switch (pref call_prio) on, a number that belongs to a user of
	 * the service is called on its SIP number; otherwise the number itself.
	 */
	public static String CallPrioPhone(Context context, String number) {
		if (number == null || !getSharedPreferences().getBoolean("call_prio", false)) {
			return number;
		}
		Sipinfo info = DBUtil.querySingleByMemo(context, number);
		if (info == null) {
			info = DBUtil.querySingleBySpliteNumber(context, number);
		}
		if (info != null && !TextUtils.isEmpty(info.getSipnumber())) {
			return info.getSipnumber();
		}
		return number;
	}

	/**
	 * Code of the account's market in the number tables (dict_phone_num_prefix): "65", "61",
	 * "86", "1USA" or "1CAN", from pref account_marketName. Without a known market the given code
	 * is kept ("0" then means none).
	 */
	public static String getMarketName(String countryCode) {
		String market = getSharedPreferences().getString("account_marketName", "").toLowerCase(Locale.US);
		if (market.startsWith("sg") || market.startsWith("singapore")) {
			return "65";
		} else if (market.startsWith("au")) {
			return "61";
		} else if (market.startsWith("cn")) {
			return "86";
		} else if (market.startsWith("us")) {
			return "1USA";
		} else if (market.startsWith("ca")) {
			return "1CAN";
		}
		return countryCode;
	}

	/**
	 * The logged-in number is a Canadian one (country code 1, nation CA or CAN).
	 */
	public static boolean loginPhoneIsCa() {
		SharedPreferences prefs = getSharedPreferences();
		return "1".equals(prefs.getString("country_code", ""))
				&& prefs.getString("nation_code", "").toUpperCase(Locale.US).startsWith("CA");
	}

	// ---------------------------------------------------------------- market functions

	/**
	 * False when the function is in the disabled list of the account's market (table
	 * marketinfo, comma separated).
	 */
	public static boolean isFunctionUseable(String function) {
		String market = getSharedPreferences().getString("account_marketName", "");
		String disabled = DBAdapter.getInstance(MyApplication.baseContext).getDisableFunction(market);
		if (TextUtils.isEmpty(disabled)) {
			return true;
		}
		for (String item : disabled.split(",")) {
			if (item.trim().equalsIgnoreCase(function)) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Market rows of table marketinfo (DatabaseHelper.onCreate). Call back (the access-number
	 * ring back) is offered in the Singapore markets only.
	 */
	public static void insertSingaporeMarketInfo(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL(MARKET_INFO_INSERT, new Object[] { "singapore", "" });
	}

	public static void insertSGMarketInfo(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL(MARKET_INFO_INSERT, new Object[] { "sg", "" });
	}

	public static void insertUSMarketInfo(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL(MARKET_INFO_INSERT, new Object[] { "us", "callback" });
	}

	public static void insertAUMarketInfo(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL(MARKET_INFO_INSERT, new Object[] { "au", "callback" });
	}

	public static void insertCAMarketInfo(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL(MARKET_INFO_INSERT, new Object[] { "ca", "callback" });
	}

	public static void insertUSKRMarketInfo(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL(MARKET_INFO_INSERT, new Object[] { "uskr", "callback" });
	}

	public static void insertCAKRMarketInfo(android.database.sqlite.SQLiteDatabase db) {
		db.execSQL(MARKET_INFO_INSERT, new Object[] { "cakr", "callback" });
	}

	/**
	 * SMS feature level: 0 not logged in (no SMS at all), 1 account without SMS ("is_open"), 4
	 * SMS on (the account has a China number, pref showMessage).
	 */
	public static int MessageIsShow() {
		if (MarketUtil.hasMessageFuction()) {
			return 4;
		}
		if (!TextUtils.isEmpty(getSharedPreferences().getString("accountid", ""))) {
			return 1;
		}
		return 0;
	}

	/**
	 * True while the coach mark of the page (0, the keypad: MaskingActivity) is still to be shown:
	 * until the user has tapped through it, when MaskingActivity writes keypad_mask false.
	 */
	public static boolean isMask(Context context, int page) {
		return getSharedPreferences_sim().getBoolean("keypad_mask", true);
	}

	/**
	 * The referral images changed since the last visit (new_referral_version from the login
	 * answer against old_referral_version stored by ReferralActivity).
	 */
	public static boolean isUpdateRefferal() {
		SharedPreferences prefs = getSharedPreferences_sim();
		return !prefs.getString("new_referral_version", "20150101")
				.equals(prefs.getString("old_referral_version", "20150101"));
	}

	// ---------------------------------------------------------------- versions and pages

	public static String getVersionName() {
		PackageInfo info = getPackageInfo(MyApplication.baseContext);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static int getAppVersion() {
		return getVersionCode(MyApplication.baseContext);
	}

	public static String getAppName() {
		Context context = MyApplication.baseContext;
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The guide has been gone through (GuideActivity stores vcode on its start button).
	 */
	public static boolean checkFirstLoad(Context context) {
		return context.getSharedPreferences(PREFS_VERSION, Context.MODE_PRIVATE).getInt("vcode", 0) != 0;
	}

	/**
	 * After login: 0 when this version's pages have been seen (or none was ever stored), 1 when
	 * the app was updated since, so "what's new" (updateVersionDescribeActivity) is shown.
	 */
	public static int checkJumpPage(Context context) {
		int seen = context.getSharedPreferences(PREFS_VERSION, Context.MODE_PRIVATE).getInt("vcode", 0);
		if (seen == 0 || seen == getVersionCode(context)) {
			return 0;
		}
		return 1;
	}

	/**
	 * Applies the language chosen in LanguageActivity (sim pref changelanguage) to config.
	 */
	public static void changeLanguageBySelected(Configuration config, Resources res) {
		String language = getSharedPreferences_sim().getString("changelanguage", "");
		if (language.equals("ch")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (language.equals("cht")) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else if (language.equals("ko")) {
			config.locale = Locale.KOREA;
		} else if (language.equals("en")) {
			config.locale = Locale.US;
		} else {
			return;
		}
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Display name of a locale's language, as the rows of LanguageActivity show it.
	 */
	public static String getLanguage(Context context, String locale) {
		if (locale.startsWith("zh_CN") || locale.equals("zh")) {
			return "简体中文";
		} else if (locale.startsWith("zh")) {
			return "繁體中文";
		} else if (locale.startsWith("ko")) {
			return "한국어";
		}
		return "English";
	}

	public static boolean isChinesEnvironment(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	/**
	 * Package of the default home screen, or null.
	 */
	public static String getLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		if (info == null || info.activityInfo == null) {
			return null;
		}
		return info.activityInfo.packageName;
	}

	// ---------------------------------------------------------------- device and network

	/**
	 * The SIM's IMSI, or null without a SIM or without the phone-state permission.
	 */
	public static String getIMSI(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getNetWorkName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	public static boolean isRoming(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.isNetworkRoaming();
	}

	public static boolean isConnectInternet() {
		return Config.isNetAvailable(MyApplication.baseContext);
	}

	/**
	 * True when the active network is Wi-Fi.
	 */
	public static boolean checkWifiOr3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The mobile network is fast enough for a VoIP call (not a 2G network).
	 */
	public static boolean checkIsDail(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type;
		try {
			type = tm.getNetworkType();
		} catch (SecurityException e) {
			return false;
		}
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Turns VoIP over mobile data on or off for a call mode: "VoipAndSpeedDial" keeps its own
	 * flag (mixed_3g_enable), every other mode uses wifi_3g_enable. The SIP stack's
	 * network_3g_enable follows (sim pref and, when given, the SIP preferences).
	 */
	public static void switch3G(String callMode, boolean enable, Context context, PreferencesWrapper prefs) {
		SharedPreferences.Editor editor = getSharedPreferences_sim().edit();
		if ("VoipAndSpeedDial".equals(callMode)) {
			editor.putBoolean("mixed_3g_enable", enable);
		} else {
			editor.putBoolean("wifi_3g_enable", enable);
		}
		editor.putBoolean("network_3g_enable", enable).commit();
		if (prefs != null) {
			prefs.setPreferenceBooleanValue("network_3g_enable", enable);
		}
	}

	/**
	 * Codec set for the client's location, from the IP info the server sends at login
	 * (CurrentSipInfo.IP): in China ("CN"/"China") only iLBC, elsewhere G729 first, then PCMU
	 * and PCMA (the two sets of FragmentDebugActivity.codec_ilbc). mode 1 comes from the account
	 * answer, 0 from the SIP answer; both apply the same set. The result is also the sim pref
	 * codec_switch shown on the debug page.
	 */
	public static void initChinaCodec(Context context, String ip, int mode) {
		boolean china = ip != null && (ip.trim().equalsIgnoreCase("CN") || ip.toLowerCase(Locale.US).contains("china"));
		getSharedPreferences_sim().edit().putBoolean("codec_switch", china).commit();
		PreferencesWrapper prefs = new PreferencesWrapper(context);
		String pcm = china ? "0" : "50";
		String g729 = china ? "0" : "60";
		String ilbc = china ? "60" : "0";
		for (String band : new String[] { "nb", "wb" }) {
			prefs.setCodecPriority("PCMU/8000/1", band, pcm);
			prefs.setCodecPriority("PCMA/8000/1", band, pcm);
			prefs.setCodecPriority("G729/8000/1", band, g729);
			prefs.setCodecPriority("iLBC/8000/1", band, ilbc);
		}
	}

	/**
	 * Total RAM in bytes as text, capped at Integer.MAX_VALUE (the caller parses it as an int).
	 */
	public static String getTotalMemory() {
		long bytes = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					bytes = Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
					break;
				}
			}
		} catch (IOException e) {
			android.util.Log.w(TAG, "getTotalMemory: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return String.valueOf(Math.min(bytes, Integer.MAX_VALUE));
	}

	/**
	 * The SIP log file <external files>/SoftPhone/logs/<name>.txt, or null when there is none.
	 */
	public static byte[] getSipLogTxt(String name, Context context) {
		File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "SoftPhone"
				+ File.separator + "logs" + File.separator + name + ".txt");
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ---------------------------------------------------------------- voicemail files

	/**
	 * The voicemail's Content is the address of its audio.
	 */
	public static String getPlayerUrl(String content) {
		return content == null ? null : content.trim();
	}

	/**
	 * File name of a voicemail in Config.VoiceMailPath.
	 */
	public static String getFileName(String smsId) {
		return smsId + ".mp3";
	}

	public static boolean checkNeedDownload(String fileName) {
		File file = new File(Config.VoiceMailPath, fileName);
		return !file.exists() || file.length() == 0;
	}

	/**
	 * Downloads url into Config.VoiceMailPath/fileName (xUtils), reporting to callback.
	 */
	public static void downloadFile(String url, String fileName, Callback.ProgressCallback<File> callback) {
		new File(Config.VoiceMailPath).mkdirs();
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(Config.VoiceMailPath + fileName);
		params.setAutoRename(false);
		params.setAutoResume(false);
		x.http().get(params, callback);
	}

	/**
	 * Deletes the audio file of a voicemail; the flag is false at every call site and unused.
	 */
	public static void deleteFile(String smsId, boolean unused) {
		File file = new File(Config.VoiceMailPath, getFileName(smsId));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Image shown after a successful exchange code, from the server of the other exchange-code
	 * images, in the app's language.
	 */
	public static String getExchangeCodeImgUrl() {
		return "http://iof-test.example/Appmobile/App/softphone/image/activity_results_success_"
				+ LanguageUtil.getLanguage() + ".png";
	}

	// ---------------------------------------------------------------- notifications, receivers

	/**
	 * Status-bar notice with the app name as title; a tap opens the main screen.
	 */
	public static void generateNotification(Context context, String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = context.getPackageName() + ".notice";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true);
		nm.notify(text.hashCode(), builder.build());
	}

	public static void clearNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Unregisters, ignoring a receiver that is not (or no longer) registered.
	 */
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	// ---------------------------------------------------------------- toasts and dialogs

	public static void networkToast(Context context) {
		CustomToast.makeText(context, R.string.network_fail, 1000, 0).show();
	}

	public static MyProgressDialog showWaitDialog(Context context, boolean cancelable) {
		MyProgressDialog dialog = MyProgressDialog.show(context, context.getString(R.string.dialog_processing));
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * North American number registered in the other country than the one chosen.
	 */
	public static void getToastByUser(Context context, String countryCode) {
		CustomToast.makeText(context, R.string.login_nation_error, Toast.LENGTH_LONG, 0).show();
	}

	/**
	 * Texts of the coupon failure dialog for the user's country: "QuestionContent" is the
	 * string id of whom to ask.
	 */
	public static Map<String, Object> getDialogByUser(Context context, String countryCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		int question;
		if ("65".equals(countryCode)) {
			question = R.string.coupons_question_sg;
		} else if ("61".equals(countryCode)) {
			question = R.string.coupons_question_au;
		} else {
			question = R.string.coupons_question_us;
		}
		map.put("QuestionContent", Integer.valueOf(question));
		return map;
	}

	public static String handlerText(Context context, int resId) {
		return context.getString(resId);
	}

	// ---------------------------------------------------------------- call button

	/**
	 * Accepts a call tap unless one was accepted (or the button blocked) less than a second ago.
	 */
	public static boolean callClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastCallClickTime != 0 && now - lastCallClickTime < CALL_CLICK_INTERVAL) {
			return false;
		}
		lastCallClickTime = now;
		return true;
	}

	/**
	 * true: the call button was just shown or changed, so a tap within the next second is not
	 * taken as a call; false: the next tap is accepted at once.
	 */
	public static void callBtn_Block(boolean block) {
		lastCallClickTime = block ? SystemClock.elapsedRealtime() : 0;
	}

	// ---------------------------------------------------------------- views

	/**
	 * Enables button while the field holds more than minLength characters.
	 */
	public static void activeBtn(final EditText edit, final Button button, final int minLength, boolean applyNow) {
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				button.setEnabled(s.length() > minLength);
			}
		});
		if (applyNow) {
			button.setEnabled(edit.getText().length() > minLength);
		}
	}

	/**
	 * Enables send while the message holds more than minMessage characters and the number field,
	 * when shown, more than minNumber.
	 */
	public static void activeBtn2(Context context, final EditText message, final EditText number, final TextView send,
			final int minMessage, final int minNumber) {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				send.setEnabled(message.getText().length() > minMessage
						&& (number.getVisibility() != View.VISIBLE || number.getText().length() > minNumber));
			}
		};
		message.addTextChangedListener(watcher);
		number.addTextChangedListener(watcher);
		watcher.afterTextChanged(null);
	}

	public static void invisibleSysKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Sizes a ListView inside a ScrollView to show all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static void setClipboardManager(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	// ---------------------------------------------------------------- countries and flags

	private static String[] findCountry(String countryCode, String nationCode) {
		if (!TextUtils.isEmpty(nationCode)) {
			String nation = nationCode.length() > 2 ? nationCode.substring(0, 2) : nationCode;
			for (String[] country : COUNTRIES) {
				if (country[0].equalsIgnoreCase(nation)) {
					return country;
				}
			}
		}
		for (String[] country : COUNTRIES) {
			if (country[1].equals(countryCode)) {
				return country;
			}
		}
		return null;
	}

	/**
	 * Flag drawable flag_<size>_<nation> ("big"/"small"), 0 when there is none.
	 */
	public static int getflag(String countryCode, String nationCode, String size) {
		String[] country = findCountry(countryCode, nationCode);
		if (country == null) {
			return 0;
		}
		Context context = MyApplication.baseContext;
		return context.getResources().getIdentifier("flag_" + size + "_" + country[0].toLowerCase(Locale.US),
				"drawable", context.getPackageName());
	}

	/**
	 * Country name for a country code (with the nation code where the code is shared).
	 */
	public static String getCountryName(Context context, String countryCode, String nationCode) {
		String[] country = findCountry(countryCode, nationCode);
		if (country != null) {
			int id = context.getResources().getIdentifier(country[3], "string", context.getPackageName());
			if (id != 0) {
				return context.getString(id);
			}
			return new Locale("", country[0]).getDisplayCountry();
		}
		if (!TextUtils.isEmpty(nationCode) && nationCode.length() == 2) {
			return new Locale("", nationCode).getDisplayCountry();
		}
		// the country picker's list names every country by its code
		for (Country listed : PhoneNumberCommon.getCountryCodeList(context)) {
			if (listed.getCountryCode().equals(countryCode)) {
				return listed.getCountryName();
			}
		}
		return "+" + countryCode;
	}

	/**
	 * Default countries of the unit converter: 1 the account's country, 2 the other side (China,
	 * or the US for a Chinese account).
	 */
	public static String getCountryName(Context context, int which) {
		SharedPreferences prefs = getSharedPreferences();
		String[] own = findCountry(prefs.getString("country_code", ""), prefs.getString("nation_code", ""));
		if (own == null) {
			own = COUNTRIES[0];
		}
		if (which == 1) {
			return getCountryName(context, own[1], own[0]);
		}
		return own[0].equals("CN") ? getCountryName(context, "1", "US") : getCountryName(context, "86", "CN");
	}

	/**
	 * Nation code to country code for the VDID countries.
	 */
	public static Map<String, String> getCountry() {
		Map<String, String> map = new HashMap<String, String>();
		for (String[] country : COUNTRIES) {
			map.put(country[0], country[1]);
		}
		return map;
	}

	/**
	 * String resource id of the country's name.
	 */
	public static int getCountrys(String countryCode, String nationCode) {
		String[] country = findCountry(countryCode, nationCode);
		Context context = MyApplication.baseContext;
		if (country == null) {
			return R.string.us_country;
		}
		int id = context.getResources().getIdentifier(country[3], "string", context.getPackageName());
		return id != 0 ? id : R.string.us_country;
	}

	/**
	 * Callee's local time, from the time zone of the country code (rule database).
	 */
	public static TimeZoneEntiy showTimeZone(Activity activity, String countryCode, String phoneNumber, RelativeLayout view) {
		TimeZone zone = BBData.DBOperator.getInstance(activity).getTimeZoneByPhoneNumPrefix(countryCode);
		if (zone == null) {
			return null;
		}
		return zone.getMyDate();
	}

	// ---------------------------------------------------------------- unit converter

	private static String[] findCountryByName(Context context, String countryName) {
		for (String[] country : COUNTRIES) {
			if (getCountryName(context, country[1], country[0]).equals(countryName)) {
				return country;
			}
		}
		return null;
	}

	/**
	 * A unit of a country shown by name; only "Currency" is kept per country (ISO code).
	 */
	public static String getUnit(Context context, String countryName, String key) {
		String[] country = findCountryByName(context, countryName);
		if (country == null || !"Currency".equals(key)) {
			return "";
		}
		return country[2];
	}

	/**
	 * Currency code as the server's GetCurrency takes it.
	 */
	public static String getEnglishCurrency(Context context, String currency) {
		return currency == null ? "" : currency.trim().toUpperCase(Locale.US);
	}

	/**
	 * Shown name of a unit kind of the unit list (string unit_<name> when there is one).
	 */
	public static String getUnitName(Context context, String unitName) {
		int id = context.getResources().getIdentifier("unit_" + unitName.toLowerCase(Locale.US), "string",
				context.getPackageName());
		return id != 0 ? context.getString(id) : unitName;
	}

	/**
	 * Converts amount between the currencies of two countries with the rates of the last
	 * GetCurrency answer (pref ExchangeRate, the whole envelope): Data.From is the base currency
	 * and Data.Rates the value of one base unit in each other currency. Without a rate the
	 * converted side stays empty.
	 */
	public static List<UnitBean> currencyChange(Context context, String fromCountry, String toCountry, String amount) {
		List<UnitBean> list = new ArrayList<UnitBean>();
		String from = getUnit(context, fromCountry, "Currency");
		String to = getUnit(context, toCountry, "Currency");
		UnitBean bean = new UnitBean();
		bean.setUnitImage(R.drawable.icon_unit_currency);
		bean.setFromUnit(amount);
		bean.setFromUnitName(from);
		bean.setToUnitName(to);
		bean.setToUnit("");
		try {
			JSONObject data = new JSONObject(getSharedPreferences().getString("ExchangeRate", "")).getJSONObject("Data");
			String base = data.getString("From");
			JSONObject rates = data.getJSONObject("Rates");
			double fromRate = from.equalsIgnoreCase(base) ? 1 : rates.getDouble(from);
			double toRate = to.equalsIgnoreCase(base) ? 1 : rates.getDouble(to);
			BigDecimal value = new BigDecimal(TextUtils.isEmpty(amount) ? "0" : amount)
					.multiply(BigDecimal.valueOf(toRate))
					.divide(BigDecimal.valueOf(fromRate), 2, BigDecimal.ROUND_HALF_UP);
			bean.setToUnit(value.toPlainString());
		} catch (JSONException e) {
			android.util.Log.w(TAG, "currencyChange: no rate " + from + " -> " + to);
		} catch (NumberFormatException e) {
			android.util.Log.w(TAG, "currencyChange: amount " + amount);
		}
		list.add(bean);
		return list;
	}

	// ---------------------------------------------------------------- contacts

	/**
	 * Contact with this number in the program's contacts database (as DBAdapter.checkContactsName
	 * finds it), or null when the number has fewer than minDigits digits.
	 */
	public static Contact checkContactsName(String number, int minDigits) {
		String digits = number == null ? "" : number.replaceAll("\\D", "");
		if (number == null || digits.length() < minDigits) {
			return null;
		}
		Phone phone = PhoneNumberCommon.phoneNumberSplit(MyApplication.baseContext, number);
		return phone == null ? DBAdapter.checkContactsName("", digits)
				: DBAdapter.checkContactsName(phone.getCountryCode(), phone.getPhoneNumber());
	}

	/**
	 * Name, numbers, types and labels of an address-book contact.
	 */
	public static PhoneContactReceiver getContactsInfo(String contactId, Context context) {
		if (contactId == null) {
			return null;
		}
		PhoneContactReceiver contact = null;
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.LABEL,
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor == null) {
			return null;
		}
		List<String> numbers = new ArrayList<String>();
		List<String> types = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		while (cursor.moveToNext()) {
			if (contact == null) {
				contact = new PhoneContactReceiver();
				contact.setContactId(contactId);
				contact.setName(cursor.getString(0));
				contact.setRawContactId(cursor.getString(4));
			}
			// as T9Search keeps them: digits and a leading '+', so a number matches its SIP number
			numbers.add(deleteAllSpecialCha(cursor.getString(1)));
			types.add(String.valueOf(cursor.getInt(2)));
			labels.add(cursor.getString(3) == null ? "" : cursor.getString(3));
		}
		cursor.close();
		if (contact != null) {
			contact.setOriginalNumber(numbers);
			contact.setPhoneType(types);
			contact.setPhoneLabel(labels);
			contact.setTelnum(numbers.toArray(new String[numbers.size()]));
		}
		return contact;
	}

	/**
	 * Number of the contact the picker returned (cursor on the contact row).
	 */
	public static String getContactPhone(Cursor cursor, Context context) {
		String number = "";
		int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
		int hasIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		if (idIndex < 0 || (hasIndex >= 0 && cursor.getInt(hasIndex) == 0)) {
			return number;
		}
		Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { cursor.getString(idIndex) }, null);
		if (phones != null) {
			if (phones.moveToFirst()) {
				number = phones.getString(0);
			}
			phones.close();
		}
		return number;
	}

	/**
	 * Adds the contact to the favourites or removes it; returns the new state.
	 */
	public static boolean favoriteOpt(DBAdapter db, PhoneContactReceiver contact, boolean isFavorite) {
		if (contact == null) {
			return isFavorite;
		}
		if (isFavorite) {
			db.deleteReciever(contact.getContactId());
			return false;
		}
		db.insertRecieverContact(contact);
		return true;
	}

	/**
	 * Call-log rows without repeats (same call id), first occurrence kept.
	 */
	public static ArrayList<CallLogBean> distinct(ArrayList<CallLogBean> list) {
		ArrayList<CallLogBean> result = new ArrayList<CallLogBean>();
		for (CallLogBean bean : list) {
			if (!result.contains(bean)) {
				result.add(bean);
			}
		}
		return result;
	}

	/**
	 * T9 call-log matches without repeats of the same number, first occurrence kept.
	 */
	public static List<PhoneContact> distincts(List<PhoneContact> list) {
		List<PhoneContact> result = new ArrayList<PhoneContact>();
		Set<String> seen = new HashSet<String>();
		for (PhoneContact contact : list) {
			if (seen.add(String.valueOf(contact.getPhoneNumber()))) {
				result.add(contact);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- messages

	/**
	 * Conversation for a typed number: country code and national number split by the number
	 * rules, the contact's name when there is one; null for an empty number.
	 */
	public static DBBeanConversation checkNumber(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Phone phone = PhoneNumberCommon.phoneNumberSplit(context, number);
		DBBeanSMSInfo info = new DBBeanSMSInfo();
		if (phone != null) {
			info.setCountryCode(phone.getCountryCode());
			info.setPhoneNumber(phone.getPhoneNumber());
		} else {
			info.setCountryCode(getSharedPreferences().getString("country_code", ""));
			info.setPhoneNumber(number);
		}
		DBBeanConversation conversation = new DBBeanConversation();
		conversation.setInfo(info);
		DBAdapter.getInstance(context);
		Contact contact = DBAdapter.checkContactsName(info.getCountryCode(), info.getPhoneNumber());
		if (contact != null) {
			conversation.setName(contact.getName());
			try {
				conversation.setId(Integer.parseInt(contact.getContactId()));
			} catch (NumberFormatException e) {
				// no numeric id
			}
		}
		return conversation;
	}

	/**
	 * Index at which the message goes to keep the list in time order (after equal times).
	 */
	public static int getSortPosition(List<DBBeanSMSInfo> list, DBBeanSMSInfo info) {
		long time = parseTime(info.getTime());
		int position = list.size();
		while (position > 0 && parseTime(list.get(position - 1).getTime()) > time) {
			position--;
		}
		return position;
	}

	private static long parseTime(String time) {
		try {
			return Long.parseLong(time.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * First message not yet seen at the top of the list (its top flag cleared), or -1.
	 */
	public static int getTopBubblePosition(List<DBBeanSMSInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isTopRead()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Message text; a message of the service centre is one link (span).
	 */
	public static CharSequence getSpannableString(Context context, ClickableSpan span, DBBeanSMSInfo sms) {
		String content = sms.getContent() == null ? "" : sms.getContent();
		SpannableString text = new SpannableString(content);
		if (MessageHandler.isMessageServiceCenter(sms)) {
			text.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
}
