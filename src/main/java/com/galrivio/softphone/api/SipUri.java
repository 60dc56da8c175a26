package com.galrivio.softphone.api;

import android.net.Uri;

/**
 * Splits SIP contacts such as "Name" &lt;sip:user@host;params&gt;, Name &lt;sip:...&gt;,
 * &lt;sip:...&gt;, sip:user@host or +15550100&lt;sip:user@host&gt;.
 */
public class SipUri {

	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String userName = "";
		public String domain = "";
		public String scheme = "sip";
	}

	/**
	 * Never returns null; parts that are missing stay empty strings. A text without a scheme and
	 * without '@' is taken as a user name.
	 */
	public static ParsedSipContactInfos parseSipContact(String sipUri) {
		ParsedSipContactInfos parsed = new ParsedSipContactInfos();
		if (sipUri == null) {
			return parsed;
		}
		String uri = sipUri.trim();
		int open = uri.indexOf('<');
		if (open >= 0) {
			String display = uri.substring(0, open).trim();
			if (display.length() >= 2 && display.startsWith("\"") && display.endsWith("\"")) {
				display = display.substring(1, display.length() - 1);
			}
			parsed.displayName = display.trim();
			int close = uri.indexOf('>', open);
			uri = close > open ? uri.substring(open + 1, close) : uri.substring(open + 1);
		}
		boolean hasScheme = false;
		int colon = uri.indexOf(':');
		if (colon > 0) {
			String scheme = uri.substring(0, colon).toLowerCase();
			if (scheme.equals("sip") || scheme.equals("sips") || scheme.equals("tel")) {
				parsed.scheme = scheme;
				uri = uri.substring(colon + 1);
				hasScheme = true;
			}
		}
		int semi = uri.indexOf(';');
		if (semi >= 0) {
			uri = uri.substring(0, semi);
		}
		int at = uri.indexOf('@');
		if (at >= 0) {
			parsed.userName = Uri.decode(uri.substring(0, at));
			parsed.domain = uri.substring(at + 1);
		} else if (hasScheme && !parsed.scheme.equals("tel")) {
			parsed.domain = uri;
		} else {
			parsed.userName = Uri.decode(uri);
		}
		return parsed;
	}

	/**
	 * The user part of the contact, which is the caller's SIP number.
	 */
	public static String getDisplaySipNumber(String remoteContact) {
		return parseSipContact(remoteContact).userName;
	}

	/**
	 * The display part when there is one (accounts publish their phone number there), otherwise
	 * the user part.
	 */
	public static String getDisplayNumber(String remoteContact) {
		ParsedSipContactInfos parsed = parseSipContact(remoteContact);
		if (parsed.displayName.length() > 0) {
			return parsed.displayName;
		}
		return parsed.userName;
	}
}
