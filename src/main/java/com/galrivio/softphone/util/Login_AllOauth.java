package com.galrivio.softphone.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrivio.softphone.R;
import com.galrivio.softphone.check_phone_number.CheckCountryCode;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.OauthObject;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.ratequery.control.RateQueryOperate;
import com.galrivio.softphone.service.ListenerContactService;
import com.galrivio.softphone.ui.LanguageActivity;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.ui.updateVersionDescribeActivity;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与登陆相关的oauth
 */
public class Login_AllOauth implements IMyHttp,IOauthUtil {
	/**
	 * Static and reassigned by every constructor, so all instances work with the context passed to
	 * the most recently built one.
	 */
	private static Context mContext;
	/**
	 * Created only in authentication(); every later step sends through it, so authentication must
	 * run before any other request method here.
	 */
	private MyHttp myHttp = null;
	private String countryCode;
	private String nationCode;
	
	/**
	 * Request tags: every response is routed by result.TAG in requestSuccess and requestFailed, so
	 * the values must stay distinct within this class.
	 */
	public final int GETLITEBYAPPV2_TAG = 4;
	public static final int GET_TOKEN_TAG = 1;
	public static final int LOGIN_TAG = 2;
	public static final int CALLBACK_TAG = 3;
	public static final int GETAPPVDIDINFOANDSDINFO_TAG = 5;
	public static final int BATCHBINDSPEEDDIAL = 6;
	public static final int GET_UPDATE = 7;
	
	private String userName;
	private String password;
	private String authCode;
	private Handler handler;
	
	private boolean showHttpFailAlert;
	MyApplication myApplication;
	private MyProgressDialog dialog;
	
	private DID_SpeedDialDBTool didNumber;
	private Resources res;
	private Configuration config;
	
	/**
	 * Only prepares state and the wait dialog; no request is sent until authentication is called.
	 */
	public Login_AllOauth(Context mContext,String countryCode,String nationCode) {
		super();
		Login_AllOauth.mContext = mContext;
		this.countryCode = countryCode;
		this.nationCode = nationCode;
		myApplication = (MyApplication) mContext.getApplicationContext();  
		res=mContext.getResources();
		config = res.getConfiguration();
		
		didNumber = new DID_SpeedDialDBTool(mContext);
		dialog = Util.showWaitDialog(mContext, true);
	}

	/**
	 * Logged in means a non-null, non-empty MyApplication.userID, which the CALLBACK_TAG step
	 * sets.
	 */
	public boolean checkLogin(){
		if (MyApplication.userID == null||MyApplication.userID.equals("")) {
			return false;
		}else {
			return true;
		}
	}
	
	private static void getToken(MyHttp myHttp,boolean showHttpFailAlert) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("LoginType", "appcustomer");
		MyHttpRequestParams requestParams = new MyHttpRequestParams("https://api.voip-host.example/AppMobileV2//_oAuth/GetAuthUrl", "POST", requestData, null, GET_TOKEN_TAG, false, showHttpFailAlert);
		myHttp.startRequest(requestParams);		
	}
	
	/**
	 * Entry point of the login chain: token (GET_TOKEN_TAG), then credentials (LOGIN_TAG), then
	 * callback (CALLBACK_TAG), then account info (GETLITEBYAPPV2_TAG). Each step is started from
	 * the success of the one before.
	 */
	public void authentication(Handler handler, String userName, String password, String authCode,boolean showHttpFailAlert) {
		myHttp = new MyHttp(mContext,this,handler);
		this.userName = userName;
		this.password = password;
		this.authCode = authCode;
		this.showHttpFailAlert = showHttpFailAlert;
		this.handler = handler;
		
		getToken(myHttp,showHttpFailAlert);
	}

	private static void oauthBySecond(MyHttp myHttp,String username, String token,String requestToken,String authCode,boolean showHttpFailAlert){
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("sUserName", username);
		// The caller passes the user's password as token, so it goes out in sPassword.
		requestData.put("sPassword", token);
		requestData.put("sRequestToken", requestToken);
		requestData.put("sid", "2011");
		requestData.put("captcha",authCode);
		requestData.put("sType","4");
		
		MyHttpRequestParams requestParams = new MyHttpRequestParams("https://api.voip-host.example/oAuthProvider/login/Authentication", "POST", requestData, null, LOGIN_TAG, false, showHttpFailAlert);
		myHttp.startRequest(requestParams);
	}
	
	private static void setLoginAccount(MyHttp myHttp,boolean showHttpFailAlert){
		MyHttpRequestParams params = new MyHttpRequestParams("https://api.voip-host.example/AppMobileV2/_oAuth/callback?LoginType=customer&RedirectType=app", "POST", null, null, CALLBACK_TAG, false, showHttpFailAlert);
		myHttp.startRequest(params);
	}
	
	@Override
	public void requestSuccess(RequestResult result) {
		switch (result.TAG) {
		case GET_UPDATE:
			// Answer to the rate-version check sent at the end of getBasicInfo.
			RateQueryOperate.rateJson2String(mContext, result.data.toString(), "check");
			break;
		case GET_TOKEN_TAG:
			
			// The request token for the second step is cut out of the message text of the first
			// response.
			String requestToken = Util.subToken(result.message);

			oauthBySecond(myHttp,userName, password,requestToken,authCode,showHttpFailAlert);
			break;
		case LOGIN_TAG:

			// If the server did not authenticate, the chain ends here, no callback request is sent
			// and loginFailed is called.
			if (result.isAuthentication) {
				setLoginAccount(myHttp,showHttpFailAlert);
			} else {
				loginFailed(result);
			}
			break;
		case CALLBACK_TAG:

			// userID is what checkLogin tests; the same ID, token and access secret are also
			// persisted under accountid, token and accesssecret.
			OauthObject oObj = Util.subUserID(result.message);
			MyApplication.userID = oObj.getUserID();
			Util.getSharedPreferences().edit().putString("accountid", oObj.getUserID()).commit();
			Util.getSharedPreferences().edit().putString("token", oObj.getToken()).commit();
			Util.getSharedPreferences().edit().putString("accesssecret", oObj.getAccesssecret()).commit();

			loginSuccess(null);
			break;
		case GETLITEBYAPPV2_TAG:
			// Last step of the login chain; the wait dialog is closed before account setup and
			// navigation.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			getBasicInfo(result);

			break;
		case GETAPPVDIDINFOANDSDINFO_TAG:
			// The listener service starts only after the VDID info has been resolved.
			didNumber.resolveVDIDInfo(result.data);
			mContext.startService(new Intent(mContext, ListenerContactService.class));
			break;
		case BATCHBINDSPEEDDIAL:

			// Whether binding succeeds or fails (see requestFailed), the VDID and speed-dial info
			// is fetched next, so local data is refreshed either way.
			VDIDManger.getVDIDInfoAndSDInfo(myHttp, GETAPPVDIDINFOANDSDINFO_TAG);

			break;
		default:
			break;
		}
	}

	@Override
	public void loginSuccess(String msg) {
		// No zero padding, so the fifth of March formats with 3/5 after the year.
		SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy/M/d");
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		// A JSON-style string with unquoted keys, built by concatenation; userName and countryCode
		// are inserted as is.
		requestData.put("phone", "{phoneNumber:\"" + userName + "\",CountryCode:\"" + countryCode + "\"}");
		requestData.put("guid", MVNOLogin.getDeviceId(mContext));
		requestData.put("version", Util.getVersionName());
		requestData.put("city", "");
		requestData.put("ipInfo", Util.getSharedPreferences().getString("ip", ""));
		requestData.put("userLocalTime", _dateFormat.format(new Date()));
		requestData.put("appdidmarketnotshow", "appdidmarketnotshow");
		requestData.put("language", LanguageUtil.getLanguage());

		// This request always passes true for the failure alert instead of showHttpFailAlert.
		MyHttpRequestParams requestParams = new MyHttpRequestParams("https://api.voip-host.example/AppMobileV2/Mercury/GetLiteByAppV2",
				"POST", requestData, null, GETLITEBYAPPV2_TAG, false, true, false);
		myHttp.startRequest(requestParams);
	}

	@Override
	public void loginFailed(RequestResult result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Codes 501 and 502 show the generic account-failure toast, every other code is reported
		// as a wrong password; errors while showing the toast are ignored.
		try {
			if (result.errorCode == 501 || result.errorCode == 502) {
				if (result.errorCode > 400) {
					CustomToast.makeText(mContext, R.string.myaccount_failed, Toast.LENGTH_SHORT, R.drawable.icon_smile)
							.show();
				}
			} else {
				CustomToast.makeText(mContext, R.string.password_error, Toast.LENGTH_SHORT, 0).show();
			}
		} catch (Exception e) {
		}

	}
	
	@Override
	public void requestFailed(RequestResult result) {
		// The dialog is closed for every failed tag, not only the login steps.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		switch (result.TAG) {
		case GET_TOKEN_TAG:
		case LOGIN_TAG:
		case CALLBACK_TAG:
			loginFailed(result);
			break;
		case GETAPPVDIDINFOANDSDINFO_TAG:
				// When the VDID and speed-dial info cannot be fetched, all locally stored speed
				// dials are deleted.
				didNumber.open();
				didNumber.deleteAllSpeedDial();
			break;
		case BATCHBINDSPEEDDIAL:
			VDIDManger.getVDIDInfoAndSDInfo(myHttp, GETAPPVDIDINFOANDSDINFO_TAG);
			break;

		default:
			// Any other tag, including GET_UPDATE and GETLITEBYAPPV2_TAG, shows the generic
			// failure toast.
			try {
				CustomToast.makeText(mContext, R.string.myaccount_failed, Toast.LENGTH_SHORT, R.drawable.icon_smile)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	
	}

	@Override
	public void requestException(Exception e) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}	

	/**
	 * 登录成功，获取到帐号信息
	 * 
	 * @param result
	 */
	private void getBasicInfo(RequestResult result) {
		Intent i = new Intent();
		Util.getSharedPreferences().edit().putString("jumpPage", "").commit();
		myApplication.account.setAccout(result.data, userName, password, countryCode, nationCode, i,mContext);
		
		// The current IMSI is stored and SIMCHANGE is reset to false on every successful login.
		Util.getSharedPreferences_sim().edit().putString(Config.SIMCODE, Util.getIMSI(mContext)).commit();
		Util.getSharedPreferences_sim().edit().putBoolean(Config.SIMCHANGE, false).commit();
		Util.getSharedPreferences().edit().putString(Config.GUID, MVNOLogin.getDeviceId(mContext)).commit();
		myApplication.account.setSipAccountByValidation(result.data, mContext, i, false);
		try {
			JSONObject jsonObject = new JSONObject(result.data);
			jsonObject = jsonObject.getJSONObject("Data");
			// Both Data fields are optional. DIDDetialNotShow is stored only when present, and
			// textAds only when NewPushTextAD is non-empty, so earlier values otherwise stay. A
			// parse error skips the rest of this block but not the login.
			if(jsonObject.has("DIDDetialNotShow")){
				boolean DIDDetialNotShow = jsonObject.getBoolean("DIDDetialNotShow");
				Util.getSharedPreferences().edit().putBoolean("DIDDetialNotShow", DIDDetialNotShow).commit();
			}
			if(jsonObject.has("NewPushTextAD")&&!TextUtils.isEmpty(jsonObject.getString("NewPushTextAD"))){
				Util.getSharedPreferences().edit().putString("textAds", jsonObject.getString("NewPushTextAD")).commit();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getForeignNumberSpeedDial();

		// 检测本地保存的账户的资费版本和当前是否一致
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Defaults are used when nothing has been stored yet; the answer arrives under GET_UPDATE.
		String callRateVersion = Util.getSharedPreferences().getString("callRateVersion", "20140101");
		int comboId = Util.getSharedPreferences().getInt("comboId", 0);
		map.put("callRateVersion", callRateVersion);
		map.put("comboId", comboId);
		MyHttpRequestParams requestParams = new MyHttpRequestParams("https://api.voip-host.example/AppMobileV2/Mercury/CheckCallRateVersion", "POST",
				map, null, GET_UPDATE, false, false);
		myHttp.startRequest(requestParams);
		// 后台重新写入接入号联系人
		Config.pool.execute(new Runnable() {
			public void run() {
				// Runs on the pool thread. Nothing is written when no default access number is
				// stored. Existing contacts are deleted first, except under a launcher whose
				// package contains miui, and then the access contacts are added.
				String jbbNumber = Util.getSharedPreferences().getString("DEFAULTACCESSNUMBER", null);
				DID_SpeedDialDBTool did = new DID_SpeedDialDBTool(mContext);
				if (jbbNumber != null) {
					String customerFamilyName = Util.getLauncherPackageName(mContext);
					if(customerFamilyName==null||!customerFamilyName.contains("miui")){
						did.deleteitalkbbContact("");
					}
					did.addAccessContacts(jbbNumber);
				}
			}
		});
		
		// A value of 0 picks the language from the system locale; any other value applies the
		// selected language and opens updateVersionDescribeActivity.
		int comeback = Util.checkJumpPage(mContext);
		if(comeback==0){
			// Matching is by substring of the locale string: zh_CN maps to ch, zh_TW to cht, ko_KR
			// to ko, and any other locale to en.
			if (config.locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString()))
			{						
				LanguageActivity.changeLanguage(mContext,res,config,"ch", handler);	
			}					
			else if(config.locale.toString().contains(Locale.TRADITIONAL_CHINESE.toString()))
			{
				LanguageActivity.changeLanguage(mContext,res,config,"cht", handler);	
			}
			else if(config.locale.toString().contains(Locale.KOREA.toString()))
			{
				LanguageActivity.changeLanguage(mContext,res,config,"ko", handler);	
			}
			else
			{
				LanguageActivity.changeLanguage(mContext,res,config,"en", handler);	
			}
		}else{
			Util.changeLanguageBySelected(config, res);
			Intent intent = new Intent(mContext, updateVersionDescribeActivity.class);
			mContext.startActivity(intent);
		}

		// Called after both branches, once navigation has been started.
		MyApplication.Exit();

	}

	
	/**
	 * Collects every number of every contact, duplicates included, splits them by country code and
	 * binds them as speed dials. When Util.loginPhoneIsCa() is true, the bind is skipped and the
	 * VDID info is fetched directly.
	 */
	private void getForeignNumberSpeedDial() {
		List<Phone> outPhones = new ArrayList<Phone>();
		List<String> phoneNumberList = new ArrayList<String>();
		List<Contact> contactList = ContactStore.getInstance().contacts;
		// Falls back to the contact file when the in-memory list is empty. If no list is available
		// at all, the loop below throws and the catch skips the request.
		if (contactList == null || contactList.size() == 0) {
			if (ContactStore.readContactFromFile()) {
				contactList = ContactStore.getInstance().contacts;
			}
		}
		
		try {
			for (Contact c : contactList) {
				String[] numbers = c.getTelnum();
				for (int j = 0; j < numbers.length; j++) {
					phoneNumberList.add(numbers[j]);
				}
			}
			outPhones = CheckCountryCode.splitNumber(mContext, phoneNumberList);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phone", "{ phoneNumber:\"" + Util.getSharedPreferences().getString("local_number", "")
					+ "\",CountryCode:\"" + Util.getSharedPreferences().getString("country_code", "") + "\"}");
			map.put("outPhones", new Gson().toJson(outPhones));
			map.put("city", "");
			map.put("operate", "speed_dial");
			if (Util.loginPhoneIsCa()) {
				VDIDManger.getVDIDInfoAndSDInfo(myHttp, GETAPPVDIDINFOANDSDINFO_TAG);
			}else{
				MyHttpRequestParams requestParams = new MyHttpRequestParams("https://api.voip-host.example/AppMobileV2/Mercury/BatchBindSpeedDial", "POST", map, null, BATCHBINDSPEEDDIAL, false, false);
				myHttp.startRequest(requestParams);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
