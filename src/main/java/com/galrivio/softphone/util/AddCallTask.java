/*
 * Copies the device call log into the app database off the UI thread. The system log is read
 * newest first, the stored phone call logs are deleted, and up to 80 entries are inserted, all
 * inside one transaction on the DBAdapter database. A successful run then refreshes search weights
 * and writes contacts to file when ContactStore holds any. onPostExecute then sends a message with
 * what = 2 to the handler, if there is one. A cancel ends the transaction without marking it
 * successful, so the delete and the inserts are rolled back together.
 */
package com.galrivio.softphone.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.utils.SearchUtil;

public class AddCallTask extends AsyncTask<String, String, String> {

	DBAdapter dbAdapter;
	Context context;
	Handler handler;

	public AddCallTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@SuppressLint("NewApi")
	@Override
	protected String doInBackground(String... params) {
		Cursor cursor = null;
		// maximum number of system call log entries to import
		int totalSize = 80;
		cursor = context
				.getContentResolver()
				.query(CallLog.Calls.CONTENT_URI,
						BaseUtil.CALL_LOG_PROJECTION, null, null,
						CallLog.Calls.DEFAULT_SORT_ORDER);

		dbAdapter = DBAdapter.getInstance(context);
		// The transaction opens before the delete so that removing the old rows and inserting the
		// new ones commit or roll back as one unit.
		dbAdapter.getDB().beginTransaction();
		if (cursor != null) {
			dbAdapter.deletePhoneCallLogs();
			cursor.moveToFirst();
			// The post-decrement runs the body at most 80 times, and skipped short numbers still
			// use up one of those 80 slots.
			while (!cursor.isAfterLast() && (totalSize--) > 0) {
				if (isCancelled()) {
					dbAdapter.getDB().endTransaction();
					cursor.close();
					return "cancel";
				}
				String number = cursor.getString(6);
				// Null numbers and numbers under three characters, such as "12", are not inserted.
				if (number == null || number.length() < 3) {
					ContentValues values = new ContentValues();
					values.put("name", number);
					values.put("number",
							number);
					cursor.moveToNext();
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("name",
						cursor.getString(0));
				values.put("number", number);
				values.put("numberlabel",
						cursor.getString(1));
				values.put("numbertype",
						cursor.getInt(2));
				values.put("date", cursor.getLong(4));
				values.put("duration", cursor.getInt(3));
				values.put("type", cursor.getInt(7));
				values.put("call_type", "3");
				values.put("phone_id", cursor.getInt(8));
				values.put("is_delete", 0);

				dbAdapter.insertCallLog(values);
				cursor.moveToNext();
			}
		}

		// Checked again so that a cancel arriving after the last row still rolls everything back.
		if (!isCancelled()) {
			dbAdapter.getDB().setTransactionSuccessful();
			dbAdapter.getDB().endTransaction();
			if (cursor != null) {
				cursor.close();
			}

			// start update callLog search weight
			SearchUtil.getSearchWeight(context, "AddCallTask");
			// end update callLog search weight

			if (ContactStore.getInstance().contacts.size() != 0) {
				ContactStore.writeContact2File();
			}
			return "success";
		} else {
			dbAdapter.getDB().endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			return "cancel";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals("success")) {
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);
			}
		}

	}
}
