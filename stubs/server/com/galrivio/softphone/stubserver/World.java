/*
 * Stand-in for the maker's web API, for tests and the start command: the state the stand-in keeps
 * (phones, accounts, PINs, login sessions, codes, dealers, numbers, speed dials, SMS, voicemail)
 * and the operations on it. Every account starts with balance 0 and no paid numbers.
 */
package com.galrivio.softphone.stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class World {

	static final SecureRandom RANDOM = new SecureRandom();
	static final DateTimeFormatter UTC_DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC);

	/** PINs are good for this long after they were sent. */
	static final long PIN_LIFETIME_MS = 30 * 60 * 1000L;
	/** At most this many PINs per phone within PIN_WINDOW_MS (errorCode 106 after that). */
	static final int PIN_MAX_REQUESTS = 5;
	static final long PIN_WINDOW_MS = 10 * 60 * 1000L;
	static final String DEALER_LOGIN = "5550000000";
	static final String SIP_HOST = "sip.voiceapp.example";
	static final int SIP_PORT = 5060;

	// ------------------------------------------------------------------ records

	/** A phone number the server knows (it asked for a PIN or was bound to an account). */
	static final class PhoneRec {
		String cc;
		String number;
		String nation;
		String accountId;
		String pin;
		long pinIssued;
		final List<Long> pinRequests = new ArrayList<>();
		String imsi;
		String lastIp = "";

		String key() {
			return key(cc, number);
		}

		static String key(String cc, String number) {
			return cc + "|" + number;
		}
	}

	static final class Account {
		String id;
		String mbAccountId;
		String loginName;
		/** password of an account made outside the app (VerifyUserToMapPhone); null for app accounts */
		String password;
		String nation;
		String market;
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
		String sipUser;
		String sipPassword;
		int accountType = 3; // MOBO
		/** barred from calling out (IsBlock) */
		boolean blocked;
		long signUp;
		String comboName = "Pay as you go";
		int comboId = 1;
		String firstName = "";
		String lastName = "";
		String email = "";
		String address = "";
		boolean voiceMailOn = true;
		String invCountryCode = "";
		String invPhone = "";
		String codeType = "";
		String mcnNumber = "";
		String deviceToken = "";
		String referralCode;
		/** 3 and up: a tester, whom the app shows its debug screen */
		int userLevel = 1;
		final List<String> phones = new ArrayList<>(); // PhoneRec keys, first is the primary one
		final Map<String, Vdid> vdids = new LinkedHashMap<>(); // by nation|did
		final Map<String, SpeedDial> speedDials = new LinkedHashMap<>(); // by access number
		final List<String> contacts = new ArrayList<>(); // cc|number from BatchBindSpeedDial
		final List<Msg> inbox = new ArrayList<>(); // SMS received, in order
		final List<Msg> sendErrors = new ArrayList<>(); // own SMS that could not be delivered
		final List<VoiceMail> voiceMails = new ArrayList<>();
		final List<String> textAdAnswers = new ArrayList<>();

		PhoneRec primary(World w) {
			return phones.isEmpty() ? null : w.phones.get(phones.get(0));
		}
	}

	static final class Vdid {
		String nation;
		String cc;
		String did;
		String jumpTo = "MOBO";
		String transferVoiceMail = "0";
		String bindType = "MOBO";
		long modified;
		long paidUntil;
	}

	static final class SpeedDial {
		String accessNumber;
		String outCc;
		String outNumber;
		String callMode; // "0" direct, "1" callback
		String city = "";
		String name = "";
		long loaded;
		int activeCount;
	}

	/** An item of a box the app reads by a per-day cursor: its date, UTC day and place in that day. */
	abstract static class Stamped {
		long date;
		String utcDay;
		int dayOrdinal;
	}

	/** An SMS in an inbox (or an own SMS that failed), with its place in the per-day cursor. */
	static final class Msg extends Stamped {
		String smsId;
		String fromCc;
		String fromNumber;
		String content;
		String category = "text";
	}

	static final class VoiceMail extends Stamped {
		int id;
		String key; // secret part of the audio URL
		String fromCc;
		String fromNumber;
		int seconds;
		boolean read;
		boolean downloaded;
	}

	/** An image ad: its package (a zip per language) lies at BASE + id + "_<lang>.zip". */
	static final class Ad {
		static final String BASE = "http://files-test.softphone.example/Appmobile/App/softphone/ads/";
		String id;
		String name;
		int count;
		long begin;
		long end;
	}

	static final class Code {
		String name;
		String type;
		BigDecimal amount;
		String claimedBy;
	}

	static final class Dealer {
		String id;
		String login;
		String password;
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
	}

	/** A login in progress: GetAuthUrl made it, Authentication fills in who, callback ends it. */
	static final class AuthRequest {
		String sessionId;
		String requestToken;
		String loginType;
		String accountId;
		String dealerId;
		String phoneKey;
		boolean authenticated;
		long created;
		String captcha;
	}

	/** A finished login: the token the app keeps (cookie "Token") and its secret. */
	static final class Session {
		String token;
		String secret;
		String accountId;
		String dealerId;
		String phoneKey;
	}

	final Map<String, PhoneRec> phones = new LinkedHashMap<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Code> codes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, Dealer> dealers = new LinkedHashMap<>();
	final Map<String, AuthRequest> authBySession = new LinkedHashMap<>();
	final Map<String, AuthRequest> authByToken = new LinkedHashMap<>();
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final Map<String, String> captchas = new LinkedHashMap<>(); // hash -> text
	final Map<String, String[]> trialApplications = new LinkedHashMap<>();
	/** sign-up by invitation: a phone without an account gets no PIN (it may apply for a trial account) */
	boolean invitationOnly = false;
	final List<String[]> textAds = new ArrayList<>(); // pushId, content, yes, no
	final List<Ad> ads = new ArrayList<>();
	/** version code of the newest build of the app on the download host; 0 = none published */
	int appVersion = 0;
	/** Paths whose next request fails (StubServer.failNext). */
	final List<String> failNext = new ArrayList<>();
	final List<String> outbox = new ArrayList<>();
	final Map<Integer, VoiceMail> voiceMailById = new LinkedHashMap<>();
	final Map<Integer, Account> voiceMailOwner = new LinkedHashMap<>();
	private int nextAccount = 700001;
	private int nextSms = 1;
	private int nextVoiceMail = 1;
	private int nextDealer = 1001;
	private int nextPush = 1;

	World() {
		Dealer d = new Dealer();
		d.id = "D" + (nextDealer++);
		d.login = DEALER_LOGIN;
		d.password = randomDigits(8);
		dealers.put(d.id, d);
		for (int i = 0; i < 5; i++) {
			addCode("mb_on_trail", BigDecimal.ZERO);
		}
	}

	synchronized void printStartInfo() {
		StubServer.log("codes that open an account (each claimable once): " + unclaimedCodes());
		for (Dealer d : dealers.values()) {
			StubServer.log("dealer login " + d.login + " password " + d.password + " (id " + d.id + ", balance "
					+ d.balance + ")");
		}
	}

	// ------------------------------------------------------------------ helpers

	static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}

	static String randomToken(int n) {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
		}
		return sb.toString();
	}

	static long now() {
		return Instant.now().toEpochMilli();
	}

	static String netDate(long ms) {
		return "/Date(" + ms + ")/";
	}

	static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	PhoneRec phone(String cc, String number) {
		return phones.get(PhoneRec.key(digits(cc), digits(number)));
	}

	/** A phone by national number alone (any country); null when none or more than one. */
	PhoneRec phoneByNumber(String number) {
		PhoneRec found = null;
		for (PhoneRec p : phones.values()) {
			if (p.number.equals(digits(number))) {
				if (found != null) {
					return null;
				}
				found = p;
			}
		}
		return found;
	}

	PhoneRec phoneOrCreate(String cc, String number, String nation) {
		PhoneRec p = phone(cc, number);
		if (p == null) {
			p = new PhoneRec();
			p.cc = digits(cc);
			p.number = digits(number);
			p.nation = nation != null && !nation.isEmpty() ? nation : Tables.nationOf(p.cc, p.number);
			phones.put(p.key(), p);
		}
		return p;
	}

	Account accountOf(PhoneRec p) {
		return p == null || p.accountId == null ? null : accounts.get(p.accountId);
	}

	/** The user (account) a phone or a DID belongs to. */
	Account ownerOfNumber(String cc, String number) {
		Account a = accountOf(phone(cc, number));
		if (a != null) {
			return a;
		}
		for (Account acc : accounts.values()) {
			for (Vdid v : acc.vdids.values()) {
				if (v.cc.equals(digits(cc)) && v.did.equals(digits(number))) {
					return acc;
				}
			}
		}
		return null;
	}

	Account newAccount(String nation) {
		Account a = new Account();
		a.id = String.valueOf(nextAccount++);
		a.mbAccountId = "MB" + a.id;
		a.nation = nation == null ? "" : nation;
		a.market = Tables.marketOf(a.nation);
		a.signUp = now();
		// SIP numbers of the service start with 698 or 899 (PhoneNumberCommon.getPhoneNumberType)
		a.sipUser = "899" + a.id;
		a.sipPassword = randomToken(12);
		// the operator's SIP server (its stand-in runs in the app's JVM) learns the account it hands out
		sipstub.SipStandIn.provision(a.sipUser, a.sipPassword);
		a.referralCode = randomToken(8).toLowerCase();
		accounts.put(a.id, a);
		StubServer.log("account " + a.id + " created; SIP user " + a.sipUser + " password " + a.sipPassword);
		return a;
	}

	void bindPhone(Account a, PhoneRec p) {
		p.accountId = a.id;
		if (!a.phones.contains(p.key())) {
			a.phones.add(p.key());
		}
		if (a.loginName == null) {
			a.loginName = "+" + p.cc + p.number;
		}
		if (a.invPhone.isEmpty()) {
			a.invCountryCode = p.cc;
			a.invPhone = p.number;
		}
		if (a.nation.isEmpty()) {
			a.nation = p.nation;
			a.market = Tables.marketOf(a.nation);
		}
	}

	Tables.Country countryOf(Account a) {
		Tables.Country c = Tables.countryOfNation(a.nation);
		return c != null ? c : Tables.countryOfNation("US");
	}

	// ------------------------------------------------------------------ PINs

	/** Issues a new PIN for the phone; null when too many were asked for lately (errorCode 106). */
	synchronized String issuePin(PhoneRec p, String how) {
		long now = now();
		p.pinRequests.removeIf(t -> now - t > PIN_WINDOW_MS);
		if (p.pinRequests.size() >= PIN_MAX_REQUESTS) {
			return null;
		}
		p.pinRequests.add(now);
		p.pin = randomDigits(6);
		p.pinIssued = now;
		StubServer.log("PIN for +" + p.cc + " " + p.number + " (" + how + "): " + p.pin);
		return p.pin;
	}

	boolean pinMatches(PhoneRec p, String pin) {
		return p != null && p.pin != null && p.pin.equals(pin == null ? null : pin.trim())
				&& now() - p.pinIssued <= PIN_LIFETIME_MS;
	}

	// ------------------------------------------------------------------ codes

	synchronized String addCode(String type, BigDecimal amount) {
		Code c = new Code();
		do {
			c.name = randomToken(8).toUpperCase();
		} while (codes.containsKey(c.name));
		c.type = type;
		c.amount = amount.setScale(2, RoundingMode.HALF_UP);
		codes.put(c.name, c);
		return c.name;
	}

	synchronized List<String> unclaimedCodes() {
		List<String> l = new ArrayList<>();
		for (Code c : codes.values()) {
			if (c.claimedBy == null) {
				l.add(c.name);
			}
		}
		return l;
	}

	/** Applies a claimed code to an account: money coupons add their amount, trials mark the account. */
	void applyCode(Account a, Code c) {
		c.claimedBy = a.id;
		if (c.type.endsWith("on_trail")) {
			a.codeType = c.type;
			if ("mcn_on_trail".equals(c.type) && a.mcnNumber.isEmpty()) {
				a.mcnNumber = Tables.accessNumber(countryOf(a).cc, 5000 + Integer.parseInt(a.id) % 5000);
			}
		}
		a.balance = a.balance.add(c.amount);
		StubServer.log("code " + c.name + " (" + c.type + ", " + money(c.amount) + ") claimed by account " + a.id);
	}

	// ------------------------------------------------------------------ test-only operations

	synchronized BigDecimal fund(String cc, String number, BigDecimal amount) {
		PhoneRec p = cc == null ? phoneByNumber(number) : phone(cc, number);
		Account a = accountOf(p);
		if (a == null) {
			throw new IllegalArgumentException("no account for phone " + number);
		}
		a.balance = a.balance.add(amount).setScale(2, RoundingMode.HALF_UP);
		StubServer.log("TEST funds account " + a.id + " with " + money(amount) + ", balance " + money(a.balance));
		return a.balance;
	}

	synchronized BigDecimal fundDealer(String login, BigDecimal amount) {
		Dealer d = dealerByLogin(login);
		if (d == null) {
			throw new IllegalArgumentException("no dealer " + login);
		}
		d.balance = d.balance.add(amount).setScale(2, RoundingMode.HALF_UP);
		StubServer.log("TEST funds dealer " + d.id + " with " + money(amount) + ", balance " + money(d.balance));
		return d.balance;
	}

	synchronized String dealerPassword(String login) {
		Dealer d = dealerByLogin(login);
		return d == null ? null : d.password;
	}

	Dealer dealerByLogin(String login) {
		for (Dealer d : dealers.values()) {
			if (d.login.equals(login)) {
				return d;
			}
		}
		return null;
	}

	synchronized void registerImsi(String cc, String number, String imsi) {
		PhoneRec p = phoneOrCreate(cc, number, null);
		p.imsi = imsi;
		StubServer.log("TEST registers IMSI " + imsi + " for +" + p.cc + " " + p.number);
	}

	synchronized String openAccount(String cc, String number) {
		PhoneRec p = phoneOrCreate(cc, number, null);
		if (accountOf(p) == null) {
			bindPhone(newAccount(p.nation), p);
		}
		return issuePin(p, "SMS");
	}

	synchronized String lastPin(String cc, String number) {
		PhoneRec p = phone(cc, number);
		return p == null ? null : p.pin;
	}

	synchronized String createCarrierAccount(String loginName, String password, String nation) {
		Account a = newAccount(nation);
		a.loginName = loginName;
		a.password = password;
		return a.id;
	}

	synchronized Map<String, String> sipCredentials() {
		Map<String, String> m = new LinkedHashMap<>();
		for (Account a : accounts.values()) {
			m.put(a.sipUser, a.sipPassword);
		}
		return m;
	}

	synchronized boolean block(String cc, String number) {
		Account a = accountOf(phone(cc, number));
		if (a == null) {
			return false;
		}
		a.blocked = true;
		StubServer.log("TEST blocks account " + a.id);
		return true;
	}

	synchronized BigDecimal balanceOf(String cc, String number) {
		Account a = accountOf(phone(cc, number));
		return a == null ? null : a.balance;
	}

	synchronized String addTextAd(String content, String yes, String no) {
		String id = String.valueOf(nextPush++);
		textAds.add(new String[] { id, content, yes, no });
		return id;
	}

	synchronized void setUserLevel(String cc, String number, int level) {
		Account a = accountOf(phone(cc, number));
		if (a == null) {
			throw new IllegalArgumentException("no account for phone " + number);
		}
		a.userLevel = level;
		StubServer.log("TEST sets the user level of account " + a.id + " to " + level);
	}

	synchronized String addAd(String name, int playCount) {
		Ad ad = new Ad();
		ad.id = "ad" + (ads.size() + 1);
		ad.name = name;
		ad.count = playCount;
		ad.begin = now() - 60 * 1000L;
		ad.end = now() + 24 * 60 * 60 * 1000L;
		ads.add(ad);
		return ad.id;
	}

	/** The ads as GetLiteByAppV2 lists them (AdvertInfos), show periods in this machine's time zone. */
	synchronized List<Object> adInfos() {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy/M/d HH:mm:ss");
		List<Object> l = new ArrayList<>();
		for (Ad ad : ads) {
			l.add(StubServer.obj("AdvertInfo", StubServer.obj("Description", ad.name, "DownloadUrl", Ad.BASE + ad.id,
					"Id", ad.id, "Name", ad.name, "ShowUrl", Ad.BASE + ad.id + ".html", "Memo", "alpha",
					"ExtensionData", null, "Rules", ""), "Count", String.valueOf(ad.count), "ShowAdvertDateList",
					java.util.Collections.singletonList(StubServer.obj("Begin", f.format(new java.util.Date(ad.begin)),
							"End", f.format(new java.util.Date(ad.end)))), "RefreshRules", "day"));
		}
		return l;
	}

	Ad ad(String id) {
		for (Ad ad : ads) {
			if (ad.id.equals(id)) {
				return ad;
			}
		}
		return null;
	}

	synchronized List<String> outbox() {
		return new ArrayList<>(outbox);
	}

	// ------------------------------------------------------------------ SMS and voicemail

	/** Puts an SMS into the account's inbox with the next place of today's cursor. */
	Msg deliver(Account to, String fromCc, String fromNumber, String content, String category) {
		Msg m = new Msg();
		m.smsId = String.valueOf(nextSms++);
		m.fromCc = fromCc;
		m.fromNumber = fromNumber;
		m.content = content;
		m.category = category == null || category.isEmpty() ? "text" : category;
		return stamp(m, to.inbox);
	}

	/** Dates the item now and adds it to the box with the next place of today's cursor. */
	private <T extends Stamped> T stamp(T item, List<T> box) {
		item.date = now();
		item.utcDay = UTC_DAY.format(Instant.ofEpochMilli(item.date));
		int ord = 0;
		for (T x : box) {
			if (x.utcDay.equals(item.utcDay)) {
				ord = Math.max(ord, x.dayOrdinal);
			}
		}
		item.dayOrdinal = ord + 1;
		box.add(item);
		return item;
	}

	synchronized String receiveOutsideSms(String toCc, String toNumber, String fromCc, String fromNumber, String text) {
		Account a = ownerOfNumber(toCc, toNumber);
		if (a == null) {
			return null;
		}
		return deliver(a, digits(fromCc), digits(fromNumber), text, "text").smsId;
	}

	synchronized int leaveVoiceMail(String toCc, String toNumber, String fromCc, String fromNumber, int seconds) {
		Account a = ownerOfNumber(toCc, toNumber);
		if (a == null || !a.voiceMailOn) {
			return -1;
		}
		VoiceMail v = new VoiceMail();
		v.id = nextVoiceMail++;
		v.key = randomToken(10).toLowerCase();
		v.fromCc = digits(fromCc);
		v.fromNumber = digits(fromNumber);
		v.seconds = Math.max(1, Math.min(seconds, 120));
		stamp(v, a.voiceMails);
		voiceMailById.put(v.id, v);
		voiceMailOwner.put(v.id, a);
		StubServer.log("voicemail " + v.id + " (" + v.seconds + " s) from +" + v.fromCc + " " + v.fromNumber
				+ " for account " + a.id);
		return v.id;
	}

	synchronized String pushPayload(String type, String id) {
		for (Account a : accounts.values()) {
			for (Msg m : a.inbox) {
				if ("sms_receive".equals(type) && m.smsId.equals(id)) {
					return StubServer.GSON.toJson(StubServer.obj("alert", m.content, "notif_url", "+" + m.fromCc + m.fromNumber,
							"notif_type", type, "notif_id", m.smsId, "date", netDate(m.date), "utc_count",
							String.valueOf(m.dayOrdinal), "utc_time", m.utcDay));
				}
			}
		}
		VoiceMail v = "voicemail".equals(type) ? voiceMailById.get(Api.parseInt(id, -1)) : null;
		if (v == null) {
			return null;
		}
		return StubServer.GSON.toJson(StubServer.obj("alert", "Voicemail (" + v.seconds + " s)", "notif_url",
				"+" + v.fromCc + v.fromNumber, "notif_type", type, "notif_id", String.valueOf(v.id), "date",
				netDate(v.date), "utc_count", String.valueOf(v.dayOrdinal), "utc_time", v.utcDay, "voicemail_url",
				Api.audioUrl(v)));
	}

	synchronized String deviceToken(String cc, String number) {
		Account a = accountOf(phone(cc, number));
		return a == null ? "" : a.deviceToken;
	}

	synchronized List<String> voiceMailBox(String cc, String number) {
		Account a = ownerOfNumber(cc, number);
		List<String> l = new ArrayList<>();
		for (VoiceMail v : a == null ? new ArrayList<VoiceMail>() : a.voiceMails) {
			l.add(v.id + " from +" + v.fromCc + " " + v.fromNumber + (v.read ? " read" : " new"));
		}
		return l;
	}

	/** Removes a voicemail of the account (its audio goes with it); false if it is not one of its own. */
	boolean deleteVoiceMail(Account a, int id) {
		VoiceMail v = voiceMailById.get(id);
		if (v == null || voiceMailOwner.get(id) != a) {
			return false;
		}
		a.voiceMails.remove(v);
		voiceMailById.remove(id);
		voiceMailOwner.remove(id);
		StubServer.log("voicemail " + id + " of account " + a.id + " deleted");
		return true;
	}

	/** The account's China number (SMS go out from it): a phone of country code 86, else a CN number it has; "" if none. */
	String chinaNumber(Account a) {
		for (String key : a.phones) {
			PhoneRec p = phones.get(key);
			if (p != null && "86".equals(p.cc)) {
				return p.number;
			}
		}
		for (Vdid v : a.vdids.values()) {
			if ("86".equals(v.cc)) {
				return v.did;
			}
		}
		return "";
	}

	/** A free number of the nation's pool given to the account of the phone, as bought elsewhere (not charged). */
	synchronized String giveDid(String cc, String number, String nation) {
		Account a = accountOf(phone(cc, number));
		Tables.VdidPool pool = Tables.VDID.get(nation);
		if (a == null || pool == null) {
			throw new IllegalArgumentException("no account for +" + cc + " " + number + " or no numbers in " + nation);
		}
		Vdid v = new Vdid();
		v.nation = pool.nation;
		v.cc = pool.cc;
		v.did = freeDids(pool, 1).get(0);
		v.modified = now();
		v.paidUntil = v.modified + 30L * 24 * 3600 * 1000;
		a.vdids.put(pool.nation + "|" + v.did, v);
		StubServer.log("TEST gives +" + v.cc + " " + v.did + " to account " + a.id);
		return v.did;
	}

	// ------------------------------------------------------------------ speed dials

	/** The speed dial of the account for a destination and mode, or a new one from the pool of its country. */
	SpeedDial bindSpeedDial(Account a, String outCc, String outNumber, String mode, String city) {
		for (SpeedDial sd : a.speedDials.values()) {
			if (sd.outCc.equals(outCc) && sd.outNumber.equals(outNumber)) {
				sd.callMode = mode;
				if (city != null && !city.isEmpty()) {
					sd.city = city;
				}
				return sd;
			}
		}
		String access = freeAccessNumber(a);
		if (access == null) {
			return null;
		}
		return bindAccessNumber(a, access, outCc, outNumber, mode, city);
	}

	SpeedDial bindAccessNumber(Account a, String access, String outCc, String outNumber, String mode, String city) {
		// one destination has one access number
		a.speedDials.values().removeIf(sd -> sd.outCc.equals(outCc) && sd.outNumber.equals(outNumber));
		SpeedDial sd = new SpeedDial();
		sd.accessNumber = access;
		sd.outCc = outCc;
		sd.outNumber = outNumber;
		sd.callMode = mode;
		sd.city = city == null ? "" : city;
		sd.loaded = now();
		a.speedDials.put(access, sd);
		return sd;
	}

	String freeAccessNumber(Account a) {
		String cc = countryOf(a).cc;
		for (int i = 2; i < Tables.ACCESS_POOL; i++) {
			String n = Tables.accessNumber(cc, i);
			if (!a.speedDials.containsKey(n)) {
				return n;
			}
		}
		return null;
	}

	boolean isAccessNumber(Account a, String n) {
		String cc = countryOf(a).cc;
		for (int i = 2; i < Tables.ACCESS_POOL; i++) {
			if (Tables.accessNumber(cc, i).equals(n)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ numbers for sale

	boolean didTaken(String nation, String did) {
		for (Account a : accounts.values()) {
			if (a.vdids.containsKey(nation + "|" + did)) {
				return true;
			}
		}
		return false;
	}

	/** Up to count free numbers of the pool, starting at a random place. */
	List<String> freeDids(Tables.VdidPool pool, int count) {
		List<String> l = new ArrayList<>();
		int size = pool.size();
		int start = RANDOM.nextInt(size);
		for (int i = 0; i < size && l.size() < count; i++) {
			String n = pool.number((start + i * 7919) % size);
			if (!didTaken(pool.nation, n) && !l.contains(n)) {
				l.add(n);
			}
		}
		Collections.sort(l);
		return l;
	}
}
