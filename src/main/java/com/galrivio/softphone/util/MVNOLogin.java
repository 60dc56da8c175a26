package com.galrivio.softphone.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.galrivio.softphone.entity.MVNOInfo;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.utils.DialerLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于本机号码的获取，以及获取到号码，密码后请求登录接口
 */
public class MVNOLogin implements IMyHttp {
	/**
	 * Static so that the static getSimInfo can read it; the constructor must set it before calling
	 * getSimInfo.
	 */
	private static Context mContext = null;
	private MyHttp myHttp = null;
	private Handler handler;
	/**
	 * 本机号码的请求标志
	 */
	public static final int VERIFYMVNONUMBER_TAG = 100;
	private boolean isAutoLogin = false;
	private MVNOInfo MVNO;
	
	/**
	 * Sends the IMSI check as soon as the object is built. requestSuccess needs MVNO, which is
	 * assigned only after the request has been started.
	 */
	public MVNOLogin(Context mContext, Handler handler) {
		super();
		MVNOLogin.mContext = mContext;
		this.handler = handler;
		myHttp = new MyHttp(mContext,this,this.handler);
		getSimInfo(myHttp,true,handler);
		MVNO = new MVNOInfo();

	}
	
	@Override
	public void requestSuccess(RequestResult result) {
		switch (result.TAG) {
		case VERIFYMVNONUMBER_TAG:
			try {
				// Any missing key throws; message 291 then goes to the handler instead of the
				// login.
				JSONObject jsonObject = new JSONObject(result.data);
				MVNO.setPassWord(jsonObject.getString("PW"));
				JSONObject phoneObject = jsonObject.getJSONObject("PHONE");
				MVNO.setCountryCode(phoneObject.getString("COUNTRYCODE"));
				MVNO.setNationCode(phoneObject.getString("NATIONCODE"));
				MVNO.setPhoneNumber(phoneObject.getString("PHONENUMBER"));
				// Stored so that Login_AllOauth.loginSuccess can send it later as ipInfo.
				Util.getSharedPreferences().edit().putString("ip", jsonObject.getString("IP")).commit();

				Login_AllOauth l = new Login_AllOauth(mContext, MVNO.getCountryCode(), MVNO.getNationCode());
				l.authentication(handler, MVNO.getPhoneNumber(), MVNO.getPassWord(), "",true);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(291);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		switch (result.TAG) {
		case VERIFYMVNONUMBER_TAG:
			// Message 291 goes to the handler both here and when there is no IMSI, so the handler
			// sees both cases the same way.
			handler.sendEmptyMessage(291);
			break;

		default:
			break;
		}
	}

	@Override
	public void requestException(Exception e) {
	}

	/**
	 * 获取手机号码的信息
	 */
	private static void getSimInfo(MyHttp myHttp,boolean showHttpFailAlert,Handler handler) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		String imsi = Util.getIMSI(mContext);		
		if (!TextUtils.isEmpty(imsi)) {
			requestData.put("imsi", imsi);
			DialerLog.d("imsi", imsi);
			MyHttpRequestParams requestParams = new MyHttpRequestParams("https://api.voip-host.example/AppMobileV2/NoLogin/VerifyMVNONumber", "POST", requestData,
					null, VERIFYMVNONUMBER_TAG, true, showHttpFailAlert,true);
			myHttp.startRequest(requestParams);
		} else {
			handler.sendEmptyMessage(291);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static String getDeviceId(Context context) {

		String deviceId = "";
		return deviceId;
	}
	
}
