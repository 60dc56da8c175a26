package com.galrivio.softphone;

import static com.galrivio.softphone.CallJobsTest.dial;
import static com.galrivio.softphone.CallJobsTest.inCallScreen;
import static com.galrivio.softphone.CallJobsTest.lastLogRow;
import static com.galrivio.softphone.CallJobsTest.signedIn;
import static com.galrivio.softphone.CallJobsTest.text;
import static com.galrivio.softphone.JobSupport.calls;
import static com.galrivio.softphone.JobSupport.idle;
import static com.galrivio.softphone.JobSupport.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.ui.incall.InCallCardActivity;
import com.galrivio.softphone.util.Util;

import org.junit.Test;

import sipstub.SipStandIn;

/** Issue 11, the call itself: the in-call screen, incoming calls, the phone's own calls and the headset. */
public class InCallJobsTest extends JobTest {

	private static final long ANSWERED = SipStandIn.RING_DELAY_MS + SipStandIn.ANSWER_DELAY_MS + 100;

	@Test
	public void hangingUpEndsTheCallAndWritesItToRecentCalls() {
		InCallCardActivity call = answeredCall();
		idle(7000);
		call.findViewById(R.id.endButton).performClick();
		assertEquals(call.getString(R.string.call_state_disconnecting), text(call, R.id.call_status_text));
		assertTrue(call.isFinishing());
		idle(100);
		assertEquals(SipCallSession.InvState.DISCONNECTED, lastCall().getCallState());
		assertEquals("+14155550188 2 1 7", lastLogRow("number", "type", "call_type", "duration"));
	}

	@Test
	public void farSideHangingUpClosesTheScreen() {
		InCallCardActivity call = answeredCall();
		assertTrue(SipStandIn.hangupFromFarSide(lastCall().getCallId()));
		idle(100);
		assertEquals(call.getString(R.string.call_state_disconnected), text(call, R.id.call_status_text));
		assertTrue(call.isFinishing());
		assertEquals("+14155550188 2", lastLogRow("number", "type"));
	}

	@Test
	public void incomingCallIsAnswered() {
		signedIn("1", "US", "2125550123");
		InCallCardActivity call = ringing();
		assertEquals(View.VISIBLE, call.findViewById(R.id.anwer_call_control).getVisibility());
		assertEquals("+1 (310) 555-0100", text(call, R.id.incoming_contact_name));
		call.findViewById(R.id.anwer_call_incomming).performClick();
		idle(100);
		assertEquals(SipCallSession.InvState.CONFIRMED, lastCall().getCallState());
		assertEquals(View.GONE, call.findViewById(R.id.anwer_call_control).getVisibility());
		assertEquals(View.VISIBLE, call.findViewById(R.id.elapsedTime).getVisibility());
	}

	@Test
	public void refusedIncomingCallGetsBusyAndIsLoggedAsMissed() {
		signedIn("1", "US", "2125550123");
		InCallCardActivity call = ringing();
		call.findViewById(R.id.end_call_incomming).performClick();
		assertTrue(call.isFinishing());
		idle(100);
		assertEquals(486, lastCall().getLastStatusCode());
		assertEquals("3 1", lastLogRow("type", "new"));
	}

	@Test
	public void muteSpeakerAndDtmfKeysActOnTheCall() {
		InCallCardActivity call = answeredCall();
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		call.findViewById(R.id.mute_imageButton).performClick();
		assertTrue(audio.isMicrophoneMute());
		call.findViewById(R.id.mute_imageButton).performClick();
		assertFalse(audio.isMicrophoneMute());
		call.findViewById(R.id.speaker_imageButton).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		call.findViewById(R.id.dtmf_imageButton).performClick();
		ViewGroup keys = call.findViewById(R.id.dialPad);
		assertEquals(View.VISIBLE, keys.getVisibility());
		key(keys, 0).performClick();
		key(keys, 1).performClick();
		key(keys, 11).performClick();
		assertEquals("12#", text(call, R.id.contact_name_display_name));
		assertEquals("12#", SipStandIn.dtmfReceived(lastCall().getCallId()));
		call.findViewById(R.id.hide_keypad).performClick();
		assertEquals("+1 (415) 555-0188", text(call, R.id.contact_name_display_name));
		// the media statistics of the call are read once a second
		JobSupport.waitFor("the call statistics", () -> text(call, R.id.net_type).equals(call.getString(R.string.net_wifi)));
	}

	@Test
	public void bluetoothHeadsetOpensTheAudioRouteChooser() {
		shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		InCallCardActivity call = answeredCall();
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(View.VISIBLE, call.findViewById(R.id.answer_receiver_layout).getVisibility());
		assertTrue(audio.isBluetoothScoOn());
		call.findViewById(R.id.rb1).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertFalse(audio.isBluetoothScoOn());
		assertEquals(View.VISIBLE, call.findViewById(R.id.sound_tag_1).getVisibility());
		call.findViewById(R.id.rb3).performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(View.VISIBLE, call.findViewById(R.id.sound_tag_3).getVisibility());
		call.findViewById(R.id.rb2).performClick();
		assertTrue(audio.isBluetoothScoOn());
		call.findViewById(R.id.btn_hide).performClick();
		assertEquals(View.VISIBLE, call.findViewById(R.id.menu_linearLayout).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.answer_receiver_layout).getVisibility());
	}

	@Test
	public void phoneCallRingingDuringAVoipCallKeepsTheVoipAudioRoute() {
		InCallCardActivity call = answeredCall();
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		call.findViewById(R.id.speaker_imageButton).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		// the phone's ringing takes the speaker away ...
		audio.setSpeakerphoneOn(false);
		TelephonyManager phone = (TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+12025550199");
		call.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle(100);
		// ... PhoneInterrupt gives it back to the VoIP call, which goes on
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(SipCallSession.InvState.CONFIRMED, lastCall().getCallState());
	}

	@Test
	public void headsetButtonAnswersAndThenHangsUp() {
		signedIn("1", "US", "2125550123");
		InCallCardActivity call = ringing();
		headsetButton(call);
		idle(100);
		assertEquals(SipCallSession.InvState.CONFIRMED, lastCall().getCallState());
		headsetButton(call);
		idle(100);
		assertEquals(SipCallSession.InvState.DISCONNECTED, lastCall().getCallState());
		assertTrue(call.isFinishing());
		assertEquals("1 0", lastLogRow("type", "new"));
	}

	// ------------------------------------------------------------------ helpers

	/** A keypad call to +14155550188, answered by the far side. */
	private static InCallCardActivity answeredCall() {
		MainTabActivity main = signedIn("1", "US", "2125550123");
		dial(main, "+14155550188");
		InCallCardActivity call = inCallScreen();
		idle(ANSWERED);
		assertEquals(SipCallSession.InvState.CONFIRMED, lastCall().getCallState());
		return call;
	}

	/** +1 310 555 0100, a user of the service, calls the signed-in user. */
	private static InCallCardActivity ringing() {
		String me = Util.getSharedPreferences().getString("username", "");
		assertTrue(SipStandIn.ringIncomingCall(me, "+13105550100", "899799999") >= 0);
		InCallCardActivity call = inCallScreen();
		assertEquals(SipCallSession.InvState.INCOMING, lastCall().getCallState());
		assertEquals(1, calls().length);
		return call;
	}

	private static View key(ViewGroup dialpad, int index) {
		return ((ViewGroup) dialpad.getChildAt(index / 3)).getChildAt(index % 3);
	}

	private static void headsetButton(InCallCardActivity call) {
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);
		press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		call.sendOrderedBroadcast(press, null);
	}
}
