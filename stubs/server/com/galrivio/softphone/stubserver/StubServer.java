/*
 * Stand-in for the maker's web API, for tests and the start command. It replaces every server the
 * app's code talks to (the JSON API, the OAuth steps, downloads and web pages) with one small
 * server in the same JVM: https on port 443 and http on port 80 of 127.0.0.1, answering by path
 * on every host name (the hosts are pointed at this machine by stubs/server/hosts through
 * -Djdk.net.hosts.file, and its certificate, made by stubs/server/make-certs.sh, names them all).
 */
package com.galrivio.softphone.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts and stops the stand-in and holds its test-only entry points.
 *
 * <p>Every JSON answer is the envelope {"isSuccess":bool,"errorCode":int,"message":string,"Data":…}
 * (plus "isAuthentication" on oAuthProvider/login/Authentication), HTTP status 200, keys of Data in
 * the case written in notes/api.md (e.g. "PhoneList", "SipInfo"). Paths are matched without regard to
 * case and with doubled slashes collapsed; the host name does not matter.
 *
 * <p>Settings (system properties): stubserver.keystore (default target/stub-certs/server.p12),
 * stubserver.keystorePassword (changeit), stubserver.httpsPort (443), stubserver.httpPort (80).
 */
public final class StubServer {

	static final String TAG = "[stubserver] ";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private static final String RUNNING_KEY = "stubserver.running";
	private static StubServer running;

	final World world;
	private HttpsServer https;
	private HttpServer http;
	private ExecutorService executor;
	private final Api api;

	private StubServer(World world) {
		this.world = world;
		this.api = new Api(world);
	}

	/**
	 * Starts the stand-in (https :443 and http :80 on 127.0.0.1) with a fresh state, or returns the
	 * one already running. Prints the valid codes and the dealer's login to the log.
	 */
	public static synchronized StubServer start() {
		if (running != null) {
			return running;
		}
		// A copy of this class loaded by another class loader (another Robolectric sandbox) may
		// still hold the ports: stop it first.
		Object other = System.getProperties().get(RUNNING_KEY);
		if (other instanceof Runnable) {
			((Runnable) other).run();
		}
		StubServer s = new StubServer(new World());
		try {
			s.bind();
		} catch (Exception e) {
			s.close();
			throw new IllegalStateException("stubserver: cannot start: " + e, e);
		}
		running = s;
		System.getProperties().put(RUNNING_KEY, (Runnable) StubServer::stop);
		s.world.printStartInfo();
		return s;
	}

	/** Stops the stand-in; its state is dropped. */
	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
			System.getProperties().remove(RUNNING_KEY);
			log("stopped");
		}
	}

	/** Drops all state (users, codes, dealers, messages) and starts over with a fresh one. */
	public static synchronized void reset() {
		stop();
		start();
	}

	public static synchronized boolean isRunning() {
		return running != null;
	}

	// ------------------------------------------------------------------ test-only entry points
	// These are the only ways to put money in or to fake the outside world; no HTTP path does it.

	/** TEST ONLY: adds money to the account that the phone (country code + national number) belongs to. */
	public static BigDecimal fund(String countryCode, String phoneNumber, double amount) {
		return world().fund(countryCode, phoneNumber, BigDecimal.valueOf(amount));
	}

	/** TEST ONLY: as {@link #fund(String, String, double)}, the phone given by its national number alone. */
	public static BigDecimal fund(String phoneNumber, double amount) {
		return world().fund(null, phoneNumber, BigDecimal.valueOf(amount));
	}

	/** TEST ONLY: adds money to a dealer (login name, e.g. "5550000000"); returns the new balance. */
	public static BigDecimal fundDealer(String dealerLogin, double amount) {
		return world().fundDealer(dealerLogin, BigDecimal.valueOf(amount));
	}

	/** TEST ONLY: the dealer login's password (also printed at start). */
	public static String dealerPassword(String dealerLogin) {
		return world().dealerPassword(dealerLogin);
	}

	/** TEST ONLY: registers the SIM (IMSI) of a phone, so NoLogin/VerifyMVNONumber knows it. */
	public static void registerImsi(String countryCode, String phoneNumber, String imsi) {
		world().registerImsi(countryCode, phoneNumber, imsi);
	}

	/**
	 * TEST ONLY: the phone's user has an account (as after a claimed trial code) and asked for a PIN;
	 * returns that PIN (null after too many requests).
	 */
	public static String openAccount(String countryCode, String phoneNumber) {
		return world().openAccount(countryCode, phoneNumber);
	}

	/**
	 * TEST ONLY: sign-up by invitation only (or open again): a phone without an account then gets no PIN
	 * (errorCode 120) and its user may apply for a trial account (ApplySoftPhoneTestUser, seen in the outbox).
	 */
	public static void invitationOnly(boolean on) {
		world().invitationOnly = on;
	}

	/** TEST ONLY: the last PIN "sent" to the phone (null if none); the same line is in the log. */
	public static String lastPin(String countryCode, String phoneNumber) {
		return world().lastPin(countryCode, phoneNumber);
	}

	/** TEST ONLY: the codes not yet claimed (printed at start). */
	public static List<String> unclaimedCodes() {
		return world().unclaimedCodes();
	}

	/**
	 * TEST ONLY: adds a code; type "mb_on_trail" / "mcn_on_trail" (trial) or any other word for a
	 * money coupon worth amount. Returns the code.
	 */
	public static String addCode(String type, double amount) {
		return world().addCode(type, BigDecimal.valueOf(amount));
	}

	/**
	 * TEST ONLY: an account that exists outside the app (login name + password), for
	 * NoLogin/VerifyUserToMapPhone. Returns its account id.
	 */
	public static String createAccount(String loginName, String password, String nationCode) {
		return world().createCarrierAccount(loginName, password, nationCode);
	}

	/** TEST ONLY: the SIP credentials the stand-in has handed out: SIP user name to password. */
	public static Map<String, String> sipCredentials() {
		return world().sipCredentials();
	}

	/** TEST ONLY: a caller leaves a voicemail for a user's phone or DID; returns its id, or -1 if voicemail is off. */
	public static int leaveVoiceMail(String toCountryCode, String toNumber, String fromCountryCode, String fromNumber,
			int seconds) {
		return world().leaveVoiceMail(toCountryCode, toNumber, fromCountryCode, fromNumber, seconds);
	}

	/** TEST ONLY: the voicemail box of the user of a phone or DID, one line each: "id from +cc number read|new". */
	public static List<String> voiceMails(String countryCode, String number) {
		return world().voiceMailBox(countryCode, number);
	}

	/**
	 * TEST ONLY: the push the push server sends to the user's device for a received SMS (notifType
	 * "sms_receive", id = its SmsId) or voicemail ("voicemail", id = its id): the JSON payload with alert,
	 * notif_url (the sender), notif_type, notif_id, date, the message's place in its UTC day (utc_time,
	 * utc_count) and for a voicemail voicemail_url; null if there is no such message.
	 */
	public static String pushPayload(String notifType, String id) {
		return world().pushPayload(notifType, id);
	}

	/** TEST ONLY: the push token (client id) registered for the account of the phone, "" if none. */
	public static String deviceToken(String countryCode, String phoneNumber) {
		return world().deviceToken(countryCode, phoneNumber);
	}

	/** TEST ONLY: an SMS from outside reaches a user's phone or DID; returns its id, or null if no user has it. */
	public static String receiveSms(String toCountryCode, String toNumber, String fromCountryCode, String fromNumber,
			String text) {
		return world().receiveOutsideSms(toCountryCode, toNumber, fromCountryCode, fromNumber, text);
	}

	/**
	 * TEST ONLY: the user of the phone got a number of that nation ("CN", "HK", "TW", "KR") elsewhere (e.g. on
	 * the web), not charged; returns the number. A CN number is the account's China number (SMS).
	 */
	public static String giveDid(String countryCode, String phoneNumber, String nation) {
		return world().giveDid(countryCode, phoneNumber, nation);
	}

	/** TEST ONLY: the account the phone belongs to is barred from calling (IsBlock at its next login); false if none. */
	public static boolean blockAccount(String countryCode, String phoneNumber) {
		return world().block(countryCode, phoneNumber);
	}

	/** TEST ONLY: the balance of the account the phone belongs to, or null. */
	public static BigDecimal balance(String countryCode, String phoneNumber) {
		return world().balanceOf(countryCode, phoneNumber);
	}

	/** TEST ONLY: a text ad offered to every user at the next GetLiteByAppV2; returns its pushId. */
	public static String addTextAd(String content, String yes, String no) {
		return world().addTextAd(content, yes, no);
	}

	/** TEST ONLY: the user of the phone gets this user level (3 and up: a tester, whom the app shows its debug screen). */
	public static void setUserLevel(String countryCode, String phoneNumber, int level) {
		world().setUserLevel(countryCode, phoneNumber, level);
	}

	/**
	 * TEST ONLY: an image ad (a picture made from its name) listed to every user at the next GetLiteByAppV2,
	 * shown from now for a day, playCount times a day; returns its id.
	 */
	public static String addAd(String name, int playCount) {
		return world().addAd(name, playCount);
	}

	/** TEST ONLY: a build of the app with this version code is published; NoLogin/GetAppConfig answers it. */
	public static void publishAppVersion(int versionCode) {
		world().appVersion = versionCode;
		log("TEST publishes app version " + versionCode);
	}

	/** TEST ONLY: the next request on this API path (lower case, e.g. "/appmobilev2/phone/getfreeminutev3") fails. */
	public static void failNext(String path) {
		synchronized (world()) {
			world().failNext.add(path);
		}
	}

	/** TEST ONLY: what the stand-in has "sent" outside (SMS to other networks, mails): one line each. */
	public static List<String> outbox() {
		return world().outbox();
	}

	private static World world() {
		StubServer s = running;
		if (s == null) {
			throw new IllegalStateException("stubserver is not running: call StubServer.start() first");
		}
		return s.world;
	}

	// ------------------------------------------------------------------ transport

	private void bind() throws Exception {
		int httpsPort = Integer.getInteger("stubserver.httpsPort", 443);
		int httpPort = Integer.getInteger("stubserver.httpPort", 80);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::handle);
		https.setExecutor(executor);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		https.start();
		http.start();
		log("listening on https://127.0.0.1:" + httpsPort + " and http://127.0.0.1:" + httpPort);
	}

	private void close() {
		if (https != null) {
			https.stop(0);
		}
		if (http != null) {
			http.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("stubserver.keystore", "target/stub-certs/server.p12");
		char[] pass = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
		File f = new File(path);
		if (!f.isFile()) {
			throw new IOException("no key store at " + f.getAbsolutePath()
					+ " (made by stubs/server/make-certs.sh during the build)");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handle(HttpExchange ex) throws IOException {
		Req req;
		try {
			req = Req.read(ex);
		} catch (Exception e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		Resp resp;
		try {
			resp = api.dispatch(req);
		} catch (Exception e) {
			log("error on " + req.path + ": " + e);
			e.printStackTrace();
			resp = Resp.json(Api.fail(500, "server error: " + e.getMessage(), null));
		}
		if (resp == null) {
			resp = Resp.status(404, "text/html; charset=utf-8",
					("<html><body><h1>404</h1><p>" + req.path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		log(req.method + " " + req.host + req.rawPath + " -> " + resp.summary);
		for (String c : resp.cookies) {
			ex.getResponseHeaders().add("Set-Cookie", c);
		}
		ex.getResponseHeaders().set("Content-Type", resp.contentType);
		boolean head = "HEAD".equalsIgnoreCase(req.method);
		ex.sendResponseHeaders(resp.status, head ? -1 : resp.body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(resp.body);
			}
		}
		ex.close();
	}

	static void log(String line) {
		System.out.println(TAG + line);
	}

	// ------------------------------------------------------------------ request and response

	/** One request: host, path (normalised), fields (form, multipart, query) with case-blind names, cookies. */
	static final class Req {
		String method;
		String host;
		String rawPath;
		/** lower case, doubled slashes collapsed, no trailing slash */
		String path;
		final Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/** Cookie name to its values: the app's one cookie store sends the cookies of every host it signed in on. */
		final Map<String, List<String>> cookies = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String clientIp;

		List<String> cookie(String name) {
			return cookies.getOrDefault(name, Collections.emptyList());
		}

		String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}

		boolean has(String name) {
			return fields.containsKey(name);
		}

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			int colon = host.lastIndexOf(':');
			if (colon > 0 && host.indexOf(']') < colon) {
				host = host.substring(0, colon);
			}
			r.host = host.toLowerCase(Locale.ROOT);
			r.rawPath = ex.getRequestURI().getRawPath();
			String p = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").toLowerCase(Locale.ROOT);
			if (p.length() > 1 && p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			r.path = p;
			r.clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
			parseForm(ex.getRequestURI().getRawQuery(), r.fields);
			List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
			if (cookieHeaders != null) {
				for (String h : cookieHeaders) {
					for (String part : h.split(";")) {
						int eq = part.indexOf('=');
						if (eq > 0) {
							r.cookies.computeIfAbsent(part.substring(0, eq).trim(), k -> new ArrayList<>())
									.add(part.substring(eq + 1).trim());
						}
					}
				}
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
			}
			return r;
		}

		private static void parseForm(String s, Map<String, String> into) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		private static void parseMultipart(byte[] body, String type, Req r) {
			int b = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
			if (b < 0) {
				return;
			}
			String boundary = type.substring(b + 9).trim();
			if (boundary.indexOf(';') >= 0) { // further parameters, e.g. "; charset=US-ASCII"
				boundary = boundary.substring(0, boundary.indexOf(';')).trim();
			}
			if (boundary.startsWith("\"")) {
				boundary = boundary.substring(1, boundary.length() - 1);
			}
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headerEnd < 0 || headerEnd > next) {
					break;
				}
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				int dataStart = headerEnd + 4;
				int dataEnd = next - 2; // CRLF before the delimiter
				byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
				System.arraycopy(body, dataStart, data, 0, data.length);
				String name = headerParam(headers, "name");
				String filename = headerParam(headers, "filename");
				if (name != null) {
					if (filename != null) {
						r.files.put(name, data);
						r.fields.put(name, filename);
					} else {
						r.fields.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static String headerParam(String headers, String param) {
			String lower = headers.toLowerCase(Locale.ROOT);
			int i = lower.indexOf("; " + param + "=\"");
			if (i < 0) {
				i = lower.indexOf(";" + param + "=\"");
				if (i < 0) {
					return null;
				}
				i += param.length() + 3;
			} else {
				i += param.length() + 4;
			}
			int end = headers.indexOf('"', i);
			return end < 0 ? null : headers.substring(i, end);
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer: for (int i = from; i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) {
					if (hay[i + j] != needle[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** One answer: status, content type, body, cookies to set, and a short text for the log. */
	static final class Resp {
		int status = 200;
		String contentType;
		byte[] body;
		final List<String> cookies = new ArrayList<>();
		String summary;

		static Resp json(Map<String, Object> envelope) {
			Resp r = new Resp();
			r.contentType = "application/json; charset=utf-8";
			r.body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
			Object ok = envelope.get("isSuccess");
			r.summary = Boolean.TRUE.equals(ok) ? "ok" : "errorCode " + envelope.get("errorCode") + " " + envelope.get("message");
			return r;
		}

		static Resp status(int status, String type, byte[] body) {
			Resp r = new Resp();
			r.status = status;
			r.contentType = type;
			r.body = body;
			r.summary = status + " " + type + " " + body.length + " bytes";
			return r;
		}

		Resp cookie(String name, String value) {
			cookies.add(name + "=" + value + "; Path=/");
			return this;
		}
	}

	/** An ordered map for JSON objects, keys in the case the callers read. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> list(List<?> l) {
		return l == null ? Collections.emptyList() : new ArrayList<Object>(l);
	}

	static JsonElement tree(Object o) {
		return GSON.toJsonTree(o);
	}
}
