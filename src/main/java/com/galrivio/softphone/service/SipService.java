package com.galrivio.softphone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.galrivio.softphone.api.ISipService;
import com.galrivio.softphone.api.MediaState;
import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.api.SipProfile;
import com.galrivio.softphone.api.SipProfileState;
import com.galrivio.softphone.api.SipUri;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.pjsip.UAStateReceiver;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.utils.bluetooth.BluetoothWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sipstub.SipStandIn;

/**
 * The SIP service: registers the active accounts of the accounts table, places and takes calls
 * through the SIP stack, routes call audio and writes the SIP log. Screens bind it and talk to it
 * through ISipService; the stack's events are handled by UAStateReceiver.
 */
public class SipService extends Service {

	private static final String THIS_FILE = "SipService";

	public static final String ACTION_SIP_REGISTRATION_CHANGED = "com.galrivio.softphone.service.REGISTRATION_CHANGED";
	public static final String ACTION_SIP_MEDIA_CHANGED = "com.galrivio.softphone.service.MEDIA_CHANGED";

	/**
	 * Separates the number to dial from the name to show in makeCallWithOptions.
	 */
	private static final String CALLEE_NAME_SEPARATOR = "&##&";

	/**
	 * The running service, null while none runs.
	 */
	public static SipService pjService;

	/**
	 * The SIP stack. Here it is the stand-in for the native stack and the SIP server.
	 */
	private SipStandIn stack;
	private UAStateReceiver userAgentReceiver;
	private Handler stackHandler;
	private AudioManager audioManager;
	private SipNotifications notifications;
	private Ringtone ringtone;

	/**
	 * Registration state by accounts row id, and the stack account of each row.
	 */
	private final Map<Integer, SipProfileState> profilesStatus = new LinkedHashMap<Integer, SipProfileState>();
	private final Map<Integer, Integer> stackAccounts = new LinkedHashMap<Integer, Integer>();

	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public SipCallSession[] getCalls() throws RemoteException {
			return userAgentReceiver.getCalls();
		}

		@Override
		public MediaState getCurrentMediaState() throws RemoteException {
			MediaState state = new MediaState();
			state.isMicrophoneMute = audioManager.isMicrophoneMute();
			state.isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
			state.isBluetoothScoOn = audioManager.isBluetoothScoOn();
			return state;
		}

		@Override
		public int hangup(int callId, int statusCode) throws RemoteException {
			return hangupCall(callId, statusCode);
		}

		@Override
		public int answer(int callId, int statusCode) throws RemoteException {
			return answerCall(callId, statusCode);
		}

		@Override
		public int hold(int callId) throws RemoteException {
			SipStandIn s = stack;
			return s == null ? -1 : s.hold(callId);
		}

		@Override
		public int reinvite(int callId, boolean unhold) throws RemoteException {
			SipStandIn s = stack;
			return s == null ? -1 : s.reinvite(callId, unhold);
		}

		@Override
		public void setMicrophoneMute(boolean on) throws RemoteException {
			audioManager.setMicrophoneMute(on);
			broadcastMediaChanged();
		}

		@Override
		public void setBluetoothOn(boolean on) throws RemoteException {
			BluetoothWrapper.getInstance(SipService.this).setBluetoothOn(on);
			broadcastMediaChanged();
		}

		@Override
		public void setSpeakerphoneOn(boolean on) throws RemoteException {
			audioManager.setSpeakerphoneOn(on);
			broadcastMediaChanged();
		}

		@Override
		public void startRecording(int callId) throws RemoteException {
			userAgentReceiver.setRecording(callId, true);
		}

		@Override
		public void stopRecording(int callId) throws RemoteException {
			userAgentReceiver.setRecording(callId, false);
		}

		@Override
		public int updateCallOptions(int callId, Bundle options) throws RemoteException {
			// The stack carries audio only, so a video request changes nothing.
			return 0;
		}

		@Override
		public void adjustVolume(SipCallSession info, int direction, int flags) throws RemoteException {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, flags);
		}

		@Override
		public int sendDtmf(int callId, int keyCode) throws RemoteException {
			SipStandIn s = stack;
			if (s == null) {
				return -1;
			}
			char digit = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getNumber();
			return s.sendDtmf(callId, digit);
		}

		@Override
		public void zrtpSASVerified(int dataPtr) throws RemoteException {
			// The stack encrypts no media, so there is no SAS to confirm.
			DialerLog.d(THIS_FILE, "SAS verified for " + dataPtr);
		}

		@Override
		public String showCallInfosDialog(int callId) throws RemoteException {
			SipStandIn s = stack;
			return s == null ? "" : s.dumpCallStats(callId);
		}

		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException {
			makeCall(callee, accountId);
		}

		@Override
		public void askThreadedRestart() throws RemoteException {
			stackHandler.post(new Runnable() {
				@Override
				public void run() {
					DialerLog.d(THIS_FILE, "Restarting the SIP stack");
					sipStop();
					sipStart();
				}
			});
		}

		@Override
		public SipProfileState getSipProfileState(int accountId) throws RemoteException {
			return getProfileState(accountId);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		pjService = this;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		notifications = new SipNotifications(this);
		// The stack posts its events here; this handler is the stack's alone.
		stackHandler = new Handler(Looper.getMainLooper());
		userAgentReceiver = new UAStateReceiver(this);
		sipStart();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start after a login or a switch of network brings the accounts up to date.
		addAllAccounts();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		sipStop();
		HeadsetButtonReceiver.setService(null);
		notifications.cancelCalls();
		stackHandler.removeCallbacksAndMessages(null);
		pjService = null;
		super.onDestroy();
	}

	/**
	 * Starts the stack with the codec priorities of the current band and registers the accounts.
	 */
	private synchronized void sipStart() {
		stack = new SipStandIn(userAgentReceiver, stackHandler);
		stack.start(getCodecList());
		addAllAccounts();
	}

	/**
	 * Unregisters every account and shuts the stack down.
	 */
	private synchronized void sipStop() {
		if (stack == null) {
			return;
		}
		// Shutting down drops the registrations and ends the calls.
		SipStandIn s = stack;
		stack = null;
		s.shutdown();
		stackAccounts.clear();
		profilesStatus.clear();
		updateRegistrationsState();
	}

	/**
	 * Brings the stack in line with the accounts table: active accounts it does not have yet are
	 * registered, accounts whose row is gone or inactive are dropped.
	 */
	private synchronized void addAllAccounts() {
		if (stack == null) {
			return;
		}
		DBAdapter db = DBAdapter.getInstance(this);
		db.open();
		List<SipProfile> accounts = db.getListAccounts(true);
		Set<Integer> activeIds = new HashSet<Integer>();
		for (SipProfile acc : accounts) {
			activeIds.add((int) acc.id);
			if (!stackAccounts.containsKey((int) acc.id)) {
				setAccountRegistration(acc, 1, false);
			}
		}
		boolean removed = false;
		Iterator<Map.Entry<Integer, Integer>> it = stackAccounts.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> entry = it.next();
			if (!activeIds.contains(entry.getKey())) {
				stack.removeAccount(entry.getValue());
				profilesStatus.remove(entry.getKey());
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			updateRegistrationsState();
		}
	}

	/**
	 * renew 1 registers the account (adding it to the stack first if needed), 0 unregisters it.
	 * forceReAdd replaces the stack's copy of the account by this one.
	 */
	public synchronized boolean setAccountRegistration(SipProfile account, int renew, boolean forceReAdd) {
		if (stack == null || account == null || account.id < 0) {
			return false;
		}
		int dbId = (int) account.id;
		Integer stackId = stackAccounts.get(dbId);
		if (stackId != null && forceReAdd) {
			stack.removeAccount(stackId);
			stackAccounts.remove(dbId);
			stackId = null;
		}
		if (renew == 0) {
			if (stackId != null) {
				stack.setRegistration(stackId, false);
			}
			return true;
		}
		if (stackId == null) {
			stackId = stack.addAccount(account.acc_id, account.reg_uri, account.username, account.data,
					account.reg_timeout);
			stackAccounts.put(dbId, stackId);
			profilesStatus.put(dbId, new SipProfileState(account));
		}
		stack.setRegistration(stackId, true);
		return true;
	}

	/**
	 * Called by UAStateReceiver with the stack's answer to a REGISTER.
	 */
	public void onRegistrationState(int stackAccId, int code, String reason, int expires) {
		synchronized (this) {
			Integer dbId = getDbAccountId(stackAccId);
			if (dbId == null) {
				return;
			}
			profilesStatus.get(dbId).setRegistration(code, reason, expires);
		}
		updateRegistrationsState();
	}

	private void updateRegistrationsState() {
		ArrayList<SipProfileState> registered = new ArrayList<SipProfileState>();
		synchronized (this) {
			for (SipProfileState state : profilesStatus.values()) {
				if (state.isValidForCall()) {
					registered.add(new SipProfileState(state));
				}
			}
		}
		notifications.notifyRegisteredAccounts(registered);
		sendBroadcast(new Intent(ACTION_SIP_REGISTRATION_CHANGED));
	}

	/**
	 * The accounts row id of a stack account, or null.
	 */
	public synchronized Integer getDbAccountId(int stackAccId) {
		for (Map.Entry<Integer, Integer> entry : stackAccounts.entrySet()) {
			if (entry.getValue() == stackAccId) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * A copy of the state of accounts row accountId in the running service, or null.
	 */
	public static SipProfileState getProfileState(long accountId) {
		SipService service = pjService;
		if (service == null) {
			return null;
		}
		synchronized (service) {
			SipProfileState state = service.profilesStatus.get((int) accountId);
			return state == null ? null : new SipProfileState(state);
		}
	}

	/**
	 * callee is "number&amp;##&amp;name" or "number". An account id the service does not know
	 * stands for the first registered account (or the first one at all).
	 */
	private void makeCall(String callee, int accountId) {
		String dial = callee;
		String name = null;
		int sep = callee.indexOf(CALLEE_NAME_SEPARATOR);
		if (sep >= 0) {
			dial = callee.substring(0, sep);
			name = callee.substring(sep + CALLEE_NAME_SEPARATOR.length());
		}
		int dbId;
		String uri;
		int callId;
		synchronized (this) {
			if (stack == null) {
				return;
			}
			Integer chosen = null;
			if (stackAccounts.containsKey(accountId)) {
				chosen = accountId;
			} else {
				for (Map.Entry<Integer, SipProfileState> entry : profilesStatus.entrySet()) {
					if (entry.getValue().isValidForCall()) {
						chosen = entry.getKey();
						break;
					}
				}
				if (chosen == null && !stackAccounts.isEmpty()) {
					chosen = stackAccounts.keySet().iterator().next();
				}
			}
			if (chosen == null) {
				DialerLog.e(THIS_FILE, "No SIP account to call " + dial);
				return;
			}
			dbId = chosen;
			SipProfile account = DBAdapter.getInstance(this).getAccount(dbId);
			String domain = account == null ? "" : SipUri.parseSipContact(account.acc_id).domain;
			if (domain.length() == 0 && account != null) {
				domain = SipUri.parseSipContact(account.reg_uri).domain;
			}
			uri = dial.startsWith("sip:") ? dial : "sip:" + dial + "@" + domain;
			callId = stack.makeCall(stackAccounts.get(dbId), uri);
			if (callId >= 0) {
				// Before the stack's first event for the call is handled.
				userAgentReceiver.onOutgoingCall(callId, dbId, "<" + uri + ">", dial, name);
			}
		}
		if (callId < 0) {
			DialerLog.e(THIS_FILE, "The stack refused the call to " + uri);
		}
	}

	/**
	 * Codecs with a priority above 0 for the current network, highest first: "wb" on Wi-Fi,
	 * "nb" otherwise.
	 */
	private List<String> getCodecList() {
		PreferencesWrapper prefs = new PreferencesWrapper(this);
		String band = isOnWifi() ? "wb" : "nb";
		TreeMap<Integer, List<String>> byPriority = new TreeMap<Integer, List<String>>();
		for (String codec : PreferencesWrapper.CODECS) {
			int priority = prefs.getCodecPriority(codec, band);
			if (priority > 0) {
				if (!byPriority.containsKey(-priority)) {
					byPriority.put(-priority, new ArrayList<String>());
				}
				byPriority.get(-priority).add(codec);
			}
		}
		List<String> codecs = new ArrayList<String>();
		for (List<String> same : byPriority.values()) {
			codecs.addAll(same);
		}
		return codecs;
	}

	private boolean isOnWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// ------------------------------------------------------------ audio

	public void broadcastMediaChanged() {
		sendBroadcast(new Intent(ACTION_SIP_MEDIA_CHANGED));
	}

	/**
	 * inCall switches the phone's audio to communication mode; leaving it resets the routes the
	 * call screen chose (speaker, Bluetooth, mute).
	 */
	public void setAudioInCall(boolean inCall) {
		if (inCall) {
			if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMicrophoneMute(false);
			if (audioManager.isBluetoothScoOn()) {
				BluetoothWrapper.getInstance(this).setBluetoothOn(false);
			}
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	public synchronized void startRing() {
		if (ringtone == null) {
			ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		}
		if (ringtone != null && !ringtone.isPlaying()) {
			ringtone.play();
		}
	}

	public synchronized void stopRing() {
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
	}

	public SipNotifications getNotifications() {
		return notifications;
	}

	public int answerCall(int callId, int code) {
		SipStandIn s = stack;
		return s == null ? -1 : s.answer(callId, code);
	}

	public int hangupCall(int callId, int code) {
		SipStandIn s = stack;
		return s == null ? -1 : s.hangup(callId, code);
	}

	// ------------------------------------------------------------ SIP log

	/**
	 * Directory of siplogs.txt and of the per-call logs, or null without external storage.
	 */
	private File getLogDir() {
		File base = getExternalFilesDir(null);
		if (base == null) {
			return null;
		}
		File dir = new File(base.getAbsolutePath() + File.separator + "SoftPhone" + File.separator + "logs");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/**
	 * Appends line to siplogs.txt and, when callLogName is given, to &lt;callLogName&gt;.txt.
	 */
	public synchronized void writeLog(String callLogName, String line) {
		DialerLog.d(THIS_FILE, line);
		File dir = getLogDir();
		if (dir == null) {
			return;
		}
		String stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
				+ " " + line + "\n";
		append(new File(dir, "siplogs.txt"), stamped);
		if (callLogName != null) {
			append(new File(dir, callLogName + ".txt"), stamped);
		}
	}

	private static void append(File file, String text) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			DialerLog.e(THIS_FILE, "Can't write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
