/*
 * Shows a confirmation screen before a call is placed. It fills one CallMessage from the launching
 * intent's call type, original number, split number and country and nation codes, then lays out
 * the mode banner, note, number field and contact name to match. Each edit of the number field
 * runs callNumberWatcher, which gates the call button, updates the stored number and re-runs
 * showCity and callNameDisplay. A country chosen in CountryConfirmActivity returns through
 * onActivityResult to changeTopImage. The call button passes callMessage to CallOperation_v2
 * unless isCaAndNoVoipNoCity reports "noCity", in which case it asks for a city first.
 */
package com.galrivio.softphone.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.CallMessage;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.models.SpliteAreaCodeResult;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.BBDialog;

public class NumberConfirmActivity extends BaseActivity implements View.OnClickListener{

	private TextView name;
	private TextView confirm_callname;
	private TextView access_number;
	private TextView confirm_country_name;
	private EditText confirm_callnumber;
	private LinearLayout confirm_country;
	private RelativeLayout confirm_callbtn;
	private ImageView confirm_callmodeimage;
	private ImageView confirm_country_arrow;
	private RelativeLayout accesscall_flag_layout;
	private LinearLayout numberconfim_layout;
	private TextView callmode_flag_name;
	private TextView numberconfirm_notecontent;
	private TextView actual_call_number;
	/**
	 * Toggled by the update-contact row; when false, makeCall clears callMessage.contactName
	 * before calling.
	 */
	private boolean isupdate = false;
	private ImageView confim_img_updatecontact;
	private LinearLayout layout_updatecontact;
	/**
	 * Mirrors the "isGoConfirmAct" flag in the sim preferences; read in onCreate, flipped and
	 * written back in onClick.
	 */
	private boolean isgoact;
	private RelativeLayout layout_isgoconfirmact;
	private ImageView confim_img_isgoconfirmact;
	private String phonenumber;
	private String countrycode;
	private String CallType;
	private Phone phone = new Phone("","","");
	/**
	 * The one object handed to CallOperation_v2.makeCall; the methods below fill its phone,
	 * callType, originalNumber, speedNumber, areaName and contactName.
	 */
	private CallMessage callMessage = new CallMessage(0,0,"" ,phone);
	private String nationcode;
	/**
	 * Set true by the back handler; after that the watcher stops copying the field text into
	 * phonenumber and callMessage.phone, so the dashed display form does not become the stored
	 * number.
	 */
	private boolean isaddsign = false;
	private TextView confirm_areacode;
	private TextView confirm_logincountry;
	private TextView confirm_countrycode;
	private RelativeLayout confirm_number;
	private LinearLayout confirm_cacity;
	private TextView confirm_cacity_name;
	/**
	 * Latest result of PhoneNumberCommon.getPhoneDetail, written only by showCity and read by the
	 * back handler; it stays null until showCity has run.
	 */
	SpliteAreaCodeResult backCode;
	private CallOperation_v2 callOperation_v2;

	private TextView cacity_label;
	private ImageView confirm_cacity_arrow;
	private TextView cacity_city;
	private boolean isCH;
	private Intent intent;
	/**
	 * Latest text of the number field, recorded by the watcher; the watcher is attached after
	 * init's setText calls, so it stays null until the field actually changes.
	 */
	private String changeNumber;
	/**
	 * Static so other code can post to it; onDestroy clears it only while it still points at this
	 * instance's handler, so a newer instance's handler survives.
	 */
	public static Handler backHandler;
	private Handler ownBackHandler;
	private ImageView back;//返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_numberconfirm);
		isgoact = Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct", false);
		
		// Order matters: init shows or hides confirm_cacity and cacity_label, which initCaCity
		// looks up, and setSkin styles views that init looks up.
		initTitle();
		initCaCity();
		init();
		setSkin();
		callOperation_v2 = new CallOperation_v2(this);
		// Any message hides the keyboard, focuses the number field and shows the number as area
		// code, dash, rest. Example: area code "10" and number "1012345678" give "10-12345678".
		// The substring assumes the number is at least as long as the area code.
		backHandler = ownBackHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Util.invisibleSysKeyboard(NumberConfirmActivity.this);
				confirm_callnumber.requestFocus();
				isaddsign = true;
				if (backCode.getAreaCode().length() != 0) {
					
					confirm_callnumber.setText(backCode.getAreaCode()
							+ "-"
							+ backCode.getPhoneNumber().substring(
									backCode.getAreaCode().length(),
									backCode.getPhoneNumber().length()));
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Re-enables the button that onClick disables after makeCall, so the user can call again
		// on returning here.
		confirm_callbtn.setEnabled(true);
		
		// Returning from CaCityConfirmActivity may have saved a city, so the city row is shown
		// with the stored "cacity" value.
		if(isCaAndNoVoipNoCity().equals("haveCity")&&!CallType.contains("Voip")){
			confirm_cacity.setVisibility(View.VISIBLE);
			cacity_label.setVisibility(View.VISIBLE);
			confirm_cacity_name.setText(Util.getSharedPreferences().getString("cacity", ""));
		}
	}
	
	/**
	 * Finds the title bar, sends back-button clicks to onClick and applies skin images; the back
	 * button gets its normal and pressed images.
	 */
	public void initTitle(){
		numberconfim_layout = (LinearLayout) findViewById(R.id.numberconfim_layout);
		
		RelativeLayout outline = (RelativeLayout)findViewById(R.id.mym_sliding);
		back = (ImageView) findViewById(R.id.mym_button_back);
		back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.mym_sliding_name);
		name.setText(getResources().getString(R.string.number_confirm_title));
	
		UIControl.setViewBackGroundRes(numberconfim_layout, "bg_public_white.webp", null, null);
		UIControl.setViewBackGroundRes(outline, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		
	}
	public void init() {
		isCH = Util.isChinesEnvironment(this);
		accesscall_flag_layout = (RelativeLayout) findViewById(R.id.accesscall_flag_layout);
		access_number = (TextView) findViewById(R.id.access_number);
		actual_call_number = (TextView) findViewById(R.id.actual_call_number);
		callmode_flag_name = (TextView) findViewById(R.id.callmode_flag_name);
		confirm_country_name = (TextView) findViewById(R.id.confirm_country_name);
		confirm_callnumber = (EditText) findViewById(R.id.confirm_callnumber);
		
		confirm_callname = (TextView) findViewById(R.id.confirm_callname);
		confirm_country = (LinearLayout) findViewById(R.id.confirm_country);
		confirm_country.setOnClickListener(this);
		confirm_country_arrow = (ImageView) findViewById(R.id.confirm_country_arrow);
		confirm_areacode = (TextView) findViewById(R.id.confirm_areacode);
		confirm_areacode.requestFocus();
		confirm_callbtn = (RelativeLayout) findViewById(R.id.confirm_callbtn);
		confirm_callbtn.setOnClickListener(this);
		confirm_callmodeimage = (ImageView) findViewById(R.id.confirm_callmodeimage);
		
		confim_img_updatecontact = (ImageView) findViewById(R.id.confim_img_updatecontact);
		layout_updatecontact = (LinearLayout) findViewById(R.id.layout_updatecontact);
		layout_updatecontact.setOnClickListener(this);
		numberconfirm_notecontent = (TextView) findViewById(R.id.numberconfirm_notecontent);
		numberconfirm_notecontent.setMovementMethod(ScrollingMovementMethod.getInstance());
		layout_isgoconfirmact = (RelativeLayout) findViewById(R.id.layout_isgoconfirmact);
		confim_img_isgoconfirmact = (ImageView) findViewById(R.id.confim_img_isgoconfirmact);
		UIControl.setViewBackGroundRes(confim_img_isgoconfirmact, "icon_checkbox_off.webp", null, null);
		if(Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct", false)){
			UIControl.setViewBackGroundRes(confim_img_isgoconfirmact, "icon_checkbox_on.webp", null, null);
		}
		layout_isgoconfirmact.setOnClickListener(this);
		
		// Preference defaults; initCallMessage, which every branch below calls, replaces both with
		// the intent's "countryCode" and "nationCode" extras.
		countrycode = Util.getSharedPreferences().getString("country_code", "");
		DialerLog.e("countrycode", countrycode + "");
		nationcode = Util.getSharedPreferences().getString("nation_code", "");
		intent = getIntent();
		
		// The "callType" extra must be present, since contains and equals are called on it
		// throughout.
		CallType = intent.getStringExtra("callType");
		callMessage.callType = CallType;
		callMessage.originalNumber = intent.getStringExtra("orginalNumber");
		// For types not containing "Voip", the city row shows whenever isCaAndNoVoipNoCity is not
		// "noShow"; "noCity" also opens the city picker at once.
		if(!CallType.contains("Voip")){
			if(isCaAndNoVoipNoCity().equals("noCity")){
				confirm_cacity.setVisibility(View.VISIBLE);
				cacity_label.setVisibility(View.VISIBLE);
				startActivity(new Intent(this,CaCityConfirmActivity.class));
			}else if(isCaAndNoVoipNoCity().equals("haveCity")){
				confirm_cacity.setVisibility(View.VISIBLE);
				cacity_label.setVisibility(View.VISIBLE);
				confirm_cacity_name.setText(Util.getSharedPreferences().getString("cacity", ""));
			}
		}
		// "Voip" and "SpeedDial_assign" use initCallMessage(1), which takes the original number
		// and looks up contacts with an empty country code. The "_area" variants use type 2, the
		// split number, and look up with countrycode. Every other type uses type 3, which also
		// reads areaName.
		if (CallType.equals("Voip")) {
			initCallMessage(1);
			// Both branches use the same images; checkWifiOr3G only chooses between the Wi-Fi and
			// data labels and flag texts.
			if (Util.checkWifiOr3G(this)) {
				initLayout("icon_callingmethod_numberconfirm_2.webp","icon_btn_wificall.webp",R.string.confirm_wifinotecontent,R.string.wifi_call);
				access_number.setText(R.string.confirm_flag_wificontent);
			} else {
				initLayout("icon_callingmethod_numberconfirm_2.webp","icon_btn_wificall.webp",R.string.confirm_wifinotecontent,R.string.data_call);
				access_number.setText(R.string.confirm_flag_datacontent);
			}
			confirm_callnumber.setText(phonenumber);
			// A matching contact shows its name and hides the update-contact row, as the lookups
			// below do.
			Contact item = DBAdapter.checkContactsName("", phonenumber);
			if (item != null) {
				confirm_callname.setText(item.getName());
				layout_updatecontact.setVisibility(View.GONE);
			}
		} else if(CallType.equals("Voip_area")){
			initCallMessage(2);
			if (Util.checkWifiOr3G(this)) {
				initLayout("icon_callingmethod_numberconfirm_2.webp","icon_btn_wificall.webp",R.string.confirm_wifinotecontent,R.string.wifi_call);
				access_number.setText(R.string.confirm_flag_wificontent);
			} else {
				initLayout("icon_callingmethod_numberconfirm_2.webp","icon_btn_wificall.webp",R.string.confirm_wifinotecontent,R.string.data_call);
				access_number.setText(R.string.confirm_flag_datacontent);
			}
			confirm_callnumber.setText(phonenumber);
			Contact item = DBAdapter.checkContactsName(countrycode, phonenumber);
			if (item != null) {
				confirm_callname.setText(item.getName());
				layout_updatecontact.setVisibility(View.GONE);
			}
		} else {
			// The "speedDial" extra is formatted into the access text. A "callmodle" preference of
			// "1" selects callback images and text; any other value selects airtime.
			callMessage.speedNumber = intent.getStringExtra("speedDial");
			if (Util.getSharedPreferences().getString("callmodle", "").equals("1")) {
				initLayout("icon_callingmethod_numberconfirm_3.webp","icon_btn_accesscall.webp",R.string.confirm_notecontent,R.string.callmode_flag_callback);
				access_number.setText(String.format(getResources().getString(R.string.confirm_flag_callbackcontent),callMessage.speedNumber));
			} else {
				initLayout("icon_callingmethod_numberconfirm_1.webp","icon_btn_accesscall.webp",R.string.confirm_notecontent,R.string.callmode_flag_airtime);
				access_number.setText(String.format(getResources().getString(R.string.confirm_flag_accessscontent),callMessage.speedNumber));
			}
			actual_call_number.setText(callMessage.originalNumber);
			if (CallType.equals("SpeedDial_assign")) {
				initCallMessage(1);
				layout_isgoconfirmact.setVisibility(View.GONE);
				confirm_callnumber.setText(phonenumber);
				Contact item = DBAdapter.checkContactsName("", phonenumber);
				if (item != null) {
					confirm_callname.setText(item.getName());
					layout_updatecontact.setVisibility(View.GONE);
				}
			} else if(CallType.equals("SpeedDial_assign_area")){
				initCallMessage(2);
				layout_isgoconfirmact.setVisibility(View.GONE);
				confirm_callnumber.setText(phonenumber);
				Contact item = DBAdapter.checkContactsName(countrycode, phonenumber);
				if (item != null) {
					confirm_callname.setText(item.getName());
					layout_updatecontact.setVisibility(View.GONE);
				}
			} else {
				// In this branch the country cannot be changed: the country row loses its click
				// listener and its arrow is hidden.
				initCallMessage(3);
				confirm_country.setOnClickListener(null);
				if (!Util.loginPhoneIsCa()) {
					layout_isgoconfirmact.setVisibility(View.VISIBLE);
				}
				confirm_callnumber.setText(phonenumber);
				Contact item = DBAdapter.checkContactsName(countrycode,phonenumber);
				if (item != null) {
					confirm_callname.setText(item.getName());
					layout_updatecontact.setVisibility(View.GONE);
				}
				confirm_country_arrow.setVisibility(View.GONE);
				
			}
		}
		DialerLog.e("countrycode", countrycode + "");
		// Besides drawing the country label, this runs showCity for every type but
		// SpeedDial_canCall, which may replace callMessage.phone's number with the parsed one.
		changeTopImage(Util.getCountryName(this, countrycode,nationcode));
		// SpeedDial_canCall fixes the number: the field cannot take focus and gets no watcher. All
		// other types stay editable.
		if(CallType.equals("SpeedDial_canCall")){
			layout_updatecontact.setVisibility(View.GONE);
			confirm_callnumber.setFocusable(false);
			confirm_callnumber.setFocusableInTouchMode(false);
		}else{
			confirm_callnumber.setEnabled(true);
			confirm_callnumber.addTextChangedListener(callNumberWatcher);
		}
		confirm_callbtn.setEnabled(false);
		// Same threshold as the watcher: "123" (3 characters) enables the button, "12" leaves it
		// disabled.
		if(confirm_callnumber.getText().toString().length()>2){
			confirm_callbtn.setEnabled(true);
		}else{
			confirm_callbtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_cacity:
			intent = new Intent(NumberConfirmActivity.this,CaCityConfirmActivity.class);
			startActivity(intent);
			break;
			
		case R.id.mym_button_back:
			Util.invisibleSysKeyboard(NumberConfirmActivity.this);
			finish();
			
			break;
		case R.id.confirm_country:
			startActivityForResult(
					new Intent(NumberConfirmActivity.this,CountryConfirmActivity.class), 0);
			break;
		case R.id.confirm_callbtn:
			// Voip types never need a city. Otherwise, with no city saved, a dialog offers only
			// the city picker and no call is placed.
			if(isCaAndNoVoipNoCity().equals("noCity")&&!CallType.contains("Voip")){
				new BBDialog.Builder(this)
				.setMessage(
						R.string.dialog_cacity_intro)
				.setNegativeButton(
						R.string.dialog_cacity_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
								intent = new Intent(NumberConfirmActivity.this,CaCityConfirmActivity.class);
								startActivity(intent);
								
							}
						}).create().show();
			}else{
				makeCall();
				// Disabled right after calling to block repeat taps; onResume turns it back on.
				confirm_callbtn.setEnabled(false);
			}
			break;
		case R.id.layout_updatecontact:
			// Only flips the flag and its checkbox image; the flag is read when makeCall runs.
			isupdate = !isupdate;
			if (isupdate) {
				confim_img_updatecontact.setBackgroundResource(R.drawable.icon_checkbox_on);
			} else {
				confim_img_updatecontact.setBackgroundResource(R.drawable.icon_checkbox_off);
			}
			break;
		case R.id.layout_isgoconfirmact:
			isgoact = !isgoact;
			if(isgoact){
				UIControl.setViewBackGroundRes(confim_img_isgoconfirmact, "icon_checkbox_on.webp", null, null);
				// commit writes synchronously, so the next onCreate reads the new value.
				Util.getSharedPreferences_sim().edit().putBoolean("isGoConfirmAct", true).commit();
			}else{
				UIControl.setViewBackGroundRes(confim_img_isgoconfirmact, "icon_checkbox_off.webp", null, null);
				Util.getSharedPreferences_sim().edit().putBoolean("isGoConfirmAct", false).commit();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 carries CountryCode, NationCode and CountryName; other codes, such
		// as a plain back press, leave everything as it was. The request code is not checked.
		if (resultCode == 20) {
			countrycode = data.getStringExtra("CountryCode");
			nationcode = data.getStringExtra("NationCode");
			callMessage.phone.setCountryCode(countrycode);
			callMessage.phone.setNationCode(nationcode);
			changeTopImage(data.getStringExtra("CountryName"));
		}
	}

	/**
	 * Type 1 takes phonenumber from originalNumber; types 2 and 3 take the "splitNumber" extra,
	 * and type 3 also stores "areaName". Any type then copies the three current values into
	 * callMessage.phone, so another type value only re-copies the existing fields.
	 */
	private void initCallMessage(int type) {
		if (type == 1) {
			phonenumber = callMessage.originalNumber;
			countrycode = intent.getStringExtra("countryCode");
			nationcode = intent.getStringExtra("nationCode");
		} else if(type == 2){
			countrycode = intent.getStringExtra("countryCode");
			nationcode = intent.getStringExtra("nationCode");
			phonenumber = intent.getStringExtra("splitNumber");
		}else if(type == 3){
			countrycode = intent.getStringExtra("countryCode");
			nationcode = intent.getStringExtra("nationCode");
			phonenumber = intent.getStringExtra("splitNumber");
			callMessage.areaName = intent.getStringExtra("areaName");
		}
		callMessage.phone.setCountryCode(countrycode);
		callMessage.phone.setPhoneNumber(phonenumber);
		callMessage.phone.setNationCode(nationcode);
	}

	/**
	 * Sets the banner background, the note text, the call-mode icon and the mode label in one
	 * call, so init and changeTopImage switch layouts alike.
	 */
	private void initLayout(String flag_imagename, String mode_imagename,
			int txtid, int flag_mode_txtid) {
		UIControl.setViewBackGroundRes(accesscall_flag_layout, flag_imagename, null, null);
		numberconfirm_notecontent.setText(getResources().getString(txtid));

		UIControl.setViewBackGroundRes(confirm_callmodeimage, mode_imagename, null, null);
		callmode_flag_name.setText(getResources().getString(flag_mode_txtid));
	}

	private void makeCall() {
		// Saves the edited number under "originalNumber" only when the field was changed.
		if(changeNumber!=null){
			Util.getSharedPreferences().edit().putString("originalNumber", changeNumber).commit();
		}
		// Keeps the contact name only when the update box is on and the type allows editing;
		// otherwise the call carries no name.
		if (!isupdate || CallType.equals("SpeedDial_canCall")) { // Do not you want to update the address book
			callMessage.contactName = null;
		}else{
			String number = callMessage.phone.getPhoneNumber();
			if(number.startsWith(callMessage.phone.getCountryCode())){
				String phoneNumber = number.substring(callMessage.phone.getCountryCode().length(), number.length());
			}
		}
		// originalNumber comes from the intent and never changes with edits; edited digits reach
		// the call only through callMessage.phone.
		if (CallType.equals("Voip")) {
			callOperation_v2.makeCall(callMessage.originalNumber, callMessage);
		} else{
			callOperation_v2.makeCall(callMessage.originalNumber, callMessage);
		}
	}

	TextWatcher callNumberWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//when input is less than 3 characters, button is unclickable;
			if(s.length()>2){
				confirm_callbtn.setEnabled(true);
			}else{
				confirm_callbtn.setEnabled(false);
			}
			// For Voip types, and when the chosen country equals the login country_code, the shown
			// actual number stays as set; otherwise it mirrors the typed text.
			if(CallType.equals("Voip")||CallType.equals("Voip_area")){
				
			}else if(countrycode.equals(Util.getSharedPreferences().getString("country_code", ""))){
				
			}else{
				actual_call_number.setText(s);
			}
			if(!isaddsign){
				phonenumber = s.toString();
				callMessage.phone.setPhoneNumber(s.toString());
			}
			// Recorded on every change, including the dashed form set by the back handler.
			changeNumber = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// Re-parses the area and looks up the contact on every edit, so the country label and
			// name follow the typed digits.
			showCity(Util.getCountryName(NumberConfirmActivity.this, countrycode,
					nationcode));
			callNameDisplay();
		}
	};
	
	/**
	 * Query address book
	 */
	private void callNameDisplay() {
		
		// Looks up by the current country code and number. A match stores the name in
		// callMessage.contactName, which makeCall may still clear. No match restores the default
		// label, and changeTopImage compares against that label to tell whether a contact was
		// found.
		Contact item = DBAdapter.checkContactsName(countrycode, phonenumber);
					
		if (item != null) {
			callMessage.contactName = item.getName();
			confirm_callname.setText(item.getName());
		} else {
			confirm_callname.setText(R.string.confirm_callname);
			layout_updatecontact.setVisibility(View.GONE);
		}
	}
	
	/**
	 * For SpeedDial_canCall the label is built from stored values without parsing. Example: code
	 * "44", name "X" and area "Y" give "+44 X Y"; an empty code shows only the area name.
	 */
	public void changeTopImage(String countryName) {
		if(CallType.equals("SpeedDial_canCall")){
			if(!countrycode.equals("")){
				confirm_country_name.setText("+"+countrycode+" "+countryName+" "+callMessage.areaName);
			}else{
				confirm_country_name.setText(callMessage.areaName);
			}
		}else{
			showCity(countryName);
		}
		if (CallType.equals("Voip")||CallType.equals("Voip_area")) {
			// When the chosen country equals the login country, a shown update row is hidden and
			// updating is turned off. Otherwise, if the name label differs from the default, the
			// row is hidden and updating is forced on, so makeCall keeps the contact name.
			if (countrycode.equals(Util.getSharedPreferences().getString("country_code", ""))) {
				if (layout_updatecontact.isShown()) {
					isupdate = false;
					layout_updatecontact.setVisibility(View.GONE);
				}
			} else {
				if (!confirm_callname.getText().equals(getResources().getString(R.string.confirm_callname))) {
					layout_updatecontact.setVisibility(View.GONE);
					isupdate = true;
				}
			}
		} else {
			if (countrycode.equals(Util.getSharedPreferences().getString("country_code", ""))) {
				if (layout_updatecontact.isShown()) {
					isupdate = false;
					layout_updatecontact.setVisibility(View.GONE);
				}
			} else if (!confirm_callname.getText().equals(getResources().getString(R.string.confirm_callname))) {
				layout_updatecontact.setVisibility(View.GONE);
				isupdate = true;
			}
			// Re-applies the same callback or airtime layout as init, because this also runs after
			// a country change, and resets the actual number to the original.
			if (Util.getSharedPreferences().getString("callmodle", "").equals("1")) {
				initLayout("icon_callingmethod_numberconfirm_3.webp",
						"icon_btn_accesscall.webp",
						R.string.confirm_notecontent,
						R.string.callmode_flag_callback);
				access_number.setText(String.format(getResources().getString(
						R.string.confirm_flag_callbackcontent),
						callMessage.speedNumber));
				} else {
				initLayout("icon_callingmethod_numberconfirm_1.webp",
						"icon_btn_accesscall.webp",
						R.string.confirm_notecontent,
						R.string.callmode_flag_airtime);
				access_number.setText(String.format(getResources().getString(
						R.string.confirm_flag_accessscontent),callMessage.speedNumber));
				}
			actual_call_number.setText(callMessage.originalNumber);
		}
	}

	/**
	 *  Display home
	 */
	public void showCity(String countryName) {
		DialerLog.e("countrycode", countrycode + "");
		// The false flag is passed through as is; the result's area name picks the label format
		// below.
		backCode = PhoneNumberCommon.getPhoneDetail(
				NumberConfirmActivity.this, countrycode, phonenumber, false);
		
		
		// The four fixed area-name values each get a fixed label; any other value is treated as a
		// place name and shown only in a Chinese environment. Example: code "86", country "N" and
		// area "A" give "+86 N  A".
		if (backCode.getAreaName().equals("0x00")) {
			confirm_country_name.setText("+" + countrycode + " " + countryName+getResources().getString(R.string.confirm_txtphone));
			// Every branch stores the parsed number in callMessage.phone and clears the area-code
			// view.
			callMessage.phone.setPhoneNumber(backCode.getPhoneNumber());
			confirm_areacode.setText("");
		} else if (backCode.getAreaName().equals("0x01")) {
			if(isCH){
				confirm_country_name.setText("+" + countrycode + " " + countryName+" 未知城市");
			}else{
				confirm_country_name.setText("+" + countrycode + " " + countryName +" ");
			}
			callMessage.phone.setPhoneNumber(backCode.getPhoneNumber());
			confirm_areacode.setText("");
		} else if (backCode.getAreaName().equals("0x02")) {
			confirm_country_name.setText("+" + countrycode + " " + countryName);
			callMessage.phone.setPhoneNumber(backCode.getPhoneNumber());
			confirm_areacode.setText("");
		}else if (backCode.getAreaName().equals("0x03")) {
			confirm_country_name.setText("+" + countrycode + " " + countryName);
			callMessage.phone.setPhoneNumber(backCode.getPhoneNumber());
			confirm_areacode.setText("");
		} else {
			callMessage.phone.setPhoneNumber(backCode.getPhoneNumber());
			if(isCH){
				confirm_country_name.setText("+" + countrycode + " " + countryName+"  "+backCode.getAreaName());
			}else{
				confirm_country_name.setText("+" + countrycode + " " + countryName+"  ");
			}
			confirm_areacode.setText("");
		}
	}
	
	/**
	 * Returns "noShow" unless loginPhoneIsCa is true and the sim preference "call" (default
	 * "Voip") is something other than "Voip". In that case it returns "noCity" when "cacity" is
	 * empty and "haveCity" otherwise. Callers compare these strings with equals.
	 */
	private String isCaAndNoVoipNoCity(){
		if(Util.loginPhoneIsCa()&&!Util.getSharedPreferences_sim().getString("call", "Voip").equals("Voip")){
			if(Util.getSharedPreferences().getString("cacity", "").equals("")){
				return "noCity";
				
			}
			return "haveCity";
		}
		return "noShow";

	}
	
	/**
	 * Must run before init, which shows or hides these views; the name view is found inside the
	 * city row.
	 */
	private void initCaCity(){
		confirm_cacity = (LinearLayout) findViewById(R.id.confirm_cacity);
		confirm_cacity_name = (TextView)confirm_cacity.findViewById(R.id.confirm_cacity_name);
		cacity_city = (TextView)findViewById(R.id.cacity_city);
		confirm_cacity.setOnClickListener(this);
		cacity_label = (TextView) findViewById(R.id.cacity_label);
		confirm_cacity_arrow = (ImageView) findViewById(R.id.confirm_cacity_arrow);
		UIControl.setViewBackGroundRes(confirm_cacity, "bg_row_info_mouseout_1.webp", null, null);
		UIControl.setViewBackGroundRes(cacity_city, "line_rowinfo.webp", null, null);
		UIControl.setViewBackGroundRes(confirm_cacity_arrow, "icon_arrow.webp", null, null);
			cacity_city.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			confirm_cacity_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			cacity_label.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
	}
	/**
	 * Uses views found in init, such as confirm_country, confirm_callbtn and access_number, so it
	 * must run after init; the city row background is set again here as in initCaCity.
	 */
	public void setSkin() {
			confirm_number = (RelativeLayout)findViewById(R.id.confirm_number);
			confirm_logincountry = (TextView)findViewById(R.id.confirm_logincountry);
			confirm_countrycode = (TextView)findViewById(R.id.confirm_countrycode);
			TextView confirmbtn_call = (TextView)findViewById(R.id.confirmbtn_call);
			TextView confirm_note = (TextView)findViewById(R.id.numberconfirm_note);
			
			UIControl.setViewBackGroundRes(confirm_cacity, "bg_row_info_mouseout_1.webp", null, null);
			UIControl.setViewBackGroundRes(confirm_country, "bg_row_info_mouseout_2.webp", null, null);
			UIControl.setViewBackGroundRes(confirm_number, "bg_row_info_mouseout_4.webp", null, null);
			UIControl.setViewBackGroundRes(confirm_logincountry, "line_rowinfo.webp", null, null);
			UIControl.setViewBackGroundRes(confirm_countrycode, "line_rowinfo.webp", null, null);
			UIControl.setViewBackGroundRes(confirm_country_arrow, "icon_arrow.webp", null, null);
			
			UIControl.setViewBackGroundRes(confirm_callbtn, "btn_all_green.xml", "btn_public_mouseout_1.webp", "btn_public_mouseover_1.webp");
			access_number.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
			confirm_callname.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
			confirm_country_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			confirm_callnumber.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			confirm_logincountry.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			confirm_countrycode.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			confirmbtn_call.setTextColor(UIControl.createColorSelector(this, "common_btn_one_titlecolor", ""));
			confirm_note.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			numberconfirm_notecontent.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none reach a finished activity, and releases the static
        // reference only if no newer instance has replaced it.
        if (ownBackHandler != null) {
        	ownBackHandler.removeCallbacksAndMessages(null);
        	if (backHandler == ownBackHandler) {
        		backHandler = null;
        	}
        	ownBackHandler = null;
        }
        // Releases skin resources for the views that were given backgrounds through UIControl.
        UIControl.clearCache(confirm_cacity,confirm_country,confirm_number,
        		confirm_logincountry,confirm_countrycode,confirm_country_arrow,
        		confirm_callbtn,cacity_city,confirm_cacity_arrow,
        		confim_img_isgoconfirmact);
    }
}
