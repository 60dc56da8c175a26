/*
 * Reads contacts and per-contact call counts from the app's SQLite tables through DBAdapter.
 * getContacts joins names, favorite records and phone numbers into sorted PhoneContactReceiver
 * objects that carry pinyin search data. getMoreCountReceiverContact reads the contact_reciever
 * count and addReceiverContact updates it. insertReceiverRecord connects them to calls: on a
 * call-log-change broadcast it counts the call against the contact and phone held in
 * FragmentContacts' static fields, which must be set before the call is placed, and then it clears
 * those fields.
 */
package com.galrivio.softphone.contact.control;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.contact.model.PhoneContactReceiver;
import com.galrivio.softphone.contact.view.FragmentContacts;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.RecieverContact;
import com.galrivio.softphone.util.ToPinYin;
import com.galrivio.softphone.utils.DialerLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactSearch {

    public static List<PhoneContactReceiver> getContacts(Context context){
        SQLiteDatabase db = DBAdapter.getInstance(context).open();
        // There is one row per phone number. The LEFT JOINs keep contacts that have no favorite
        // record or no numbers, with their c.* and d.* columns null, and a contact with three
        // numbers yields three rows.
        Cursor cursor = db.rawQuery(" SELECT a.name , a.contact_id , a.full_spell , d.original_number , "
                + "d.country_code , d.nation_code , d.phone_number , d.phone_type , d.phone_label , c.count , c.contactId  "
                + "from contact_information a LEFT JOIN contact_reciever c ON a.contact_id = c.contactId  "
                + "LEFT JOIN contact_phone_num d ON a.contact_id = d.contact_id " + "order by a.name", null);
        List<PhoneContactReceiver> list = new ArrayList<PhoneContactReceiver>();
        PhoneContactReceiver contact = new PhoneContactReceiver();
        // idStandard holds the contact_id being filled. A row with that same id only appends
        // another original number, type, label and phone number to the current object, and a new
        // id starts and fills a fresh contact.
        String idStandard = "";
        while (cursor.moveToNext()) {
            if (idStandard.equals(cursor.getString(cursor.getColumnIndex("contact_id")))) {
                contact.getOriginalNumber().add(
                        cursor.getString(cursor.getColumnIndex("original_number")));
                contact.getPhoneType().add(cursor.getString(cursor.getColumnIndex("phone_type")));
                contact.getPhoneLabel().add(cursor.getString(cursor.getColumnIndex("phone_label")));
                contact.getPhoneNumber().add(cursor.getString(cursor.getColumnIndex("phone_number")));
            } else {
                contact = new PhoneContactReceiver();
                contact.getOriginalNumber().add(
                        cursor.getString(cursor.getColumnIndex("original_number")));
                contact.getPhoneType().add(cursor.getString(cursor.getColumnIndex("phone_type")));
                contact.getPhoneLabel().add(cursor.getString(cursor.getColumnIndex("phone_label")));
                contact.getPhoneNumber().add(cursor.getString(cursor.getColumnIndex("phone_number")));
                idStandard = cursor.getString(cursor.getColumnIndex("contact_id"));
                contact.setReceiverContactId(cursor.getString(cursor.getColumnIndex("contactId")));
                contact.setCountString(cursor.getString(cursor.getColumnIndex("count")));
                contact.setName(cursor.getString(cursor.getColumnIndex("name")));
                contact.setFullSpell(cursor.getString(cursor.getColumnIndex("full_spell")));
                contact.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
                contact.setNumberType(new int[] {cursor.getInt(4)});
                contact.setCountryCode(cursor.getInt(cursor.getColumnIndex("country_code")));
                contact.setNationCode(cursor.getInt(cursor.getColumnIndex("nation_code")));

                // 获取首字母
                try {
                    contact.setFirstLetter(Contact.getAlpha2(contact.getName()));
                    String displayName = contact.getName();
                    // Without a name, the search data falls back to position 0 and the first
                    // original number, which is null for a contact with no numbers.
                    if (displayName == null) {
                        contact.setFirstPosition(new int[] {0});
                        contact.setPyname(contact.getOriginalNumber().get(0));

                    } else {
                        // Every name-group entry except the last is checked. When
                        // ToPinYin.getNameNum gives a value, the value goes into singleSpell and
                        // the entry is appended with its first character upper-cased; entries
                        // "ab", "cd" and a last one give pyname "AbCd" when both have values.
                        List<String> fullName = ToPinYin.getNameGroup(displayName);
                        List<String> singleSpell = new ArrayList<String>();
                        StringBuilder shortName = new StringBuilder();
                        for (int i = 0; i < fullName.size() - 1; i++) {
                            String key = fullName.get(i);
                            String value = (String) ToPinYin.getNameNum(key);
                            if (value != null) {
                                singleSpell.add(value);
                                shortName.append(Character.toUpperCase(key.charAt(0)));
                                shortName.append(key.substring(1));
                            }
                        }
                        contact.setPyname(shortName.toString());
                        // character and position
                        int charLength = singleSpell.size();
                        String[] chars = new String[charLength];
                        int[] pos = new int[charLength];
                        // chars becomes suffix joins of singleSpell, so [a, b, c] gives [abc, bc,
                        // c]. pos[i] sums the lengths of the first i name-group entries, so
                        // lengths 2 and 3 give [0, 2, 5]. With no values, both arrays stay empty.
                        if (charLength != 0) {
                            chars[charLength - 1] = singleSpell.get(charLength - 1);

                            for (int i = charLength - 2; i >= 0; i--) {
                                chars[i] = singleSpell.get(i) + chars[i + 1];
                            }
                            pos[0] = 0;
                            for (int i = 1; i < charLength; i++) {
                                pos[i] = fullName.get(i - 1).length() + pos[i - 1];
                            }

                        }
                        contact.setFirstPosition(pos);
                    }

                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A pinyin format error leaves the search fields unset, but the contact is
                    // still added to the list below.
                    e.printStackTrace();
                }
                list.add(contact);
            }

        }
        cursor.close();
        DialerLog.d("ContactSearch-con:", "" + list.size());
        // Rows arrive in name order, but the returned list is re-sorted by upper-cased full spell.
        Collections.sort(list, new ContactSortCompare());
        return list;
    }

    public static String getMoreCountReceiverContact(Context context,RecieverContact receiverContact){
        SQLiteDatabase db = DBAdapter.getInstance(context).open();
        String phoneNumString = null;
        if(receiverContact.getContactId() != null && receiverContact.getPhoneId() != null){
            // The WHERE clause tests contact_reciever's columns, so rows where the join found no
            // record with count of at least 3 carry nulls there and are dropped. A number comes
            // back only when that contact and phone have been counted three or more times.
            Cursor cursor = db.rawQuery("select a.original_number from contact_phone_num a left join contact_reciever c  on c.contactId=a.contact_id and c.phoneId=a.original_number and count>=3 where contactId=? and phoneId= ? ", new String[] {receiverContact.getContactId(),receiverContact.getPhoneId()});
            if(cursor.moveToNext()){
                phoneNumString = cursor.getString(cursor.getColumnIndex("original_number"));
            }else{
                phoneNumString = null;
            }
            cursor.close();
        }else{
            phoneNumString = null;
        }
        return phoneNumString;
    }

    /**
     * 添加一个phone记录拨打次数
     */
    public static boolean addReceiverContact(Context context,String receivercontactString,String phoneId){
        SQLiteDatabase db = DBAdapter.getInstance(context).open();
        // Only the first contact_reciever row for the contact is read. With no row, nothing is
        // inserted and the method returns false.
        Cursor cursor = db.query("contact_reciever", new String[] { "count", "contactId", "phoneId" },
                "contactId=?", new String[]{receivercontactString}, null, null, null);
        // The finally block closes the cursor on every return path, and also when Integer.parseInt
        // throws on a non-numeric count.
        try {
        if(cursor.moveToNext()){
            String phoneIdString = cursor.getString(cursor.getColumnIndex("phoneId"));
            String contactIdString = cursor.getString(cursor.getColumnIndex("contactId"));
            if(phoneIdString != null && contactIdString !=null){
                // For the same phone as last time, a count already at 3 or more returns true
                // without a write; otherwise the count goes up by one, and a null count starts at
                // 1. Count "2" is written as "3", and the next call then returns true.
                if(phoneIdString.equals(phoneId) && contactIdString.equals(receivercontactString)){
                    String countString = cursor.getString(cursor.getColumnIndex("count"));
                    if(countString != null && Integer.parseInt(countString) >= 3){
                        return true;
                    }else{
                        ContentValues values = new ContentValues();
                        values.put("phoneId", phoneId);
                        if(countString == null){
                            values.put("count", "1");
                        }else{
                            values.put("count", String.valueOf(Integer.parseInt(countString)+1));
                        }
                     // The update touches every row with this contactId; success means at least
                     // one row changed.
                     return db.update("contact_reciever", values, "contactId=?", new String[]{receivercontactString}) >0;
                    }
                }else{
                    // A different phone restarts counting: phoneId becomes the new phone and count
                    // resets to 1. A record missing its ids gets the same reset.
                    ContentValues values = new ContentValues();
                    values.put("phoneId", phoneId);
                    values.put("count", "1");
                    return db.update("contact_reciever", values, "contactId=?", new String[]{receivercontactString}) >0;
                }
            }else{
                ContentValues values = new ContentValues();
                values.put("phoneId", phoneId);
                values.put("count", "1");
                return db.update("contact_reciever", values, "contactId=?", new String[]{receivercontactString}) >0;
            }

        }
        return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Registers on the given context a receiver for the CALL_LOG_CHANGE action; each call adds
     * another receiver.
     */
    public static void insertReceiverRecord(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 这里判断一下如果是收藏里面发起的呼叫才做记录否则不做的去
                DialerLog.d("---ContactSearch---", "收藏广播判断是不是收藏发起的呼叫，如果是记录下来");
                // A call not started with both static ids set is ignored, and nothing is cleared.
                if (FragmentContacts.contactId == null || FragmentContacts.contactId.equals("") || FragmentContacts.phoneId == null || FragmentContacts.phoneId.equals("")) {
                    DialerLog.d("----ContactSearch----", "不是收藏发起的呼叫，不需要记录");
                    return;
                }
                // Both ids are cleared whether counting succeeds or fails, so a later call-log
                // change is not counted against the same contact. Only success sends
                // CONTACT_CHANGE.
                if(ContactSearch.addReceiverContact(context, FragmentContacts.contactId, FragmentContacts.phoneId)){
                    FragmentContacts.contactId = null;
                    FragmentContacts.phoneId = null;
                    //添加收藏次数成功，发送联系人修改广播
                    Intent contactIntent = new Intent();
                    contactIntent.setAction("com.galrivio.softphone.CONTACT_CHANGE");
                    context.sendBroadcast(contactIntent);
                    DialerLog.d("----ContactSearch----", "记录一次拨打次数成功");
                }else{
                    FragmentContacts.contactId = null;
                    FragmentContacts.phoneId = null;
                    DialerLog.d("----ContactSearch----", "记录一次拨打次数失败");
                }
            }
        }, new IntentFilter("com.galrivio.softphone.CALL_LOG_CHANGE"));
    }
}
