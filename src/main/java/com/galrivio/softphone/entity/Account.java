/*
 * Holds the softphone user's account and SIP registration data, parses it from server JSON
 * responses, and mirrors it into SharedPreferences, which act as the state shared between calls.
 * setAccout parses the login profile and hands the current-user object to saveAccount, which
 * stores the keys that buildSipAccount, resolveFreeMinute and setAccountFromLocal later read back,
 * such as "accountType", "country_code" and "local_number". setSipAccount and
 * setSipAccountByValidation parse SIP credentials and a host list and save them. When the host,
 * username or password differs from the stored one, or reg is false, they clear the stored SIP
 * profiles through deleteSipAccount and insert or update a profile built by buildSipAccount.
 * setSipAccount_v2 rebuilds that profile for another host and port, and the two resolve methods
 * fill the billing and minutes fields.
 */
package com.galrivio.softphone.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.api.SipProfile;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.skin.AdsInfo;
import com.galrivio.softphone.skin.DownLoadFile;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.util.SipServerControl;
import com.galrivio.softphone.util.Util;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {
	public String ChinaCityNumber;
	public String AppReferralImgVersion;

	/**
	 * These three stay empty unless the login response carries a LOCALPHONE object.
	 * buildSipAccount reads their stored copies for accounts whose stored type is "9".
	 */
	public String Local_PhoneNumber = "";
	public String Local_Phone_CountryCode = "";
	public String Local_Phone_NationCode = "";
	/**
	 * ISOPENVOICEMAIL
	 */
	public boolean isopenvoicemail;
	/**
	 * Set only for BB accounts (type code 2); for any other type it keeps its earlier value when
	 * saveAccount stores it.
	 */
	private String BBNumber;
	/**
	 * Filled by both SIP parsers from the response's IP field, passed to Util.initChinaCodec and
	 * saved under "IP".
	 */
	private String IP;

	public String sip_username;
	public String sip_password;
	public String sip_host;
	public String sip_port;
	public String sip_AccountId;
	public String sip_mbAccountId;
	public int sip_userLevel;

	public String freeminute;
	public String usemiute;
	public String sip_hostList;

	public String local_number;
	public String login_pwd;
	public String nationCode;
	public String countryCode;

	public String account_signupDate;

	public String userFunction;

	public String account_DID;
	public String account_comboName;
	public String account_loginName;
	public String account_email;
	public String account_currencySymbol;
	public String balance;
	public String billingcycle;
	public String MVNOIMSI;// IMSI for SIM
	public String ChinaNumber;
	public String USAIMSI;// IMSI for PHONE

	public String inv_Phone;
	public String inv_CountryCode;

	public int account_comboId;
	public String account_countryCode;
	public String account_useName;
	public String account_market;
	/**
	 * Comma-separated prefixes of the MODULETYPE values that contain "DID". For example,
	 * ["USDID","CNDID"] gives "US,CN". A comma is left off only when the DID entry is the array's
	 * last element, so ["USDID","VOICE"] gives "US,".
	 */
	public StringBuffer bindable_country; // select country that can bind
											// dids;

	private int SMSLength = 130;// PushSMS limit length of SMS for SMS Layout

	/**
	 * Comes from getAccountType, which also maps codes 3 to 7 and 9, beyond the three listed here.
	 */
	public MyApplication.AccountType accountType;// 0:Unknown,1:MASTER
													// ACCOUNT,2:BB ACCOUNT

	private int newVoiceMailCount = 0;
	private String voiceMailNumber = "";
	public String DEFAULTACCESSNUMBER;
	public boolean isShowTools;
	/**
	 * Looked up in DBAdapter by the lower-cased market name during setAccout and saved under
	 * "disablefunction".
	 */
	private String disablefunction;
	
	/**
	 * Block
	 */
	private int isBlock;
	private int code;
	
	/**
	 * The whole response is upper-cased before parsing, so keys are read in upper case and stored
	 * names, email and login name come back upper-cased. Any exception ends parsing silently.
	 * Fields assigned before the failure keep their new values, but saveAccount is skipped, so
	 * nothing reaches the preferences.
	 */
	public void setAccout(String jsonStr, String local_phone,
			String local_password, String countryCode, String nationCode,
			Intent intent, Context context) {
		jsonStr = jsonStr.toUpperCase(Locale.getDefault());
		// local_phone must not be null. An empty string keeps the credentials and codes this
		// object already holds, and saveAccount then writes those.
		if (!local_phone.equals("")) {
			this.local_number = local_phone;
			this.login_pwd = local_password;
			this.nationCode = nationCode;
			this.countryCode = countryCode;
		}
		// Recreated on each call so the country list from an earlier login does not accumulate.
		bindable_country = new StringBuffer();
		try {
			JSONObject joson = new JSONObject(jsonStr).getJSONObject("DATA");
			this.isopenvoicemail = joson.getBoolean("ISOPENVOICEMAIL");
			this.isShowTools = joson.getBoolean("ISSHOWTOOLS");// show tool
			if (joson.has("NEWVOICEMAILCOUNT")) {
				this.newVoiceMailCount = joson.getInt("NEWVOICEMAILCOUNT");
			}

			if (joson.has("VOICEMAILNUMBER")) {
				this.voiceMailNumber = joson.getString("VOICEMAILNUMBER");
			}
			if (joson.has("SMSLENGTH")) {
				// The server length is reduced by 10 before it is stored as the SMS limit, as in
				// the example at the field.
				this.SMSLength = joson.getInt("SMSLENGTH") - 10;
			}

			this.account_currencySymbol = joson.getString("CURRENCYSYMBOL");
			this.account_useName = joson.getString("FIRSTNAME") + " "
					+ joson.getString("LASTNAME");
			this.account_email = joson.getString("EMAIL");
			this.account_loginName = joson.getString("LOGINNAME");
			this.ChinaCityNumber = joson.getString("CHINACITYNUMBER");
			this.account_market=joson.getString("MARKETNAME").toLowerCase(Locale.getDefault());
			disablefunction=DBAdapter.getInstance(context).getDisableFunction(account_market);
			// current user information
			JSONObject json = joson.getJSONObject("CURRENTUSER");
			if (json.has("CHINANUMBER")) {
				this.ChinaNumber = json.getString("CHINANUMBER");
			} else {
				this.ChinaNumber = "";
			}
			if (json.has("CHINANUMBERIMSI")) {
				this.MVNOIMSI = json.getString("CHINANUMBERIMSI");
			} else {
				this.MVNOIMSI = "";
			}
			if (json.has("LOCALNUMBERIMSI")) {
				this.USAIMSI = json.getString("LOCALNUMBERIMSI");
			} else {
				this.USAIMSI = "";
			}

			if (json.has("LOCALPHONE")) {
				JSONObject json1 = json.getJSONObject("LOCALPHONE");
				Local_Phone_CountryCode = json1.getString("COUNTRYCODE");
				Local_Phone_NationCode = json1.getString("NATIONCODE");
				Local_PhoneNumber = json1.getString("PHONENUMBER");
			}

			// ACCOUNTTYPE arrives as a string. If it is not numeric, the NumberFormatException
			// aborts the remaining parsing.
			this.accountType = this.getAccountType(Integer.parseInt(json
					.getString("ACCOUNTTYPE")));
			// The digits between the first "(" and the following ")" are read as epoch
			// milliseconds and formatted as yyyy-MM-dd in the device's time zone. A value without
			// both brackets throws, and the exception is swallowed.
			String temp = json.getString("SIGNUPDATE");
			this.account_signupDate = DateFormat.format(
					"yyyy-MM-dd",
					Long.parseLong(temp.substring(temp.indexOf("(") + 1,
							temp.indexOf(")")))).toString();
			if (this.accountType.equals(MyApplication.AccountType.BB)) {
				this.account_DID = json.getString("DID");
				this.BBNumber = json.getString("BBNUMBER");
			}

			this.account_comboName = json.getString("COMBONAME");
			this.account_comboId = json.getInt("COMBOID");

			JSONArray jsons = joson.getJSONArray("VDIDMODULELIST");

			for (int i = 0; i < jsons.length(); i++) {
				// opt returns null for a missing index, and the cast assumes every array entry is
				// an object.
				JSONObject json2 = (JSONObject) jsons.opt(i);
				String moduleType = json2.getString("MODULETYPE");
				if (moduleType.contains("DID")) {
					if (i == (jsons.length() - 1)) {
						bindable_country.append(moduleType.substring(0,
								moduleType.indexOf("DID")));
					} else {
						bindable_country.append(moduleType.substring(0,
								moduleType.indexOf("DID"))
								+ ",");
					}

				}
			}

			// The CURRENTUSER object is passed so the raw ACCOUNTTYPE string can be stored, not
			// the enum.
			saveAccount(json);

		} catch (Exception e) {

		}

	}

	/**
	 * Writes every profile field through one editor and commits once. The ACCOUNTTYPE lookup is
	 * the only call here that can throw JSONException, and it comes before commit, so a failure
	 * stores nothing.
	 */
	protected void saveAccount(JSONObject json) {
		try {
			SharedPreferences prefsReader;
			SharedPreferences.Editor prefsWrite;
			prefsReader = Util.getSharedPreferences();
			prefsWrite = prefsReader.edit();
			prefsWrite.putString("local_number", this.local_number);
			prefsWrite.putString("loginpwd", this.login_pwd);
			prefsWrite.putString("nation_code", this.nationCode);
			prefsWrite.putString("country_code", this.countryCode);
			// the speed-dial rows are keyed on the dialing account (DID_SpeedDialDBTool)
			prefsWrite.putString("speedial_local_number", this.local_number);
			prefsWrite.putString("speedial_local_nation_code", this.nationCode);
			prefsWrite.putString("speedial_local_country_code", this.countryCode);
			prefsWrite
					.putString("bindable_country", bindable_country.toString());

			// The raw code is stored, for example "9". buildSipAccount and resolveFreeMinute
			// compare against this string, and setAccountFromLocal parses it back into the enum.
			prefsWrite.putString("accountType", json.getString("ACCOUNTTYPE"));
			prefsWrite.putString("account_comboName", this.account_comboName);
			prefsWrite.putInt("comboId", this.account_comboId);
			prefsWrite.putString("account_countryCode", this.account_countryCode);
			prefsWrite.putString("account_currencySymbol",
					this.account_currencySymbol);
			prefsWrite.putString("account_DID", this.account_DID);
			prefsWrite.putString("BBNumber", this.BBNumber);
			prefsWrite.putString("account_email", this.account_email);
			prefsWrite.putString("account_loginName", this.account_loginName);
			prefsWrite.putString("account_signupDate", this.account_signupDate);

			prefsWrite.putString("account_useName", this.account_useName);
			prefsWrite.putString("account_marketName", this.account_market);
			prefsWrite.putBoolean("isopenvoicemail", this.isopenvoicemail);
			prefsWrite.putString("ChinaCityNumber", this.ChinaCityNumber);
			// ChinaNumber is saved under "showMessage", the same key setSipAccount writes.
			prefsWrite.putString("showMessage", this.ChinaNumber);
			prefsWrite.putString("MVNOIMSI", this.MVNOIMSI);
			prefsWrite.putString("USAIMSI", this.USAIMSI);
			prefsWrite.putInt("newVoiceMailCount", this.newVoiceMailCount);
			prefsWrite.putString("voiceMailNumber", this.voiceMailNumber);
			prefsWrite.putInt("SmsLength", this.SMSLength);
			prefsWrite.putString("Local_PhoneNumber", this.Local_PhoneNumber);
			prefsWrite.putString("Local_Phone_CountryCode",
					this.Local_Phone_CountryCode);
			prefsWrite.putString("Local_Phone_NationCode",
					this.Local_Phone_NationCode);
			prefsWrite.putBoolean("support_unit_tool", this.isShowTools);
			// The unit list is seeded only when the key is absent, so an existing list is never
			// overwritten at login.
			if (!prefsReader.contains("UnitList")) { // the tool's units (UnitsActivity), currency shown
				prefsWrite.putString("UnitList", new Gson().toJson(java.util.Collections.singletonList(
						new UnitList("Currency", com.galrivio.softphone.R.drawable.icon_unit_currency, 1))));
			}
			prefsWrite.putString("disablefunction", this.disablefunction);
			// commit writes synchronously, so the values can be read back as soon as setAccout
			// returns.
			prefsWrite.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除sip账号并停止SipService
	 * 
	 * @param db
	 * @param ctx
	 */
	public static void deleteSipAccount(DBAdapter db, Context ctx) {
		// Delete existing accounts
		try {
			// Every stored account is removed, not only the current one. SipService is then
			// stopped through MyApplication.baseContext; ctx is not used. Callers insert a fresh
			// profile right after this.
			db.removeAllAccounts();

			Intent i = new Intent(MyApplication.baseContext, SipService.class);
			MyApplication.baseContext.stopService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the given profile in place and returns it, so acc must not be null. The caller number
	 * comes from preferences, not from the arguments. For example, country "1", number "5550100",
	 * login "abc" and domain "h" give acc_id "+15550100<sip:abc@h>", with a reg_uri of
	 * "sip:h:5060" when the port is "5060".
	 */
	public SipProfile buildSipAccount(SipProfile acc, String login_name,
			String password, String domain, String sip_port) {
		if (Util.getSharedPreferences().getString("accountType", "")
				.equals("9")) {// USSIM account
			acc.acc_id = "+"
					+ Util.getSharedPreferences().getString(
							"Local_Phone_CountryCode", "")
					+ Util.getSharedPreferences().getString(
							"Local_PhoneNumber", "") + "<sip:"
					+ Uri.encode(login_name.trim()).trim() + "@" + domain + ">";
		} else {
			acc.acc_id = "+"
					+ Util.getSharedPreferences().getString("country_code", "")
					+ Util.getSharedPreferences().getString("local_number", "")
					+ "<sip:" + Uri.encode(login_name.trim()).trim() + "@"
					+ domain + ">";
		}
		// The registrar URI also serves as the only proxy entry.
		acc.reg_uri = "sip:" + domain + ":" + sip_port;
		acc.proxies = new String[] { acc.reg_uri };
		acc.display_name = "SoftPhone";
		acc.wizard = "BASIC";
		acc.realm = "*";
		acc.username = login_name.trim();
		// The password goes into data and is trimmed, as is the username, before storage.
		acc.data = password.trim();
		acc.scheme = "Digest";
		acc.datatype = 0;
		acc.transport = 1;
		return acc;
	}

	/**
	 * get account type from its numeric code
	 * 
	 * @param accountType
	 */
	private MyApplication.AccountType getAccountType(int accountType) {
		// Codes 0 to 7 and 9 have their own mapping. Code 8, negatives and any other value fall to
		// Unknown.
		MyApplication.AccountType type;
		switch (accountType) {
		case 0:
			type = MyApplication.AccountType.Unknown;
			break;
		case 1:
			type = MyApplication.AccountType.Master;
			break;
		case 2:
			type = MyApplication.AccountType.BB;
			break;
		case 3:
			type = MyApplication.AccountType.MOBO;
			break;
		case 4:
			type = MyApplication.AccountType.HY;
			break;
		case 5:
			type = MyApplication.AccountType.DSL;
			break;
		case 6:
			type = MyApplication.AccountType.HSPD;
			break;
		case 7:
			type = MyApplication.AccountType.Optus;
			break;
		case 9:
			type = MyApplication.AccountType.USSIM;
			break;
		default:
			type = MyApplication.AccountType.Unknown;
		}
		return type;
	}

	/**
	 * Restores the fields from the keys written by saveAccount and the SIP parsers, with
	 * empty-string or zero defaults. A missing "accountType" defaults to "0", which maps to
	 * Unknown, while a stored non-numeric value throws uncaught. Balance, minutes, BBNumber and
	 * the Local_Phone fields are not restored here.
	 */
	public void setAccountFromLocal() {

		sip_username = Util.getSharedPreferences().getString("username", "");
		sip_password = Util.getSharedPreferences().getString("password", "");
		sip_host = Util.getSharedPreferences().getString("host", "");
		sip_port = Util.getSharedPreferences().getString("sip_port", "");
		sip_mbAccountId = Util.getSharedPreferences()
				.getString("mbaccountid", "");
		sip_AccountId = Util.getSharedPreferences().getString("accountid", "");
		accountType = getAccountType(Integer.parseInt(Util
				.getSharedPreferences().getString("accountType", "0")));
		isopenvoicemail = Util.getSharedPreferences().getBoolean(
				"isopenvoicemail", false);
		ChinaCityNumber = Util.getSharedPreferences().getString(
				"ChinaCityNumber", "");
		local_number = Util.getSharedPreferences().getString("local_number", "");
		login_pwd = Util.getSharedPreferences().getString("loginpwd", "");
		countryCode = Util.getSharedPreferences()
				.getString("country_code", "");
		nationCode = Util.getSharedPreferences().getString("nation_code", "");
		account_comboName = Util.getSharedPreferences().getString(
				"account_comboName", "");
		account_countryCode = Util.getSharedPreferences().getString(
				"account_countryCode", "");
		account_currencySymbol = Util.getSharedPreferences().getString(
				"account_currencySymbol", "");
		account_DID = Util.getSharedPreferences()
				.getString("account_DID", "");

		account_email = Util.getSharedPreferences().getString("account_email",
				"");
		userFunction = Util.getSharedPreferences().getString("userFunction", "");
		account_loginName = Util.getSharedPreferences().getString(
				"account_loginName", "");

		account_signupDate = Util.getSharedPreferences().getString(
				"account_signupDate", "");
		account_useName = Util.getSharedPreferences().getString(
				"account_useName", "");
		account_market = Util.getSharedPreferences().getString(
				"account_marketName", "");

		sip_userLevel = Util.getSharedPreferences().getInt("sip_userLevel", 0);

	}

	/**
	 * get account billing
	 */
	public void resolveBillingInfo(String json2, Context context) {
		// Exceptions are swallowed. If BILLINGINFO parses but BILLINGDATE is missing, balance is
		// updated while billingcycle keeps its old value.
		try {
			JSONObject json = new JSONObject(json2);
			JSONObject billinfo = json.getJSONObject("BILLINGINFO");
			// BigDecimal.toPlainString avoids exponent notation, so "1E+2" is shown as "100".
			BigDecimal b = new BigDecimal(billinfo.getString("BALANCE"));
			this.balance = b.toPlainString();
			// BILLINGDATE is read from the top-level object, not from BILLINGINFO.
			this.billingcycle = json.getString("BILLINGDATE");

		} catch (Exception e) {

		}

	}

	public void resolveFreeMinute(String json2) {
		// Both values are cleared first, so a parse failure leaves them empty or only partly
		// filled. This input is not upper-cased, so keys must match exactly.
		try {
			this.freeminute = "";
			this.usemiute = "";
			JSONObject json = new JSONObject(json2);
			if (Util.getSharedPreferences().getString("accountType", "")
					.equals("9")) {
				this.freeminute = json.getString("MVNOFREEMINUTES");
				this.usemiute = json.getString("USEDMVNOFREEMINUTES");
			} else {
				// Each INQUIRLIST entry overwrites the previous result, so the last entry decides
				// both values.
				JSONArray jsons = json.getJSONArray("INQUIRLIST");
				for (int i = 0; i < jsons.length(); i++) {
					JSONObject json1 = jsons.getJSONObject(i);
					// The memo text before its first "(" is trimmed. For example, "UNLIMITED (x)"
					// gives "UNLIMITED", and freeminute becomes "unlimited". A memo with no "("
					// makes substring throw, which ends the method.
					String memo = json1.getString("MEMO").substring(0,
							json1.getString("MEMO").indexOf("(")).trim();
					if (memo.equals("UNLIMITED")) {
						freeminute = memo.toLowerCase(Locale.getDefault());
						JSONArray jsons1 = json.getJSONArray("ZEROLIST");
						for (int j = 0; j < jsons1.length(); j++) {
							JSONObject json3 = jsons1.getJSONObject(j);
							if (json3.getString("BUSINESS")
									.equals("ITALKMOBILE")) {
								// Only ZEROLIST entries whose BUSINESS is "ITALKMOBILE" supply the
								// used minutes, and the last match wins.
								this.usemiute = json3.getString("MONTHLYBMOU");
							}
						}
					} else {
						// With a limited plan, the quota becomes freeminute and the used minutes
						// come from the FREE array, matched the same way.
						freeminute = json1.getString("QUOTA");
						JSONArray jsons1 = json.getJSONArray("FREE");
						for (int j = 0; j < jsons1.length(); j++) {
							JSONObject json3 = jsons1.getJSONObject(j);
							if (json3.getString("BUSINESS")
									.equals("ITALKMOBILE")) {
								this.usemiute = json3.getString("MONTHLYBMOU");
							}
						}

					}

				}
			}

		} catch (Exception e) {

		}
	}

	public void setInvPhone(String inv_CountryCode, String inv_Phone) {
		this.inv_CountryCode = inv_CountryCode;
		this.inv_Phone = inv_Phone;
	}

	/**
	 * 解析登录返回的sip账号信息并保存
	 */
	public void setSipAccount(String json, Context context, Intent intent,
			boolean reg) {
		// The response is parsed twice. The original text, with mixed-case keys under "Data",
		// supplies credentials, ads and flags, and an upper-cased copy under "DATA" supplies the
		// rest. Any exception is logged and returns early. Preferences written before the failure
		// stay, but nothing after the try runs, so the SIP profile is not rebuilt.
		try {
			JSONObject joson = new JSONObject(json).getJSONObject("Data");
			JSONObject json1 = joson.getJSONObject("SipInfo");

			// Credentials are read before upper-casing so their case is preserved.
			sip_username = json1.getString("Username");
			sip_password = json1.getString("Password");
			
			String adsInfo = joson.getString("AdvertInfos");
			// The advert data goes to the separate preferences file from getSharedPreferences_sim,
			// not the main one.
			Util.getSharedPreferences_sim().edit().putString(AdsInfo.AdsInfo, adsInfo).commit();

			json = json.toUpperCase(Locale.getDefault());
			JSONObject joson1 = new JSONObject(json).getJSONObject("DATA");

			if (joson.has("DIDDetialNotShow")) {
				boolean activateButtonShow = joson
						.getBoolean("DIDDetialNotShow");
				Util.getSharedPreferences().edit()
						.putBoolean("DIDDetialNotShow", activateButtonShow)
						.commit();
			}

			if (joson.has("IsShowTools")) {// show tool
				boolean isShowTools = joson.getBoolean("IsShowTools");
				Util.getSharedPreferences().edit()
						.putBoolean("support_unit_tool", isShowTools).commit();
			}

			if (joson.has("ChinaPhoneNumber")) {
				this.ChinaNumber = joson.getString("ChinaPhoneNumber");
			} else {
				this.ChinaNumber = "";
			}
			if (joson.has("ChinaNumberIMSI")) {
				this.MVNOIMSI = joson.getString("ChinaNumberIMSI");
			} else {
				this.MVNOIMSI = "";
			}
			if (joson.has("NewVoiceMailCount")) {
				this.newVoiceMailCount = joson.getInt("NewVoiceMailCount");
			}

			if (joson.has("VoiceMailNumber")) {
				this.voiceMailNumber = joson.getString("VoiceMailNumber");
			}
			if (joson.has("SMSLength")) {
				this.SMSLength = joson.getInt("SMSLength") - 10;
			}
			// A non-empty NewPushTextAD is deserialized with Gson and sent as a serializable extra
			// in a TEXT_ADS broadcast. An empty value sends nothing.
			if (joson.has("NewPushTextAD")) {
				if (!TextUtils.isEmpty(joson.getString("NewPushTextAD"))) {
					Gson gson = new Gson();
					Type textAdvertInfo = new TypeToken<TextAdvertInfo>() {
					}.getType();
					TextAdvertInfo textAds = gson.fromJson(
							joson.getString("NewPushTextAD"), textAdvertInfo);
					Intent intent1 = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("textAds", textAds);
					intent1.setAction("com.galrivio.softphone.TEXT_ADS");
					intent1.putExtras(b);
					context.sendBroadcast(intent1);

				}

			}
			// A single commit writes the message, voicemail and SMS values that were just parsed.
			Util.getSharedPreferences()
					.edit()
					.putString("showMessage", this.ChinaNumber)
					.putString("MVNOIMSI", this.MVNOIMSI)
					.putInt("newVoiceMailCount", newVoiceMailCount)
					.putString("voiceMailNumber", voiceMailNumber)
					.putInt("SmsLength", this.SMSLength).commit();
			// Sent through MyApplication.baseContext on every parse that gets this far, whether or
			// not the voicemail values changed.
			Intent intent1 = new Intent(
					"com.galrivio.softphone.voicemail_change");
			MyApplication.baseContext.sendBroadcast(intent1);
			DEFAULTACCESSNUMBER = joson1.getString("DEFAULTACCESSNUMBER");
			/** BLOCK 属性 **/
			this.isBlock = joson1.getInt("ISBLOCK");
			// isDealer is declared further down. It is saved under "isDealer" only when the
			// profile is rebuilt.
			this.isDealer = joson1.getInt("ISDEALER");
			/** AppReferralImgVersion **/
			this.AppReferralImgVersion = joson1
					.getString("APPREFERRALIMGVERSION");
			JSONObject SIPINFO = joson1.getJSONObject("SIPINFO");
			sip_hostList = SIPINFO.getString("HOSTANDPORTLIST");
			// use the first non-empty "host:port" entry
			String[] sip_hostList2 = sip_hostList.split(";");
			for (int i = 0; i < sip_hostList2.length; i++) {
				if (sip_hostList2[i].equals("")) {
					continue;
				}
				// For example, "a:5060;b:5061" selects host a and port "5060", and a leading ";"
				// only adds an empty segment that is skipped. An entry without ":" throws on
				// ips[1]. If every segment is empty, host and port keep their earlier values.
				String[] ips = sip_hostList2[i].split(":");
				sip_host = ips[0];
				// The host goes through SipServerControl.servceControl, but the port is taken
				// straight from the entry.
				sip_host = SipServerControl.servceControl(sip_host);
				sip_port = ips[1];
				break;
			}

			sip_mbAccountId = SIPINFO.getString("MBACCOUNTID");
			sip_AccountId = SIPINFO.getString("ACCOUNTID");
			sip_userLevel = SIPINFO.getInt("USERLEVEL");
			inv_CountryCode = SIPINFO.getString("INVCOUNTRYCODE");
			inv_Phone = SIPINFO.getString("INVPHONE");
			userFunction = SIPINFO.getString("USERFUNCTION").toLowerCase(Locale.getDefault());
			JSONObject json2 = joson1.getJSONObject("VERIFYUSERGUID");
			code = json2.getInt("CODE");
			IP = joson1.getString("IP");
			
			
			Util.initChinaCodec(context, IP, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Ads download when Util.checkWifiOr3G succeeds. Otherwise they download only if
		// Util.isConnectInternet succeeds and "wifi_3g_enable" is true, which is its default.
		if (Util.checkWifiOr3G(context)) {
			DownLoadFile.adsDownLoad();
		} else {
			if(Util.isConnectInternet() && Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable",true)){
				DownLoadFile.adsDownLoad();
			}
		}
		

		// The old access number is read before it is overwritten. Speed-dial rows are rewritten
		// only when a previous non-empty value differs from the new one, so the first login leaves
		// them alone.
		String old_Default_access_number = Util.getSharedPreferences()
				.getString("DEFAULTACCESSNUMBER", "");
		
		Util.getSharedPreferences().edit()
		.putString("account_function", userFunction).commit();
		if (!old_Default_access_number.equals(DEFAULTACCESSNUMBER)
				&& !old_Default_access_number.equals(""))
			new DID_SpeedDialDBTool(context)
					.updateAccessNumber(DEFAULTACCESSNUMBER);

		Util.getSharedPreferences().edit()
				.putString("DEFAULTACCESSNUMBER", DEFAULTACCESSNUMBER)
				.commit();
		Util.getSharedPreferences_sim().edit().putString("new_referral_version", AppReferralImgVersion).commit();
		// The tab refresh broadcast is sent after the new access number and referral version are
		// stored.
		Intent refreshTabIntent = new Intent(
				"com.galrivio.softphone.refreshtab");
		context.sendBroadcast(refreshTabIntent);

		/***
		 * save account
		 * */

		if (isBlock == 1) {
			// Only 1 is stored as blocked; any other server value is stored as 0.
			Util.getSharedPreferences().edit().putInt("isBlock", 1).commit();
		} else {
			Util.getSharedPreferences().edit().putInt("isBlock", 0).commit();
		}

		// The host is compared ignoring case, and the username and password exactly. Passing reg
		// as false forces a rebuild even when nothing changed.
		String tempHost = Util.getSharedPreferences().getString("host", "");
		if (!sip_host.equalsIgnoreCase(tempHost)
				|| !sip_username.equals(Util.getSharedPreferences().getString(
						"username", ""))
				|| !sip_password.equals(Util.getSharedPreferences().getString(
						"password", ""))
				|| !reg) {
			DBAdapter db = DBAdapter.getInstance(context);
			// The profile id comes from the caller's intent and defaults to -1. The
			// insert-or-update branch below relies on a profile not yet stored having id -1.
			long accountId = intent.getLongExtra(
					Intent.EXTRA_UID, -1);
			SipProfile acc = db.getAccount(accountId);

			// The host is stored as "host", "old_host" and "call_host" alike. setSipAccount_v2
			// later changes only the call_ pair.
			Util.getSharedPreferences().edit()
					.putString("username", sip_username)
					.putString("host", sip_host).putString("old_host", sip_host) 
					.putString("sip_port", sip_port)
					.putString("call_host", sip_host)
					.putString("call_sip_port", sip_port)
					.putString("sip_hostlist", sip_hostList)
					.putString("mbaccountid", sip_mbAccountId)
					.putString("password", sip_password)
					.putString("accountid", sip_AccountId)
					.putString("inv_phone", inv_Phone)
					.putString("inv_contrycode", inv_CountryCode)
					.putInt("sip_userLevel", this.sip_userLevel)
					.putString("IP", IP).putInt("isDealer", isDealer)
					.commit();

			// The profile is fetched before the accounts are deleted and then rebuilt from the
			// fresh credentials. The delete clears the old rows and stops SipService before the
			// new profile is written.
			deleteSipAccount(db, context);
			acc = buildSipAccount(acc, sip_username, sip_password, sip_host, sip_port);
			acc.wizard = "BASIC";
			if (acc.id == -1) {
				// Insert new account
				acc.id = (int) db.insertAccount(acc);
			} else {
				// Update account
				db.updateAccount(acc);
			}
		}
	}

	/**
	 * 使用指定的IP和端口重建SIP账号
	 */
	public void setSipAccount_v2(Context context, String IP, String PORT) {

		// Rebuilds the SIP profile with the stored username and password against IP and PORT. Only
		// "call_host" and "call_sip_port" change, and "host" stays as it was.
		DBAdapter db = DBAdapter.getInstance(context);

		// A new Intent has no extras, so accountId is always -1 here.
		Intent intent = new Intent();

		long accountId = intent.getLongExtra(Intent.EXTRA_UID, -1);

		SipProfile acc = db.getAccount(accountId);

		deleteSipAccount(db, context);

		Util.getSharedPreferences().edit().putString("call_host", IP)
				.putString("call_sip_port", PORT).commit();

		acc = buildSipAccount(acc,
				Util.getSharedPreferences().getString("username", ""),
				Util.getSharedPreferences().getString("password", ""), IP,
				PORT);
		acc.wizard = "BASIC";
		if (acc.id == -1) {
			// Insert new account
			acc.id = (int) db.insertAccount(acc);
		} else {
			// Update account
			db.updateAccount(acc);
		}
		// The tab activity is flagged only when the new address equals the stored registration
		// host.
		if (Util.getSharedPreferences().getString("host", "").equals(IP)) {
			MainTabActivity.changeSipAccount = true;
		}

	}

	/**
	 * Set from ISDEALER or IsDealer by the SIP parsers and saved under "isDealer" when the profile
	 * is rebuilt.
	 */
	private int isDealer;

	/***
	 * 解析验证接口返回的sip信息并保存
	 */
	public void setSipAccountByValidation(String json, Context context,
			Intent intent, boolean reg) {
		// Reads the validation response shape (Data, then CurrentSipInfo, then SipInfo) with
		// mixed-case keys and no upper-casing. Unlike setSipAccount, it sends no broadcasts. The
		// referral version and ad download happen only inside the rebuild branch.
		try {

			JSONObject obj = new JSONObject(json);
			JSONObject dataObject = obj.getJSONObject("Data");
			String adsInfo = dataObject.getString("AdvertInfos");
			Util.getSharedPreferences_sim().edit().putString(AdsInfo.AdsInfo, adsInfo).commit();
			JSONObject joson = dataObject.getJSONObject("CurrentSipInfo");
			String appReferralImgVersion = dataObject
					.getString("AppReferralImgVersion");
			// Kept in the field and written to the sim preferences only if the rebuild branch
			// runs.
			AppReferralImgVersion = appReferralImgVersion;
			JSONObject jsonObject = joson.getJSONObject("SipInfo");
			sip_username = jsonObject.getString("Username");
			sip_password = jsonObject.getString("Password");
			sip_hostList = jsonObject.getString("HostAndPortList");

			// Host selection matches setSipAccount: the first non-empty "host:port" entry wins.
			String[] sip_hostList2 = sip_hostList.split(";");
			for (int i = 0; i < sip_hostList2.length; i++) {
				if (sip_hostList2[i].equals("")) {
					continue;
				}
				String[] ips = sip_hostList2[i].split(":");
				sip_host = ips[0];
				sip_host = SipServerControl.servceControl(sip_host);
				sip_port = ips[1];
				break;
			}

			sip_mbAccountId = jsonObject.getString("MBAccountId");
			sip_AccountId = jsonObject.getString("AccountId");
			sip_userLevel = jsonObject.getInt("UserLevel");
			inv_CountryCode = jsonObject.getString("InvCountryCode");
			inv_Phone = jsonObject.getString("InvPhone");
			userFunction=jsonObject.getString("UserFunction").toLowerCase(Locale.getDefault());
			JSONObject jsonObject2 = joson.getJSONObject("VerifyUserGuid");
			code = jsonObject2.getInt("Code");
			IP = joson.getString("IP");
			DEFAULTACCESSNUMBER = joson.getString("DefaultAccessNumber");

			/** BLOCK 属性 **/
			this.isBlock = joson.getInt("IsBlock");
			this.isDealer = joson.getInt("IsDealer");

			// Any failure up to this point is logged and returns before the preferences are
			// touched.
			Util.initChinaCodec(context, IP, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String old_Default_access_number = Util.getSharedPreferences()
				.getString("DEFAULTACCESSNUMBER", "");
		Util.getSharedPreferences().edit()
				.putString("account_function", userFunction).commit();
		if (!old_Default_access_number.equals(DEFAULTACCESSNUMBER)
				&& !old_Default_access_number.equals(""))
			new DID_SpeedDialDBTool(context)
					.updateAccessNumber(DEFAULTACCESSNUMBER);

		Util.getSharedPreferences().edit()
				.putString("DEFAULTACCESSNUMBER", DEFAULTACCESSNUMBER)
				.commit();

		// Only 1 is stored as blocked, the same as in setSipAccount.
		if (isBlock == 1) {
			Util.getSharedPreferences().edit().putInt("isBlock", 1).commit();
		} else {
			Util.getSharedPreferences().edit().putInt("isBlock", 0).commit();
		}
		/***
		 * save account
		 * */
		String tempHost = Util.getSharedPreferences().getString("host", "");
		// Same rebuild test as setSipAccount: a changed host ignoring case, a changed username or
		// password, or reg false.
		if (!sip_host.equalsIgnoreCase(tempHost)
				|| !sip_username.equals(Util.getSharedPreferences().getString(
						"username", ""))
				|| !sip_password.equals(Util.getSharedPreferences().getString(
						"password", ""))
				|| !reg) {

			DBAdapter db = DBAdapter.getInstance(context);

			long accountId = intent.getLongExtra(
					Intent.EXTRA_UID, -1);
			SipProfile acc = db.getAccount(accountId);

			Util.getSharedPreferences().edit()
					.putString("username", sip_username)
					.putString("host", sip_host).putString("old_host", sip_host)
					.putString("sip_port", sip_port)
					.putString("call_host", sip_host)
					.putString("call_sip_port", sip_port)
					.putString("sip_hostlist", sip_hostList)
					.putString("mbaccountid", sip_mbAccountId)
					.putString("password", sip_password)
					.putString("accountid", sip_AccountId)
					.putString("inv_phone", inv_Phone)
					.putString("inv_contrycode", inv_CountryCode)
					.putInt("sip_userLevel", this.sip_userLevel)
					.putString("IP", IP).putInt("isDealer", isDealer)
					.commit();
			Util.getSharedPreferences_sim().edit().putString("new_referral_version", AppReferralImgVersion).commit();
			// This runs after the preferences commit, so the stored credentials already match the
			// profile built next.
			deleteSipAccount(db, context);
			acc = buildSipAccount(acc, sip_username, sip_password, sip_host,sip_port);
			
			acc.wizard = "BASIC";
			if (acc.id == -1) {
				// Insert new account
				acc.id = (int) db.insertAccount(acc);
			} else {
				// Update account
				db.updateAccount(acc);
			}

			// Ads download only after a rebuild, under the same network checks as in
			// setSipAccount.
			if (Util.checkWifiOr3G(context)) {
				DownLoadFile.adsDownLoad();
			} else {
				if(Util.isConnectInternet() && Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable",true)){
					DownLoadFile.adsDownLoad();
				}
			}
		}
	}

}
