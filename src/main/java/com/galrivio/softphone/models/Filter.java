package com.galrivio.softphone.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galrivio.softphone.R;

/**
 * One rule of the outgoing_filters table: numbers of an account that match the regular expression
 * "matches" get the action, for example being rewritten with "replace".
 */
public class Filter {

	public static final int ACTION_CAN_CALL = 0;
	public static final int ACTION_CANT_CALL = 1;
	public static final int ACTION_REPLACE = 2;
	public static final int ACTION_DIRECTLY_CALL = 3;

	public Integer id;
	public Integer priority;
	public Integer account;
	public String matches;
	public String replace;
	public int action = ACTION_CAN_CALL;

	public void createFromDb(Cursor c) {
		int i = c.getColumnIndex("_id");
		if (i >= 0) {
			id = c.getInt(i);
		}
		i = c.getColumnIndex("priority");
		if (i >= 0) {
			priority = c.getInt(i);
		}
		i = c.getColumnIndex("account");
		if (i >= 0) {
			account = c.getInt(i);
		}
		i = c.getColumnIndex("matches");
		if (i >= 0) {
			matches = c.getString(i);
		}
		i = c.getColumnIndex("replace");
		if (i >= 0) {
			replace = c.getString(i);
		}
		i = c.getColumnIndex("action");
		if (i >= 0) {
			action = c.getInt(i);
		}
	}

	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		if (id != null) {
			args.put("_id", id);
		}
		args.put("priority", priority);
		args.put("account", account);
		args.put("matches", matches);
		args.put("replace", replace);
		args.put("action", action);
		return args;
	}

	/**
	 * The rule in words, e.g. "Numbers matching ^00: replace with +".
	 */
	public String getRepresentation(Context context) {
		String pattern = matches == null ? "" : matches;
		switch (action) {
		case ACTION_CANT_CALL:
			return context.getString(R.string.sip_filter_cant_call, pattern);
		case ACTION_REPLACE:
			return context.getString(R.string.sip_filter_replace, pattern, replace == null ? "" : replace);
		case ACTION_DIRECTLY_CALL:
			return context.getString(R.string.sip_filter_directly_call, pattern);
		default:
			return context.getString(R.string.sip_filter_can_call, pattern);
		}
	}
}
