/*
 * Shows and edits the settings of one virtual DID number, which the caller passes as the
 * Serializable "DID" extra: its country, formatted number and intro text, a picker for where
 * incoming calls go, an on/off switch for non-BB numbers, a share panel, and unbinding by long
 * press. Each change is sent through MyHttp with a numeric tag (1 unbind, 2 route change, 3
 * switch), and the tag comes back in requestSuccess/requestFailed to choose the follow-up.
 * Successful changes are written to the local DID_SpeedDialDBTool table, and the unbind and route
 * paths finish with RESULT_OK. The selected route (jumpto) is compared with the route first loaded
 * (jumptoOld) to derive jumpType. onCreate must fill the DID fields before initView, and initView
 * must run before setSkin, because setSkin colours views that initView looked up.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.ShareByDeviceUtil;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.VDIDChangeRoute;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MySlipSwitch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing IMyHttp lets each MyHttp request report back to this activity, and implementing
 * OnClickListener lets one onClick serve every button, told apart by view id.
 */
public class VDIDSetting extends BaseActivity implements IMyHttp,
		View.OnClickListener {
	private ImageButton smsShare, emailShare;
	private Button cancle;

	/**
	 * Copied from vDID in onCreate; countryCode is passed through Integer.parseInt for number
	 * formatting, so a non-numeric value throws NumberFormatException.
	 */
	private String type, nationCode, countryCode, didNumber;
	private DID vDID;
	private LinearLayout shareLayout;

	MyApplication myApplication;

	/**
	 * Holds a VDIDChangeRoute value for the submit path, or the literal 4 or 7 for the switch
	 * path; requestSuccess reads it under tag 3 to know which state the switch was moved to.
	 */
	private int jumpType;
	/**
	 * Tag of the switch request, routed to case 3 in requestSuccess; the unbind and route requests
	 * use the literal tags 1 and 2.
	 */
	private static final int CHANGEVDIDROUTE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_settings);

		Intent intent = getIntent();

		myApplication = (MyApplication) getApplication();
		
		// The extra must be present, because a null DID makes the getters on the next lines throw
		// NullPointerException.
		vDID = (DID) intent.getSerializableExtra("DID");
		countryCode = vDID.getCountrycode();
		nationCode = vDID.getNationcode();
		didNumber = vDID.getDID();
		type = vDID.getNumberType();

		DialerLog.d("---VDID---type:", type);
		// jumpto tracks the route the user currently picks; jumptoOld keeps the loaded route as
		// the baseline for setJumpType and for enabling the submit button.
		jumpto = vDID.getJumpto();
		DialerLog.d("---VDID---jumpto:", jumpto);
		jumptoOld = vDID.getJumpto();
		// initView has to come first, since setSkin colours countryName, didNumberButt,
		// didNumberText and other views that initView finds.
		initView();

		setSkin();

	}

	private View rate_line;
	private TextView vDIDIntro, countryName, didNumberButt, didNumberText,
			selectedCall,take_effect_time,did_notice;
	private ImageView selectedCallImage;
	private ImageView back;
	private ImageView share_icon;
	private LinearLayout incomingCall;
	/**
	 * The three row views are indexed 0..2 in parallel with jumptoTypes, incomingTypes and
	 * incomingTypeImages, and selectIncoming is the index shared by all four.
	 */
	private RelativeLayout[] incomingTypeLayouts;
	private String[] jumptoTypes;
	private int[] incomingTypes, incomingTypeImages;
	private int selectIncoming;
	private String jumpto, jumptoOld;
	private MySlipSwitch slipswitch_MSL;
	private RelativeLayout share, didLayout, title, switch_layout;
	private Animation mPushIn, mPushOut;
	/**
	 * True while the picker rows are not attached to incomingCall; each tap on the picker header
	 * flips it.
	 */
	private boolean isFold = true;
	private Button submitVDIDChange;
	/**
	 * Shared pattern for the "CurrentTime" preference that setWitchShow writes and the time check
	 * in initView parses back through dateDiff.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private RelativeLayout vdidsetting_layout;

	@SuppressLint("StringFormatMatches")
	private void initView() {
		share = (RelativeLayout) findViewById(R.id.share);
		share.setOnClickListener(this);

		vDIDIntro = (TextView) findViewById(R.id.vdid_intro);

		// Both branches pass the same arguments, so BB and non-BB numbers get the same intro text.
		if (type.equals("BB"))
			vDIDIntro.setText(String.format(
					getString(R.string.vdid_intro),
					Util.getCountryName(this, countryCode, nationCode),
					Util.getCountryName(this, countryCode, nationCode),
					getString(Util.getCountrys(countryCode, nationCode))));
		else
			vDIDIntro
					.setText(String.format(
							getString(R.string.vdid_intro),
							Util.getCountryName(this, countryCode, nationCode),
							Util.getCountryName(this, countryCode, nationCode),
							getString(Util.getCountrys(countryCode, nationCode))));

		smsShare = (ImageButton) findViewById(R.id.sms_share);
		smsShare.setOnClickListener(this);
		emailShare = (ImageButton) findViewById(R.id.email_share);
		emailShare.setOnClickListener(this);
		cancle = (Button) findViewById(R.id.cancle_share);
		cancle.setOnClickListener(this);

		shareLayout = (LinearLayout) findViewById(R.id.share_layout);

		didLayout = (RelativeLayout) findViewById(R.id.did_layout);

		mPushIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		mPushOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);

		((ImageView) findViewById(R.id.done))
				.setImageResource(R.drawable.share_top_bg);
		((ImageView) findViewById(R.id.country_flag))
				.setImageResource(Util.getflag(countryCode, nationCode, "small"));

		countryName = ((TextView) findViewById(R.id.country_name));
		countryName
				.setText(Util.getCountryName(this, countryCode, nationCode));
		didNumberButt = ((TextView) findViewById(R.id.did_number));
		didNumberButt.setText(PhoneNumberCommon.didNumberFormatter(Integer
				.parseInt(countryCode), didNumber));

		// A long press on the number row starts unbinding, and returning true stops a normal click
		// from also firing.
		didLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				showDeleteDialog();
				return true;
			}
		});

		// Must run before selectedCall and selectedCallImage are filled, since they index the
		// arrays with selectIncoming derived from jumpto.
		getSelectIncoming();

		// Starts as "no change" so a submit without a new selection sends no request.
		jumpType = VDIDChangeRoute.NoChange.value;
		incomingTypes = new int[] { R.string.bb_landline, R.string.bb_mobile,
				R.string.ring_mobile };
		incomingTypeImages = new int[] { R.drawable.icon_home,
				R.drawable.icon_cell, R.drawable.icon_incoming_mobile };
		// This order matches getSelectIncoming: BB is 0, SIP is 1 and MOBO is 2.
		jumptoTypes = new String[] { "BB", "SIP", "MOBO" };

		incomingCall = (LinearLayout) findViewById(R.id.incoming_call);
		((RelativeLayout) findViewById(R.id.select_call_layout))
				.setOnClickListener(this);
		selectedCall = (TextView) findViewById(R.id.select_call);
		selectedCall.setText(incomingTypes[selectIncoming]);

		selectedCallImage = (ImageView) findViewById(R.id.select_call_image);
		selectedCallImage.setImageResource(incomingTypeImages[selectIncoming]);

		submitVDIDChange = (Button) findViewById(R.id.submit_chang);
		submitVDIDChange.setOnClickListener(this);

		// The rows are inflated once without a parent and are only added to or removed from
		// incomingCall later; the tag i lets onClick recover which route was tapped.
		incomingTypeLayouts = new RelativeLayout[3];
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < 3; i++) {
			View view = inflater.inflate(R.layout.incoming_call_item, null);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.incoming_call_item);
			TextView textView = (TextView) view
					.findViewById(R.id.incoming_call_text);
			textView.setText(incomingTypes[i]);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.incoming_call_image);
			imageView.setImageResource(incomingTypeImages[i]);
			layout.setTag(i);
			layout.setOnClickListener(this);
			incomingTypeLayouts[i] = layout;
		}

		switch_layout = (RelativeLayout) findViewById(R.id.switch_layout);
		rate_line = findViewById(R.id.rate_line);
		slipswitch_MSL = (MySlipSwitch) findViewById(R.id.did_number_setting);
		slipswitch_MSL.setImageResource(R.drawable.bg_switch_on,
				R.drawable.bg_switch_off, R.drawable.btn_switch);
		didNumberText = (TextView) findViewById(R.id.tv_did_number);
		did_notice = (TextView) findViewById(R.id.did_notice);
		// Needs type, jumpto, switch_layout, rate_line, did_notice and the switch, all set above,
		// to decide whether the switch is shown and in which state.
		switchShow();
		take_effect_time = (TextView) findViewById(R.id.take_effect_time);

		// Every touch opens a confirm dialog before any request is made; returning false leaves
		// the event to the switch's own handling.
		slipswitch_MSL.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final String text;
				// When the switch is on, the dialog asks to close it; otherwise it asks to open
				// it.
				if (slipswitch_MSL.getSwitchState())
					text = getResources().getString(
							R.string.did_dialog_text_close);
				else
					text = getResources().getString(
							R.string.did_dialog_text_open);

				new BBDialog.Builder(VDIDSetting.this)
						.setMessage(text)
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										MyHttp http = new MyHttp(
												VDIDSetting.this,
												VDIDSetting.this, new Handler());

										HashMap<String, Object> params = new HashMap<String, Object>();

										// Off leads to jumpType 4 and on leads to 7;
										// requestSuccess later treats 4 as "turn on" and anything
										// else as "turn off".
										if (!slipswitch_MSL.getSwitchState()) {
											jumpType = 4;
										} else {
											jumpType = 7;
										}

										params.put("jumpType", jumpType);
										// This path always sends 0, while the submit path sends
										// the DID's own transfervoicemail value.
										params.put("transferVoicemail", 0);
										// The vdid value is a JSON string built by concatenation
										// with NationCode, CountryCode and DID keys.
										params.put(
												"vdid",
												"{\"NationCode\":\""
														+ nationCode
														+ "\",\"CountryCode\":\""
														+ countryCode
														+ "\",\"DID\":\""
														+ didNumber + "\"}");
										DialerLog.d("VDIDSetting---jumpType:",
												jumpType + "");
										DialerLog.d("VDIDSetting---", "参数" + "{\"NationCode\":\""
														+ nationCode
														+ "\",\"CountryCode\":\""
														+ countryCode
														+ "\",\"DID\":\""
														+ didNumber + "\"}");
										
										// Phone is built from the country_code, local_number and
										// nation_code preferences in that order, then serialized
										// with Gson.
										SharedPreferences sp1 = Util
												.getSharedPreferences();
										String accountCodeStr1 = sp1.getString(
												"nation_code", "");
										String userNameStr1 = sp1.getString(
												"country_code", "");
										String passwordStr1 = sp1.getString(
												"local_number", "");
										Gson gson1 = new Gson();
										Phone p = new Phone(userNameStr1,
												passwordStr1, accountCodeStr1);
										params.put("phone",
												gson1.toJson(p));
										DialerLog.d("---VDIDSetting---", "参数"
												+ gson1.toJson(p));

										// Sent with tag CHANGEVDIDROUTE, so success lands in case
										// 3 and calls setWitchShow; failure of this tag has no
										// case in requestFailed.
										http.startRequest(new MyHttpRequestParams(
														"https://appservice.example/AppMobileV2/Mercury/ChangeVDIDRoute",
														"POST", params, null,
														CHANGEVDIDROUTE, true,
														false));
										
										// Counts the taps on the switch confirmation as an
										// analytics event.
										HashMap<String, String> arg = new HashMap<String, String>();
										arg.put("VDIDSwitch", "click_vdidswitch_number_of_times");
										Flurry.logEvent("VDIDSetting", arg);
									}
								})
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										
									}
								}).create().show();
				return false;
			}
		});
		
		// Compares the time of the last switch change, stored by setWitchShow, with now; an empty
		// preference means no change was ever recorded.
		String currentTime = sdf.format(new Date());
		String time = Util.getSharedPreferences_sim().getString("CurrentTime", "");

		DialerLog.d("VDIDSetting-currentTime", currentTime);
		DialerLog.d("VDIDSetting-time:", time);
				
		// In every branch the label ends up GONE; only the branch under eight hours also restores
		// the saved text.
		if(time=="" || time.equals("")){
			take_effect_time.setVisibility(View.GONE);
		}else{
			// dateDiff returns whole hours, so a change made 3 hours 40 minutes earlier gives 3,
			// which is below 8.
			long diff = dateDiff(time, currentTime, "yyyy-MM-dd HH:mm:ss");
			DialerLog.d("VDIDSetting-time:", diff + "");
			if (diff >= 8) {
				take_effect_time.setVisibility(View.GONE);
			} else {
				take_effect_time.setVisibility(View.GONE);
				take_effect_time.setText(Util.getSharedPreferences_sim().getString("CurrentTimeText", ""));
			}
		}

	}
	
	/**
	 * The switch row, its divider and the notice appear only for non-BB numbers; the switch is on
	 * when the route is SIP and off for any other route.
	 */
	private void switchShow() {
		if (!type.equals("BB")) {
			switch_layout.setVisibility(View.VISIBLE);
			rate_line.setVisibility(View.VISIBLE);
			did_notice.setVisibility(View.VISIBLE);

			if (jumpto.equals("SIP")) {
				slipswitch_MSL.setSwitchState(true);
				// The on and off backgrounds are passed in swapped order when the switch starts
				// on, so the drawn state matches the set state.
				slipswitch_MSL.setImageResource(R.drawable.bg_switch_off,
						R.drawable.bg_switch_on, R.drawable.btn_switch);
			} else {
				slipswitch_MSL.setSwitchState(false);
				slipswitch_MSL.setImageResource(R.drawable.bg_switch_on,
						R.drawable.bg_switch_off, R.drawable.btn_switch);
			}
		} else {
			switch_layout.setVisibility(View.GONE);
			rate_line.setVisibility(View.GONE);
			did_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only after the server accepts a switch request: it redraws the switch, stores SIP
	 * (on) or MOBO (off) as the DID's route in the local table, and records the change time only
	 * if at least one row was updated.
	 */
	private void setWitchShow(boolean state) {
		int updated = 0;
		DID_SpeedDialDBTool db = new DID_SpeedDialDBTool(
				VDIDSetting.this);
		
		db.open();
		if (state) {
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_off,
					R.drawable.bg_switch_on, R.drawable.btn_switch);
			slipswitch_MSL.updateSwitchState(true);
			// The DID is passed both as the key and as the third argument.
			updated = db.updateDidNumber(vDID.getDID(), "SIP", String.valueOf(vDID.getDID()));
		} else {
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_on,
					R.drawable.bg_switch_off, R.drawable.btn_switch);
			slipswitch_MSL.updateSwitchState(false);
			updated = db.updateDidNumber(vDID.getDID(), "MOBO", String.valueOf(vDID.getDID()));
		}
		db.close();
		
		if(updated>0){
			DialerLog.d("---VDIDSetting---a:", updated+"");
			DialerLog.d("---VDIDSetting---a:", "修改成功");
			// The label is the answer_way string followed by getCurrentTime's shifted "hour:minute
			// month/day" text.
			String currentTime = getResources().getString(R.string.answer_way)+getCurrentTime();

			take_effect_time.setText(currentTime);
			// Two separate edits, each committed, store the raw time for dateDiff and the display
			// text for the next time the screen opens.
			Util.getSharedPreferences_sim().edit().putString("CurrentTime", sdf.format(new Date())).commit();
			Util.getSharedPreferences_sim().edit().putString("CurrentTimeText", currentTime).commit();
			take_effect_time.setVisibility(View.GONE);
		}
	}

	/**
	 * BB maps to 0, SIP to 1, and MOBO or any other value to 2; jumpto must not be null, since
	 * equals is called on it.
	 */
	private void getSelectIncoming() {
		if (jumpto.equals("BB")) {
			selectIncoming = 0;
		} else if (jumpto.equals("SIP")) {
			selectIncoming = 1;
		} else if (jumpto.equals("MOBO")) {
			selectIncoming = 2;
		} else {
			selectIncoming = 2;
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Does the same as the share case in onClick: it slides the share panel in only if it is
	 * hidden and makes its three buttons clickable.
	 */
	public void done(View v) {
		if (shareLayout.getVisibility() == View.GONE) {
			shareLayout.setVisibility(View.VISIBLE);
			shareLayout.startAnimation(mPushIn);
			cancle.setClickable(true);
			smsShare.setClickable(true);
			emailShare.setClickable(true);
		}

	}

	/**
	 * Dispatches on the tag the request was started with: 1 is unbind, 2 is route change and 3 is
	 * the switch.
	 */
	@Override
	public void requestSuccess(RequestResult result) {
		switch (result.TAG) {
		case 1:
			CustomToast.makeText(this,
					R.string.number_setting_unbind_success, Toast.LENGTH_SHORT, 0).show();
			
			// When the unbound DID equals myApplication.account.inv_Phone, the inv_phone and
			// inv_contrycode preferences are blanked as well.
			if(didNumber.equalsIgnoreCase(myApplication.account.inv_Phone)){
				Util.getSharedPreferences().edit().putString("inv_phone", "")
						.commit();
				Util.getSharedPreferences().edit()
						.putString("inv_contrycode", "").commit();
			}
			//success delete
			DID_SpeedDialDBTool db = new DID_SpeedDialDBTool(this);
			// The local row is deleted only after the server confirms the unbind.
			db.open();
			db.DeleteDid(didNumber);
			db.close();
			
			// The FLAG_ACTIVITY_CLEAR_TOP intent goes back to the caller as RESULT_OK data; it is
			// not started here.
			Intent intent = new Intent(this,MyAccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(Activity.RESULT_OK, intent);
			finish();
			
			break;
		case 2:
			CustomToast.makeText(VDIDSetting.this,
					R.string.number_setting_change_route_success, 1, 0).show();
			
			DID_SpeedDialDBTool dbTool = new DID_SpeedDialDBTool(
					VDIDSetting.this);
			dbTool.open();
			// Saves the newly picked route (jumpto), not the loaded one, as the DID's route in the
			// local table.
			dbTool.updateDid(vDID.getDID(),jumpto,String.valueOf(vDID.getDID()));
			dbTool.close();

			
			Intent intent1 = new Intent(this,MyAccountActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(Activity.RESULT_OK, intent1);
			finish();
			break;
		case 3:
			// jumpType 4 was set when the switch was off, so success means it is now on.
			if(jumpType == 4){
				setWitchShow(true);
			}else{
				setWitchShow(false);
			}
			break;
		}
	}

	/**
	 * Only tags 1 and 2 are handled; a failed switch request (tag 3) shows nothing and leaves the
	 * switch unchanged.
	 */
	@Override
	public void requestFailed(RequestResult result) {
		switch (result.TAG) {
		case 1:
			try {
				// Preparing a Looper lets the toast show on a thread that has none; on a thread
				// that already has one, prepare throws and the catch shows the toast directly.
				// finish comes before loop because loop blocks the thread.
				Looper.prepare();
				CustomToast.makeText(
						getApplicationContext(),
						getString(R.string.number_setting_unbind_fail)
								+ result.errorCode, Toast.LENGTH_SHORT, 0)
						.show();
				
				Intent intent = new Intent(this,MyAccountActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(Activity.RESULT_OK, intent);
				
				finish();

				Looper.loop();
			} catch (Exception e) {
				CustomToast.makeText(
						getApplicationContext(),
						getString(R.string.number_setting_unbind_fail)
								+ result.errorCode, Toast.LENGTH_SHORT, 0)
						.show();
				
				Intent intent = new Intent(this,MyAccountActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(Activity.RESULT_OK, intent);

				finish();
			}

			break;
		case 2:
			try {
				Looper.prepare();
				CustomToast.makeText(
						getApplicationContext(),
						R.string.number_setting_change_route_fail,1,0).show();
				Looper.loop();
			} catch (Exception e) {
				CustomToast.makeText(
						getApplicationContext(),
						R.string.number_setting_change_route_fail,1,0).show();
			}
			
			Intent intent2 = new Intent(this,MyAccountActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(Activity.RESULT_OK, intent2);
			
			finish();
			break;
		}

	}

	@Override
	public void requestException(Exception e) {
		// Exceptions from any request are only logged, with no toast and no state change.
		DialerLog.d("NumberSetting", "解绑出现问题");
	}

	/**
	 * The share texts are built on every click, whatever view was tapped, and both use the
	 * formatted number and country name.
	 */
	@Override
	public void onClick(View v) {
		String shareSmsContent = String.format(
				getString(R.string.vdid_share_sms_content),
				Util.getCountryName(this, countryCode, nationCode), PhoneNumberCommon.didNumberFormatter(Integer.parseInt(countryCode),
						didNumber), Util.getCountryName(this, countryCode, nationCode));
		String shareEmailTitle = String.format(
				getString(R.string.vdid_share_sms_title),
				Util.getCountryName(this, countryCode, nationCode), PhoneNumberCommon.didNumberFormatter(Integer.parseInt(countryCode),
						didNumber));
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.email_share:
			ShareByDeviceUtil.shareByEmail(this, shareEmailTitle,
					shareSmsContent);
			setShareTypeFlurry("email");

			break;
		case R.id.sms_share:
			ShareByDeviceUtil.shareBySMS(this, shareSmsContent);
			setShareTypeFlurry("SMS");

			break;
		case R.id.cancle_share:
			// The listener hides the panel and disables its buttons only after the slide-out
			// animation ends, so the panel stays visible while it animates.
			shareLayout.startAnimation(mPushOut);
			mPushOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					shareLayout.setVisibility(View.GONE);
					cancle.setClickable(false);
					smsShare.setClickable(false);
					emailShare.setClickable(false);
				}
			});

			break;
		case R.id.share:
			if (shareLayout.getVisibility() == View.GONE) {
				shareLayout.setVisibility(View.VISIBLE);
				shareLayout.startAnimation(mPushIn);
				cancle.setClickable(true);
				smsShare.setClickable(true);
				emailShare.setClickable(true);
			}
			break;
			
		case R.id.incoming_call_item:
			// The tag set in initView gives the index of the tapped route row.
			selectIncoming = (Integer) v.getTag();
			selectedCall.setText(incomingTypes[selectIncoming]);
			selectedCallImage.setImageResource(incomingTypeImages[selectIncoming]);

			// Picking a row collapses the list, which is why isFold is set back to true below.
			for (int i = 0; i < 3; i++) {
				incomingCall.removeView(incomingTypeLayouts[i]);
			}

			jumpto = jumptoTypes[selectIncoming];
			isFold = true;
			
			// Submitting is possible only when the pick differs from the loaded route.
			if(jumpto.equals(jumptoOld))
				submitVDIDChange.setEnabled(false);
			else
				submitVDIDChange.setEnabled(true);

			break;
		case R.id.select_call_layout:
			if (isFold) {
				// MOBO accounts start the loop at index 1, so the BB row is never offered to them.
				if (myApplication.account.accountType == MyApplication.AccountType.MOBO) {
					for (int i = 1; i < 3; i++) {
						if (i != selectIncoming)
							incomingCall.addView(incomingTypeLayouts[i]);
					}
				} else {
					for (int i = 0; i < 3; i++) {
						if (i != selectIncoming)
							incomingCall.addView(incomingTypeLayouts[i]);
					}
				}
			} else {
				for (int i = 0; i < 3; i++) {
					incomingCall.removeView(incomingTypeLayouts[i]);
				}
			}
			isFold = !isFold;
			break;
		case R.id.submit_chang:
			// setJumpType derives the transition, and a request goes out only when it differs from
			// NoChange; success and failure arrive under tag 2.
			setJumpType();
			if(jumpType!=VDIDChangeRoute.NoChange.value){
				MyHttp http = new MyHttp(this,this,new Handler());
				HashMap<String ,Object> params = new HashMap<String, Object>();
				params.put("accountId", Util.getSharedPreferences().getString("accountid", ""));
				
				// Here jumpType and transferVoicemail are sent as strings, whereas the switch path
				// puts jumpType in as an Integer.
				params.put("jumpType", String.valueOf(jumpType));
				params.put("transferVoicemail", String.valueOf(vDID.getTransfervoicemail()));
				params.put("vdid", "{\"NationCode\":\""+nationCode+"\",\"CountryCode\":\""+countryCode+"\",\"DID\":\""+didNumber+"\"}");
				DialerLog.d("hanlx", "参数" + "{\"NationCode\":\""+nationCode+"\",\"CountryCode\":\""+countryCode+"\",\"DID\":\""+didNumber+"\"}");
				
				SharedPreferences sp = Util.getSharedPreferences();
				String accountCodeStr = sp.getString("nation_code","");
				String userNameStr = sp.getString("country_code","");
				String passwordStr = sp.getString("local_number","");
				Gson gson = new Gson();
				Phone p = new Phone(userNameStr, passwordStr, accountCodeStr);
				params.put("phone", gson.toJson(p));
				
				http.startRequest(new MyHttpRequestParams("https://appservice.example/AppMobileV2/NoLogin/ChangeVDIDRoute", "POST",
						params, null, 2, true, false));
			}
			DialerLog.d("hanlx", "jumpType  "+String.valueOf(jumpType));
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the pair (jumptoOld, jumpto) to one VDIDChangeRoute value; for example MOBO to SIP
	 * gives PhoneToSip. Any target other than the one explicit match per branch falls to the else
	 * value, and an unrecognized jumptoOld leaves jumpType unchanged.
	 */
	private void setJumpType(){
		if(jumptoOld.equals("BB")){
			if(jumpto.equals("MOBO")){
				jumpType = VDIDChangeRoute.BBToPhone.value;
			}else
				jumpType = VDIDChangeRoute.BBToSip.value;
		}else if(jumptoOld.equals("MOBO")){
			if(jumpto.equals("BB")){
				jumpType = VDIDChangeRoute.PhoneToBB.value;
			}else
				jumpType = VDIDChangeRoute.PhoneToSip.value;
		}else if(jumptoOld.equals("SIP")){
			if(jumpto.equals("BB")){
				jumpType = VDIDChangeRoute.SipToBB.value;
			}else
				jumpType = VDIDChangeRoute.SipToPhone.value;
		}
	}
	/**
	 * After confirmation, BB numbers use the BB unbind endpoint and all others the generic one;
	 * both requests use tag 1 so requestSuccess deletes the local row.
	 */
	private void showDeleteDialog() {
		new BBDialog.Builder(this)
				.setMessage(R.string.unbind_dialog_content)
				.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								MyHttp http = new MyHttp(VDIDSetting.this,
										VDIDSetting.this, new Handler());

								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("accountId", Util
										.getSharedPreferences().getString(
												"accountid", ""));
								params.put("vdid", "{\"NationCode\":\""
										+ nationCode + "\",\"CountryCode\":\""
										+ countryCode + "\",\"DID\":\""
										+ didNumber + "\"}");

								if(type.equals("BB"))
									http.startRequest(new MyHttpRequestParams(
											"https://appservice.example/AppMobileV2/Mercury/BBUnBindVDID", "POST",
											params, null, 1, true, true));
								else
									http.startRequest(new MyHttpRequestParams(
											"https://appservice.example/AppMobileV2/Mercury/UnBindVDID", "POST",
											params, null, 1, true, true));
							}
						})
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Releases the skin resources that setSkin attached to these views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(vdidsetting_layout,title,back,didLayout,share,shareLayout,share_icon,smsShare,emailShare,cancle);
	}

	/**
	 * Logs which channel ("email" or "SMS") was used to share, with MyApplication.userNum
	 * attached.
	 */
	public void setShareTypeFlurry(String shareType){
		Map<String, String> flurryMap = new HashMap<String, String>();
		flurryMap.put("userNum", MyApplication.userNum);
		flurryMap.put("shareType", shareType);
		Flurry.logEvent("vDID_share", flurryMap);
	}

	/**
	 * Looks up the remaining skinned views and applies named background and colour assets through
	 * UIControl; countryName, didNumberText, did_notice and take_effect_time must already be set
	 * by initView.
	 */
	public void setSkin(){
		vdidsetting_layout = (RelativeLayout) findViewById(R.id.vdidsetting_layout);
		title = (RelativeLayout)findViewById(R.id.title);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView title_text = (TextView)findViewById(R.id.title_text);
		// Both title_text variables refer to the same view, so the text and size apply to one
		// TextView.
		TextView title_text1 = (TextView)findViewById(R.id.title_text);
		title_text1.setText(R.string.number_setting_title);
		title_text.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.font_size_5));
		share_icon = (ImageView)findViewById(R.id.share_icon);
		TextView share_to_friends = (TextView)findViewById(R.id.share_to_friends);
		TextView sms_str = (TextView)findViewById(R.id.sms_str);
		TextView email_str = (TextView)findViewById(R.id.email_str);
		TextView share_with = (TextView)findViewById(R.id.share_with);
		UIControl.setViewBackGroundRes(vdidsetting_layout, "bg_public_white.webp", null , null);
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null , null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp" , "btn_top_left_mouseover_1.webp");

		UIControl.setViewBackGroundRes(didLayout, "bg_row_info_mouseout_1.webp", null , null);
		UIControl.setViewBackGroundRes(share, "btn_all_green.xml", "btn_public_mouseout_1.webp" , "btn_public_mouseover_1.webp");
		UIControl.setViewBackGroundRes(shareLayout, "bg_pop_gray.webp", null , null);
		UIControl.setViewBackGroundRes(share_icon, "icon_btn_share.webp", null , null);
		UIControl.setViewBackGroundRes(smsShare, "icon_share_big_1.webp", null , null);
		UIControl.setViewBackGroundRes(emailShare, "icon_share_big_2.webp", null , null);
		UIControl.setViewBackGroundRes(cancle, "btn_all_gray.xml", "btn_public_mouseout_2.webp" , "btn_public_mouseover_2.webp");

		title_text.setTextColor(UIControl.createColorSelector(this, "common_navbar_title",""));
		countryName.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		didNumberButt.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		vDIDIntro.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		didNumberText.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		did_notice.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		take_effect_time.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		share_to_friends.setTextColor(UIControl.createColorSelector(this, "common_btn_one_titlecolor", ""));
		sms_str.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		email_str.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		share_with.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		cancle.setTextColor(UIControl.createColorSelector(this, "common_btn_two_titlecolor", ""));
	}
	// current time shifted by getHoureight, formatted as "hour:minute month/day"
	private String getCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1.
		int month = calendar.get(Calendar.MONTH);
		month = month+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Midnight is passed as 24, which getHoureight maps to 8.
		int h = getHoureight(hour == 0 ? 24 : hour);
		// An hour of 17 or later means the shift crossed midnight, so the date moves forward. For
		// example, 17:05 gives h = 1 and the next day, formatted as "1:5 M/D" with no zero
		// padding.
		if(hour >= 17){
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			month = calendar.get(Calendar.MONTH)+1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		return h+":"+minute+" "+month+"/"+day;

	}
	/**
	 * Returns the whole hours from startTime to endTime, counting full days as 24 hours each; for
	 * example a gap of 1 day 3 hours 20 minutes gives 24 + 3 = 27. On a ParseException the hour
	 * stays 0.
	 */
	private static Long dateDiff(String startTime, String endTime,  
            String format) {  
        // 按照传入的格式生成一个simpledateformate对象  
        SimpleDateFormat sd = new SimpleDateFormat(format);  
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数  
        long nh = 1000 * 60 * 60;// 一小时的毫秒数  
        long nm = 1000 * 60;// 一分钟的毫秒数  
        long ns = 1000;// 一秒钟的毫秒数
        long diff;  
        long day = 0;  
        long hour = 0;  
        long min = 0;  
        long sec = 0;  
        // 获得两个时间的毫秒时间差异  
        try {  
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();  
            day = diff / nd;// 计算差多少天  
            hour = diff % nd / nh + day * 24;// 计算差多少小时  
            min = diff % nd % nh / nm;// 计算差多少分钟  
            sec = diff % nd % nh % nm / ns;// 计算差多少秒
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return hour;
    }
	/**
	 * Maps 1..16 to n + 8 and 17..24 to n - 16, so 20 gives 4; any value outside 1..24 returns 0.
	 */
	private int getHoureight(int n){
		int hour = 0;
		switch(n){
		case 1 :
			hour = 9;
			break;
		case 2 :
			hour = 10;
			break;
		case 3 :
			hour = 11;
			break;
		case 4 :
			hour = 12;
			break;
		case 5 :
			hour = 13;
			break;
		case 6 :
			hour = 14;
			break;
		case 7 :
			hour = 15;
			break;
		case 8 :
			hour = 16;
			break;
		case 9 :
			hour = 17;
			break;
		case 10 :
			hour = 18;
			break;
		case 11 :
			hour = 19;
			break;
		case 12 :
			hour = 20;
			break;
		case 13 :
			hour = 21;
			break;
		case 14 :
			hour = 22;
			break;
		case 15 :
			hour = 23;
			break;
		case 16 :
			hour = 24;
			break;
		case 17 :
			hour = 1;
			break;
		case 18 :
			hour = 2;
			break;
		case 19 :
			hour = 3;
			break;
		case 20 :
			hour = 4;
			break;
		case 21 :
			hour = 5;
			break;
		case 22 :
			hour = 6;
			break;
		case 23 :
			hour = 7;
			break;
		case 24 :
			hour = 8;
			break;
		}
		return hour;
	}
}
