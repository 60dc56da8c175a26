package com.galrivio.softphone.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.ISipService;
import com.galrivio.softphone.contact.view.FragmentContacts;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.mvp.view.FragmentVoiceMail;
import com.galrivio.softphone.mvp.view.MyAccount;
import com.galrivio.softphone.service.ListenerContactService;
import com.galrivio.softphone.service.ListenerCallsService;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.skin.DownLoadFile;
import com.galrivio.softphone.t9.control.LoadingPhoneContactsForT9Task;
import com.galrivio.softphone.ui.AttentionToUsActivity;
import com.galrivio.softphone.ui.ExchangeCodeActivity;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.ui.RateQueryActivity;
import com.galrivio.softphone.ui.RechargePassword;
import com.galrivio.softphone.ui.ReferralActivity;
import com.galrivio.softphone.ui.UnitConversionActivity;
import com.galrivio.softphone.ui.VDIDNumberListActivity;
import com.galrivio.softphone.util.AnimationUtil;
import com.galrivio.softphone.util.Util;
import com.getui.push.PushHandlerMessage;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen after login. Five tabs, each the real fragment, added once and then shown or
 * hidden: keypad, recent calls, contacts, messages, voicemail. A left drawer (opened from the
 * settings icon of every tab, see DrawerUtil) leads to the account, numbers, call method, rates,
 * referral, currency tool, exchange code, share, follow-us, dealer top-up and "more" screens.
 * It starts and binds SipService and holds the statics other classes share.
 */
public class MainTabActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/** Left drawer; DrawerUtil opens, closes and locks it. */
	public static DrawerLayout mDrawerLayout;
	/** The bound SIP service, null until SipService is connected. */
	public static ISipService service;
	/** Set when the SIP account was rebuilt; the stack re-registers on the next resume. */
	public static boolean changeSipAccount = false;
	/** A speed-dial call went out through the phone line (read by PhoneInterrupt). */
	public static boolean is_speedialcall = false;
	/** The phone line went off-hook during such a call (PhoneInterrupt). */
	public static boolean telstate = false;
	/** The keypad holds a number; the ad bar stays hidden meanwhile. */
	public static boolean isHasText = false;
	/** Ad image above the tab bar, shown on the keypad while no number is typed. */
	public static ImageView adBar;

	/** Request code of the keypad's RECORD_AUDIO/USE_SIP request (FragmentKeyboard). */
	private static final int PERMISSION_CALL = 10001;

	private static final int TAB_KEYPAD = 0;
	private static final int TAB_CALLLOG = 1;
	private static final int TAB_VOICEMAIL = 4;
	private static final String[] TAB_TAGS = { "keypad", "calllog", "contacts",
			"message", "voicemail" };
	private static final int[] TAB_IDS = { R.id.main_tab_keypad,
			R.id.main_tab_calllog, R.id.main_tab_contacts, R.id.main_tab_message,
			R.id.main_tab_voicemail };

	private Fragment[] fragments = new Fragment[TAB_TAGS.length];
	private int currentTab = TAB_KEYPAD;
	private RadioGroup tabGroup;
	private TextView messageBadge;
	private TextView voiceMailBadge;
	private View drawerCallMethod;
	private View drawerUnits;
	private View drawerRecharge;
	private DBAdapter dbAdapter;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	/** Unread counts changed (messages, voicemail): redraw the badges. */
	private BroadcastReceiver refreshTab = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBadges();
		}
	};

	/** The voicemail settings of the account changed: update the keypad's voicemail key. */
	private BroadcastReceiver voiceMailChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FragmentKeyboard.showVoiceMail();
		}
	};

	/** The start-up contacts load is done: the screens holding contacts reload them. */
	private Handler contactsLoaded = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			sendBroadcast(new Intent(ListenerContactService.CONTACT_CHANGE_ACTION));
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		dbAdapter = DBAdapter.getInstance(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
		adBar = (ImageView) findViewById(R.id.main_tab_adbar);
		messageBadge = (TextView) findViewById(R.id.main_tab_message_badge);
		voiceMailBadge = (TextView) findViewById(R.id.main_tab_voicemail_badge);

		PushManager.getInstance().initialize(this);
		PushManager.getInstance().registerPushIntentService(this,
				com.getui.push.DemoIntentService.class);
		// The SMS and voicemails that came while the app was closed ("every time open app").
		PushHandlerMessage pushHandlerMessage = new PushHandlerMessage(this);
		pushHandlerMessage.getAllMessages("sms");
		pushHandlerMessage.getAllMessages("voicemail");

		// Recent calls follow the phone's own call log (ListenerCallsService copies its changes).
		startService(new Intent(this, ListenerCallsService.class));
		Intent sipIntent = new Intent(this, SipService.class);
		startService(sipIntent);
		bindService(sipIntent, connection, BIND_AUTO_CREATE);

		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		MyApplication app = (MyApplication) getApplication();
		app.setRadioCall((RadioButton) findViewById(R.id.main_tab_keypad));
		app.setRadioContact((RadioButton) findViewById(R.id.main_tab_contacts));
		app.setRadioVoiceMail((RadioButton) findViewById(R.id.main_tab_voicemail));
		initFragments();
		tabGroup.setOnCheckedChangeListener(this);
		// Fills the contact tables the contacts tab, the T9 search and the recent calls read, when
		// they are still empty (the first start); ListenerContactService rebuilds them on changes.
		new LoadingPhoneContactsForT9Task(this, contactsLoaded).execute("startUp");

		initDrawer();

		registerReceiver(refreshTab, new IntentFilter(
				"com.galrivio.softphone.refreshtab"));
		registerReceiver(voiceMailChange, new IntentFilter(
				FragmentKeyboard.VoiceMail_Change));

		showAdBar();
		handleIntent(getIntent());
	}

	/**
	 * Adds every tab fragment once and hides all but the current one. After a re-creation the
	 * fragment manager has restored them already, so they are only looked up.
	 */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_TAGS.length; i++) {
			fragments[i] = fm.findFragmentByTag(TAB_TAGS[i]);
			if (fragments[i] == null) {
				fragments[i] = newTabFragment(i);
				ft.add(R.id.main_tab_content, fragments[i], TAB_TAGS[i]);
			}
			if (TAB_IDS[i] == tabGroup.getCheckedRadioButtonId()) {
				currentTab = i;
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
	}

	private Fragment newTabFragment(int tab) {
		switch (tab) {
		case 0:
			return new FragmentKeyboard();
		case 1:
			return new FragmentCallLog();
		case 2:
			return new FragmentContacts();
		case 3:
			return new FragmentMessage();
		default:
			return new FragmentVoiceMail();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId && i != currentTab) {
				getSupportFragmentManager().beginTransaction()
						.hide(fragments[currentTab]).show(fragments[i]).commit();
				currentTab = i;
				if (i == TAB_KEYPAD) {
					showAdBar();
				} else {
					adBar.clearAnimation();
					adBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the current ad (its first .jpg) while the keypad is empty; without one the bar stays
	 * hidden. Every display counts as a play in DownLoadFile.
	 */
	public static void showAdBar() {
		if (isHasText) {
			return;
		}
		String image = null;
		List<String> paths = DownLoadFile.getPlayAdsPath();
		if (paths != null) {
			for (String path : paths) {
				if (path.toLowerCase().endsWith("jpg")) {
					image = path;
					break;
				}
			}
		}
		if (image == null) {
			adBar.setVisibility(View.GONE);
		} else {
			adBar.setImageBitmap(BitmapFactory.decodeFile(image));
			adBar.setVisibility(View.VISIBLE);
			adBar.startAnimation(AnimationUtil.instanceAlphaShow());
		}
	}

	private void initDrawer() {
		findViewById(R.id.main_drawer_myaccount).setOnClickListener(this);
		findViewById(R.id.main_drawer_numbers).setOnClickListener(this);
		drawerCallMethod = findViewById(R.id.main_drawer_callmethod);
		drawerCallMethod.setOnClickListener(this);
		findViewById(R.id.main_drawer_rate).setOnClickListener(this);
		findViewById(R.id.main_drawer_referral).setOnClickListener(this);
		drawerUnits = findViewById(R.id.main_drawer_units);
		drawerUnits.setOnClickListener(this);
		findViewById(R.id.main_drawer_exchange).setOnClickListener(this);
		findViewById(R.id.main_drawer_evaluate).setOnClickListener(this);
		findViewById(R.id.main_drawer_attention).setOnClickListener(this);
		drawerRecharge = findViewById(R.id.main_drawer_recharge);
		drawerRecharge.setOnClickListener(this);
		findViewById(R.id.main_drawer_more).setOnClickListener(this);
	}

	/**
	 * Rows that depend on the account: call method only for VoIP accounts, the currency tool
	 * when switched on (default: whether the account supports it), top-up only for dealers.
	 */
	private void updateDrawer() {
		SharedPreferences prefs = Util.getSharedPreferences();
		drawerCallMethod.setVisibility(prefs.getString("account_function", "")
				.equals("voip") ? View.VISIBLE : View.GONE);
		drawerUnits.setVisibility(prefs.getBoolean("units_switch",
				prefs.getBoolean("support_unit_tool", false)) ? View.VISIBLE
				: View.GONE);
		drawerRecharge.setVisibility(prefs.getInt("isDealer", 0) == 1 ? View.VISIBLE
				: View.GONE);
	}

	private void updateBadges() {
		setBadge(messageBadge, dbAdapter.getUnreadSMSInfo());
		setBadge(voiceMailBadge, dbAdapter.getUnreadVoiceMailInfo());
	}

	private void setBadge(TextView badge, int count) {
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_drawer_myaccount:
			intent.setClass(this, MyAccount.class);
			break;
		case R.id.main_drawer_numbers:
			// The countries a number can still be bound in, as SettingActivity reads them.
			ArrayList<String> bindableCountry = new ArrayList<String>();
			String countries = Util.getSharedPreferences().getString(
					"bindable_country", "");
			if (!countries.equals("")) {
				for (String country : countries.split(",")) {
					bindableCountry.add(country);
				}
			}
			intent.setClass(this, VDIDNumberListActivity.class);
			intent.putExtra("from", "SettingActivity");
			intent.putStringArrayListExtra("bindable_country", bindableCountry);
			break;
		case R.id.main_drawer_callmethod:
			intent.setClass(this, FragmentCallmethodActivity.class);
			break;
		case R.id.main_drawer_rate:
			intent.setClass(this, RateQueryActivity.class);
			break;
		case R.id.main_drawer_referral:
			intent.setClass(this, ReferralActivity.class);
			break;
		case R.id.main_drawer_units:
			intent.setClass(this, UnitConversionActivity.class);
			break;
		case R.id.main_drawer_exchange:
			// Opened by the user, not after a code was applied at sign-up.
			intent.setClass(this, ExchangeCodeActivity.class);
			intent.putExtra("isgetcode", "0");
			intent.putExtra("usertype", Util.getSharedPreferences().getBoolean(
					"newUser", false) ? "new" : "old");
			break;
		case R.id.main_drawer_evaluate:
			intent.setClass(this, FragmentEvaluateActivity.class);
			break;
		case R.id.main_drawer_attention:
			intent.setClass(this, AttentionToUsActivity.class);
			break;
		case R.id.main_drawer_recharge:
			intent.setClass(this, RechargePassword.class);
			break;
		case R.id.main_drawer_more:
			intent.setClass(this, FragmentMoreActivity.class);
			break;
		default:
			return;
		}
		mDrawerLayout.closeDrawers();
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBadges();
		updateDrawer();
		// The keypad's voicemail key follows the account type and unheard count the login stored;
		// the login sends no voicemail_change broadcast for it.
		FragmentKeyboard.showVoiceMail();
		if (changeSipAccount && service != null) {
			try {
				service.askThreadedRestart();
				changeSipAccount = false;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Notifications open this screen: a missed call ("from"="push") shows the recent calls, a
	 * voicemail ("phone") the voicemail tab; a text ad (no extra) just brings it to the front.
	 */
	private void handleIntent(Intent intent) {
		if ("push".equals(intent.getStringExtra("from"))) {
			tabGroup.check(TAB_IDS[TAB_CALLLOG]);
		} else if (intent.hasExtra("phone")) {
			tabGroup.check(TAB_IDS[TAB_VOICEMAIL]);
		}
	}

	/**
	 * The keypad asks for RECORD_AUDIO and USE_SIP before a call; once both are granted the call
	 * goes on.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_CALL && grantResults.length == 2
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			((FragmentKeyboard) fragments[TAB_KEYPAD]).doNext();
		}
	}

	@Override
	protected void onDestroy() {
		Util.unregisterReceiver(this, refreshTab);
		Util.unregisterReceiver(this, voiceMailChange);
		unbindService(connection);
		super.onDestroy();
	}
}
