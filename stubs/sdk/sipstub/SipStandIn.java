/*
 * Stand-in for the native SIP stack (a pjsua-style user agent: accounts, REGISTER, INVITE, CANCEL,
 * BYE, hold by re-INVITE, DTMF, media statistics) together with the SIP server it talks to (the
 * registrar and the far ends of the calls). The real stack is a native library and the real server
 * a remote SIP service; neither can be had here. Only service.SipService creates it, at the place
 * where the native library would be loaded, and pjsip.UAStateReceiver implements its Listener.
 *
 * Credentials: the server side keeps a subscriber table filled by provision(user, password): the
 * SIP accounts the web API hands out at login (SipInfo Username/Password of the validation answer).
 * Whoever issues them provisions them here: the web API stand-in when it creates them, or a test
 * from that stand-in's StubServer.sipCredentials(); both run in the app's JVM. A REGISTER is
 * answered 200 when its digest user is provisioned with the same password, 403 Forbidden when the
 * password differs and 404 Not Found when the user was never provisioned. The registrar host in
 * the account is not checked: this one server stands for it. A failed REGISTER is sent again
 * after REG_RETRY_MS.
 *
 * Calls: an outgoing call goes CALLING, then EARLY (180 Ringing) after RING_DELAY_MS, then
 * CONNECTING and CONFIRMED (200 OK, media active) ANSWER_DELAY_MS later; from an account that is
 * not registered it ends 408 Request Timeout after TIMEOUT_MS. The far side is driven by
 * ringIncomingCall (an INVITE to a registered user) and hangupFromFarSide (BYE, CANCEL or decline
 * from the other end).
 *
 * Timing: every event is posted on the Handler that SipService passes in (main looper), so a test
 * steps the calls by advancing that looper's clock. Nothing here runs a thread of its own.
 */
package sipstub;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class SipStandIn {

	/**
	 * Receives the stack's events, always on the Handler's thread.
	 */
	public interface Listener {
		void onRegState(int accId, int code, String reason, int expires);

		void onIncomingCall(int accId, int callId, String remoteContact);

		void onCallState(int callId, int state, int code, String reason);

		void onMediaState(int callId, int mediaStatus);

		/**
		 * callId is -1 for lines that belong to no call.
		 */
		void onLog(int callId, String line);
	}

	// Invite session states and media states, numbered as the SIP stack numbers them.
	public static final int STATE_NULL = 0;
	public static final int STATE_CALLING = 1;
	public static final int STATE_INCOMING = 2;
	public static final int STATE_EARLY = 3;
	public static final int STATE_CONNECTING = 4;
	public static final int STATE_CONFIRMED = 5;
	public static final int STATE_DISCONNECTED = 6;

	public static final int MEDIA_NONE = 0;
	public static final int MEDIA_ACTIVE = 1;
	public static final int MEDIA_LOCAL_HOLD = 2;

	/**
	 * One network hop (request to answer).
	 */
	public static long NETWORK_DELAY_MS = 50;
	public static long RING_DELAY_MS = 1000;
	public static long ANSWER_DELAY_MS = 3000;
	public static long TIMEOUT_MS = 5000;
	/**
	 * A caller whose INVITE is not answered gives up (CANCEL) after this time.
	 */
	public static long NO_ANSWER_TIMEOUT_MS = 60000;
	/**
	 * A REGISTER that failed is sent again after this time, as the native stack does.
	 */
	public static long REG_RETRY_MS = 300000;

	/**
	 * Calls are slots 0 .. MAX_CALLS-1, as in the native stack.
	 */
	private static final int MAX_CALLS = 4;

	private final Listener listener;
	private final Handler handler;
	private boolean started = false;
	private final List<String> codecs = new ArrayList<String>();
	private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private int nextAccId = 0;
	private final Call[] calls = new Call[MAX_CALLS];

	private static class Account {
		int id;
		String aorUser;
		String domain;
		String registrar;
		String authUser;
		String password;
		int expires;
		boolean registered;
		final Object token = new Object();
	}

	private static class Call {
		int id;
		int accId;
		boolean incoming;
		int state = STATE_NULL;
		int media = MEDIA_NONE;
		String remote;
		String peerHost;
		String codec;
		final Object token = new Object();
		long createdAt;
		long firstResponseAt = -1;
		long confirmedAt = -1;
		long mediaSince = -1;
		long mediaMs = 0;
		final StringBuilder dtmf = new StringBuilder();
		Random jitterModel;
		double jitterMin = -1, jitterMax = 0, jitterSum = 0, jitterLast = 0;
		int jitterCount = 0;
	}

	/**
	 * handler must be used by this stand-in only: shutdown clears its queue.
	 */
	public SipStandIn(Listener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	// ---------------------------------------------------------------- stack

	/**
	 * codecs in order of preference ("PCMU/8000/1" …); the first one is used for calls.
	 */
	public synchronized void start(List<String> codecsByPriority) {
		codecs.clear();
		codecs.addAll(codecsByPriority);
		started = true;
		synchronized (SipStandIn.class) {
			LIVE.add(this);
		}
		log(-1, "Stack started, codecs " + codecs);
	}

	/**
	 * Ends every call, drops every registration and forgets the accounts.
	 */
	public void shutdown() {
		List<Integer> ended = new ArrayList<Integer>();
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
			handler.removeCallbacksAndMessages(null);
			for (int i = 0; i < MAX_CALLS; i++) {
				if (calls[i] != null) {
					stopMedia(calls[i]);
					calls[i] = null;
					ended.add(i);
				}
			}
			for (Account acc : accounts.values()) {
				serverUnregister(acc.aorUser, this);
			}
			accounts.clear();
			synchronized (SipStandIn.class) {
				LIVE.remove(this);
			}
		}
		for (int id : ended) {
			listener.onLog(id, "--> BYE (stack shutdown)");
			listener.onCallState(id, STATE_DISCONNECTED, 503, "Service Unavailable");
		}
		listener.onLog(-1, "Stack shut down");
	}

	/**
	 * accountUri is the account's identity ("+15550100&lt;sip:user@host&gt;"), registrar its
	 * registrar URI ("sip:host:port"). Returns the stack account id.
	 */
	public synchronized int addAccount(String accountUri, String registrar, String authUser,
			String password, int expires) {
		Account acc = new Account();
		acc.id = nextAccId++;
		String[] userHost = userAndHost(accountUri);
		acc.aorUser = userHost[0];
		acc.domain = userHost[1];
		acc.registrar = registrar;
		acc.authUser = authUser;
		acc.password = password;
		acc.expires = expires > 0 ? expires : 900;
		accounts.put(acc.id, acc);
		return acc.id;
	}

	public synchronized void removeAccount(int accId) {
		Account acc = accounts.remove(accId);
		if (acc != null) {
			handler.removeCallbacksAndMessages(acc.token);
			if (acc.registered) {
				serverUnregister(acc.aorUser, this);
			}
		}
	}

	/**
	 * Sends REGISTER (renew) or REGISTER with expires 0; the answer comes through onRegState.
	 */
	public synchronized void setRegistration(final int accId, final boolean renew) {
		final Account acc = accounts.get(accId);
		if (acc == null || !started) {
			return;
		}
		handler.removeCallbacksAndMessages(acc.token);
		log(-1, "--> REGISTER " + acc.registrar + " user " + acc.authUser + " expires "
				+ (renew ? acc.expires : 0));
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				int code;
				String reason;
				int expires;
				synchronized (SipStandIn.this) {
					if (accounts.get(accId) != acc) {
						return;
					}
					if (renew) {
						code = serverRegister(acc.authUser, acc.password, acc.aorUser, SipStandIn.this, accId);
						reason = reasonOf(code);
						acc.registered = code == 200;
						expires = acc.registered ? acc.expires : 0;
						if (!acc.registered) {
							handler.postAtTime(new Runnable() {
								@Override
								public void run() {
									setRegistration(accId, true);
								}
							}, acc.token, SystemClock.uptimeMillis() + REG_RETRY_MS);
						}
					} else {
						serverUnregister(acc.aorUser, SipStandIn.this);
						acc.registered = false;
						code = 200;
						reason = "OK";
						expires = 0;
					}
				}
				listener.onLog(-1, "<-- SIP/2.0 " + code + " " + reason + " (REGISTER, expires " + expires + ")");
				listener.onRegState(accId, code, reason, expires);
			}
		}, acc.token, SystemClock.uptimeMillis() + NETWORK_DELAY_MS);
	}

	/**
	 * Returns the call id, or -1 when the stack is not started, the account is unknown or every
	 * call slot is taken.
	 */
	public synchronized int makeCall(int accId, String dstUri) {
		Account acc = accounts.get(accId);
		if (!started || acc == null) {
			return -1;
		}
		final Call call = newCall(accId, false, dstUri);
		if (call == null) {
			return -1;
		}
		call.peerHost = userAndHost(dstUri)[1];
		log(call.id, "--> INVITE " + dstUri + " from " + acc.aorUser + "@" + acc.domain);
		postState(call, STATE_CALLING, 0, "", 0);
		if (!acc.registered) {
			// Nobody routes the INVITE of an account the registrar does not know.
			postState(call, STATE_DISCONNECTED, 408, "Request Timeout", TIMEOUT_MS);
			return call.id;
		}
		if (codecs.isEmpty()) {
			postState(call, STATE_DISCONNECTED, 488, "Not Acceptable Here", NETWORK_DELAY_MS);
			return call.id;
		}
		call.codec = codecs.get(0);
		postState(call, STATE_EARLY, 180, "Ringing", RING_DELAY_MS);
		postState(call, STATE_CONNECTING, 200, "OK", RING_DELAY_MS + ANSWER_DELAY_MS);
		postState(call, STATE_CONFIRMED, 200, "OK", RING_DELAY_MS + ANSWER_DELAY_MS);
		return call.id;
	}

	/**
	 * 200 takes an incoming call, 180/183 keeps it ringing, 300 and above refuses it.
	 */
	public synchronized int answer(int callId, int code) {
		Call call = callOf(callId);
		if (call == null || !call.incoming
				|| (call.state != STATE_INCOMING && call.state != STATE_EARLY)) {
			return -1;
		}
		if (code >= 300) {
			return endLocally(call, code);
		}
		log(call.id, "--> SIP/2.0 " + code + " " + reasonOf(code));
		if (code < 200) {
			postState(call, STATE_EARLY, code, reasonOf(code), 0);
			return 0;
		}
		handler.removeCallbacksAndMessages(call.token);
		if (codecs.isEmpty()) {
			return endLocally(call, 488);
		}
		call.codec = codecs.get(0);
		postState(call, STATE_CONNECTING, 200, "OK", 0);
		// The caller's ACK confirms the call.
		postState(call, STATE_CONFIRMED, 200, "OK", NETWORK_DELAY_MS);
		return 0;
	}

	/**
	 * Before the answer: an incoming call is refused with code (603 Decline for 0), an outgoing
	 * one is cancelled (487). After it: BYE.
	 */
	public synchronized int hangup(int callId, int code) {
		Call call = callOf(callId);
		if (call == null) {
			return -1;
		}
		return endLocally(call, code);
	}

	/**
	 * Puts a confirmed call on hold (re-INVITE sendonly).
	 */
	public synchronized int hold(int callId) {
		final Call call = callOf(callId);
		if (call == null || call.state != STATE_CONFIRMED || call.media != MEDIA_ACTIVE) {
			return -1;
		}
		log(call.id, "--> INVITE (re-INVITE, a=sendonly)");
		postMedia(call, MEDIA_LOCAL_HOLD, NETWORK_DELAY_MS);
		return 0;
	}

	/**
	 * Re-INVITE; with unhold a held call becomes active again.
	 */
	public synchronized int reinvite(int callId, boolean unhold) {
		Call call = callOf(callId);
		if (call == null || call.state != STATE_CONFIRMED) {
			return -1;
		}
		if (unhold && call.media == MEDIA_LOCAL_HOLD) {
			log(call.id, "--> INVITE (re-INVITE, a=sendrecv)");
			postMedia(call, MEDIA_ACTIVE, NETWORK_DELAY_MS);
		} else {
			log(call.id, "--> INVITE (re-INVITE, session refresh)");
			log(call.id, "<-- SIP/2.0 200 OK");
		}
		return 0;
	}

	/**
	 * digit is one of 0-9, *, #; sent in band of a confirmed call (RFC 2833 events).
	 */
	public synchronized int sendDtmf(int callId, char digit) {
		Call call = callOf(callId);
		if (call == null || call.state != STATE_CONFIRMED || "0123456789*#".indexOf(digit) < 0) {
			return -1;
		}
		call.dtmf.append(digit);
		log(call.id, "--> DTMF " + digit + " (RFC 2833)");
		return 0;
	}

	/**
	 * Media statistics of the call. While media flows, 1000/ptime packets are counted per second
	 * in each direction; the jitter figures come from a per-call network model.
	 */
	public synchronized String dumpCallStats(int callId) {
		Call call = callOf(callId);
		if (call == null) {
			return "";
		}
		long now = SystemClock.elapsedRealtime();
		StringBuilder b = new StringBuilder();
		b.append("Call #").append(call.id).append(", to ").append(call.remote.toLowerCase(Locale.US)).append('\n');
		if (call.confirmedAt < 0 || call.codec == null) {
			b.append("  Call time: not connected, state ").append(call.state).append('\n');
			return b.toString();
		}
		long connected = now - call.confirmedAt;
		b.append(String.format(Locale.US, "  Call time: %s, 1st res in %d ms, conn in %dms\n",
				hms(connected), Math.max(0, call.firstResponseAt - call.createdAt),
				call.confirmedAt - call.createdAt));

		String name = call.codec.split("/")[0];
		int rate = codecRate(call.codec);
		int ptime = name.equalsIgnoreCase("iLBC") ? 30 : 20;
		int payload = payloadBytes(name, ptime);
		int pt = payloadType(name);
		long mediaMs = call.mediaMs + (call.mediaSince >= 0 ? now - call.mediaSince : 0);
		long pkts = mediaMs / ptime;
		// 40 bytes of IP, UDP and RTP headers per packet.
		double kb = pkts * payload / 1024.0;
		double kbHdr = pkts * (payload + 40) / 1024.0;
		double kbps = payload * 8.0 / ptime;
		double kbpsHdr = (payload + 40) * 8.0 / ptime;
		String dir = call.media == MEDIA_ACTIVE ? "sendrecv" : call.media == MEDIA_LOCAL_HOLD ? "sendonly" : "inactive";

		// One jitter reading per dump.
		double last = 0.25 + Math.abs(call.jitterModel.nextGaussian()) * 1.5;
		call.jitterLast = last;
		call.jitterSum += last;
		call.jitterCount++;
		call.jitterMin = call.jitterMin < 0 ? last : Math.min(call.jitterMin, last);
		call.jitterMax = Math.max(call.jitterMax, last);
		double avg = call.jitterSum / call.jitterCount;
		double dev = Math.abs(last - avg);

		b.append(String.format(Locale.US, "  #0 audio %s @%dkHz, %s, peer=%s\n", name, rate / 1000, dir,
				call.peerHost.toLowerCase(Locale.US)));
		b.append(String.format(Locale.US, "     Codec: %s, ptime=%dms, payload=%d bytes/frame\n", call.codec, ptime, payload));
		b.append(String.format(Locale.US, "     Jitter buffer: frame=%dms, prefetch=%d frames, max=%d frames\n", ptime,
				Math.max(1, 40 / ptime), 1000 / ptime));
		b.append("     SRTP status: Not active\n");
		b.append(String.format(Locale.US, "     RX pt=%d, last update:%s ago\n", pt, hms(0)));
		appendDirection(b, pkts, kb, kbHdr, kbps, kbpsHdr, true);
		b.append(String.format(Locale.US, "        jitter     : %7.3f %7.3f %7.3f %7.3f %7.3f\n",
				call.jitterMin, avg, call.jitterMax, last, dev));
		b.append(String.format(Locale.US, "     TX pt=%d, ptime=%d, last update:%s ago\n", pt, ptime, hms(0)));
		appendDirection(b, pkts, kb, kbHdr, kbps, kbpsHdr, false);
		b.append(String.format(Locale.US, "        jitter     : %7.3f %7.3f %7.3f %7.3f %7.3f\n",
				0.0, 0.0, 0.0, 0.0, 0.0));
		b.append(String.format(Locale.US, "    RTT msec       : %7.3f %7.3f %7.3f %7.3f %7.3f\n",
				2 * NETWORK_DELAY_MS * 1.0, 2 * NETWORK_DELAY_MS * 1.0, 2 * NETWORK_DELAY_MS * 1.0,
				2 * NETWORK_DELAY_MS * 1.0, 0.0));
		b.append(String.format(Locale.US, "    DTMF sent      : %s\n", call.dtmf.length() == 0 ? "-" : call.dtmf));
		return b.toString();
	}

	private static void appendDirection(StringBuilder b, long pkts, double kb, double kbHdr,
			double kbps, double kbpsHdr, boolean rx) {
		b.append(String.format(Locale.US,
				"        total %dpkt %.1fKB (%.1fKB +IP hdr) @avg=%.1fKbps/%.1fKbps\n",
				pkts, kb, kbHdr, kbps, kbpsHdr));
		if (rx) {
			b.append("        pkt loss=0 (0.0%), discrd=0 (0.0%), dup=0 (0.0%), reord=0 (0.0%)\n");
		} else {
			b.append("        pkt loss=0 (0.0%), dup=0 (0.0%), reorder=0 (0.0%)\n");
		}
		b.append("              (msec)    min     avg     max     last    dev\n");
		b.append(String.format(Locale.US, "        loss period: %7.3f %7.3f %7.3f %7.3f %7.3f\n",
				0.0, 0.0, 0.0, 0.0, 0.0));
	}

	// ---------------------------------------------------------------- far side, for tests

	/**
	 * The SIP server's subscriber table: user may register with password.
	 */
	public static synchronized void provision(String user, String password) {
		SUBSCRIBERS.put(user, password);
	}

	/**
	 * Forgets every subscriber, registration and stack, so calls of stacks left over from an
	 * earlier test are no longer reached.
	 */
	public static synchronized void resetServer() {
		SUBSCRIBERS.clear();
		REGISTRATIONS.clear();
		LIVE.clear();
	}

	/**
	 * A caller (display name, usually "+phone", and SIP user) sends an INVITE to the registered
	 * user toUser. Returns the callee's call id, or -1 when toUser is not registered or has no free
	 * call slot.
	 */
	public static int ringIncomingCall(String toUser, String fromDisplay, String fromUser) {
		Binding binding;
		synchronized (SipStandIn.class) {
			binding = REGISTRATIONS.get(toUser);
		}
		if (binding == null) {
			return -1;
		}
		return binding.stack.deliverInvite(binding.accId, fromDisplay, fromUser);
	}

	/**
	 * The other end of call callId ends it: BYE once answered; before that CANCEL for an incoming
	 * call, 603 Decline for an outgoing one.
	 */
	public static boolean hangupFromFarSide(int callId) {
		List<SipStandIn> live;
		synchronized (SipStandIn.class) {
			live = new ArrayList<SipStandIn>(LIVE);
		}
		for (SipStandIn stack : live) {
			if (stack.endRemotely(callId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The DTMF digits the far end of call callId has received so far, or null for no such call.
	 */
	public static String dtmfReceived(int callId) {
		List<SipStandIn> live;
		synchronized (SipStandIn.class) {
			live = new ArrayList<SipStandIn>(LIVE);
		}
		for (SipStandIn stack : live) {
			synchronized (stack) {
				Call call = stack.callOf(callId);
				if (call != null) {
					return call.dtmf.toString();
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- server side

	private static class Binding {
		final SipStandIn stack;
		final int accId;

		Binding(SipStandIn stack, int accId) {
			this.stack = stack;
			this.accId = accId;
		}
	}

	private static final Map<String, String> SUBSCRIBERS = new HashMap<String, String>();
	private static final Map<String, Binding> REGISTRATIONS = new HashMap<String, Binding>();
	private static final List<SipStandIn> LIVE = new ArrayList<SipStandIn>();

	private static synchronized int serverRegister(String authUser, String password, String aorUser,
			SipStandIn stack, int accId) {
		String known = SUBSCRIBERS.get(authUser);
		if (known == null) {
			return 404;
		}
		if (!known.equals(password)) {
			return 403;
		}
		REGISTRATIONS.put(aorUser, new Binding(stack, accId));
		return 200;
	}

	private static synchronized void serverUnregister(String aorUser, SipStandIn stack) {
		Binding binding = REGISTRATIONS.get(aorUser);
		if (binding != null && binding.stack == stack) {
			REGISTRATIONS.remove(aorUser);
		}
	}

	// ---------------------------------------------------------------- internals

	private synchronized int deliverInvite(int accId, String fromDisplay, String fromUser) {
		Account acc = accounts.get(accId);
		if (!started || acc == null) {
			return -1;
		}
		String remote = "\"" + fromDisplay + "\" <sip:" + fromUser + "@" + acc.domain + ">";
		final Call call = newCall(accId, true, remote);
		if (call == null) {
			return -1;
		}
		call.peerHost = acc.domain;
		final String contact = remote;
		final int id = call.id;
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onIncomingCall(accId, id, contact);
			}
		}, call.token, SystemClock.uptimeMillis());
		log(call.id, "<-- INVITE sip:" + acc.aorUser + "@" + acc.domain + " from " + remote);
		log(call.id, "--> SIP/2.0 180 Ringing");
		postState(call, STATE_INCOMING, 180, "Ringing", 0);
		// The caller gives up when nobody answers.
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				endRemotely(id);
			}
		}, call.token, SystemClock.uptimeMillis() + NO_ANSWER_TIMEOUT_MS);
		return call.id;
	}

	private synchronized boolean endRemotely(int callId) {
		Call call = callOf(callId);
		if (call == null) {
			return false;
		}
		handler.removeCallbacksAndMessages(call.token);
		int code;
		String reason;
		if (call.state == STATE_CONFIRMED || call.state == STATE_CONNECTING) {
			log(call.id, "<-- BYE");
			log(call.id, "--> SIP/2.0 200 OK");
			code = 200;
			reason = "Normal call clearing";
		} else if (call.incoming) {
			log(call.id, "<-- CANCEL");
			log(call.id, "--> SIP/2.0 487 Request Terminated");
			code = 487;
			reason = "Request Terminated";
		} else {
			log(call.id, "<-- SIP/2.0 603 Decline");
			code = 603;
			reason = "Decline";
		}
		finish(call, code, reason, 0);
		return true;
	}

	private int endLocally(Call call, int code) {
		handler.removeCallbacksAndMessages(call.token);
		int end;
		String reason;
		if (call.state == STATE_CONFIRMED || call.state == STATE_CONNECTING) {
			log(call.id, "--> BYE");
			log(call.id, "<-- SIP/2.0 200 OK");
			end = 200;
			reason = "Normal call clearing";
		} else if (call.incoming) {
			end = code >= 300 ? code : 603;
			reason = reasonOf(end);
			log(call.id, "--> SIP/2.0 " + end + " " + reason);
		} else {
			log(call.id, "--> CANCEL");
			log(call.id, "<-- SIP/2.0 487 Request Terminated");
			end = 487;
			reason = "Request Terminated";
		}
		finish(call, end, reason, 0);
		return 0;
	}

	/**
	 * Frees the slot now; the DISCONNECTED event follows after delay.
	 */
	private void finish(Call call, int code, String reason, long delay) {
		stopMedia(call);
		call.state = STATE_DISCONNECTED;
		if (calls[call.id] == call) {
			calls[call.id] = null;
		}
		final int id = call.id;
		final int c = code;
		final String r = reason;
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onCallState(id, STATE_DISCONNECTED, c, r);
			}
		}, SystemClock.uptimeMillis() + delay);
	}

	private Call newCall(int accId, boolean incoming, String remote) {
		for (int i = 0; i < MAX_CALLS; i++) {
			if (calls[i] == null) {
				Call call = new Call();
				call.id = i;
				call.accId = accId;
				call.incoming = incoming;
				call.remote = remote;
				call.createdAt = SystemClock.elapsedRealtime();
				call.jitterModel = new Random(31L * i + System.currentTimeMillis());
				calls[i] = call;
				return call;
			}
		}
		return null;
	}

	private Call callOf(int callId) {
		if (callId < 0 || callId >= MAX_CALLS) {
			return null;
		}
		return calls[callId];
	}

	/**
	 * Posts a state change of call after delay; the state is applied when it fires.
	 */
	private void postState(final Call call, final int state, final int code, final String reason, long delay) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				synchronized (SipStandIn.this) {
					if (calls[call.id] != call) {
						return;
					}
					call.state = state;
					if (call.firstResponseAt < 0 && code > 0) {
						call.firstResponseAt = SystemClock.elapsedRealtime();
					}
					if (state == STATE_DISCONNECTED) {
						stopMedia(call);
						calls[call.id] = null;
					}
					if (state == STATE_CONFIRMED) {
						call.confirmedAt = SystemClock.elapsedRealtime();
					}
				}
				if (code == 408) {
					listener.onLog(call.id, "INVITE timed out, no answer (408 " + reason + ")");
				} else if (code > 0 && !call.incoming && state != STATE_CONFIRMED) {
					listener.onLog(call.id, "<-- SIP/2.0 " + code + " " + reason);
				}
				if (state == STATE_CONFIRMED && !call.incoming) {
					listener.onLog(call.id, "--> ACK");
				}
				listener.onCallState(call.id, state, code, reason);
				if (state == STATE_CONFIRMED) {
					applyMedia(call, MEDIA_ACTIVE);
				}
			}
		}, call.token, SystemClock.uptimeMillis() + delay);
	}

	private void postMedia(final Call call, final int media, long delay) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onLog(call.id, "<-- SIP/2.0 200 OK (re-INVITE)");
				applyMedia(call, media);
			}
		}, call.token, SystemClock.uptimeMillis() + delay);
	}

	private void applyMedia(Call call, int media) {
		synchronized (this) {
			if (calls[call.id] != call) {
				return;
			}
			long now = SystemClock.elapsedRealtime();
			if (media == MEDIA_ACTIVE && call.mediaSince < 0) {
				call.mediaSince = now;
			} else if (media != MEDIA_ACTIVE) {
				stopMedia(call);
			}
			call.media = media;
		}
		listener.onLog(call.id, "Media " + (media == MEDIA_ACTIVE ? "active, codec " + call.codec : "on hold"));
		listener.onMediaState(call.id, media);
	}

	private static void stopMedia(Call call) {
		if (call.mediaSince >= 0) {
			call.mediaMs += SystemClock.elapsedRealtime() - call.mediaSince;
			call.mediaSince = -1;
		}
	}

	/**
	 * Log lines go out on the Handler too, in order with the events.
	 */
	private void log(final int callId, final String line) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLog(callId, line);
			}
		});
	}

	/**
	 * User and host of "sip:user@host", "&lt;sip:user@host;params&gt;" or "+1555&lt;sip:user@host&gt;".
	 */
	private static String[] userAndHost(String uri) {
		String s = uri == null ? "" : uri;
		int open = s.indexOf('<');
		if (open >= 0) {
			int close = s.indexOf('>', open);
			s = close > open ? s.substring(open + 1, close) : s.substring(open + 1);
		}
		if (s.startsWith("sip:") || s.startsWith("sips:")) {
			s = s.substring(s.indexOf(':') + 1);
		}
		int semi = s.indexOf(';');
		if (semi >= 0) {
			s = s.substring(0, semi);
		}
		int at = s.indexOf('@');
		String user = at >= 0 ? s.substring(0, at) : "";
		String host = at >= 0 ? s.substring(at + 1) : s;
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		return new String[] { android.net.Uri.decode(user), host };
	}

	private static String reasonOf(int code) {
		switch (code) {
		case 180: return "Ringing";
		case 183: return "Session Progress";
		case 200: return "OK";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 408: return "Request Timeout";
		case 480: return "Temporarily Unavailable";
		case 486: return "Busy Here";
		case 487: return "Request Terminated";
		case 488: return "Not Acceptable Here";
		case 603: return "Decline";
		default: return "Status " + code;
		}
	}

	private static int codecRate(String codec) {
		String[] parts = codec.split("/");
		try {
			return parts.length > 1 ? Integer.parseInt(parts[1]) : 8000;
		} catch (NumberFormatException e) {
			return 8000;
		}
	}

	private static int payloadType(String name) {
		if (name.equalsIgnoreCase("PCMU")) {
			return 0;
		} else if (name.equalsIgnoreCase("PCMA")) {
			return 8;
		} else if (name.equalsIgnoreCase("G729")) {
			return 18;
		}
		return 102;
	}

	/**
	 * Bytes of one packet of ptime ms: G.711 carries 8 bits a sample at 8 kHz, G.729 8 kbit/s,
	 * iLBC 13.33 kbit/s in 30 ms frames.
	 */
	private static int payloadBytes(String name, int ptime) {
		if (name.equalsIgnoreCase("G729")) {
			return ptime;
		} else if (name.equalsIgnoreCase("iLBC")) {
			return 50;
		}
		return 8 * ptime;
	}

	private static String hms(long ms) {
		long s = ms / 1000;
		return String.format(Locale.US, "%02dh:%02dm:%02d.%03ds", s / 3600, (s / 60) % 60, s % 60, ms % 1000);
	}
}
