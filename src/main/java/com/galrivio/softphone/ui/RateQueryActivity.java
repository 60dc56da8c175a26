/*
 * Lets the user type or pick a phone number, look up its call rate with a POST request, and then
 * dial it from the same button. isQueryRate sets the button's mode: true means query, a successful
 * response sets it false so the next tap dials, and any edit sets it back to true. While typing,
 * the TextWatcher passes the text to PhoneNumberCommon.phoneNumberFormat together with the
 * handler. The handler writes text back into the field. The isformate, cursorindex and fromCotact
 * fields decide where the caret lands after that write.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RateQueryActivity extends BaseActivity implements View.OnClickListener,
		IMyHttp {

	private ImageView back;
	private TextView title;
	private EditText rate_query_number;
	protected RelativeLayout titlebg;
	private ImageView rate_query_add_contact;
	private Button rate_query_button;
	private TextView rate_query_country;
	private RelativeLayout rate_query_layout;
	private LinearLayout query_rate_bg;

	/**
	 * true: the button validates and queries; false (after a successful query): it dials the
	 * entered number.
	 */
	private Boolean isQueryRate = true;
	/**电话号码格式化改动*/
	private Boolean isformate = false;
	/**
	 * Caret position restored after a formatted write-back; computed in onTextChanged and clamped
	 * in afterTextChanged.
	 */
	private int cursorindex = 0;

	/** 标记是否从联系人页面回来 */
	private boolean fromCotact = false;
	/**
	 * Writes msg.obj into the field as its text. isformate is set first because setText runs the
	 * watcher synchronously, and onTextChanged must not treat that change as typing. The caret
	 * goes to cursorindex, or to the end when fromCotact is set. The keyboard is reset to the
	 * phone type after every write. The same handler is also given to MyHttp.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			isformate = true;
			// 电话号码格式化
			rate_query_number.setText(msg.obj.toString());
			// 将光标定在删除前的位置
			if (!fromCotact) {
				rate_query_number.setSelection(cursorindex);
			} else {
				rate_query_number.setSelection(msg.obj.toString().length());
			}
			fromCotact = false;
			// 设置键盘类型
			rate_query_number
					.setInputType(InputType.TYPE_CLASS_PHONE);
			return false;
		}
	});

	/**
	 * Country code and national part from the last valid queryClick split, sent as outPhone.
	 */
	String outphone_countryCode = null;
	String outphone_phonenumber = null;
	protected String number;

	/**
	 * Routes the rate response in requestSuccess.
	 */
	private static final int GETRATEBYPHONE_TAG = 1;

	/**
	 * Reports back through this activity's IMyHttp callbacks.
	 */
	private MyHttp myHttp;
	CallOperation_v2 callOperation_v2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ratequery);
		setSkin();
		init();
	}

	public void init() {
		// Relies on setSkin having looked up every view, which is why onCreate calls setSkin
		// first. The button starts with the disabled skin until text is entered.
		back.setOnClickListener(this);
		title.setText(R.string.rate_query_title);
		rate_query_add_contact.setOnClickListener(this);
		rate_query_button.setOnClickListener(this);
		rate_query_button.setText(R.string.rate_query_button);
		UIControl.setViewBackGroundRes(rate_query_button, "btn_public_disabled_1.webp", null, null);
		myHttp = new MyHttp(this, this, handler);
		callOperation_v2 = new CallOperation_v2(this);
		// watcher is assigned by its field initializer when the activity object is built, so it is
		// non-null here even though it is declared further down.
		rate_query_number.addTextChangedListener(watcher); // 对应电话号码的text改变时间进行监听
		rate_query_number
				.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * Looks up every view used later and applies skin colors and backgrounds; it must run before
	 * init.
	 */
	private void setSkin() {
		titlebg = (RelativeLayout)findViewById(R.id.rate_query_title);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
		back = (ImageView) findViewById(R.id.back);
		title=(TextView) findViewById(R.id.textView_push);
		rate_query_number=(EditText) findViewById(R.id.rate_query_number);
		rate_query_add_contact=(ImageView) findViewById(R.id.rate_query_add_contact);
		rate_query_layout=(RelativeLayout) findViewById(R.id.rate_query_layout);
		query_rate_bg=(LinearLayout) findViewById(R.id.query_rate_bg);
		TextView rate_query_text = (TextView) findViewById(R.id.rate_query_text);
		rate_query_country = (TextView) findViewById(R.id.rate_query_country);
		rate_query_button = (Button) findViewById(R.id.rate_query_button);

		title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		rate_query_text.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		rate_query_button.setTextColor(UIControl.createColorSelector(this, "common_btn_one_titlecolor", ""));
		rate_query_number.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		UIControl.setViewBackGroundRes(rate_query_layout, "bg_row_info_mouseout_1.webp", null, null);
		UIControl.setViewBackGroundRes(rate_query_add_contact, "icon_user.webp", null, null);
		UIControl.setViewBackGroundRes(query_rate_bg, "bg_public_white.webp", null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(back, rate_query_layout, 
				rate_query_add_contact, query_rate_bg, rate_query_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rate_query_add_contact:
			// The picked contact arrives in onActivityResult under request code 0.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, 0);
			break;
		case R.id.rate_query_button:
			// In query mode a tap only validates and queries. After a successful lookup, the same
			// tap strips special characters and dials.
			if (isQueryRate) {
				queryClick();
				return;
			}
			String number = Util
					.deleteAllSpecialCha(rate_query_number.getText().toString());
			// Records which page started the call before makeCall.
			MyApplication.CallPage = "CallPage_RateQuery";
			callOperation_v2.makeCall(number, null);
			break;
		}
	}
	
	public void queryClick() {

		// Validation: the split must yield a non-empty country code and a national part longer
		// than 2 characters, so "12" is rejected and "123" passes. Empty input shows the
		// empty-number toast instead.
		number = rate_query_number.getText().toString();
		if (number.length() != 0) {
			Phone phone = PhoneNumberCommon.phoneNumberSplit(this, number);
			if (phone == null || !(phone.getPhoneNumber().length() > 2)
					|| (phone.getCountryCode()).equals("")) {
				CustomToast.makeText(this, R.string.rate_query_inputfail, 1000, 0).show();
				return;
			}
			outphone_countryCode = phone.getCountryCode();
			outphone_phonenumber = phone.getPhoneNumber();

			// Both values are JSON-like strings built by concatenation with unquoted keys; for
			// example, country code "1" and number "123456" give
			// {PhoneNumber:"123456",CountryCode:"1"}. currentPhone uses stored preferences, which
			// default to "".
			HashMap<String, String> paramsPost = new HashMap<String, String>();
			paramsPost.put("currentPhone",
					"{ PhoneNumber:" + "\"" + Util.getSharedPreferences().getString("local_number", "")
							+ "\"" + "," + "CountryCode:" + "\""
							+ Util.getSharedPreferences().getString("country_code", "") + "\"" 
							+ "," + "NationCode:" + "\""
							+ Util.getSharedPreferences().getString("nation_code", "") + "\"" + "}");
			paramsPost.put("outPhone", "{PhoneNumber:" + "\""
					+ outphone_phonenumber + "\"" + "," + "CountryCode:" + "\""
					+ outphone_countryCode + "\"" + "}");

			// The reply comes back through requestSuccess or requestFailed, tagged
			// GETRATEBYPHONE_TAG.
			MyHttpRequestParams params = new MyHttpRequestParams(
					"https://appservice.vendor.example/AppMobileV2/NoLogin/GetRateByPhone", "POST", paramsPost,
					null, GETRATEBYPHONE_TAG, true, true);
			this.myHttp.startRequest(params);

		} else {
			CustomToast.makeText(this, R.string.rate_query_empty, 1000, 0).show();
			return;
		}
	}

	@Override
	public void requestSuccess(RequestResult result) {
		switch (result.TAG) {
		case GETRATEBYPHONE_TAG:
			// Switches to call mode before rendering, so the next tap dials.
			isQueryRate = false;
			queryResult(result);
			break;
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		// Codes 501 and 502 show the account-failure toast inside a Looper prepared on the calling
		// thread. Looper.prepare throws if that thread already has a Looper, and the catch absorbs
		// it. Every other code shows the network-error toast.
		if (result.errorCode == 501 || result.errorCode == 502) {
			if (result.errorCode > 400) {//自定义错误
				try {
					Looper.prepare();
					CustomToast.makeText(this, R.string.myaccount_failed, 2000, R.drawable.icon_smile).show();
					Looper.loop();
				} catch (Exception e) {
					
				}
			}
		} else {
			CustomToast.makeText(this, R.string.dialog_networkerror, 1000, 0).show();
		}
	}

	@Override
	public void requestException(Exception e) {

	}

	public void queryResult(RequestResult requestResult) {
		JSONObject jsonObject;
		try {
			// MESSAGE becomes the country text and RESULT is divided by 100. For example, "25"
			// gives 0.25, which formats as ".250" and is shown as "0.250"; "1234" gives "12.340".
			jsonObject = new JSONObject(requestResult.data);
			String countryname = jsonObject.getString("MESSAGE");
			float moneyf = Float.parseFloat(jsonObject.getString("RESULT")) / 100;
			String money = String.valueOf(moneyf);
			money=new DecimalFormat("#.000").format(Double.valueOf(money));
			// The "#.000" pattern prints no integer digit for values below 1, so a leading zero is
			// added.
			if(money.startsWith("."))
			{
				money="0"+money;
			}
			rate_query_country.setText(countryname + "  $ " + money);
			rate_query_country.setTextColor(UIControl.createColorSelector(this,
					"common_threecolor", ""));
			rate_query_button.setText(R.string.rate_query_call);//改变按钮形态
			UIControl.setViewBackGroundRes(rate_query_button, "btn_all_green.xml", "btn_public_mouseout_1.webp", "btn_public_mouseover_1.webp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the contact pick; null data means the picker was cancelled.
		if (requestCode == 0) {
			if (data == null) {
				return;
			}

			// 得到联系人的Uri
			Uri contactData = data.getData();
			// 通过ContentResolver查询得到一个cursor
			Cursor cursor = getContentResolver().query(contactData, null, null,
					null, null);
			// cursor移动到第一位
			cursor.moveToFirst();
			String number;
			try {
				// "data1" is the phone-number column of ContactsContract data rows. The stripped
				// number is written and the caret placed at its end; a lookup failure leaves the
				// field unchanged.
				number = cursor.getString(cursor
						.getColumnIndexOrThrow("data1"));
				rate_query_number.setText(Util.deleteAllSpecialCha(number));//联系人设置
				rate_query_number.setSelection(Util.deleteAllSpecialCha(number).length());
			} catch (Exception e) {

			}

			// Set after setText, whose watcher run clears the flag, so it stays true for the
			// handler's next write-back, which then puts the caret at the end.
			fromCotact = true;
		}
	}

	/**输入框监听事件**/
	public TextWatcher watcher = new TextWatcher() {
		// beforeText holds the text after the change. For a user edit with cursorindex 3 and new
		// length 6: deleting one character at start 4 (before 1 > count 0) gives 4, and typing one
		// at start 4 gives 5. If cursorindex is already at or past the length, it moves to the
		// end. During a formatting write-back it is only clamped to the end. isformate is then
		// cleared so the next edit counts as typing.
		public void onTextChanged(CharSequence beforeText, int start,
				int before, int count) {

			// 得到输入后的光标
			if (!isformate) {
				if (cursorindex < beforeText.length()) {
					if (before > count) {
						cursorindex = start;
					} else {
						cursorindex = start + 1;
					}
				} else {
					cursorindex = beforeText.length();
				}
			} else {
				// 插入代码的时候也会有一次回调
				if (start >= beforeText.length()) {
					cursorindex = beforeText.length();
				}
			}

			isformate = false;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Any edit re-enables query mode and restores the query label. Empty text shows the
		// disabled skin and the prompt text.
		public void afterTextChanged(Editable s) {
			isQueryRate = true;// 可以点击
			fromCotact = false;
			rate_query_button.setText(R.string.rate_query_button);
			if (s.length() == 0) {
				UIControl.setViewBackGroundRes(rate_query_button, "btn_public_disabled_1.webp", null, null);
				rate_query_country.setText(R.string.rate_query_number_error);
				rate_query_country.setTextColor(UIControl.createColorSelector(RateQueryActivity.this, "common_onecolor", ""));
			} else {
				// 光标靠近末尾时移到末尾
				if(((firstNum.length()-cursorindex)<3)&&firstNum.length()!=0)
				{
					cursorindex=s.length();
				}
				if(cursorindex>s.length())
				{
					cursorindex=s.length();
				}
				// The returned value is kept as firstNum and passed back as the previous text on
				// the next call.
				firstNum = PhoneNumberCommon.phoneNumberFormat(firstNum, s.toString(), handler,
						RateQueryActivity.this, rate_query_country);
				UIControl.setViewBackGroundRes(rate_query_button, "btn_all_green.xml", "btn_public_mouseout_1.webp", "btn_public_mouseover_1.webp");
			}
		}

	};
	/**
	 * Last formatted value from phoneNumberFormat, starting empty; used as the previous text for
	 * formatting and for the near-end caret test.
	 */
	String firstNum = "";

}
