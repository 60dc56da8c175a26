package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.fragment.FragmentDebugActivity;
import com.galrivio.softphone.fragment.FragmentMoreActivity;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.CallLogsInfo;
import com.galrivio.softphone.ui.SipLogActivity;
import com.galrivio.softphone.ui.incall.InCallCardActivity;
import com.galrivio.softphone.ui.sqliteFileToAPK;
import com.galrivio.softphone.util.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import sipstub.SipStandIn;

/**
 * The debug screen of testers (user level 3 and up): codec and SIP server switches, the SIP log, the
 * update check; and the time-zone data the app installs at its start.
 */
public class DebugJobsTest extends JobTest {

	private static File sipLog() {
		return new File(JobSupport.app().getExternalFilesDir(null), "SoftPhone/logs/siplogs.txt");
	}

	private static String read(File file) {
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A tester signs in and opens More, then Debug. */
	private static FragmentDebugActivity openDebug(MainTabActivity main) {
		FragmentMoreActivity more = ToolJobsTest.tap(main.findViewById(R.id.main_drawer_more), FragmentMoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(R.id.debug).getVisibility());
		return ToolJobsTest.tap(more.findViewById(R.id.debug), FragmentDebugActivity.class);
	}

	@Test
	public void testerSwitchesTheCodecThenReadsClearsAndUploadsTheSipLog() {
		StubServer.openAccount("1", "2125550123");
		StubServer.setUserLevel("1", "2125550123", 3);
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		JobSupport.waitFor("the SIP service", () -> MainTabActivity.service != null);
		FragmentDebugActivity debug = openDebug(main);

		debug.findViewById(R.id.codec_switch).performClick();
		assertTrue(Util.getSharedPreferences_sim().getBoolean("codec_switch", false));
		JobSupport.waitFor("the SIP stack to restart with iLBC",
				() -> read(sipLog()).contains("Stack started, codecs [iLBC/8000/1]"));

		shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		SipLogActivity logView = ToolJobsTest.tap(debug.findViewById(R.id.sip_log), SipLogActivity.class);
		TextView shown = logView.findViewById(R.id.siplog_content);
		JobSupport.waitFor("the log", () -> shown.getText().toString().contains("Stack started"));
		long size = sipLog().length();

		logView.findViewById(R.id.siplog_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		JobSupport.waitFor("the upload", () -> logView.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
		String mail = StubServer.outbox().get(StubServer.outbox().size() - 1);
		assertTrue(mail, mail.contains("subject siplog from account 700001, attachment siplogs.txt (" + size + " bytes)"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logView.findViewById(R.id.siplog_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(sipLog().exists());
		assertEquals("", shown.getText().toString());
	}

	@Test
	public void callLogsInfoShowsTheSipLogOfACall() {
		StubServer.openAccount("1", "2125550123");
		StubServer.setUserLevel("1", "2125550123", 3);
		shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ConnectivityManager cm = (ConnectivityManager) JobSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		JobSupport.waitFor("the SIP service", () -> MainTabActivity.service != null);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		// a call to +1 415 555 0188 from the keypad, answered, then hung up
		int[] digits = { R.id.imageButton11, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
				R.id.imageButton4, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8,
				R.id.imageButton9 };
		for (char c : "+14155550188".toCharArray()) {
			main.findViewById(c == '+' ? R.id.imageButton10 : digits[c - '0']).performClick();
		}
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		main.findViewById(R.id.call_imageButton).performClick();
		InCallCardActivity call = JobSupport.open(InCallCardActivity.class,
				JobSupport.waitForStarted(InCallCardActivity.class));
		ShadowLooper.idleMainLooper(SipStandIn.RING_DELAY_MS + SipStandIn.ANSWER_DELAY_MS + 100, TimeUnit.MILLISECONDS);
		call.findViewById(R.id.endButton).performClick();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

		CallLogsInfo calls = ToolJobsTest.tap(openDebug(main).findViewById(R.id.calllogs_info), CallLogsInfo.class);
		ListView list = calls.findViewById(R.id.ui_calllogsinfo_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		SipLogActivity log = JobSupport.open(SipLogActivity.class, JobSupport.waitForStarted(SipLogActivity.class));
		TextView shown = log.findViewById(R.id.siplog_content);
		JobSupport.waitFor("the call's log", () -> shown.getText().toString().contains("--> INVITE sip:14155550188@"));
	}

	@Test
	public void sipServerSwitchRebuildsTheAccountAndTheStackRegistersThere() {
		StubServer.openAccount("1", "2125550123");
		StubServer.setUserLevel("1", "2125550123", 3);
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		JobSupport.waitFor("the SIP service", () -> MainTabActivity.service != null);
		FragmentDebugActivity debug = openDebug(main);

		debug.findViewById(R.id.sip_server).performClick();
		debug.findViewById(R.id.sip_server).performClick();
		assertEquals("中国香港服务器", ((TextView) debug.findViewById(R.id.sip_server_name)).getText().toString());
		assertEquals("OSE7.VOICEAPP.EXAMPLE", Util.getSharedPreferences().getString("host", ""));
		String registrar = DBAdapter.getInstance(JobSupport.app()).getListAccounts(true).get(0).reg_uri;
		assertTrue(registrar, registrar.contains("OSE7.VOICEAPP.EXAMPLE"));

		debug.finish();
		new Instrumentation().callActivityOnResume(main); // back on the main screen
		JobSupport.waitFor("a REGISTER to the new server",
				() -> read(sipLog()).contains("--> REGISTER sip:OSE7.VOICEAPP.EXAMPLE"));
	}

	@Test
	public void debugScreenOffersANewerBuildOnlyAndOnlyToTesters() throws Exception {
		MainTabActivity user = JobSupport.signIn("1", "US", "2125550123");
		FragmentMoreActivity more = ToolJobsTest.tap(user.findViewById(R.id.main_drawer_more), FragmentMoreActivity.class);
		assertEquals(View.GONE, more.findViewById(R.id.debug).getVisibility());

		StubServer.setUserLevel("1", "2125550123", 3);
		MainTabActivity tester = JobSupport.signIn("1", "US", "2125550123");
		FragmentDebugActivity debug = openDebug(tester);
		JobSupport.waitFor("the answer", () -> debug.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
		debug.finish();

		StubServer.publishAppVersion(2);
		FragmentDebugActivity newer = openDebug(tester);
		JobSupport.waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_message) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(debug.getString(R.string.update_app_message),
				((TextView) offer.findViewById(R.id.ui_bbdialog_message)).getText().toString());
		offer.findViewById(R.id.ui_bbdialog_positive).performClick();
		assertFalse(offer.isShowing());
		Intent[] install = new Intent[1];
		JobSupport.waitFor("the install", () -> (install[0] = shadowOf(newer).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		// the package stays in the app's own folder; the installer may read it through the app
		assertEquals("content://com.galrivio.softphone.update/update/Mercury.apk", install[0].getData().toString());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		try (ZipFile zip = new ZipFile(new File(newer.getFilesDir(), "update/Mercury.apk"))) {
			assertEquals("versionCode=2", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(),
					StandardCharsets.UTF_8));
		}
		View progress = shadowOf((NotificationManager) newer.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0).contentView.apply(newer, null);
		assertEquals("下载100%", ((TextView) progress.findViewById(R.id.notification_tv)).getText().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.notification_pb)).getProgress());
	}

	@Test
	public void appStartInstallsTheTimeZoneDatabase() {
		// the bundled file (res/raw/timezone, user_version 4) in the app's databases directory; the path is
		// the one the app worked out at its first start in this process
		assertEquals(Integer.valueOf(4), sqliteFileToAPK.checkDataBaseFile(sqliteFileToAPK.dbName));
	}
}
