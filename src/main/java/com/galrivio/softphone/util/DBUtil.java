/*
 * Reads and writes rows of the SIP-number content provider at SipNumber.SipNum.CONTENT_URI.
 * insertSipnum parses a JSON array and inserts each entry for which querySingle finds no row with
 * that sipnumber. Each single-row query copies the cursor's first row into a Sipinfo, reading
 * indexes 1 to 5 in projection order (phonenum, sipnumber, status, countrycode, memo), and returns
 * null when there is no row. querySingle and queryNameByPhoneNumber append a fixed id to the URI,
 * so their results depend on how the provider handles those URIs. Every query closes its cursor
 * before returning.
 */
package com.galrivio.softphone.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galrivio.softphone.db.SipNumber;
import com.galrivio.softphone.entity.Sipinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil {
	public static final Uri uri = SipNumber.SipNum.CONTENT_URI;

	public static void insertSipnum(Context context, String message) {
		String phonenum = "";
		String sipnumber = "";
		// status is never filled in, so every row inserted here stores an empty status.
		String status = "";
		String countrycode = "";
		String memo = "";
		ContentResolver resolver = context.getContentResolver();
		JSONArray result;
		try {
			result = new JSONArray(message);
			for (int i = 0; i < result.length(); i++) {
				// Each array element must be a JSON object; any other kind of element fails the
				// cast.
				JSONObject jsonObject = (JSONObject) result.opt(i);
				// A missing key throws JSONException and stops the loop, while rows already
				// inserted earlier in the array stay in place.
				phonenum = jsonObject.getString("PHONENUMBER");
				sipnumber = jsonObject.getString("SIPNUMBER");
				countrycode = jsonObject.getString("COUNTRYCODE");
				memo = jsonObject.getString("MEMO");
				ContentValues values = new ContentValues();
				values.put("phonenum", phonenum);
				values.put("sipnumber", sipnumber);
				values.put("status", status);
				values.put("countrycode", countrycode);
				values.put("memo", memo);
				Sipinfo info;
				// Inserts the entry only when querySingle returns null for this sipnumber.
				info = querySingle(context, sipnumber);
				if (null == info) {
					resolver.insert(uri, values);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inserts the given values with no check for an existing sipnumber.
	 */
	public static void insertSingleSipNum(Context context, ContentValues value) {
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(uri, value);
	}

	public static Sipinfo querySingle(Context context, String sipnum) {
		Sipinfo info = new Sipinfo();
		// Queries the base URI with id 2 appended, not the plain URI that the other lookups use.
		Uri UriAll = ContentUris.withAppendedId(uri, 2);
		String selection = "sipnumber=?";
		String[] selectionArgs = { sipnum };
		String[] projection = { "_id", "phonenum", "sipnumber",
				"status", "countrycode", "memo" };

		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(UriAll, projection, selection,
				selectionArgs, null);
		// The value read into name comes from the memo column and is stored through setMemo.
		if (cur.moveToFirst() && cur.getCount() > 0) {
			cur.moveToPosition(0);
			String phone = cur.getString(1);
			String sip = cur.getString(2);
			String status = cur.getString(3);
			String countrycode = cur.getString(4);
			String name = cur.getString(5);
			info.setPhonenum(phone);
			info.setSipnumber(sip);
			info.setStatus(status);
			info.setCountrycode(countrycode);
			info.setMemo(name);
			info.setName(cur.getString(6));
			cur.close();
			return info;
		} else {
			cur.close();
			cur = null;
			return null;
		}

	}
	
	/**
	 * Runs the same sipnumber lookup as querySingle, but against the plain URI and without setting
	 * a name.
	 */
	public static Sipinfo querySingle_v2(Context context, String sipnum) {
		Sipinfo info = new Sipinfo();
		String selection = "sipnumber=?";
		String[] selectionArgs = { sipnum };
		String[] projection = { "_id", "phonenum", "sipnumber", "status", "countrycode", "memo" };

		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(uri, projection, selection,selectionArgs, null);
		if (cur.moveToFirst() && cur.getCount() > 0) {
			cur.moveToPosition(0);
			String phone = cur.getString(1);
			String sip = cur.getString(2);
			String status = cur.getString(3);
			String countrycode = cur.getString(4);
			String name = cur.getString(5);
			info.setPhonenum(phone);
			info.setSipnumber(sip);
			info.setStatus(status);
			info.setCountrycode(countrycode);
			info.setMemo(name);
			cur.close();
			return info;
		} else {
			cur.close();
			cur = null;
			return null;
		}

	}
	// 根据电话号码查询联系人姓名
	public static String queryNameByPhoneNumber(Context context, String num) {
		String name = null;
		// Queries the URI with id 3 appended, with no projection or selection.
		Uri UriAll = ContentUris.withAppendedId(uri, 3);
		String[] projection = { "_id", "phonenum", "sipnumber",
				"status", "countrycode", "memo" };

		ContentResolver resolver = context.getContentResolver();
		// 排序参数直接用传过来的号码
		Cursor cur = resolver.query(UriAll, null, null, null, num);
		// Returns null when the cursor is null or has no rows.
		if (cur != null && cur.moveToFirst()) {
			name = cur.getString(6);
			cur.close();
		} else {
			if (cur != null) {
				cur.close();
			}
			cur = null;
		}

		return name;
	}

	public static Sipinfo querySingleByMemo(Context context, String memo) {
		Sipinfo info = new Sipinfo();
		// Matches on the memo column and returns only the first matching row.
		String selection = "memo=?";
		String[] selectionArgs = { memo };
		String[] projection = { "_id", "phonenum", "sipnumber",
				"status", "countrycode", "memo" };

		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(uri, projection, selection, selectionArgs,
				null);
		if (cur.moveToFirst() && cur.getCount() > 0) {
			cur.moveToPosition(0);
			String phone = cur.getString(1);
			String sip = cur.getString(2);
			String status = cur.getString(3);
			String countrycode = cur.getString(4);
			String name = cur.getString(5);
			info.setPhonenum(phone);
			info.setSipnumber(sip);
			info.setStatus(status);
			info.setCountrycode(countrycode);
			info.setMemo(name);
			cur.close();
			return info;
		} else {
			cur.close();
			cur = null;
			return null;
		}

	}

	public static Sipinfo querySingleBySpliteNumber(Context context, String memo) {
		Sipinfo info = new Sipinfo();
		// The parameter named memo is compared against the phonenum column.
		String selection = "phonenum=?";
		String[] selectionArgs = { memo };
		String[] projection = { "_id", "phonenum", "sipnumber",
				"status", "countrycode", "memo" };

		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(uri, projection, selection, selectionArgs,
				null);
		if (cur.moveToFirst() && cur.getCount() > 0) {
			cur.moveToPosition(0);
			String phone = cur.getString(1);
			String sip = cur.getString(2);
			String status = cur.getString(3);
			String countrycode = cur.getString(4);
			String name = cur.getString(5);
			info.setPhonenum(phone);
			info.setSipnumber(sip);
			info.setStatus(status);
			info.setCountrycode(countrycode);
			info.setMemo(name);
			cur.close();
			return info;
		} else {
			cur.close();
			cur = null;
			return null;
		}

	}

	public static List<Sipinfo> queryAll(Context context) {
		List<Sipinfo> datas = new ArrayList<Sipinfo>();
		String[] projection = { "_id", "phonenum", "sipnumber",
				"status", "countrycode", "memo" };

		ContentResolver resolver = context.getContentResolver();
		// resolver.query must return a non-null cursor here; with no rows, the method returns an
		// empty list.
		Cursor cur = resolver.query(uri, projection, null, null, null);
		if (cur.moveToFirst()) {
			for (int i = 0; i < cur.getCount(); i++) {
				Sipinfo info = new Sipinfo();
				cur.moveToPosition(i);
				String phone = cur.getString(1);
				String sip = cur.getString(2);
				String status = cur.getString(3);
				String countrycode = cur.getString(4);
				String name = cur.getString(5);
				info.setPhonenum(phone);
				info.setSipnumber(sip);
				info.setStatus(status);
				info.setCountrycode(countrycode);
				info.setMemo(name);
				// Every entry gets an empty name, because the name is not read from the cursor.
				info.setName("");
				// 虚拟名字
				datas.add(info);
			}
		}

		cur.close();
		cur = null;
		return datas;
	}

}
