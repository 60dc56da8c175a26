/*
 * Lets a user whose phone was just verified choose between the existing-account login screen
 * (CSSAccountVerifyActivity) and the new-user coupon path. It forwards the phone, country code,
 * pin and UserLoadFirstEntry it received to whichever screen is chosen. When only the default
 * promotion applies, it instead POSTs the verification and code request through MyHttp, which
 * calls back requestSuccess or requestFailed. A successful response is parsed with Gson, its
 * account fields are stored in shared preferences, and CouponsSuccess is opened. Failures are
 * turned into toasts by posting message codes to the handler.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.PromotionInfo;
import com.galrivio.softphone.entity.UserLoadFirstEntry;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.PromotionUtil;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 新用户确认
 */
public class NewUserVerifyActivity extends BaseActivity implements
		View.OnClickListener, IMyHttp {

	private RelativeLayout title;
	private ImageView back;
	private TextView name;
	TextView userTip, userTipcontent;
	Button btnGalrivio, btnNewuser;
	Intent values;
	private String phoneNumber;
	private String pin;
	private String countryCode;
	private UserLoadFirstEntry entry;
	private MyHttp myHttp;

	/**
	 * The no-argument Handler binds to the thread that constructs the activity, the main thread,
	 * so request callbacks show toasts through it by code: 291 shows the generic failure text, and
	 * 292 appends a country-specific text chosen by the QuestionContent integer that
	 * Util.getDialogByUser returns for countryCode.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 291:
				CustomToast.makeText(NewUserVerifyActivity.this,
						R.string.myaccount_failed, 0, R.drawable.icon_smile)
						.show();
				break;
			case 292:
				CustomToast.makeText(
						NewUserVerifyActivity.this,
						getString(R.string.coupons_get_error)
								+ " "
								+ Util.handlerText(
										NewUserVerifyActivity.this,
										((Integer) Util.getDialogByUser(
												NewUserVerifyActivity.this,
												countryCode)
												.get("QuestionContent"))
												.intValue()), 0,
						R.drawable.icon_smile).show();
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newuserverify_layout);

		initTitle();
		// Every value read here is passed on unchanged in onClick; entry is dereferenced through
		// getData() on the default-promotion path and in requestSuccess, so those paths need it
		// present.
		values = this.getIntent();
		this.phoneNumber = values.getStringExtra("phone");
		this.countryCode = values.getStringExtra("country_code");
		pin = values.getStringExtra("pin");
		entry = (UserLoadFirstEntry) values.getSerializableExtra("entry");

		init();
		// MyHttp is given this activity as the callback target and the handler, so results arrive
		// in requestSuccess, requestFailed and requestException below.
		myHttp = new MyHttp(NewUserVerifyActivity.this, this, handler);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title = (RelativeLayout) findViewById(R.id.layout_title_app);
		back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.tvTitle);
		name.setText(R.string.new_user_verify_title);
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml",
				"btn_top_left_mouseout_1.webp",
				"btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this,
				"common_navbar_title", ""));

	}

	private void init() {
		userTip = (TextView) findViewById(R.id.user_tip);
		userTipcontent = (TextView) findViewById(R.id.user_tipcontent);
		btnGalrivio = (Button) findViewById(R.id.btn_galrivio);
		btnGalrivio.setOnClickListener(this);
		btnGalrivio.setText(R.string.new_user_bb_login);
		btnNewuser = (Button) findViewById(R.id.btn_newuser);
		btnNewuser.setOnClickListener(this);
		btnNewuser.setText(R.string.coupons_title_2);
		userTip.setText(R.string.dialog_css_titleconent);
		userTip.setTextColor(UIControl.createColorSelector(this,
				"common_blackcolor", ""));
		userTipcontent.setText(R.string.dialog_css_title_content);
	}

	@Override
	public void onClick(View v) {
		// The extras are filled in before the switch so both forward targets receive identical
		// data; the back case ignores the intent.
		Intent intent = new Intent();
		intent.putExtra("page", 1);
		intent.putExtra("phone", phoneNumber);
		intent.putExtra("country_code", countryCode);
		Bundle bundle = new Bundle();
		bundle.putSerializable("entry", entry);
		intent.putExtras(bundle);
		intent.putExtra("pin", pin);
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_galrivio:
			intent.setClass(NewUserVerifyActivity.this,
					CSSAccountVerifyActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_newuser:

			intent.setClass(NewUserVerifyActivity.this, CouponsActivity.class);
			// The order matters: when more promotions exist the user picks one on CouponsActivity;
			// the default promotion is applied directly with no screen; otherwise the plain coupon
			// screen opens.
			if (PromotionUtil.morePrmotion()) {
				startActivity(intent);

			} else // 默认案例
			if (PromotionUtil.defaultPromotion((UserLoadFirstEntry) values
					.getSerializableExtra("entry"))) {
				createTestAcc(countryCode, entry.getData().getPhone()
						.getNationCode(), phoneNumber, pin, entry.getData()
						.getCode().getCodeName());

			} else {
				// 普通案例
				startActivity(intent);

			}

			break;
		}

	}

	private void createTestAcc(String countryCode, String nationCode,
			String phoneNumber, String pin, String CodeName) {

		HashMap<String, String> map = new HashMap<String, String>();
		// Builds an object-like string with unquoted keys, e.g. nation "USA", country "1", number
		// "5551234567" gives { NationCode:"USA",CountryCode:"1",PhoneNumber:"5551234567"}.
		String phone = "{ NationCode:\"" + nationCode + "\",CountryCode:\""
				+ countryCode + "\",PhoneNumber:\"" + phoneNumber + "\"}";

		map.put("phone", phone);
		map.put("pin", pin);
		map.put("codeName", CodeName);
		SharedPreferences phoneNumberpf = Util.getSharedPreferences();
		// "0" is sent when no AccountID has been stored yet; requestSuccess overwrites it with the
		// returned account.
		map.put("accountid", phoneNumberpf.getString("AccountID", "0"));
		MyHttpRequestParams params = new MyHttpRequestParams(
				"https://api.example/AppMobileV2/NoLogin/VerifyUserPasswordAndApplyCode",
				"POST", map, null, 1, true, true,
				false);
		myHttp.startRequest(params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(title, back);
	}

	@Override
	public void requestSuccess(RequestResult result) {
		PromotionInfo info = null;
		// Any failure while parsing or in the chained getters, such as a missing data or userInfo
		// object, shows toast 291 and returns before the success screen opens.
		try {
			Type type = new TypeToken<PromotionInfo>() {
			}.getType();
			info = new Gson().fromJson(result.data, type);
			// 账户ID
			Util.getSharedPreferences()
					.edit()
					.putString("AccountID",
							info.getData().getUserInfo().getAcctid())
					.putBoolean("newUser",
							info.getData().getUserInfo().getNew())
					.putString("codeType",
							info.getData().getCodeInfo().getCodeType())
					.putString("account_currencySymbol",
							info.getData().getUserInfo().getSymbol()) // 当前账户的货币符
					.commit();

		} catch (Exception e) {
			handler.sendEmptyMessage(291);
			return;
		}

		// Reached only after the preferences were committed, so info is non-null here.
		Intent toPromotionSuccess = new Intent(this, CouponsSuccess.class);

		toPromotionSuccess.putExtra("phoneNumber", phoneNumber);
		toPromotionSuccess.putExtra("countryCode", countryCode);
		toPromotionSuccess.putExtra("pin", pin);
		toPromotionSuccess.putExtra("nationCode", entry.getData().getPhone()
				.getNationCode());
		toPromotionSuccess.putExtra("amount", info.getData().getCodeInfo()
				.getAmount());
		startActivity(toPromotionSuccess);
		finish();
	}

	@Override
	public void requestFailed(RequestResult result) {
		// Codes of 300 or more get the generic message; lower codes get the country-specific one.
		if (result.code >= 300) {
			handler.sendEmptyMessage(291);

		} else {
			handler.sendEmptyMessage(292);

		}
	}

	/**
	 * Exceptions produce no toast and leave the user on this screen.
	 */
	@Override
	public void requestException(Exception e) {

	}

}
