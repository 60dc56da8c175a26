package com.galrivio.softphone.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One SIP account, a row of the accounts table (db/DatabaseHelper). Rows are written through
 * DBAdapter and read back through DBAdapter or DBProvider.
 */
public class SipProfile {

	/**
	 * Served by db.DBProvider.
	 */
	public static final Uri ACCOUNT_URI = Uri.parse("content://com.galrivio.softphone.db/accounts");

	/**
	 * The accounts columns this class reads and writes.
	 */
	public static final String[] full_projection = {
			"id", "active", "wizard", "display_name", "priority", "acc_id", "reg_uri",
			"reg_timeout", "transport", "proxy", "realm", "scheme", "username", "datatype", "data"
	};

	/**
	 * Separator of the proxies in the proxy column.
	 */
	private static final String PROXIES_SEPARATOR = "|";

	public long id = -1;
	public boolean active = true;
	public String wizard = "";
	public String display_name = "";
	public int priority = 100;
	/**
	 * Identity of the account, e.g. "+15550100&lt;sip:user@host&gt;".
	 */
	public String acc_id;
	/**
	 * Registrar, e.g. "sip:host:5060".
	 */
	public String reg_uri;
	/**
	 * Registration lifetime asked for, in seconds.
	 */
	public int reg_timeout = 900;
	/**
	 * 0 auto, 1 UDP, 2 TCP, 3 TLS.
	 */
	public int transport = 0;
	public String[] proxies;
	public String realm;
	public String scheme;
	public String username;
	/**
	 * 0 means data holds the password in clear text.
	 */
	public int datatype = 0;
	public String data;

	public SipProfile() {
	}

	public SipProfile(Cursor c) {
		createFromDb(c);
	}

	/**
	 * Reads the columns the cursor has; the others keep their defaults.
	 */
	public void createFromDb(Cursor c) {
		int i = c.getColumnIndex("id");
		if (i >= 0) {
			id = c.getLong(i);
		}
		i = c.getColumnIndex("active");
		if (i >= 0) {
			active = c.getInt(i) == 1;
		}
		i = c.getColumnIndex("wizard");
		if (i >= 0) {
			wizard = c.getString(i);
		}
		i = c.getColumnIndex("display_name");
		if (i >= 0) {
			display_name = c.getString(i);
		}
		i = c.getColumnIndex("priority");
		if (i >= 0) {
			priority = c.getInt(i);
		}
		i = c.getColumnIndex("acc_id");
		if (i >= 0) {
			acc_id = c.getString(i);
		}
		i = c.getColumnIndex("reg_uri");
		if (i >= 0) {
			reg_uri = c.getString(i);
		}
		i = c.getColumnIndex("reg_timeout");
		if (i >= 0 && !c.isNull(i)) {
			reg_timeout = c.getInt(i);
		}
		i = c.getColumnIndex("transport");
		if (i >= 0) {
			transport = c.getInt(i);
		}
		i = c.getColumnIndex("proxy");
		if (i >= 0) {
			String proxy = c.getString(i);
			proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
		}
		i = c.getColumnIndex("realm");
		if (i >= 0) {
			realm = c.getString(i);
		}
		i = c.getColumnIndex("scheme");
		if (i >= 0) {
			scheme = c.getString(i);
		}
		i = c.getColumnIndex("username");
		if (i >= 0) {
			username = c.getString(i);
		}
		i = c.getColumnIndex("datatype");
		if (i >= 0) {
			datatype = c.getInt(i);
		}
		i = c.getColumnIndex("data");
		if (i >= 0) {
			data = c.getString(i);
		}
	}

	/**
	 * Values for an insert or update of the accounts table. id is left out while the account has
	 * none, so the table assigns one.
	 */
	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		if (id >= 0) {
			args.put("id", id);
		}
		args.put("active", active ? 1 : 0);
		args.put("wizard", wizard);
		args.put("display_name", display_name);
		args.put("priority", priority);
		args.put("acc_id", acc_id);
		args.put("reg_uri", reg_uri);
		args.put("reg_timeout", reg_timeout);
		args.put("transport", transport);
		if (proxies != null) {
			args.put("proxy", TextUtils.join(PROXIES_SEPARATOR, proxies));
		} else {
			args.put("proxy", "");
		}
		args.put("realm", realm);
		args.put("scheme", scheme);
		args.put("username", username);
		args.put("datatype", datatype);
		args.put("data", data);
		return args;
	}

	@Override
	public String toString() {
		return "SipProfile " + id + " " + acc_id + " via " + reg_uri;
	}
}
