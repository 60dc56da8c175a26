package com.galrivio.softphone;

import static com.galrivio.softphone.JobSupport.idle;
import static com.galrivio.softphone.JobSupport.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.service.ListenerCallsService;
import com.galrivio.softphone.ui.CallLogInfoActivity;
import com.galrivio.softphone.ui.ContactUserInfoActivity;
import com.galrivio.softphone.ui.incall.InCallCardActivity;
import com.galrivio.softphone.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sipstub.SipStandIn;

/** Recent calls (FragmentCallLog), their details (CallLogInfoActivity) and the call-log watcher. */
public class RecentCallsJobsTest extends JobTest {

	private static final long ANSWERED = SipStandIn.RING_DELAY_MS + SipStandIn.ANSWER_DELAY_MS + 100;

	@Before
	public void phoneWithContactsApp() {
		DeviceProviders.install();
	}

	@Test
	public void callsMadeAndTakenAreListedNewestFirstAndATapCallsBack() {
		DeviceProviders.addContact("Adam Brown", "+14155550188");
		MainTabActivity main = signedIn();
		callOut(main, "+14155550188");
		callIn("+13105550100", true);
		ListView list = recents(main, 2);
		assertEquals("[+13105550100 +13105550100 in, Adam Brown Mobile out]", rows(list).toString());

		SystemClock.sleep(1100);
		list.performItemClick(null, 0, 0);
		Intent call = JobSupport.waitForStarted(InCallCardActivity.class);
		assertEquals("+13105550100", call.getStringExtra("phonenumber"));
	}

	@Test
	public void detailsShowEveryCallWithThatNumberAndLeadToTheContact() {
		long adam = DeviceProviders.addContact("Adam Brown", "+14155550188");
		MainTabActivity main = signedIn();
		callOut(main, "+14155550188");
		callIn("+13105550100", false);
		callIn("+14155550188", false);
		ListView list = recents(main, 3);
		assertEquals("[Adam Brown Mobile missed, +13105550100 +13105550100 missed, Adam Brown Mobile out]",
				rows(list).toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit_view).performClick();
		CallLogInfoActivity info = JobSupport.open(CallLogInfoActivity.class,
				JobSupport.waitForStarted(CallLogInfoActivity.class));
		assertEquals("Adam Brown", ((TextView) info.findViewById(R.id.ui_callloginfo_name)).getText().toString());
		assertEquals("+14155550188", ((TextView) info.findViewById(R.id.ui_callloginfo_number)).getText().toString());
		assertEquals(2, ((ListView) info.findViewById(R.id.ui_callloginfo_list)).getAdapter().getCount());
		info.findViewById(R.id.ui_callloginfo_contact).performClick();
		Intent contact = JobSupport.waitForStarted(ContactUserInfoActivity.class);
		assertEquals(String.valueOf(adam), contact.getStringExtra("contact"));
	}

	@Test
	public void theWatcherCopiesThePhonesCallsAndDeletingOneRemovesItFromThePhoneToo() {
		MainTabActivity main = signedIn();
		startWatcher();
		ListView list = recents(main, 0);
		DeviceProviders.addCall("2125550188", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 42);
		DeviceProviders.addCall("3105550100", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 60000, 7);
		JobSupport.waitFor("the phone's calls", () -> list.getAdapter().getCount() == 2);
		assertEquals("[2125550188 2125550188 in, 3105550100 3105550100 out]", rows(list).toString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
		idle(100);
		assertEquals("[3105550100 3105550100 out]", rows(list).toString());
		try (Cursor phone = JobSupport.app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
				null)) {
			assertEquals(1, phone.getCount());
		}
		// the watcher let that one change pass without re-reading the phone's log
		assertTrue(ListenerCallsService.isChangeCallLog);
	}

	@Test
	public void aCallEarlyYesterdayIsDatedYesterday() {
		MainTabActivity main = signedIn();
		startWatcher();
		ListView list = recents(main, 0);
		Calendar early = Calendar.getInstance();
		early.add(Calendar.DAY_OF_MONTH, -1);
		early.set(Calendar.HOUR_OF_DAY, 0);
		early.set(Calendar.MINUTE, 5);
		DeviceProviders.addCall("2125550188", CallLog.Calls.INCOMING_TYPE, early.getTimeInMillis(), 42);
		JobSupport.waitFor("the phone's call", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(main.getString(R.string.yesterday),
				((TextView) row.findViewById(R.id.time_textview)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** The main screen started the watcher; Robolectric runs a started service only when asked. */
	static void startWatcher() {
		Intent started;
		do {
			started = shadowOf(JobSupport.app()).getNextStartedService();
		} while (!ListenerCallsService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildService(ListenerCallsService.class, started).create().startCommand(0, 1);
	}

	static MainTabActivity signedIn() {
		MainTabActivity main = ContactJobsTest.signedIn();
		JobSupport.waitFor("the SIP service", () -> MainTabActivity.service != null);
		idle(500);
		return main;
	}

	/** Dials the number on the keypad; the far side answers and hangs up. */
	static void callOut(MainTabActivity main, String number) {
		int[] digits = { R.id.imageButton11, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
				R.id.imageButton4, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8,
				R.id.imageButton9 };
		main.findViewById(R.id.main_tab_keypad).performClick();
		main.findViewById(R.id.imageButton12).performLongClick();
		for (char c : number.toCharArray()) {
			main.findViewById(c == '+' ? R.id.imageButton10 : digits[c - '0']).performClick();
		}
		idle(1100);
		main.findViewById(R.id.call_imageButton).performClick();
		JobSupport.open(InCallCardActivity.class, JobSupport.waitForStarted(InCallCardActivity.class));
		idle(ANSWERED);
		assertTrue(SipStandIn.hangupFromFarSide(lastCall().getCallId()));
		idle(100);
	}

	/** A user of the service calls from that phone; answered (or not) and hung up by the caller. */
	static void callIn(String from, boolean answer) {
		String me = Util.getSharedPreferences().getString("username", "");
		assertTrue(SipStandIn.ringIncomingCall(me, from, "899799999") >= 0);
		InCallCardActivity call = JobSupport.open(InCallCardActivity.class,
				JobSupport.waitForStarted(InCallCardActivity.class));
		if (answer) {
			call.findViewById(R.id.anwer_call_incomming).performClick();
			idle(2000);
		}
		assertTrue(SipStandIn.hangupFromFarSide(lastCall().getCallId()));
		idle(100);
	}

	/** Taps the recents tab and waits for that many rows. */
	static ListView recents(MainTabActivity main, int count) {
		main.findViewById(R.id.main_tab_calllog).performClick();
		ListView list = main.findViewById(R.id.calllogs_listView);
		JobSupport.waitFor(count + " recent calls",
				() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Name, number (or label) and direction of each row, as shown. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			int type = ((CallLogBean) list.getAdapter().getItem(i)).getCallLogCallsType();
			rows.add(((TextView) row.findViewById(R.id.name_textview)).getText() + " "
					+ ((TextView) row.findViewById(R.id.number_textView)).getText() + " "
					+ (type == CallLog.Calls.INCOMING_TYPE ? "in"
							: type == CallLog.Calls.MISSED_TYPE ? "missed" : "out"));
		}
		return rows;
	}
}
