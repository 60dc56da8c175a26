/*
 * Stand-in for the maker's web API, for tests and the start command: one method per path the
 * app's code sends (notes/api.md §2), each computing its answer from the request and the state in
 * World, plus the downloads and pages of §2.P/§2.Q.
 */
package com.galrivio.softphone.stubserver;

import static com.galrivio.softphone.stubserver.StubServer.obj;

import com.galrivio.softphone.stubserver.StubServer.Req;
import com.galrivio.softphone.stubserver.StubServer.Resp;
import com.galrivio.softphone.stubserver.World.Account;
import com.galrivio.softphone.stubserver.World.AuthRequest;
import com.galrivio.softphone.stubserver.World.Code;
import com.galrivio.softphone.stubserver.World.Dealer;
import com.galrivio.softphone.stubserver.World.Msg;
import com.galrivio.softphone.stubserver.World.PhoneRec;
import com.galrivio.softphone.stubserver.World.Session;
import com.galrivio.softphone.stubserver.World.SpeedDial;
import com.galrivio.softphone.stubserver.World.Stamped;
import com.galrivio.softphone.stubserver.World.Vdid;
import com.galrivio.softphone.stubserver.World.VoiceMail;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

	// error codes, as the callers tell them apart (notes/api.md §1.6)
	static final int E_INPUT = 100;
	static final int E_WRONG_PIN = 101;
	static final int E_UNKNOWN = 102;
	static final int E_BALANCE = 103;
	static final int E_NOT_AVAILABLE = 104;
	static final int E_INVALID_CODE = 105;
	static final int E_TOO_MANY = 106;
	static final int E_CLAIMED = 110;
	static final int E_INVITATION_NEEDED = 120;
	static final int E_NOT_LOGGED_IN = 300;

	/** jumpType of the route changes = the route the calls of the number go to afterwards. */
	static final Map<String, String> JUMP_TYPE = Map.of("1", "BB", "4", "SIP", "7", "MOBO");

	private final World w;
	private final Map<String, Function<Req, Resp>> routes = new HashMap<>();

	Api(World world) {
		this.w = world;
		// login and registration
		route("/appmobilev2/nologin/sentappuserpasswordv5", this::sendPin);
		route("/appmobilev2/nologin/verifyuserpassword", this::verifyPin);
		route("/oauthprovider/login/code", this::captcha);
		route("/appmobilev2/_oauth/getauthurl", r -> getAuthUrl(r, "customer"));
		route("/dss/_oauth/getauthurl", r -> getAuthUrl(r, "dealer"));
		route("/oauthprovider/login/authentication", this::authentication);
		route("/appmobilev2/_oauth/callback", r -> callback(r, "customer"));
		route("/dss/_oauth/callback", r -> callback(r, "dealer"));
		route("/appmobilev2/mercury/getlitebyappv2", this::getLite);
		route("/appmobilev2/nologin/verifymvnonumber", this::verifyMvno);
		route("/appmobilev2/nologin/verifyusertomapphone", this::verifyUserToMapPhone);
		route("/appmobilev2/nologin/verifyuserpasswordandmapphone", this::mapPhone);
		route("/appmobilev2/nologin/applysoftphonetestuser", this::applyTestUser);
		route("/appmobilev2/nologin/cleandevicetoken", this::cleanDeviceToken);
		route("/appmobilev2/mercury/updateappdeviceinfo", this::updateDeviceInfo);
		// account
		route("/appmobilev2/phone/getfreeminutev3", this::freeMinutes);
		route("/appmobilev2/mercury/getaccountdetailinfo", this::accountDetail);
		route("/appmobilev2/mercury/setuserinvmapphone", this::setInvPhone);
		route("/appmobilev2/nologin/updaterealnameinfo", this::realName);
		// rates
		route("/appmobilev2/nologin/getratebyphone", this::rateByPhone);
		route("/appmobilev2/mercury/checkcallrateversion", this::checkRateVersion);
		// SMS
		route("/appmobilev2/mercury/sendsmsv2", this::sendSms);
		route("/appmobilev2/mercury/receivesmsv3", this::receiveSms);
		// voicemail
		route("/appmobilev2/mercury/receivevoicemail", this::receiveVoiceMail);
		route("/appmobilev2/mercury/voicemailmarkread", this::markRead);
		route("/appmobilev2/mercury/deletevoicemailmsg", this::deleteVoiceMails);
		route("/appmobilev2/voicemail/getvoicemaillist", this::voiceMailList);
		route("/appmobilev2/voicemail/getvoicemailfile", this::voiceMailFile);
		route("/appmobilev2/voicemail/updatevoicemailfile", this::voiceMailDownloaded);
		route("/appmobilev2/voicemail/activatevoicemail", r -> voiceMailSwitch(r, true));
		route("/appmobilev2/voicemail/cancelvoicemail", r -> voiceMailSwitch(r, false));
		// numbers
		route("/appmobilev2/mercury/getappvdidinfoandsdinfo", r -> vdidInfo(r, true));
		route("/appmobilev2/nologin/getappvdidinfo", r -> vdidInfo(r, false));
		route("/appmobilev2/mercury/selectvdid", this::selectVdid);
		route("/appmobilev2/mercury/bindvdid", r -> bindVdid(r, "MOBO"));
		route("/appmobilev2/mercury/bbbindvdid", r -> bindVdid(r, "BB"));
		route("/appmobilev2/mercury/unbindvdid", this::unbindVdid);
		route("/appmobilev2/mercury/bbunbindvdid", this::unbindVdid);
		route("/appmobilev2/mercury/changevdidroute", this::changeRoute);
		route("/appmobilev2/nologin/changevdidroute", this::changeRoute);
		// speed dials
		route("/appmobilev2/mercury/bindspeeddial", this::bindSpeedDial);
		route("/appmobilev2/mercury/bindassignspeeddialv2", this::bindAssignSpeedDial);
		route("/appmobilev2/mercury/batchbindspeeddial", this::batchBindSpeedDial);
		// referral, codes, dealers
		route("/appmobilev2/mercury/createreferralurl", this::referralUrl);
		route("/appmobilev2/nologin/verifyuserpasswordandapplycode", this::applyCodeWithPin);
		route("/appmobilev2/nologin/applycode", this::applyCode);
		route("/appmobilev2/mercury/getdealerbalance", this::dealerBalance);
		route("/appmobilev2/mercury/dealerrechargebyphone", this::dealerRecharge);
		// others
		route("/appmobilev2/nologin/getcurrency", this::currency);
		route("/appmobilev2/mercury/getusercontactsandsipnumberv2", this::sipNumbers);
		route("/dss/nologin/sendmail", this::sendMail);
		route("/appmobilev2/mercury/updatepushtextadstatus", this::textAdStatus);
		route("/appmobilev2/nologin/getweatherbyphone", this::weather);
		route("/appmobilev2/nologin/getappconfig", this::appConfig);
	}

	private void route(String path, Function<Req, Resp> h) {
		routes.put(path, h);
	}

	Resp dispatch(Req r) {
		Function<Req, Resp> h = routes.get(r.path);
		if (h != null) {
			synchronized (w) {
				if (w.failNext.remove(r.path)) {
					return failResp(E_UNKNOWN, "Service unavailable");
				}
				return h.apply(r);
			}
		}
		synchronized (w) {
			return Pages.serve(w, r);
		}
	}

	// ------------------------------------------------------------------ envelope

	static Map<String, Object> ok(Object data) {
		return obj("isSuccess", true, "errorCode", 0, "message", "OK", "Data", data);
	}

	static Map<String, Object> fail(int code, String message, Object data) {
		return obj("isSuccess", false, "errorCode", code, "message", message, "Data", data);
	}

	private static Resp okResp(Object data) {
		return Resp.json(ok(data));
	}

	private static Resp failResp(int code, String message) {
		return Resp.json(fail(code, message, null));
	}

	// ------------------------------------------------------------------ field values

	/** A field holding an object literal (keys quoted or not, any case); an empty object if it does not parse. */
	static JsonObject objField(Req r, String name) {
		JsonElement e = parse(r.get(name));
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static JsonElement parse(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			JsonReader reader = new JsonReader(new StringReader(s));
			reader.setStrictness(Strictness.LENIENT);
			return JsonParser.parseReader(reader);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A member of an object looked up without regard to case; "" when missing or null. */
	static String str(JsonObject o, String key) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key)) {
				JsonElement v = e.getValue();
				return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
			}
		}
		return "";
	}

	/** cc and national number of a phone object (CountryCode/PhoneNumber/NationCode in any case). */
	static String[] phoneOf(JsonObject o) {
		return new String[] { World.digits(str(o, "CountryCode")), World.digits(str(o, "PhoneNumber")),
				str(o, "NationCode").toUpperCase(Locale.ROOT) };
	}

	// ------------------------------------------------------------------ who is asking

	Session session(Req r) {
		// a customer's session before a dealer's, when the app signed in as both
		Session found = null;
		for (String t : r.cookie("Token")) {
			Session s = w.sessions.get(t);
			if (s != null && (found == null || found.accountId == null)) {
				found = s;
			}
		}
		return found;
	}

	/**
	 * The account a request acts for: the one its account id field names (accountId, acctId,
	 * accountid), else the one of the login session (cookie Token), else null.
	 */
	Account user(Req r) {
		for (String f : new String[] { "accountId", "acctId" }) {
			if (r.has(f)) {
				Account a = w.accounts.get(r.get(f).trim());
				if (a != null) {
					return a;
				}
			}
		}
		Session s = session(r);
		return s == null || s.accountId == null ? null : w.accounts.get(s.accountId);
	}

	private static Resp notLoggedIn() {
		return failResp(E_NOT_LOGGED_IN, "Not logged in");
	}

	// ------------------------------------------------------------------ A. login and registration

	/** Issue a PIN for the phone and "send" it (printed to the log). */
	private Resp sendPin(Req r) {
		String[] ph = phoneOf(objField(r, "phone"));
		if (ph[0].isEmpty() || ph[1].length() < 4 || ph[1].length() > 15) {
			return failResp(E_INPUT, "Invalid phone number");
		}
		if (w.invitationOnly && w.accountOf(w.phone(ph[0], ph[1])) == null) {
			return failResp(E_INVITATION_NEEDED, "Sign-up is by invitation: apply for a trial account");
		}
		PhoneRec p = w.phoneOrCreate(ph[0], ph[1], null);
		p.lastIp = r.clientIp;
		String how = "callback".equalsIgnoreCase(r.get("sendType")) ? "voice call" : "SMS";
		if (w.issuePin(p, how) == null) {
			return failResp(E_TOO_MANY, "Too many PIN requests, try again later");
		}
		Account a = w.accountOf(p);
		Map<String, Object> phone = obj("CountryCode", p.cc, "NationCode", p.nation, "PhoneNumber", p.number,
				"Acctid", a == null ? "0" : a.id, "IsInUse", a == null ? 0 : 1);
		Map<String, Object> code = obj("CodeId", 0, "CodeName", "", "CodeType", 0, "CodeDescription", "",
				"BaseResult", obj("Code", 0, "Message", ""));
		Map<String, Object> env = ok(obj("Phone", phone, "AdvanceCode", true, "Code", code));
		// the callers keep the message as the client's IP address
		env.put("message", r.clientIp);
		return Resp.json(env);
	}

	/** Check the PIN of a phone. */
	private Resp verifyPin(Req r) {
		String[] ph = phoneOf(objField(r, "phone"));
		if (!w.pinMatches(w.phone(ph[0], ph[1]), r.get("pin"))) {
			return failResp(E_WRONG_PIN, "Wrong PIN");
		}
		return okResp(true);
	}

	/** A captcha image; its text is kept under the hash (and checked when a login sends one). */
	private Resp captcha(Req r) {
		String text = World.randomDigits(4);
		String hash = r.get("hash");
		w.captchas.put(hash, text);
		Resp resp = Resp.status(200, "image/png", Media.captchaPng(text));
		return resp;
	}

	/** Login step 1: a login starts; the request token is at the end of the message. */
	private Resp getAuthUrl(Req r, String kind) {
		AuthRequest ar = new AuthRequest();
		ar.sessionId = World.randomToken(24);
		ar.requestToken = World.randomToken(20);
		ar.loginType = kind;
		ar.created = World.now();
		w.authBySession.put(ar.sessionId, ar);
		w.authByToken.put(ar.requestToken, ar);
		String url = "https://" + (r.host.isEmpty() ? "api.voip-host.example" : r.host)
				+ "/oAuthProvider/login/Authentication?sRequestToken=" + ar.requestToken;
		Map<String, Object> env = ok(obj("AuthUrl", url, "RequestToken", ar.requestToken));
		env.put("message", url);
		return Resp.json(env).cookie("OauthSession", ar.sessionId);
	}

	/** Login step 2: user name + PIN (customer, sType 4) or dealer login + password (sType 2). */
	private Resp authentication(Req r) {
		AuthRequest ar = w.authByToken.get(r.get("sRequestToken"));
		if (ar == null || ar.authenticated || World.now() - ar.created > World.PIN_LIFETIME_MS) {
			return authFail(E_NOT_LOGGED_IN, "Unknown or expired request token");
		}
		String captcha = r.get("captcha");
		if (!captcha.isEmpty() && !captcha.equals(w.captchas.get(r.get("hash")))
				&& !w.captchas.containsValue(captcha)) {
			return authFail(E_INPUT, "Wrong captcha");
		}
		String user = r.get("sUserName").trim();
		String pass = r.get("sPassword").trim();
		if ("dealer".equals(ar.loginType)) {
			Dealer d = w.dealerByLogin(user);
			if (d == null) {
				return authFail(E_UNKNOWN, "Unknown dealer");
			}
			if (!d.password.equals(pass)) {
				return authFail(E_WRONG_PIN, "Wrong password");
			}
			ar.dealerId = d.id;
		} else {
			PhoneRec match = null;
			boolean known = false;
			for (PhoneRec p : w.phones.values()) {
				if (p.number.equals(World.digits(user))) {
					known |= p.accountId != null;
					if (p.accountId != null && w.pinMatches(p, pass)) {
						match = p;
					}
				}
			}
			if (match == null) {
				return known ? authFail(E_WRONG_PIN, "Wrong user name or password")
						: authFail(E_UNKNOWN, "Unknown user");
			}
			match.pin = null; // a PIN logs in once
			ar.accountId = match.accountId;
			ar.phoneKey = match.key();
		}
		ar.authenticated = true;
		Map<String, Object> env = ok(true);
		env.put("isAuthentication", true);
		return Resp.json(env);
	}

	private static Resp authFail(int code, String message) {
		Map<String, Object> env = fail(code, message, null);
		env.put("isAuthentication", false);
		return Resp.json(env);
	}

	/** Login step 3: the login of this OAuth session ends; the identity goes back in the message, UserID last. */
	private Resp callback(Req r, String kind) {
		AuthRequest ar = null;
		for (String id : r.cookie("OauthSession")) {
			AuthRequest candidate = w.authBySession.get(id);
			if (candidate != null && candidate.authenticated && kind.equals(candidate.loginType)) {
				ar = candidate;
			}
		}
		if (ar == null) {
			return failResp(E_NOT_LOGGED_IN, "Not authenticated");
		}
		w.authBySession.remove(ar.sessionId);
		w.authByToken.remove(ar.requestToken);
		Session s = new Session();
		s.token = World.randomToken(32);
		s.secret = World.randomToken(32);
		s.accountId = ar.accountId;
		s.dealerId = ar.dealerId;
		s.phoneKey = ar.phoneKey;
		w.sessions.put(s.token, s);
		String userId = s.accountId != null ? s.accountId : s.dealerId;
		Map<String, Object> identity = obj("Token", s.token, "Accesssecret", s.secret, "UserID", userId);
		Map<String, Object> env = ok(identity);
		env.put("message", StubServer.GSON.toJson(identity));
		StubServer.log(kind + " " + userId + " logged in, token " + s.token);
		return Resp.json(env).cookie("Token", s.token);
	}

	/** Everything the app keeps about the logged-in account. */
	private Resp getLite(Req r) {
		Session s = session(r);
		Account a = s == null || s.accountId == null ? null : w.accounts.get(s.accountId);
		if (a == null) {
			return notLoggedIn();
		}
		PhoneRec p = s.phoneKey != null ? w.phones.get(s.phoneKey) : a.primary(w);
		Tables.Country c = w.countryOf(a);
		long unread = a.voiceMails.stream().filter(v -> !v.read).count();
		Map<String, Object> localPhone = p == null ? null
				: obj("CountryCode", p.cc, "NationCode", p.nation, "PhoneNumber", p.number);
		Map<String, Object> currentUser = obj("ChinaNumber", w.chinaNumber(a), "ChinaNumberIMSI", "", "LocalNumberIMSI",
				p == null || p.imsi == null ? "" : p.imsi, "LocalPhone", localPhone, "AccountType",
				// a MOBO account on a US phone with the operator's SIM (known IMSI) is a USSIM account (9)
				String.valueOf(a.accountType == 3 && p != null && p.imsi != null && "US".equals(p.nation) ? 9
						: a.accountType), "SignUpDate", World.netDate(a.signUp), "DID", "", "BBNumber", "",
				"ComboName", a.comboName, "ComboId", a.comboId);
		List<Object> modules = new ArrayList<>();
		for (String nation : Tables.VDID.keySet()) {
			modules.add(obj("ModuleType", nation + "DID"));
		}
		Map<String, Object> sipInfo = obj("Username", a.sipUser, "Password", a.sipPassword, "HostAndPortList",
				World.SIP_HOST + ":" + World.SIP_PORT + ";", "MBAccountId", a.mbAccountId, "AccountId", a.id,
				"UserLevel", a.userLevel, "InvCountryCode", a.invCountryCode, "InvPhone", a.invPhone, "UserFunction", "voip");
		Map<String, Object> sip = obj("SipInfo", sipInfo, "VerifyUserGuid", obj("Code", 0), "IP", r.clientIp,
				"DefaultAccessNumber", Tables.accessNumber(c.cc, 0), "IsBlock", a.blocked ? 1 : 0, "IsDealer",
				// a dealer's login is the dealer's own phone number: signed in on that phone, the app offers the top-up
				p != null && w.dealerByLogin(p.number) != null ? 1 : 0);
		String textAd = "";
		for (String[] ad : w.textAds) {
			if (!a.textAdAnswers.contains(ad[0])) {
				textAd = StubServer.GSON.toJson(obj("pushId", ad[0], "content", ad[1], "btnYes", ad[2], "btnNo", ad[3]));
				break;
			}
		}
		Map<String, Object> data = obj("IsOpenVoiceMail", a.voiceMailOn, "IsShowTools", true, "NewVoiceMailCount",
				unread, "VoiceMailNumber",
				// dialled as it comes (keypad voicemail key), so in full international form
				"+" + c.cc + Tables.accessNumber(c.cc, 1), "SMSLength", 140, "CurrencySymbol", c.symbol,
				"FirstName", a.firstName, "LastName", a.lastName, "Email", a.email, "LoginName", a.loginName,
				"ChinaCityNumber", "", "MarketName", a.market, "CurrentUser", currentUser, "VDIDModuleList", modules,
				"AdvertInfos", w.adInfos(), "AppReferralImgVersion", "1", "CurrentSipInfo", sip,
				"DIDDetialNotShow", false, "NewPushTextAD", textAd);
		return okResp(data);
	}

	/** A registered SIM signs in: the phone and a fresh PIN to log in with. */
	private Resp verifyMvno(Req r) {
		String imsi = r.get("imsi").trim();
		PhoneRec found = null;
		for (PhoneRec p : w.phones.values()) {
			if (!imsi.isEmpty() && imsi.equals(p.imsi) && p.accountId != null) {
				found = p;
			}
		}
		if (found == null) {
			return failResp(E_UNKNOWN, "Unknown SIM");
		}
		String pin = w.issuePin(found, "SIM sign-in");
		if (pin == null) {
			return failResp(E_TOO_MANY, "Too many requests");
		}
		return okResp(obj("PW", pin, "Phone", obj("CountryCode", found.cc, "NationCode", found.nation,
				"PhoneNumber", found.number), "IP", r.clientIp));
	}

	/** An account made outside the app, by its login name and password. */
	private Resp verifyUserToMapPhone(Req r) {
		Account found = null;
		for (Account a : w.accounts.values()) {
			if (a.password != null && a.loginName != null && a.loginName.equalsIgnoreCase(r.get("userName").trim())) {
				found = a;
			}
		}
		if (found == null || !found.password.equals(r.get("password"))) {
			return failResp(E_INPUT, "Wrong account name or password");
		}
		if (found.blocked) {
			return failResp(102, "Account locked");
		}
		return okResp(obj("Market", found.market, "AccountID", found.id, "MBAccountID", found.mbAccountId, "IP",
				r.clientIp));
	}

	/** Bind a phone (checked by its PIN) to an account made outside the app. */
	private Resp mapPhone(Req r) {
		String[] ph = phoneOf(objField(r, "phone"));
		PhoneRec p = w.phone(ph[0], ph[1]);
		if (!w.pinMatches(p, r.get("pin"))) {
			return failResp(E_WRONG_PIN, "Wrong PIN");
		}
		Account a = w.accounts.get(r.get("accountId").trim());
		if (a == null || (!r.get("mbAccountId").isEmpty() && !a.mbAccountId.equalsIgnoreCase(r.get("mbAccountId")))) {
			return failResp(E_UNKNOWN, "Unknown account");
		}
		if (p.accountId != null && !p.accountId.equals(a.id)) {
			return failResp(E_UNKNOWN, "The phone belongs to another account");
		}
		if (!ph[2].isEmpty()) {
			p.nation = ph[2];
		}
		w.bindPhone(a, p);
		StubServer.log("phone +" + p.cc + " " + p.number + " bound to account " + a.id);
		return okResp(true);
	}

	/** An application for a trial account; Data is exactly true when it was taken. */
	private Resp applyTestUser(Req r) {
		String key = World.digits(r.get("countryCode")) + "|" + World.digits(r.get("phone"));
		if (World.digits(r.get("phone")).isEmpty()) {
			return failResp(E_INPUT, "Phone number missing");
		}
		if (w.trialApplications.containsKey(key)) {
			return failResp(E_CLAIMED, "Already applied");
		}
		w.trialApplications.put(key, new String[] { r.get("name"), r.get("email") });
		w.outbox.add("trial application +" + key.replace('|', ' ') + " " + r.get("name") + " <" + r.get("email") + ">");
		StubServer.log("trial application from +" + key.replace('|', ' ') + " " + r.get("name"));
		return okResp(true);
	}

	/** Logout: forget the push token and end the login session. */
	private Resp cleanDeviceToken(Req r) {
		String token = r.get("deviceToken");
		for (Account a : w.accounts.values()) {
			if (!token.isEmpty() && token.equals(a.deviceToken)) {
				a.deviceToken = "";
			}
		}
		Session s = session(r);
		if (s != null) {
			w.sessions.remove(s.token);
		}
		return okResp(true);
	}

	/** The push token of the device (fields flat or inside a JSON field). */
	private Resp updateDeviceInfo(Req r) {
		String token = r.get("deviceToken");
		String accountId = r.get("accountId");
		for (String v : r.fields.values()) {
			JsonElement e = parse(v);
			if (e != null && e.isJsonObject()) {
				if (token.isEmpty()) {
					token = str(e.getAsJsonObject(), "deviceToken");
				}
				if (accountId.isEmpty()) {
					accountId = str(e.getAsJsonObject(), "accountId");
				}
			}
		}
		Account a = w.accounts.get(accountId);
		if (a == null) {
			a = user(r);
		}
		if (a == null) {
			return notLoggedIn();
		}
		if (token.isEmpty()) {
			return failResp(E_INPUT, "deviceToken missing");
		}
		a.deviceToken = token;
		return okResp(true);
	}

	// ------------------------------------------------------------------ B. account

	private static String billingDate(Account a) {
		LocalDate signUp = Instant.ofEpochMilli(a.signUp).atZone(ZoneOffset.UTC).toLocalDate();
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		LocalDate next = signUp;
		while (!next.isAfter(today)) {
			next = next.plusMonths(1);
		}
		return next.toString();
	}

	/** Balance and free minutes of the logged-in account (it has no free-minute plan). */
	private Resp freeMinutes(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		List<Object> free = new ArrayList<>();
		free.add(obj("Business", "ITALKMOBILE", "MonthlyBMOU", "0"));
		List<Object> inquiry = new ArrayList<>();
		inquiry.add(obj("Memo", "ITALKMOBILE (" + a.comboName + ")", "Quota", "0"));
		return okResp(obj("BillingInfo", obj("Balance", World.money(a.balance)), "BillingDate", billingDate(a),
				"InquirList", inquiry, "ZeroList", new ArrayList<>(), "Free", free, "MVNOFreeMinutes", "0",
				"UsedMVNOFreeMinutes", "0"));
	}

	/** The account page. */
	private Resp accountDetail(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		PhoneRec p = a.primary(w);
		List<Object> dids = new ArrayList<>();
		for (Vdid v : a.vdids.values()) {
			dids.add(obj("jumpto", v.jumpTo, "CountryCode", v.cc, "Click", "1", "PhoneNumber", "+" + v.cc + "-" + v.did,
					"NationCode", v.nation));
		}
		String name = (a.firstName + " " + a.lastName).trim();
		Map<String, Object> base = obj("Balance", World.money(a.balance), "PhoneNumber", p == null ? "" : p.number,
				"UserName", name.isEmpty() ? a.loginName : name, "AccountId", a.id, "Market", a.market.toUpperCase(),
				"BillingDate", billingDate(a), "Business", "MB", "ChinaNumber", null, "Plan", a.comboName, "Isholder",
				1, "DIDs", dids, "CountryCode", p == null ? "" : p.cc, "NationCode", p == null ? a.nation : p.nation);
		Map<String, Object> usage = obj("LocalVoice", "0", "UsedData", "0.00", "InternationVoiceOVER", "0", "SMS", "0",
				"LeftSMS", "0", "UsedInternationalVoice", "0", "LeftInternationVoice", "0", "InternationalVoice", "0",
				"Data", "0", "ShareWith", "", "LeftData", "0", "UsedSMS", "0", "LeftLocalVoice", "0",
				"UsedLocalVoice", "0", "SharedInernationalVoice", "0", "hasPackage", false, "IsIncludePackage", false,
				"CurrentPackageInfo", null);
		return okResp(obj("AccountBaseInfo", base, "otherAccountList", new ArrayList<>(), "usageDetail", usage));
	}

	/** The number shown to callees: the own phone or one of the own DIDs. */
	private Resp setInvPhone(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		String[] inv = phoneOf(objField(r, "InvPhone"));
		boolean own = a.phones.contains(inv[0] + "|" + inv[1]);
		for (Vdid v : a.vdids.values()) {
			own |= v.did.equals(inv[1]) && (inv[0].isEmpty() || v.cc.equals(inv[0]));
		}
		if (!own) {
			return failResp(E_NOT_AVAILABLE, "Not a number of this account");
		}
		a.invCountryCode = inv[0];
		a.invPhone = inv[1];
		return okResp(true);
	}

	/** Name, e-mail and address of a (new) account. */
	private Resp realName(Req r) {
		Account a = w.accounts.get(r.get("accountid").trim());
		if (a == null) {
			a = user(r);
		}
		if (a == null) {
			return failResp(E_UNKNOWN, "Unknown account");
		}
		String name = r.get("Name").trim();
		String email = r.get("Email").trim();
		if (name.isEmpty() || !email.contains("@")) {
			return failResp(E_INPUT, "Name and e-mail are needed");
		}
		int sp = name.indexOf(' ');
		a.firstName = sp < 0 ? name : name.substring(0, sp);
		a.lastName = sp < 0 ? "" : name.substring(sp + 1).trim();
		a.email = email;
		a.address = r.get("Address").trim();
		return okResp(true);
	}

	// ------------------------------------------------------------------ C. rates

	/** The rate to a number: area name and cents per minute. */
	private Resp rateByPhone(Req r) {
		String[] out = phoneOf(objField(r, "outPhone"));
		Tables.Area area = Tables.areaOf(out[0], out[1]);
		if (out[0].isEmpty() || area == null) {
			return failResp(E_NOT_AVAILABLE, "No rate for this number");
		}
		String cents = area.callRate.multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString();
		return okResp(obj("Message", area.name, "Result", cents));
	}

	/** The rate table, when the app's version differs from the server's. */
	private Resp checkRateVersion(Req r) {
		Account a = user(r);
		int combo = a == null ? 1 : a.comboId;
		boolean update = !Tables.RATE_VERSION.equals(r.get("callRateVersion").trim())
				|| !String.valueOf(combo).equals(r.get("comboId").trim());
		Map<String, Object> data = obj("IsNeedUpdate", update, "IsShowRate", true);
		if (update) {
			List<Object> rates = new ArrayList<>();
			for (Tables.Area area : Tables.AREAS.values()) {
				rates.add(obj("AreaId", area.prefix, "Rate", area.callRate.toPlainString(), "ExtensionData", obj()));
			}
			data.put("CallRateList", obj("ComboId", combo, "BaseResult", obj("Code", 0, "Message", Tables.RATE_VERSION),
					"CallRates", rates));
		}
		return okResp(data);
	}

	// ------------------------------------------------------------------ D. SMS

	/** Send an SMS: to a user of this server it is delivered (free), to others it is charged. */
	private Resp sendSms(Req r) {
		String appSmsId = r.get("appSmsId");
		Account a = user(r);
		if (a == null) {
			return Resp.json(fail(E_NOT_LOGGED_IN, "Not logged in", smsData("-1", appSmsId, World.now())));
		}
		String[] to = phoneOf(objField(r, "smsPhone"));
		String content = r.get("content");
		if (to[1].isEmpty() || content.isEmpty()) {
			return Resp.json(fail(E_INPUT, "Recipient and text are needed", smsData("-1", appSmsId, World.now())));
		}
		// SMS go out from the account's China number, else from its own phone
		PhoneRec from = a.primary(w);
		String china = w.chinaNumber(a);
		String fromCc = !china.isEmpty() ? "86" : from == null ? "" : from.cc;
		String fromNumber = !china.isEmpty() ? china : from == null ? "" : from.number;
		Account target = w.ownerOfNumber(to[0], to[1]);
		long now = World.now();
		if (target != null) {
			Msg m = w.deliver(target, fromCc, fromNumber, content, r.get("smsCategory"));
			StubServer.log("SMS " + m.smsId + " from +" + fromCc + " " + fromNumber + " to account " + target.id);
			return okResp(smsData(m.smsId, appSmsId, now));
		}
		Tables.Area area = Tables.areaOf(to[0], to[1]);
		if (area == null) {
			// accepted, but nothing reaches that number: it comes back in the sender's ErrorList
			Msg m = new Msg();
			m.smsId = appSmsId;
			m.fromCc = to[0];
			m.fromNumber = to[1];
			m.content = content;
			m.date = now;
			a.sendErrors.add(m);
			return okResp(smsData(appSmsId, appSmsId, now));
		}
		if (a.balance.compareTo(area.smsRate) < 0) {
			return Resp.json(fail(E_BALANCE, "Balance too low", smsData("-1", appSmsId, now)));
		}
		a.balance = a.balance.subtract(area.smsRate);
		String id = "X" + World.randomDigits(8);
		w.outbox.add("SMS +" + fromCc + " " + fromNumber + " -> +" + to[0] + " " + to[1] + ": " + content);
		StubServer.log("SMS to +" + to[0] + " " + to[1] + " charged " + area.smsRate + " to account " + a.id);
		return okResp(smsData(id, appSmsId, now));
	}

	private static Map<String, Object> smsData(String smsId, String appSmsId, long date) {
		return obj("SmsId", smsId, "AppSmsId", appSmsId, "SendDate", World.netDate(date));
	}

	/** The SMS after the app's cursor (UTC day yyyyMMdd, ordinal of that day), count at a time. */
	private Resp receiveSms(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		Map<String, Object> page = afterCursor(r, a.inbox, Api::smsRow);
		List<Object> errors = new ArrayList<>();
		for (Msg m : a.sendErrors) {
			errors.add(smsRow(m));
		}
		a.sendErrors.clear();
		page.put("ErrorList", errors);
		return okResp(page);
	}

	private static Map<String, Object> smsRow(Msg m) {
		return obj("Date", World.netDate(m.date), "Category", m.category, "Content", m.content, "Phone", m.fromNumber,
				"SmsId", m.smsId, "CountryCode", m.fromCc);
	}

	/**
	 * The box's items after the app's cursor (count, utcTime, utcCount), count at a time, as rows: ReceiveList, the
	 * new cursor (UtcTime, UtcCount) and how many are left (Total).
	 */
	private static <T extends Stamped> Map<String, Object> afterCursor(Req r, List<T> box, Function<T, Object> row) {
		int count = parseInt(r.get("count"), 50);
		String day = r.get("utcTime").trim();
		int ord = parseInt(r.get("utcCount"), 0);
		List<T> pending = new ArrayList<>();
		for (T item : box) {
			if (after(item.utcDay, item.dayOrdinal, day, ord)) {
				pending.add(item);
			}
		}
		List<Object> list = new ArrayList<>();
		for (T item : pending.subList(0, Math.min(count, pending.size()))) {
			list.add(row.apply(item));
			day = item.utcDay;
			ord = item.dayOrdinal;
		}
		int left = pending.size() - list.size();
		return obj("ReceiveList", list, "Total", String.valueOf(left), "UtcTime", day.isEmpty() ? "0" : day,
				"UtcCount", String.valueOf(ord));
	}

	static boolean after(String day, int ord, String cursorDay, int cursorOrd) {
		if (cursorDay.isEmpty() || "0".equals(cursorDay)) {
			return true;
		}
		int c = day.compareTo(cursorDay);
		return c > 0 || (c == 0 && ord > cursorOrd);
	}

	static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	// ------------------------------------------------------------------ E. voicemail

	static String audioUrl(VoiceMail v) {
		return "https://appservice.example/AppMobileV2/VoiceMail/Audio/" + v.id + "-" + v.key + ".mp3";
	}

	/** Voicemails after the app's cursor; Content is the URL of the audio. */
	private Resp receiveVoiceMail(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		return okResp(afterCursor(r, a.voiceMails, v -> obj("Category", "voicemail", "Content", audioUrl(v), "Date",
				World.netDate(v.date), "Phone", v.fromNumber, "SmsId", String.valueOf(v.id), "CountryCode", v.fromCc)));
	}

	private Account voiceMailUser(Req r, JsonObject phone) {
		Account a = user(r);
		if (a == null && phone != null) {
			String[] ph = phoneOf(phone);
			Account byPhone = w.accountOf(w.phone(ph[0], ph[1]));
			// without a session the voicemail box is opened by phone + its MB account id
			if (byPhone != null && byPhone.mbAccountId.equalsIgnoreCase(str(phone, "MBAccountId"))) {
				a = byPhone;
			}
		}
		return a;
	}

	/** Mark a voicemail read. */
	private Resp markRead(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		int id = parseInt(r.get("messageId"), -1);
		VoiceMail v = w.voiceMailById.get(id);
		if (v == null || w.voiceMailOwner.get(id) != a) {
			return failResp(E_NOT_AVAILABLE, "No such voicemail");
		}
		v.read = true;
		return okResp(obj("MessageId", String.valueOf(id)));
	}

	/**
	 * Delete voicemails (VoiceMailAdapter, Config.VoiceMailDelete): messageId = their SmsIds, comma separated.
	 * All of them must be the account's; then all go.
	 */
	private Resp deleteVoiceMails(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		List<Integer> ids = new ArrayList<>();
		for (String part : r.get("messageId").split(",")) {
			int id = parseInt(part, -1);
			if (w.voiceMailOwner.get(id) != a) {
				return failResp(E_NOT_AVAILABLE, "No such voicemail: " + part.trim());
			}
			ids.add(id);
		}
		for (int id : ids) {
			w.deleteVoiceMail(a, id);
		}
		return okResp(obj("MessageId", r.get("messageId")));
	}

	/** Voicemails not yet downloaded, for the phone of the query. */
	private Resp voiceMailList(Req r) {
		JsonObject q = objField(r, "query");
		Account a = voiceMailUser(r, q);
		if (a == null) {
			return notLoggedIn();
		}
		List<Object> list = new ArrayList<>();
		for (VoiceMail v : a.voiceMails) {
			if (!v.downloaded) {
				list.add(obj("ID", v.id, "PhoneNumber", v.fromNumber, "CountryCode", v.fromCc, "CreateDate",
						World.netDate(v.date)));
			}
		}
		return okResp(list);
	}

	/** The audio by id, with the content type the app compares ("mp3"). */
	private Resp voiceMailFile(Req r) {
		VoiceMail v = w.voiceMailById.get(parseInt(r.get("id"), -1));
		if (v == null) {
			return Resp.status(404, "text/plain", "no such voicemail".getBytes());
		}
		return Resp.status(200, "mp3", Media.toneMp3(v.seconds, v.id));
	}

	/** The app has the file. */
	private Resp voiceMailDownloaded(Req r) {
		int id = parseInt(r.get("id"), -1);
		VoiceMail v = w.voiceMailById.get(id);
		Account a = voiceMailUser(r, null);
		if (v == null || (a != null && w.voiceMailOwner.get(id) != a)) {
			return failResp(E_NOT_AVAILABLE, "No such voicemail");
		}
		if ("download".equalsIgnoreCase(r.get("status"))) {
			v.downloaded = true;
		}
		return okResp(true);
	}

	/** Voicemail on or off, for the SIP user (or the logged-in account). */
	private Resp voiceMailSwitch(Req r, boolean on) {
		Account a = null;
		for (Account x : w.accounts.values()) {
			if (x.sipUser.equals(r.get("sipNumber").trim())) {
				a = x;
			}
		}
		if (a == null) {
			a = user(r);
		}
		if (a == null) {
			return failResp(E_UNKNOWN, "Unknown SIP number");
		}
		a.voiceMailOn = on;
		return okResp(on);
	}

	// ------------------------------------------------------------------ F. numbers (VDID)

	private Map<String, Object> didEntry(Vdid v) {
		return obj("CountryCode", v.cc, "NationCode", v.nation, "DID", v.did, "ModDate", World.netDate(v.modified),
				"JumpTo", v.jumpTo, "TransferVoiceMail", v.transferVoiceMail, "BindType", v.bindType);
	}

	/** Own numbers, voicemail switch and (withSpeedDials) speed dials. */
	private Resp vdidInfo(Req r, boolean withSpeedDials) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		List<Object> dids = new ArrayList<>();
		for (Vdid v : a.vdids.values()) {
			dids.add(didEntry(v));
		}
		Map<String, Object> data = obj("PhoneList", dids, "IsOpenVoiceMail", a.voiceMailOn);
		if (withSpeedDials) {
			List<Object> sds = new ArrayList<>();
			for (SpeedDial sd : a.speedDials.values()) {
				sds.add(obj("CallActiveCount", sd.activeCount, "CallMode", sd.callMode, "City", sd.city, "LoadTime",
						World.netDate(sd.loaded), "Name", sd.name, "OutPhoneCountryCode", sd.outCc, "OutPhoneNumber",
						sd.outNumber, "SpeedDial", sd.accessNumber));
			}
			data.put("SDList", sds);
		}
		return okResp(data);
	}

	/** Numbers for sale in a nation and their monthly price. */
	private Resp selectVdid(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		JsonObject vdid = objField(r, "vdid");
		Tables.VdidPool pool = Tables.VDID.get(str(vdid, "NationCode").toUpperCase(Locale.ROOT));
		if (pool == null) {
			return failResp(E_NOT_AVAILABLE, "No numbers for sale in this country");
		}
		String wanted = World.digits(str(vdid, "DID"));
		List<String> numbers;
		if (!wanted.isEmpty()) {
			numbers = new ArrayList<>();
			if (pool.contains(wanted) && !w.didTaken(pool.nation, wanted)) {
				numbers.add(wanted);
			}
		} else {
			numbers = w.freeDids(pool, Math.max(1, Math.min(parseInt(r.get("count"), 5), 50)));
		}
		List<Object> list = new ArrayList<>();
		for (String n : numbers) {
			list.add(obj("DID", n));
		}
		String price = "USD " + World.money(pool.monthly) + "/Month";
		return okResp(obj("BBBillingInfo", obj("BillingDesc", price, "Price", World.money(pool.monthly)), "VDIDList",
				list));
	}

	/** Buy a number: it must be free and the balance must cover the first month. */
	private Resp bindVdid(Req r, String bindType) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		JsonObject vdid = objField(r, "vdid");
		Tables.VdidPool pool = Tables.VDID.get(str(vdid, "NationCode").toUpperCase(Locale.ROOT));
		String did = World.digits(str(vdid, "DID"));
		if (pool == null || !pool.contains(did) || w.didTaken(pool.nation, did)) {
			return failResp(E_NOT_AVAILABLE, "Number not available");
		}
		if (a.balance.compareTo(pool.monthly) < 0) {
			return failResp(E_BALANCE, "Balance too low");
		}
		a.balance = a.balance.subtract(pool.monthly);
		Vdid v = new Vdid();
		v.nation = pool.nation;
		v.cc = pool.cc;
		v.did = did;
		v.bindType = bindType;
		v.jumpTo = "MOBO";
		v.modified = World.now();
		v.paidUntil = ZonedDateTime.now(ZoneOffset.UTC).plusMonths(1).toInstant().toEpochMilli();
		a.vdids.put(pool.nation + "|" + did, v);
		StubServer.log("account " + a.id + " bought +" + v.cc + " " + did + " for " + World.money(pool.monthly)
				+ ", balance " + World.money(a.balance));
		return okResp(obj("DID", did, "Balance", World.money(a.balance)));
	}

	/** Give a number back (no refund). */
	private Resp unbindVdid(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		JsonObject vdid = objField(r, "vdid");
		String key = str(vdid, "NationCode").toUpperCase(Locale.ROOT) + "|" + World.digits(str(vdid, "DID"));
		Vdid v = a.vdids.remove(key);
		if (v == null) {
			return failResp(E_NOT_AVAILABLE, "Not a number of this account");
		}
		if (v.did.equals(a.invPhone)) {
			PhoneRec p = a.primary(w);
			a.invCountryCode = p == null ? "" : p.cc;
			a.invPhone = p == null ? "" : p.number;
		}
		return okResp(true);
	}

	/** Where calls to a number go: jumpType 1 = BB, 4 = SIP (the app), 7 = MOBO (the mobile). */
	private Resp changeRoute(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		JsonObject vdid = objField(r, "vdid");
		Vdid v = a.vdids.get(str(vdid, "NationCode").toUpperCase(Locale.ROOT) + "|" + World.digits(str(vdid, "DID")));
		if (v == null) {
			return failResp(E_NOT_AVAILABLE, "Not a number of this account");
		}
		String route = JUMP_TYPE.get(r.get("jumpType").trim());
		if (route == null || ("BB".equals(route) && a.accountType != 2)) {
			return failResp(E_INPUT, "Route not possible");
		}
		v.jumpTo = route;
		if (r.has("transferVoicemail")) {
			v.transferVoiceMail = String.valueOf(parseInt(r.get("transferVoicemail"), 0));
		}
		v.modified = World.now();
		return okResp(didEntry(v));
	}

	// ------------------------------------------------------------------ G. speed dials

	/** An access number for a destination (bound), or only offered (assign_*). */
	private Resp bindSpeedDial(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		String[] out = phoneOf(objField(r, "outPhone"));
		String operate = r.get("operate").toLowerCase(Locale.ROOT);
		if (out[1].isEmpty()) {
			return failResp(E_INPUT, "No destination");
		}
		String mode = operate.endsWith("callback") ? "1" : "0";
		if (operate.startsWith("assign_")) {
			String free = w.freeAccessNumber(a);
			return free == null ? failResp(E_NOT_AVAILABLE, "No access number left")
					: okResp(obj("AccessNumber", free, "CallMode", mode));
		}
		if (out[0].isEmpty()) {
			return failResp(E_INPUT, "No country code");
		}
		SpeedDial sd = w.bindSpeedDial(a, out[0], out[1], mode, r.get("city"));
		if (sd == null) {
			return failResp(E_NOT_AVAILABLE, "No access number left");
		}
		sd.name = r.get("name");
		return okResp(obj("AccessNumber", sd.accessNumber, "CallMode", sd.callMode));
	}

	/** Bind the access number offered before to the destination. */
	private Resp bindAssignSpeedDial(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		String[] out = phoneOf(objField(r, "outPhone"));
		String access = World.digits(r.get("accessNumber"));
		if (out[1].isEmpty() || !w.isAccessNumber(a, access)) {
			return failResp(E_INPUT, "Not an access number");
		}
		SpeedDial taken = a.speedDials.get(access);
		if (taken != null && !(taken.outCc.equals(out[0]) && taken.outNumber.equals(out[1]))) {
			return failResp(E_NOT_AVAILABLE, "Access number in use");
		}
		String mode = r.get("operation").toLowerCase(Locale.ROOT).endsWith("callback") ? "1" : "0";
		SpeedDial sd = w.bindAccessNumber(a, access, out[0], out[1], mode, "");
		return okResp(obj("AccessNumber", sd.accessNumber, "CallMode", sd.callMode));
	}

	/** Speed dials for all the numbers of the contacts (also remembered as the user's contacts). */
	private Resp batchBindSpeedDial(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		JsonElement e = parse(r.get("outPhones"));
		JsonArray arr = e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		String mode = r.get("operate").toLowerCase(Locale.ROOT).endsWith("callback") ? "1" : "0";
		List<Object> bound = new ArrayList<>();
		for (JsonElement x : arr) {
			if (!x.isJsonObject()) {
				continue;
			}
			String[] out = phoneOf(x.getAsJsonObject());
			if (out[0].isEmpty() || out[1].isEmpty()) {
				continue;
			}
			String key = out[0] + "|" + out[1];
			if (!a.contacts.contains(key)) {
				a.contacts.add(key);
			}
			SpeedDial sd = w.bindSpeedDial(a, out[0], out[1], mode, r.get("city"));
			if (sd != null) {
				bound.add(obj("OutPhoneCountryCode", out[0], "OutPhoneNumber", out[1], "SpeedDial", sd.accessNumber));
			}
		}
		return okResp(bound);
	}

	// ------------------------------------------------------------------ H. referral

	private Resp referralUrl(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		String lang = r.get("language").isEmpty() ? "en" : r.get("language");
		String base = "https://appservice.example/AppMobileV2/Referral/";
		String url = base + a.referralCode + "?lang=" + lang;
		List<String> imgs = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			imgs.add(base + "img/" + a.referralCode + "/poster" + i + "_;" + base + "poster/" + a.referralCode + "/" + i
					+ ".html");
		}
		// this stand-in pays nothing for referrals
		return okResp(obj("InvitationMoney", "0.00", "ReferralMoney", "0.00", "Url", url, "AppReferralImgUrl", imgs,
				"AppReferralUrl", url));
	}

	// ------------------------------------------------------------------ I. codes and dealers

	/** Check the PIN (when sent), then claim the code for the phone's account (made for a new phone). */
	private Resp applyCodeWithPin(Req r) {
		String[] ph = phoneOf(objField(r, "phone"));
		String pin = r.get("pin");
		PhoneRec p = w.phone(ph[0], ph[1]);
		if (!pin.isEmpty()) {
			if (!w.pinMatches(p, pin)) {
				return failResp(E_WRONG_PIN, "Wrong PIN");
			}
		} else {
			Account logged = user(r);
			if (logged == null || p == null || !logged.id.equals(p.accountId)) {
				return notLoggedIn();
			}
		}
		Code c = w.codes.get(r.get("codeName").trim());
		if (c == null) {
			return failResp(E_INVALID_CODE, "Invalid code");
		}
		if (c.claimedBy != null) {
			return failResp(E_CLAIMED, "Code already claimed");
		}
		Account a = w.accountOf(p);
		boolean isNew = a == null;
		if (isNew) {
			a = w.newAccount(ph[2].isEmpty() ? p.nation : ph[2]);
			if (!ph[2].isEmpty()) {
				p.nation = ph[2];
			}
			w.bindPhone(a, p);
		}
		w.applyCode(a, c);
		Tables.Country country = w.countryOf(a);
		return okResp(obj("CodeInfo", obj("Amount", World.money(c.amount), "CodeType", c.type), "UserInfo",
				obj("Acctid", a.id, "isNew", isNew, "MCNNumber", a.mcnNumber, "symbol", country.symbol)));
	}

	/** Claim a code for a logged-in account (101 invalid, 102 already claimed). */
	private Resp applyCode(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		Code c = w.codes.get(r.get("code").trim());
		if (c == null) {
			return failResp(E_WRONG_PIN, "Invalid code");
		}
		if (c.claimedBy != null) {
			return failResp(E_UNKNOWN, "Code already claimed");
		}
		w.applyCode(a, c);
		return okResp(obj("Amount", World.money(c.amount), "CodeType", c.type, "Balance", World.money(a.balance)));
	}

	/** A dealer's balance (a number). */
	private Resp dealerBalance(Req r) {
		Dealer d = w.dealers.get(r.get("dealerId").trim());
		if (d == null) {
			return failResp(E_UNKNOWN, "Unknown dealer");
		}
		return okResp(d.balance.doubleValue());
	}

	/** A dealer moves money to a user's account; refused when the dealer's balance is short. */
	private Resp dealerRecharge(Req r) {
		Dealer d = w.dealers.get(r.get("dealerId").trim());
		if (d == null) {
			return failResp(E_UNKNOWN, "Unknown dealer");
		}
		BigDecimal money;
		try {
			money = new BigDecimal(r.get("money").trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return failResp(E_INPUT, "Bad amount");
		}
		if (money.signum() <= 0) {
			return failResp(E_INPUT, "Bad amount");
		}
		String[] ph = phoneOf(objField(r, "rechargePhone"));
		Account a = w.accountOf(w.phone(ph[0], ph[1]));
		if (a == null) {
			return failResp(E_WRONG_PIN, "No account for this number");
		}
		if (d.balance.compareTo(money) < 0) {
			return failResp(E_BALANCE, "Dealer balance too low");
		}
		d.balance = d.balance.subtract(money);
		a.balance = a.balance.add(money);
		StubServer.log("dealer " + d.id + " tops up account " + a.id + " by " + money + ", dealer balance "
				+ World.money(d.balance) + ", user balance " + World.money(a.balance));
		return okResp(obj("DealerBalance", d.balance.doubleValue(), "UserBalance", World.money(a.balance)));
	}

	// ------------------------------------------------------------------ others

	/** O.1: what one unit (times amount) of a currency is in every other currency of the table. */
	private Resp currency(Req r) {
		String from = r.get("fromCurrency").trim().toUpperCase(Locale.ROOT);
		BigDecimal perUsd = Tables.CURRENCY.get(from);
		if (perUsd == null) {
			return failResp(E_INPUT, "Unknown currency " + from);
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.get("amount").trim().isEmpty() ? "1" : r.get("amount").trim());
		} catch (RuntimeException e) {
			return failResp(E_INPUT, "Bad amount");
		}
		Map<String, Object> rates = obj();
		for (Map.Entry<String, BigDecimal> e : Tables.CURRENCY.entrySet()) {
			BigDecimal v = e.getValue().multiply(amount).divide(perUsd, 6, RoundingMode.HALF_UP);
			rates.put(e.getKey(), v.stripTrailingZeros().toPlainString());
		}
		return okResp(obj("From", from, "Amount", amount.toPlainString(), "Date",
				DateTimeFormatter.ISO_LOCAL_DATE.format(LocalDate.now(ZoneOffset.UTC)), "Rates", rates));
	}

	/**
	 * The phones of the other users of this service, with their SIP numbers. The app uploads no
	 * contacts (BatchBindSpeedDial sends none of them, UploadUserContactsV2 is never called), so the
	 * server cannot narrow them to the user's contacts; the app matches them with its contacts itself.
	 */
	private Resp sipNumbers(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		List<Object> list = new ArrayList<>();
		for (PhoneRec p : w.phones.values()) {
			Account other = w.accountOf(p);
			if (other != null && other != a) {
				list.add(obj("PhoneNumber", p.number, "SipNumber", other.sipUser, "CountryCode", p.cc, "Memo",
						(other.firstName + " " + other.lastName).trim()));
			}
		}
		return okResp(list);
	}

	/** The SIP log mail of a logged-in user (token and secret of its login). */
	private Resp sendMail(Req r) {
		Session s = w.sessions.get(r.get("AccessToken"));
		if (s == null || !s.secret.equals(r.get("AccessSecret")) || s.accountId == null
				|| !s.accountId.equals(r.get("loginName"))) {
			return failResp(E_NOT_LOGGED_IN, "Not logged in");
		}
		byte[] file = r.files.get("mailAttachment");
		int size = file != null ? file.length : r.get("mailAttachment").length();
		String line = "mail to " + r.get("sAddressTo") + " subject " + r.get("subject") + " from account "
				+ s.accountId + ", attachment " + r.get("fileName") + " (" + size + " bytes)";
		w.outbox.add(line);
		StubServer.log(line);
		return okResp(true);
	}

	/** The user's answer to a text ad. */
	private Resp textAdStatus(Req r) {
		Account a = user(r);
		if (a == null) {
			return notLoggedIn();
		}
		String id = r.get("pushId").trim();
		boolean known = false;
		for (String[] ad : w.textAds) {
			known |= ad[0].equals(id);
		}
		if (!known) {
			return failResp(E_NOT_AVAILABLE, "Unknown pushId");
		}
		if (!a.textAdAnswers.contains(id)) {
			a.textAdAnswers.add(id);
		}
		StubServer.log("account " + a.id + " answered text ad " + id + ": " + r.get("status"));
		return okResp(true);
	}

	/** N.1: weather at the callee's capital, estimated from its latitude, the season and the hour. */
	private Resp weather(Req r) {
		String[] out = phoneOf(objField(r, "outPhone"));
		Tables.Country c = "1".equals(out[0]) ? Tables.countryOfNation(Tables.nationOf("1", out[1]))
				: Tables.countryOfCode(out[0]);
		if (c == null) {
			return failResp(E_NOT_AVAILABLE, "No weather for this number");
		}
		ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC);
		double lat = c.latitude;
		double season = Math.cos((t.getDayOfYear() - 196) * 2 * Math.PI / 365.25); // +1 mid July
		double mean = 27 - 0.35 * Math.abs(lat);
		double swing = 0.3 * Math.abs(lat) * Math.signum(lat == 0 ? 1 : lat);
		double avg = mean + swing * season;
		double high = avg + 5;
		double low = avg - 5;
		boolean fahrenheit = "f".equalsIgnoreCase(r.get("units"));
		int code = avg < 0 ? 16 : avg > 25 ? 32 : 30; // snow / sunny / partly cloudy
		String text = code == 16 ? "Snow" : code == 32 ? "Sunny" : "Partly Cloudy";
		int pm = (int) Math.round(15 + Math.abs(lat) / 2);
		return okResp(obj("Date", t.toLocalDate().toString(), "High", deg(high, fahrenheit), "Low", deg(low, fahrenheit),
				"City", c.city, "Day", t.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH),
				"Text", text, "Temp", deg(avg, fahrenheit), "Code", String.valueOf(code), "Pm2_5", obj("Area", c.city,
						"Pm2_5", String.valueOf(pm), "Pm2_5_24h", String.valueOf(pm + 3), "Quality",
						pm < 35 ? "Good" : "Moderate")));
	}

	private static String deg(double c, boolean f) {
		return String.valueOf(Math.round(f ? c * 9 / 5 + 32 : c));
	}

	/** The newest app version published here: none ("0"), so no update is offered. */
	private Resp appConfig(Req r) {
		if (!"MercuryVersion_android".equalsIgnoreCase(r.get("key").trim())) {
			return failResp(E_INPUT, "Unknown key");
		}
		return okResp(obj("Result", String.valueOf(w.appVersion)));
	}

	static final Pattern AUDIO = Pattern.compile("/appmobilev2/voicemail/audio/(\\d+)-([a-z0-9]+)\\.mp3");

	/** The audio of a voicemail by the URL given in ReceiveVoiceMail. */
	static Resp audioByUrl(World w, Req r) {
		Matcher m = AUDIO.matcher(r.path);
		if (!m.matches()) {
			return null;
		}
		VoiceMail v = w.voiceMailById.get(Integer.parseInt(m.group(1)));
		if (v == null || !v.key.equalsIgnoreCase(m.group(2))) {
			return null;
		}
		return Resp.status(200, "audio/mpeg", Media.toneMp3(v.seconds, v.id));
	}
}
