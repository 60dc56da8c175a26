/*
 * Runs a three-step login over HTTP through one MyHttp instance, and performs logout as static
 * cleanup. authentication stores the credentials and posts a token request; requestSuccess
 * dispatches on the reply's tag, so the token reply feeds a credential post, an authenticated
 * reply triggers the callback post, and the callback reply stores the user id, token and secret
 * before reporting success to the IOauthUtil listener. loginout clears preferences, cookies, the
 * user id, SIP registrations, the SIP account and the speed dials.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galrivio.softphone.api.SipProfile;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.DBProvider;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.db.SMSCount;
import com.galrivio.softphone.entity.Account;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.OauthObject;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.ui.MyApplication;

import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;

public class OauthUtil implements IMyHttp {
	/**
	 * Each request carries one of these tags so requestSuccess can tell which step a reply belongs
	 * to.
	 */
	public static final int GET_TOKEN_TAG = 1;
	public static final int LOGIN_TAG = 2;
	public static final int CALLBACK_TAG = 3;
	
	/**
	 * Static, so it is shared by all instances and the static methods; the constructor ignores its
	 * Context argument and stores the application base context.
	 */
	private static Context mContext;
	private IOauthUtil iOauthUtil;
	private MyHttp myHttp;
	private String userName;
	private String password;
	private String authCode;
	private boolean showHttpFailAlert;
	
	public OauthUtil(Context c,IOauthUtil iLoginCallBack) {
		super();
		mContext=MyApplication.baseContext;
		iOauthUtil=iLoginCallBack;
		
	}
	
	/**
	 * Logged in means MyApplication.userID is non-null and non-empty.
	 */
	public boolean checkLogin() {
		if (MyApplication.userID!=null&&!MyApplication.userID.equals("")) {
			return true;
		}
		return false;
	}
	

	private static void getToken(MyHttp myHttp2, boolean is) {
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("LoginType", "appcustomer");
		myHttp2.startRequest(new MyHttpRequestParams(
				"https://appservice.softphone.example/AppMobileV2//_oAuth/GetAuthUrl","POST",datas,null,GET_TOKEN_TAG,false,is));
		
	}

	/**
	 * Must run before any reply arrives, because requestSuccess reads myHttp and the stored
	 * credentials; a second call replaces them.
	 */
	public void authentication(Handler mHandler,String UserName, String Password,
			String authcode,boolean is) {
		myHttp=new MyHttp(mContext, this, mHandler);
		this.userName=UserName;
		this.password=Password;
		this.authCode=authcode;
		this.showHttpFailAlert=is;
		
		getToken(myHttp,is);
	}
	
	private static void oauthBySecond(MyHttp myHttp2, String UserName, String Password, String token,
			String authcode,boolean showHttpFailAlert) {
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("sUserName", UserName);
		datas.put("sPassword", Password);
		datas.put("sRequestToken",token);
		datas.put("sid", "2011");
		datas.put("captcha", authcode);
		datas.put("sType", "4");
		myHttp2.startRequest(new MyHttpRequestParams(
				"https://appservice.softphone.example/oAuthProvider/login/Authentication","POST",datas,null,LOGIN_TAG,false,showHttpFailAlert));
		
	}
	
	public static void loginout() {
		// the context the constructor would have set: nothing constructs OauthUtil
		mContext = MyApplication.baseContext;
		// The device-token request ignores every outcome in its listener, so logout goes on
		// whether or not it succeeds.
		clearDeviceToken();
		SMSCount.clearSMSCount(mContext);
		// Clears every key in the main preferences, including accountid, token and accesssecret
		// written at login.
		Util.getSharedPreferences().edit().clear().commit();
		((DefaultHttpClient) MyApplication.httpClient).getCookieStore().clear();
		MyApplication.userID = null;
		// Any exception while reading or unregistering accounts is swallowed, so the remaining
		// cleanup still runs.
		try {
			Cursor c = mContext.getContentResolver().query(SipProfile.ACCOUNT_URI,
					DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
			if (c != null) {
				try {
					// unregister every stored SIP account
					if (c.moveToFirst()) {
						do {
							SipProfile sp = new SipProfile(c);
							SipService.pjService.setAccountRegistration(sp, 0, false);
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
		}

		Account.deleteSipAccount(DBAdapter.getInstance(mContext),
				mContext);
		DID_SpeedDialDBTool tool=new DID_SpeedDialDBTool(mContext);
		tool.open();
		// Speed dials are copied before they are deleted.
		tool.copySpeedDial();
		tool.deleteAllSpeedDial();
	}

	public static void clearDeviceToken(){
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one.
		MyHttp OauthHttp=new MyHttp(mContext, new IMyHttp() {
			
			@Override
			public void requestSuccess(RequestResult result) {
				
			}
			
			@Override
			public void requestFailed(RequestResult result) {
				
				
			}
			
			@Override
			public void requestException(Exception exception) {
				
				
			}
		}, new Handler());
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("deviceToken", Util.getSharedPreferences_sim().getString("clientId", ""));
		OauthHttp.startRequest(new MyHttpRequestParams(
				"https://appservice.softphone.example/AppMobileV2//NoLogin/CleanDeviceToken","POST",datas,
				null,4,false,false));
	}
	
	private static void setLoginAccount(MyHttp myHttp2,boolean showHttpFailAlert) {
		myHttp2.startRequest(new MyHttpRequestParams(
				"https://appservice.softphone.example/AppMobileV2/_oAuth/callback?LoginType=customer&RedirectType=app","POST",null,
				null,CALLBACK_TAG,false,showHttpFailAlert));
		
	}


	@Override
	public void requestSuccess(RequestResult result) {
		switch (result.TAG) {
		case GET_TOKEN_TAG:
		// The token is extracted from the reply body and sent with the stored credentials in the
		// second step.
		String token = Util.subToken(result.message);
			oauthBySecond(myHttp, userName, password, token, authCode,showHttpFailAlert);
			break;
			case LOGIN_TAG:
			// A reply that is not authenticated ends the login with loginFailed and no callback
			// request.
			if (result.isAuthentication) {
				setLoginAccount(myHttp,showHttpFailAlert);
			} else {
				iOauthUtil.loginFailed(result);
			}
			break;
		case CALLBACK_TAG:
			OauthObject obj = Util.subUserID(result.message);
			// Setting the user id here is what makes checkLogin return true.
			MyApplication.userID = obj.getUserID();
			Util.getSharedPreferences().edit().putString("accountid", obj.getUserID())
					.commit();
			Util.getSharedPreferences().edit().putString("token", obj.getToken()).commit();
			Util.getSharedPreferences().edit().putString("accesssecret", obj.getAccesssecret())
					.commit();
			
			iOauthUtil.loginSuccess(null);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void requestFailed(RequestResult result) {
		// A failure at any of the three steps goes straight to the listener.
		iOauthUtil.loginFailed(result);
		
	}

	/**
	 * Exceptions are dropped, so the listener receives neither success nor failure.
	 */
	@Override
	public void requestException(Exception exception) {
		
	}

}
