package com.galrivio.softphone.utils;

import android.content.Context;

/**
 * Search weight of numbers in the T9 search. The weight is the number's count of rows in
 * calllogs, which T9Search reads at search time (count(*) as call_count), so both calls come
 * right after a call log is written and have nothing left to store.
 */
public class SearchUtil {

	/** Called after a call to number was logged; delta is the added weight. */
	public static void changSearchWeight(String number, int delta) {
	}

	/** Called after the system call log was copied in; tag names the caller. */
	public static void getSearchWeight(Context context, String tag) {
	}
}
