/*
 * Lets a dealer top up a phone number with a fixed amount of 20 or 50 taken from their own
 * balance. init fills the screen from the intent extras (user id and balance) and from shared
 * preferences (country code, nation code, currency symbol). onClick switches the selected amount
 * and, once a confirmation dialog is accepted, posts a request through MyHttp tagged RECHARGE.
 * requestSuccess and requestFailed pick their action by that tag. The number and rechargeMoney
 * fields are written in onClick and read again by the success dialog, so a RECHARGE result relies
 * on onClick having run first.
 */
package com.galrivio.softphone.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.BBDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements IMyHttp,
		View.OnClickListener {

	TextView title;
	Button recharge;
	TextView balanceView;
	ImageView countryFlag;
	TextView countryName, rechar20, rechar50;
	SharedPreferences sharedPref;
	String nationCode, countryCode, number, rechargeMoney, moneySymbol,
			userID;

	double balance;

	/**
	 * Only one of these flags is true at a time: 20 starts selected, and each switch in onClick
	 * sets one and clears the other.
	 */
	boolean is20 = true, is50 = false;

	EditText numberView;
	MyHttp myHttp;

	/**
	 * Tags passed in the request parameters and matched against result.TAG in the callbacks.
	 */
	public static final int GET_ACCOUT_BALANCE = 1;
	public static final int RECHARGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);

		// init
		init();
		// 20 is the smaller amount, so a balance such as 15.5 gets this warning, but the screen
		// stays open.
		if (balance < 20) {
			showError(R.string.rechar_dialog_balanceshort_message);
		}

		myHttp = new MyHttp(this, this, new Handler());

	}

	public void init() {
		userID = getIntent().getStringExtra("UserID");
		// Double.parseDouble throws if the extra is missing or not numeric, so the caller must
		// send a numeric string.
		balance = Double.parseDouble(getIntent().getStringExtra("balance"));

		title = (TextView) findViewById(R.id.tv_top_bar_title);
		title.setText(R.string.rechar_title);
		balanceView = (TextView) findViewById(R.id.balance);
		recharge=(Button)findViewById(R.id.recharge_btn);
		recharge.setOnClickListener(this);

		countryFlag = (ImageView) findViewById(R.id.country_image);
		countryName = (TextView) findViewById(R.id.country_name);
		numberView = (EditText) findViewById(R.id.local_number_validation);

		rechar20 = (TextView) findViewById(R.id.rechar_20);
		rechar20.setOnClickListener(this);
		rechar50 = (TextView) findViewById(R.id.rechar_50);
		rechar50.setOnClickListener(this);

		// get country info
		sharedPref = Util.getSharedPreferences();

		countryCode = sharedPref.getString("country_code", "");
		nationCode = sharedPref.getString("nation_code", "");
		moneySymbol = sharedPref.getString("account_currencySymbol", "");

		// Joining a double to a string keeps its decimal, so symbol "$" with balance 20 shows
		// "$20.0".
		balanceView.setText(moneySymbol + balance);
		countryFlag.setBackgroundResource(Util.getflag(countryCode, nationCode,
				"small"));
		countryName.setText(getCountryName());
	}

	/**
	 * Each country_code entry is "code, name", and the first entry whose trimmed code matches
	 * gives the trimmed name. Code "1" is shared, so the nation code picks the key: one containing
	 * "US" looks up "1USA" and any other looks up "1CAN". Returns "" when nothing matches.
	 */
	public String getCountryName() {
		String[] countryCodeArray = getResources().getStringArray(
				R.array.country_code);
		String code = "";
		int codeIndex;

		if ("1".equals(countryCode)) {
			if (nationCode.contains("US")) {
				code = "1USA";
			} else {
				code = "1CAN";
			}
		} else {
			code = countryCode;
		}

		for (codeIndex = 0; codeIndex < countryCodeArray.length; codeIndex++) {
			String s[] = countryCodeArray[codeIndex].split(",");
			if (code.equals(s[0].trim())) {
				return s[1].trim();
			}
		}
		return "";
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void requestSuccess(RequestResult result) {
		switch (result.TAG) {
		case GET_ACCOUT_BALANCE:
			// For this tag the response data is a bare number, which replaces the shown balance.
			balance = Double.parseDouble(result.data);
			balanceView.setText(moneySymbol + balance);
			break;

		case RECHARGE:
			try {
				// The response is JSON: DEALERBALANCE becomes the dealer's new balance and
				// USERBALANCE is only shown in the dialog. If parsing fails, the trace is printed
				// and no dialog appears.
				JSONObject json = new JSONObject(result.data);
				balance = json.getDouble("DEALERBALANCE");
				String balance2 = json.getString("USERBALANCE");

				BBDialog.Builder bd = new BBDialog.Builder(this);
				bd.setTitle(R.string.rechar_dialog_sucess_title);
				bd.setMessageGravity(Gravity.LEFT);
				bd.setMessage(String.format(
						getString(R.string.rechar_dialog_sucess_content),
						number.trim(), moneySymbol + rechargeMoney, moneySymbol
								+ balance2));
				// This button closes the screen. The other one keeps it open and shows the updated
				// dealer balance, so the same number can be topped up again.
				bd.setPositiveButton(R.string.rechar_dialog_success_btn1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						});
				bd.setNegativeButton(R.string.rechar_dialog_success_btn2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// 继续给当前号码充值
								balanceView.setText(moneySymbol + balance);
							}
						});
				bd.create().show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		// Failures for any other tag are ignored.
		switch (result.TAG) {
		case RECHARGE:
			// the callback may arrive off the main thread; a looper is needed to show dialogs there
			try {
				// Looper.prepare throws if the thread already has a looper, as the main thread
				// does. The catch then shows the same messages directly. Code 101 gets the account
				// message, 501 and 502 get no dialog, and every other code gets the generic
				// failure.
				Looper.prepare();
				if (result.errorCode == 101) {
					showError(R.string.rechar_dialog_fail_account);
				} else if (result.errorCode == 502 || result.errorCode == 501) {

				} else {
					showError(R.string.rechar_dialog_fail);
				}
				Looper.loop();
			} catch (Exception e) {
				if (result.errorCode == 101) {
					showError(R.string.rechar_dialog_fail_account);
				} else if (result.errorCode == 502 || result.errorCode == 501) {

				} else {
					showError(R.string.rechar_dialog_fail);
				}
			}
			break;
		}
	}

	@Override
	public void requestException(Exception e) {
	}

	/**
	 * A dialog with a single button that only dismisses it.
	 */
	public void showError(int messageID) {
		BBDialog.Builder bd = new BBDialog.Builder(RechargeActivity.this);
		bd.setMessage(messageID);
		bd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		bd.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rechar_20:
			// Tapping the amount that is already selected changes nothing.
			if (is50) {
				is20 = true;
				is50 = false;
				rechar20.setBackgroundResource(R.drawable.border_selected);
				rechar50.setBackgroundResource(R.drawable.border_normal);
			}
			break;
		case R.id.rechar_50:
			if (is20) {
				is20 = false;
				is50 = true;
				rechar20.setBackgroundResource(R.drawable.border_normal);
				rechar50.setBackgroundResource(R.drawable.border_selected);
			}
			break;
		case R.id.recharge_btn:
			number = numberView.getText().toString();
			// A number made only of spaces counts as empty, and it is trimmed wherever it is used
			// later.
			if (number == null || number.trim().equals("")) {
				showError(R.string.rechar_toast_number_null);
			} else {
				if (is20) {
					rechargeMoney = "20";
				} else if (is50) {
					rechargeMoney = "50";
				}

				BBDialog.Builder bd = new BBDialog.Builder(this);
				bd.setTitle(R.string.rechar_dialog_confirm_title);
				bd.setMessageGravity(Gravity.LEFT);
				bd.setMessage(String.format(
						getString(R.string.rechar_dialog_confirm_content),
						number.trim(), moneySymbol + rechargeMoney));
				// The positive slot carries the cancel label and only dismisses. The negative
				// slot, labelled ok, sends the request.
				bd.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				bd.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The Phone object is built from the stored country and nation
								// codes plus the trimmed number, and Gson turns it into the
								// rechargePhone JSON value. dealerId and money are sent beside it,
								// and the RECHARGE tag routes the reply to the callbacks above.
								Phone phone = new Phone(countryCode,
										number.trim(), nationCode);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("dealerId", userID);
								map.put("money", rechargeMoney);
								map.put("rechargePhone", new Gson()
										.toJson(phone));
								myHttp.startRequest(new MyHttpRequestParams(
										"https://api.example/AppMobileV2/Mercury/DealerRechargebyPhone",
										"post", map, null, RECHARGE, true, true));
								// 直接充值
								dialog.cancel();
							}
						});
				bd.create().show();
			}
			break;
		}
	}
}
