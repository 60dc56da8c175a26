package com.galrivio.softphone.util;

import android.provider.CallLog;

/**
 * Shared constants for reading the system call log.
 */
public class BaseUtil {

	/**
	 * Projection of CallLog.Calls.CONTENT_URI. Readers use the indexes: 0 name, 1 number label,
	 * 2 number type, 3 duration, 4 date, 5 new, 6 number, 7 type, 8 _id (the same order as
	 * DBAdapter.logs_projection after its own _id).
	 */
	public static final String[] CALL_LOG_PROJECTION = {
			CallLog.Calls.CACHED_NAME,
			CallLog.Calls.CACHED_NUMBER_LABEL,
			CallLog.Calls.CACHED_NUMBER_TYPE,
			CallLog.Calls.DURATION,
			CallLog.Calls.DATE,
			CallLog.Calls.NEW,
			CallLog.Calls.NUMBER,
			CallLog.Calls.TYPE,
			CallLog.Calls._ID
	};
}
