/*
 * A debug settings screen: it builds skinned rows, shows the basic account's status, and saves two
 * switch flags, a call type and a SIP server type in shared preferences. It also opens the log,
 * billing and SIP number screens. HTTP answers return through the IMyHttp callbacks and are sorted
 * by tag: tag 1 carries the update check started in onCreate to the UpdateTool, and tag 2 restarts
 * the contact listener service. mHandler is handed to both MyHttp and UpdateTool. It installs the
 * package on code 290, draws download progress on 291, and sends two change broadcasts on 1. The
 * notification fields are set in onCreate before the update check starts, so a 291 message always
 * finds them ready.
 */
package com.galrivio.softphone.fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.service.ListenerContactService;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.ui.BillingActivity;
import com.galrivio.softphone.ui.CallLogsInfo;
import com.galrivio.softphone.ui.SipLogActivity;
import com.galrivio.softphone.ui.SipNumberListActivity;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.SipServerControl;
import com.galrivio.softphone.util.UpdateTool;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.VDIDManger;
import com.galrivio.softphone.utils.AccountListUtils;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.view.CustomToast;

public class FragmentDebugActivity extends BaseActivity implements
		View.OnClickListener, IMyHttp {

	private RelativeLayout sipLogLayout = null;
	private CheckBox freecall_prio_switch;
	private CheckBox codec_switch;
	private RelativeLayout callLogsInfo;
	private RelativeLayout voip_status;
	private RelativeLayout sip_server;
	private RelativeLayout callType;
	private RelativeLayout accessLayout;
	private ImageView back;
	private LinearLayout debug;
	private TextView statusTv;
	private DBAdapter dbAdapter;
	/**
	 * Last download percent from a 291 message, drawn against a progress bar maximum of 100.
	 */
	private int progress = 0;
	private String Old_HOST;
	private MyHttp myHttp;
	private UpdateTool tool;
	private RemoteViews view;
	private Notification notification;
	private PendingIntent pIntent;
	private NotificationManager notificationManager;
	/**
	 * Must match case 2 in requestSuccess, which handles the access update answer.
	 */
	private final int GETAPPVDIDINFOANDSDINFO_TAG = 2;
	private TextView title;
	private TextView codec_info;
	private TextView freecall_prio_info;
	private TextView number;
	private TextView log;
	private TextView calllogs;
	private TextView sip;
	private ImageView log_arrow;
	private ImageView calllogs_info_arrow;
	private ImageView sip_arrow;
	private ImageView sipnumber_arrow;
	private TextView sip_server_name;
	private TextView sip_server_note;
	private RelativeLayout titlebg;
	private RelativeLayout debug_codec;
	private RelativeLayout freecall_prio;
	private RelativeLayout sip_number;
	private RelativeLayout billInfo;

	/**
	 * Created in onCreate after init(); only the codec switch listener uses it, and that fires on
	 * a user toggle, after construction.
	 */
	private PreferencesWrapper prefsWrapper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_layout);
		// init() runs before prefsWrapper exists, which works only because nothing in init reads
		// prefsWrapper right away.
		init();
		prefsWrapper = new PreferencesWrapper(this);
		// Testers (level 3 and up) are offered the newest build of the test download host; the
		// answer (tag 1) goes to the tool in requestSuccess.
		tool = new UpdateTool(this, mHandler);
		// the download's progress notification, which mHandler fills in (291)
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channel id and name are both the app name; the builder below uses the same id, so the
		// channel is created first.
		notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.app_name),
				getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		notification = new Notification.Builder(this, getString(R.string.app_name))
				.setSmallIcon(R.drawable.mercury_72x72).build();
		view = new RemoteViews(getPackageName(), R.layout.notification_download);
		// Tapping the progress notification reopens this screen.
		pIntent = PendingIntent.getActivity(this, 0, new Intent(this, FragmentDebugActivity.class), 0);
		// Tag 1 sends the server's answer to requestSuccess, which hands its data to
		// tool.updateMessage.
		tool.updateApp(new MyHttp(this, this, mHandler), 1);
	}

	private void init() {
		titlebg = (RelativeLayout) findViewById(R.id.titlebg);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
		back = (ImageView) findViewById(R.id.top_left_back);
		back.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.setting_debug);

		UIControl.setViewBackGroundRes(back, "back_view.xml",
				"btn_top_left_mouseout_1.webp",
				"btn_top_left_mouseover_1.webp");

		debug = (LinearLayout) findViewById(R.id.debug);
		UIControl.setViewBackGroundRes(debug, "bg_public_white.webp", null, null);

		title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));

		callLogsInfo = (RelativeLayout) findViewById(R.id.calllogs_info);
		callLogsInfo.setOnClickListener(this);
		UIControl.setViewBackGroundRes(callLogsInfo, "info_box_5.xml",
				"bg_row_account_2.webp", "bg_row_account_mouseover.webp");

		sipLogLayout = (RelativeLayout) findViewById(R.id.sip_log);
		sipLogLayout.setOnClickListener(this);
		UIControl.setViewBackGroundRes(sipLogLayout, "info_box_1.xml",
				"bg_row_setting_mouseout.webp", "bg_row_setting_mouseover.webp");

		callType = (RelativeLayout) findViewById(R.id.call_type);
		callType.setOnClickListener(this);
		accessLayout = (RelativeLayout) findViewById(R.id.access_update);
		accessLayout.setOnClickListener(this);
		voip_status = (RelativeLayout) findViewById(R.id.voip_status);
		UIControl.setViewBackGroundRes(voip_status, "info_box_1.xml",
				"bg_row_account_2.webp", "bg_row_account_mouseover.webp");
		statusTv = (TextView) findViewById(R.id.sip_status);
		dbAdapter = DBAdapter.getInstance(this);

		// Looks up the account created by the "BASIC" wizard and shows its status label in the
		// VoIP row.
		AccountListUtils.AccountStatusDisplay accountStatusDisplay = AccountListUtils.getAccountDisplay(this,
				dbAdapter.getAccountIdForWizard("BASIC").id);
		statusTv.setText(accountStatusDisplay.statusLabel);
		statusTv.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		
		log_arrow = (ImageView) findViewById(R.id.log_arrow);
		calllogs_info_arrow = (ImageView) findViewById(R.id.calllogs_info_arrow);
		sip_arrow = (ImageView) findViewById(R.id.sip_arrow);
		log = (TextView) findViewById(R.id.log);
		log.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		calllogs = (TextView) findViewById(R.id.calllogs);
		calllogs.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		sip = (TextView) findViewById(R.id.sip);
		sip.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		
		UIControl.setViewBackGroundRes(log_arrow, "icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(calllogs_info_arrow, "icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(sip_arrow, "icon_arrow.webp", null, null);
		
		debug_codec = (RelativeLayout) findViewById(R.id.debug_codec);
		UIControl.setViewBackGroundRes(debug_codec, "info_box_5.xml",
				"bg_row_account_2.webp", null);

		codec_info = (TextView) findViewById(R.id.codec_info);
		codec_info.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		codec_switch = (CheckBox) findViewById(R.id.codec_switch);
		// The icon follows the stored "codec_switch" flag, which defaults to false and so shows
		// the off icon. The flag lives in the _sim preference store, not the store used for
		// "call_prio".
		if (Util.getSharedPreferences_sim().getBoolean("codec_switch", false)) {
			UIControl.setViewBackGroundRes(codec_switch, "icon_switch_on.webp", null, null);
		} else {
			UIControl.setViewBackGroundRes(codec_switch, "icon_switch_close.webp", null, null);
		}
		// On each toggle the flag is committed, the icon redrawn and the codec priorities
		// rewritten by codec_ilbc. Then the service held in MainTabActivity is asked for a
		// threaded restart. A RemoteException is only printed, so the saved flag and priorities
		// stay as written.
		codec_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					codec_switch.setChecked(false);
					Util.getSharedPreferences_sim().edit().putBoolean("codec_switch", false).commit();
					UIControl.setViewBackGroundRes(codec_switch, "icon_switch_close.webp", null, null);
					codec_ilbc(false);
					try {
						MainTabActivity.service.askThreadedRestart();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					codec_switch.setChecked(true);
					Util.getSharedPreferences_sim().edit().putBoolean("codec_switch", true).commit();
					UIControl.setViewBackGroundRes(codec_switch, "icon_switch_on.webp", null, null);
					codec_ilbc(true);
					try {
						MainTabActivity.service.askThreadedRestart();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		freecall_prio = (RelativeLayout) findViewById(R.id.freecall_prio);
		UIControl.setViewBackGroundRes(freecall_prio, "info_box_5.xml",
				"bg_row_account_2.webp", null);
		
		freecall_prio_info = (TextView) findViewById(R.id.freecall_prio_info);
		freecall_prio_info.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		freecall_prio_switch = (CheckBox) findViewById(R.id.freecall_prio_switch);
		// Same pattern as the codec switch, but the flag is "call_prio" in the default preference
		// store, and nothing is restarted.
		if (Util.getSharedPreferences().getBoolean("call_prio", false)) {
			UIControl.setViewBackGroundRes(freecall_prio_switch, "icon_switch_on.webp", null, null);
		} else {
			UIControl.setViewBackGroundRes(freecall_prio_switch, "icon_switch_close.webp", null, null);
		}
		freecall_prio_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					freecall_prio_switch.setChecked(false);
					Util.getSharedPreferences().edit().putBoolean("call_prio", false).commit();
					UIControl.setViewBackGroundRes(freecall_prio_switch, "icon_switch_close.webp", null, null);
				} else {
					freecall_prio_switch.setChecked(true);
					Util.getSharedPreferences().edit().putBoolean("call_prio", true).commit();
					UIControl.setViewBackGroundRes(freecall_prio_switch, "icon_switch_on.webp", null, null);
				}
			}
		});
		
		sip_server = (RelativeLayout) findViewById(R.id.sip_server);
		sip_server.setOnClickListener(this);
		UIControl.setViewBackGroundRes(sip_server, "info_box_5.xml",
				"bg_row_account_2.webp", null);
		sip_server_note = (TextView) findViewById(R.id.sip_server_note);
		sip_server_note.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		sip_server_name = (TextView) findViewById(R.id.sip_server_name);
		sip_server_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		
		// The SIP number row appears only when the stored "sip_userLevel" is above 0 (default 0).
		// Otherwise sip_number stays null and the row gets no click listener.
		int userLevel = Util.getSharedPreferences().getInt("sip_userLevel",0);
		if(userLevel > 0){
			sip_number = (RelativeLayout) findViewById(R.id.sipnumber);
			sip_number.setVisibility(View.VISIBLE);
			UIControl.setViewBackGroundRes(sip_number, "info_box_5.xml",
					"bg_row_account_2.webp", null);
			number = (TextView) findViewById(R.id.number);
			number.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			sipnumber_arrow = (ImageView) findViewById(R.id.sipnumber_arrow);
			UIControl.setViewBackGroundRes(sipnumber_arrow, "icon_arrow.webp", null, null);
			sip_number.setOnClickListener(this);
		}
		
		// Fills the server label from the stored "server_type" once all views are found.
		showSipServer();
		
		billInfo = (RelativeLayout) findViewById(R.id.billing_info);
		billInfo.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the skin cache for the title bar, the back button and the debug container only.
		UIControl.clearCache(titlebg,back,debug);
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is shared by all cases; each screen-opening case sets its own target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.top_left_back:
			finish();
			break;
		case R.id.access_update:
			// Keeps the new MyHttp in a field. Its answer comes back with tag 2 to requestSuccess,
			// which restarts the contact listener service and shows a toast.
			myHttp = new MyHttp(this, this, mHandler);
			VDIDManger.getVDIDInfoAndSDInfo(myHttp, GETAPPVDIDINFOANDSDINFO_TAG);
			break;
		case R.id.call_type:
			new AlertDialog.Builder(this)
					.setItems(
							new CharSequence[] { "voip", "speedDial",
									"speedDial_Only", "local" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The list position picks the stored "call" value: 0 saves
									// Voip, 1 SpeedDial, 2 SpeedDialOnly, and any other position
									// saves Local. The stored strings differ in case from the
									// labels shown.
									if (which == 0) {
										Util.getSharedPreferences_sim().edit().putString("call", "Voip")
												.commit();
									} else if (which == 1) {
										Util.getSharedPreferences_sim().edit()
												.putString("call", "SpeedDial")
												.commit();
									} else if (which == 2) {
										Util.getSharedPreferences_sim().edit()
												.putString("call",
														"SpeedDialOnly")
												.commit();
									} else {
										Util.getSharedPreferences_sim().edit().putString("call", "Local")
												.commit();
									}

								}
							}).show();
			break;
		case R.id.calllogs_info:
			intent.setClass(this, CallLogsInfo.class);
			startActivity(intent);
			break;
		case R.id.sip_log:
			intent.setClass(this, SipLogActivity.class);
			intent.putExtra("activity", "SipLogActivity");
			startActivity(intent);
			break;
		
		case R.id.sip_server:
			// cycle the server type 0 -> 1 -> 2 -> 0
			int server = Util.getSharedPreferences().getInt("server_type",0);
			// Example: a stored 2 is rewritten as 0. A value outside 0 to 2 gets no put, but the
			// commit, the server update and the label refresh still run, and the label falls back
			// to its default text.
			SharedPreferences.Editor edit = Util.getSharedPreferences().edit();
			if(server == 0){
				edit.putInt("server_type",1);
			}else if(server == 1){
				edit.putInt("server_type",2);
			}else if(server == 2){
				edit.putInt("server_type",0);
			}
			edit.commit();
			// Runs after commit, so the new server type is already written when the server update
			// starts.
			SipServerControl.serverUpdate(this);
			showSipServer();
			break;
			
		case R.id.sipnumber:
			intent.setClass(this, SipNumberListActivity.class);
			startActivity(intent);
			break;
		case R.id.billing_info:
			intent.setClass(this, BillingActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * A shared callback for MyHttp and UpdateTool. It returns false for every code, so later
	 * handling is never blocked. Codes not listed here are ignored.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 下载成功
			case 290:
				tool.installApk();
				break;
			// 更新进度
			case 291:
				// msg.obj must be an Integer percent. For example, 45 draws the bar at 45 of 100
				// and puts 45% in the text.
				progress = (Integer) msg.obj;
				view.setProgressBar(R.id.notification_pb, 100, progress, false);
				view.setTextViewText(R.id.notification_tv, "下载" + progress + "%");
				notification.contentView = view;
				notification.contentIntent = pIntent;
				// Notification id 0 is reused for every progress message, so each one replaces the
				// previous notification.
				notificationManager.notify(0, notification);
				break;
			case 1:
				// Code 1 sends two broadcasts, a contact change and a call log change.
				Intent intent = new Intent("com.galrivio.softphone.CONTACT_CHANGE");
				sendBroadcast(intent);
				Intent intent2 = new Intent("com.galrivio.softphone.CALL_LOG_CHANGE");
				sendBroadcast(intent2);
				break;
			}
			return false;
		}
	});

	@Override
	public void requestSuccess(RequestResult result) {
		// Dispatches on the tag given when the request was made; tags other than 1 and 2 are
		// ignored.
		switch (result.TAG) {

		case 1:
			tool.updateMessage(result.data);
			break;
		case 2:
			ListenerContactService listener = new ListenerContactService();
			// Unregisters the observer of a newly built ListenerContactService before the service
			// is started again.
			listener.unregisterContentObserver();
			Intent listenerService = new Intent(this, ListenerContactService.class);
			startService(listenerService);
			CustomToast.makeText(this, R.string.access_update_success, 0, 0).show();
			break;
		}

	}

	@Override
	public void requestFailed(RequestResult result) {

	}

	@Override
	public void requestException(Exception error) {

	}

	
	/**
	 * With isIL true, iLBC gets 60 on both nb and wb, and PCMU, PCMA and G729 get 0. With false,
	 * G729 gets 60, PCMU and PCMA 50, and iLBC 0. Priorities are passed as strings. The codec
	 * switch listener calls this before asking the service to restart.
	 */
	public void codec_ilbc(boolean isIL) {
		if(isIL){
			prefsWrapper.setCodecPriority("PCMU/8000/1","nb","0");
			prefsWrapper.setCodecPriority("PCMA/8000/1","nb","0");
			prefsWrapper.setCodecPriority("PCMU/8000/1","wb","0");
			prefsWrapper.setCodecPriority("PCMA/8000/1","wb","0");
			prefsWrapper.setCodecPriority("G729/8000/1","nb","0");
			prefsWrapper.setCodecPriority("G729/8000/1","wb","0");
			prefsWrapper.setCodecPriority("iLBC/8000/1","nb","60");
			prefsWrapper.setCodecPriority("iLBC/8000/1","wb","60");
		}else{
			prefsWrapper.setCodecPriority("PCMU/8000/1","nb","50");
			prefsWrapper.setCodecPriority("PCMA/8000/1","nb","50");
			prefsWrapper.setCodecPriority("PCMU/8000/1","wb","50");
			prefsWrapper.setCodecPriority("PCMA/8000/1","wb","50");
			prefsWrapper.setCodecPriority("G729/8000/1","nb","60");
			prefsWrapper.setCodecPriority("G729/8000/1","wb","60");
			prefsWrapper.setCodecPriority("iLBC/8000/1","nb","0");
			prefsWrapper.setCodecPriority("iLBC/8000/1","wb","0");
		}
	}
	
	private void showSipServer(){
		// Type 1 and type 2 each get a fixed server label; 0 and any other value get the default
		// label.
		int server = Util.getSharedPreferences().getInt("server_type",0);
		if(server == 1){
			sip_server_name.setText("昌平服务器");
		}else if(server == 2){
			sip_server_name.setText("中国香港服务器");
		}else{
			sip_server_name.setText("正常");
		}
	}
}
