/*
 * Lets the user enter a coupon code and apply it to a phone account, then hands off to
 * CouponsSuccess. onCreate reads the "page" extra. That value picks the title and button texts,
 * and also where the phone details come from: a UserLoadFirstEntry extra, shared preferences, or
 * plain extras. onCreate then builds the MyHttp client and one reusable OK dialog. The button is
 * enabled only while the code field is non-empty, and pressing it posts the phone details, pin and
 * code. requestSuccess stores account fields in shared preferences for CouponsSuccess and passes
 * the phone details on as extras, while failures show the dialog or a toast.
 */
package com.galrivio.softphone.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CouponsActivity extends BaseActivity implements View.OnClickListener,IMyHttp {
	
	private RelativeLayout title;
	private ImageView back;
	private TextView name;
	private Button btnCoupons;
	private EditText editCoupons;
	/**
	 * Read from the "page" extra, default 0. Values of 2 or more choose the coupons_title and
	 * coupons_ok texts. In init, page 1, page 2 and any other value each take the phone details
	 * from a different source.
	 */
	private int page;
	Intent intent;
	/**
	 * Shows the myaccount_failed toast for every message, whatever its what value. requestFailed
	 * and requestException send 291 to it, and it is also handed to MyHttp.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CustomToast.makeText(CouponsActivity.this,  
		           R.string.myaccount_failed, 0,R.drawable.icon_smile).show();	
		}
	};

    /**
     * Built in init from Util.getDialogByUser for countryCode. requestFailed reads its
     * "QuestionContent" entry as an Integer to get the extra error text.
     */
    Map map;
	MyHttp myHttp;
	String countryCode;
	private String nationCode;
	private String phoneNumber;
	/**
	 * Starts empty and keeps that value on page 2, which reads no pin. Page 1 and every other page
	 * value overwrite it from the "pin" extra.
	 */
	String pin="";
    public static final int APPLYRANDOMCODE_TAG = 0x01;
    
    UserLoadFirstEntry userLoadFirstEntry;
	/**
	 * Shared by every requestFailed branch that shows a dialog; each call replaces the message
	 * before create().show().
	 */
	BBDialog.Builder builder; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupos);
		intent = getIntent();
		page = intent.getIntExtra("page", 0);
		initTitle();
		init();
		// myHttp and builder are created after init but before any click can reach createTestAcc
		// or a failure callback.
		myHttp=new MyHttp(this, this, handler);
		builder=new BBDialog.Builder(CouponsActivity.this);
		builder.setMessageGravity(Gravity.LEFT);
		// The only button is the negative one, labelled ok, and it just closes the dialog.
		builder.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public void initTitle(){
		title=(RelativeLayout) findViewById(R.id.layout_title);
		back=(ImageView) findViewById(R.id.common_title_back);
		back.setOnClickListener(this);
		name=(TextView) findViewById(R.id.common_title_name);
		// Page 2 and above use coupons_title, while 0 and 1 use coupons_title_2; for example, page
		// 3 gets coupons_title.
		if(page>=2){
			name.setText(R.string.coupons_title);
		}else{
			name.setText(R.string.coupons_title_2);
		}
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
	}


	public void init() {
		editCoupons=(EditText) findViewById(R.id.edit_coupons);
		editCoupons.setBackgroundResource(R.drawable.bg_row_info_mouseout_5);
		editCoupons.setTextColor(UIControl.createColorSelector(this,"common_threecolor",""));
		btnCoupons=(Button) findViewById(R.id.btn_coupons);
		btnCoupons.setOnClickListener(this);

		if(page>=2){
			btnCoupons.setText(R.string.coupons_ok);
		}else{
			btnCoupons.setText(R.string.bindphone_success_btn);
		}
		// Called before page 1 prefills the field, so the button starts disabled. The watcher
		// added here then sees the setText below and enables the button when the prefilled code is
		// non-empty.
		activeBtn(editCoupons,btnCoupons,0);
		
		if(page==1){
			userLoadFirstEntry = (UserLoadFirstEntry) intent.getSerializableExtra("entry");
			editCoupons.setText(userLoadFirstEntry.getData().getCode().getCodeName());
			countryCode = intent.getStringExtra("country_code");
			pin = intent.getStringExtra("pin");
			phoneNumber = intent.getStringExtra("phone");
			nationCode = userLoadFirstEntry.getData().getPhone().getNationCode();
			
		}else if(page==2){
			countryCode = Util.getSharedPreferences().getString("country_code", "");
			nationCode = Util.getSharedPreferences().getString("nation_code", "");
			phoneNumber = Util.getSharedPreferences().getString("local_number", "");
		}else{
			nationCode = intent.getStringExtra("nationCode");
			countryCode = intent.getStringExtra("countryCode");
			pin = intent.getStringExtra("pin");
			phoneNumber = intent.getStringExtra("phoneNumber");
		}
		
		// Must follow the branches above because it depends on the countryCode they set.
		map = Util.getDialogByUser(this, countryCode);
		
		((TextView)findViewById(R.id.login_pwd_explain)).setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back:
			finish();
			break;
		case R.id.btn_coupons:
			// Sends whatever is in the field now, which may differ from a prefilled code.
			createTestAcc(this.countryCode, nationCode, phoneNumber, pin, editCoupons.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void requestSuccess(RequestResult result) {
		// Parses result.data as PromotionInfo and stores the account id, new-user flag, code type,
		// MCN number and currency symbol, which CouponsSuccess reads on start. It then forwards
		// the phone details and the code amount as extras and closes this screen.
		Intent intent=new Intent(CouponsActivity.this,CouponsSuccess.class);
		try {
			Type type = new TypeToken<PromotionInfo>() {
			}.getType();
			PromotionInfo entry = new Gson().fromJson(result.data,
					type);
			// The getters run while the chain is built, so if one throws, commit is never reached
			// and nothing from this response is stored; the catch then leaves this screen open.
			Util.getSharedPreferences().
				edit()
				.putString("AccountID", entry.getData().getUserInfo().getAcctid())
				.putBoolean("newUser", entry.getData().getUserInfo().getNew())
				.putString("codeType",entry.getData().getCodeInfo().getCodeType())
				.putString("mcnNumber", entry.getData().getUserInfo().getMCNNumber())
				.putString("account_currencySymbol", entry.getData().getUserInfo().getSymbol())
				.commit();
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("countryCode", countryCode);
			intent.putExtra("pin", pin);
			intent.putExtra("amount", entry.getData().getCodeInfo().getAmount());
			intent.putExtra("nationCode", nationCode);
			// The preferences are committed before this start, so CouponsSuccess's onCreate
			// already sees the new codeType and newUser.
			startActivity(intent);
			finish();
		} catch (Exception e) {
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		// Code 110 is checked first, so it always gets the coupons_get_already dialog. Other codes
		// of 400 or more, such as 404, get only the toast. Anything below 400 other than 110, such
		// as 105, gets coupons_get_error plus the text looked up from map.
		if(result.errorCode==110){
			builder.setMessage(R.string.coupons_get_already);
			builder.create().show();
		}else{
			if(result.errorCode>=400){
				handler.sendEmptyMessage(291);
			}else{
				String s=Util.handlerText(CouponsActivity.this,(Integer) map.get("QuestionContent"));
				builder.setMessage(getString(R.string.coupons_get_error)+" "+s);
				builder.create().show();
			}
		}
	}
	@Override
	public void requestException(Exception ex) {
		handler.sendEmptyMessage(291);
	}

	/**
	 * Builds the form map for the verify-and-apply request and starts it through myHttp. The reply
	 * arrives in requestSuccess, requestFailed or requestException.
	 */
	private void createTestAcc(String country,String nation, String number,String pin,
			String codeName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// phone is sent as one string in object-literal form. For nation N, country C and number P
		// it reads { NationCode:"N",CountryCode:"C",PhoneNumber:"P"}, with the values inserted as
		// given.
		map.put("phone", "{ NationCode:\"" + nation + "\","
				+ "CountryCode:\"" + country + "\","
				+ "PhoneNumber:\"" + number + "\"}");
		map.put("pin", pin);
		map.put("codeName", codeName);
		// Falls back to "0" when no AccountID has been stored yet; requestSuccess stores one for
		// later requests.
		map.put("accountid", Util.getSharedPreferences().getString("AccountID", "0"));
		MyHttpRequestParams requestParams = new MyHttpRequestParams(
                "https://appservice.example/AppMobileV2/NoLogin/VerifyUserPasswordAndApplyCode", 
                "POST", 
                map, 
                null, 
                APPLYRANDOMCODE_TAG, 
                true, 
                true, 
                false);
		myHttp.startRequest(requestParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field, then releases the skinned backgrounds set through UIControl on the
		// title, back icon and button.
		editCoupons.setText("");
		UIControl.clearCache(title,back,btnCoupons);
	}
	/**
	 * Sets the button state from the field's current length, then keeps it in step through a
	 * TextWatcher. Text longer than num makes the button clickable with the skinned blue look;
	 * otherwise it is not clickable and greyed. With num 0, as init passes, "" is disabled and "A"
	 * enables it. Each call adds one more watcher.
	 */
	public void activeBtn(final EditText edit,final Button btn ,final int num){
		btn.setClickable(false);
		if(edit.getText().toString().length()>num){
			btn.setClickable(true);
			btn.setTextColor(UIControl.createColorSelector(this,"common_btn_one_titlecolor",""));
			UIControl.setViewBackGroundRes(btn, "btn_blue.xml", "rate_btn_mouseout.webp","rate_btn_mouseover.webp" );
		}else{
			btn.setClickable(false);
			btn.setTextColor(getResources().getColor(R.color.common_threecolor));
			btn.setBackgroundResource(R.drawable.open_service_check);
		}
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks the new text s, so the test runs on every edit, including setText.
				if(s.length()>num){
					btn.setClickable(true);
					btn.setTextColor(UIControl.createColorSelector(CouponsActivity.this,"common_btn_one_titlecolor",""));
					UIControl.setViewBackGroundRes(btn, "btn_blue.xml", "rate_btn_mouseout.webp","rate_btn_mouseover.webp" );
				}else{
					btn.setClickable(false);
					btn.setTextColor(getResources().getColor(R.color.common_threecolor));
					btn.setBackgroundResource(R.drawable.open_service_check);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

}
