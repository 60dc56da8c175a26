/*
 * Keeps an account's DID rows and speed-dial rows in the app's SQLite database and copies some of
 * them into the Android contacts provider. A server JSON string passed to resolveVDIDInfo or
 * resolveMyVDIDInfo replaces the DID rows for the local number held in shared preferences.
 * resolveVDIDInfo also rebuilds the speed_dail table, snapshotting it first so each row's
 * country_codes value can be carried over. Most speed-dial lookups filter on the current call mode
 * and on a speed-dial local country code and number read from shared preferences. All methods
 * share the db field, and several use it without opening it, so open() or a method that calls
 * mDBAdapter.open() must run first; the contact helpers keep the ids of the raw contacts they
 * create in preferences under accessContactID or accessID.
 */
package com.galrivio.softphone.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.util.Util;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DID_SpeedDialDBTool {
	/**
	 * Set by open() and by each method that calls mDBAdapter.open(). addDid, DeleteDid, updateDid,
	 * updateDidNumber and every speed-dial helper use it as they find it, so they fail if no open
	 * has happened yet.
	 */
	SQLiteDatabase db;
	/**
	 * Shared adapter from DBAdapter.getInstance. resolveVDIDInfo also uses it as its lock object.
	 */
	private DBAdapter mDBAdapter;
	public Context mContext;

	/**
	 * Does not open the database; the first query method or an explicit open() does that.
	 */
	public DID_SpeedDialDBTool(Context context) {
		mDBAdapter = DBAdapter.getInstance(context);
		mContext = context;
	}

	public void open() {
		db = mDBAdapter.open();
	}
	
	
	/**
	 * Opens the database, selects every did row for the local number, and maps six columns into
	 * DID objects; _ID, LOCAL_NUMBER and MODDATE are selected but not copied. Returns an empty
	 * list when nothing matches, and null only when the cursor itself is null.
	 */
	public  ArrayList<DID> getDid(String localnumber) {
		open();
		// String.valueOf on a null String yields the text "null", so a null argument matches rows
		// whose LOCAL_NUMBER is that text rather than failing.
		Cursor cursor = db.rawQuery("select _ID,COUNTRYCODE,NATIONCODE,DID_NUMBER,LOCAL_NUMBER,MODDATE,NUMBER_TYPE,JUMPTO,TRANSFERVOICEMAIL from did where LOCAL_NUMBER= ?", new String[] { String.valueOf(localnumber) });
		ArrayList<DID> arrayList = null;
		if (cursor != null) {
			arrayList = new ArrayList<DID>();
			while (cursor.moveToNext()) {
				DID did = new DID();
				did.setCountrycode(cursor.getString(cursor.getColumnIndex("COUNTRYCODE")));
				did.setNationcode(cursor.getString(cursor.getColumnIndex("NATIONCODE")));
				did.setDID(cursor.getString(cursor.getColumnIndex("DID_NUMBER")));
				did.setNumberType(cursor.getString(cursor.getColumnIndex("NUMBER_TYPE")));
				did.setJumpto(cursor.getString(cursor.getColumnIndex("JUMPTO")));
				did.setTransfervoicemail(cursor.getString(cursor.getColumnIndex("TRANSFERVOICEMAIL")));
				arrayList.add(did);
			}
			cursor.close();
		}
		return arrayList;
	}
	
	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds and the result is 0 when the
	 * local number has no rows whose JUMPTO is exactly 'SIP'.
	 */
	public  int getSIPCount(String localnumber) {
		open();
		Cursor cursor = db.rawQuery("select count(*) from did where LOCAL_NUMBER= ? and JUMPTO='SIP'", new String[] { String.valueOf(localnumber) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	/**
	 * Works like getDid but also filters on NUMBER_TYPE, and copies only five fields; JUMPTO stays
	 * unset on the returned objects.
	 */
	public ArrayList<DID> getMoboDid(String localNumber,String numberType) {
		db = mDBAdapter.open();
		Cursor cursor = db.rawQuery("select _ID,COUNTRYCODE,NATIONCODE,DID_NUMBER,LOCAL_NUMBER,MODDATE,NUMBER_TYPE,JUMPTO,TRANSFERVOICEMAIL from did where LOCAL_NUMBER= ? and NUMBER_TYPE= ?", new String[] { String.valueOf(localNumber), String.valueOf(numberType) });
		ArrayList<DID> arrayList = null;
		if (cursor != null) {
			arrayList = new ArrayList<DID>();
			while (cursor.moveToNext()) {
				DID did = new DID();
				did.setCountrycode(cursor.getString(cursor.getColumnIndex("COUNTRYCODE")));
				did.setNationcode(cursor.getString(cursor.getColumnIndex("NATIONCODE")));
				did.setDID(cursor.getString(cursor.getColumnIndex("DID_NUMBER")));
				did.setTransfervoicemail(cursor.getString(cursor.getColumnIndex("TRANSFERVOICEMAIL")));
				did.setNumberType(cursor.getString(cursor.getColumnIndex("NUMBER_TYPE")));
				arrayList.add(did);
			}
			cursor.close();
		}
		return arrayList;
	}
	
	/**
	 * The insert-select only adds a row when no row with this DID_NUMBER exists under any local
	 * number, so a duplicate DID is skipped silently. The DID is bound twice: once as a value and
	 * once for the existence check.
	 */
	public void addDid(DID did, String localNumber) {
		db.execSQL("insert into did(COUNTRYCODE,NATIONCODE,DID_NUMBER,LOCAL_NUMBER,MODDATE,NUMBER_TYPE,JUMPTO,TRANSFERVOICEMAIL)  select ?,?,?,?,?,?,?,? where not exists (select * from did where DID_NUMBER = ?) ",
				new String[] { did.getCountrycode(), did.getNationcode(), did.getDID(),
						localNumber, did.getModuledate(), did.getNumberType(), did.getJumpto(), did.getTransfervoicemail(),
						did.getDID() });
	}
	
	/**
	 * Deletes by DID_NUMBER alone, so the row goes whichever local number owns it.
	 */
	public void DeleteDid(String did) {
		db.execSQL("delete  from did where DID_NUMBER=?", new String[] { did
				});
	}
	
	/**
	 * Opens the database itself, so the resolve methods can call it before anything else touches
	 * db.
	 */
	public void deleteAllDid(String localNumber) {
		db = mDBAdapter.open();
		db.execSQL("delete  from did where LOCAL_NUMBER=?", new String[] { localNumber });
	}
	
	/**
	 * NUMBER_TYPE comes from jumpTo: "BB" stays "BB" and any other value becomes "MOBO" (for
	 * example "SIP" gives MOBO). jumpTo must not be null, because equals is called on it.
	 */
	public void updateDid(String didNumber, String jumpTo,
			String transferVoiceMail) {
		String numberType = "MOBO";
		if (jumpTo.equals("BB")) {
			numberType = "BB";
		}
		db.execSQL(
						"update did set JUMPTO=? ,TRANSFERVOICEMAIL=?,NUMBER_TYPE=? where  DID_NUMBER=?",
						new String[] {jumpTo,transferVoiceMail,
								numberType, didNumber });
	}
	
	/**
	 * Same mapping as updateDid, but goes through db.update and returns the number of rows
	 * changed, which is 0 when no row has this DID_NUMBER.
	 */
	public int updateDidNumber(String did,String jumpto,String transfervocemail){
	
		String number_type="MOBO";
		if(jumpto.equals("BB")){
			number_type="BB";
		}
		ContentValues values = new ContentValues();
		values.put("JUMPTO", jumpto);
		values.put("TRANSFERVOICEMAIL", transfervocemail);
		values.put("NUMBER_TYPE", number_type);
		int id= db.update("did", values, "DID_NUMBER=?",
				new String[] { did });
		return id;
	}
	
	
	
	
	/**
	 * Does nothing when no local number is stored. Otherwise it holds the adapter lock while it
	 * replaces the DID rows, stores the voicemail flag, and rebuilds the speed-dial table from the
	 * same JSON.
	 */
	public void resolveVDIDInfo(String phoneListStr) {
		SharedPreferences sp = Util.getSharedPreferences();
		String local_Number = sp.getString("local_number", "");
		if(local_Number.equals(""))return;
		
			synchronized (mDBAdapter) {
				db = mDBAdapter.open();
				// Rows are deleted before the JSON is parsed. If the string is malformed, the old
				// rows are already gone and the exception is only printed.
				deleteAllDid(sp.getString("local_number", ""));
				try {
					// Each PHONELIST object must carry COUNTRYCODE, NATIONCODE, DID, MODDATE,
					// JUMPTO, TRANSFERVOICEMAIL and BINDTYPE (BINDTYPE goes to NUMBER_TYPE). A
					// missing key throws, which ends the loop and skips the whole speed-dial part;
					// rows already inserted stay.
					JSONObject jsonObj = new JSONObject(phoneListStr);
					JSONArray arrays = jsonObj.getJSONArray("PHONELIST");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject obj = (JSONObject) arrays.opt(i);
						DID did = new DID();
						did.setCountrycode(obj.getString("COUNTRYCODE"));
						did.setNationcode(obj.getString("NATIONCODE"));
						did.setDID(obj.getString("DID"));
						did.setModuledate(obj.getString("MODDATE"));
						did.setJumpto(obj.getString("JUMPTO"));
						did.setTransfervoicemail(obj.getString("TRANSFERVOICEMAIL"));
						did.setNumberType(obj.getString("BINDTYPE"));
						addDid(did, sp.getString("local_number", ""));
					}
					// getBoolean throws when ISOPENVOICEMAIL is absent, and that also skips the
					// speed-dial rebuild.
					boolean isOpenVoicemail=jsonObj.getBoolean("ISOPENVOICEMAIL");
					Util.getSharedPreferences_sim().edit().putBoolean("isOpenVoicemail", isOpenVoicemail).commit();
						
						JSONArray speedDialArrays = jsonObj.getJSONArray("SDLIST");

						// An empty SDLIST clears the table and removes accessContactID (putString
						// with null removes the key), but only when the table held rows.
						if (speedDialArrays.length() == 0) {
							if (!isSpeedDialZore()) {
								deleteAllSpeedDial();
								Util.getSharedPreferences_sim().edit().putString("accessContactID", null).commit();
							}
						} else {
							// Before reinsertion the current rows are snapshotted into
							// speed_dail_copy, so their country_codes can be restored after the
							// delete.
							if (!isSpeedDialZore()) {
								copySpeedDial();
								deleteAllSpeedDial();
							}

							// Each SDLIST entry becomes one row. Its dial_countrycode and
							// dial_number come from the country_code and local_number preferences,
							// not from the JSON.
							for (int j = 0; j < speedDialArrays.length(); j++) {
								JSONObject speedDialObj = (JSONObject) speedDialArrays.opt(j);
								ContentValues values = new ContentValues();

								int call_active_count = speedDialObj
										.getInt("CALLACTIVECOUNT");
								String call_mode = speedDialObj
										.getString("CALLMODE");
								String city = speedDialObj.getString("CITY");
								String load_time = speedDialObj
										.getString("LOADTIME");
								String name = speedDialObj.getString("NAME");
								String out_phone_countrycode = speedDialObj
										.getString("OUTPHONECOUNTRYCODE");
								String out_phonenumber = speedDialObj
										.getString("OUTPHONENUMBER");
								String speed_dial = speedDialObj
										.getString("SPEEDDIAL");

								values.put("call_active_count", call_active_count);
								values.put("call_mode", call_mode);
								values.put("city", city);
								values.put("load_time", load_time);
								values.put("name", name);
								values.put("out_phone_countrycode", out_phone_countrycode);
								values.put("out_phonenumber", out_phonenumber);
								values.put("speed_dial", speed_dial);
								values.put("dial_countrycode", sp.getString("country_code", ""));
								values.put("dial_number", sp.getString("local_number", ""));
								addSpeedDial(values);
							}

							// 从备份表恢复 country_codes，然后删除备份表
							if (isSpeedDialCopyExist()) {
								// The correlated subquery gives each new row the country_codes of
								// the backup row with the same out_phone_countrycode and
								// out_phonenumber. A new row with no matching backup row gets
								// NULL, and with several matches SQLite uses the first one it
								// finds.
								String sql = "update speed_dail set country_codes=(select speed_dail_copy.country_codes from speed_dail_copy  "
										+ "where speed_dail.out_phone_countrycode = speed_dail_copy.out_phone_countrycode and speed_dail.out_phonenumber = speed_dail_copy.out_phonenumber)";
								db.execSQL(sql);
								String sql2 = "DROP TABLE IF EXISTS speed_dail_copy";
								db.execSQL(sql2);
							}
						}
					
				} catch (Exception e) {
					// Any failure above leaves whatever deletes and inserts already ran in place;
					// nothing is rolled back.
					e.printStackTrace();
				}
			}
		
	}
	
	/**
	 * Same DID and voicemail handling as resolveVDIDInfo, but without the adapter lock or the
	 * speed-dial rebuild, and exceptions are dropped without any output.
	 */
	public void resolveMyVDIDInfo(String phoneListStr) {
		SharedPreferences sp = Util.getSharedPreferences();
		String local_Number = sp.getString("local_number", "");
		if(local_Number.equals(""))return;
		
		db=mDBAdapter.open();
		  deleteAllDid(sp.getString("local_number", ""));
			try {
				JSONObject jsonObj = new JSONObject(phoneListStr);
				JSONArray arrays = jsonObj.getJSONArray("PHONELIST");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject obj = (JSONObject) arrays.opt(i);
					DID did = new DID();
					did.setCountrycode(obj.getString("COUNTRYCODE"));
					did.setNationcode(obj.getString("NATIONCODE"));
					did.setDID(obj.getString("DID"));
					did.setModuledate(obj.getString("MODDATE"));
					did.setJumpto(obj.getString("JUMPTO"));
					did.setTransfervoicemail(obj.getString("TRANSFERVOICEMAIL"));
					did.setNumberType(obj.getString("BINDTYPE"));
					addDid(did, sp.getString("local_number", ""));
				}
				boolean isOpenVoicemail=jsonObj.getBoolean("ISOPENVOICEMAIL");
				Util.getSharedPreferences_sim().edit().putBoolean("isOpenVoicemail", isOpenVoicemail).commit();
			} catch (Exception e) {
			}
	
}
	
	
	//-----------------------------------------------------------------------快速拨号----------------------------------------------------------------------------------------
	
	public void addSpeedDial(ContentValues values) {
		// The row id returned by insert, which is -1 on failure, is ignored.
		db.insert("speed_dail",null,values);
	}
	
	/**
	 * 速拨数据是否为空
	 * 
	 * @return boolean
	 */
	public boolean isSpeedDialZore(){
		
		// Returns true when the table is empty or no cursor is returned, and false only when
		// count(*) is above zero.
		Cursor cursor = db.rawQuery("select count(*) from speed_dail",null);
		if(cursor!=null&&cursor.moveToFirst()&&cursor.getInt(0)>0){
		    cursor.close();
			return false;
		}
		if(cursor!=null){
			cursor.close();
		}
		return true;
	}
	
	/**
	 * Adds the speed-dial code as an extra phone, labelled "galrivio", to the contact matching
	 * country_codes and out_phonenumber, using the legacy People phones URI. Returns false when no
	 * contact matches.
	 */
	public boolean addContactNumber(ContentValues values){
		
		// The lookup in DBAdapter.checkContactsName decides which contact, if any, receives the
		// number.
		ContentResolver contentresolver = mContext
				.getContentResolver();
		String outphonenumber = values.getAsString("out_phonenumber");
		String speed_dial = values.getAsString("speed_dial");
		String country_codes = values.getAsString("country_codes");
		Contact contact= DBAdapter.checkContactsName(country_codes, outphonenumber);
		if(contact!=null){
			String rawContactId=contact.getRawContactId();
			
			ContentValues phoneValues = new ContentValues();
			Uri contactPersonUri = Uri.withAppendedPath(
					Uri.withAppendedPath(
							Contacts.People.CONTENT_URI,
							rawContactId), "phones");
			// In the legacy Phones columns, type 0 is the custom type, so the label value is what
			// gets shown for this number.
			phoneValues.put("type", 0);
			phoneValues.put("label", "galrivio");
			phoneValues.put("number", speed_dial);
			contentresolver.insert(
					contactPersonUri, phoneValues);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Updates the row with this speed-dial code under the current call mode and the speed-dial
	 * local account. When nothing is updated (i <= 0), values is inserted as a new row, so values
	 * must then carry every column the row needs, including the ones the where clause matched.
	 */
	public void addOrUpdateSpeedDial(ContentValues values,String speed_dail){
		SharedPreferences sp = Util.getSharedPreferences();
		 int i = 0;
         String call_mode = sp.getString("callmodle", "0");
         String dial_localCountryCode = sp.getString("speedial_local_country_code", "");
         String dial_localNumber = sp.getString("speedial_local_number", "");
         // The city condition depends on the login: the cacity_en preference, upper-cased in the
         // default locale, when Util.loginPhoneIsCa() is true, and the empty string otherwise. So
         // with city 'toronto' only rows stored as 'TORONTO' update.
         if (Util.loginPhoneIsCa()) {
             i = db.update("speed_dail", values, "speed_dial=? and call_mode=?  and city=? and dial_countrycode=? and dial_number=?",
            		 new String[] {speed_dail, call_mode,sp.getString("cacity_en", "").toUpperCase(Locale.getDefault()),dial_localCountryCode,dial_localNumber});
             
         } else {
             i = db.update("speed_dail", values, "speed_dial=? and call_mode=?  and city=? and dial_countrycode=? and dial_number=?",
            		 new String[] {speed_dail, call_mode,"",dial_localCountryCode,dial_localNumber});
            
         }
         if(i <= 0){
         	addSpeedDial(values);
         }
	}
	
	
	@SuppressLint("NewApi")
	public void UpdateContactNumber(String original_number,String new_number) {
		// Finds the contact by original_number with an empty country code, then rewrites each of
		// that raw contact's phone rows whose number matches after formatting is stripped.
		Contact con = DBAdapter.checkContactsName("", original_number); 
		if( con != null){
			String rawContactId=con.getRawContactId();
			
			Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "raw_contact_id = ?", new String[]{ rawContactId }, null);
			while (cursor.moveToNext()) {
			// For phone rows, data1 holds the number as the user formatted it.
			String phonenumber = cursor.getString(cursor.getColumnIndex("data1"));
			// 去掉空格、横线和括号后再比较
			String strippedNumber = phonenumber.replace(" ", "");
			strippedNumber = strippedNumber.replace("-", "");
			strippedNumber = strippedNumber.replace("(", "");
			strippedNumber = strippedNumber.replace(")", "");
			
			// Matches when the stripped number ends with original_number and the unstripped length
			// is less than five characters longer. For example, "+1 5551234" against "5551234"
			// strips to "+15551234", which ends with it, and 10 - 7 = 3, so it is rewritten.
			// "(555) 123-4567" against "1234567" differs by 7, so it is left alone.
			if (strippedNumber.endsWith(original_number) && phonenumber.length() - original_number.length() < 5) {
				ContentValues values = new ContentValues();
				values.put("data1",  new_number);
				// The match is on the exact formatted string within this raw contact's rows.
				mContext.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, "data1=? and raw_contact_id=?", new String[]{phonenumber, rawContactId});
				}
			}
			cursor.close();
		}
	 
	}
	
	
	/**
	 * Returns the speed-dial code of the first row that either matches the number and country
	 * code, or has out_phonenumber itself as its code. Both cases are limited to the current call
	 * mode and the speed-dial local account, so passing a code that exists returns that code.
	 * Returns null when nothing matches.
	 */
	public String selectSpeedDial(String out_phonenumber,String out_phone_countrycode){
		
		SharedPreferences sp = Util.getSharedPreferences();
		String speed_dial="";
		String callMode=sp.getString("callmodle", "0");
		String localCountryCode = sp.getString("speedial_local_country_code", "");
		String localNumber = sp.getString("speedial_local_number", "");
		Cursor cursor=db.query("speed_dail", new String[]{"speed_dial","is_contact","out_phonenumber"},
				"(out_phonenumber = ? and out_phone_countrycode = ? and call_mode = ? and dial_countrycode = ? and dial_number = ? ) or (speed_dial = ? and call_mode= ? and dial_countrycode = ? and dial_number = ?)",
				new String[]{out_phonenumber,out_phone_countrycode,callMode,localCountryCode,localNumber,out_phonenumber,callMode,localCountryCode,localNumber}, null, null, null);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.moveToFirst();
			speed_dial=cursor.getString(0);
			cursor.close();
			return speed_dial;
		}
		if(cursor!=null){
			cursor.close();
		}
		return null;
	}
	
		
	
	/**
	 * True when any row uses this code, whatever its call mode or local account.
	 */
	public boolean isSpeedDial(String speed_dial){
		Cursor cursor=db.query("speed_dail", new String[]{"speed_dial"},
				"speed_dial= ?", new String[]{speed_dial},null, null, null);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			return true;
		}
		if(cursor!=null){
			cursor.close();
		}
		return false;
	}
	
	/**
	 * 根据号码取出速拨数字(获取原号)
	 * @param out_phonenumber
	 * @return
	 */
	public String selectSDByOriginalNum(String out_phonenumber) {
		SharedPreferences sp = Util.getSharedPreferences();
		String speed_dial = "";
		String callMode = sp.getString("callmodle", "0");
		String localCountryCode = sp.getString("speedial_local_country_code", "");
		String localNumber = sp.getString("speedial_local_number", "");
		Cursor cursor = null;
		try {
			cursor = db.query("speed_dail", new String[] { "speed_dial",
					"call_mode" }, "out_phonenumber = ? and call_mode= ? and dial_countrycode=? and dial_number=?", new String[] {
					out_phonenumber, callMode, localCountryCode,localNumber }, null, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			speed_dial = cursor.getString(0);
			cursor.close();
			return speed_dial;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
	
		
	/**
	 * Needs an exact match on country code, number, code and call mode; the local dial account is
	 * not checked here.
	 */
	public boolean isSDExist(String outPhoneCountryCode,String out_phonenumber,String speed_dial){
		boolean isExist=false;
		
		SharedPreferences sp = Util.getSharedPreferences();
		String callMode=sp.getString("callmodle", "0");
		
		Cursor cursor=db.query("speed_dail", new String[]{"*"},
				"out_phone_countrycode=? and out_phonenumber=? and speed_dial=? and call_mode=?", new String[]{outPhoneCountryCode,out_phonenumber,speed_dial,callMode}, null, null, null);
		if(cursor!=null&&cursor.getCount()!=0){
			isExist=true;
			cursor.close();
		}else if(cursor!=null){
			cursor.close();
		}
		
		return isExist;
	}
	
	
	/**
	 * Returns the code of the first row matching country code, number, city and call mode, or null
	 * when none does.
	 */
	public String isCaSDExist(String outPhoneCountryCode,String out_phonenumber,String city){
		String speed_dail=null;
		SharedPreferences sp = Util.getSharedPreferences();
		String callMode=sp.getString("callmodle", "0");
		
		Cursor cursor=db.query("speed_dail", new String[]{"*"},
				"out_phone_countrycode=? and out_phonenumber=? and city=? and call_mode=?", new String[]{outPhoneCountryCode,out_phonenumber,city,callMode}, null, null, null);
		if(cursor!=null&&cursor.getCount()!=0){
			cursor.moveToFirst();
			speed_dail=cursor.getString(cursor.getColumnIndex("speed_dial"));
			cursor.close();
		}else if(cursor!=null){
			cursor.close();
		}
		
		
		return speed_dail;
	}
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void deleteAllSpeedDial(){
		db.delete("speed_dail", null,null);
	}
	
	/*****
	 * 当速拨数据有变化的时候，先备份一份速拨
	 */
	public void copySpeedDial(){
		
		// The copy is dropped first so the CREATE does not fail on a leftover table. CREATE TABLE
		// AS copies the rows and column names but not keys or constraints.
		db.execSQL("DROP TABLE IF EXISTS speed_dail_copy");
		db.execSQL(" CREATE TABLE speed_dail_copy AS SELECT * FROM speed_dail");
		
			
	}
	
	
	/**
	 * Checks sqlite_master for the backup table. Query errors fall through to false, and finally
	 * closes the cursor even on the early return.
	 */
	public boolean isSpeedDialCopyExist(){
		Cursor cursor = null;
		try{
			String sql="SELECT count(*) FROM sqlite_master WHERE type='table' AND name='speed_dail_copy'";
			cursor=db.rawQuery(sql, null);
			if(cursor!=null && cursor.moveToFirst() && cursor.getInt(0)>0){
				return true;
			}
			
		}catch(Exception e){
			
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return false;
	}
	
	
	/***
	 * 添加入口联系人
	 */
	public void addAccessContact() {
		// Only when speed_dail has rows, this creates an empty raw contact, saves its id as
		// accessContactID, names it from the access_contact resource, and adds one phone row per
		// speed-dial code.
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = db.rawQuery("select speed_dial from speed_dail", null);
		
		String countryCode = Util.getSharedPreferences().getString("country_code", "");
		if (cursor != null && cursor.getCount() != 0) {
			ContentValues values = new ContentValues();
		
			Uri rawContactUri = contentResolver.insert(
					ContactsContract.RawContacts.CONTENT_URI, values);
			// parseId reads the trailing id segment of the URI returned for the new raw contact.
			Long rawContactId = ContentUris.parseId(rawContactUri);
			Util.getSharedPreferences_sim().edit().putString("accessContactID", String.valueOf(rawContactId)).commit();

			values.clear();
			values.put("raw_contact_id", rawContactId);
			values.put("mimetype",
					"vnd.android.cursor.item/name");
			values.put("data1", mContext.getString(R.string.access_contact));
			contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
			// Phone rows are inserted under the raw contact's data path instead of carrying an
			// explicit raw_contact_id.
			Uri uri = Uri.withAppendedPath(rawContactUri, "data");
			while (cursor.moveToNext()) {
				values.clear();

				// The selected column is speed_dial, so this holds a speed-dial code. With
				// country_code "1" and code "12", the stored number is "+112".
				String outPhoneNumber = cursor.getString(0);

				
				// Type 0 marks a custom phone type, so data3 supplies the label.
				values.put("data2", 0);
				values.put("is_super_primary", 1);
				values.put("mimetype",
						"vnd.android.cursor.item/phone_v2");
				values.put("data1","+"+countryCode+outPhoneNumber);
				values.put("data3", "accessNum." );
				contentResolver.insert(uri, values);
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * count 1 selects the italk_contact name resource, and any other value selects access_contact.
	 * Every raw contact with that exact display name is deleted.
	 */
	public void deleteAccessContact(int count) {
		ContentResolver contentResolver = mContext.getContentResolver();
		String italk_name="";
		if(count==1){
			italk_name=mContext.getString(R.string.italk_contact);
		}else{
			italk_name=mContext.getString(R.string.access_contact);
		}
		Cursor cursor = contentResolver.query(
				ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID },
				"display_name=?", new String[] {italk_name},
				null);

		if (cursor != null) {
			while (cursor.moveToNext()) {

				int accessNumId = cursor.getInt(0);

				Uri rawContactUri = Uri.withAppendedPath(
						ContactsContract.RawContacts.CONTENT_URI,
						String.valueOf(accessNumId));
				contentResolver.delete(rawContactUri, null, null);
			}
			cursor.close();
		}
	}

	/**
	 * Deletes raw contacts with the italk_contact display name only when their count is not
	 * exactly one. Zero or two or more lead to the delete, while a single one is kept.
	 */
	public void deleteitalkbbContact(String accessNumId) {
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		String italk_name=mContext.getString(R.string.italk_contact);
		
		try {
			cursor = contentResolver.query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID },
					"display_name=?", new String[] {italk_name},
					null);
			
			if (cursor != null && cursor.getCount()!=1) {
			contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI,
					"display_name=?", new String[] {
							mContext.getString(R.string.italk_contact)});
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
	}
	
	/**
	 * When the stored accessContactID still exists, appends "+" + country_code + number as a phone
	 * row. Otherwise it calls addAccessContact, which writes the codes held in speed_dail rather
	 * than this number.
	 */
	public void addNumberToContact(String number){
		String accessContactId = Util.getSharedPreferences_sim().getString(
				"accessContactID", null);
		String countryCode = Util.getSharedPreferences().getString("country_code", "");
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		Cursor cursor;
		if (accessContactId != null) {
		cursor	= contentResolver.query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID },
					ContactsContract.RawContacts._ID + "=?",
					new String[] { accessContactId }, null);
			
			if (cursor != null && cursor.getCount()!=0) {
				Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(
						ContactsContract.RawContacts.CONTENT_URI,
						accessContactId), "data");
				
				values.put("data2", 0);
				values.put("is_super_primary", 1);
				values.put("mimetype",
						"vnd.android.cursor.item/phone_v2");
				values.put("data1","+"+countryCode+number);
				values.put("data3", "accessNum." );
				contentResolver.insert(uri, values);
			} else {
				addAccessContact();
			}
			
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}else{
			addAccessContact();
		}
	}
	
	
	/**
	 * A stored accessID whose raw contact exists and is not flagged deleted is kept as it is.
	 * Otherwise a new contact is created; with no stored id, every contact with the same display
	 * name is first removed so only the new one remains.
	 */
	public void addAccessContacts(String number){
		String accessID=Util.getSharedPreferences_sim().getString("accessID", null);
		ContentResolver contentResolver = mContext
				.getContentResolver();
		if(accessID!=null){
			
			Cursor cursor=contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
						ContactsContract.RawContacts._ID + "=? and deleted=0",
						new String[]{accessID}, null);
			if(cursor!=null&&cursor.getCount()!=0){
				cursor.close();
			}else{
				if(cursor!=null){
					cursor.close();
				}
				addContact("accessID", number, R.string.italk_contact);
			}
		}else{
			contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI,
					"display_name=?", new String[] {
							mContext.getString(R.string.italk_contact)});
			addContact("accessID", number, R.string.italk_contact);
		}
	}
	
	
	/**
	 * 添加入口数字联系人（只有号码）
	 */
	public void addContact(String key,String number,int labelID){
		
		
		ContentValues values = new ContentValues();
		ContentResolver contentresolver = mContext
				.getContentResolver();
		try {
			
			Uri rawContactUri = contentresolver.insert(
					ContactsContract.RawContacts.CONTENT_URI, values);
			Long rawContactId = ContentUris.parseId(rawContactUri);
			Util.getSharedPreferences_sim().edit().putString(key, String.valueOf(rawContactId)).commit();
			

			values.clear();
			values.put("raw_contact_id", rawContactId);
			values.put("mimetype",
					"vnd.android.cursor.item/name");
			values.put("data1", mContext.getString(labelID));
			contentresolver.insert(ContactsContract.Data.CONTENT_URI, values);

			Uri uri = Uri.withAppendedPath(rawContactUri, "data");
			values.clear();
			values.put("data2", 0);
			values.put("data3", mContext.getString( R.string.italk_contact_label));
			values.put("is_super_primary", 1);
			values.put("mimetype",
					"vnd.android.cursor.item/phone_v2");
			values.put("data1",number);
			contentresolver.insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Appends one custom-labelled phone row to raw contact accessID; count does not affect the row
	 * written.
	 */
	public void addOneNumber(String accessID,String number,int count){
				ContentValues values = new ContentValues();
				ContentResolver contentresolver = mContext
						.getContentResolver();
				Uri phoneUri = Uri.withAppendedPath(
						Uri.withAppendedPath(
								ContactsContract.RawContacts.CONTENT_URI,
								accessID), "data");
				values.put("is_super_primary", 1);
				values.put("mimetype","vnd.android.cursor.item/phone_v2");
				values.put("data1",number);
				values.put("data2", 0);
				values.put("data3", mContext.getString( R.string.italk_contact_label));
				contentresolver.insert(phoneUri, values);
				
	}
	
/**
 * The update selects every phone row of this raw contact, so all of them are set to the same
 * number and label.
 */
public void updateOneNumber(String accessID,String number,int count){
	ContentValues values = new ContentValues();
	ContentResolver contentresolver = mContext
			.getContentResolver();
	Uri phoneUri = Uri.withAppendedPath(
			Uri.withAppendedPath(
					ContactsContract.RawContacts.CONTENT_URI,
					accessID), "data");
	values.put("is_super_primary", 1);
	values.put("mimetype","vnd.android.cursor.item/phone_v2");
	values.put("data1",number);
	values.put("data2", 0);
	values.put("data3", mContext.getString( R.string.italk_contact_label));
    contentresolver.update(phoneUri, values ,"raw_contact_id=? and mimetype=? ", new String[]{ accessID, "vnd.android.cursor.item/phone_v2"});
}
	
	
	/**
	 * Replaces all phone rows of the access contact with the single given number. If the
	 * mimetype-based delete throws, it retries with the mimetype_id selection before adding the
	 * number.
	 */
	public void updateAccessNumber(String number) {
		String accessID = Util.getSharedPreferences_sim().getString("accessID", null);
		ContentResolver contentresolver = mContext
				.getContentResolver();
		
		if (accessID != null) {
			try{
			contentresolver.delete(
					ContactsContract.Data.CONTENT_URI,
					"raw_contact_id=? and mimetype=?",
					new String[] {accessID, "vnd.android.cursor.item/phone_v2"});
			}catch(Exception e){
				contentresolver.delete(
						ContactsContract.Data.CONTENT_URI,
						"raw_contact_id=? and mimetype_id=5",
						new String[] {accessID});
			}
			addOneNumber(accessID, number, 1);
		}else{
			Cursor cursor;
			// Without a stored id, looks up contacts by display name, skips rows flagged deleted,
			// and adopts the first live one by saving its id as accessID. If no live one is found,
			// nothing is written.
			cursor = contentresolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID,ContactsContract.RawContacts.DELETED },
					"display_name=?", new String[]{ mContext.getString(R.string.italk_contact)}, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					if(cursor.getInt(1)==1){
						
					}else{
						accessID=String.valueOf(cursor.getInt(0));
						Util.getSharedPreferences_sim().edit().putString("accessID", accessID).commit();
						try{
							contentresolver.delete(
									ContactsContract.Data.CONTENT_URI,
									"raw_contact_id=? and mimetype=?",
									new String[] {accessID, "vnd.android.cursor.item/phone_v2"});
							}catch(Exception e){
							}
						addOneNumber(accessID, number, 1);
						break;
					}
					
				}
				cursor.close();
			}
			
			
		}
		
	}
	
	
	/**
	 * Does nothing; db stays open after this call.
	 */
	public void close() {

	}
	
}
