/*
 * Wraps an SQLite database of dialling rules that is built from a bundled SQL asset, and gives the
 * number checker its lookups and bulk updates. DBOperator is a process-wide singleton whose
 * DBHelper2 opens the rule database. Lookups go through DBHelper2.query, which returns null
 * instead of an empty cursor and otherwise a cursor already on its first row, so each reader
 * checks for null and closes what it gets. Bulk updates run on one writable handle inside a
 * transaction, so a list of rows is stored together or not at all.
 */
package com.galrivio.softphone.check_phone_number;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.entity.PreFix;
import com.galrivio.softphone.entity.Rule;
import com.galrivio.softphone.entity.TimeZone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class BBData {
	public static class DBOperator {
		private static DBOperator instance;
		private DBHelper dbHelper;
		private DBHelper2 dbHelper2;

		private DBOperator(Context context) {
			// Only the rule database helper is created here; the other helper field is left null.
			dbHelper2 = new DBHelper2(context);
		}

		/**
		 * The first call's context is kept by DBHelper2 for its later asset read. Later calls
		 * return the same instance and ignore the context they pass.
		 */
		public static DBOperator getInstance(Context context) {
			if (instance == null) {
				instance = new DBOperator(context);
			}
			return instance;
		}

		/**
		 * Closes the shared helper. SQLiteOpenHelper opens lazily, so a later query or update
		 * reopens the database.
		 */
		public synchronized void close() {
			if (this.dbHelper2 != null) {
				this.dbHelper2.close();
			}
		}

		/**
		 * query leaves the cursor on its first row, so getString reads that row without moving it.
		 * An MCC with no row makes query return null, and this method then returns null.
		 */
		public String getCountryCodeByMCC(String mcc) {
			Cursor cursor = this.dbHelper2
					.query("select country_code from MCC where MCC = ? ",
							new String[] { mcc });
			String countryCode = null;
			if (cursor != null) {
				countryCode = cursor.getString(cursor
						.getColumnIndex("country_code"));
				cursor.close();
			}
			return countryCode;
		}

		/**
		 * A null code gives "0", 1USA and 1CAN both give code 1 with their tag, 86 gives CN, and
		 * any other code passes through with an empty third field. Every code except the two
		 * tagged forms goes through Integer.parseInt, so it must be numeric or a
		 * NumberFormatException escapes.
		 */
		public Phone getPhone(String mcc) {
			String countryCode = getCountryCodeByMCC(mcc);
			if (countryCode == null) {
				return new Phone("0", "", "null");
			} else if (countryCode.equals("1USA")) {
				return new Phone("1", "", "USA");
			} else if (countryCode.equals("1CAN")) {
				return new Phone("1", "", "CAN");
			} else if (Integer.parseInt(countryCode) == 86) { // 中国
				return new Phone("86", "", "CN");
			}
			return new Phone(countryCode, "", "");
		}

		/**
		 * Returns the country's rows not flagged as deleted, already on the first row, or null
		 * when there are none. The caller owns the cursor and must close it.
		 */
		public Cursor checkLocal_Area_rule(String countryCode) {
			Cursor cursor = this.dbHelper2
					.query("select * from local_area_rule where country_code = ? and IsDel = '0' ;",
							new String[] { countryCode });
			if (cursor != null && cursor.getCount() > 0) {
				return cursor;
			} else {
				return null;
			}
		}

		public int getLocalAreaRuleCount() {
			Cursor cursor = this.dbHelper2.query(
					"select * from local_area_rule;", null);
			// query returns null when the table is empty
			if (cursor == null) {
				return 0;
			}
			int count = cursor.getCount();
			cursor.close();
			return count;
		}

		public int getPhoneNumPrefixCount() {
			Cursor cursor = this.dbHelper2.query("select * from phone_num_prefix;", null);
			if (cursor == null) {
				return 0;
			}
			int count = cursor.getCount();
			cursor.close();
			return count;
		}

		/**
		 * Deletes every row but keeps the table, so getLocalAreaRuleCount reports 0 afterwards.
		 */
		public void clearLocalAreaRule() {
			this.dbHelper2.execSQL("delete from local_area_rule; ", null);
		}

		public void clearPhoneNumPrefix() {
			this.dbHelper2.execSQL("delete from phone_num_prefix; ", null);
		}

		/**
		 * Each rule is written with insert or replace, so a row that clashes on a unique key is
		 * overwritten instead of duplicated.
		 */
		public void updateLocalAreaRule(List<Rule> rules) {
			SQLiteDatabase db = this.dbHelper2.getWritableDatabase();

			db.beginTransaction();
			try {
				for (int i = 0; i < rules.size(); i++) {
					Rule rule = rules.get(i);
					// This overload runs on the handle that began the transaction, so every insert
					// belongs to that transaction.
					this.dbHelper2
							.execSQL(
									db,
									"insert or replace into local_area_rule (format_kind , prefix , min_length , max_length , special_number , country_code , _id , IsDel ) values( ? , ? , ? , ? , ? , ? , ? , ? ) ;",
									new Object[] { rule.getFormat_kind(),
											rule.getPrefix(),
											rule.getMin_length(),
											rule.getMax_length(),
											rule.getSpecial_number(),
											rule.getCountry_code(),
											rule.get_id(),
											rule.getIsDel() });
				}
				// Reached only if every insert succeeded; otherwise endTransaction rolls them all
				// back. An empty list commits nothing.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Uses the same transactional insert or replace as updateLocalAreaRule, here for prefix
		 * rows.
		 */
		public void updatePhoneNumPrefix(
				List<PreFix> prefixes) {
			SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0; i < prefixes.size(); i++) {
					PreFix prefix = prefixes.get(i);
					this.dbHelper2
							.execSQL(
									db,
									"insert or replace into phone_num_prefix (phone_num_prefix , country_code , _id , IsDel ) values( ? , ? , ? , ? ) ;",
									new Object[] {
											prefix
													.getPhone_num_prefix(),
											prefix
													.getCountry_code(),
											prefix.get_id(),
											prefix.getIsDel() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Reads only the first matching row. When no row matches it returns null, and the TimeZone
		 * built at the start is dropped.
		 */
		public TimeZone getTimeZoneByPhoneNumPrefix(String phoneNumPrefix) {
			TimeZone timeZone = new TimeZone();
			Cursor cursor = this.dbHelper2.query(
					"select * from timezone where phoneNumPrefix = ? ;",
					new String[] { phoneNumPrefix });
			if (cursor != null && cursor.getCount() > 0) {
				timeZone.setCountryName(cursor.getString(cursor
						.getColumnIndex("countryName")));
				timeZone.setPhoneNumPrefix(cursor.getString(cursor
						.getColumnIndex("phoneNumPrefix")));
				timeZone.setTimeZone(cursor.getString(cursor
						.getColumnIndex("timeZone")));
				cursor.close();
				return timeZone;
			}
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

		/**
		 * Opens timezone.db with an empty onCreate and onUpgrade, so it creates no tables of its
		 * own. Its execSQL and query work the same way as DBHelper2's.
		 */
		public static class DBHelper extends SQLiteOpenHelper {
			private static final String NAME = "timezone.db";
			public static final int VERSION = 4;

			public void onCreate(SQLiteDatabase database) {
			}

			public void onUpgrade(SQLiteDatabase database,
					int oldVersion, int newVersion) {
			}

			public DBHelper(Context context) {
				super(context, NAME, null, 4);
			}

			public synchronized void execSQL(
					SQLiteDatabase database, String sql,
					Object[] bindArgs) {
				if (bindArgs == null) {
					database.execSQL(sql);
				} else {

					database.execSQL(sql, bindArgs);
				}
			}

			public synchronized void execSQL(String sql,
					Object[] bindArgs) {
				SQLiteDatabase db = getWritableDatabase();
				if (bindArgs == null) {
					db.execSQL(sql);
				} else {
					db.execSQL(sql, bindArgs);
				}
			}

			public synchronized Cursor query(String sql,
					String[] selectionArgs) {
				Cursor cursor = getReadableDatabase().rawQuery(
						sql, selectionArgs);
				if (cursor == null || !cursor.moveToFirst()) {
					return null;
				}
				return cursor;
			}
		}

		public static class DBHelper2 extends SQLiteOpenHelper {
			private static final String NAME = "mobocallrule.db";
			public static final int VERSION = 6;
			/**
			 * Kept so that onCreate can read the SQL asset.
			 */
			private Context context;

			/**
			 * Builds the rule tables from assets/mobocallrule.sql, one statement a line; lines
			 * starting with "--" are comments.
			 */
			public void onCreate(SQLiteDatabase database) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							context.getAssets().open("mobocallrule.sql"), "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						// The "--" test runs on the untrimmed line, so an indented comment line
						// still reaches execSQL. Each non-blank line must hold one complete
						// statement.
						if (line.trim().length() > 0 && !line.startsWith("--")) {
							database.execSQL(line);
						}
					}
					reader.close();
				} catch (IOException e) {
					// The IOException is wrapped in the unchecked SQLException so it can leave
					// onCreate. The open then fails, and SQLiteOpenHelper does not commit its
					// creation transaction.
					throw new SQLException("mobocallrule.sql: " + e);
				}
			}

			/**
			 * Left empty, so an existing database at an older version only gets the new version
			 * number; its tables stay as they are.
			 */
			public void onUpgrade(SQLiteDatabase database,
					int oldVersion, int newVersion) {
			}

			public DBHelper2(Context context) {
				super(context, NAME, null, 6);
				this.context = context;
			}

			/**
			 * Runs on the caller's handle without opening another, which keeps the statement
			 * inside any transaction the caller began. A null bindArgs selects the overload that
			 * takes no arguments.
			 */
			public synchronized void execSQL(
					SQLiteDatabase database, String sql,
					Object[] bindArgs) {
				if (bindArgs == null) {
					database.execSQL(sql);
				} else {
					database.execSQL(sql, bindArgs);
				}
			}

			public synchronized void execSQL(String sql,
					Object[] bindArgs) {
				SQLiteDatabase db = getWritableDatabase();
				if (bindArgs == null) {
					db.execSQL(sql);
				} else {
					db.execSQL(sql, bindArgs);
				}
			}

			/**
			 * Returns null both when there are no rows and when rawQuery gives null; otherwise the
			 * cursor sits on its first row. A non-null cursor stays open, so the caller must close
			 * it.
			 */
			public synchronized Cursor query(String sql,
					String[] selectionArgs) {
				Cursor cursor = getReadableDatabase().rawQuery(
						sql, selectionArgs);
				if (cursor == null || !cursor.moveToFirst()) {
					return null;
				}
				return cursor;
			}
		}

		/**
		 * Doubles each "/" and each single quote, then puts "/" before [, ], %, &, _, ( and ). The
		 * "/" step runs first so the slashes added later are not doubled again; for example,
		 * "a_b'" becomes "a/_b''".
		 */
		public static String sqliteEscape(String value) {
			return value.replace("/", "//").replace("'", "''")
					.replace("[", "/[").replace("]", "/]")
					.replace("%", "/%").replace("&", "/&").replace("_", "/_")
					.replace("(", "/(").replace(")", "/)");
		}
	}
}
