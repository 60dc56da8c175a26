package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.VDIDNumberListActivity;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.view.MySlipSwitch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** Issue 13, voicemail: the list, download, playback, read mark, delete, and voicemail on/off. */
public class VoiceMailJobsTest extends JobTest {

	private static final String CC = "1";
	private static final String PHONE = "2125550123";
	private static final String CALLER = "3105550100";



	/** A user whose SIM the server knows (voicemail needs it) and a voicemail of that many seconds. */
	private static int voiceMailFor(int seconds) {
		StubServer.openAccount(CC, PHONE);
		StubServer.registerImsi(CC, PHONE, "310260123456789");
		return StubServer.leaveVoiceMail(CC, PHONE, CC, CALLER, seconds);
	}

	@Test
	public void voiceMailIsListedDownloadedPlayedAndMarkedRead() {
		int id = voiceMailFor(4);
		MainTabActivity main = MessageJobsTest.signIn();
		View page = MessageJobsTest.tab(main, "voicemail", R.id.main_tab_voicemail);
		RecyclerView list = page.findViewById(R.id.recycler_message);
		JobSupport.waitFor("the voicemail", () -> list.getAdapter().getItemCount() == 1);
		assertEquals("1", ((TextView) main.findViewById(R.id.main_tab_voicemail_badge)).getText().toString());
		// the phone's decoder: the audio the server sends lasts as long as the message
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		RecyclerView.ViewHolder row = MessageJobsTest.row(list, 0);
		row.itemView.performClick();
		ImageView status = row.itemView.findViewById(R.id.player_status);
		JobSupport.waitFor("playing", () -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.icon_voicemail_stop);
		assertEquals("0:04", ((TextView) row.itemView.findViewById(R.id.ui_voicemail_duration)).getText().toString());
		assertTrue(new File(Config.VoiceMailPath, id + ".mp3").length() > 0);
		assertEquals(Collections.singletonList(id + " from +1 " + CALLER + " read"), StubServer.voiceMails(CC, PHONE));
		assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.ui_voicemail_unread).getVisibility());
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		assertFalse(audio.isSpeakerphoneOn());
		row.itemView.findViewById(R.id.speaker_mode).performClick();
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void selectedVoiceMailIsDeletedOnTheServerAndHere() {
		voiceMailFor(3);
		StubServer.leaveVoiceMail(CC, PHONE, "86", "13912345678", 8);
		MainTabActivity main = MessageJobsTest.signIn();
		View page = MessageJobsTest.tab(main, "voicemail", R.id.main_tab_voicemail);
		RecyclerView list = page.findViewById(R.id.recycler_message);
		JobSupport.waitFor("the voicemails", () -> list.getAdapter().getItemCount() == 2);
		RecyclerView.ViewHolder row = MessageJobsTest.row(list, 0);
		String deleted = ((TextView) row.itemView.findViewById(R.id.ui_voicemail_name)).getText().toString();
		assertTrue(row.itemView.performLongClick());
		page.findViewById(R.id.title_delete).performClick();
		JobSupport.waitFor("the delete", () -> list.getAdapter().getItemCount() == 1);
		assertEquals(1, StubServer.voiceMails(CC, PHONE).size());
		assertFalse(StubServer.voiceMails(CC, PHONE).get(0).contains(deleted));
		assertEquals(View.GONE, page.findViewById(R.id.title_delete).getVisibility());
	}

	@Test
	public void voiceMailIsTurnedOffAndOnFromMyNumbers() {
		StubServer.openAccount(CC, PHONE);
		StubServer.giveDid(CC, PHONE, "HK");
		MainTabActivity main = MessageJobsTest.signIn();
		main.findViewById(R.id.main_drawer_numbers).performClick();
		VDIDNumberListActivity numbers = JobSupport.open(VDIDNumberListActivity.class,
				JobSupport.waitForStarted(VDIDNumberListActivity.class));
		MySlipSwitch voiceMail = numbers.findViewById(R.id.voicemail_myslipswitch);
		JobSupport.waitFor("my numbers", () -> numbers.findViewById(R.id.intro_voip_to_mail).getVisibility() == View.VISIBLE);
		assertTrue(voiceMail.getSwitchState());
		tapAndConfirm(voiceMail);
		JobSupport.waitFor("voicemail off", () -> !voiceMail.getSwitchState());
		assertEquals(-1, StubServer.leaveVoiceMail(CC, PHONE, CC, CALLER, 5));
		tapAndConfirm(voiceMail);
		JobSupport.waitFor("voicemail on", () -> voiceMail.getSwitchState());
		assertTrue(StubServer.leaveVoiceMail(CC, PHONE, CC, CALLER, 5) > 0);
	}

	@Test
	public void aChangeThatDoesNotReachTheServerLeavesTheSwitchAndSaysSo() {
		StubServer.openAccount(CC, PHONE);
		StubServer.giveDid(CC, PHONE, "HK");
		MainTabActivity main = MessageJobsTest.signIn();
		main.findViewById(R.id.main_drawer_numbers).performClick();
		VDIDNumberListActivity numbers = JobSupport.open(VDIDNumberListActivity.class,
				JobSupport.waitForStarted(VDIDNumberListActivity.class));
		MySlipSwitch voiceMail = numbers.findViewById(R.id.voicemail_myslipswitch);
		StubServer.stop();
		tapAndConfirm(voiceMail);
		JobSupport.waitFor("the failure told", () -> numbers.getString(R.string.voicemail_set_fail).equals(
				ShadowToast.getTextOfLatestToast()));
		assertTrue(voiceMail.getSwitchState());
	}

	/** A tap on the switch asks first; OK sends the change. */
	private static void tapAndConfirm(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
	}

	@Test
	public void withoutAKnownSimTheVoiceMailTabIsOff() {
		StubServer.openAccount(CC, PHONE);
		StubServer.leaveVoiceMail(CC, PHONE, CC, CALLER, 3);
		MainTabActivity main = MessageJobsTest.signIn();
		View page = MessageJobsTest.tab(main, "voicemail", R.id.main_tab_voicemail);
		assertEquals(View.GONE, page.findViewById(R.id.recycler_message).getVisibility());
		assertEquals(main.getString(R.string.diable_voicemail_note),
				((TextView) page.findViewById(R.id.blank_txt_explain)).getText().toString());
	}
}
