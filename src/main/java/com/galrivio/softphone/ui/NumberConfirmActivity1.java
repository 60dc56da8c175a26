/*
 * Confirms a dialled number and places the call by one of three routes: VoIP through the bound
 * SipService, the "BB" speed-dial route, or a normal carrier call. init binds SipService; once it
 * connects, checkVoip preselects a route from the SIP profile state, and phoneNumberCheck resolves
 * the number's country. phoneNumberCheck fills the shared fields call_phoneNumber,
 * call_countryCode and call_countryName and the labels; checkVoip, onServiceConnected and
 * showTimeZone (from onResume) all rely on it. onClick on the call button dials through the
 * selected route, stores a calltype in preferences and finishes. Flurry events are logged on
 * entry, back and each outgoing call.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.ISipService;
import com.galrivio.softphone.api.SipProfileState;
import com.galrivio.softphone.check_phone_number.BBData;
import com.galrivio.softphone.check_phone_number.CheckNUM;
import com.galrivio.softphone.check_phone_number.ResultElement;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.TimeZone;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.SearchUtil;
import com.galrivio.softphone.view.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 号码确认页面
 *  
 */

@SuppressLint("NewApi")
public class NumberConfirmActivity1 extends BaseActivity implements
		View.OnClickListener , IMyHttp{

	/**
	 * 返回标识
	 */
	private ImageView backView;
	/**
	 * 显示国际代码
	 */
	private TextView tv_country_code;
	/**
	 * 显示电话号码
	 */
	private TextView tv_number;
	/**
	 * 输入的号码
	 */
	private String inputNumber;
 
	private RelativeLayout callBtn;
	private Button bbBtn, call_cancel;
	private Button voipBtn,localBtn;
	private TextView calledLocationTextView, calledLocationTimeTextView,
			calledLocationDateTextView;
	/**
	 * VIOP 账户ID
	 */
	private int accountId;
	
	private String countryCode;
	
	private ResultElement resultElement;
	
	private DBAdapter database;
	
	/**
	 * Static, so it outlives this activity; phoneNumberCheck sets it and bindSpeedNumber rewrites
	 * it.
	 */
	public static String call_phoneNumber;
	
	private String call_countryCode;
	
	private String call_countryName;
	
	Handler handler=new Handler();
	
	String secondCountryCode = "";
	
	private ISipService service;
	
	public static final int BIND_TAG = 1;
	public static final String CALL_LOG_CHANGED ="com.galrivio.softphone.CALL_LOG_CHANGE";
	public static final String PHONE_NAME="phoneName";
	public static final String PHONE_NUMBER="phoneNumber";
	
	
	 /**
	  * The number is re-read and the route chosen only once the service binder exists, because
	  * checkVoip needs the service to query the SIP profile.
	  */
	 private ServiceConnection connection = new ServiceConnection() {

			public void onServiceConnected(ComponentName className, IBinder service) {
				NumberConfirmActivity1.this.service = ISipService.Stub.asInterface(service);
				inputNumber = getIntent().getExtras().getString("phoneNumber");
				checkVoip();
				phoneNumberCheck();
			}

			public void onServiceDisconnected(ComponentName className) {
			}
		};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_number_confirm);
		init();
		
	}

	private BroadcastReceiver regStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	};

	@SuppressLint("NewApi")
	private void init() {
		inputNumber = getIntent().getExtras().getString("phoneNumber");
		// Logs the entry event with the type supplied by the caller.
		setToConfirmType(getIntent().getStringExtra("toConfirmType"));
		Intent intent = new Intent(this, SipService.class);
		// BIND_TAG is 1, the value of Context.BIND_AUTO_CREATE, so binding creates the service
		// when it is not running.
		bindService(intent, connection, BIND_TAG);
		registerReceiver(regStateReceiver, new IntentFilter(
				"com.galrivio.softphone.service.REGISTRATION_CHANGED"));
		backView = (ImageView) findViewById(R.id.confirm_back);
		backView.setOnClickListener(this);
		tv_country_code = (TextView) findViewById(R.id.tv_country_code);
		tv_number = (TextView) findViewById(R.id.tv_number);
		voipBtn = (Button) findViewById(R.id.voip_button);
		voipBtn.setOnClickListener(this);
		bbBtn = (Button) findViewById(R.id.bb_button);
		bbBtn.setOnClickListener(this);
		localBtn = (Button) findViewById(R.id.local_button);
		localBtn.setOnClickListener(this);
		callBtn = (RelativeLayout) findViewById(R.id.btn_call);
		callBtn.setOnClickListener(this);
		call_cancel = (Button) findViewById(R.id.btn_call_cancel);
		call_cancel.setOnClickListener(this);
		calledLocationTextView = (TextView) findViewById(R.id.calledLocationTextView);
		calledLocationTimeTextView = (TextView) findViewById(R.id.calledLocationTimeTextView);
		calledLocationDateTextView = (TextView) findViewById(R.id.calledLocationDateTextView);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the first key-down of Menu opens settings and closes this screen; the event still
		// goes on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				startActivity(new Intent(this, SettingActivity.class));
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns true only when the number resolves to a country different from the user's home
	 * country; it returns false for 899/698 numbers, same-country numbers and unrecognised
	 * numbers.
	 */
	private boolean phoneNumberCheck() {
		// 国家 代码
		countryCode = Util.getSharedPreferences().getString("country_code", "");
		// 国家 名称
		String nationCode= Util.getSharedPreferences().getString("nation_code", "");
				
		String secondCountryCode = "";
		// Code 1 is shared by the USA and Canada, so it is split by nation code: "USA" gives home
		// "1USA" with "1CAN" as the second candidate, and anything else gives the reverse.
		if (countryCode.equals("1")) {
			if (nationCode.equals("USA")) {// USA电话
				countryCode = "1USA";
				secondCountryCode = "1CAN";
			} else {// 加拿大 电话
				countryCode = "1CAN";
				secondCountryCode = "1USA";
			}
		}

		// Checks the pressed state rather than the selected state to choose the "local" check
		// mode.
		if (this.localBtn.isPressed()) {
			resultElement = CheckNUM.check_new(inputNumber, this, countryCode,
					secondCountryCode, "local");
		} else {
			resultElement = CheckNUM.check_new(inputNumber, this, countryCode,
					secondCountryCode, "voip/bb");
		}

		
		// 判断号码是否为Speed拨号和虚拟号码
		if ((inputNumber.startsWith("899") && inputNumber.length() == 10)) {
			call_countryCode = "";
			call_phoneNumber = inputNumber;
			tv_country_code.setText("");
			tv_number.setText(inputNumber);
			bbBtn.setEnabled(true);
			Util.getSharedPreferences().edit().putString("confirmNumber", inputNumber).commit();

			return false;
		}else if((inputNumber.startsWith("698") && inputNumber.length() == 11)){
			call_countryCode = "";
			call_phoneNumber = inputNumber;
			tv_country_code.setText("");
			tv_number.setText(inputNumber);
			bbBtn.setEnabled(true);
			Util.getSharedPreferences().edit().putString("confirmNumber", inputNumber).commit();

			return false;
		}

		if (resultElement != null) {

			call_phoneNumber = resultElement.getResultPhoneNUM();
			
			if (!resultElement.getCountryCode().equals("")) {

				call_countryCode = resultElement.getCountryCode();// 国家代码
				String countryID = resultElement.getCountryID();// 国家简称
				call_countryName = resultElement.getNAME_EN();// 国家名称
				
				// Canadian and US results are reduced to code "1" with the short name, so they can
				// be compared with the "1USA"/"1CAN" home value.
				if ("CAN".equals(countryID)) {
					call_countryName = "CAN";
					call_countryCode = "1";
				} else if ("USA".equals(countryID)) {
					call_countryName = "USA";
					call_countryCode = "1";
				}
				tv_country_code.setText("+" + call_countryCode+" "+call_countryName);
			}
			// countryCode holds "1USA" or "1CAN" for code 1, so the called code gets its short name too.
			if (call_countryCode != null && !call_countryCode.equals("")
					&& !(call_countryCode.equals("1") ? call_countryCode + call_countryName : call_countryCode).equals(countryCode)) {
				// Reached for a foreign number, e.g. home "1USA" and result code "44"; a US result
				// gives "1"+"USA" = "1USA", which equals the home value and so goes to the else
				// branch.
				tv_number.setText(call_phoneNumber);
				Util.getSharedPreferences().edit().putString("confirmNumber", call_phoneNumber).commit();
				return true;
			} else {
				// For a same-country number the label and call code fall back to the stored home
				// code, and BB is disabled.
				tv_country_code.setText("+"+ Util.getSharedPreferences().getString("country_code", "") + " " + Util.getSharedPreferences().getString("nation_code", ""));
				call_countryCode = Util.getSharedPreferences().getString("country_code", "");
				tv_number.setText(call_phoneNumber);
				Util.getSharedPreferences().edit().putString("confirmNumber", call_phoneNumber).commit();
				bbBtn.setEnabled(false);
				return false;
			}
		} else {
			// A null country code makes showTimeZone use its home-country fallback, and
			// setCallFlurry prints it as "null".
			call_countryCode=null;
			call_phoneNumber = inputNumber;
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voip_button:
			voipBtn.setSelected(true);
			localBtn.setSelected(false);
			bbBtn.setSelected(false);
			break;
		case R.id.btn_call_cancel:
			onBackPressed();
			break;

		case R.id.confirm_back:
			onBackPressed();
			break;
			
		case R.id.local_button:
			voipBtn.setSelected(false);
			localBtn.setSelected(true);
			bbBtn.setSelected(false);
			break;
		case R.id.bb_button:
			voipBtn.setSelected(false);
			localBtn.setSelected(false);
			bbBtn.setSelected(true);
			break;
		case R.id.btn_call:
			
			// 899/698 numbers and numbers with an empty country label are sent as they are; code 1
			// is prefixed with "1"; other codes get "011" plus the code, e.g. "44" and
			// "2071234567" give "011442071234567".
			if(voipBtn.isSelected())//国际呼叫加拨"011"
			{
				String phone = call_phoneNumber;
				if (call_phoneNumber.startsWith("698") || call_phoneNumber.startsWith("899")) {
					phone = call_phoneNumber;
				}else
				{
					if(tv_country_code.getText().toString()==null || (tv_country_code.getText().toString().equals("")))//如果未识别出国家则直接发送输入的电话号码
					{
						phone = call_phoneNumber;
					}else
					{
						if("1".equals(call_countryCode))//北美号码，加国家代码
						{
							phone = call_countryCode + call_phoneNumber;
						}else{
							phone = "011" + call_countryCode + call_phoneNumber;
						}
					}

				}
				
				try{
					// calltype is "1" when mobile data is connected and "4" otherwise; the call
					// uses the accountId that checkVoip resolved.
					if (checkNetworkInfo())
					{
						Util.getSharedPreferences().edit().putString("calltype", "1").commit();
					}else
					{
						Util.getSharedPreferences().edit().putString("calltype", "4").commit();
					}
					((MyApplication) getApplication()).mdata = inputNumber;
					service.makeCallWithOptions(phone, accountId, null);
				}catch (RemoteException e) {
					e.printStackTrace();
				}
			}else if(bbBtn.isSelected())//选择BB帮则绑定速拨号并记录通话
			{
				// The BB route records a type "2" call-log row under the intent's name, raises the
				// number's search weight, broadcasts CALL_LOG_CHANGED so listeners reload, and
				// logs a speedDial event.
				bindSpeedNumber();
				Util.getSharedPreferences().edit().putString("calltype", "2").commit();
				//插入到呼叫记录里
				ContentValues newRow = new ContentValues();
				newRow.put("name", getIntent().getStringExtra(PHONE_NAME));
				newRow.put("number", inputNumber);
				newRow.put("date", System.currentTimeMillis());
				newRow.put("call_type", "2");
				DBAdapter.getInstance(this).insertCallLog(newRow);
				
				SearchUtil.changSearchWeight(inputNumber,1);
				sendBroadcast(new Intent(CALL_LOG_CHANGED));//更改数据
				setCallFlurry("speedDial");//每次打行BB帮,都做一次统计
			}else if(localBtn.isSelected())//如果选择本地则打开拨号界面，拨打输入的号码
			{
				// The carrier route dials the raw input rather than the parsed number; ACTION_CALL
				// needs the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+inputNumber));
				Util.getSharedPreferences().edit().putString("calltype", "3").commit();
				startActivity(callIntent);
				setCallFlurry("air_time");//每次打air_time,都做一次统计
			}
			// The screen closes after any call-button press, even when no route is selected.
			finish();
			break;
		}
		
	}
	
	/**
	 * 绑定速拨号
	 */
	private void bindSpeedNumber() {
		Map<String, String> values = new HashMap<String, String>();

		values.put("current_phone", Util.getSharedPreferences().getString(
				"local_number", ""));
		values.put("current_country_code", Util.getSharedPreferences()
				.getString("country_code", ""));
		// The class [*] matches a literal asterisk, so "123*45" becomes "123,45"; this changes the
		// static call_phoneNumber before setCallFlurry reads it.
		call_phoneNumber = call_phoneNumber.replaceAll("[*]", ",");
		DialerLog.d("hanlx", call_phoneNumber);
		values.put("out_phone", call_phoneNumber);
		values.put("out_country_code", call_countryCode);
		values.put("name", "");
		values.put("city", "");
		values.put("callmode", "0");
	}
	
	
	@Override
	public void requestSuccess(RequestResult result) {
		try {
			JSONTokener jsonTokener = new JSONTokener(result.data);
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			// Dials the ACCESSNUMBER field from the JSON reply; a missing field or bad JSON is
			// only printed.
			String ACCESSNUMBER = jsonObject.getString("ACCESSNUMBER");
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ACCESSNUMBER));  
			startActivity(callIntent); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void requestFailed(RequestResult result) {
		// The Looper gives the calling thread a message queue so the toast can be created and
		// shown from it.
		Looper.prepare();
		CustomToast.makeText(this, getString(R.string.msg_bind_speed_failed), Toast.LENGTH_SHORT, 0).show();
		Looper.loop();
	}

	@Override
	public void requestException(Exception ex) {
		
	}
	
	/**
	 * 检测VIOP是否登录
	 */
	private void checkVoip() {
		// The default route is chosen from the "BASIC" wizard account: no profile state selects
		// local, a profile valid for calls selects VoIP, a foreign number from phoneNumberCheck
		// selects BB, and anything else selects local.
		SipProfileState activeProfile= null;
			if (service != null) {
				try {
					database= DBAdapter.getInstance(this);
					accountId = (int) database.getAccountIdForWizard("BASIC").id;
					activeProfile = service.getSipProfileState(accountId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(activeProfile==null){//如果未登录VOIP则选择本地话费
					voipBtn.setEnabled(true);
					localBtn.setSelected(true);
				}else if(activeProfile!=null && activeProfile.isValidForCall()) {//登录Valid是选择VoIP
					voipBtn.setEnabled(true);
					voipBtn.setSelected(true);
				}else if (phoneNumberCheck()){//如果VoIP呼叫不通则选择BB帮
					bbBtn.setSelected(true);
				}else{//其他情况选择本地话费
					voipBtn.setEnabled(true);
					localBtn.setSelected(true);
				}
			} else {
				// Without a service VoIP is disabled and local is only marked pressed, not
				// selected.
				voipBtn.setEnabled(false);
				localBtn.setPressed(true);
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showTimeZone();
	}

	/**
	 * 显示时区，日期等信息
	 */
	private void showTimeZone(){
		String couuntryCode="";	
		if (phoneNumberCheck()) {
			    // For a foreign North American number the lookup key is "1" plus the area code,
			    // e.g. "4155551234" gives "1415"; numbers shorter than three digits give "".
			    if (call_countryCode.equals("1")) {
					if (call_phoneNumber.length()>2)
					{
						couuntryCode = "1"+call_phoneNumber.substring(0, 3);
					}
					else
					{
						couuntryCode="";
					}
				}else{
					couuntryCode = call_countryCode;
				}
				
		} else {
			couuntryCode = Util.getSharedPreferences().getString("country_code", "");
		}	
		
		TimeZone mTimeZone = BBData.DBOperator.getInstance(this).getTimeZoneByPhoneNumPrefix(couuntryCode);
		// When the lookup fails or call_countryCode is null, only the home country's time and date
		// are shown and the location text is left unchanged.
		if(mTimeZone!=null&&call_countryCode!=null)
		{//通话归属地，时间等
			if (call_countryCode.equals("1")) {
				//city
				calledLocationTextView.setText(call_countryName + " " + mTimeZone.getCalledLocationText());
			}else{
				//city	
			calledLocationTextView.setText(mTimeZone.getCalledLocationText());
			}
			
			//time
			calledLocationTimeTextView.setText(mTimeZone.getMyDate().getHour() + ":" + mTimeZone.getMyDate().getMin());
			//weekdate
			calledLocationDateTextView.setText(mTimeZone.getMyDate().getWeek() + "," + mTimeZone.getMyDate().getMonth() + " " + mTimeZone.getMyDate().getDay());

		}else//如果为空 重新取默认的时间
		{
			mTimeZone = BBData.DBOperator.getInstance(this).getTimeZoneByPhoneNumPrefix(Util.getSharedPreferences().getString("country_code", ""));
			if(mTimeZone!=null){
				calledLocationTimeTextView.setText(mTimeZone.getMyDate().getHour() + ":" + mTimeZone.getMyDate().getMin());
				//weekdate
				calledLocationDateTextView.setText(mTimeZone.getMyDate().getWeek() + "," + mTimeZone.getMyDate().getMonth() + " " + mTimeZone.getMyDate().getDay());
			}
		}
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration and service binding made in init.
		Util.unregisterReceiver(this, regStateReceiver);
		unbindService(connection);
	}
	
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only a connected mobile network counts; a device on Wi-Fi alone returns false.
		State mobile = info == null ? null : info.getState();
		if (mobile == State.CONNECTED) {
			return true;
		}

		return false;
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		// Finishing in onStop closes the screen whenever it leaves view, e.g. after the carrier
		// dialer opens.
		NumberConfirmActivity1.this.finish();
	}
	
	//流量统计
	public void setToConfirmType(String operationType) {
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("userNum", MyApplication.userNum);
		flurryParams.put("operationType", operationType);
		Flurry.logEvent("toNumberConfirm", flurryParams);
		
	}
	
	//流量统计
	@Override
	public void onBackPressed() {
		// Logs the back event after the default back handling.
		super.onBackPressed();
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("userNum", MyApplication.userNum);
		Flurry.logEvent("backFromNumberConfirm", flurryParams);
	}
	
	//流量统计call_out
	public void setCallFlurry(String callType){
		Map<String, String> flurryParams =  new HashMap<String, String>();
		flurryParams.put("userNum", MyApplication.userNum);
		flurryParams.put("callType", callType);
		flurryParams.put("during", "-1");//通话时长
		String oldNumber = call_phoneNumber;//呼叫号码
		// Masks the number as country code, underscore, length and last four digits, e.g. "44" and
		// "2071234567" give "44_104567"; numbers of four digits or fewer are logged whole.
		int len = oldNumber.length();
		if (len > 4) {
			flurryParams.put("number",
					call_countryCode + "_" + len
							+ oldNumber.substring(len - 4));
		} else {
			flurryParams.put("number", call_countryCode + "_" + len
					+ oldNumber);
		}
		Flurry.logEvent("call_out", flurryParams);
	}
}
