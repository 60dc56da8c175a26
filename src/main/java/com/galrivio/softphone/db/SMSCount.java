/*
 * Stores per-key message counters in the sms_count table, scoped to the local country code and
 * local number read from shared preferences. getSMSCount finds the row whose memo equals the given
 * key. updateSMSCount calls it first to choose between updating that row and inserting a new one,
 * so each key has one row per local number while only these methods write. clearSMSCount empties
 * the table for every number at once.
 */
package com.galrivio.softphone.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrivio.softphone.util.Util;

public class SMSCount {
	
	public static final String TABLE_SMSCOUNT = "sms_count";
	public static final String SMSCOUNT_ID = "_id";
	public static final String SMSCOUNT_COUNTRYCODE = "country_code";
	public static final String SMSCOUNT_PHONENUMBER = "phone_number";
	public static final String SMSCOUNT_COUNT = "count";
	public static final String SMSCOUNT_TIME = "time";
	public static final String SMSCOUNT_MEMO = "memo";

	private String id;
	private String countryCode;
	private String phoneNumber;
	private String count;
	private String time;
	private String memo;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public static void create(SQLiteDatabase db) {
		// Every column except the key is TEXT, so counts and times are stored and returned as
		// strings; IF NOT EXISTS makes repeated calls harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SMSCount.TABLE_SMSCOUNT
				+ " ( " + SMSCount.SMSCOUNT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT  "
				+ "," + SMSCount.SMSCOUNT_COUNTRYCODE + " TEXT " + ","
				+ SMSCount.SMSCOUNT_PHONENUMBER + " TEXT " + "," + SMSCount.SMSCOUNT_COUNT
				+ " TEXT " + "," + SMSCount.SMSCOUNT_TIME + " TEXT " + "," + SMSCount.SMSCOUNT_MEMO
				+ " TEXT" + "  )");
	}
	
	/**
	 * Returns only count and time from the first matching row; it returns null when nothing
	 * matches or when the query fails.
	 */
	public static SMSCount getSMSCount(Context context,String id){
		SharedPreferences sharedPre = Util.getSharedPreferences();
		String countrycode = sharedPre.getString("country_code", "");
	    String phonenum = sharedPre.getString("local_number", "");
	    SQLiteDatabase sqlitedb = DBAdapter.getInstance(context).open();
	    Cursor cursor = null;
	    try {
			// The memo column holds the caller's key, so a row matches only under the current
			// country code and local number.
			cursor = sqlitedb.rawQuery("select * from sms_count where country_code =? and phone_number =? and memo =? ", new String[]{countrycode,phonenum,id});
			if (cursor!=null&&cursor.moveToFirst()) {
				SMSCount smsCount = new SMSCount();
				smsCount.setCount(cursor.getString(cursor.getColumnIndex(SMSCOUNT_COUNT)));
				smsCount.setTime(cursor.getString(cursor.getColumnIndex(SMSCOUNT_TIME)));
				return smsCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
		
	}
	
	public static void updateSMSCount(Context context,String count,String time,String Memo){
		SharedPreferences sharedPre = Util.getSharedPreferences();
		String countrycode = sharedPre.getString("country_code", "");
	    String phonenum = sharedPre.getString("local_number", "");
	    SQLiteDatabase sqlitedb = DBAdapter.getInstance(context).open();
	    ContentValues values = new ContentValues();
	    values.put(SMSCOUNT_COUNT, count);
	    values.put(SMSCOUNT_TIME, time);
	    // Worked case: the first call with memo "a" finds no row and inserts one holding the
	    // country code, number, memo, count and time. A second call with "a" finds that row and
	    // overwrites only count and time.
	    if(getSMSCount(context, Memo)!=null){
	    	sqlitedb.update(SMSCount.TABLE_SMSCOUNT, values, "phone_number = ? and country_code= ? and memo = ?", new String[]{phonenum,countrycode,Memo});
	    }else{
	    	values.put(SMSCOUNT_COUNTRYCODE, countrycode);
	    	values.put(SMSCOUNT_PHONENUMBER, phonenum);
	    	values.put(SMSCOUNT_MEMO, Memo);
	    	sqlitedb.insert(SMSCount.TABLE_SMSCOUNT, null, values);
	    }
	}
	
    public static void clearSMSCount(Context context) {
        SQLiteDatabase db1 = DBAdapter.getInstance(context).open();
        // Removes all rows, not just those of the current local number.
        db1.execSQL("delete from "+SMSCount.TABLE_SMSCOUNT);
    }
	
	
}
