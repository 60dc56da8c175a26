package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.mvp.presenter.VoiceMailPresenter;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.MessageDetailsActivity;
import com.galrivio.softphone.ui.PushActivity;
import com.galrivio.softphone.util.Util;
import com.getui.push.PushDemoReceiver;
import com.google.fcm.MyFirebaseMessagingService;
import com.igexin.sdk.PushManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

/**
 * Issue 13, push: the client id reaches the server, and each kind of push, through each way the
 * app gets pushes (the push SDK's service, its broadcast, Firebase), gives its notification, fetches
 * what it names and opens the right screen.
 */
public class PushJobsTest extends JobTest {

	private static final String CC = "1";
	private static final String PHONE = "2125550123";


	/** The notification shown under that id (0 ads, 1 missed calls, 2 text ads, 3 messages, 4 voicemail), or null. */
	private static Notification notification(int id) {
		return shadowOf((NotificationManager) JobSupport.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
	}

	private static Intent opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static int checkedTab(MainTabActivity main) {
		return ((RadioGroup) main.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId();
	}

	@Test
	public void smsPushesFetchTheInboxNotifyAndOpenTheThreadAndReportAFailedSend() {
		String china = MessageJobsTest.chinaNumber();
		MainTabActivity main = MessageJobsTest.signIn();
		JobSupport.waitFor("the push client id at the server", () -> {
			String clientId = Util.getSharedPreferences_sim().getString("clientId", "");
			return !clientId.isEmpty() && clientId.equals(StubServer.deviceToken(CC, PHONE));
		});
		DBAdapter db = DBAdapter.getInstance(JobSupport.app());
		// a push out of step with what the app has: it fetches the inbox
		String first = StubServer.receiveSms("86", china, "86", MessageJobsTest.FRIEND, "hello");
		PushManager.getInstance().deliverPushMessage(payload("sms_receive", first));
		JobSupport.waitFor("the fetched SMS", () -> db.selectBySMSId(first) != null);
		// the next one in step, while the user is in another app: stored and notified
		leave(main);
		String second = StubServer.receiveSms("86", china, "86", MessageJobsTest.FRIEND, "at eight");
		PushManager.getInstance().deliverPushMessage(payload("sms_receive", second));
		JobSupport.waitFor("the notification", () -> notification(3) != null);
		assertNotNull(db.selectBySMSId(second));
		Intent open = opens(notification(3));
		assertEquals(MessageDetailsActivity.class.getName(), open.getComponent().getClassName());
		MessageDetailsActivity details = JobSupport.open(MessageDetailsActivity.class, open);
		RecyclerView thread = details.findViewById(R.id.lv_message);
		assertEquals(2, thread.getAdapter().getItemCount());
		StubServer.fund(CC, PHONE, 1);
		((EditText) details.findViewById(R.id.edit_msg)).setText("ok");
		details.findViewById(R.id.message_send).performClick();
		String appSmsId = db.selectLastSMSInfoByNumber("86", MessageJobsTest.FRIEND).getSmsId();
		JobSupport.waitFor("the reply sent", () -> DBAdapter.smsStuts.发送成功.toString().equals(
				db.selectBySMSId(appSmsId).getStatus()));
		// the server reports later that it did not arrive
		PushManager.getInstance().deliverPushMessage(("{\"alert\":\"ok\",\"notif_url\":\"+86" + MessageJobsTest.FRIEND
				+ "\",\"notif_type\":\"sms_send_failed\",\"notif_id\":\"" + appSmsId + "\"}").getBytes(StandardCharsets.UTF_8));
		JobSupport.waitFor("the reply marked failed", () -> DBAdapter.smsStuts.发送失败.toString().equals(
				db.selectBySMSId(appSmsId).getStatus()));
		assertEquals(View.VISIBLE, MessageJobsTest.row(thread, 2).itemView
				.findViewById(R.id.iv_fail_resend).getVisibility());
	}

	@Test
	public void voiceMailAndAdvertisementPushesThroughTheBroadcast() {
		StubServer.openAccount(CC, PHONE);
		StubServer.registerImsi(CC, PHONE, "310260123456789");
		MainTabActivity main = MessageJobsTest.signIn();
		VoiceMailPresenter voiceMails = new VoiceMailPresenter();
		int first = StubServer.leaveVoiceMail(CC, PHONE, CC, "3105550100", 5);
		broadcast(payload("voicemail", String.valueOf(first)));
		JobSupport.waitFor("the fetched voicemail", () -> voiceMails.selectBySMSId(String.valueOf(first)) != null);
		leave(main);
		int second = StubServer.leaveVoiceMail(CC, PHONE, CC, "3105550100", 7);
		broadcast(payload("voicemail", String.valueOf(second)));
		assertNotNull(voiceMails.selectBySMSId(String.valueOf(second)));
		// a text ad shown beside it opens the main screen without the voicemail's extras
		broadcast("{\"alert\":\"Free minutes\",\"notif_url\":\"\",\"notif_type\":\"textads\"}"
				.getBytes(StandardCharsets.UTF_8));
		assertNull(opens(notification(2)).getStringExtra("phone"));
		MainTabActivity shown = JobSupport.open(MainTabActivity.class, opens(notification(4)));
		assertEquals(R.id.main_tab_voicemail, checkedTab(shown));
		broadcast(("{\"alert\":\"Cheaper calls to Korea\",\"notif_url\":\"https://www.example/offer\","
				+ "\"notif_type\":\"advertisement\"}").getBytes(StandardCharsets.UTF_8));
		Intent ad = opens(notification(0));
		assertEquals(PushActivity.class.getName(), ad.getComponent().getClassName());
		PushActivity page = JobSupport.open(PushActivity.class, ad);
		assertEquals("https://www.example/offer", shadowOf((WebView) page.findViewById(R.id.wb1)).getLastLoadedUrl());
	}

	@Test
	public void missedCallAndTextAdPushesThroughFirebase() {
		StubServer.openAccount(CC, PHONE);
		DeviceProviders.install();
		DeviceProviders.addContact("Hana Sato", "+1 310-555-0100");
		ContactJobsTest.contactsTab(MessageJobsTest.signIn(), 1);
		firebase("missed_call", "Missed call from ", "+13105550100");
		Notification missed = notification(1);
		assertEquals("Missed call from Hana Sato", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Cursor calls = DBAdapter.getInstance(JobSupport.app()).getAllCallLogs();
		assertEquals(1, calls.getCount());
		calls.close();
		MainTabActivity shown = JobSupport.open(MainTabActivity.class, opens(missed));
		assertEquals(R.id.main_tab_calllog, checkedTab(shown));
		firebase("textads", "Free minutes this weekend", "");
		assertEquals(MainTabActivity.class.getName(), opens(notification(2)).getComponent().getClassName());
	}

	/** The user goes to another app (the app's screens tell the push code not to notify while in front). */
	private static void leave(Activity activity) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
	}

	private static byte[] payload(String type, String id) {
		return StubServer.pushPayload(type, id).getBytes(StandardCharsets.UTF_8);
	}

	/** The push SDK's broadcast of a message, as PushDemoReceiver gets it. */
	private static void broadcast(byte[] payload) {
		Intent intent = new Intent("com.igexin.sdk.action." + JobSupport.app().getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", "task");
		intent.putExtra("messageid", "message");
		new PushDemoReceiver().onReceive(JobSupport.app(), intent);
		JobSupport.waitFor("the push handled", () -> true);
	}

	/** A Firebase data message, as Firebase hands it to the app's service. */
	private static void firebase(String type, String alert, String url) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
		intent.putExtra("from", "push");
		intent.putExtra("notif_type", type);
		intent.putExtra("alert", alert);
		intent.putExtra("notif_url", url);
		Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
	}
}
