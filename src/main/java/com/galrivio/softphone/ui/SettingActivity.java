/*
 * Runs a settings screen that swaps whole layouts inside one activity: the root settings page,
 * More, call method, debug, about, evaluate/share, T9 search and number choice. Each init method
 * calls setContentView and wires the new views again, most of them back to the shared onClick. The
 * issettings field records whether the root page is showing, so the back key either finishes the
 * activity or rebuilds the root page. Call mode and T9 search flags live in two preference stores
 * read through Util. Server calls go through MyHttp and come back through requestSuccess and
 * requestFailed, keyed by tag 1, 101 or GETAPPVDIDINFOANDSDINFO_TAG. The number page uses didlist
 * and code, which only initMore fills, so it must be opened from the More page.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.Account;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.service.ListenerContactService;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.t9.model.MatchType;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.FileUtil;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.GuideAdapter;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.NumberChoseAdapter;
import com.galrivio.softphone.util.OauthUtil;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.UpdateTool;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.VDIDManger;
import com.galrivio.softphone.utils.AccountListUtils;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;
import com.galrivio.softphone.view.MySlipSwitch;
import com.galrivio.softphone.view.MySlipSwitch.OnSwitchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements OnClickListener,
		IMyHttp, PlatformActionListener {

	/**
	 * Tag sent with the access-number update request from the debug page and matched in
	 * requestSuccess and requestFailed; its value 2 keeps it apart from tags 1 and 101 used in the
	 * same switches.
	 */
	public static final int GETAPPVDIDINFOANDSDINFO_TAG = 2;
	private static final String THIS_FILE = "Sip Setting";
	private TextView title;
	private RelativeLayout t9_setting;
	private RelativeLayout recharge;
	private RelativeLayout login_out;
	private RelativeLayout evaluate;
	private RelativeLayout more;
	private RelativeLayout rate;
	private RelativeLayout call_method;
	private Configuration config;
	private Resources res;
	/**
	 * In-memory copy of the "isvible" preference; init and the call-method click cases set it
	 * together with the stored value.
	 */
	boolean isvible = true;
	/**
	 * True only while the root settings layout is showing; each sub-page init sets it false, and
	 * onKeyDown uses it to pick between finishing and rebuilding the root page.
	 */
	boolean issettings = true;
	/**
	 * Filled from the comma-separated "bindable_country" preference each time init runs.
	 */
	private List<String> lists = new ArrayList<String>();
	private RelativeLayout accessLayout;
	private RelativeLayout ll_3g;
	private ImageView imgCallMethod;
	private RelativeLayout invite_sms, invite_email, invite_webchat,
			invite_weibo, evaluate_mobo;
	private MySlipSwitch slipswitch_MSL, slipswitch_T9;
	private TextView statusTv;
	public Account acc;
	private List<DID> didlist;
	private RelativeLayout myaccount, aboutLayout;
	private TextView aboutversion;
	private Dialog dialog1;
	private ImageView img_;
	private ImageView back;
	private RemoteViews view;
	private MyApplication myApplication;
	private ArrayList<View> list;
	private TextView call_different_explain;
	private CheckBox slipswitch_simple, slipswitch_number, slipswitch_pinyinall;
	private ImageView mixed_dialog_close, wifi_dialog_close, access_dialog_close, data_dialog_close, dialog_close;
	private MySlipSwitch numberconfirm_isgoswitch;
	private ImageView call_internet_arrow, call_telecome_arrow,
			call_back_arrow, call_voip_speedail_arrow;
	private TextView searchTv, simpleTv, pinyinAllTv, numberTv;
	private RelativeLayout t9_simple_setting, t9_pinyinall_setting,
			t9_number_setting;
	/**
	 * Row picked on the number page: an index into didlist, or -1 when the SIM's own number is
	 * picked. The save button and requestSuccess tag 101 read it.
	 */
	private int chosenum;
	private NumberChoseAdapter numAdapter;
	/**
	 * Number currently mapped for outgoing display: "-1" means the local SIM number, any other
	 * value is the DID string. initMore derives it from preferences and requestSuccess updates it
	 * after a successful save.
	 */
	private String code;
	/**
	 * Database helper that initMore uses to load the DIDs for the stored local number.
	 */
	private DID_SpeedDialDBTool didNumber;
	private PreferencesWrapper prefs;
	private Notification notification;
	private NotificationManager notificationManager;
	private PendingIntent pIntent;
	private UpdateTool tool;
	private MyHttp myHttp;
	/**
	 * Progress dialog shown by commitNum and dismissed when the tag 101 request succeeds or fails.
	 */
	private MyProgressDialog dialog;
	private DBAdapter dbAdapter;
	private Intent serviceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Kept so initMore can read the current account and requestSuccess can update its mapped
		// number.
		myApplication = (MyApplication) getApplication();
		init();
	}

	/**
	 * Builds the root settings page; onCreate, the back key and the back image on the sub-pages
	 * all call it, so it must be safe to run many times on a freshly set layout.
	 */
	private void init() {
		issettings = true;
		// Cleared first because init runs again whenever the root page is rebuilt, and the country
		// list would otherwise grow each time.
		lists.clear();
		prefs = new PreferencesWrapper(this);
		imgCallMethod = (ImageView) findViewById(R.id.call_method_status);

		call_method = (RelativeLayout) findViewById(R.id.call_method);
		call_method.setOnClickListener(this);

		myaccount = (RelativeLayout) findViewById(R.id.myaccount);
		myaccount.setOnClickListener(this);

		more = (RelativeLayout) findViewById(R.id.more);
		more.setOnClickListener(this);

		recharge = (RelativeLayout) findViewById(R.id.recharge);
		recharge.setOnClickListener(this);
		// The recharge row is wired but always hidden here.
		recharge.setVisibility(View.GONE);

		res = getResources();
		config = res.getConfiguration();
		// Matches by substring, so any English locale string such as "en_US" or "en_GB" contains
		// "en" and stores the English language label; every other locale stores the default label.
		if (config.locale.toString().contains(Locale.ENGLISH.toString())) {
			Util.getSharedPreferences().edit()
					.putString(Config.LANGUAGE, res.getString(R.string.en_language)).commit();
		} else {
			Util.getSharedPreferences().edit()
					.putString(Config.LANGUAGE, res.getString(R.string.language)).commit();
		}

		title = (TextView) findViewById(R.id.textView3);
		title.setOnClickListener(this);

		rate = (RelativeLayout) findViewById(R.id.rate);
		rate.setOnClickListener(this);

		evaluate = (RelativeLayout) findViewById(R.id.evaluate);
		evaluate.setOnClickListener(this);

		String strtmp = Util.getSharedPreferences().getString("bindable_country",
				"");
		// Guards the split: "".split(",") gives one empty element, which would put an empty
		// country in the list.
		if (!strtmp.equals("")) {
			String aStr[] = strtmp.split(",");
			for (int i = 0; i < aStr.length; i++) {
				this.lists.add(aStr[i]);
			}
		}

		didNumber = new DID_SpeedDialDBTool(this.getApplicationContext());
		/* call_method icon */
		if (Util.getSharedPreferences().getBoolean("isvible", true) && 
				Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
			this.imgCallMethod.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_callingmethod_setting_2));
		} else if (Util.getSharedPreferences().getBoolean("isvible", true) &&
				Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial")) {
			this.imgCallMethod.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_callingmethod_setting_3));
		} else {
			this.imgCallMethod.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.icon_callingmethod_setting_1));
		}
		/* Function of call_mode */
		if (Util.getSharedPreferences().getString("account_function", "")
				.equals("voip")) {
			this.call_method.setVisibility(View.VISIBLE);
			Util.getSharedPreferences().edit().putBoolean("isvible", true).commit();
			this.isvible = true;
		} else {
			this.call_method.setVisibility(View.GONE);
			Util.getSharedPreferences().edit().putBoolean("isvible", false).commit();
			this.isvible = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Single handler for the views of every page, since the init methods register this
		// activity as their click listener; one Intent is made up front and only the cases that
		// start an activity use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.recharge:
			intent.setClass(this, RechargePassword.class);
			startActivity(intent);
			break;
		case R.id.myaccount:
			// My Account opens only with a connection; otherwise a toast is shown and nothing else
			// happens.
			if (Util.isConnectInternet()) {
				intent.setClass(this, MyAccountActivity.class);
				startActivity(intent);
			} else {
				CustomToast.makeText(this, R.string.network_fail,
						1000, 0).show();
			}
			break;
		case R.id.condition:
			intent.setClass(this.getApplicationContext(),
					ConditionActivity.class);
			startActivity(intent);
			break;

		case R.id.sip_log:
			intent.setClass(this, SipLogActivity.class);
			intent.putExtra("activity", "SipLogActivity");
			startActivity(intent);
			break;
		case R.id.rate:
			intent.setClass(this, RateQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.textView3:
			// Tapping the root page title copies the database and shared preferences out through
			// FileUtil.
			FileUtil.copyDatabase();
			FileUtil.copySharePrefs();
			break;
		case R.id.version:
			setContentView(R.layout.about_layout);
			initAbout();
			break;
		case R.id.more:
		// The number page's back image lands here too, so leaving the number page rebuilds the
		// More page.
		case R.id.num_back:
			initMore();
			break;
		case R.id.debug:
			setContentView(R.layout.debug_layout);
			initDebug();
			break;
		case R.id.help_doc:
			startActivity(new Intent(this, HelpDocActivity.class));
			break;
		case R.id.language:
			intent.setClass(this, LanguageActivity.class);
			startActivity(intent);
			break;
		case R.id.calllogs_info:
			intent.setClass(this, CallLogsInfo.class);
			startActivity(intent);
			break;
		case R.id.dialog_close:
			dialog1.dismiss();
			break;
		case R.id.evaluate:
			initEvaluate();
			break;
		case R.id.invite_webchat:
			// Shares through the library's Wechat platform with shareType 1; success, cancel and
			// error come back through onComplete, onCancel and onError on this activity.
			plat = ShareSDK.getPlatform(this, "Wechat");
			sp = new Wechat.ShareParams();
			sp.title = getString(R.string.share_email_subject);
			sp.text = getString(R.string.share_sms_content);
			sp.shareType = 1;
			plat.setPlatformActionListener(this);
			plat.share(sp);
			break;
		case R.id.push:
			if (Util.isConnectInternet()) {
				intent.setClass(this, PushActivity.class);
				intent.putExtra("from", "SettingActivity");
				startActivity(intent);
			} else {
				CustomToast.makeText(this, R.string.network_fail,
						1000, 0).show();
			}
			break;
		case R.id.evaluate_mobo:
			Intent intent_mobo = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.galrivio.softphone"));
			startActivity(intent_mobo);
			break;
		case R.id.access_update:
			// A new MyHttp is made per request with mHandler; the result returns to requestSuccess
			// or requestFailed with tag GETAPPVDIDINFOANDSDINFO_TAG.
			myHttp = new MyHttp(this, this, this.mHandler);
			VDIDManger.getVDIDInfoAndSDInfo(myHttp, GETAPPVDIDINFOANDSDINFO_TAG);
			break;
		case R.id.more_phonenumber:
			initeNum();
			break;
		// This id is the back image that initMore, initCallMethod, initEvaluate and initT9 look
		// up, so pressing it on any of those pages rebuilds the root page.
		case 2131230775:
			setContentView(R.layout.activity_setting);
			init();
			break;

		case R.id.call_method:
			initCallMethod();
			break;
		// Picks internet calling. The arrow changes below are short-lived: initCallMethod at the
		// end inflates the layout again and redraws the arrows from the preferences written here,
		// so those writes are what decide the result.
		case R.id.call_internet:
			this.call_internet_arrow.setVisibility(View.VISIBLE);
			this.call_telecome_arrow.setVisibility(View.GONE);
			this.call_voip_speedail_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.GONE);
			// "callmodle" is reset to "0" only when the callback function is usable; otherwise its
			// old value is left as it was.
			if (Util.isFunctionUseable("callback")) {
				Util.getSharedPreferences().edit().putString("callmodle", "0").commit();
			}
			// When the keypad is showing, its call button gets the matching icon straight away.
			if (KeyboardActivity.display == KeyboardActivity.WindowStatus.VISIBLE) {
				KeyboardActivity.callBtn.setBackgroundResource(R.drawable.callbyvoip);
				Util.callBtn_Block(true);
			}
			Util.getSharedPreferences().edit().putBoolean("isvible", true).commit();
			isvible = true;
			Util.getSharedPreferences_sim().edit().putString("call", "Voip").commit();
			ll_3g.setVisibility(View.VISIBLE);
			// Reapplies the data-network setting using the flag stored for plain internet calls,
			// "wifi_3g_enable".
			Util.switch3G("Voip", Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable", false), SettingActivity.this, prefs);
			initCallMethod();
			break;
			
		// Picks speed dial: isvible becomes false and the call mode "SpeedDial"; no data-network
		// switch is touched.
		case R.id.call_telecome:
			this.call_internet_arrow.setVisibility(View.GONE);
			this.call_voip_speedail_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.GONE);
			this.call_telecome_arrow.setVisibility(View.VISIBLE);
			if (Util.isFunctionUseable("callback")) {
				Util.getSharedPreferences().edit().putString("callmodle", "0").commit();
			}
			if (KeyboardActivity.display == KeyboardActivity.WindowStatus.VISIBLE) {
				KeyboardActivity.callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
				Util.callBtn_Block(true);
			}
			Util.getSharedPreferences().edit().putBoolean("isvible", false).commit();
			isvible = false;
			Util.getSharedPreferences_sim().edit().putString("call", "SpeedDial").commit();
			initCallMethod();
			break;
			
		// Callback also stores call mode "SpeedDial"; what tells it apart from the speed-dial case
		// is "callmodle" = "1", which initCallMethod checks once isvible is false.
		case R.id.call_back:
			this.call_internet_arrow.setVisibility(View.GONE);
			this.call_voip_speedail_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.VISIBLE);
			this.call_telecome_arrow.setVisibility(View.GONE);
			if (KeyboardActivity.display == KeyboardActivity.WindowStatus.VISIBLE) {
				KeyboardActivity.callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
				Util.callBtn_Block(true);
			}
			Util.getSharedPreferences().edit().putBoolean("isvible", false).commit();
			this.isvible = false;
			Util.getSharedPreferences().edit().putString("callmodle", "1").commit();
			Util.getSharedPreferences_sim().edit().putString("call", "SpeedDial").commit();
			initCallMethod();
			break;

		case R.id.call_different_explain:
			// The explanation dialog with the callback page is used when callback is usable;
			// otherwise only the internet-call explanation is shown.
			if (Util.isFunctionUseable("callback")) {
				showDialogdifference_v1();
			} else {
				showDialogVS();
			}
			break;

		// Picks mixed calling, "VoipAndSpeedDial". It reads its own data flag "mixed_3g_enable",
		// kept apart from the one used for plain internet calls.
		case R.id.call_voip_speedail:
			this.call_internet_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.GONE);
			this.call_telecome_arrow.setVisibility(View.GONE);
			this.call_voip_speedail_arrow.setVisibility(View.VISIBLE);
			if (Util.isFunctionUseable("callback")) {
				Util.getSharedPreferences().edit().putString("callmodle", "0").commit();
			}
			if (KeyboardActivity.display == KeyboardActivity.WindowStatus.VISIBLE) {
				KeyboardActivity.callBtn.setBackgroundResource(R.drawable.callbymixed);
				Util.callBtn_Block(true);
			}
			Util.getSharedPreferences().edit().putBoolean("isvible", true).commit();
			this.isvible = true;
			Util.getSharedPreferences_sim().edit().putString("call", "VoipAndSpeedDial").commit();
			ll_3g.setVisibility(View.VISIBLE);
			Util.switch3G("VoipAndSpeedDial", Util.getSharedPreferences_sim().getBoolean("mixed_3g_enable", false), SettingActivity.this, prefs);
			initCallMethod();
			break;

		// Debug picker that writes the call mode directly; indexes 0 to 2 map to "Voip",
		// "SpeedDial" and "SpeedDialOnly", and any other index falls into the else and stores
		// "Local".
		case R.id.call_type:
			new AlertDialog.Builder(this)
			.setItems(
					new CharSequence[] { "voip",  "speedDial", "speedDial_Only", "local" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Util.getSharedPreferences_sim().edit().putString("call", "Voip").commit();
							} else if (which == 1) {
								Util.getSharedPreferences_sim().edit().putString("call", "SpeedDial").commit();
							} else if (which == 2) {
								Util.getSharedPreferences_sim().edit().putString("call", "SpeedDialOnly").commit();
							} else {
								Util.getSharedPreferences_sim().edit().putString("call", "Local").commit();
							}
						}
					}).show();
			break;

		case R.id.help_clean_cache:
			BBDialog.Builder builder = new BBDialog.Builder(this);
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.clean_cache_notice);
			// Only the positive button clears the auto-match table, then shows a toast and logs a
			// "cleanCache" event.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					DBAdapter.getInstance(SettingActivity.this).clearAutoMatchTable();
					CustomToast.makeText(SettingActivity.this, getResources().getString(R.string.clean_cache_success), 1, 0).show();
					Flurry.logEvent("cleanCache");
				}
			});
	     	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();							
				}
			});
			builder.create().show();
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sharing SDK that initEvaluate starts.
		ShareSDK.stopSDK(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first Back press, not on repeats from holding the key. The key event is
		// never marked consumed, and the superclass is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (issettings) {
				finish();
			} else {
				setContentView(R.layout.activity_setting);
				init();
			}
		}
		return false;
	}

	/**
	 * Puts the given locale into the resources' configuration, then restarts the main tab activity
	 * with FLAG_ACTIVITY_CLEAR_TOP and finishes this one so screens are built again under the new
	 * locale.
	 */
	public void changLanague(Locale loc) {
		res = getResources();
		config = res.getConfiguration();
		config.locale = loc;
		DisplayMetrics dm = res.getDisplayMetrics();
		res.updateConfiguration(config, dm);
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the More page and sets code and didlist, which the number page needs, so initeNum
	 * must run after this.
	 */
	public void initMore() {
		issettings = false;
		setContentView(R.layout.more_layout);
		ImageView back = (ImageView) findViewById(2131230775);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.title);
		name.setText(R.string.title_more);

		TextView language_what = (TextView) findViewById(R.id.language_what);
		RelativeLayout language = (RelativeLayout) findViewById(R.id.language);
		aboutLayout = (RelativeLayout) findViewById(R.id.version);
		aboutversion = (TextView) findViewById(R.id.about_version);

		((RelativeLayout) findViewById(R.id.push)).setOnClickListener(this);

		RelativeLayout debug = (RelativeLayout) findViewById(R.id.debug);
		debug.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.condition)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.help_doc)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.help_clean_cache)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.more_phonenumber)).setOnClickListener(this);

		// The debug row appears only for a stored "sip_userLevel" of 3 or more; level 2 or a
		// missing value (default 0) hides it.
		if (Util.getSharedPreferences().getInt("sip_userLevel", 0) >= 3) {
			debug.setVisibility(View.VISIBLE);
		} else {
			debug.setVisibility(View.GONE);
		}

		aboutLayout.setOnClickListener(this);
		language.setOnClickListener(this);
		aboutversion.setText(getResources().getString(R.string.version_name));
		// Uses the config field that init set, so init must have run before this page is built.
		language_what.setText(Util.getLanguage(this, config.locale.toString()));

		TextView myNumber = (TextView) findViewById(R.id.more_num);

		acc = myApplication.account;
		// didlist is reloaded from the stored DIDs each time the More page opens; the number page
		// lists what it holds.
		didlist = didNumber.getDid(Util.getSharedPreferences().getString("local_number", ""));

		String invphone = Util.getSharedPreferences().getString("inv_phone", "");
		if (invphone == null) {
			myNumber.setText("+" + Util.getSharedPreferences().getString("country_code", "") + " "
					+ Util.getSharedPreferences().getString("local_number", ""));
			code = "-1";
		} else if (!invphone.equals("") && !invphone.equals(Util.getSharedPreferences().getString("local_number", ""))) {
			myNumber.setText("+" + Util.getSharedPreferences().getString("inv_contrycode", "") + " " + invphone);
			code = invphone;
		} else {
			myNumber.setText("+" + Util.getSharedPreferences().getString("country_code", "") + " "
					+ Util.getSharedPreferences().getString("local_number", ""));
			code = "-1";
		}
			
		try {
			numberconfirm_isgoswitch = (MySlipSwitch) findViewById(R.id.numberconfirm_isgoswitch);
			// The off images are set first and swapped when "isGoConfirmAct" is true; a failed
			// lookup is only logged.
			numberconfirm_isgoswitch.setImageResource(R.drawable.bg_switch_on,
					R.drawable.bg_switch_off, R.drawable.btn_switch);
			if (Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct", false)) {
				numberconfirm_isgoswitch.setImageResource(R.drawable.bg_switch_off,
						R.drawable.bg_switch_on, R.drawable.btn_switch);
			}
		} catch (Exception ex) {
			DialerLog.e(THIS_FILE, ex.getMessage());
		}

		numberconfirm_isgoswitch.setOnSwitchListener(new OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Resets the images before storing the new state, leaving the switch to draw the
				// new position itself.
				numberconfirm_isgoswitch.setImageResource(R.drawable.bg_switch_on,
						R.drawable.bg_switch_off, R.drawable.btn_switch);
				if (isSwitchOn) {
					Util.getSharedPreferences_sim().edit()
							.putBoolean("isGoConfirmAct", true).commit();
					
				} else {
					Util.getSharedPreferences_sim().edit()
							.putBoolean("isGoConfirmAct", false).commit();
				}
			}
		});

		// Sets the switch position to the stored value after the listener is attached.
		if (Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct", false)) {
			numberconfirm_isgoswitch.setSwitchState(true);
		} else {
			numberconfirm_isgoswitch.setSwitchState(false);
		}
	}

	/**
	 * Builds the number page from code and didlist as initMore left them; this method does not
	 * change issettings, so Back still goes through the state left by initMore.
	 */
	public void initeNum() {
		setContentView(R.layout.number_layout);
		ImageView back = (ImageView) findViewById(R.id.num_back);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.num_name);
		name.setText(R.string.setting_mynumber);

		ImageView save = (ImageView) findViewById(R.id.num_done);
		save.setBackgroundDrawable(getResources().getDrawable(R.drawable.savebtn));
		save.setVisibility(View.VISIBLE);

		RelativeLayout sim = (RelativeLayout) findViewById(R.id.num_sim);
		TextView sim_num = (TextView) findViewById(R.id.num_sim_num);
		img_ = (ImageView) findViewById(R.id.num_sim_flag);
		ListView lv = (ListView) findViewById(R.id.num_lv);

		sim_num.setText("+" + Util.getSharedPreferences().getString("country_code", "") + " "
				+ Util.getSharedPreferences().getString("local_number", ""));
		// Starts at -1 (SIM number) and then takes the index of the DID equal to code. The loop
		// does not stop early, so with duplicate DIDs the last match wins; for example code
		// "5550100" at indexes 1 and 3 gives chosenum 3.
		chosenum = -1;
		// The check mark on the SIM row shows only when the SIM number is the current mapping.
		if (code.equals("-1")) {
			img_.setVisibility(View.VISIBLE);
		} else {
			img_.setVisibility(View.INVISIBLE);
		}

		numAdapter = new NumberChoseAdapter(this, didlist);
		numAdapter.setCode(this.code);
		lv.setAdapter(numAdapter);

		for (int i = 0; i < didlist.size(); i++) {
			if (didlist.get(i).getDID().equals(this.code)) {
				chosenum = i;
			}
		}

		sim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking the SIM row sets chosenum to -1 and passes "-1" to the adapter, so no
				// list row is marked.
				img_.setVisibility(View.VISIBLE);
				chosenum = -1;
				numAdapter.setCode("" + chosenum);
				numAdapter.notifyDataSetChanged();
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Picking a list row hides the SIM check mark and tells the adapter which DID to
				// mark.
				img_.setVisibility(View.INVISIBLE);
				chosenum = position;
				numAdapter.setCode(didlist.get(position).getDID());
				numAdapter.notifyDataSetChanged();
			}
		});

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// save
				myHttp = new MyHttp(SettingActivity.this, SettingActivity.this,
						mHandler);
				// A request is sent only when the pick differs from the current mapping; for
				// example choosing the DID already in code, or the SIM row while code is "-1",
				// sends nothing and shows nothing.
				if (chosenum != -1) {
					if (!code.equals(didlist.get(chosenum).getDID())) {
						commitNum(Util.getSharedPreferences().getString("local_number", ""),
								Util.getSharedPreferences().getString("country_code", ""), didlist
										.get(chosenum).getDID(), didlist.get(
										chosenum).getCountrycode());
					}
				} else {
					if (!code.equals("-1")) {
						// Going back to the SIM number sends the local number and country code as
						// both the phone and the mapped InvPhone.
						commitNum(Util.getSharedPreferences().getString("local_number", ""),
								Util.getSharedPreferences().getString("country_code", ""), Util
										.getSharedPreferences().getString("local_number",
										""), Util.getSharedPreferences().getString(
										"country_code", ""));
					}
				}
			}
		});
	}

	/**
	 * Writes the three T9 search flags from the three checkboxes, as "1" for checked and "0" for
	 * unchecked, to both the MatchType statics and preferences. The eight branches cover every
	 * combination, and each branch sets each flag equal to its checkbox; the final else is the
	 * all-checked case. Only the all-unchecked branch also writes orderSearch, setting it to "2".
	 */
	private void matchStatus() {
		if (slipswitch_simple.isChecked() && !slipswitch_pinyinall.isChecked() && !slipswitch_number.isChecked()) {
			MatchType.simplePinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();

		} else if (!slipswitch_simple.isChecked() && slipswitch_pinyinall.isChecked() && !slipswitch_number.isChecked()) {
			MatchType.simplePinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();

		} else if (!slipswitch_simple.isChecked() && !slipswitch_pinyinall.isChecked() && slipswitch_number.isChecked()) {
			MatchType.simplePinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();

		} else if (slipswitch_simple.isChecked() && slipswitch_pinyinall.isChecked() && !slipswitch_number.isChecked()) {
			MatchType.simplePinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();

		} else if (!slipswitch_simple.isChecked() && slipswitch_pinyinall.isChecked() && slipswitch_number.isChecked()) {
			MatchType.simplePinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();

		} else if (slipswitch_simple.isChecked() && !slipswitch_pinyinall.isChecked() && slipswitch_number.isChecked()) {
			MatchType.simplePinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();

		} else if (!slipswitch_simple.isChecked() && !slipswitch_pinyinall.isChecked() && !slipswitch_number.isChecked()) {
			MatchType.simplePinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "0";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();
			MatchType.orderSearch = "2";
			Util.getSharedPreferences().edit().putString("MatchType.orderSearch", MatchType.orderSearch).commit();

		} else {
			MatchType.simplePinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
			MatchType.allPinYinSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
			MatchType.numberSearch = "1";
			Util.getSharedPreferences().edit().putString("MatchType.numberSearch", MatchType.numberSearch).commit();
		}
	}

	/**
	 * Flips each of the three option rows on its own. If the rows start out in different states
	 * they stay different; it relies on initT9 giving all three the same starting visibility.
	 */
	private void showOrCloseT9Layout() {
		if (t9_simple_setting.getVisibility() == View.VISIBLE) {
			t9_simple_setting.setVisibility(View.GONE);
		} else {

			t9_simple_setting.setVisibility(View.VISIBLE);
		}

		if (t9_pinyinall_setting.getVisibility() == View.VISIBLE) {
			t9_pinyinall_setting.setVisibility(View.GONE);
		} else {

			t9_pinyinall_setting.setVisibility(View.VISIBLE);
		}

		if (t9_number_setting.getVisibility() == View.VISIBLE) {
			t9_number_setting.setVisibility(View.GONE);
		} else {

			t9_number_setting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the call-method page and draws the selection arrow from the stored preferences; the
	 * click cases in onClick call it again after each choice to redraw the page.
	 */
	public void initCallMethod() {
		issettings = false;
		setContentView(R.layout.call_method);

		ImageView back = (ImageView) findViewById(2131230775);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.title);
		name.setText(R.string.setting_callmethod);

		RelativeLayout call_back = (RelativeLayout) findViewById(R.id.call_back);
		RelativeLayout call_internet = (RelativeLayout) findViewById(R.id.call_internet);
		TextView call_internet_name = (TextView) findViewById(R.id.call_internet_name);
		call_different_explain = (TextView) findViewById(R.id.call_different_explain);
		RelativeLayout call_telecome = (RelativeLayout) findViewById(R.id.call_telecome);
		RelativeLayout call_voip_speedail = (RelativeLayout) findViewById(R.id.call_voip_speedail);

		call_internet_arrow = (ImageView) findViewById(R.id.call_internet_arrow);
		call_telecome_arrow = (ImageView) findViewById(R.id.call_telecome_arrow);
		call_voip_speedail_arrow = (ImageView) findViewById(R.id.call_voip_speedail_arrow);
		call_back_arrow = (ImageView) findViewById(R.id.call_back_arrow);

		// Opening this page with a non-voip account overwrites the stored mode to "SpeedDialOnly"
		// and isvible to false every time.
		if (!Util.getSharedPreferences().getString("account_function", "").equals("voip")) {
			call_internet.setVisibility(View.GONE);
			call_different_explain.setVisibility(View.GONE);
			Util.getSharedPreferences().edit().putBoolean("isvible", false).commit();
			Util.getSharedPreferences_sim().edit().putString("call", "SpeedDialOnly").commit();
		}

		// The internet row's label depends on Util.checkWifiOr3G: the Wi-Fi label when it returns
		// true, otherwise the data label.
		if (Util.checkWifiOr3G(this)) {
			call_internet_name.setText(R.string.wifi_call);
		} else {
			call_internet_name.setText(R.string.data_call);
		}

		call_internet.setOnClickListener(this);
		call_telecome.setOnClickListener(this);
		call_voip_speedail.setOnClickListener(this);
		call_back.setOnClickListener(this);
		call_different_explain.setOnClickListener(this);
		call_different_explain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// The mixed row stays visible only when the "mixedcall" function is usable.
		if (!Util.isFunctionUseable("mixedcall")) {
			call_voip_speedail.setVisibility(View.GONE);
		}

		// Shown only when callback is usable; otherwise the row keeps whatever visibility the
		// layout gives it.
		if (Util.isFunctionUseable("callback")) {
			call_back.setVisibility(View.VISIBLE);
		}

		/* Show arrow */
		if (Util.getSharedPreferences().getBoolean("isvible", true) && 
				Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
			this.call_internet_arrow.setVisibility(View.VISIBLE);
			this.call_telecome_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.GONE);
			this.call_voip_speedail_arrow.setVisibility(View.GONE);
		} else if (Util.getSharedPreferences().getBoolean("isvible", true)
				&& Util.getSharedPreferences_sim().getString("call", "")
						.equals("VoipAndSpeedDial")) {
			this.call_internet_arrow.setVisibility(View.GONE);
			this.call_telecome_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.GONE);
			this.call_voip_speedail_arrow.setVisibility(View.VISIBLE);
		} else if (Util.getSharedPreferences().getString("callmodle", "").equals("1")) {
			this.call_internet_arrow.setVisibility(View.GONE);
			this.call_telecome_arrow.setVisibility(View.GONE);
			this.call_voip_speedail_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.VISIBLE);
		} else {
			this.call_internet_arrow.setVisibility(View.GONE);
			this.call_telecome_arrow.setVisibility(View.VISIBLE);
			this.call_voip_speedail_arrow.setVisibility(View.GONE);
			this.call_back_arrow.setVisibility(View.GONE);
		}

		/* 3g switch */
		this.ll_3g = (RelativeLayout) findViewById(R.id.ll_3g);

		try {
			this.slipswitch_MSL = (MySlipSwitch) findViewById(R.id.main_myslipswitch);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_on,
					R.drawable.bg_switch_off, R.drawable.btn_switch);
			// switchShow sets the switch's position and images from the stored call mode and data
			// flags.
			switchShow();
		} catch (Exception ex) {
			DialerLog.e(THIS_FILE, ex.getMessage());
		}

		slipswitch_MSL.setOnSwitchListener(new OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				slipswitch_MSL.setImageResource(R.drawable.bg_switch_on,
						R.drawable.bg_switch_off, R.drawable.btn_switch);

				// Both paths pass the stored call mode to Util.switch3G so it updates the flag for
				// that mode; turning the switch off also stops SipService.
				if (isSwitchOn) {
					Util.switch3G(Util.getSharedPreferences_sim().getString("call", ""), isSwitchOn, SettingActivity.this, prefs);
					CustomToast.makeText(SettingActivity.this, getString(R.string.msg_network_3g_on), 0, 0).show();
				} else {
					CustomToast.makeText(SettingActivity.this, getString(R.string.msg_network_3g_off), 0, 0).show();
					Util.switch3G(Util.getSharedPreferences_sim().getString("call", ""), isSwitchOn, SettingActivity.this, prefs);
					Intent service = new Intent(getApplicationContext(), SipService.class);
					stopService(service);
				}
			}
		});
	}

	/**
	 * Builds the debug page; its back image returns to the More page, not the root page.
	 */
	public void initDebug() {
		issettings = false;
		setContentView(R.layout.debug_layout);

		ImageView back = (ImageView) findViewById(2131230775);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initMore();
			}
		});
		TextView name = (TextView) findViewById(R.id.title);
		name.setText(R.string.setting_debug);

		((RelativeLayout) findViewById(R.id.calllogs_info)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.sip_log)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.call_type)).setOnClickListener(this);

		accessLayout = (RelativeLayout) findViewById(R.id.access_update);
		accessLayout.setOnClickListener(this);
		
		statusTv = (TextView) findViewById(R.id.sip_status);
		// Shows the registration status label of the account that the database returns for the
		// "BASIC" wizard.
		dbAdapter = DBAdapter.getInstance(this);
		AccountListUtils.AccountStatusDisplay accountStatus = AccountListUtils.getAccountDisplay(this, 
				dbAdapter.getAccountIdForWizard("BASIC").id);
		statusTv.setText(accountStatus.statusLabel);
	}

	/**
	 * Builds the about page; back returns to the More page.
	 */
	public void initAbout() {
		issettings = false;
		setContentView(R.layout.about_layout);

		ImageView back = (ImageView) findViewById(2131230775);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initMore();
			}
		});
		TextView name = (TextView) findViewById(R.id.title);
		name.setText(R.string.setting_about);

		Button guide = (Button) findViewById(R.id.about_guide);
		Button checkUpdate = (Button) findViewById(R.id.checkupdate);
		// Opens the app's store page through an ACTION_VIEW intent.
		checkUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to google play store
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.galrivio.softphone"));
				startActivity(intent);
			}
		});

		guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, GuideActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing guide activity in the task and clears
				// the activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}

		});
	}

	/**
	 * Starts the sharing SDK when this page opens, before any share click can use
	 * ShareSDK.getPlatform; onDestroy stops it.
	 */
	public void initEvaluate() {
		issettings = false;
		setContentView(R.layout.evaluate);
		ShareSDK.initSDK(this);
		ImageView back = (ImageView) findViewById(2131230775);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.title);
		name.setText(R.string.evaluate);

		/* evaluate */
		invite_sms = (RelativeLayout) findViewById(R.id.invite_sms);
		invite_email = (RelativeLayout) findViewById(R.id.invite_email);
		invite_webchat = (RelativeLayout) findViewById(R.id.invite_webchat);
		invite_weibo = (RelativeLayout) findViewById(R.id.invite_weibo);
		evaluate_mobo = (RelativeLayout) findViewById(R.id.evaluate_mobo);

		invite_sms.setOnClickListener(this);
		invite_email.setOnClickListener(this);
		invite_webchat.setOnClickListener(this);
		invite_weibo.setOnClickListener(this);
		evaluate_mobo.setOnClickListener(this);
	}

	/**
	 * Builds the T9 search page. Each control flips its own preference string and then works out
	 * the MatchType flags again; all lookups run inside one try, so a failure part way is only
	 * logged.
	 */
	private void initT9() {
		issettings = false;
		setContentView(R.layout.t9_setting);

		ImageView back = (ImageView) findViewById(2131230775);
		back.setOnClickListener(this);

		t9_simple_setting = (RelativeLayout) findViewById(R.id.t9_simple_setting);
		t9_pinyinall_setting = (RelativeLayout) findViewById(R.id.t9_pinyinall_setting);
		t9_number_setting = (RelativeLayout) findViewById(R.id.t9_number_setting);

		try {
			slipswitch_T9 = (MySlipSwitch) findViewById(R.id.main_myslipswitch);
			searchTv = (TextView) findViewById(R.id.tv_search);
			// "t9AllSetting" defaults to "open"; the closed state shows the off images and black
			// label text, the open state the swapped images and blue text.
			if (Util.getSharedPreferences().getString("t9AllSetting", "open").equals("close")) {
				slipswitch_T9.setSwitchState(false);
				slipswitch_T9.setImageResource(R.drawable.bg_switch_on,
						R.drawable.bg_switch_off, R.drawable.btn_switch);
				searchTv.setTextColor(Color.BLACK);
			} else {
				slipswitch_T9.setSwitchState(true);
				slipswitch_T9.setImageResource(R.drawable.bg_switch_off,
						R.drawable.bg_switch_on, R.drawable.btn_switch);
				searchTv.setTextColor(getResources().getColor(R.color.blue));
			}

			slipswitch_T9.setOnSwitchListener(new OnSwitchListener() {
				@Override
				public void onSwitched(boolean isSwitchOn) {
					
					// Clears the keypad's input so no search result from the old settings stays on
					// screen.
					KeyboardActivity.numEt.setText("");
					slipswitch_T9.setImageResource(R.drawable.bg_switch_on,
							R.drawable.bg_switch_off, R.drawable.btn_switch);
					showOrCloseT9Layout();
					// The stored value is flipped rather than set from isSwitchOn, so it stays
					// right only while preference and switch agree.
					if (Util.getSharedPreferences().getString("t9AllSetting", "open").equals("close")) {
						Util.getSharedPreferences().edit().putString("t9AllSetting", "open").commit();
					} else {
						Util.getSharedPreferences().edit().putString("t9AllSetting", "close").commit();
					}

					// Turning search on recomputes the flags from the checkboxes; turning it off
					// forces all three flags and orderSearch to "0".
					if (isSwitchOn) {
						matchStatus();
						searchTv.setTextColor(getResources().getColor(R.color.blue));
					} else {
						MatchType.simplePinYinSearch = "0";
						Util.getSharedPreferences().edit()
								.putString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch).commit();
						MatchType.allPinYinSearch = "0";
						Util.getSharedPreferences().edit()
								.putString("MatchType.allPinYinSearch", MatchType.allPinYinSearch).commit();
						MatchType.numberSearch = "0";
						Util.getSharedPreferences().edit()
								.putString("MatchType.numberSearch", MatchType.numberSearch).commit();
						MatchType.orderSearch = "0";
						Util.getSharedPreferences().edit()
								.putString("MatchType.orderSearch", MatchType.orderSearch).commit();

						searchTv.setTextColor(Color.BLACK);
					}
				}
			});

			/* simple pinyin */
			slipswitch_simple = (CheckBox) findViewById(R.id.main_myslipswitch_simple);
			simpleTv = (TextView) findViewById(R.id.tv_simple);
			if (Util.getSharedPreferences().getString("t9SimpleSetting", "open").equals("close")) {
				slipswitch_simple.setChecked(false);
				simpleTv.setTextColor(Color.GRAY);
			} else {
				slipswitch_simple.setChecked(true);
				simpleTv.setTextColor(Color.BLACK);
			}
			slipswitch_simple.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Flips the stored string instead of writing isChecked; matchStatus then reads
					// the checkbox states, not the preference.
					if (Util.getSharedPreferences().getString("t9SimpleSetting", "open").equals("open")) {
						Util.getSharedPreferences().edit().putString("t9SimpleSetting", "close").commit();
					} else {
						Util.getSharedPreferences().edit().putString("t9SimpleSetting", "open").commit();
					}

					matchStatus();
					if (isChecked) {
						simpleTv.setTextColor(Color.BLACK);
					} else {
						simpleTv.setTextColor(Color.GRAY);
					}
				}

			});

			/* allpinyin */
			slipswitch_pinyinall = (CheckBox) findViewById(R.id.main_myslipswitch_pinyinall);
			pinyinAllTv = (TextView) findViewById(R.id.tv_pinyinall);
			if (Util.getSharedPreferences().getString("t9PinYinAllSetting", "open").equals("close")) {
				slipswitch_pinyinall.setChecked(false);
				pinyinAllTv.setTextColor(Color.GRAY);
			} else {
				slipswitch_pinyinall.setChecked(true);
				pinyinAllTv.setTextColor(Color.BLACK);
			}
			slipswitch_pinyinall
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// Same flip-then-recompute pattern as the simple option, for the
							// full-pinyin setting.
							if (Util.getSharedPreferences().getString("t9PinYinAllSetting", "open")
									.equals("open")) {
								Util.getSharedPreferences().edit().putString("t9PinYinAllSetting", "close")
										.commit();
							} else {
								Util.getSharedPreferences().edit().putString("t9PinYinAllSetting", "open")
										.commit();
							}

							matchStatus();
							if (isChecked) {
								pinyinAllTv.setTextColor(Color.BLACK);
							} else {
								pinyinAllTv.setTextColor(Color.GRAY);
							}
						}

					});

			/* number */
			slipswitch_number = (CheckBox) findViewById(R.id.main_myslipswitch_number);
			numberTv = (TextView) findViewById(R.id.tv_number);
			if (Util.getSharedPreferences().getString("t9NumberSetting", "open").equals("close")) {
				slipswitch_number.setChecked(false);
				numberTv.setTextColor(Color.GRAY);
			} else {
				slipswitch_number.setChecked(true);
				numberTv.setTextColor(Color.BLACK);
			}
			slipswitch_number.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Same flip-then-recompute pattern, for the number-match setting.
					if (Util.getSharedPreferences().getString("t9NumberSetting", "open").equals("open")) {
						Util.getSharedPreferences().edit().putString("t9NumberSetting", "close")
								.commit();
					} else {
						Util.getSharedPreferences().edit().putString("t9NumberSetting", "open").commit();
					}

					matchStatus();
					if (isChecked) {
						numberTv.setTextColor(Color.BLACK);
					} else {
						numberTv.setTextColor(Color.GRAY);
					}
				}

			});

			// The three option rows start together from "t9AllSetting", which keeps
			// showOrCloseT9Layout's separate toggles in step.
			if (Util.getSharedPreferences().getString("t9AllSetting", "open").equals("close")) {
				t9_simple_setting.setVisibility(View.GONE);
				t9_pinyinall_setting.setVisibility(View.GONE);
				t9_number_setting.setVisibility(View.GONE);
			} else {
				t9_simple_setting.setVisibility(View.VISIBLE);
				t9_pinyinall_setting.setVisibility(View.VISIBLE);
				t9_number_setting.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			DialerLog.e(THIS_FILE, ex.getMessage());
		}
	}

	@Override
	public void requestSuccess(RequestResult result) {
		// Receives MyHttp results by tag: 1 passes data to the update tool, 101 ends a
		// number-mapping save, and GETAPPVDIDINFOANDSDINFO_TAG ends an access-number update.
		switch (result.TAG) {
		case 1:
			tool.updateMessage(result.data);
			break;
		case 101:
			// Reads chosenum as the number page left it when save was pressed, so the stored
			// mapping matches the row that was sent.
			if (chosenum == -1) { // chose save contact
				Util.getSharedPreferences().edit().putString("inv_phone", "")
						.commit();
				myApplication.account.setInvPhone(myApplication.account.countryCode,
						Util.getSharedPreferences().getString("local_number", ""));
				code = "-1";
			} else { // chose did
				Util.getSharedPreferences().edit()
						.putString("inv_phone", didlist.get(chosenum).getDID())
						.commit();
				Util.getSharedPreferences().edit()
						.putString("inv_contrycode", didlist.get(chosenum).getCountrycode())
						.commit();
				myApplication.account.setInvPhone(didlist.get(chosenum).getCountrycode(), didlist
						.get(chosenum).getDID());
				code = didlist.get(chosenum).getDID();
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// initMore reads inv_phone again and rebuilds code, so the More page shows the newly
			// saved number.
			initMore();
			CustomToast.makeText(this, R.string.my_number_setsuccess, 0,
					0).show();
			break;
		case GETAPPVDIDINFOANDSDINFO_TAG:
			// Unregisters the contact observer through a new service instance, then starts the
			// service so it registers again with the updated data.
			new ListenerContactService().unregisterContentObserver();
			Intent tent = new Intent(this, ListenerContactService.class);
			this.startService(tent);
			CustomToast.makeText(this, R.string.access_update_success, 0, 0).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		// Failures carry the same tags as requestSuccess; tags 101 and GETAPPVDIDINFOANDSDINFO_TAG
		// only inform the user.
		switch (result.TAG) {
		case 101:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// Looper.prepare throws on a thread that already has a Looper, such as the main
				// thread; there the catch shows the toast directly. On a thread without one, the
				// toast is shown after prepare and loop keeps that thread running its message
				// queue.
				Looper.prepare();
				CustomToast.makeText(this, R.string.my_number_setfail,
						0, 0).show();
				Looper.loop();
			} catch (Exception e) {
				CustomToast.makeText(this, R.string.my_number_setfail,
						0, 0).show();
			}
			break;
		case 1:
			// Error codes 501 and 502 are ignored; any other, for example 401, logs the user out,
			// opens the login screen with from = "setting" and exits the application.
			if (result.errorCode != 501 && result.errorCode != 502) {
				OauthUtil.loginout();
				Intent intent = new Intent(SettingActivity.this,
						LoginActivity.class);
				intent.putExtra("from", "setting");
				startActivity(intent);
				MyApplication.Exit();
			}

			break;
		case GETAPPVDIDINFOANDSDINFO_TAG:
			try {
				Looper.prepare();
				CustomToast.makeText(this, R.string.access_update_fail,
						0, 0).show();
				Looper.loop();
			} catch (Exception e) {
				CustomToast.makeText(this, R.string.access_update_fail,
						0, 0).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void requestException(Exception e) {
	}

	/**
	 * Sends the phone-to-mapped-number request with tag 101 and shows the progress dialog that the
	 * tag 101 handlers dismiss. Requires myHttp to be set, as the save listener does.
	 */
	private void commitNum(String phoneNum, String code, String invnum,
			String invcode) {

		dialog = MyProgressDialog.show(this, getString(R.string.dialog_processing));

		HashMap<String, String> params = new HashMap<String, String>();
		// Each value is a JSON-like text with unquoted keys; for example phoneNum "5550199" and
		// code "1" give { phoneNumber:"5550199",CountryCode:"1"}.
		params.put("phone", "{ phoneNumber:\""+phoneNum+"\",CountryCode:\""+code+"\"}");
		params.put("InvPhone", "{ phoneNumber:\""+invnum+"\",CountryCode:\""+invcode+"\"}");

		MyHttpRequestParams param = new MyHttpRequestParams("https://appservice.example/AppMobileV2/Mercury/SetUserInvmapPhone", "POST", 
				params, null, 101, false, false);
		myHttp.startRequest(param);
	}

	/**
	 * Mixed mode reads "mixed_3g_enable"; every other call mode reads "wifi_3g_enable". The on
	 * position uses the swapped image order, matching the other switches. Exactly one branch runs,
	 * since the last condition is true whenever the one before it is false.
	 */
	public void switchShow() {
		/* Change the state of switch3G */
		if (Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial") 
				&& Util.getSharedPreferences_sim().getBoolean("mixed_3g_enable", false)) {
			slipswitch_MSL.setSwitchState(true);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_off,
					R.drawable.bg_switch_on, R.drawable.btn_switch);
		} else if (Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial") 
				&& Util.getSharedPreferences_sim().getBoolean("mixed_3g_enable", false) == false) {
			slipswitch_MSL.setSwitchState(false);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_on,
					R.drawable.bg_switch_off, R.drawable.btn_switch);
		} else if (Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable", false)) {
			slipswitch_MSL.setSwitchState(true);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_off,
					R.drawable.bg_switch_on, R.drawable.btn_switch);
		} else if (Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable", false) == false) {
			slipswitch_MSL.setSwitchState(false);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_on,
					R.drawable.bg_switch_off, R.drawable.btn_switch);
		}
	}

	/**
	 * pop window for 3g mixed wifi mixed
	 */
	public void showDialogdifference() {
		// Full-screen dialog with three explanation pages in a ViewPager and a dot per page; the
		// close images on the pages are wired to onClick.
		dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);

		LayoutInflater inflater = getLayoutInflater();
		View c = inflater.inflate(R.layout.callmethod_difference, null);
		dialog1.setContentView(c);

		/* 创建PagerAdapter */
		ViewPager pager = (ViewPager) c
				.findViewById(R.id.viewpager_difference);

		// The order of this list sets the page positions 0, 1 and 2 that onPageSelected maps to
		// the mixed, Wi-Fi and access dots.
		list = new ArrayList<View>();
		View page1 = inflater.inflate(R.layout.mixedcall_explain, null);
		View page2 = inflater.inflate(R.layout.wificall_explain, null);
		View page3 = inflater.inflate(R.layout.accesscall_explain, null);
		list.add(page1);
		list.add(page2);
		list.add(page3);

		final ImageView mixed_point, wifi_point, access_point;
		mixed_point = (ImageView) c.findViewById(R.id.mixed_point);
		wifi_point = (ImageView) c.findViewById(R.id.wifi_point);
		access_point = (ImageView) c.findViewById(R.id.access_point);

		mixed_dialog_close = (ImageView) page1
				.findViewById(R.id.mixed_dialog_close);
		wifi_dialog_close = (ImageView) page2
				.findViewById(R.id.wifi_dialog_close);
		access_dialog_close = (ImageView) page3
				.findViewById(R.id.access_dialog_close);

		mixed_dialog_close.setOnClickListener(this);
		wifi_dialog_close.setOnClickListener(this);
		access_dialog_close.setOnClickListener(this);

		pager.setAdapter(new GuideAdapter(list));
		/* setOnPageChangeListener */
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The dot for the current page is drawn black and the others white.
				if (position == 0) {
					mixed_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_black));
					wifi_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
					access_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
				} else if (position == 1) {
					mixed_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
					wifi_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_black));
					access_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
				} else if (position == 2) {
					mixed_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
					wifi_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
					access_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_black));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		dialog1.show();
	}

	/**
	 * POP window for network
	 */
	public void showDialogdifference_v1() {
		// Two-page form of the explanation dialog, used when callback is usable; the mixed dot is
		// hidden, and the close image uses the dialog_close case in onClick, which dismisses
		// dialog1.
		dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);

		LayoutInflater inflater = getLayoutInflater();
		View c = inflater.inflate(R.layout.callmethod_difference, null);
		dialog1.setContentView(c);

		/* 创建PagerAdapter */
		ViewPager pager = (ViewPager) c.findViewById(R.id.viewpager_difference);

		// Page 0 is the internet-call explanation and page 1 the callback explanation;
		// onPageSelected maps them to the Wi-Fi and access dots.
		list = new ArrayList<View>();
		View page2 = inflater.inflate(R.layout.wificall_explain, null);
		View page3 = inflater.inflate(R.layout.opendata_callback_explain, null);
		list.add(page2);
		list.add(page3);

		View view = c.findViewById(R.id.mixed_point);
		view.setVisibility(View.GONE);

		final ImageView wifi_point, access_point;
		wifi_point = (ImageView) c.findViewById(R.id.wifi_point);
		access_point = (ImageView) c.findViewById(R.id.access_point);

		dialog_close = (ImageView) c.findViewById(R.id.dialog_close);

		dialog_close.setOnClickListener(this);
		pager.setAdapter(new GuideAdapter(list));
		/* setOnPageChangeListener */
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					wifi_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_black));
					access_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
				} else if (position == 1) {
					wifi_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_white));
					access_point.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottomtab_bot_black));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		dialog1.show();
	}

	/**
	 * data dialog
	 */
	public void showDialog3G() {
		// Single-page dialog for the data explanation; its close image goes to onClick.
		dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);
		View view = getLayoutInflater().inflate(R.layout.opendata_explain, null);
		dialog1.setContentView(view);
		data_dialog_close = (ImageView) view.findViewById(R.id.data_dialog_close);
		data_dialog_close.setOnClickListener(this);
		dialog1.show();
	}

	/** 
	 * VS dialog
	 */
	public void showDialogVS() {
		// Single-page internet-call explanation; unlike the others, its close image dismisses
		// dialog1 through its own listener, not through onClick.
		dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);
		View view = getLayoutInflater().inflate(R.layout.wificall_explain, null);
		dialog1.setContentView(view);
		data_dialog_close = (ImageView) view.findViewById(R.id.wifi_dialog_close);
		data_dialog_close.setVisibility(View.VISIBLE);
		data_dialog_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();

			}
		});
		dialog1.show();
	}

	/**
	 * data dialog
	 */
	public void showDialogCallBack() {
		// Single-page callback explanation; its close image goes to onClick.
		dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);
		View view = getLayoutInflater().inflate(R.layout.opendata_callback_explain, null);
		dialog1.setContentView(view);
		data_dialog_close = (ImageView) view.findViewById(R.id.data_dialog_close);
		data_dialog_close.setOnClickListener(this);
		dialog1.show();
	}

	/**
	 * Handler given to MyHttp. What 1 broadcasts the contact-change and call-log-change actions,
	 * 290 installs the downloaded package, and 291 updates the download notification. Returning
	 * false lets Handler's own handleMessage also run.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent sipService = new Intent("com.galrivio.softphone.CONTACT_CHANGE");
				sendBroadcast(sipService);
				Intent phoneService = new Intent("com.galrivio.softphone.CALL_LOG_CHANGE");
				sendBroadcast(phoneService);
				break;
			case 290: // download finished
				tool.installApk();
				break;
			case 291: // download progress
				// msg.obj must be an Integer from 0 to 100 for the bar's maximum of 100; the text
				// is the escaped prefix followed by the number and "%", for example 40 gives
				// prefix + "40%". view, notification, pIntent and notificationManager must already
				// be set when such a message arrives.
				progress = (Integer) msg.obj;
				view.setProgressBar(R.id.notification_pb, 100, progress, false);
				view.setTextViewText(R.id.notification_tv, "\u4e0b\u8f7d" + progress + "%");
				notification.contentView = view;
				notification.contentIntent = pIntent;
				// Reposts under notification id 0, so each progress step replaces the same
				// notification.
				notificationManager.notify(0, notification);
				break;
			}
			return false;
		}
	});

	private int progress = 0;
	/**
	 * Set by the share case in onClick and kept while the share runs.
	 */
	private Platform plat = null;
	private Wechat.ShareParams sp = null;

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Only errors from the Wechat platform are reported; a Looper is prepared on the calling
		// thread before the toast is shown, and loop then keeps that thread processing messages.
		if (platform.getName().equals("Wechat")) {
			Looper.prepare();
			CustomToast.makeText(this, getString(R.string.share_webchat_error),
					1000, 0).show();
			Looper.loop();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	}
}
