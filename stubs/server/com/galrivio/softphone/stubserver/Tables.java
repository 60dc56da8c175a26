/*
 * Stand-in for the maker's web API, for tests and the start command: the tables the stand-in
 * computes its answers from (countries, call and SMS rates per prefix, currencies, numbers for
 * sale, access-number pools, climate for the weather answer).
 */
package com.galrivio.softphone.stubserver;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class Tables {

	private Tables() {
	}

	/** A country: dialling code, ISO nation code, name, capital, latitude, currency, market. */
	static final class Country {
		final String cc;
		final String nation;
		final String name;
		final String city;
		final double latitude;
		final String currency;
		final String symbol;

		Country(String cc, String nation, String name, String city, double latitude, String currency, String symbol) {
			this.cc = cc;
			this.nation = nation;
			this.name = name;
			this.city = city;
			this.latitude = latitude;
			this.currency = currency;
			this.symbol = symbol;
		}
	}

	static final Map<String, Country> BY_NATION = new LinkedHashMap<>();

	private static void country(String cc, String nation, String name, String city, double lat, String cur, String sym) {
		BY_NATION.put(nation, new Country(cc, nation, name, city, lat, cur, sym));
	}

	static {
		country("1", "US", "United States", "Washington", 38.9, "USD", "$");
		country("1", "CA", "Canada", "Ottawa", 45.4, "CAD", "$");
		country("86", "CN", "China", "Beijing", 39.9, "CNY", "¥");
		country("852", "HK", "Hong Kong", "Hong Kong", 22.3, "HKD", "HK$");
		country("853", "MO", "Macau", "Macau", 22.2, "MOP", "MOP$");
		country("886", "TW", "Taiwan", "Taipei", 25.0, "TWD", "NT$");
		country("82", "KR", "South Korea", "Seoul", 37.6, "KRW", "₩");
		country("81", "JP", "Japan", "Tokyo", 35.7, "JPY", "¥");
		country("65", "SG", "Singapore", "Singapore", 1.3, "SGD", "S$");
		country("61", "AU", "Australia", "Canberra", -35.3, "AUD", "A$");
		country("64", "NZ", "New Zealand", "Wellington", -41.3, "NZD", "NZ$");
		country("44", "GB", "United Kingdom", "London", 51.5, "GBP", "£");
		country("49", "DE", "Germany", "Berlin", 52.5, "EUR", "€");
		country("33", "FR", "France", "Paris", 48.9, "EUR", "€");
		country("39", "IT", "Italy", "Rome", 41.9, "EUR", "€");
		country("34", "ES", "Spain", "Madrid", 40.4, "EUR", "€");
		country("31", "NL", "Netherlands", "Amsterdam", 52.4, "EUR", "€");
		country("60", "MY", "Malaysia", "Kuala Lumpur", 3.1, "MYR", "RM");
		country("66", "TH", "Thailand", "Bangkok", 13.8, "THB", "฿");
		country("63", "PH", "Philippines", "Manila", 14.6, "PHP", "₱");
		country("84", "VN", "Vietnam", "Hanoi", 21.0, "VND", "₫");
		country("62", "ID", "Indonesia", "Jakarta", -6.2, "IDR", "Rp");
		country("91", "IN", "India", "New Delhi", 28.6, "INR", "₹");
		country("7", "RU", "Russia", "Moscow", 55.8, "RUB", "₽");
		country("55", "BR", "Brazil", "Brasilia", -15.8, "BRL", "R$");
		country("52", "MX", "Mexico", "Mexico City", 19.4, "MXN", "$");
	}

	/** Area codes of Canada inside the North American plan (country code 1); all others are US. */
	private static final Set<String> CANADA_AREAS = new HashSet<>(Arrays.asList("204", "226", "236", "249", "250",
			"263", "289", "306", "343", "354", "365", "367", "368", "382", "387", "403", "416", "418", "428", "431",
			"437", "438", "450", "468", "474", "506", "514", "519", "548", "579", "581", "584", "587", "604", "613",
			"639", "647", "672", "683", "705", "709", "742", "753", "778", "780", "782", "807", "819", "825", "867",
			"873", "879", "902", "905", "942"));

	/** The nation of a number: for code 1 by its area code, otherwise the country of the code (or ""). */
	static String nationOf(String cc, String number) {
		if ("1".equals(cc)) {
			return number.length() >= 3 && CANADA_AREAS.contains(number.substring(0, 3)) ? "CA" : "US";
		}
		for (Country c : BY_NATION.values()) {
			if (c.cc.equals(cc)) {
				return c.nation;
			}
		}
		return "";
	}

	static Country countryOfNation(String nation) {
		return nation == null ? null : BY_NATION.get(nation.toUpperCase());
	}

	static Country countryOfCode(String cc) {
		for (Country c : BY_NATION.values()) {
			if (c.cc.equals(cc)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The market an account belongs to (pref account_marketName): us, ca, sg, au; a Korean phone gets the us market's
	 * Korean branch, uskr; every other nation is served by us.
	 */
	static String marketOf(String nation) {
		if ("KR".equals(nation)) {
			return "uskr";
		}
		if ("CA".equals(nation) || "SG".equals(nation) || "AU".equals(nation)) {
			return nation.toLowerCase();
		}
		return "us";
	}

	/** Markets that have pages on the content host (PushActivity). */
	static final Set<String> MARKETS = new HashSet<>(Arrays.asList("us", "ca", "sg", "au", "uskr", "cakr"));

	// ------------------------------------------------------------------ rates (USD per minute / per SMS)

	/** A billing area: its id (the full prefix with country code), name, call rate and SMS rate. */
	static final class Area {
		final String prefix;
		final String name;
		final BigDecimal callRate;
		final BigDecimal smsRate;

		Area(String prefix, String name, String callRate, String smsRate) {
			this.prefix = prefix;
			this.name = name;
			this.callRate = new BigDecimal(callRate);
			this.smsRate = new BigDecimal(smsRate);
		}
	}

	/** Version of the rate table (CheckCallRateVersion); a client with another version gets the table. */
	static final String RATE_VERSION = "20250101";

	static final Map<String, Area> AREAS = new LinkedHashMap<>();

	private static void area(String prefix, String name, String call, String sms) {
		AREAS.put(prefix, new Area(prefix, name, call, sms));
	}

	static {
		area("1", "United States", "0.010", "0.020");
		area("1204", "Canada", "0.012", "0.020");
		area("86", "China", "0.019", "0.040");
		area("8610", "China Beijing", "0.015", "0.040");
		area("8621", "China Shanghai", "0.015", "0.040");
		area("861", "China Mobile", "0.021", "0.040");
		area("852", "Hong Kong", "0.025", "0.050");
		area("853", "Macau", "0.090", "0.080");
		area("886", "Taiwan", "0.030", "0.060");
		area("8869", "Taiwan Mobile", "0.080", "0.060");
		area("82", "South Korea", "0.020", "0.050");
		area("8210", "South Korea Mobile", "0.035", "0.050");
		area("81", "Japan", "0.040", "0.070");
		area("65", "Singapore", "0.020", "0.040");
		area("61", "Australia", "0.025", "0.060");
		area("614", "Australia Mobile", "0.060", "0.060");
		area("64", "New Zealand", "0.040", "0.080");
		area("44", "United Kingdom", "0.020", "0.050");
		area("447", "United Kingdom Mobile", "0.045", "0.050");
		area("49", "Germany", "0.020", "0.060");
		area("33", "France", "0.020", "0.060");
		area("39", "Italy", "0.025", "0.060");
		area("34", "Spain", "0.025", "0.060");
		area("31", "Netherlands", "0.030", "0.060");
		area("60", "Malaysia", "0.030", "0.040");
		area("66", "Thailand", "0.040", "0.040");
		area("63", "Philippines", "0.150", "0.050");
		area("84", "Vietnam", "0.090", "0.050");
		area("62", "Indonesia", "0.070", "0.050");
		area("91", "India", "0.020", "0.030");
		area("7", "Russia", "0.060", "0.080");
		area("55", "Brazil", "0.050", "0.080");
		area("52", "Mexico", "0.030", "0.050");
		// the other Canadian area codes share the Canada rate
		for (String a : CANADA_AREAS) {
			if (!"204".equals(a)) {
				AREAS.put("1" + a, new Area("1" + a, "Canada", "0.012", "0.020"));
			}
		}
	}

	/** The area with the longest prefix of cc+number, or null. */
	static Area areaOf(String cc, String number) {
		String full = cc + number;
		Area best = null;
		for (Area a : AREAS.values()) {
			if (full.startsWith(a.prefix) && a.prefix.startsWith(cc)
					&& (best == null || a.prefix.length() > best.prefix.length())) {
				best = a;
			}
		}
		return best;
	}

	// ------------------------------------------------------------------ currencies (units per 1 USD)

	static final Map<String, BigDecimal> CURRENCY = new LinkedHashMap<>();

	static {
		String[][] rates = { { "USD", "1" }, { "CAD", "1.36" }, { "CNY", "7.12" }, { "HKD", "7.81" },
				{ "MOP", "8.05" }, { "TWD", "31.6" }, { "KRW", "1335" }, { "JPY", "149.5" }, { "SGD", "1.34" },
				{ "AUD", "1.52" }, { "NZD", "1.64" }, { "GBP", "0.79" }, { "EUR", "0.92" }, { "MYR", "4.68" },
				{ "THB", "35.9" }, { "PHP", "56.1" }, { "VND", "24500" }, { "IDR", "15600" }, { "INR", "83.2" },
				{ "RUB", "91.5" }, { "BRL", "4.95" }, { "MXN", "17.1" } };
		for (String[] r : rates) {
			CURRENCY.put(r[0], new BigDecimal(r[1]));
		}
	}

	// ------------------------------------------------------------------ numbers for sale (VDID)

	/** A pool of virtual numbers of one nation: national prefix, digits after it, monthly price in USD. */
	static final class VdidPool {
		final String nation;
		final String cc;
		final String prefix;
		final int digits;
		final BigDecimal monthly;

		VdidPool(String nation, String cc, String prefix, int digits, String monthly) {
			this.nation = nation;
			this.cc = cc;
			this.prefix = prefix;
			this.digits = digits;
			this.monthly = new BigDecimal(monthly);
		}

		int size() {
			return (int) Math.pow(10, digits);
		}

		String number(int i) {
			return prefix + String.format("%0" + digits + "d", i);
		}

		boolean contains(String did) {
			return did != null && did.startsWith(prefix) && did.length() == prefix.length() + digits
					&& did.substring(prefix.length()).chars().allMatch(Character::isDigit);
		}
	}

	static final Map<String, VdidPool> VDID = new LinkedHashMap<>();

	static {
		VDID.put("CN", new VdidPool("CN", "86", "216100", 4, "5.00"));
		VDID.put("HK", new VdidPool("HK", "852", "3012", 4, "8.00"));
		VDID.put("TW", new VdidPool("TW", "886", "277010", 4, "8.00"));
		VDID.put("KR", new VdidPool("KR", "82", "7050", 4, "6.00"));
	}

	// ------------------------------------------------------------------ access numbers (speed dial)

	/**
	 * The local access numbers of a country: number 0 is the default access number, 1 the voicemail
	 * number, from 2 on they are handed out as speed dials.
	 */
	static String accessNumber(String cc, int index) {
		String base;
		switch (cc) {
		case "1":
			base = "555019";
			break;
		case "86":
			base = "1069000";
			break;
		case "852":
			base = "3008";
			break;
		case "65":
			base = "3158";
			break;
		case "61":
			base = "29001";
			break;
		case "82":
			base = "15449";
			break;
		default:
			base = "9000";
		}
		return base + String.format("%04d", index);
	}

	static final int ACCESS_POOL = 10000;
}
