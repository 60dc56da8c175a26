/*
 * Keeps a local SQLite copy of the device contacts for T9-style dialer search and queries it
 * against a typed key string. getContacts reads each contact and its phone numbers from the
 * Android contacts provider and derives spelled, first-letter and keypad-digit forms of the name.
 * The insert methods write those forms into contact_information, contact_phone_num and
 * contact_fullLetters_combination, each inside its own transaction. getContactDetailsByT9 joins
 * these tables with recent call-log counts and marks where the key matched. operateData drives a
 * rebuild in a fixed order: read contacts, clear the tables, then insert. All database access goes
 * through DBAdapter.getInstance(context).open().
 */
package com.galrivio.softphone.t9.control;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.galrivio.softphone.calllogs.control.OperateCallLogs;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.t9.model.MatchType;
import com.galrivio.softphone.t9.model.PhoneContact;
import com.galrivio.softphone.util.ToPinYin;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class T9Search {
	
	/**
	 * Walks every contact row, runs a second provider query for that contact's phone rows, and
	 * builds one PhoneContact holding parallel lists of numbers, types and labels plus the name
	 * forms used by the T9 search. Contacts that end with no name or no number are left out. The
	 * result is never null; on any exception it holds the contacts finished before the failure.
	 */
	@SuppressLint("NewApi")
	// 获得联系人的信息
	public static List<PhoneContact> getContacts(Context context,String[] phoneTypes) {
		List<PhoneContact> contactInfoList = new ArrayList<>();
		ContentResolver resolver = context.getContentResolver();
		SharedPreferences sharedPrefsSim = Util.getSharedPreferences_sim();
		int isSort = sharedPrefsSim.getInt("isSort", 0);
		Cursor c0 = null;
		// the label carries over between numbers and contacts when no new one is found
		String label = null;
		try {
			// No selection and no sort order are given, so every contact comes back in the
			// provider's default order.
			c0 = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
					null, null,null);
			if (c0!=null) {
				while (c0.moveToNext()) {
					PhoneContact phoneContact = new PhoneContact();
					List<String> phoneNumber = new ArrayList<>();
					List<String> phoneType = new ArrayList<>();
					List<String> phoneLabels = new ArrayList<>();
					String name = c0.getString(c0.getColumnIndex(Contacts.DISPLAY_NAME));
					// A null display name skips the contact, and so does the one fixed name
					// compared case-insensitively on the next line.
					if (name!=null) {
						if (name.equalsIgnoreCase("galriVio Local Call")) {
							continue;
						}
						long contactId = c0.getLong(c0.getColumnIndex(Contacts._ID));
						phoneContact.setContactId(String.valueOf(contactId));
						// The phone query is bound to this contact's id through the "?"
						// placeholder and returns only label, type and number.
						Cursor cursor = resolver.query(Phone.CONTENT_URI,
								new String[] { Phone.LABEL,Phone.TYPE,Phone.NUMBER }, Phone.CONTACT_ID + " = ? ",
								new String[] { phoneContact.getContactId() }, null);
						while (cursor.moveToNext()) {
							String contactPhoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
							// A null number stops reading the rest of this contact's numbers;
							// numbers already collected are still kept.
							if (contactPhoneNumber == null) {
								break;
							} else {
								// The name is set only once a number has been read, so a contact
								// with no numbers keeps a null name and fails the check after the
								// loop.
								phoneContact.setName(c0.getString(c0.getColumnIndex(Contacts.DISPLAY_NAME)));
								// Numbers are stored after passing through
								// Util.deleteAllSpecialCha, and the search later compares against
								// this stored form.
								String contactPhoneNum = Util.deleteAllSpecialCha(contactPhoneNumber);

								phoneNumber.add(contactPhoneNum);
								// A missing type is treated as "1". Integer.parseInt on a
								// non-numeric type throws, which ends the whole scan through the
								// outer catch.
								String phType = cursor.getString(cursor.getColumnIndex(Phone.TYPE));
								if(phType==null){
									phType = "1";
								}
								phoneType.add(phType);
								// Type 0 is Phone.TYPE_CUSTOM, whose text is in Phone.LABEL. Other
								// types index phoneTypes directly; for example type 2 with an
								// 8-entry array gives phoneTypes[2].
								if (Integer.parseInt(phType) != 0) {
									if(Integer.parseInt(phType)<phoneTypes.length){
										label = phoneTypes[Integer.parseInt(phType)];
									}
								}  else {
									label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
									if(label==null){
										label = phoneTypes[0];
									}
								}
								// One label is added per number, so phoneNumber, phoneType and
								// phoneLabels stay index-aligned; insertContactPhoneNumber reads
								// them with the same index.
								phoneLabels.add(label);
								
							}
						}
						cursor.close();
						if (phoneContact.getName() != null && phoneNumber.size() > 0) {
							phoneContact.setOriginalNumber(phoneNumber);
							phoneContact.setPhoneType(phoneType);
							// The spelled form uses converterToSpellWithHeader on the name after
							// handleSuperSpecialSybol; spaces in it are stripped below for
							// fullSpell and the positions.
							phoneContact.setPinYinAll(ToPinYin.converterToSpellWithHeader(ToPinYin.handleSuperSpecialSybol(phoneContact.getName())));
							if(!ToPinYin.isChineseByREG(ToPinYin.handleSuperSpecialSybol(phoneContact.getName())) && !ToPinYin.isNumeric(ToPinYin.handleSuperSpecialSybol(phoneContact.getName()))) {
								String splitEnglishStringName = ToPinYin.splitEnglishStringName(ToPinYin.handleSuperSpecialSybol(phoneContact.getName()));
								if(splitEnglishStringName != null) {
									phoneContact.setPinYinSimple(splitEnglishStringName);
								}else {
									phoneContact.setPinYinSimple(ToPinYin.converterToFirstSpell(ToPinYin.handleSuperSpecialSybol(phoneContact.getName())));
								}
							}else {
								phoneContact.setPinYinSimple(ToPinYin.converterToFirstSpell(ToPinYin.handleSuperSpecialSybol(phoneContact.getName())));
							}
							// Whichever branch ran above, pinYinSimple ends as
							// converterToFirstSpell of the cleaned name, and simpleSpell is copied
							// from it below.
							phoneContact.setPinYinSimple(ToPinYin.converterToFirstSpell(ToPinYin.handleSuperSpecialSybol(phoneContact.getName())));
							// Names that are neither Chinese nor numeric use
							// splitEnglishStringName when it returns non-null; otherwise the
							// first-letter spelling is turned into digits by getNameNum.
							if(!ToPinYin.isChineseByREG(ToPinYin.handleSuperSpecialSybol(phoneContact.getName())) && !ToPinYin.isNumeric(ToPinYin.handleSuperSpecialSybol(phoneContact.getName()))) {
								String splitEnglishStringName = ToPinYin.splitEnglishStringName(ToPinYin.handleSuperSpecialSybol(phoneContact.getName()));
								if(splitEnglishStringName != null) {
									phoneContact.setFirstLetters(splitEnglishStringName);
								}else {
									phoneContact.setFirstLetters(ToPinYin.getNameNum(ToPinYin.converterToFirstSpellLetter(ToPinYin.handleSuperSpecialSybol(phoneContact.getName()))));
								}
							}else {
								phoneContact.setFirstLetters(ToPinYin.getNameNum(ToPinYin.converterToFirstSpellLetter(ToPinYin.handleSuperSpecialSybol(phoneContact.getName()))));
							}
							phoneContact.setFullSpell(phoneContact.getPinYinAll().replace(" ", ""));
							phoneContact.setSimpleSpell(phoneContact.getPinYinSimple());
							phoneContact.setFirstLettersPosition(ToPinYin.getPositions(phoneContact.getPinYinAll().replace(" ", "")));
							// The search treats each entry of this list as a tail of
							// fullLettersNumber; it takes the match start as fullLettersNumber's
							// length minus the entry's length.
							phoneContact.setFullLettersTrans(ToPinYin.getFullLettersTrans(ToPinYin.handleSuperSpecialSybol(ToPinYin.converterToSpellWithHeaders((ToPinYin.handleSuperSpecialSybol(phoneContact.getName()))))));
							phoneContact.setFirstLetterLength(ToPinYin.getFistLetterLength((ToPinYin.handleSuperSpecialSybol(phoneContact.getName()))));
							// The keypad-digit form is built from the lower-cased full spelling,
							// so a typed digit key can be matched against it with contains.
							phoneContact.setFullLettersNumber(ToPinYin.getNameNum(ToPinYin.handleSuperSpecialSybol(phoneContact.getFullSpell()).toLowerCase(Locale.getDefault())));
							phoneContact.setPhoneLabel(phoneLabels);
							contactInfoList.add(phoneContact);
						}
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c0!=null) {
				c0.close();
			}
		}
		return contactInfoList;
	}

	
	/**
	 * Runs one UNION query that matches the key against stored contacts (tabMatchingType '1') and
	 * against contacts called in the last 14 days (tabMatchingType '2', at most 3 rows). Each row
	 * becomes a PhoneContact, and then Java code works out where the key matched and stores the
	 * match kind and the start and end offsets for highlighting.
	 */
	public static ArrayList<PhoneContact> getContactDetailsByT9(Context mContext,String targetStr) {
		SQLiteDatabase db = DBAdapter.getInstance(mContext).open();
		
		// The window runs from 14 days before now to now, in milliseconds, and is bound to
		// calllogs.date.
		Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, -14);
		long stSym = calendar.getTimeInMillis();
		long enSym = new GregorianCalendar().getTimeInMillis();
		
		// Each "1"= ? test switches one match kind on: full-letter prefix (match_type 2),
		// first-letter substring (1), or number substring of at least 3 characters (3). A '2'= ?
		// test enables a number-prefix match. The recent branch joins call-log numbers to contact
		// numbers when one ends with the other and their lengths differ by less than 5; for
		// example, numbers of 13 and 11 digits differ by 2 and are joined. Its columns come in a
		// different order, so under the first branch's names, name holds full_spell and full_spell
		// holds name. The outer join keeps the combination row whose length equals the longest one
		// for that contact.
		String sql1 = "select x.*,y.full_letters_trans from  ( SELECT distinct  a.contact_id , name , full_letter_numbers , full_spell , simple_spell , first_letter , first_letters_positions , b.original_number , phone_type , phone_label , max ( length ( c.full_letters_trans ) ) as full_letters_trans_len ,  0 as call_count ,  0 as numberlabel ,  '1' as tabMatchingType ,  min (  case when  c.full_letters_trans like  ? || '%' and 1= ? then 2  when a.first_letter like  '%' || ? || '%' and 1= ? then 1  when b.original_number like  '%' || ? || '%' AND length(?)>=3 and 1= ? then 3 else 4 end ) as match_type  FROM contact_information a  join contact_phone_num b on a.contact_id = b.contact_id  join contact_fullLetters_combination c on a.contact_id = c.contact_id  where c.full_letters_trans like  ? || '%' and '1'= ?  or a.first_letter like  '%' || ? || '%' and '1'= ?  or b.original_number like  '%' || ? || '%' AND length(?)>=3 and '1'= ?  OR b.original_number like ( ? || '%' ) and length(?)>=3 and '2'= ?  GROUP BY a.contact_id , full_spell , first_letter , first_letters_positions , b.original_number , call_count , tabMatchingType  UNION  select * from  (SELECT distinct d.contact_id, b.full_spell , simple_spell , name , full_letter_numbers , first_letter , first_letters_positions , d.original_number , phone_type , phone_label , max ( length ( c.full_letters_trans ) ) as full_letters_trans_len , a.call_count , numberlabel ,  '2' as tabMatchingType ,  min (  case when  c.full_letters_trans like  ? || '%'  and 1=? then 2  when b.first_letter like  '%' || ? || '%' and 1= ? then 1  when d.original_number like  '%' || ? || '%' AND length(?)>=3 and 1=? then 3 else 4 end) as match_type  FROM  (select split_number , numberlabel , count ( * ) as call_count  from calllogs where date >= ? and date <= ?  GROUP BY split_number) a  join contact_phone_num d on d.original_number like '%' || a.split_number and (length(d.original_number) - length(a.split_number) < 5)  or a.split_number like '%' || d.original_number and (length(a.split_number)-length(d.original_number) < 5)  join contact_information b on d.contact_id = b.contact_id  join contact_fullLetters_combination c on d.contact_id = c.contact_id  where c.full_letters_trans like  ? || '%' and '1'= ?  or b.first_letter like  '%' || ? || '%' and '1'= ?  or d.original_number like  '%' || ? || '%'   AND length(?)>=3 and '1'= ?  or ( d.original_number like  ( ? || '%' ) and length(?)>=3 and '2'= ? )  GROUP BY  b.full_spell , first_letter , first_letters_positions , a.split_number , a.call_count , tabMatchingType  ORDER BY a.call_count DESC limit 0 , 3 )  ) x join contact_fullLetters_combination y on x.full_letters_trans_len = length ( y.full_letters_trans ) and y.contact_id = x.contact_id  ORDER BY call_count DESC , full_spell , tabMatchingType";
		// Arguments are bound by position, so this array must follow the order of every ? in sql1;
		// adding or moving a placeholder needs the matching argument at the same position. The
		// switch values come from shared preferences, with MatchType constants as defaults.
		Cursor cursor = db.rawQuery(sql1, new String[]{ targetStr, Util.getSharedPreferences().getString("MatchType.allPinYinSearch", MatchType.allPinYinSearch), targetStr, Util.getSharedPreferences().getString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch), targetStr, targetStr, Util.getSharedPreferences().getString("MatchType.numberSearch", MatchType.numberSearch), targetStr,
			Util.getSharedPreferences().getString("MatchType.allPinYinSearch", MatchType.allPinYinSearch), targetStr, Util.getSharedPreferences().getString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch), targetStr, targetStr, Util.getSharedPreferences().getString("MatchType.numberSearch", MatchType.numberSearch), targetStr, targetStr, Util.getSharedPreferences().getString("MatchType.orderSearch", MatchType.orderSearch),
			targetStr, Util.getSharedPreferences().getString("MatchType.allPinYinSearch", MatchType.allPinYinSearch), targetStr, Util.getSharedPreferences().getString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch), targetStr, targetStr, Util.getSharedPreferences().getString("MatchType.numberSearch", MatchType.numberSearch),
			String.valueOf(stSym),String.valueOf(enSym),
			targetStr, Util.getSharedPreferences().getString("MatchType.allPinYinSearch", MatchType.allPinYinSearch), targetStr, Util.getSharedPreferences().getString("MatchType.simplePinYinSearch", MatchType.simplePinYinSearch), targetStr, targetStr, Util.getSharedPreferences().getString("MatchType.numberSearch", MatchType.numberSearch), targetStr,
			targetStr, Util.getSharedPreferences().getString("MatchType.orderSearch", MatchType.orderSearch)});
		
		ArrayList<PhoneContact> contactInfoList = new ArrayList<PhoneContact>();
		// These two lists are created once, outside the loop, and handed to every PhoneContact, so
		// each contact sees one entry for every row read so far.
		ArrayList<String> fullLettersTrans = new ArrayList<String>();
		ArrayList<String> numberlabel = new ArrayList<String>();
		while (cursor.moveToNext()) {
			PhoneContact phoneContact = new PhoneContact();
			ArrayList<String> originalNumber = new ArrayList<String>();
			ArrayList<String> phoneType = new ArrayList<String>();
			ArrayList<String> phoneLabel = new ArrayList<String>();
			String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String number = cursor.getString(cursor.getColumnIndex("original_number"));
			originalNumber.add(number);
			String fullSpell = cursor.getString(cursor.getColumnIndex("full_spell"));
			String simpleSpell = cursor.getString(cursor.getColumnIndex("simple_spell"));
			String fistLetter = cursor.getString(cursor.getColumnIndex("first_letter"));
			String fullLettersNumber = cursor.getString(cursor.getColumnIndex("full_letter_numbers"));
			String fistLetterPositions = cursor.getString(cursor.getColumnIndex("first_letters_positions"));
			fullLettersTrans.add(cursor.getString(cursor.getColumnIndex("full_letters_trans")));
			String tabMatchingType = cursor.getString(cursor.getColumnIndex("tabMatchingType"));
			phoneType.add(cursor.getString(cursor.getColumnIndex("phone_type")));
			phoneLabel.add(cursor.getString(cursor.getColumnIndex("phone_label")));
			numberlabel.add(cursor.getString(cursor.getColumnIndex("numberlabel")));
			// Rows from the contacts branch carry call_count 0. A null column becomes the string
			// "null" here.
			String call_count = String.valueOf(cursor.getString(cursor.getColumnIndex("call_count")));
			phoneContact.setContactId(contactId);
			phoneContact.setName(name);
			phoneContact.setOriginalNumber( originalNumber);
			phoneContact.setFullSpell(fullSpell);
			phoneContact.setCallCount(call_count);
			phoneContact.setSimpleSpell(simpleSpell);
			phoneContact.setFirstLetters(fistLetter);
			phoneContact.setFullLettersNumber(fullLettersNumber);
			phoneContact.setFirstLettersPosition(fistLetterPositions);
			phoneContact.setFullLettersTrans(fullLettersTrans);
			phoneContact.setContactType(tabMatchingType);
			phoneContact.setPhoneType(phoneType);
			phoneContact.setPhoneLabel(phoneLabel);
			phoneContact.setNumberLabel(numberlabel);
			// Rows from the recent branch have name and full_spell swapped by the UNION column
			// order, so they are swapped back and the digit form is rebuilt from the corrected
			// spelling.
			if(phoneContact.getContactType().equals("2")){
				phoneContact.setName(fullSpell);
				phoneContact.setFullSpell(name);
				phoneContact.setFullLettersNumber(ToPinYin.getNameNum(ToPinYin.handleSpecialSymbol(phoneContact.getFullSpell()).toLowerCase(Locale.getDefault())));
			}
			if(targetStr!=null){
				int keyLen = targetStr.length();
				// A first-letter hit has priority over the other cases (matchType 3). It copies
				// keyLen positions starting at the hit; for example first letters "zsf" with key
				// "sf" give psIndex 1 and take positionsAllPy[1] and [2]. This needs at least one
				// position per first letter.
				if(phoneContact.getFirstLetters().contains(targetStr)){
					phoneContact.setMatchType(3);
					Integer[] newAr = new Integer[keyLen];
					Integer[] positionsAllPy;
					// The same Chinese, numeric or English test as in getContacts picks the
					// spelling, so the positions line up with how firstLetters was built.
					if(ToPinYin.isChineseByREG(phoneContact.getName()) || ToPinYin.isNumeric(phoneContact.getName())) {
						positionsAllPy = ToPinYin.getArrayPositions(ToPinYin.handleSpecialSymbol(ToPinYin.converterToSpellWithHeaders(phoneContact.getName())));
					}else {
						String splitEnglishStringName = ToPinYin.splitEnglishStringName(phoneContact.getName());
						if(splitEnglishStringName != null) {
							positionsAllPy = ToPinYin.getArrayPositions(ToPinYin.handleSpecialSymbol(ToPinYin.converterToSpellWithHeader(phoneContact.getName())));
						}else {
							positionsAllPy = ToPinYin.getArrayPositions(ToPinYin.handleSpecialSymbol(ToPinYin.converterToSpellWithHeaders(phoneContact.getName())));
						}
					}
					int psIndex = phoneContact.getFirstLetters().indexOf(targetStr);
					for(int i = 0; i < keyLen; i++) {
						newAr[i] = positionsAllPy[psIndex + i];
					}
					phoneContact.setIndexPosition(newAr);
					// A number hit longer than 2 characters is recorded apart (matchTypes 5), so
					// name and number can both be highlighted; number "13812345678" with key "234"
					// gives start 4 and end 7.
					if(number.contains(targetStr) && keyLen > 2){
						int phoneStart = number.indexOf(targetStr);
						int phoneEnd = phoneStart + keyLen;
						phoneContact.setMatchTypes(5);
						phoneContact.setMatchStarts(phoneStart);
						phoneContact.setMatchEnds(phoneEnd);
					}
				}else if(phoneContact.getFullLettersNumber().contains(targetStr)){
					List<String> fullLetterTrans = ToPinYin.getFullLettersTrans(ToPinYin.handleSpecialSymbol(ToPinYin.converterToSpellWithHeaders(phoneContact.getName())));
					for(int i = 0; i < fullLetterTrans.size(); i++){
						if(fullLetterTrans.get(i).indexOf(targetStr) == 0){
							int allPy = phoneContact.getFullLettersNumber().length() - fullLetterTrans.get(i).length();
							int allPyEnd = allPy + targetStr.length();
							phoneContact.setMatchType(2);
							phoneContact.setMatchStart(allPy);
							phoneContact.setMatchEnd(allPyEnd);
						}
					}
					if(number.contains(targetStr) && keyLen > 2){
						int phoneStart = number.indexOf(targetStr);
						int phoneEnd = phoneStart + keyLen;
						phoneContact.setMatchTypes(5);
						phoneContact.setMatchStarts(phoneStart);
						phoneContact.setMatchEnds(phoneEnd);
					}
				}
				else if(number.contains(targetStr)){
					int phoneStart = number.indexOf(targetStr);
					int phoneEnd = phoneStart + targetStr.length();
					phoneContact.setMatchType(1);
					phoneContact.setMatchStart(phoneStart);
					phoneContact.setMatchEnd(phoneEnd);
				}
				else{
					phoneContact.setMatchType(0);
					phoneContact.setMatchStart(0);
					phoneContact.setMatchEnd(0);
				}
			}
			contactInfoList.add(phoneContact);
		}
		cursor.close();
		return contactInfoList;
	}
	
	/**
	 * 插入联系人
	 */
	public static long insertContactDetails(Context context, List<PhoneContact> contacts) {
		// Writes one contact_information row per contact. The return value is the row id of the
		// last insert (-1 if that insert failed) and stays 0 for an empty list; operateData treats
		// only values above 0 as success.
		long insertContactRow = 0L;// 初始化插入数据
		SQLiteDatabase mDatabase = DBAdapter.getInstance(context).open();
		mDatabase.beginTransaction();
		for (int i = 0; i < contacts.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("contact_id", (Integer.parseInt(contacts.get(i).getContactId())));
			values.put("name", contacts.get(i).getName());
			values.put("first_letter", contacts.get(i).getFirstLetters());
			values.put("full_spell", contacts.get(i).getFullSpell().replace(" ", ""));
			values.put("simple_spell", contacts.get(i).getSimpleSpell());
			values.put("first_letters_positions", contacts.get(i).getFirstLettersPosition());
			values.put("full_letter_numbers", contacts.get(i).getFullLettersNumber());
			insertContactRow = mDatabase.insert("contact_information", null, values);
		}
		// setTransactionSuccessful must come before endTransaction, or all inserts in this batch
		// are rolled back.
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		return insertContactRow;
	}

	/**
	 * 插入联系人所有电话
	 */
	public static long insertContactPhoneNumber(Context context, List<PhoneContact> contacts) {
		// Writes one contact_phone_num row per number. The ContentValues is reused within a
		// contact, so each put replaces the previous number's values while contact_id stays. The
		// index j is also used for getPhoneType and getPhoneLabel, so those lists must be at least
		// as long as the numbers list.
		long insertContactNumberRow = 0L;// 初始化插入数据
		SQLiteDatabase mDatabase = DBAdapter.getInstance(context).open();
		mDatabase.beginTransaction();
		for (int i = 0; i < contacts.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("contact_id", (Integer.parseInt(contacts.get(i).getContactId())));
			for (int j = 0; j < contacts.get(i).getOriginalNumber().size(); j++) {
				values.put("phone_type", contacts.get(i).getPhoneType().get(j));
				values.put("original_number", contacts.get(i).getOriginalNumber().get(j).replace(" ", ""));
				if(Integer.parseInt(contacts.get(i).getPhoneType().get(j)) == 0) {
					values.put("phone_label", contacts.get(i).getPhoneLabel().get(j));
					insertContactNumberRow = mDatabase.insert("contact_phone_num", null, values);
				}else {
					values.put("phone_label", contacts.get(i).getPhoneLabel().get(j));
					insertContactNumberRow = mDatabase.insert("contact_phone_num", null, values);
				}
			}
		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		return insertContactNumberRow;
	}

	/**
	 * 插入联系人第一个电话
	 */
	public static long insertContactReceiverPhoneNumber(Context context, List<PhoneContact> contacts) {
		// Writes one row per contact into contact_receiver_phone_num. Each list is flattened by
		// its toString with brackets and spaces removed, so numbers [123, 456] are stored as
		// "123,456".
		long insertContactNumberRow = 0L;// 初始化插入数据
		SQLiteDatabase mDatabase = DBAdapter.getInstance(context).open();
		mDatabase.beginTransaction();
		for (int i = 0; i < contacts.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("contact_id", (Integer.parseInt(contacts.get(i).getContactId())));
			values.put("original_number", contacts.get(i).getOriginalNumber().toString().replace("[", "").replace("]", "").replace(" ", ""));
			values.put("phone_label", contacts.get(i).getPhoneLabel().toString().replace("[", "").replace("]", "").replace(" ", ""));
			values.put("phone_type", contacts.get(i).getPhoneType().toString().replace("[", "").replace("]", "").replace(" ", ""));
			insertContactNumberRow = mDatabase.insert("contact_receiver_phone_num", null, values);
		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		return insertContactNumberRow;
	}
	
	/**
	 * 插入联系人号码数据
	 */
	public static long insertContactNumberWithNumberCombination(Context context, List<PhoneContact> contacts) {
		// Writes one contact_fullLetters_combination row per combination entry, paired with
		// firstLetterLength[j]; that array must be at least as long as the list.
		long insertContactNumberRow = 0;// 初始化插入数据
		SQLiteDatabase mDatabase = DBAdapter.getInstance(context).open();
		mDatabase.beginTransaction();
		for (int i = 0; i < contacts.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("contact_id", (Integer.parseInt(contacts.get(i).getContactId())));
			for (int j = 0; j < contacts.get(i).getFullLettersTrans().size(); j++) {
				values.put("full_letters_trans", contacts.get(i).getFullLettersTrans().get(j));
				values.put("first_letter_length", contacts.get(i).getFirstLetterLength()[j]);
				insertContactNumberRow = mDatabase.insert("contact_fullLetters_combination", null, values);
			}
		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		return insertContactNumberRow;
	}

	/**
	 * 查询数据表是否存在
	 */
	public static boolean isTableExist(Context context, String tabName) {
		// The table name is matched through sqlite_master with a bound parameter. A null name
		// returns false without a query, although the database has already been opened.
		boolean isTableExist = false;
		SQLiteDatabase mDatabase = DBAdapter.getInstance(context).open();
		String tabelName = tabName;
		if (tabelName == null) {
			return false;
		}
		Cursor cursor = mDatabase
				.rawQuery("select count(*) as c from sqlite_master where type='table' and name=?", new String[] { tabelName });
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				isTableExist = true;
			}
		}
		cursor.close();
		return isTableExist;
	}

	/**
	 * 清空数据表
	 */
	public static void clearDb(Context context) {
		// Removes every row from the four tables but keeps the tables. The four deletes are not
		// grouped in a transaction.
		SQLiteDatabase mDatabase = DBAdapter.getInstance(context).open();
		mDatabase.execSQL("delete  from contact_information;");
		mDatabase.execSQL("delete  from contact_phone_num ; ");
		mDatabase.execSQL("delete  from contact_fullLetters_combination ; ");
		mDatabase.execSQL("delete  from contact_receiver_phone_num ; ");
	}

	/**
	 * 数据库表是否存在
	 * 
	 * @param context
	 * @return true/false
	 */
	public static boolean isTabelExist(Context context) {
		// Returns true only when all three search tables exist; contact_receiver_phone_num is not
		// checked.
		String tabelName1 = "contact_information";
		boolean isTableExist1 = T9Search.isTableExist(context, tabelName1);
		String tabelName2 = "contact_phone_num";
		boolean isTableExist2 = T9Search.isTableExist(context, tabelName2);
		String tabelName3 = "contact_fullLetters_combination";
		boolean isTableExist3 = T9Search.isTableExist(context, tabelName3);
		return isTableExist1 && isTableExist2 && isTableExist3;
	}

	/**
	 * 根据数据库中有无数据操作数据库
	 * 
	 * @param context
	 * @param isContactChanged 不管有无数据，是否重新加载
	 */
	public static String operateData(Context context, boolean isContactChanged,String[] phoneTypes) {
		// Returns "fail", "success", "loadsuccess" or "loadfail". At startup the tables are
		// rebuilt only when all three are empty; otherwise nothing runs and "fail" is returned.
		// Contacts are read before clearDb, so the old rows stay until the new list is ready. An
		// empty contact list makes every insert return 0, so it is reported as a failure.
		String dataInfo = "fail";
		if(!isContactChanged){//启动的时候判断是否有数据
			boolean hasTableData = T9Search.hasTableData(context);
			if (!hasTableData) {
				List<PhoneContact> contacts = getContacts(context, phoneTypes);
				T9Search.clearDb(context);
				if (contacts != null) {
					long RuncontactNumber = insertContactPhoneNumber(context, contacts);
					long RuncontactFullLetterTransNumber = insertContactNumberWithNumberCombination(context, contacts);
					long RunContactNumber = insertContactDetails(context, contacts);
					// All three inserts must return a row id above 0 for success.
					if (RunContactNumber > 0 && RuncontactNumber > 0 && RuncontactFullLetterTransNumber > 0) {
						dataInfo = "success";
						DialerLog.d("---T9Search---", "联系人数据库添加成功");
					} else {
						DialerLog.d("---T9Search---", "联系人数据库添加失败");
					}
				}
			}
		}else{
			//联系人发生改变，操作数据库
			List<PhoneContact> contacts = getContacts(context, phoneTypes);
			T9Search.clearDb(context);
			if (contacts != null) {
				long RuncontactNumber = insertContactPhoneNumber(context, contacts);
				long RuncontactFullLetterTransNumber = insertContactNumberWithNumberCombination(context, contacts);
				long RunContactNumber = insertContactDetails(context, contacts);
				if (RunContactNumber > 0 && RuncontactNumber > 0 && RuncontactFullLetterTransNumber > 0) {
					DialerLog.d("---T9Search---", "联系人发生改变后，联系人数据库添加成功");
					dataInfo = "loadsuccess";
					// Without a stored country code the call-log processing is skipped, but the
					// preference flag and the broadcast still follow.
					final String CountryCode = Util.getSharedPreferences().getString("country_code", "");
					if(CountryCode !=null && !CountryCode.equals("")){
						OperateCallLogs.splitPhoneNumberPrefixAndCountryCode(context, CountryCode);
						com.galrivio.softphone.calllogs.control.OperateCallLogs.get(context);
					}
					SharedPreferences prime = Util.getSharedPreferences_sim();
					// commit writes the flag synchronously before the broadcast goes out.
					prime.edit().putBoolean("contactchange", true).commit();
					DialerLog.d("---T9Search---", "数据库添加成功开始发广播");
					// Receivers of this action refresh the recent-calls screen after the rebuild.
					context.sendBroadcast(new Intent("com.galrivio.softphone.CALL_LOG_CHANGE"));// 更新最近通话列表界面
				} else {
					DialerLog.d("---T9Search---", "联系人发生改变后，联系人数据库添加失败");
					dataInfo = "loadfail";
				}
			}
		}
		return dataInfo;
	}

	/**
	 * 数据表是否有数据
	 */
	public static boolean hasTableData(Context context) {
		// Returns false only when all three tables are empty, so a partly filled set still counts
		// as having data and blocks the startup rebuild. The queries load every row only to read
		// the counts.
		boolean hasData = true;
		SQLiteDatabase mDatabase = DBAdapter.getInstance(context).open();
		Cursor c1 = mDatabase.query("contact_information", null, null, null, null, null, null);
		Cursor c2 = mDatabase.query("contact_phone_num", null, null, null, null, null, null);
		Cursor c3 = mDatabase.query("contact_fullLetters_combination", null, null, null, null, null, null);
		int cursor1 = c1.getCount();
		int cursor2 = c2.getCount();
		int cursor3 = c3.getCount();
		if(cursor1 == 0 && cursor2 == 0 && cursor3 == 0){
			hasData = false;
		}else{
			hasData = true;
		}
		c1.close();
		c2.close();
		c3.close();
		return hasData;
	}
}
