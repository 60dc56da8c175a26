/*
 * Logs a dealer in through a chain of three requests and reports either the dealer account or a
 * failure to the IOauthUtil listener. authentication builds a MyHttp that calls back into this
 * object, stores the credentials in fields and sends the token request. requestSuccess then
 * switches on the tag each request was sent with to fire the next step: token, then credential
 * check, then account callback. Every step reuses the same MyHttp and fields, so authentication
 * must run before any callback arrives, and calling it again replaces both in the middle of a
 * chain.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.os.Handler;

import com.galrivio.softphone.entity.MyHttpRequestParams;

import java.util.HashMap;

public class DealerOauthUtil implements IMyHttp {
	public static final int GET_TOKEN_TAG = 1;
	public static final int LOGIN_TAG = 2;
	public static final int CALLBACK_TAG = 3;
	/**
	 * Created anew in each authentication call and used by every later step; null until
	 * authentication runs.
	 */
	private MyHttp myHttp;

	/**
	 * Kept in fields because the credentials are needed only later, when the token response
	 * arrives in requestSuccess.
	 */
	private String userName;
	private String password;
	private String authCode;

	private boolean showHttpFailAlert;

	private IOauthUtil iOauthUtil;
	private Context mContext;

	public DealerOauthUtil(Context context, IOauthUtil iOauthUtil) {
		this.mContext = context;
		this.iOauthUtil = iOauthUtil;
	}

	public void authentication(Handler handler, String userName,
			String password, String authCode, boolean showHttpFailAlert) {
		this.myHttp = new MyHttp(mContext, this, handler);
		this.userName = userName;
		this.password = password;
		this.authCode = authCode;
		this.showHttpFailAlert = showHttpFailAlert;
		getToken(myHttp, showHttpFailAlert);

	}

	/**
	 * 获取token
	 * 
	 * @param myHttp
	 */
	private static void getToken(MyHttp myHttp, boolean showHttpFailAlert) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("LoginType", "dealer");
		MyHttpRequestParams params = new MyHttpRequestParams(
				"https://dss-test.example/DSS/_oAuth/GetAuthUrl", "POST", data, null,
				DealerOauthUtil.GET_TOKEN_TAG, false, showHttpFailAlert);
		// The response comes back through requestSuccess tagged GET_TOKEN_TAG, which starts login
		// with the extracted token.
		myHttp.startRequest(params);
	}

	/**
	 * 登陆
	 * 
	 * @param myHttp
	 */
	private static void setLoginAccount(MyHttp myHttp, boolean showHttpFailAlert) {
		// Sends no body; the response arrives tagged CALLBACK_TAG and is searched for the dealer
		// account.
		MyHttpRequestParams params = new MyHttpRequestParams(
				"https://dss-test.example/DSS/_oAuth/callback?LoginType=dealer&RedirectType=app",
				"POST", null, null,
				DealerOauthUtil.CALLBACK_TAG, false, showHttpFailAlert);
		myHttp.startRequest(params);
	}

	/**
	 * 登陆验证
	 * 
	 * @param myHttp
	 * @param userName
	 * @param password
	 * @param token
	 * @param authCode
	 */
	private static void login(MyHttp myHttp, String userName, String password,
			String token, String authCode, boolean showHttpFailAlert) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("sUserName", userName);
		data.put("sPassword", password);
		data.put("sRequestToken", token);
		data.put("sid", "2011");
		data.put("captcha", authCode);
		data.put("sType", "2");
		MyHttpRequestParams params = new MyHttpRequestParams(
				"https://dss-test.example/oAuthProvider/login/Authentication", "POST", data, null,
				DealerOauthUtil.LOGIN_TAG, false, showHttpFailAlert);
		// The reply comes back tagged LOGIN_TAG, and only result.isAuthentication decides whether
		// the chain goes on to the callback request.
		myHttp.startRequest(params);
	}

	@Override
	public void requestSuccess(RequestResult result) {
		String[] tempSts;
		switch (result.TAG) {
		// 获取token
		case GET_TOKEN_TAG:
			// The token is cut out of the raw response text by Util.subToken and passed straight
			// into the credential request.
			String token = Util.subToken(result.message);
			login(myHttp, userName, password, token, authCode,
					showHttpFailAlert);
			break;
		// 登陆验证
		case LOGIN_TAG:
			// 验证成功
			if (result.isAuthentication) {
				// If authentication is not confirmed, the chain stops here and loginFailed is
				// called.
				setLoginAccount(myHttp, showHttpFailAlert);
			} else {
				iOauthUtil.loginFailed(result);
			}
			break;
		// 获取经销商账户信息
		case CALLBACK_TAG:
			// Takes the text after the first "UserID", cuts it at the first ";", then drops three
			// leading and two trailing characters; for example, a segment ":"D1001"} gives D1001.
			tempSts = result.message.split("UserID");
			if (tempSts.length > 1) {
				String account = tempSts[1].split(";")[0].substring(3);
				account = account.substring(0, account.length() - 2);
				// 通知登陆成功
				iOauthUtil.loginSuccess(account);
			} else {

				// A response with no "UserID" in it is reported as a failed login.
				iOauthUtil.loginFailed(result);
			}
			break;
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		// A failed request at any step ends the chain with loginFailed, whichever tag it carried.
		iOauthUtil.loginFailed(result);
	}

	@Override
	public void requestException(Exception e) {
	}
}
