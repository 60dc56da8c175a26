package com.galrivio.softphone.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.galrivio.softphone.api.SipProfile;

/**
 * Content provider over the SIP accounts table (the same table DBAdapter writes at login).
 * content://com.galrivio.softphone.db/accounts is the table, .../accounts/&lt;id&gt; one account.
 */
public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.galrivio.softphone.db";

	public static final String[] ACCOUNT_FULL_PROJECTION = SipProfile.full_projection;

	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, DBAdapter.ACCOUNTS_TABLE_NAME, ACCOUNTS);
		URI_MATCHER.addURI(AUTHORITY, DBAdapter.ACCOUNTS_TABLE_NAME + "/#", ACCOUNTS_ID);
	}

	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			return "vnd.android.cursor.dir/vnd.galrivio.softphone.account";
		case ACCOUNTS_ID:
			return "vnd.android.cursor.item/vnd.galrivio.softphone.account";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] args = selectionArgs;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			break;
		case ACCOUNTS_ID:
			selection = whereWithId(selection);
			args = argsWithId(selectionArgs, ContentUris.parseId(uri));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (sortOrder == null) {
			sortOrder = "priority DESC";
		}
		Cursor c = db.query(DBAdapter.ACCOUNTS_TABLE_NAME, projection, selection, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), SipProfile.ACCOUNT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = dbHelper.getWritableDatabase().insert(DBAdapter.ACCOUNTS_TABLE_NAME, null, values);
		if (rowId < 0) {
			return null;
		}
		Uri newUri = ContentUris.withAppendedId(SipProfile.ACCOUNT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] args = selectionArgs;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			break;
		case ACCOUNTS_ID:
			selection = whereWithId(selection);
			args = argsWithId(selectionArgs, ContentUris.parseId(uri));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = dbHelper.getWritableDatabase().delete(DBAdapter.ACCOUNTS_TABLE_NAME, selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] args = selectionArgs;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			break;
		case ACCOUNTS_ID:
			selection = whereWithId(selection);
			args = argsWithId(selectionArgs, ContentUris.parseId(uri));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = dbHelper.getWritableDatabase().update(DBAdapter.ACCOUNTS_TABLE_NAME, values, selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static String whereWithId(String selection) {
		return TextUtils.isEmpty(selection) ? "id=?" : "id=? AND (" + selection + ")";
	}

	private static String[] argsWithId(String[] selectionArgs, long id) {
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[extra + 1];
		args[0] = String.valueOf(id);
		for (int i = 0; i < extra; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}
}
