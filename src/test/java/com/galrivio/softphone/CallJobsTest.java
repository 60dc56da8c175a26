package com.galrivio.softphone;

import static com.galrivio.softphone.JobSupport.idle;
import static com.galrivio.softphone.JobSupport.calls;
import static com.galrivio.softphone.JobSupport.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.fragment.FragmentCallmethodActivity;
import com.galrivio.softphone.fragment.FragmentMoreActivity;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.CaCityConfirmActivity;
import com.galrivio.softphone.ui.CountryConfirmActivity;
import com.galrivio.softphone.ui.NumberConfirmActivity;
import com.galrivio.softphone.ui.RateQueryActivity;
import com.galrivio.softphone.ui.incall.InCallCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sipstub.SipStandIn;

/** Issue 11, dialing: the keypad in each call method, the call method screen, confirm screens, rate query. */
public class CallJobsTest extends JobTest {

	@Test
	public void keypadCallGoesOutOverVoipAndIsAnswered() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		dial(main, "+14155550188");
		InCallCardActivity call = inCallScreen();
		assertEquals("+1 (415) 555-0188", text(call, R.id.contact_name_display_name));
		assertEquals(call.getString(R.string.call_state_calling), text(call, R.id.call_status_text));
		assertTrue(lastCall().getRemoteContact().startsWith("<sip:14155550188@"));
		idle(SipStandIn.RING_DELAY_MS + SipStandIn.ANSWER_DELAY_MS + 100);
		assertEquals(SipCallSession.InvState.CONFIRMED, lastCall().getCallState());
		assertEquals(View.GONE, call.findViewById(R.id.call_status_text).getVisibility());
		assertEquals(View.VISIBLE, call.findViewById(R.id.elapsedTime).getVisibility());
	}

	@Test
	public void accessNumberCallIsConfirmedThenDialledAndDontAskAgainSkipsTheConfirmation() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		chooseCallMethod(main, R.id.call_telecome);
		NumberConfirmActivity confirm = confirmScreen(main, "+14155550188");
		String access = confirm.getIntent().getStringExtra("speedDial");
		assertEquals(confirm.getString(R.string.callmode_flag_airtime), text(confirm, R.id.callmode_flag_name));
		assertTrue(text(confirm, R.id.access_number).contains(access));
		confirm.findViewById(R.id.layout_isgoconfirmact).performClick();
		confirm.findViewById(R.id.confirm_callbtn).performClick();
		assertEquals("tel:" + access, phoneDialerCall());
		assertTrue(confirm.isFinishing());
		assertEquals("+14155550188 2", lastLogRow("number", "call_type"));
		// the second call to the number goes straight to the phone's dialer
		dial(main, "+14155550188");
		assertEquals("tel:" + access, phoneDialerCall());
		// the skip switch of the "more" screen shows the same choice; switched off, the screen asks again
		main.findViewById(R.id.main_drawer_more).performClick();
		FragmentMoreActivity more = JobSupport.open(FragmentMoreActivity.class,
				JobSupport.waitForStarted(FragmentMoreActivity.class));
		com.galrivio.softphone.view.MySlipSwitch skip = more.findViewById(R.id.numberconfirm_isgoswitch);
		assertTrue(skip.getSwitchState());
		skip.performClick();
		dial(main, "+14155550188");
		assertEquals(access, JobSupport.waitForStarted(NumberConfirmActivity.class).getStringExtra("speedDial"));
	}

	@Test
	public void callbackMethodBindsACallbackAccessNumber() {
		MainTabActivity main = signedIn("65", "SG", "91234567");
		chooseCallMethod(main, R.id.call_back);
		NumberConfirmActivity confirm = confirmScreen(main, "+14155550188");
		String access = confirm.getIntent().getStringExtra("speedDial");
		assertTrue(access.startsWith("3158"));
		assertEquals(confirm.getString(R.string.callmode_flag_callback), text(confirm, R.id.callmode_flag_name));
		assertEquals(confirm.getString(R.string.confirm_flag_callbackcontent, access), text(confirm, R.id.access_number));
		confirm.findViewById(R.id.confirm_callbtn).performClick();
		assertEquals("tel:" + access, phoneDialerCall());
	}

	@Test
	public void mixedMethodTakesAnAccessNumberOnMobileDataUntilDataCallsAreSwitchedOn() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		network(false);
		FragmentCallmethodActivity method = chooseCallMethod(main, R.id.call_voip_speedail);
		assertEquals(View.VISIBLE, method.findViewById(R.id.call_voip_speedail_arrow).getVisibility());
		assertEquals(View.GONE, method.findViewById(R.id.call_internet_arrow).getVisibility());
		assertEquals(R.drawable.callbymixed,
				shadowOf(main.findViewById(R.id.call_imageButton).getBackground()).getCreatedFromResId());
		dial(main, "+14155550188");
		assertEquals("SpeedDial_canCall", JobSupport.waitForStarted(NumberConfirmActivity.class).getStringExtra("callType"));
		assertEquals(0, calls().length);
		// data calls on: the same number now goes out over VoIP
		method = callMethodScreen(main);
		method.findViewById(R.id.main_myslipswitch).performClick();
		assertEquals(method.getString(R.string.msg_network_3g_on), lastToast());
		method.findViewById(R.id.back).performClick();
		dial(main, "+14155550188");
		JobSupport.waitForStarted(InCallCardActivity.class);
		assertTrue(lastCall().getRemoteContact().startsWith("<sip:14155550188@"));
	}

	@Test
	public void blockedAccountGetsTheBlockDialogInsteadOfACall() {
		StubServer.openAccount("1", "2125550123");
		assertTrue(StubServer.blockAccount("1", "2125550123"));
		MainTabActivity main = signedIn("1", "US", "2125550123");
		dial(main, "+14155550188");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.block_dialog_title), text(dialog.findViewById(R.id.ui_bbdialog_title)));
		idle(SipStandIn.RING_DELAY_MS);
		assertEquals(0, calls().length);
	}

	@Test
	public void emergencyNumberGoesToThePhoneDialer() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		dial(main, "911");
		assertEquals("tel:911", phoneDialerCall());
		assertEquals(0, calls().length);
	}

	@Test
	public void numberTooShortIsRefused() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		dial(main, "12");
		assertEquals(main.getString(R.string.call_number_error), lastToast());
		assertEquals(0, calls().length);
	}

	@Test
	public void pastedNumberIsCleanedIntoTheKeypad() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("note", "Tel: +44 (20) 7123-4567"));
		main.findViewById(R.id.call_textView).performLongClick();
		shadowOf(JobSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.contact_option1)
				.performClick();
		assertEquals("+442071234567", text(main, R.id.call_textView));
	}

	@Test
	public void voicemailKeyCallsTheVoicemailNumber() {
		StubServer.openAccount("1", "2125550123");
		StubServer.registerImsi("1", "2125550123", "310260000000123");
		MainTabActivity main = signedIn("1", "US", "2125550123");
		View key = main.findViewById(R.id.tool_entrance);
		assertEquals(View.VISIBLE, key.getVisibility());
		idle(1100);
		key.performClick();
		Intent call = JobSupport.waitForStarted(InCallCardActivity.class);
		assertEquals("+15550190001", call.getStringExtra("phonenumber"));
		assertTrue(lastCall().getRemoteContact().startsWith("<sip:15550190001@"));
	}

	@Test
	public void unrecognisedNumberIsCorrectedWithItsCountryOnTheConfirmScreenThenCalled() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		NumberConfirmActivity confirm = confirmScreen(main, "207123456");
		assertEquals("+1 United States", text(confirm, R.id.confirm_country_name).trim());
		assertEquals("207123456", text(confirm, R.id.confirm_callnumber));
		((TextView) confirm.findViewById(R.id.confirm_callnumber)).setText("2071234567");
		confirm.findViewById(R.id.confirm_country).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
		CountryConfirmActivity countries = JobSupport.open(CountryConfirmActivity.class, pick.intent);
		ListView list = countries.findViewById(R.id.codeListView);
		JobSupport.waitFor("the countries", () -> list.getAdapter() != null);
		((TextView) countries.findViewById(R.id.searchEdit)).setText("United Kingdom");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(countries.isFinishing());
		shadowOf(confirm).receiveResult(pick.intent, shadowOf(countries).getResultCode(),
				shadowOf(countries).getResultIntent());
		assertEquals("+44 United Kingdom", text(confirm, R.id.confirm_country_name).trim());
		confirm.findViewById(R.id.confirm_callbtn).performClick();
		JobSupport.waitForStarted(InCallCardActivity.class);
		assertTrue(lastCall().getRemoteContact().startsWith("<sip:011442071234567@"));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void confirmScreenNamesACountryOutsideTheRuleDataFromTheCountryList() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		chooseCallMethod(main, R.id.call_telecome);
		NumberConfirmActivity confirm = confirmScreen(main, "+81312345678");
		assertEquals("+81 Japan", text(confirm, R.id.confirm_country_name).trim());
	}

	@Test
	public void canadianAccessCallAsksTheCityAndBindsAnAccessNumberForIt() {
		MainTabActivity main = signedIn("1", "CA", "4165550123");
		chooseCallMethod(main, R.id.call_telecome);
		dial(main, "+16135550188");
		ActivityController<NumberConfirmActivity> screen = Robolectric.buildActivity(NumberConfirmActivity.class,
				JobSupport.waitForStarted(NumberConfirmActivity.class)).setup();
		NumberConfirmActivity confirm = screen.pause().get();
		CaCityConfirmActivity cities = JobSupport.open(CaCityConfirmActivity.class,
				JobSupport.waitForStarted(CaCityConfirmActivity.class));
		ListView list = cities.findViewById(R.id.lv_country);
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		assertTrue(cities.isFinishing());
		screen.resume();
		assertEquals("Ottawa", text(confirm, R.id.confirm_cacity_name));
		confirm.findViewById(R.id.confirm_callbtn).performClick();
		String dialled = phoneDialerCall();
		assertTrue(dialled, dialled.startsWith("tel:5550190"));
	}

	@Test
	public void rateQueryShowsTheRateThenCallsTheNumber() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		main.findViewById(R.id.main_drawer_rate).performClick();
		RateQueryActivity rate = JobSupport.open(RateQueryActivity.class,
				JobSupport.waitForStarted(RateQueryActivity.class));
		((TextView) rate.findViewById(R.id.rate_query_number)).setText("+442071234567");
		rate.findViewById(R.id.rate_query_button).performClick();
		JobSupport.waitFor("the rate", () -> text(rate, R.id.rate_query_country).contains("$"));
		assertEquals("United Kingdom  $ 0.020", text(rate, R.id.rate_query_country));
		assertEquals(rate.getString(R.string.rate_query_call), text(rate, R.id.rate_query_button));
		rate.findViewById(R.id.rate_query_button).performClick();
		JobSupport.waitForStarted(InCallCardActivity.class);
		assertTrue(lastCall().getRemoteContact().startsWith("<sip:011442071234567@"));
	}

	// ------------------------------------------------------------------ shared with InCallJobsTest

	/** A user signed in on Wi-Fi, with the call permissions granted and the SIP account registered. */
	static MainTabActivity signedIn(String cc, String nation, String number) {
		shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP);
		network(true);
		MainTabActivity main = JobSupport.signIn(cc, nation, number);
		JobSupport.waitFor("the SIP service", () -> MainTabActivity.service != null);
		idle(500);
		return main;
	}

	/** The phone's active network: Wi-Fi, or the mobile network Robolectric starts with. */
	static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) JobSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Dials the number and opens the confirm screen it starts. */
	static NumberConfirmActivity confirmScreen(MainTabActivity main, String number) {
		dial(main, number);
		return JobSupport.open(NumberConfirmActivity.class, JobSupport.waitForStarted(NumberConfirmActivity.class));
	}

	/** Types the number on the keypad and, a second later (the button refuses quicker taps), taps call. */
	static void dial(MainTabActivity main, String number) {
		int[] digits = { R.id.imageButton11, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
				R.id.imageButton4, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8,
				R.id.imageButton9 };
		main.findViewById(R.id.imageButton12).performLongClick();
		for (char c : number.toCharArray()) {
			main.findViewById(c == '+' ? R.id.imageButton10 : digits[c - '0']).performClick();
		}
		idle(1100);
		main.findViewById(R.id.call_imageButton).performClick();
	}

	/** Drawer, call method. */
	static FragmentCallmethodActivity callMethodScreen(MainTabActivity main) {
		main.findViewById(R.id.main_drawer_callmethod).performClick();
		return JobSupport.open(FragmentCallmethodActivity.class,
				JobSupport.waitForStarted(FragmentCallmethodActivity.class));
	}

	/** Drawer, call method, the row; then back to the keypad. */
	static FragmentCallmethodActivity chooseCallMethod(MainTabActivity main, int row) {
		FragmentCallmethodActivity method = callMethodScreen(main);
		method.findViewById(row).performClick();
		method.findViewById(R.id.back).performClick();
		return method;
	}

	static InCallCardActivity inCallScreen() {
		return JobSupport.open(InCallCardActivity.class, JobSupport.waitForStarted(InCallCardActivity.class));
	}

	/** The number the app handed to the phone's own dialer (ACTION_CALL). */
	static String phoneDialerCall() {
		final String[] dialled = new String[1];
		JobSupport.waitFor("a call through the phone's dialer", () -> {
			Intent next;
			while ((next = shadowOf(JobSupport.app()).getNextStartedActivity()) != null) {
				if (Intent.ACTION_CALL.equals(next.getAction())) {
					dialled[0] = next.getDataString();
					return true;
				}
			}
			return false;
		});
		return dialled[0];
	}

	/** The given columns of the newest row of recent calls, space separated. */
	static String lastLogRow(String... columns) {
		try (Cursor c = DBAdapter.getInstance(JobSupport.app()).getAllCallLogs()) {
			if (!c.moveToFirst()) {
				return null;
			}
			StringBuilder row = new StringBuilder();
			for (String column : columns) {
				row.append(row.length() > 0 ? " " : "").append(c.getString(c.getColumnIndexOrThrow(column)));
			}
			return row.toString();
		}
	}

	static String lastToast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
