/*
 * Stand-in for the maker's web API, for tests and the start command: the downloads and web pages
 * of notes/api.md §2.P/§2.Q (voicemail audio, referral pictures and pages, ad packages, exchange-code images,
 * the billing page, content, help and terms pages). Anything else is 404.
 */
package com.galrivio.softphone.stubserver;

import com.galrivio.softphone.stubserver.StubServer.Req;
import com.galrivio.softphone.stubserver.StubServer.Resp;
import com.galrivio.softphone.stubserver.World.Account;
import com.galrivio.softphone.stubserver.World.PhoneRec;
import com.galrivio.softphone.stubserver.World.Session;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pages {

	private Pages() {
	}

	private static final String HTML = "text/html; charset=utf-8";
	private static final Pattern REFERRAL = Pattern.compile("/appmobilev2/referral/([a-z0-9]+)");
	private static final Pattern REFERRAL_IMG = Pattern.compile("/appmobilev2/referral/img/([a-z0-9]+)/([a-z0-9_]*)720-862\\.jpg");
	private static final Pattern POSTER = Pattern.compile("/appmobilev2/referral/poster/([a-z0-9]+)/(\\d+)\\.html");
	private static final Pattern RESULT_IMG = Pattern.compile("/appmobile/app/softphone/image/activity_results_(\\d+)\\.png");
	private static final Pattern AD_ZIP = Pattern.compile("/appmobile/app/softphone/ads/([a-z0-9]+)_(en|zh_chs|zh_cht)\\.zip");
	private static final Pattern CMS = Pattern.compile("/dcms/a/app/voip/([a-z]+)/([a-z_-]+)/index\\.html");
	private static final Pattern TERMS = Pattern.compile("/bb/app_terms/mobo_app_terms_([a-z]+)\\.htm");
	private static final Pattern HELP = Pattern.compile("/bb/app_terms/help/help_([a-z_]+)\\.htm");

	/** The page or file at the request's path, or null (404). */
	static Resp serve(World w, Req r) {
		Resp audio = Api.audioByUrl(w, r);
		if (audio != null) {
			return audio;
		}
		Matcher m;
		if ((m = REFERRAL_IMG.matcher(r.path)).matches() && referrer(w, m.group(1)) != null) {
			return Resp.status(200, "image/jpeg", Media.posterJpeg(m.group(1) + m.group(2), 720, 862));
		}
		if ((m = POSTER.matcher(r.path)).matches() && referrer(w, m.group(1)) != null) {
			return Resp.status(200, HTML, Media.html("Invite your friends",
					"<p>Poster " + m.group(2) + "</p><img src=\"../../img/" + m.group(1) + "/poster" + m.group(2)
							+ "_720-862.jpg\" width=\"100%\">"));
		}
		if ((m = REFERRAL.matcher(r.path)).matches()) {
			Account a = referrer(w, m.group(1));
			if (a == null) {
				return null;
			}
			PhoneRec p = a.primary(w);
			String who = p == null ? "a friend" : "+" + p.cc + " " + p.number.replaceAll(".(?=.{4})", "*");
			return Resp.status(200, HTML, Media.html("You are invited",
					"<p>" + Media.esc(who) + " invites you to the softphone app.</p>"));
		}
		if ((m = AD_ZIP.matcher(r.path)).matches() && w.ad(m.group(1)) != null) {
			String folder = m.group(1) + "_" + m.group(2);
			return Resp.status(200, "application/zip", Media.zip(folder + "/" + folder + ".jpg",
					Media.posterJpeg(w.ad(m.group(1)).name + m.group(2), 720, 120)));
		}
		if ((m = RESULT_IMG.matcher(r.path)).matches()) {
			return Resp.status(200, "image/png", Media.bannerPng(Integer.parseInt(m.group(1)), 720, 400));
		}
		if (r.path.equals("/appmobile/app/softphone/android/mecury.apk") && w.appVersion > 0) {
			// the published build: a package (zip) naming its version code
			return Resp.status(200, "application/vnd.android.package-archive",
					Media.zip("version.txt", ("versionCode=" + w.appVersion).getBytes(StandardCharsets.UTF_8)));
		}
		if (r.path.equals("/app/billing/index.html")) {
			return billing(w, r);
		}
		if ((m = CMS.matcher(r.path)).matches()) {
			if (!Tables.MARKETS.contains(m.group(1))) {
				return null;
			}
			return Resp.status(200, HTML, Media.html("News", "<p>No news for market " + m.group(1) + " ("
					+ m.group(2) + ") at the moment.</p>"));
		}
		if ((m = TERMS.matcher(r.path)).matches()) {
			if (!Tables.MARKETS.contains(m.group(1))) {
				return null;
			}
			return Resp.status(200, HTML, Media.html("Terms of service (" + m.group(1).toUpperCase() + ")",
					"<p>Calls, SMS and numbers are charged from the prepaid balance of the account at the rates "
							+ "shown in the app. Numbers are rented by the month.</p>"));
		}
		if ((m = HELP.matcher(r.path)).matches()) {
			return Resp.status(200, HTML, Media.html("Help", "<p>Log in with your mobile number and the PIN sent "
					+ "to it. Top up through a dealer; buy numbers under My account.</p>"));
		}
		if (r.path.equals("/bb/0_mail/img/img_app_fm_0918.jpg")) {
			return Resp.status(200, "image/jpeg", Media.posterJpeg("share", 600, 315));
		}
		return null;
	}

	private static Account referrer(World w, String code) {
		for (Account a : w.accounts.values()) {
			if (a.referralCode.equalsIgnoreCase(code)) {
				return a;
			}
		}
		return null;
	}

	/** The billing page opened with the login's token and secret. */
	private static Resp billing(World w, Req r) {
		Session s = w.sessions.get(r.get("token"));
		if (s == null || !s.secret.equals(r.get("secret")) || s.accountId == null) {
			return Resp.status(403, HTML, Media.html("Billing", "<p>Please log in again.</p>"));
		}
		Account a = w.accounts.get(s.accountId);
		StringBuilder sb = new StringBuilder();
		sb.append("<p>Account ").append(a.id).append("</p><p>Balance: ")
				.append(Media.esc(w.countryOf(a).symbol)).append(World.money(a.balance)).append("</p><ul>");
		for (World.Vdid v : a.vdids.values()) {
			sb.append("<li>+").append(v.cc).append(' ').append(v.did).append(" paid until ")
					.append(java.time.Instant.ofEpochMilli(v.paidUntil).toString(), 0, 10).append("</li>");
		}
		sb.append("</ul>");
		return Resp.status(200, HTML, Media.html("Billing", sb.toString()));
	}
}
