/*
 * Turns a dialled number into a local form and tests it against the dialling-rule tables.
 * numFilter reduces it to digits and a leading plus. checkLocalCountryPrefix removes the first
 * matching local country prefix, and checkLocalAreaRule loads a country's undeleted rules and
 * reports the first rule the number fits. Results travel in processesResult as a pass flag plus
 * the number, which may be rewritten. sortPrefix and checkCountryPrefix together remove the
 * longest matching prefix taken from a cursor.
 */
package com.galrivio.softphone.check_phone_number;

import android.content.Context;
import android.database.Cursor;

import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SubProcesses {

	public static String numFilter(String number) {
		StringBuilder builder = new StringBuilder(number);
		for (int i = 0; i < builder.length(); i++) {
			char c = builder.charAt(i);
			// keep digits, and '+' only as the first character
			if ((c >= '0' && c <= '9') || (c == '+' && i == 0)) {
				continue;
			}
			// After a deletion the next character moves into index i, so i is stepped back to test
			// it. For example, " +44" loses the space, its "+" lands at index 0 and is kept,
			// giving "+44".
			builder.deleteCharAt(i);
			i--;
		}
		return builder.toString();
	}

	/**
	 * Consumes and closes the cursor, and returns null when it is null or empty.
	 */
	public static String[] sortPrefix(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
		String[] prefixes = new String[cursor.getCount()];
		for (int i = 0; i < prefixes.length; i++) {
			cursor.moveToPosition(i);
			prefixes[i] = cursor.getString(cursor.getColumnIndex("phone_num_prefix"));
		}
		cursor.close();
		// bubble sort, longest prefix first
		for (int i = 0; i < prefixes.length - 1; i++) {
			for (int j = prefixes.length - 1; j > i; j--) {
				if (prefixes[j].length() > prefixes[j - 1].length()) {
					String tmp = prefixes[j];
					prefixes[j] = prefixes[j - 1];
					prefixes[j - 1] = tmp;
				}
			}
		}
		return prefixes;
	}

	/**
	 * Returns the number without the first prefix it starts with, for example "85291234567" with
	 * "852" gives "91234567". It returns null when nothing matches or prefixes is null.
	 */
	static String checkCountryPrefix(String[] prefixes,
			String number) {
		if (prefixes != null) {
			for (int i = 0; i < prefixes.length; i++) {
				if (number.startsWith(prefixes[i])) {
					StringBuilder stringBuilder = new StringBuilder(number);
					stringBuilder.delete(0, prefixes[i].length());
					return stringBuilder.toString();
				}
			}
		}
		return null;
	}

	static String deletePhoneNumZer(String number) {
		return number;
	}

	/**
	 * Removes every leading zero: "00852" gives "852" and "000" gives "".
	 */
	public static String deletePhoneNumZero(String number) {
		return number.replaceAll("^(0+)", "");
	}

	static processesResult checkLocalAreaRule(Context context,
			String number, String countryCode) {
		List<local_area_rule_item> rules = new ArrayList<local_area_rule_item>();
		Cursor cursor = BBData.DBOperator.getInstance(context)
				.checkLocal_Area_rule(countryCode);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return new processesResult(false, number);
		}
		// All rows are copied into the list before matching, so the cursor can be closed before
		// any rule returns early.
		for (int j = 0; j < cursor.getCount(); j++) {
			cursor.moveToPosition(j);
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			int formatKind = cursor.getInt(cursor.getColumnIndex("format_kind"));
			String prefix = cursor.getString(cursor.getColumnIndex("prefix"));
			int minLength = cursor.getInt(cursor.getColumnIndex("min_length"));
			int maxLength = cursor.getInt(cursor.getColumnIndex("max_length"));
			String specialNumber = cursor.getString(cursor
					.getColumnIndex("special_number"));
			String ruleCountryCode = cursor.getString(cursor
					.getColumnIndex("country_code"));
			rules.add(new local_area_rule_item(id, formatKind, prefix, minLength, maxLength,
					specialNumber, ruleCountryCode));
		}
		cursor.close();
		// Rules are tried in cursor order and the first fit wins. Length bounds are inclusive, and
		// a rule of any format kind other than 0 to 3 is skipped.
		for (int i = 0; i < rules.size(); i++) {
			local_area_rule_item rule = rules.get(i);
			if (rule.getFormat_kind() == 0) {
				if ((number.startsWith(rule.getPrefix()))
						&& (number.length() <= rule
								.getMax_length())
						&& (number.length() >= rule
								.getMin_length())) {
					return new processesResult(true, number);
				}
			} else if (rule.getFormat_kind() == 1) {
				if ((number.startsWith(rule.getPrefix()))
						&& (number.length() <= rule
								.getMax_length())
						&& (number.length() >= rule
								.getMin_length())) {
					return new processesResult(true, number);
				}
			} else if (rule.getFormat_kind() == 2) {
				// The length is checked before the area code is added. For example, with
				// local_number "4155550100", "5551234" passes and becomes "4155551234".
				if ((number.length() <= rule
						.getMax_length())
						&& (number.length() >= rule
								.getMin_length())) {
					if ((countryCode.equals("1USA"))
							|| (countryCode.equals("1CAN"))) {
						// prepend the area code of the saved local number
						String localNumber = Util.getSharedPreferences()
								.getString("local_number", "");
						if (localNumber.length() >= 3) {
							number = localNumber.substring(0, 3) + number;
						}
					}
					return new processesResult(true, number);
				}
			} else if (rule.getFormat_kind() == 3) {
				// An empty special number falls back to the prefix and length test; otherwise only
				// an exact match passes.
				if (rule.getSpecial_num().equals("")) {
					if ((number.startsWith(rule
							.getPrefix()))
							&& (number.length() <= rule
									.getMax_length())
							&& (number.length() >= rule
									.getMin_length())) {
						return new processesResult(true, number);
					}
				} else if (number
						.equals(rule.getSpecial_num())) {
					return new processesResult(true, number);
				}
			}
		}
		return new processesResult(false, number);
	}

	static processesResult checkLocalCountryPrefix(Context context,
			String number, String countryCode) {
		String[] prefixes = PhoneNumberCommon.getLocalCountryPrefixs(context, countryCode);
		if (prefixes != null) {
			// Prefixes are tried in the order they are returned, not sorted by length, so the
			// first one that matches wins.
			for (int j = 0; j < prefixes.length; j++)
				if (number.startsWith(prefixes[j])) {
					//得到不含地区前缀的号码
					String stripped = new StringBuilder(number)
							.delete(0, prefixes[j].length()).toString();
					// For code 65, a prefix longer than three characters that leaves fewer than
					// eight digits fails, and the number is returned unchanged.
					if ((countryCode.equals("65"))//新加坡
							&& (prefixes[j].length() > 3)
							&& (stripped.length() < 8)) {
						return new processesResult(false, number);
					}
					return new processesResult(true, stripped);
				}
		}
		return new processesResult(false, number);
	}

}
