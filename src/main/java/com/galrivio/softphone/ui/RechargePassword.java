/*
 * Asks a dealer for a password, logs in through DealerOauthUtil, then fetches the dealer's balance
 * and opens RechargeActivity with the user id and that balance. Control flows next, then
 * loginSuccess, then the balance request, then requestSuccess, which starts the recharge screen
 * and finishes this one. Failed logins are counted per day in shared preferences under
 * dealerErrorDate and dealerErrorTime. At three, next stops trying. The wait dialog shown by next
 * is dismissed on every later success or failure callback.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.util.DealerOauthUtil;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.IOauthUtil;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RechargePassword extends BaseActivity implements IOauthUtil,
		IMyHttp {

	EditText edit;
	SharedPreferences sharePref;
	String local_number, date, userID;
	MyProgressDialog dialog;
	int errorTime;
	MyHttp myHttp;

	public RechargePassword() {
		sharePref = Util.getSharedPreferences();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_password);

		edit = (EditText) findViewById(R.id.pw_edit);
		TextView title = (TextView) findViewById(R.id.tv_top_bar_title);
		title.setText(R.string.recharpw_title);

		local_number = sharePref.getString("local_number", "");

		// A stored date other than today resets the count to 0. For example, yesterday's count of
		// 3 is cleared on the first open today.
		date = new SimpleDateFormat("yy/MM/dd").format(new Date());
		if (date.equals(sharePref.getString("dealerErrorDate", ""))) {
			errorTime = sharePref.getInt("dealerErrorTime", 0);
		} else {
			sharePref.edit().putString("dealerErrorDate", date)
					.putInt("dealerErrorTime", 0).commit();
			errorTime = 0;
		}

		myHttp = new MyHttp(this, this, new Handler());

	}

	public void back(View view) {
		finish();
	}

	public void next(View view) {
		if (Util.isConnectInternet()) {
			// The count rises by one per failed login, and at 3 no more logins are attempted, so
			// it stays at 3 until the date changes.
			if (errorTime != 3) {
				String password = edit.getText().toString().trim();
				if (!password.equals("")) {
					dialog = Util.showWaitDialog(this, true);
					// login
					DealerOauthUtil oauth = new DealerOauthUtil(this, this);
					oauth.authentication(new Handler(), "5550000000", password,
							"", true);
				} else {
					CustomToast.makeText(this, R.string.pwd_error, Toast.LENGTH_SHORT,0).show();
				}
			} else {
				CustomToast.makeText(this, R.string.recharpw_error_times, Toast.LENGTH_LONG, 0).show();
			}
		} else {
			Util.networkToast(getApplicationContext());
		}
	}

	@Override
	public void loginSuccess(String userID) {
		this.userID = userID;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("dealerId", userID);
		// Tag 1 goes to requestSuccess, whose data is passed on as the balance extra that
		// RechargeActivity parses as a double.
		myHttp.startRequest(new MyHttpRequestParams(
				"https://api.example/AppMobileV2/Mercury/GetDealerBalance",
				"post", map, null, 1, false, false));
		errorTime = 0;
		sharePref.edit().putInt("dealerErrorTime", 0).commit();
	}

	@Override
	public void loginFailed(RequestResult result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Codes 501 and 502 show no toast but still count as a failure.
		if (result.errorCode == 501 || result.errorCode == 502) {

		} else {
			CustomToast.makeText(getApplicationContext(), result.message.toLowerCase(), 1000, 0).show();
		}
		errorTime++;
		sharePref.edit().putInt("dealerErrorTime", errorTime).commit();
	}

	@Override
	public void requestSuccess(RequestResult result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Finishing here takes the password screen off the back stack, so going back from
		// RechargeActivity skips it.
		Intent intent = new Intent(this, RechargeActivity.class);
		intent.putExtra("UserID", userID);
		intent.putExtra("balance", result.data);
		startActivity(intent);
		finish();
	}

	/**
	 * Failures only close the wait dialog and show no message.
	 */
	@Override
	public void requestFailed(RequestResult result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void requestException(Exception e) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
