package com.galrivio.softphone;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.LanguageUtil;
import com.galrivio.softphone.util.MVNOLogin;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;

import java.util.HashMap;

/**
 * Registers this device's push client id with the server (Mercury/UpdateAppDeviceInfo), so
 * pushes for the logged-in account reach it. The fields are those of entity.AppDevice.
 */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";
	private static final int UPDATE_PUSH_TAG = 1;

	private ServerUtilities() {
	}

	/**
	 * Sends the client id with the app version, language, push type and account; the answer is
	 * only logged (the callers send again when the id or the version changes).
	 */
	public static void register(Context context, final String clientId, Handler handler) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("deviceToken", clientId);
		params.put("pushSystem", "android");
		params.put("PushType", Util.getSharedPreferences_sim().getString(Config.PUSH_TYPE, ""));
		params.put("appVersion", Util.getAppVersion());
		params.put("installKey", MVNOLogin.getDeviceId(context));
		params.put("language", LanguageUtil.getLanguage());
		params.put("accountId", Util.getSharedPreferences().getString("accountid", ""));
		MyHttp myHttp = new MyHttp(context, new IMyHttp() {
			@Override
			public void requestSuccess(RequestResult result) {
				Log.d(TAG, "device registered: " + clientId);
			}

			@Override
			public void requestFailed(RequestResult result) {
				Log.w(TAG, "device registration failed: " + result.errorCode + " " + result.message);
			}

			@Override
			public void requestException(Exception exception) {
				Log.w(TAG, "device registration failed", exception);
			}
		}, handler);
		myHttp.startRequest(new MyHttpRequestParams(Config.UPDATE_PUSH_URL, "POST", params, null,
				UPDATE_PUSH_TAG, false, false));
	}
}
