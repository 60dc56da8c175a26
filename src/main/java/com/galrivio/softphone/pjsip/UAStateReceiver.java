package com.galrivio.softphone.pjsip;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;

import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.api.SipUri;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.service.HeadsetButtonReceiver;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.ui.incall.InCallCardActivity;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.keyguard.KeyguardWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sipstub.SipStandIn;

/**
 * Takes the SIP stack's events: keeps the call sessions, tells the screens (CALL_CHANGED,
 * MEDIA_CHANGED, REGISTRATION_CHANGED through SipService), opens the in-call screen for a new
 * call and writes the call log row when a call ends.
 */
public class UAStateReceiver implements SipStandIn.Listener {

	private static final String THIS_FILE = "SIP UA Receiver";

	public static final String ACTION_SIP_CALL_CHANGED = "com.galrivio.softphone.service.CALL_CHANGED";
	public static final String ACTION_CALL_LOG_CHANGED = "com.galrivio.softphone.CALL_LOG_CHANGE";

	private final SipService service;

	/**
	 * Sessions by call id. Ended calls stay until the next call starts, so a screen that asks
	 * after the end still sees the DISCONNECTED state.
	 */
	private final Map<Integer, SipCallSession> callsList = new LinkedHashMap<Integer, SipCallSession>();

	/**
	 * What the service knows of each call beyond the session.
	 */
	private static class CallRecord {
		/** Name to show, from the dialer; null for incoming calls. */
		String displayName;
		/** The number dialed, or the caller's number. */
		String number;
		String countryCode = "";
		String splitNumber = "";
		/** "1" VoIP over Wi-Fi, "4" VoIP over mobile data. */
		String callType;
		/** Name of the call's own log file, without ".txt". */
		String logName;
		boolean screenShown = false;
	}

	private final Map<Integer, CallRecord> records = new HashMap<Integer, CallRecord>();

	public UAStateReceiver(SipService service) {
		this.service = service;
	}

	/**
	 * Called by SipService right after the stack accepted an outgoing call.
	 */
	public void onOutgoingCall(int callId, int accountId, String remoteUri, String dialed, String displayName) {
		SipCallSession session = new SipCallSession();
		session.setCallId(callId);
		session.setIncoming(false);
		session.setRemoteContact(remoteUri);
		session.setAccId(accountId);
		session.callStart = System.currentTimeMillis();

		CallRecord record = new CallRecord();
		record.displayName = displayName != null ? displayName : dialed;
		record.number = dialed;
		// The dialer stores the number as typed and its split form just before it dials; they
		// belong to this call when the dial string ends with the split number.
		String splitNumber = Util.getSharedPreferences_sim().getString("call_phoneNumber", "");
		if (splitNumber.length() > 0 && dialed.endsWith(splitNumber)) {
			record.number = Util.getSharedPreferences_sim().getString("call_number", dialed);
			record.countryCode = Util.getSharedPreferences_sim().getString("call_countryCode", "");
			record.splitNumber = splitNumber;
		} else {
			splitNumber(record, dialed);
		}
		record.callType = Util.checkWifiOr3G(service) ? "1" : "4";
		record.logName = "call_" + session.callStart;
		synchronized (callsList) {
			removeEndedCalls();
			callsList.put(callId, session);
			records.put(callId, record);
		}
	}

	@Override
	public void onRegState(int accId, int code, String reason, int expires) {
		service.onRegistrationState(accId, code, reason, expires);
	}

	@Override
	public void onIncomingCall(int accId, int callId, String remoteContact) {
		Integer accountId = service.getDbAccountId(accId);
		SipCallSession session = new SipCallSession();
		session.setCallId(callId);
		session.setIncoming(true);
		session.setRemoteContact(remoteContact);
		session.setAccId(accountId == null ? -1 : accountId);
		session.callStart = System.currentTimeMillis();

		CallRecord record = new CallRecord();
		// The caller's SIP number is the user part; accounts show their phone number as the
		// display part.
		String sipNumber = SipUri.getDisplaySipNumber(remoteContact);
		String number = SipUri.getDisplayNumber(remoteContact);
		if (!Util.isSipNumber(sipNumber)) {
			number = sipNumber;
		}
		record.number = number;
		splitNumber(record, number);
		record.callType = Util.checkWifiOr3G(service) ? "1" : "4";
		record.logName = "call_" + session.callStart;
		synchronized (callsList) {
			removeEndedCalls();
			callsList.put(callId, session);
			records.put(callId, record);
		}
		service.writeLog(record.logName, "Incoming call " + callId + " from " + remoteContact);
	}

	@Override
	public void onCallState(int callId, int state, int code, String reason) {
		SipCallSession copy;
		CallRecord record;
		boolean firstState;
		boolean othersActive = false;
		synchronized (callsList) {
			SipCallSession session = callsList.get(callId);
			record = records.get(callId);
			if (session == null || record == null || session.isAfterEnded()) {
				DialerLog.d(THIS_FILE, "State " + state + " of unknown call " + callId);
				return;
			}
			session.setCallState(state);
			session.setLastStatusCode(code);
			session.setLastStatusComment(reason);
			if (state == SipCallSession.InvState.CONFIRMED && session.getConnectStart() == 0) {
				session.setConnectStart(SystemClock.elapsedRealtime());
			}
			if (state == SipCallSession.InvState.DISCONNECTED) {
				session.setMediaStatus(SipCallSession.MediaStatus.NONE);
				for (SipCallSession other : callsList.values()) {
					if (other != session && other.isActive()) {
						othersActive = true;
					}
				}
			}
			firstState = !record.screenShown && (state == SipCallSession.InvState.CALLING
					|| state == SipCallSession.InvState.INCOMING);
			if (firstState) {
				record.screenShown = true;
			}
			copy = new SipCallSession(session);
		}
		DialerLog.d(THIS_FILE, "Call state " + copy);

		if (firstState) {
			onCallStarted(copy, record);
		}
		if (state != SipCallSession.InvState.INCOMING && state != SipCallSession.InvState.EARLY) {
			service.stopRing();
		}
		if (state == SipCallSession.InvState.DISCONNECTED) {
			onCallEnded(copy, record, othersActive);
		} else {
			service.getNotifications().notifyCall(copy, record.displayName != null ? record.displayName : record.number);
		}
		service.sendBroadcast(new Intent(ACTION_SIP_CALL_CHANGED));
	}

	@Override
	public void onMediaState(int callId, int mediaStatus) {
		synchronized (callsList) {
			SipCallSession session = callsList.get(callId);
			if (session == null || session.isAfterEnded()) {
				return;
			}
			session.setMediaStatus(mediaStatus);
		}
		if (mediaStatus == SipCallSession.MediaStatus.ACTIVE) {
			service.setAudioInCall(true);
		}
		service.sendBroadcast(new Intent(ACTION_SIP_CALL_CHANGED));
		service.broadcastMediaChanged();
	}

	@Override
	public void onLog(int callId, String line) {
		String logName = null;
		if (callId >= 0) {
			synchronized (callsList) {
				CallRecord record = records.get(callId);
				SipCallSession session = callsList.get(callId);
				if (record != null && session != null && !session.isAfterEnded()) {
					logName = record.logName;
				}
			}
		}
		service.writeLog(logName, line);
	}

	/**
	 * First CALLING or INCOMING state of a call: the app is in a call now and the in-call screen
	 * opens.
	 */
	private void onCallStarted(SipCallSession call, CallRecord record) {
		Config.ISCALL = true;
		HeadsetButtonReceiver.setService(this);
		if (call.isIncoming()) {
			KeyguardWrapper.getKeyguardManager(service).unlock();
			service.startRing();
		}
		Intent intent = new Intent(service, InCallCardActivity.class);
		intent.putExtra("call_info", call);
		intent.putExtra("CONTACTNAME", record.displayName);
		intent.putExtra("phonenumber", record.number);
		intent.putExtra("disablefunction", Util.getSharedPreferences().getString("disablefunction", ""));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}

	/**
	 * The call is over: it goes into the call log, and when no other call is left the app leaves
	 * the in-call state.
	 */
	private void onCallEnded(SipCallSession call, CallRecord record, boolean othersActive) {
		service.writeLog(record.logName, "Call " + call.getCallId() + " ended: " + call.getLastStatusCode()
				+ " " + call.getLastStatusComment());
		boolean answered = call.getConnectStart() > 0;
		ContentValues values = new ContentValues();
		values.put("name", record.displayName != null ? record.displayName : record.number);
		values.put("number", record.number);
		values.put("country_codes", record.countryCode);
		values.put("split_number", record.splitNumber);
		values.put("date", call.callStart);
		values.put("duration", answered ? (SystemClock.elapsedRealtime() - call.getConnectStart()) / 1000 : 0);
		// Types as in CallLog.Calls: 1 incoming, 2 outgoing, 3 missed.
		values.put("type", call.isIncoming() ? (answered ? 1 : 3) : 2);
		values.put("new", call.isIncoming() && !answered ? 1 : 0);
		values.put("call_type", record.callType);
		values.put("account_id", call.getAccId());
		values.put("status_code", call.getLastStatusCode());
		values.put("status_text", call.getLastStatusComment());
		values.put("sip_file", record.logName);
		values.put("is_delete", DBAdapter.CALLLOG_NO_DELETED);
		DBAdapter db = DBAdapter.getInstance(service);
		db.open();
		db.insertCallLog(values);
		service.sendBroadcast(new Intent(ACTION_CALL_LOG_CHANGED));

		if (!othersActive) {
			Config.ISCALL = false;
			HeadsetButtonReceiver.setService(null);
			service.stopRing();
			service.setAudioInCall(false);
			service.getNotifications().cancelCalls();
		}
	}

	/**
	 * Copies of the sessions, ended ones included.
	 */
	public SipCallSession[] getCalls() {
		synchronized (callsList) {
			List<SipCallSession> copies = new ArrayList<SipCallSession>();
			for (SipCallSession session : callsList.values()) {
				copies.add(new SipCallSession(session));
			}
			return copies.toArray(new SipCallSession[copies.size()]);
		}
	}

	public void setRecording(int callId, boolean on) {
		synchronized (callsList) {
			SipCallSession session = callsList.get(callId);
			if (session == null || session.isAfterEnded()) {
				return;
			}
			session.setRecording(on);
		}
		service.writeLog(null, "Call " + callId + (on ? " recording" : " recording stopped"));
		service.sendBroadcast(new Intent(ACTION_SIP_CALL_CHANGED));
	}

	/**
	 * The headset's hook button answers a ringing call, otherwise hangs up the current call.
	 * Returns true when it did either.
	 */
	public boolean handleHeadsetButton() {
		int ringing = SipCallSession.INVALID_CALL_ID;
		int active = SipCallSession.INVALID_CALL_ID;
		synchronized (callsList) {
			for (SipCallSession session : callsList.values()) {
				if (session.isIncoming() && (session.getCallState() == SipCallSession.InvState.INCOMING
						|| session.getCallState() == SipCallSession.InvState.EARLY)) {
					ringing = session.getCallId();
				} else if (session.isActive()) {
					active = session.getCallId();
				}
			}
		}
		if (ringing != SipCallSession.INVALID_CALL_ID) {
			return service.answerCall(ringing, 200) == 0;
		}
		if (active != SipCallSession.INVALID_CALL_ID) {
			return service.hangupCall(active, 0) == 0;
		}
		return false;
	}

	/**
	 * Drops the ended sessions; called when a new call starts.
	 */
	private void removeEndedCalls() {
		Iterator<Map.Entry<Integer, SipCallSession>> it = callsList.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, SipCallSession> entry = it.next();
			if (entry.getValue().isAfterEnded()) {
				records.remove(entry.getKey());
				it.remove();
			}
		}
	}

	/**
	 * Country code and local part of number, when the number plan knows it.
	 */
	private void splitNumber(CallRecord record, String number) {
		Phone phone = null;
		try {
			phone = PhoneNumberCommon.phoneNumberSplit(service, number);
		} catch (RuntimeException e) {
			DialerLog.e(THIS_FILE, "Can't split " + number, e);
		}
		if (phone != null) {
			record.countryCode = phone.getCountryCode();
			record.splitNumber = phone.getPhoneNumber();
		} else {
			record.splitNumber = number;
		}
	}
}
