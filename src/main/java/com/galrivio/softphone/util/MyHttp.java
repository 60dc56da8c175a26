package com.galrivio.softphone.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends one request per startRequest through the shared MyApplication.httpClient (its cookie
 * store keeps the login session) on Config.pool, and hands the answer to the IMyHttp on the
 * thread of the handler, always with handler.post: several screens treat any message on their
 * handler as an event.
 * <p>
 * The server answers with the envelope
 * {"isSuccess":bool,"errorCode":int,"message":string,"Data":...,"isAuthentication":bool}.
 * isSuccess true goes to requestSuccess, false to requestFailed with the server's errorCode.
 * With isToUpper the listener gets Data with every object key upper-cased (values as sent, a
 * scalar Data as its plain text), otherwise the whole body.
 */
public class MyHttp {
	private static final String TAG = "MyHttp";
	/**
	 * 自定义错误: no answer (connection or read error).
	 */
	private static final int ERROR_NETWORK = 501;
	/**
	 * 自定义错误: an answer that is not the envelope (HTTP error status, body not JSON).
	 */
	private static final int ERROR_RESPONSE = 502;

	private static final String SERVICE_COOKIES = "service";

	private static final int OUTCOME_SUCCESS = 0;
	private static final int OUTCOME_FAILED = 1;
	private static final int OUTCOME_NO_ANSWER = 2;
	private static final int OUTCOME_EXCEPTION = 3;

	/**
	 * May be null (OauthUtil.loginout); then no dialog and no toast are shown.
	 */
	private Context context;
	private IMyHttp listener;
	private Handler handler;

	public MyHttp(Context context, IMyHttp listener, Handler handler) {
		this.context = context;
		this.listener = listener;
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
	}

	/**
	 * Shows the progress dialog when params.showDialog is set and the context is an Activity,
	 * then runs the request on Config.pool.
	 */
	public void startRequest(final MyHttpRequestParams params) {
		final MyProgressDialog[] dialog = new MyProgressDialog[1];
		if (params.showDialog && context instanceof Activity) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog[0] = MyProgressDialog.show(context,
							context.getString(R.string.dialog_processing));
				}
			});
		}
		Config.pool.execute(new Runnable() {
			@Override
			public void run() {
				final RequestResult result = new RequestResult();
				result.TAG = params.TAG;
				int outcome;
				Exception exception = null;
				try {
					outcome = execute(params, result);
				} catch (Exception e) {
					outcome = OUTCOME_EXCEPTION;
					exception = e;
				}
				final int answer = outcome;
				final Exception unexpected = exception;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog[0] != null && dialog[0].isShowing()) {
							dialog[0].dismiss();
						}
						switch (answer) {
						case OUTCOME_SUCCESS:
							listener.requestSuccess(result);
							break;
						case OUTCOME_FAILED:
							listener.requestFailed(result);
							break;
						case OUTCOME_NO_ANSWER:
							if (params.showRequestFailAlert && context != null) {
								CustomToast.makeText(context, R.string.network_fail, 1000, 0).show();
							}
							listener.requestFailed(result);
							break;
						default:
							listener.requestException(unexpected);
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the request and fills result. I/O errors become 501 and answers that are not the
	 * envelope 502 (both OUTCOME_NO_ANSWER); other exceptions are thrown to the caller.
	 */
	private static int execute(MyHttpRequestParams params, RequestResult result) throws Exception {
		HttpResponse response;
		String body;
		try {
			response = MyApplication.httpClient.execute(buildRequest(params));
			HttpEntity entity = response.getEntity();
			body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			Log.w(TAG, params.URL + ": " + e);
			result.code = ERROR_NETWORK;
			result.errorCode = ERROR_NETWORK;
			result.message = String.valueOf(e.getMessage());
			return OUTCOME_NO_ANSWER;
		}
		result.code = response.getStatusLine().getStatusCode();
		Object parsed;
		try {
			parsed = new JSONTokener(body).nextValue();
		} catch (JSONException e) {
			parsed = null;
		}
		if (!(parsed instanceof JSONObject) || !((JSONObject) parsed).has("isSuccess")) {
			// not the envelope
			Log.w(TAG, params.URL + ": HTTP " + result.code + " " + body);
			result.errorCode = ERROR_RESPONSE;
			result.code = ERROR_RESPONSE;
			result.message = response.getStatusLine().toString();
			result.data = body;
			return OUTCOME_NO_ANSWER;
		}
		JSONObject envelope = (JSONObject) parsed;
		result.message = envelope.optString("message", "");
		result.isAuthentication = envelope.optBoolean("isAuthentication", false);
		result.errorCode = envelope.optInt("errorCode", 0);
		if (params.isToUpper) {
			Object data = envelope.opt("Data");
			if (data == null || data == JSONObject.NULL) {
				result.data = "";
			} else {
				result.data = keysToUpper(data).toString();
			}
		} else {
			result.data = body;
		}
		return envelope.optBoolean("isSuccess", false) ? OUTCOME_SUCCESS : OUTCOME_FAILED;
	}

	/**
	 * POST (any method but GET) as application/x-www-form-urlencoded UTF-8, every value sent as
	 * its String.valueOf; a null map sends an empty body.
	 */
	private static HttpUriRequest buildRequest(MyHttpRequestParams params) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params.requstParams != null) {
			for (Map.Entry<String, ?> entry : params.requstParams.entrySet()) {
				Object value = entry.getValue();
				pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : String.valueOf(value)));
			}
		}
		HttpUriRequest request;
		if ("GET".equalsIgnoreCase(params.requstMethod)) {
			String query = EntityUtils.toString(new UrlEncodedFormEntity(pairs, "UTF-8"));
			String url = params.URL;
			if (query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(params.URL);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			request = post;
		}
		if (params.requstHeaders != null) {
			for (Map.Entry<String, String> header : params.requstHeaders.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		// The login cookie comes from the OAuth host, while the calls after it go to the service's
		// other hosts with no user among their fields: the session cookies go to every host.
		if (MyApplication.httpClient instanceof DefaultHttpClient) {
			((DefaultHttpClient) MyApplication.httpClient).getCookieSpecs().register(SERVICE_COOKIES, new CookieSpecFactory() {
				@Override
				public CookieSpec newInstance(HttpParams httpParams) {
					return new BrowserCompatSpec() {
						@Override
						public boolean match(Cookie cookie, CookieOrigin origin) {
							return true;
						}
					};
				}
			});
		}
		request.getParams().setParameter(ClientPNames.COOKIE_POLICY, SERVICE_COOKIES);
		return request;
	}

	/**
	 * Copy of a JSON value with the keys of every object upper-cased; values are kept.
	 */
	private static Object keysToUpper(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			Iterator<String> keys = in.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				out.put(key.toUpperCase(Locale.US), keysToUpper(in.get(key)));
			}
			return out;
		}
		if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(keysToUpper(in.get(i)));
			}
			return out;
		}
		return value;
	}

	/**
	 * Loads an image (the login captcha) through the shared client, so it belongs to the same
	 * session, and sets it on the view on the handler's thread. Failures leave the view as it is.
	 */
	public static void displayIMG(final String url, final ImageView view, final Handler handler) {
		Config.pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = MyApplication.httpClient.execute(new HttpGet(url));
					HttpEntity entity = response.getEntity();
					if (entity == null) {
						return;
					}
					byte[] bytes = EntityUtils.toByteArray(entity);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap == null) {
						return;
					}
					Runnable show = new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					};
					if (handler != null) {
						handler.post(show);
					} else {
						view.post(show);
					}
				} catch (Exception e) {
					Log.w(TAG, url + ": " + e);
				}
			}
		});
	}
}
