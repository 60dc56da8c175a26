package com.galrivio.softphone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * TEST FIXTURE: plays the phone's own contacts and call-log databases, which Robolectric does not
 * serve (it answers their queries with null and only records inserts). Rows are kept in an
 * in-memory SQLite database and answered for the URIs the app uses (contacts, raw_contacts, data,
 * data/phones, calls); a raw contact is its own contact here. Every change notifies the observers
 * of Contacts.CONTENT_URI or Calls.CONTENT_URI, as the device's providers do.
 */
public class DeviceProviders extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int PHONES = 3;
	private static final int CALLS = 4;
	private static final int RAW_CONTACTS = 5;
	private static final int RAW_CONTACT = 6;
	private static final int DATA = 7;
	private static final int RAW_CONTACT_DATA = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/data", RAW_CONTACT_DATA);
	}

	private SQLiteDatabase db;

	/** Registers the contacts and the call-log database for this test. */
	public static void install() {
		Robolectric.setupContentProvider(DeviceProviders.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(DeviceProviders.class, CallLog.AUTHORITY);
	}

	/** A contact saved in the phone's contacts app with these mobile numbers; returns its id. */
	public static long addContact(String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(JobSupport.app().getContentResolver()
				.insert(ContactsContract.Contacts.CONTENT_URI, contact));
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
			phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			phone.put(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			JobSupport.app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		}
		return id;
	}

	/** A call the phone's dialer logged (type as in CallLog.Calls); returns its id. */
	public static long addCall(String number, int type, long date, int duration) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.TYPE, type);
		call.put(CallLog.Calls.DATE, date);
		call.put(CallLog.Calls.DURATION, duration);
		return ContentUris.parseId(JobSupport.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call));
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER,"
				+ " data3 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT phone._id AS _id, contact_id, contact_id AS raw_contact_id,"
				+ " display_name, data1, data2, data3 FROM phone JOIN contacts ON contacts._id = contact_id");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
				+ " type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER, numberlabel TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
		case RAW_CONTACTS:
			return "contacts";
		case PHONES:
			return "phones";
		case CALLS:
			return "calls";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(MATCHER.match(uri) == CALLS ? CallLog.Calls.CONTENT_URI
				: ContactsContract.Contacts.CONTENT_URI, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match == DATA || match == RAW_CONTACT_DATA) {
			// A data row of a raw contact: its name, or one of its phone numbers.
			String contact = match == DATA ? values.getAsString("raw_contact_id") : uri.getPathSegments().get(1);
			String mimetype = values.getAsString("mimetype");
			values.remove("mimetype");
			values.remove("raw_contact_id");
			values.remove("is_super_primary");
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				ContentValues name = new ContentValues();
				name.put("display_name", values.getAsString("data1"));
				db.update("contacts", name, "_id = ?", new String[] { contact });
			} else {
				values.put("contact_id", contact);
				db.insert("phone", null, values);
			}
			changed(uri);
			return uri;
		}
		String table = table(uri);
		long id = db.insert(table.equals("phones") ? "phone" : table, "display_name", values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		if (MATCHER.match(uri) == CONTACT || MATCHER.match(uri) == RAW_CONTACT) {
			String[] id = { uri.getLastPathSegment() };
			db.delete("phone", "contact_id = ?", id);
			count = db.delete("contacts", "_id = ?", id);
		} else {
			count = db.delete(table(uri), selection, selectionArgs);
		}
		changed(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, selection, selectionArgs);
		changed(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
