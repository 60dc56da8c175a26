/*
 * Shows the result of an applied coupon and, for new users with a trial code, a form to complete
 * account details. onCreate takes the phone details and amount from the extras sent by
 * CouponsActivity, and reads codeType, newUser, mcnNumber and the currency symbol from shared
 * preferences. It always binds and fills the result layout first. When codeType contains
 * "on_trail" and newUser is true, it replaces the content with the account layout. The form posts
 * name, email and address. After that succeeds, or when the result button is pressed with a pin,
 * Login_AllOauth authenticates with the stored phone and pin.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.Login_AllOauth;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.OauthUtil;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.UserInfoVerify;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;

import java.util.HashMap;

public class CouponsSuccess extends BaseActivity implements View.OnClickListener,IMyHttp{

	private Button couponsFeedBtn;
	private ImageView couponsSuccessFeedImg;
	private TextView couponsSuccessFeedTitle;
	private TextView couponsSuccessFeedContent;
	
	private TextView couponsAccountTitle;
	private TextView couponsAccountContent;
	private Button accountTrailBtn;
	private EditText editTrailName;
	private EditText editTrailEmail;
	private EditText editTrailAddress;
	private RelativeLayout layoutTrialAddress;

	/**
	 * These start empty, but initData overwrites them with getStringExtra, which gives null for
	 * missing extras. pin is only tested with TextUtils.isEmpty, which treats null and "" alike.
	 */
	private String phoneNumber = "";
	private String nationCode = "";
	private String pin = "";
	private String countryCode = "";
	
	MyHttp myHttp;
	/**
	 * Shows myaccount_failed for any message. Both failure callbacks use it, and it is handed to
	 * MyHttp and Login_AllOauth.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomToast.makeText(CouponsSuccess.this,  
		           R.string.myaccount_failed, 0,R.drawable.icon_smile).show();	
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_feed);
		initData();
		initFeedView();
		initFeedData();
		// Both conditions must hold. For example, codeType "mb_on_trail" with newUser true
		// switches layouts, while "mcn_on_trail" with newUser false keeps the result screen. The
		// result views were filled before the switch, so they are off screen after it.
		if (Util.getSharedPreferences().getString("codeType", "").contains("on_trail")
				&& Util.getSharedPreferences().getBoolean("newUser", false)){
			setContentView(R.layout.activity_coupons_account);
			initAccountView();
			initAccountData();
		}
	}

	/**
	 * Runs before initFeedData, which reads pin, and creates the myHttp used by fillInfo.
	 */
	private void initData(){
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		countryCode = getIntent().getStringExtra("countryCode");
		nationCode = getIntent().getStringExtra("nationCode");
		pin = getIntent().getStringExtra("pin");
		myHttp = new  MyHttp(this, this, handler);
	}
	
	/**
	 * 充值成功界面
	 */
	private void initFeedView(){
		couponsSuccessFeedImg = (ImageView)findViewById(R.id.coupons_feed_img);
		couponsSuccessFeedTitle = (TextView)findViewById(R.id.coupons_feed_title);
		couponsSuccessFeedContent = (TextView)findViewById(R.id.coupons_feed_content);
		couponsFeedBtn = (Button)findViewById(R.id.coupons_feed_btn);
		couponsFeedBtn.setOnClickListener(this);
	}
	
	private void initFeedData() {
		String amount = getIntent().getStringExtra("amount");
		// This content text survives only when codeType is exactly "mcn_on_trail"; otherwise the
		// block below replaces it.
		if (TextUtils.isEmpty(pin) && isLoginout()){
			couponsFeedBtn.setText(R.string.coupons_success_btn_1);
			couponsSuccessFeedContent.setText(getString(R.string.coupons_success_account_content_3));
		} else {
			couponsFeedBtn.setText(R.string.bindphone_success_btn);
			couponsSuccessFeedContent.setText(getString(R.string.coupons_success_account_content_2));
		}
		// Any code type other than "mcn_on_trail", including "", shows the amount with the stored
		// currency symbol; for example, symbol "$" and amount "5" give "$5" in
		// coupons_get_success. "mcn_on_trail" shows the MCN number in the title instead.
		if (!Util.getSharedPreferences().getString("codeType", "").equals("mcn_on_trail")){
			// 非体验卡
			couponsSuccessFeedImg.setBackgroundResource(R.drawable.img_coupons_feed);
			couponsSuccessFeedTitle.setText(R.string.coupons_success_title_1);
			couponsSuccessFeedContent.setText(
					String.format(getString(R.string.coupons_get_success), Util.getSharedPreferences().getString("account_currencySymbol","")+amount));
		} else {
			// 体验卡
			couponsSuccessFeedImg.setBackgroundResource(R.drawable.img_coupons_trail);
			couponsSuccessFeedTitle.setText(
					String.format(getString(R.string.coupons_success_account_title_2),Util.getSharedPreferences().getString("mcnNumber", "")));
		}
	}
	
	/**
	 * 完善资料界面
	 */
	public void initAccountView(){
		couponsAccountTitle = (TextView)findViewById(R.id.coupons_account_title);
		couponsAccountContent = (TextView)findViewById(R.id.coupons_account_content);
		accountTrailBtn = (Button)findViewById(R.id.account_trail_btn);
		accountTrailBtn.setOnClickListener(this);
		editTrailName = (EditText)findViewById(R.id.edit_trail_name);
		editTrailEmail = (EditText)findViewById(R.id.edit_trail_email);
		editTrailAddress = (EditText)findViewById(R.id.edit_trail_address);
		layoutTrialAddress = (RelativeLayout)findViewById(R.id.layout_trial_address);
	}
	
	private void initAccountData(){
		// Only "mb_on_trail" hides the address row. Every other type, including the default "",
		// shows the row along with the MCN number in the title.
		if (Util.getSharedPreferences().getString("codeType", "").equals("mb_on_trail")){
			// 微币
			couponsAccountTitle.setText(R.string.coupons_success_account_title_1);
			couponsAccountContent.setText(getString(R.string.coupons_success_account_content_1));
			layoutTrialAddress.setVisibility(View.GONE);
		} else {
			// 微号
			couponsAccountTitle.setText(String.format(getString(R.string.coupons_success_account_title_2),Util.getSharedPreferences().getString("mcnNumber", "")));
			couponsAccountContent.setText(getString(R.string.coupons_success_account_content_2));
			layoutTrialAddress.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_trail_btn:
			// Checks run in order: name, email, then address, and the first failure shows its
			// toast and stops. The address must be non-empty only when codeType is "mcn_on_trail";
			// otherwise the address field is sent as it stands.
			if (UserInfoVerify.verifyName(editTrailName.getText().toString())) {
				if (UserInfoVerify.verifyEmail(editTrailEmail.getText().toString())){
					if (Util.getSharedPreferences().getString("codeType", "").equals("mcn_on_trail") && TextUtils.isEmpty(editTrailAddress.getText().toString())){
						CustomToast.makeText(CouponsSuccess.this, getString(R.string.trail_address_error), 0).show();
					} else {
						fillInfo(editTrailName.getText().toString(), editTrailEmail.getText().toString(), editTrailAddress.getText().toString());
					}
				}else{
					CustomToast.makeText(CouponsSuccess.this, getString(R.string.trail_email_error), 0).show();
				}
			} else {
				CustomToast.makeText(CouponsSuccess.this, getString(R.string.trail_name_error), 0).show();
			}
			break;
		case R.id.coupons_feed_btn:
			// An empty pin with isLoginout true leads to login, and an empty pin otherwise just
			// closes. A pin goes straight to authentication, matching the button text chosen in
			// initFeedData.
			if (TextUtils.isEmpty(pin)) {
				if (isLoginout()){
					// 跳到登录界面
					Util.getSharedPreferences_sim().edit().putLong("prodowntime", 0).commit();
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("from", "SettingActivity1");
					intent.putExtra("local_number", Util.getSharedPreferences().getString("local_number","") );
					startActivity(intent);
					OauthUtil.loginout();
					MyApplication.Exit();
					Config.ISPOPUSHOW = false;
				} else {
					finish();
				}
			} else {
				new Login_AllOauth(this, this.countryCode, this.nationCode).authentication(handler, this.phoneNumber, this.pin, "", true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 完善资料
	 */
	private void fillInfo(String trailName, String trailEmail, String trailAddress){
		// Posts the form with tag 1. This is the only request made through myHttp here, so
		// reaching requestSuccess means this update went through.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Name", trailName);
		map.put("Email", trailEmail);
		map.put("Address", trailAddress);
		map.put("accountid", Util.getSharedPreferences().getString("AccountID", "0"));
		MyHttpRequestParams params = new MyHttpRequestParams("https://appservice.example/AppMobileV2/NoLogin/UpdateRealNameInfo",
				"POST", map, null, 1, true, true, false);
		myHttp.startRequest(params);
	}

	@Override
	public void requestSuccess(RequestResult result) {
		// Uses the same phone, pin and codes as the result button, and runs whatever the pin
		// holds.
		new Login_AllOauth(this, this.countryCode, this.nationCode).authentication(handler, phoneNumber, pin, "", true);
	}

	@Override
	public void requestFailed(RequestResult result) {
		handler.sendEmptyMessage(291);
	}

	@Override
	public void requestException(Exception ex) {
		handler.sendEmptyMessage(291);
		
	}

	/**
	 * True only when codeType is exactly "mcn_on_trail" and accountType is not "9". For example,
	 * "mcn_on_trail" with accountType "" is true, and "mb_on_trail" is always false.
	 */
	public boolean isLoginout() {
		return Util.getSharedPreferences().getString("codeType", "").equals("mcn_on_trail") && !Util.getSharedPreferences().getString("accountType", "").equals("9");
	}
}
