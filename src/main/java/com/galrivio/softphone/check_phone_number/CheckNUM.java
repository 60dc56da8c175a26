/*
 * Filters a dialled number and, when it starts with one of the local country's prefixes, passes
 * the stripped number to CheckCountryCode for the result. check_new and check_new_v2 both ignore
 * their last two arguments and do the same thing.
 */
package com.galrivio.softphone.check_phone_number;

import android.content.Context;

public class CheckNUM {

	public static ResultElement check_new(String number,
			Context context, String countryCode, String unused1, String unused2) {
		return checkNumber(context, number, countryCode);
	}

	public static ResultElement check_new_v2(String number,
			Context context, String countryCode, String unused1, String unused2) {
		return checkNumber(context, number, countryCode);
	}

	public static ResultElement checkNumber(Context context,
			String number, String countryCode) {
		String filtered = SubProcesses.numFilter(number);
		processesResult result = SubProcesses.checkLocalCountryPrefix(context,
				filtered, countryCode);//有加国际区号号码，就变成无加国际区号号码

		// A number with no matching prefix, or one rejected by the code 65 length test, gives
		// null. The country code is not passed on; an empty string is passed instead.
		if (result.isTrueOrNot()) {
			return CheckCountryCode.checkCountryCode(result.getResultNUM(), "");
		}
		return null;
	}
}
