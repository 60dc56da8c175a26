/*
 * Copies the phone-number prefix and country-code dictionaries from DBMoboCallRuleTool into local
 * tables, then uses them to split each stored contact number into country code, nation code and
 * local number. insertIntoPhoneNumPrefixAndCountryCode fills dict_phone_num_prefix and
 * dict_country_code, which the split SQL joins against, so it has to run before
 * splitPhoneNumberPrefixAndCountryCode. get only reads contact_phone_num back and logs the country
 * codes it finds.
 */
package com.galrivio.softphone.calllogs.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrivio.softphone.calllogs.model.CountryCode;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.DBMoboCallRuleTool;
import com.galrivio.softphone.entity.PhoneNumPrefix;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;

import java.util.List;

public class OperateCallLogs {

	public static long insertIntoPhoneNumPrefixAndCountryCode(Context con) {
		DBMoboCallRuleTool mts = DBMoboCallRuleTool.getInstance(con);
		List<PhoneNumPrefix> pnps = mts.getPhoneNumPrefixs();
		List<CountryCode> countryCodes = mts.getCountryCodes();

		DBAdapter dbAdapter = DBAdapter.getInstance(con);
		SQLiteDatabase s = dbAdapter.open();
		
		// The transaction starts before the emptiness check; the early path ends it without
		// marking it successful, so nothing is committed.
		s.beginTransaction();
		long res = 0;
		long res2 = 0;
		// clearTables runs only when both lists are non-empty, so a null or empty source leaves
		// the existing dictionaries in place.
		if(pnps != null && pnps.size() > 0 && countryCodes != null && countryCodes.size() > 0)
		{
			dbAdapter.clearTables();
			
			for(int i = 0;i<pnps.size();i++)
			{
				ContentValues values = new ContentValues();
				values.put("_id", pnps.get(i).getId());
				values.put("phone_num_prefix", pnps.get(i).getPhoneNumPrefix());
				values.put("country_code", pnps.get(i).getCountryCode());
				
				// res keeps only the row id of the last insert (SQLiteDatabase.insert gives -1 on
				// failure), not a count of rows.
				res = s.insert("dict_phone_num_prefix",null,values);

			}
			
			for(int i = 0; i< countryCodes.size();i++)
			{
				ContentValues values2 = new ContentValues();
				values2.put("_id", countryCodes.get(i).getId());
				values2.put("country_code", countryCodes.get(i).getCountryCode());
				values2.put("country_name_ch", countryCodes.get(i).getCountryNameCH());
				values2.put("country_name_en", countryCodes.get(i).getCountryNameEN());
				values2.put("nation_code", countryCodes.get(i).getNationCode());
				
				res2 = s.insert("dict_country_code",null,values2);

			}
			
			s.setTransactionSuccessful();
			s.endTransaction();
			// The result is the sum of the two last row ids, for example 250 + 230 = 480, not a
			// total of inserted rows.
			return res+res2;
		}
		s.endTransaction();
		return 0;
	}

	/**
	 * mobile_country_code must not be null, because it is dereferenced before any other use.
	 */
	public static void splitPhoneNumberPrefixAndCountryCode(Context con,
			String mobile_country_code) {
		DBAdapter dbAdapter = DBAdapter.getInstance(con);
		SQLiteDatabase s = dbAdapter.open();

		// Code "1" is split by the three-letter nation code in shared preferences: "USA" becomes
		// "1USA" and "CAN" becomes "1CAN", so it can match country_code in dict_phone_num_prefix.
		// Any other stored value leaves "1".
		if (mobile_country_code.equals("1")) {
			String threeNationCode = Util.getSharedPreferences().getString(
					"nation_code", "");
			if (threeNationCode.equalsIgnoreCase("USA")) {
				mobile_country_code = "1USA";
			} else if (threeNationCode.equalsIgnoreCase("CAN")) {
				mobile_country_code = "1CAN";
			}
		}
		// Splits each stored original number into country code, nation code and local number,
		// after stripping the longest matching dialing prefix for the given country code.
		String sql = " update contact_phone_num  set  country_code = (  select  CASE WHEN substr(b.new_phone,1,max(length(c.country_code))) in (select country_code from dict_country_code where nation_code ='CAN')  THEN '1'  ELSE substr(b.new_phone,1,max(length(c.country_code)))  END as country_code  from (  select max(length(p.phone_num_prefix)) as prefix_len, substr(a.original_number,1,max(length(p.phone_num_prefix))) as prefix ,  substr(a.original_number,max(length(p.phone_num_prefix))+1,length(a.original_number)) as new_phone, a.original_number  from dict_phone_num_prefix p join contact_phone_num a on substr (a.original_number , 1, length(p.phone_num_prefix)) = p.phone_num_prefix  where p.country_code=?  group by a.original_number  ) b join dict_country_code c  on substr(b.new_phone , 1, length(c.country_code)) = c.country_code  where contact_phone_num.original_number = b.original_number  group by b.new_phone,b.prefix,b.original_number  ),  "
				+ "nation_code = (  select  CASE WHEN substr(b.new_phone,1,max(length(c.country_code))) in (select country_code from dict_country_code where nation_code ='CAN')  THEN 'CAN'  ELSE  c.nation_code END as nation_code  from (  select max(length(p.phone_num_prefix)) as prefix_len, substr(a.original_number,1,max(length(p.phone_num_prefix))) as prefix ,  substr(a.original_number,max(length(p.phone_num_prefix))+1,length(a.original_number)) as new_phone, a.original_number  from dict_phone_num_prefix p join contact_phone_num a on substr (a.original_number , 1, length(p.phone_num_prefix)) = p.phone_num_prefix  where p.country_code=?  group by a.original_number  ) b join dict_country_code c  on substr(b.new_phone , 1, length(c.country_code)) = c.country_code  where contact_phone_num.original_number = b.original_number  group by b.new_phone,b.prefix,b.original_number  ),  "
				+ "phone_number = (  select   CASE WHEN substr(b.new_phone,1,max(length(c.country_code))) in (select country_code from dict_country_code where nation_code ='CAN')  THEN substr(b.new_phone,2)  ELSE  substr(b.new_phone,max(length(c.country_code))+1,length(b.new_phone)) end  from (  select max(length(p.phone_num_prefix)) as prefix_len, substr(a.original_number,1,max(length(p.phone_num_prefix))) as prefix ,  substr(a.original_number,max(length(p.phone_num_prefix))+1,length(a.original_number)) as new_phone, a.original_number  from dict_phone_num_prefix p join contact_phone_num a on substr (a.original_number , 1, length(p.phone_num_prefix)) = p.phone_num_prefix  where p.country_code=?  group by a.original_number  ) b join dict_country_code c  on substr(b.new_phone , 1, length(c.country_code)) = c.country_code  where contact_phone_num.original_number = b.original_number  group by b.new_phone,b.prefix,b.original_number  ); ";
		// The same value is bound three times, once for each subquery's country_code placeholder.
		// When no prefix matches a row, each scalar subquery returns no row, so that row's three
		// columns are set to NULL. When a Canadian country code is found after the prefix,
		// country_code is set to '1', nation_code to 'CAN', and phone_number keeps new_phone minus
		// its first character.
		s.execSQL(sql, new String[] { mobile_country_code,mobile_country_code, mobile_country_code });
	}

	public static void get(Context con) {
		DBAdapter dbAdapter = DBAdapter.getInstance(con);
		SQLiteDatabase sd = dbAdapter.open();
		// All columns are requested, so getColumnIndex below looks up country_code by name on each
		// row.
		Cursor cursor = sd.query("contact_phone_num", null, null,
				null, null, null, null);

		while (cursor.moveToNext()) {
			String countryCode = cursor.getString(cursor
					.getColumnIndex("country_code"));
			// Rows whose country_code is NULL or empty, for example numbers the split could not
			// match, are skipped.
			if (countryCode != null && !countryCode.equals("")) {
				DialerLog.d("OpeateCallLog-countryCode:", "countryCode"
						+ countryCode + "countryCode");
			}

		}
		// The cursor is closed only after the loop finishes; an exception inside the loop would
		// leave it open.
		cursor.close();
	}

}
