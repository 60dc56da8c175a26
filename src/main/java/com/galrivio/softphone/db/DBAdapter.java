/*
 * Provides one shared access point to the app's SQLite database, wrapping a helper-supplied
 * writable handle and reading and writing SIP accounts, outgoing filters, call logs, favourite
 * contacts, voicemail, an automatic number-matching table and SMS messages. Callers take the
 * single instance from getInstance and call open() so the db field is set; every other method then
 * runs on that one handle until close(). Call log and conversation reads join their rows with
 * contact_phone_num and contact_information and attach contact names by matching number suffixes.
 * SMS status is stored as the name text of the smsStuts enum, and rows whose messageType is
 * "voicemail" are kept in the same table but left out of most message queries.
 */
package com.galrivio.softphone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.CallLog;
import android.text.TextUtils;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.SipProfile;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.contact.model.PhoneContactReceiver;
import com.galrivio.softphone.entity.AutoMatchNumTableEntry;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.entity.DBBeanSMSInfo;
import com.galrivio.softphone.entity.PhoneCallLog;
import com.galrivio.softphone.entity.PhoneCallLogArray;
import com.galrivio.softphone.entity.RecieverContact;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.entity.VoiceMail;
import com.galrivio.softphone.models.Filter;
import com.galrivio.softphone.util.BaseUtil;
import com.galrivio.softphone.util.ContactStore;
import com.galrivio.softphone.util.DBUtil;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAdapter {

    public static final String ACCOUNTS_TABLE_NAME = "accounts";
    public static final String TABLE_NAME = "sipnum";

    public static final String CALLLOGS_TABLE_NAME = "calllogs";
    public static final String BILLING_RATE = "billing_rate";

    public static final String VOICEMAIL_TABLE_NAME = "voice_mail";
    public static final String CONTACT_DETAILS_TABLE_NAME = "contact_information";
    /**
     * Supplies the writable database in open(); obtained once in the constructor from the helper's
     * own shared instance.
     */
    public DatabaseHelper databaseHelper;
    /**
     * Null until open() runs and reset by nothing here, so every query method below dereferences
     * it directly and needs open() to have been called first.
     */
    private SQLiteDatabase db;
    private Context mContext;

    /**
     * Holds the first instance built by getInstance; the static checkContactsName reads it
     * directly, so getInstance and open() must have run before that method is used.
     */
    public static DBAdapter dbAdapter;

    /**
     * Only open() synchronizes on this lock, so it serializes opening the handle and not the
     * queries made with it.
     */
    Object getMDBLock = new Object();

    /**
     * COUNTRY_CODE and SPLIT_NUMBER match the country_codes and split_number columns in
     * logs_projection, and the two DICT_ tables are the ones clearTables empties.
     */
    public static final String COUNTRY_CODE = "country_codes";
    public static final String SPLIT_NUMBER = "split_number";
    public static final String DICT_PHONE_NUM_PREFIX = "dict_phone_num_prefix";
    public static final String DICT_DID_COUNTRY_CODE = "dict_country_code";
    public static final String DIAL_NUMBER = "dial_number";
    public static final String DIAL_COUNTRY_CODE = "dial_countrycode";


    /**
     * 快拨sip实体类表
     */
    public static final String SD_INFO_TABLE_NAME = "speed_dail";

    /**
     * Column names for the speed dial table; no method in this class reads or writes them.
     */
    public static final String SD_ISCONTACT = "is_contact";
    public static final String SD_NAME = "name";
    public static final String SD_OUTPHONECOUNTRY_CODE = "out_phone_countrycode";
    public static final String SD_CITY = "city";
    public static final String SD_OUTPHONENUMBER = "out_phonenumber";
    public static final String SD_CallACTIVECOUNT = "call_active_count";
    public static final String SD_LOADTIME = "load_time";
    public static final String SD_SPEEDDIAL = "speed_dial";
    public static final String SD_CALLMODE = "call_mode";


    /**
     * Table used by the auto-match methods; its columns are call_count, country_code,
     * phone_number, nation_cdoe, original_number and insert_time, spelled out as literals in each
     * query.
     */
    public static final String AUTOMATCHPHONENUM = "automatchphonenum";



    /**
     *
     * 联系人表
     *
     */
    public static final String CONTACT_RECEIVER_PHONE_NUMBER_TABLE_NAME = "contact_receiver_phone_num";
    /**
     * The favourites methods use this constant for queries, but insertRecieverContact and
     * deleteReciever spell the table name contact_reciever in raw SQL, so renaming the constant
     * alone would not move those statements.
     */
    public static final String CONTACT_RECEIVER = "contact_reciever";
    public static final String CONTACT_NAME_WITH_NUMBER_COMBINATION_TABLE_NAME = "contact_fullLetters_combination";
    /**
     * Joined by its literal name in getCallLogs, getContactDetails and getConversations, where
     * country_code, phone_number, original_number, phone_type and phone_label drive the number
     * matching.
     */
    public static final String CONTACT_PHONE_NUMBER_TABLE_NAME = "contact_phone_num";
    public static final String DID_TABLE_NAME = "did";

    /**
     * 短信表
     */
    public static final String SMS_TABLE_NAME = "sms_info_table";
    /**
     * _id is the row key assigned on insert and is what ordering, paging and deleteSingleSMSInfo
     * use; ID below is the message identifier used to skip duplicates in batchInsertSMSInfo and to
     * look rows up in selectBySMSId.
     */
    public static final String SMS_ID = "_id";
    public static final String SMS_SMSID = "ID";
    public static final String SMS_COUNTRYCODE = "countryCode";
    public static final String SMS_PHONENUMBER = "phoneNumber";
    public static final String SMS_INPUTTYPE = "inputType";
    public static final String SMS_TIME = "time";
    public static final String SMS_CONTENT = "content";
    public static final String SMS_STATUS = "status";
    /**
     * A messageType of "voicemail" marks voicemail rows; conversation, unread and per-number
     * queries compare against that literal to include or exclude them.
     */
    public static final String SMS_MESSAGETYPE = "messageType";
    public static final String SMS_PATH = "path";
    public static final String SMS_MEMO = "memo";

    /**
     * 通话记录列的下标
     */
    public static final int ID_COLUMN_INDEX = 0;
    public static final int CALLER_NAME_COLUMN_INDEX = 1;
    public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 2;
    public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 3;
    public static final int DURATION_COLUMN_INDEX = 4;
    public static final int DATE_COLUMN_INDEX = 5;
    public static final int NEW_COLUMN_INDEX = 6;
    public static final int NUMBER_COLUMN_INDEX = 7;
    public static final int TYPE_COLUMN_INDEX = 8;
    public static final int CALL_TYPE_COLUMN_INDEX = 9;
    public static final int PHONE_CALL_ID_INDEX = 10;
    public static final int CALLLOG_INFO_INDEX = 11;
    public static final int CONTACT_ID_INDEX = 12;
    public static final int DATA1_INDEX = 13;
    public static final int DATA2_INDEX = 14;
    public static final int SIPFILE_INDEX = 15;

    /**
     * 语音邮件列的下标
     */
    public static final int _ID_INDEX = 0;
    public static final int FILE_NAME_INDEX = 1;
    public static final int FROM_NUMBER_INDEX = 2;
    public static final int TIME_INDEX = 3;
    public static final int READ_INDEX = 4;
    public static final int LENGTH_INDEX = 5;

    /**
     * Log tag used by getCallLog when a query throws.
     */
    public static final String THIS_FILE = "SIP ACC_DB";
    /**
     * The order here must stay in step with the *_COLUMN_INDEX constants above; inserting a column
     * in the middle shifts every later index.
     */
    public static final String logs_projection[] = {
            "_id",
            "name",
            "numberlabel",
            "numbertype",
            "duration",
            "date",
            "new",
            "number",
            "type",
            "call_type",
            "phone_id",
            "info",
            "contact_id",
            "country_codes",
            "split_number",
            "sip_file"
    };

    /**
     * Keeps the context given on the first getInstance call; it is later used for the system call
     * log content resolver, string resources and DBUtil lookups.
     */
    private DBAdapter(Context context) {
        this.mContext = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return it unchanged and ignore
     * the context they pass.
     */
    public static DBAdapter getInstance(Context context) {
        if (dbAdapter == null) {
            dbAdapter = new DBAdapter(context);
        }
        return dbAdapter;
    }


    /**
     * Reuses the current handle while it is open and otherwise asks the helper for a writable one,
     * so calling open() again after close() reopens it. If that throws, the failure is logged and
     * the process ends with System.exit(0), so a caller never receives a failed open as a return
     * value.
     */
    public SQLiteDatabase open() {
        synchronized (getMDBLock) {
            if (db == null || !db.isOpen()) {
                try {
                    db = databaseHelper.getWritableDatabase();
                } catch (Exception e) {
                    DialerLog.d("database", "databse open 失败");
                    System.exit(0);
                }
            }
            return db;
        }
    }

    /**
     * Closes only a handle that is still open; db keeps the closed reference, which open() detects
     * through isOpen() and replaces.
     */
    public void close() {
        if (db != null && db.isOpen())
            db.close();

    }

    /**
     * The account id is concatenated into the WHERE clause; returns true when at least one row was
     * removed.
     */
    public boolean deleteAccount(SipProfile acc) {
        return db.delete(ACCOUNTS_TABLE_NAME, "id"
                + "=" + acc.id, null) > 0;
    }

    //注：会将所有的区号，手机号数据清空
    public void clearTables(){
        db.delete(DICT_PHONE_NUM_PREFIX,null,null);
        db.delete(DICT_DID_COUNTRY_CODE,null,null);
    }

    /**
     * Writes every value the profile produces over the row with the same id; returns false when no
     * row has that id.
     */
    public boolean updateAccount(SipProfile acc) {
        return db.update(ACCOUNTS_TABLE_NAME,
                acc.getDbContentValues(),
                "id" + "=" + acc.id,
                null) > 0;
    }

    /**
     * Changes only the priority column, which getListAccounts orders by in descending order.
     */
    public boolean updateAccountPriority(long accountId, int priority) {
        ContentValues updated = new ContentValues();
        updated.put("priority", priority);
        return db.update(ACCOUNTS_TABLE_NAME,
                updated,
                "id" + "=" + accountId,
                null) > 0;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertAccount(SipProfile acc) {
        return db.insert(ACCOUNTS_TABLE_NAME, null, acc.getDbContentValues());
    }



    /**
     * Same as getListAccounts(false), so inactive accounts are included.
     */
    public List<SipProfile> getListAccounts() {
        return getListAccounts(false);
    }

    /**
     * Return the list of accounts
     */
    public List<SipProfile> getListAccounts(boolean activeOnly) {
        ArrayList<SipProfile> accountsList = new ArrayList<SipProfile>();

        String selection = null;
        String[] selectionArgs = null;
        if (activeOnly) {
            selection = "active=?";
            selectionArgs = new String[]{"1"};
        }
        try {
            Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection,
                    selection, selectionArgs, null, null, "priority" + " DESC");

            int numRows = c.getCount();
            c.moveToFirst();

            for (int i = 0; i < numRows; ++i) {
                SipProfile acc = new SipProfile();
                acc.createFromDb(c);
                accountsList.add(acc);
                c.moveToNext();
            }
            c.close();
        } catch (SQLException e) {
            DialerLog.e("Exception on query", e.toString());
        }

        return accountsList;
    }

    /**
     * 加载联系人
     */
    public ArrayList<RecieverContact> getRecieverContact() {
        ArrayList<RecieverContact> list = new ArrayList<>();
        Cursor cursor = db.query(CONTACT_RECEIVER, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            RecieverContact recieverContact = new RecieverContact();
            recieverContact.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            recieverContact.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
            recieverContact.setPhoneId(cursor.getString(cursor.getColumnIndex("phoneId")));
            recieverContact.setCountString(cursor.getString(cursor.getColumnIndex("count")));
            recieverContact.setRawContactId(cursor.getString(cursor.getColumnIndex("rawContactId")));
            recieverContact.setName(cursor.getString(cursor.getColumnIndex("name")));
            recieverContact.setTelnum(cursor.getString(cursor.getColumnIndex("telnum")).split("\\["));
            recieverContact.setPyname(cursor.getString(cursor.getColumnIndex("pyname")));
            recieverContact.setPynameSign(cursor.getString(cursor.getColumnIndex("pynameSign")));
            recieverContact.setGroup(cursor.getString(cursor.getColumnIndex("groups")));
            recieverContact.setSortKey(cursor.getString(cursor.getColumnIndex("sortKey")));
            recieverContact.setFormattedNumber(cursor.getString(cursor.getColumnIndex("formattedNumber")));
            recieverContact.setNameGroup(cursor.getString(cursor.getColumnIndex("nameGroup")).split("\\["));
            recieverContact.setSelectType(cursor.getInt(cursor.getColumnIndex("selectType")));
            recieverContact.setCallCount(cursor.getInt(cursor.getColumnIndex("callCount")));
            recieverContact.setFirstPos(cursor.getString(cursor.getColumnIndex("firstPos")).split("\\["));
            recieverContact.setSelectFirstPos(cursor.getString(cursor.getColumnIndex("selectFirstPos")).split("\\["));
            recieverContact.setNumberLabels(cursor.getString(cursor.getColumnIndex("numberLabels")).split("\\["));
            recieverContact.setNumberTypes(cursor.getString(cursor.getColumnIndex("numberTypes")).split("\\["));
            recieverContact.setPhoneAccountName(cursor.getString(cursor.getColumnIndex("phoneAccountName")));
            list.add(recieverContact);
        }
        cursor.close();
        return list;
    }

    /**
     * 判断当前contactId是否被收藏
     */
    public boolean checkFavorited(String contactId) {
        Cursor cursor = db.query(CONTACT_RECEIVER, null, "contactId = ?", new String[]{contactId}, null, null, null);
        boolean result = !(cursor == null || cursor.getCount() == 0);
        cursor.close();
        return result;
    }


    /**
     * 存储联系人
     */
    public void insertRecieverContact(PhoneContactReceiver contact) {


        Cursor cursor = db.query(CONTACT_RECEIVER, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
            if (contactId.equals(contact.getContactId())) {
                cursor.close();
                return;
            }
        }
        cursor.close();

        String origNum = "";
        for (int i = 0; i < contact.getOriginalNumber().size(); i++) {
            origNum += "[" + contact.getOriginalNumber().get(i);
        }
        if (origNum.length() > 1) {
            origNum = origNum.substring("[".length());
        } else {
            origNum = "";
        }
        String phoneLabel = "";
        for (int i = 0; i < contact.getPhoneLabel().size(); i++) {
            phoneLabel += "[" + contact.getPhoneLabel().get(i);
        }
        if (phoneLabel.length() > 1) {
            phoneLabel = phoneLabel.substring("[".length());
        } else {
            phoneLabel = "";
        }
        String phoneType = "";
        for (int i = 0; i < contact.getPhoneType().size(); i++) {
            phoneType += "[" + contact.getPhoneType().get(i);
        }
        if (phoneType.length() > 1) {
            phoneType = phoneType.substring("[".length());
        } else {
            phoneType = "";
        }


        // Values are bound positionally in the order of the column list; nameGroup, firstPos and
        // selectFirstPos are always written as empty strings.
        db.execSQL("insert into contact_reciever(contactId, phoneId,count" +
                        ",rawContactId, name, telnum, pyname, pynameSign, groups, sortKey, formattedNumber," +
                        " nameGroup, selectType, callCount,  firstPos, selectFirstPos, numberLabels, numberTypes, phoneAccountName) values " +
                        "( ?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{contact.getContactId(), contact.getPhoneId(), contact.getCountString(), contact.getRawContactId(), contact.getName(),
                        origNum, contact.getPyname(), contact.getPynameSign(), contact.getGroup(),
                        contact.getSortKey(), contact.getFormattedNumber(), "", contact.getSelectType(), contact.getCallCount(), "", "",
                        phoneLabel, phoneType, contact.getPhoneAccountName()
                });
    }


    /**
     * Removes every favourite row carrying this contactId.
     */
    public void deleteReciever(String contactId) {
        db.execSQL("delete from contact_reciever where contactId = ?", new String[]{contactId});
    }


    /**
     * A negative id yields a fresh empty profile, while a missing row or an SQLException yields
     * null, so callers must handle both shapes.
     */
    public SipProfile getAccount(long accountId) {


        if (accountId < 0) {
            return new SipProfile();
        }

        try {
            Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection,
                    "id" + "=" + accountId, null, null, null, null);
            SipProfile account = null;
            if (c.getCount() > 0) {
                c.moveToFirst();
                account = new SipProfile();
                account.createFromDb(c);
                c.close();
                return account;
            } else {
                c.close();
            }

        } catch (SQLException e) {
            DialerLog.e("Exception on query", e.toString());
        }
        return null;
    }

    /**
     * Reads only the id column for the first account with this wizard, so the profile is filled
     * from a cursor holding that one column. When none exists, or the query throws, a new profile
     * with only its wizard field set is returned; a null wizard returns a plain empty profile.
     */
    public SipProfile getAccountIdForWizard(String wizardType) {


        if (wizardType == null) {
            return new SipProfile();
        }
        String[] projection = {"id"};
        try {
            Cursor c = db.query(ACCOUNTS_TABLE_NAME, projection,
                    "wizard" + "=?", new String[]{wizardType}, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                SipProfile account = new SipProfile();
                account.createFromDb(c);
                c.close();
                return account;
            } else {
                c.close();
            }

        } catch (SQLException e) {
            DialerLog.e("Exception on query", e.toString());
        }

        SipProfile account = new SipProfile();
        account.wizard = wizardType;
        return account;
    }

    /**
     * Same lookup as getAccountIdForWizard but with the full projection, so a found profile
     * carries all stored fields; the fallbacks for null wizard, no row and SQLException are the
     * same.
     */
    public SipProfile getAccountForWizard(String wizardType) {


        if (wizardType == null) {
            return new SipProfile();
        }
        try {
            Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection,
                    "wizard" + "=?", new String[]{wizardType}, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                SipProfile account = new SipProfile();
                account.createFromDb(c);
                c.close();
                return account;
            } else {
                c.close();
            }

        } catch (SQLException e) {
            DialerLog.e("Exception on query", e.toString());
        }
        SipProfile account = new SipProfile();
        account.wizard = wizardType;
        return account;
    }


    /*
     * Queries the database, extracting account configuration and stores it in
     * a contentValues hash
     */
    public ContentValues getAccountValues(long accountId) {


        if (accountId < 0) {
            return null;
        }

        ContentValues accountValues = null;
        try {
            Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection,
                    "id" + "=" + accountId, null, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                accountValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, accountValues);
                c.close();
                return accountValues;
            } else {
                c.close();
            }
        } catch (SQLException e) {
            DialerLog.e("Exception on query", e.toString());
        }
        return null;
    }

    /**
     * Returns true when a row with this id was updated.
     */
    public boolean setAccountWizard(int accountId, String wizard) {
        ContentValues cv = new ContentValues();
        cv.put("wizard", wizard);
        return db.update(ACCOUNTS_TABLE_NAME, cv, "id" + "=" + accountId, null) > 0;
    }

    /**
     * Uses the default of getNbrOfAccount(false), so only active accounts are counted.
     */
    public int getNbrOfAccount() {
        return getNbrOfAccount(false);
    }

    // 不包含未激活账号时只统计 active=1 的账号
    public int getNbrOfAccount(boolean includeInactive) {
        String selection = null;
        String[] selectionArgs = null;
        if (!includeInactive) {
            selection = "active=?";
            selectionArgs = new String[]{"1"};
        }

        int nbrOfAccounts = 0;
        Cursor c = db.query(ACCOUNTS_TABLE_NAME,
                new String[] { "id" },
                selection, selectionArgs, null, null, null);

        nbrOfAccounts = c.getCount();
        c.close();

        return nbrOfAccounts;
    }

    /**
     * Clears outgoing_filters before accounts, so no filter row is left pointing at a deleted
     * account.
     */
    public void removeAllAccounts() {
        db.delete("outgoing_filters", null, null);
        db.delete(ACCOUNTS_TABLE_NAME, null, null);
    }

    /** ---------------------  call logs table management --------------------- */

    public static final int CALLLOG_DELETED = 1;
    public static final int CALLLOG_NO_DELETED = 0;

    /**
     * Each insert is followed by a trim of the table to its newest 100 rows, so the returned id
     * can name a row the trim already removed when the inserted date is older than those 100.
     */
    public long insertCallLog(ContentValues args) {
        long insertId = db.insert(
                CALLLOGS_TABLE_NAME, null, args);
        removeCallLogExpiredEntries();
        return insertId;
    }

    /**
     * Copies up to 80 rows of the system call log, in its default sort order, into calllogs; the
     * getString and getInt positions refer to BaseUtil.CALL_LOG_PROJECTION. Each row is tagged
     * call_type "3", the value deletePhoneCallLogs removes, and marked not deleted. Every copy
     * goes through insertCallLog, so the table is trimmed to 100 rows after each insert.
     */
    public void insertSystemCallLogs() {
        Cursor systemCursor = mContext.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, BaseUtil.CALL_LOG_PROJECTION,
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        // A null cursor from the content resolver ends the import with nothing written.
        if (null == systemCursor) {
            return;
        }
        systemCursor.moveToFirst();
        int inserted = 0;
        // An empty cursor is already after last once moveToFirst runs, so the loop body never
        // executes; the counter caps the import at 80 rows.
        while (systemCursor.isAfterLast() == false && inserted < 80) {
            inserted++;
            ContentValues cv = new ContentValues();
            String number = systemCursor.getString(6);
            // A number shorter than 3 characters, or null, is stored as its own name in place of
            // the system cached name.
            if (null != number && number.length() >= 3) {
                cv.put("name", systemCursor.getString(0));
                cv.put("number", number);
            } else {
                cv.put("name", number);
                cv.put("number", number);
            }
            cv.put("numberlabel", systemCursor.getString(1));
            cv.put("numbertype", systemCursor.getInt(2));
            cv.put("date", systemCursor.getLong(4));
            cv.put("duration", systemCursor.getInt(
                    3));
            cv.put("type", systemCursor.getInt(
                    7));
            cv.put("call_type", "3");
            cv.put("phone_id", systemCursor.getInt(
                    8));
            cv.put("is_delete", CALLLOG_NO_DELETED);

            insertCallLog(cv);
            systemCursor.moveToNext();
        }
        systemCursor.close();
    }

    /**
     * Counts every row, including those hidden through is_delete.
     */
    public int getNbrOfCallLogs() {
        String countQuery = "SELECT COUNT(" + "_id" + ") FROM "
                + CALLLOGS_TABLE_NAME + ";";
        Cursor cnt = db.rawQuery(countQuery, null);
        int count = 0;
        if (cnt.getCount() > 0) {
            cnt.moveToFirst();
            count = cnt.getInt(0);
        }
        cnt.close();

        return count;
    }




	/**
	 * Returns only rows not marked deleted, sorted by the platform's default call log order; the
	 * caller owns and must close the cursor.
	 */
	public Cursor getAllCallLogs() {
        return db.query(CALLLOGS_TABLE_NAME, logs_projection, "is_delete" +"=?",new String[]{String.valueOf(CALLLOG_NO_DELETED)},null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
    }


    //获取通话记录
    public ArrayList<CallLogBean> getCallLogs(String[] typeLabels) {

        String SQL = " select z.name,z.contact_id,y.original_number,y.phone_label,y.phone_type, x._id ,x.country_codes,x.split_number,x.date,x.type,x.duration,x.call_type,x.number " +
                " from calllogs x " +
                " left join " +
                " (" +
                " SELECT a._id ,a.country_codes, a.split_number ,a.original_number ,min( " +
                " CASE WHEN (b.original_number is not null) THEN case when b.country_code is not null then -1 else abs(length(b.original_number) - length(a.split_number)) end ELSE 0 END " +
                " ) AS minlength " +
                " FROM calllogs as a " +
                " LEFT join contact_phone_num b " +
                " on ((b.country_code is null and b.original_number like '%' || a.split_number and abs(length(b.original_number) - length(a.split_number)) < 6) " +
                " or (b.country_code is null and a.split_number like '%' || b.original_number and abs(length(a.split_number) - length(b.original_number)) < 6) " +
                " or (b.country_code is not null and b.country_code = a.country_codes and b.phone_number = a.split_number) " +
                " or ((b.country_code is not null and b.original_number = a.split_number) || (b.country_code is not null and b.original_number = a.original_number)) )" +
                " GROUP BY a._id) " +
                " j on x._id=j._id " +
                " left join contact_phone_num " +
                " y " +
                " on " +
                " ((y.country_code is null and y.original_number like '%' || x.split_number and abs(length(y.original_number) - length(x.split_number) )= j.minlength) " +
                " or (y.country_code is null and x.split_number like '%' || y.original_number and abs(length(x.split_number) - length(y.original_number)) = j.minlength) " +
                " or (y.country_code is not null and y.country_code = j.country_codes and y.phone_number = j.split_number) " +
                " or ((y.country_code is not null and y.original_number = j.split_number) || (y.country_code is not null and y.original_number = j.original_number))) " +
                " left join  contact_information z " +
                " on y.contact_id = z.contact_id " +
                " ";
        Cursor cursor = db.rawQuery(SQL, null);
        ArrayList<CallLogBean> callLogBeen = new ArrayList<>();
        String cachedName;
        String callLogId;
        String number;
        String countryCode;
        String callLogsDate;
        String splitNumber;
        String callLogsType;
        String callType;
        String id;
        String original_number;
        String phoneType;
        String duration;
        while (cursor.moveToNext()) {
            CallLogBean callLog = new CallLogBean();
            callLogId = cursor.getString(cursor.getColumnIndex("contact_id"));
            number = cursor.getString(cursor.getColumnIndex("number"));
            cachedName = cursor.getString(cursor.getColumnIndex("name"));
            countryCode = cursor.getString(cursor.getColumnIndex("country_codes"));
            splitNumber = cursor.getString(cursor.getColumnIndex("split_number"));
            callLogsDate = cursor.getString(cursor.getColumnIndex("date"));
            callLogsType = cursor.getString(cursor.getColumnIndex("type"));
            callType = cursor.getString(cursor.getColumnIndex("call_type"));
            id = cursor.getString(cursor.getColumnIndex("_id"));
            original_number = cursor.getString(cursor.getColumnIndex("original_number"));
            phoneType = cursor.getString(cursor.getColumnIndex("phone_type"));
            duration = cursor.getString(cursor.getColumnIndex("duration"));
            String callLogCachedNumberLabel = "";


            // No contact matched, so the row shows its raw number and phone id "-1"; a SIP number
            // is then looked up through DBUtil to find a display name.
            if (cachedName == null || cachedName.equals("")) {
                //没找到对应联系人，先显示号码
                callLog.setCallLogCallsCachedName(number);
                callLog.setPhoneID( "-1");
                callLog.setCallLogCallsNumber(number);
                if (callLog.getPhoneID().equals("-1")) {
                    if (Util.isSipNumber(callLog.getCallLogCallsNumber())) {
                        // When sipinfo exists, the contact name found for its phone number wins,
                        // then the memo, then the phone number itself. For example, memo "Office"
                        // with no matching contact shows "Office". A number with no sipinfo gets
                        // the unknown-name and unknown-label strings.
                        Sipinfo sipinfo = DBUtil.querySingle(mContext, callLog.getCallLogCallsNumber());
                        if (sipinfo != null) {
                            String phonenum = sipinfo.getPhonenum();
                            String contactName = DBUtil.queryNameByPhoneNumber(mContext, phonenum);
                            //有备注时显示备注
                            if (!TextUtils.isEmpty(sipinfo.getMemo())) {
                                phonenum = sipinfo.getMemo();
                            }
                            if (contactName != null) {
                                callLog.setCallLogCallsCachedName(contactName);
                            } else {
                                callLog.setCallLogCallsCachedName(phonenum);
                            }
                            callLog.setCallLogCallsCachedNumberLabel(mContext.getResources()
                                    .getString(R.string.keyborad_free_type));
                        } else {
                            callLog.setCallLogCallsCachedName(mContext.getResources()
                                    .getString(R.string.keyboard_free_unkown_name));
                            callLog.setCallLogCallsCachedNumberLabel(mContext.getResources()
                                    .getString(R.string.keyboard_free_unkown_label));
                        }
                    } else {
                        callLog.setCallLogCallsCachedName(callLog.getCallLogCallsNumber());
                        callLog.setCallLogCallsCachedNumberLabel(callLog.getCallLogCallsNumber());
                    }
                }

            } else {
                //如果找到对应联系人，则name保存为联系人姓名，phone_id保存为id
                if (splitNumber.length() >= 3) {
                    if (original_number != null) {
                        //根据返回的号码类型数字转成对应的 phone_label
                        if (Integer.parseInt(phoneType) > 0) {
                            callLogCachedNumberLabel =  typeLabels[Integer.parseInt(phoneType)];
                            if (callLogCachedNumberLabel == null){
                                callLogCachedNumberLabel = cursor.getString(cursor.getColumnIndex("phone_label"));
                            }
                        } else {
                            callLogCachedNumberLabel = cursor.getString(cursor.getColumnIndex("phone_label"));
                        }

                    } else {
                        callLogCachedNumberLabel = cursor.getString(cursor.getColumnIndex("phone_label"));
                    }
                }
                callLog.setCallLogCallsCachedNumberLabel(callLogCachedNumberLabel);
                callLog.setPhoneID(callLogId);
                callLog.setCallLogCallsCachedName(cachedName);
                // A matched row shows the contact's stored original number rather than the number
                // in the call log.
                callLog.setCallLogCallsNumber(original_number);
                callLog.setOriginalNumber(original_number);
            }
            // date, call_type and _id are parsed as numbers with no null check; type is parsed
            // only when present, and a null duration becomes 0.
            callLog.setCallLogCallsDate(Long.parseLong(callLogsDate));
            if (callLogsType!=null){
                callLog.setCallLogCallsType(Integer.parseInt(callLogsType));
            }
            callLog.setCallType(Integer.parseInt(callType));
            callLog.setCallLogCallsID(Integer.parseInt(id));
            callLog.setSplitNumber(splitNumber);
            callLog.setCountryCode(countryCode);
            if(duration==null){
                callLog.setCallLogCallsDuration(0);
            }else {
                callLog.setCallLogCallsDuration(Integer.parseInt(duration));
            }

            callLogBeen.add(callLog);
        }

        cursor.close();

        // The sort order comes from CallLogBean's compareTo; an empty or null result from
        // Util.distinct is turned into a new empty list.
        Collections.sort(callLogBeen);
        ArrayList<CallLogBean> removeDuplicates = Util.distinct(callLogBeen);
        if (removeDuplicates != null && removeDuplicates.size() > 0) {
            return removeDuplicates;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 根据电话号码和区号查找联系人信息
     */
    public Contact getContactDetails(String countryCode, String phoneNumber) {
        Contact contact = new Contact();
        String contactName = null;
        String contactId = null;
        Cursor cursor;
        DialerLog.d("---DBAdapter---phoneNumber:", phoneNumber);
        if (null == countryCode || "".equals(countryCode)) {
            DialerLog.d("---DBAdapter---sql:", "SELECT case when ( b.country_code is not null and b.country_code = ? and b.phone_number = ? ) then -1 else  abs(length(b.original_number) - length(?)) end  as minlength , a.name , a.contact_id , b.phone_type , b.original_number FROM  contact_phone_num b join contact_information a on a.contact_id = b.contact_id  where ( b.original_number like '%' || ? and abs(length(b.original_number) - length(?)) < 6)  or (  ? like '%' || b.original_number and abs(length(?) - length(b.original_number)) < 6)  ORDER BY minlength LIMIT 0,1 ");
            cursor = db.rawQuery("SELECT case when ( b.country_code is not null and b.country_code = ? and b.phone_number = ? ) then -1 else  abs(length(b.original_number) - length(?)) end  as minlength , a.name , a.contact_id , b.phone_type , b.original_number FROM  contact_phone_num b join contact_information a on a.contact_id = b.contact_id  where ( b.original_number like '%' || ? and abs(length(b.original_number) - length(?)) < 6)  or (  ? like '%' || b.original_number and abs(length(?) - length(b.original_number)) < 6)  ORDER BY minlength LIMIT 0,1 ",
                    new String[]{"", phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber});
        } else {

            DialerLog.d("---DBAdapter---", "SELECT case when ( b.country_code is not null and b.country_code = ? and b.phone_number = ? ) then -1 else  abs(length(b.original_number) - length(?)) end  as minlength , a.name , a.contact_id , b.phone_type , b.original_number FROM  contact_phone_num b join contact_information a on a.contact_id = b.contact_id  where (( b.country_code is null and b.original_number like '%' || ? and abs(length(b.original_number) - length(?)) < 6)  or ( b.country_code is null and ? like '%' || b.original_number and abs(length(?) - length(b.original_number)) < 6)  or (b.country_code is not null and b.country_code = ? and b.phone_number = ?) )  ORDER BY minlength LIMIT 0,1 ");
            // With a country code, suffix matching is limited to entries that have no
            // country_code, and entries that have one must match both country code and phone
            // number exactly; the nine arguments fill the placeholders in order.
            cursor = db.rawQuery("SELECT case when ( b.country_code is not null and b.country_code = ? and b.phone_number = ? ) then -1 else  abs(length(b.original_number) - length(?)) end  as minlength , a.name , a.contact_id , b.phone_type , b.original_number FROM  contact_phone_num b join contact_information a on a.contact_id = b.contact_id  where (( b.country_code is null and b.original_number like '%' || ? and abs(length(b.original_number) - length(?)) < 6)  or ( b.country_code is null and ? like '%' || b.original_number and abs(length(?) - length(b.original_number)) < 6)  or (b.country_code is not null and b.country_code = ? and b.phone_number = ?) )  ORDER BY minlength LIMIT 0,1 ",
                    new String[]{countryCode, phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber, countryCode, phoneNumber});

        }
        // With LIMIT 1 the loop runs at most once; contact_id is read as an int and turned back
        // into a string.
        while (cursor.moveToNext()) {
            contactName = cursor.getString(cursor.getColumnIndex("name"));
            contactId = String.valueOf(cursor.getInt(cursor.getColumnIndex("contact_id")));
        }
        cursor.close();
        if (null != contactName && null != contactId) {
            contact.setName(contactName);
            contact.setContactId(contactId);
            return contact;
        }
        return null;
    }


    /**
     * Returns rows with call_type 1 or 4, including those marked deleted, in default call log
     * order; the caller closes the cursor.
     */
    public Cursor getAllVoipCallLogs() {
        return db.query(CALLLOGS_TABLE_NAME,
                logs_projection,
                "call_type" + " in(?,?)",
                new String[]{String.valueOf(1), String.valueOf(4)},
                null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER
        );
    }

    /**
     * Returns null for a negative id or an SQLException, and otherwise a cursor that may be empty;
     * the caller must close it.
     */
    public Cursor getCallLog(int id) {
        if (id < 0) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.query(CALLLOGS_TABLE_NAME, logs_projection,
                    "_id" + "= ?",
                    new String[]{String.valueOf(id)}, null, null, null);
        } catch (SQLException e) {
            DialerLog.e(THIS_FILE, "Exception on query", e);
        }
        return c;
    }

    /**
     * Removes the row permanently, unlike deleteSignCallLog, which only sets is_delete.
     */
    public boolean deleteOneCallLog(int id) {
        return db.delete(CALLLOGS_TABLE_NAME,
                "_id" + "= ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * 删除通过手机拨打和接听的通话记录
     */
    public boolean deletePhoneCallLogs() {
        return db.delete(CALLLOGS_TABLE_NAME,
                "call_type" + "=?", new String[]{String.valueOf(3)}) > 0;
    }

    /**
     * Removes all rows, including hidden ones; returns false if the table was already empty.
     */
    public boolean deleteAllCallLogs() {
        return db.delete(CALLLOGS_TABLE_NAME, null, null) > 0;
    }


    /**
     * The argument is matched against _id, so callers must pass the row id and not a list
     * position; the row stays in the table and is only left out by getAllCallLogs.
     */
    public void deleteSignCallLog(int position) {
        ContentValues values = new ContentValues();
        values.put("is_delete", CALLLOG_DELETED);
        db.update(CALLLOGS_TABLE_NAME,
                values,
                "_id" + "= ?", new String[]{String.valueOf(position)});
    }

    // 只保留最新的 100 条通话记录
    private void removeCallLogExpiredEntries() {
        db.delete(
                CALLLOGS_TABLE_NAME,
                CallLog.Calls._ID + " IN (SELECT " + CallLog.Calls._ID + " FROM "
                        + CALLLOGS_TABLE_NAME + " ORDER BY "
                        + CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT -1 OFFSET "
                        + 100
                        + ")", null
        );
    }

    /**
     * Renames every call log whose number column equals the first argument; the first argument is
     * compared with number, not with name.
     */
    public void upDateCallLog(String oldNameStr, String newNameStr) {
        ContentValues values = new ContentValues();
        values.put("name", newNameStr);
        db.update(CALLLOGS_TABLE_NAME,
                values,
                "number" + " = ?",
                new String[]{oldNameStr});
    }


    /**
     * Groups by number and maps each number to its row count, hidden rows included; a repeated
     * null number ends up under a single null key.
     */
    public Map<String, Integer> getNumberCallLogCount() {
        Map<String, Integer> map = new HashMap<>();
        Cursor cursor = db.query(CALLLOGS_TABLE_NAME, new String[]{"number", "count(*)"}, null, null, "number", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                int count = cursor.getInt(1);
                map.put(number, count);
            }
        }
        cursor.close();
        return map;
    }


    /**
     * Walks every visible call log and writes the name, label, type and contact id of the first
     * contact in ContactStore whose number matches. The contacts come from ContactStore, and the
     * list passed in is not read.
     */
    public void updateCallLogs(ArrayList<Contact> contactList) {
        Cursor cursor = getAllCallLogs();
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ContentValues cv = new ContentValues();
            //数据库中存储的号码
            String number = cursor.getString(7);
            String[] telnum;
            String newTelnum;
            String newNumber;

            for (Contact contact : ContactStore.getInstance().contacts) {
                int index = -1;
                int tempIndex = -1;
                telnum = contact.getTelnum();
                newNumber = number;
                // Contact numbers lose spaces, dashes and parentheses, and the log number loses
                // spaces; an exact match, raw or cleaned, wins at once. Otherwise, when one side
                // starts with "+", its first three characters are dropped and containment is
                // tested: "+86 138-0013-8000" becomes "+8613800138000", then "13800138000", which
                // matches a log number "13800138000".
                for (int i = 0; i < telnum.length; i++) {
                    newTelnum = telnum[i];
                    newTelnum = newTelnum.replace(" ", "");
                    newTelnum = newTelnum.replace("-", "");
                    newTelnum = newTelnum.replace("(", "");
                    newTelnum = newTelnum.replace(")", "");
                    newNumber = newNumber.replace(" ", "");
                    if (newTelnum.equals(newNumber) || telnum[i].equals(newNumber)) {
                        index = i;
                        break;
                    }
                    if (newTelnum.startsWith("+")) {
                        if (newNumber.contains(newTelnum.substring(3))) {
                            tempIndex = i;
                        }
                    } else {
                        if (newNumber.startsWith("+")) {
                            if (newTelnum.contains(newNumber.substring(3))) {
                                tempIndex = i;
                            }
                        }
                    }
                }

                // An exact match is preferred; failing that, the last loose match seen for this
                // contact is used. Either way the break stops checking further contacts, so the
                // earliest matching contact in the store wins.
                if (index != -1) {
                    cv.put("name", contact.getName());
                    cv.put("numberlabel", contact.getNumberLabels()[index]);
                    cv.put("numbertype", Integer.valueOf(contact.getNumberTypes()[index]));
                    cv.put("contact_id", contact.getContactId());
                    db.update(CALLLOGS_TABLE_NAME,
                            cv,
                            "_id" + "=?",
                            new String[]{String.valueOf(cursor.getInt(0))}
                    );
                    break;
                } else {
                    if (tempIndex != -1) {
                        cv.put("name", contact.getName());
                        cv.put("numberlabel", contact.getNumberLabels()[tempIndex]);
                        cv.put("numbertype", Integer.valueOf(contact.getNumberTypes()[tempIndex]));
                        cv.put("contact_id", contact.getContactId());
                        db.update(CALLLOGS_TABLE_NAME,
                                cv,
                                "_id" + "=?",
                                new String[]{String.valueOf(cursor.getInt(0))}
                        );
                        break;
                    }
                }
                number = newNumber;
            }
        }
        cursor.close();
    }


    /**
     * Returns the new filter row id, or -1 if the insert fails.
     */
    public long insertFilter(Filter cr) {
        return db.insert("outgoing_filters", null, cr.getDbContentValues());
    }

    /**
     * Counts outgoing_filters rows whose account column equals the given id.
     */
    public int getCountFiltersForAccount(int accountId) {
        String accountIdStr = Integer.toString(accountId);
        String countQuery = "SELECT COUNT(" + "account" + ")"
                + " FROM " + "outgoing_filters" +
                " WHERE " + "account" + "=?;";
        Cursor cnt = db.rawQuery(countQuery, new String[]{accountIdStr});
        int count = 0;
        if (cnt.getCount() > 0) {
            cnt.moveToFirst();
            count = cnt.getInt(0);
        }
        cnt.close();

        return count;
    }

    /**
     * Delegates by the filter's id; a null id would fail when unboxed.
     */
    public boolean deleteFilter(Filter filter) {
        return deleteFilter(filter.id.intValue());
    }


    /**
     * Returns true when a filter row with this _id was removed.
     */
    public boolean deleteFilter(int filterId) {
        return db.delete("outgoing_filters",
                "_id" + "=?",
                new String[]{Integer.toString(filterId)}) > 0;
    }



    /**
     * Replaces the stored columns of the filter with the same _id using the filter's own values.
     */
    public boolean updateFilter(Filter filter) {
        return db.update("outgoing_filters", filter.getDbContentValues(),
                "_id" + "=" + filter.id, null) > 0;
    }

    /**
     * Only the priority column changes.
     */
    public boolean updateFilterPriority(long filterId, int priority) {
        ContentValues updated = new ContentValues();
        updated.put("priority", priority);
        return db.update("outgoing_filters", updated,
                "_id" + "=" + filterId, null) > 0;
    }

    /**
     * Returns disablefunction from the first marketinfo row for this market name, or "" when no
     * row matches.
     */
    public String getDisableFunction(String market_name){
        Cursor cursor = db.rawQuery("select disablefunction from marketinfo where market_name = ?",
                new String[]{String.valueOf(market_name)});
        String msg ;
        if(cursor!=null && cursor.getCount()!= 0){
            cursor.moveToFirst();
            msg = cursor.getString(0);
            cursor.close();
            return msg;
        }else {
            cursor.close();
            return "";
        }
    }





    /**
     * Reads the separate voice_mail table, not the voicemail rows in the SMS table; read is stored
     * as 1 or 0 and turned into a boolean here.
     */
    public ArrayList<VoiceMail> getAllVoiceMail() {
        Cursor cursor = db.rawQuery("select _ID,FILE_NAME,FROM_NUMBER,TIME,READ,LENGTH from voice_mail", null);
        ArrayList<VoiceMail> voiceMails = null;
        if (null != cursor) {
            voiceMails = new ArrayList<VoiceMail>();
            while (cursor.moveToNext()) {
                VoiceMail voiceMail = new VoiceMail();
                voiceMail._id = cursor.getInt(0);
                voiceMail.file_name = cursor.getString(1);
                voiceMail.phoneNumber = cursor.getString(2);
                voiceMail.time = cursor.getLong(3);
                voiceMail.read = (cursor.getInt(4) == 1) ? true : false;
                voiceMail.length = cursor.getInt(5);
                voiceMails.add(voiceMail);
            }
            cursor.close();
        }
        return voiceMails;
    }


    /**
     * Every value is bound as a string, with read stored as "1" or "0" so getAllVoiceMail's
     * comparison with 1 still holds.
     */
    public void addVoiceMail(VoiceMail voiceMail){
        db.execSQL("insert into voice_mail(file_name,from_number,time,read,length) values(?,?,?,?,?)",
                new String[]{voiceMail.file_name,voiceMail.phoneNumber,voiceMail.time+"",
        (voiceMail.read ? 1 : 0)+"",voiceMail.length+""});
    }



    /**
     * Deletes by the row's _id.
     */
    public void delVoiceMailById(int id){
        db.execSQL("delete from voice_mail where _id=?", new String[]{id + ""});
    }


    /**
     * Sets read to 1 for the given _id; there is no method here that sets it back to 0.
     */
    public void updateReadVoiceMailById(int id){
        db.execSQL("update voice_mail set read=? where _id=?", new String[]{1 + "", id + ""});
    }

    /**
     * Exposes the raw handle, which is null before open() and may be closed after close().
     */
    public SQLiteDatabase getDB() {
        return db;
    }


    /**
     * Returns the entry with the latest insert_time among rows for this original number whose
     * call_count is above 1, so a number seen only once yields null.
     */
    public AutoMatchNumTableEntry getDirectCallEntryFromAutoMatchTable(String originalNum){
        String sql = "SELECT call_count, country_code, phone_number, nation_cdoe, original_number, insert_time FROM " +
                AUTOMATCHPHONENUM + " WHERE original_number = ? AND call_count > 1 order by insert_time desc";
        Cursor cursor = db.rawQuery(sql, new String[]{originalNum});
        if(cursor == null || cursor.getCount() == 0){
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        AutoMatchNumTableEntry entry = new AutoMatchNumTableEntry();
        entry.setCallCount(cursor.getInt(cursor.getColumnIndex("call_count")));
        entry.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
        entry.setNationCode(cursor.getString(cursor.getColumnIndex("nation_cdoe")));
        entry.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
        entry.setOriginalNum(cursor.getString(cursor.getColumnIndex("original_number")));
        entry.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));

        cursor.close();
        return entry;
    }



    /**
     * Same read as getDirectCallEntryFromAutoMatchTable but with no call_count limit, so any
     * stored entry for the original number can be returned.
     */
    public AutoMatchNumTableEntry getFuzzyMatchCountryCodeFromAutoMatchTable(String originalNum){
        String sql = "SELECT call_count, country_code, phone_number, nation_cdoe, original_number, insert_time FROM " +
                AUTOMATCHPHONENUM + " WHERE original_number = ? order by insert_time desc";
        Cursor cursor = db.rawQuery(sql, new String[]{originalNum});
        if(cursor == null || cursor.getCount() == 0){
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        AutoMatchNumTableEntry entry = new AutoMatchNumTableEntry();
        entry.setCallCount(cursor.getInt(cursor.getColumnIndex("call_count")));
        entry.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
        entry.setNationCode(cursor.getString(cursor.getColumnIndex("nation_cdoe")));
        entry.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
        entry.setOriginalNum(cursor.getString(cursor.getColumnIndex("original_number")));
        entry.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));

        cursor.close();
        return entry;
    }




    /**
     * Looks for a row with the same search number, country code and original number. A new row
     * starts with call_count 1 whatever searchCount is; an existing row adds searchCount, so a
     * count of 2 with searchCount 1 becomes 3, and its insert_time is set to the current
     * millisecond time.
     */
    public void insertOrUpdateAutoMatchTable(String phoneNumber, String phoneNumberFroSearch, String countryCode, String nationCode, int searchCount){
        String sql = "SELECT call_count, country_code, phone_number, nation_cdoe, original_number, insert_time FROM " +
                AUTOMATCHPHONENUM + " WHERE phone_number = ? AND country_code = ? AND original_number = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{phoneNumberFroSearch, countryCode, phoneNumber});
        if(cursor == null || cursor.getCount() == 0){
            sql = "INSERT INTO " + AUTOMATCHPHONENUM + " (" +
                    "call_count" + ", " +
                    "country_code" + ", " +
                    "phone_number" + ", " +
                    "nation_cdoe" + ", " +
                    "original_number" + ", " +
                    "insert_time" + ") VALUES (1, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new String[]{
                    countryCode, phoneNumberFroSearch, nationCode, phoneNumber,
                    String.valueOf(System.currentTimeMillis())
            });
        }else{
            cursor.moveToFirst();
            int count = cursor.getInt(cursor.getColumnIndex("call_count"));
            count += searchCount;
            db.execSQL("UPDATE " + AUTOMATCHPHONENUM + " SET " +
                    "call_count" + " = ?, " +
                    "insert_time" + " = ? WHERE " +
                    "phone_number" + " = ?", new String[]{
                    String.valueOf(count), String.valueOf(System.currentTimeMillis()), phoneNumberFroSearch
            });
        }
        cursor.close();
    }



    /**
     * Returns the number of rows removed.
     */
    public int clearAutoMatchTable(){
        return db.delete(AUTOMATCHPHONENUM, null, null);
    }



    /**
     * Binds the log's count, country code, number and nation code, then looks at each contact's
     * first number with spaces, dashes and parentheses removed. An exact match inserts with the
     * log's count; a suffix match with fewer than 4 extra characters inserts with count 1. For
     * example, "+15551234567" against "5551234567" is 2 characters longer, so it is a suffix
     * match. A log no contact matches is not inserted, and insert_time is always '1000'.
     */
    public void batchInsertAutoMatchPhoneNumber(PhoneCallLogArray callLogArray){
        String sql = "insert into " + AUTOMATCHPHONENUM + "(" +
                "call_count" + ", " +
                "country_code" + ", " +
                "phone_number" + ", " +
                "nation_cdoe" + ", " +
                "original_number" + ", " +
                "insert_time" + ") values (?, ?, ?, ?, ?, '1000')";

        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        db.beginTransaction();
        // Bindings stay on the statement between executions, and every inserted row sets all five
        // placeholders first, so no value carries over from a previous log.
        for(PhoneCallLog log : callLogArray.getData()){
            sqLiteStatement.bindLong(1, log.getCallCount());
            sqLiteStatement.bindString(2, log.getToCountryCode());
            sqLiteStatement.bindString(3, log.getToPhoneNumber());
            sqLiteStatement.bindString(4, log.getToNationCode());
            if(ContactStore.getInstance().contacts!= null && ContactStore.getInstance().contacts.size()>0){
                try{
                    for(Contact contact : ContactStore.getInstance().contacts){
                        String[] telnum = contact.getTelnum();
                        if(telnum.length > 0){
                            String str = telnum[0].replace(" ", "").replace("-", "").replace("(","").replace(")","");
                            String toPhoneNumber = log.getToPhoneNumber();
                            if(str.equals(toPhoneNumber)){
                                //完全匹配
                                sqLiteStatement.bindLong(1, log.getCallCount());
                                sqLiteStatement.bindString(5, telnum[0]);
                                sqLiteStatement.executeInsert();
                                break;
                            }else if(str.endsWith(toPhoneNumber) && (str.length() - toPhoneNumber.length()) < 4){
                                //后缀匹配
                                sqLiteStatement.bindLong(1, 1);
                                sqLiteStatement.bindString(5, telnum[0]);
                                sqLiteStatement.executeInsert();
                                break;
                            }else {
                                sqLiteStatement.bindString(5, "");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }




    /**
     * Builds a temporary phones table holding every cleaned number of every contact, inserts every
     * log with an empty original_number, and then fills original_number with two set-based UPDATEs
     * before dropping phones. Unlike the first batch method, every log row is inserted whether it
     * matches or not.
     */
    public void batchInsertAutoMatchPhoneNumber_V2(PhoneCallLogArray callLogArray){
        DialerLog.e("beginTime", ""+System.currentTimeMillis());
        String sql = "create table phones (id INTEGER PRIMARY KEY AUTOINCREMENT, phoneNumber Text)";
        db.execSQL(sql);
        //先把所有的联系人电话号码存到数据库
        String sql_2 = "insert into phones(phoneNumber) values (?)";
        SQLiteStatement sqLiteStatement = db.compileStatement(sql_2);
        db.beginTransaction();
        for (Contact contact : ContactStore.getInstance().contacts) {
            String[] telnum = contact.getTelnum();
            for (int i = 0; i < telnum.length; i++) {
                String num = telnum[i].replace(" ", "").replace("-", "").replace("(","").replace(")","");
                sqLiteStatement.bindString(1, num);
                sqLiteStatement.executeInsert();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        db.beginTransaction();
        String sql3 = "insert into " + AUTOMATCHPHONENUM + "(" +
                "call_count" + ", " +
                "country_code" + ", " +
                "phone_number" + ", " +
                "nation_cdoe" + ", " +
                "original_number" + ", " +
                "insert_time" + ") values (?, ?, ?, ?, ?, '1000')";
        SQLiteStatement sqLiteStatement2 = db.compileStatement(sql3);
        for (PhoneCallLog log : callLogArray.getData()){
            sqLiteStatement2.bindLong(1, log.getCallCount());
            sqLiteStatement2.bindString(2, log.getToCountryCode());
            sqLiteStatement2.bindString(3, log.getToPhoneNumber());
            sqLiteStatement2.bindString(4, log.getToNationCode());
            sqLiteStatement2.bindString(5, "");
            sqLiteStatement2.executeInsert();

        }
        db.setTransactionSuccessful();
        db.endTransaction();

        String sql4 = "update automatchphonenum set original_number = (select distinct b.phoneNumber from phones b where phone_number = b.phoneNumber)" +
                "where exists (select b.phoneNumber from phones b where phone_number = b.phoneNumber)";
        // Exact matches: original_number is set to the identical contact number.
        db.execSQL(sql4);
        // Suffix matches run after the exact pass and overwrite it where both apply. A contact
        // number ending in phone_number and 1 to 3 characters longer, such as "15551234567" for
        // "5551234567", sets original_number and resets call_count to 1.
        String sql5 = "update automatchphonenum set call_count = 1," +
                "original_number = (select distinct b.phoneNumber from phones b where b.phoneNumber like '%'||phone_number||'' and length(b.phoneNumber) - length(phone_number) <= 3 and length(b.phoneNumber) - length(phone_number) > 0)" +
                "where exists (select distinct b.phoneNumber from phones b where b.phoneNumber like '%'||phone_number||'' and length(b.phoneNumber) - length(phone_number) <= 3 and length(b.phoneNumber) - length(phone_number) > 0)";
        db.execSQL(sql5);
        String sql6 = "drop table IF EXISTS phones";
        db.execSQL(sql6);
        DialerLog.e("endTime", ""+System.currentTimeMillis());

    }


    /** ---------------------  sms table management --------------------- */


    public static Contact checkContactsName(String countryCode, String phoneNumber) {
        Contact contact = null;
        if (null != phoneNumber) {
                contact = dbAdapter.getContactDetails(countryCode, phoneNumber);
        }
        if (null != contact){
            return contact;
        }else {
            return null;
        }
    }


    /**
     * _id is not supplied, so the table assigns it; returns that row id or -1 on failure.
     */
    public long insertSingleSMSInfo(DBBeanSMSInfo info){
        ContentValues values = new ContentValues();
        values.put(SMS_SMSID, info.getSmsId());
        values.put(SMS_COUNTRYCODE, info.getCountryCode());
        values.put(SMS_PHONENUMBER, info.getPhoneNumber());
        values.put(SMS_INPUTTYPE, info.getInputType());
        values.put(SMS_TIME, info.getTime());
        values.put(SMS_CONTENT, info.getContent());
        values.put(SMS_STATUS, info.getStatus());
        values.put(SMS_MESSAGETYPE,info.getMessageType());
        values.put(SMS_PATH,info.getPath());
        values.put(SMS_MEMO,info.getMemo());
        long smsId =  db.insert(SMS_TABLE_NAME, null, values);
        return smsId;
    }

    /**
     * Inserts, in one transaction, only messages whose ID is not already stored, so repeating a
     * batch adds nothing new. A message whose binding throws, for example because bindString
     * rejects a null field, is logged and skipped while the rest continue; the cursor is closed
     * per message in finally.
     */
    public void batchInsertSMSInfo(ArrayList<DBBeanSMSInfo> infos){
        String sql = "INSERT INTO " + SMS_TABLE_NAME + " (" +
                SMS_SMSID + ", " +
                SMS_COUNTRYCODE + ", " +
                SMS_PHONENUMBER + ", " +
                SMS_INPUTTYPE + ", " +
                SMS_TIME + ", " +
                SMS_CONTENT + ", " +
                SMS_STATUS + ", " +
                SMS_MESSAGETYPE + ", " +
                SMS_PATH + ", " +
                SMS_MEMO + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        db.beginTransaction();
        Cursor cursor = null;
        for(DBBeanSMSInfo info : infos){
            try {
                cursor = db.rawQuery("select * from " + SMS_TABLE_NAME + " where " + SMS_SMSID + "=?", new String[]{info.getSmsId()});
                if(cursor != null && cursor.getCount() == 0){
                    sqLiteStatement.bindString(1, info.getSmsId());
                    sqLiteStatement.bindString(2, info.getCountryCode());
                    sqLiteStatement.bindString(3, info.getPhoneNumber());
                    sqLiteStatement.bindLong(4, info.getInputType());
                    sqLiteStatement.bindString(5, info.getTime());
                    sqLiteStatement.bindString(6, info.getContent());
                    sqLiteStatement.bindString(7, info.getStatus());
                    sqLiteStatement.bindString(8, info.getMessageType());
                    sqLiteStatement.bindString(9, info.getPath());
                    sqLiteStatement.bindString(10, info.getMemo());
                    sqLiteStatement.executeInsert();
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Deletes by the local _id, not by the message ID; returns the number of rows removed.
     */
    public int deleteSingleSMSInfo(int id){
        int delete = db.delete(SMS_TABLE_NAME, SMS_ID + "=?", new String[]{String.valueOf(id)});
        return delete;
    }

    //删除对话
    public int deleteConversation(DBBeanSMSInfo info){
        return db.delete(SMS_TABLE_NAME,
                DBAdapter.SMS_COUNTRYCODE +"=? and " +
                        DBAdapter.SMS_PHONENUMBER +" =? and " +
                        DBAdapter.SMS_MESSAGETYPE + " !=?",
                new String[]{String.valueOf(info.getCountryCode()),String.valueOf(info.getPhoneNumber()), "voicemail"});
    }
    //批量删除对话
    public void batchDeleteConversation(ArrayList<DBBeanSMSInfo> infos){
        for(DBBeanSMSInfo info : infos){
            deleteConversation(info);
        }
    }

    /**
     * Counts non-voicemail rows whose status equals the name of 未读; the column is read back under
     * the label "count(*)".
     */
    public int getUnreadSMSInfo(){
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM " + DBAdapter.SMS_TABLE_NAME + " WHERE " + DBAdapter.SMS_STATUS + " = ? and "+ DBAdapter.SMS_MESSAGETYPE +" !=?",
                    new String[]{smsStuts.未读.toString(),"voicemail"});
            if(cursor == null){
                return 0;
            }
            while (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return count;
    }


    /**
     * Same count as getUnreadSMSInfo but restricted to voicemail rows.
     */
    public int getUnreadVoiceMailInfo(){
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM " + DBAdapter.SMS_TABLE_NAME + " WHERE " + DBAdapter.SMS_STATUS + " = ? and "+ DBAdapter.SMS_MESSAGETYPE +" =?",
                    new String[]{smsStuts.未读.toString(),"voicemail"});
            if(cursor == null){
                return 0;
            }
            while (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return count;
    }

    //将该号码的未读短信标记为已读（语音邮件除外）
    public void updateReadStatusByPhone(String countrycode, String phoneNumber){
        // The status values are put into the SQL text from the enum names, while the country code,
        // the voicemail marker and the phone number are bound as arguments.
        String sql = "UPDATE " + DBAdapter.SMS_TABLE_NAME + " SET " + DBAdapter.SMS_STATUS + " = '" + DBAdapter.smsStuts.已读.toString() +
                "' WHERE "+DBAdapter.SMS_COUNTRYCODE+" = ? and "+ SMS_MESSAGETYPE + " != ? AND " + DBAdapter.SMS_PHONENUMBER + " = ? AND " + DBAdapter.SMS_STATUS + " = '" +
                DBAdapter.smsStuts.未读.toString() + "'";
        db.execSQL(sql, new String[]{countrycode,"voicemail",phoneNumber});
    }

    /**
     * db.replace writes the row with the given _id and overwrites any existing row with that key,
     * so the row is replaced completely; fields left null in info are stored as null. Returns the
     * row id or -1.
     */
    public long updateSmsInfo(DBBeanSMSInfo info){
        ContentValues values = new ContentValues();
        values.put(SMS_ID, info.getId());
        values.put(SMS_SMSID, info.getSmsId());
        values.put(SMS_COUNTRYCODE, info.getCountryCode());
        values.put(SMS_PHONENUMBER, info.getPhoneNumber());
        values.put(SMS_INPUTTYPE, info.getInputType());
        values.put(SMS_TIME, info.getTime());
        values.put(SMS_CONTENT, info.getContent());
        values.put(SMS_STATUS, info.getStatus());
        values.put(SMS_MESSAGETYPE,info.getMessageType());
        values.put(SMS_PATH,info.getPath());
        values.put(SMS_MEMO,info.getMemo());
        long status = db.replace(SMS_TABLE_NAME, null, values);
        return status;
    }


    /**
     * Updates status by message ID for the whole list in one transaction; if any update throws,
     * nothing is committed and the exception reaches the caller.
     */
    public void batchUpdateSmsInfos(ArrayList<DBBeanSMSInfo> infos){
        String sql = "UPDATE " + SMS_TABLE_NAME + " SET " + SMS_STATUS + "=? WHERE " + SMS_SMSID + " = ?";
        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for(DBBeanSMSInfo info : infos){
                sqLiteStatement.bindString(1, info.getStatus());
                sqLiteStatement.bindString(2, info.getSmsId());
                sqLiteStatement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Pages backwards through one conversation: it takes the newest count rows by _id, or those
     * below lastInfo's _id, and reverses them into ascending order. With ids 1 to 50 and count 20,
     * the first call returns 31..50, and passing the row with id 31 next returns 11..30.
     */
    public ArrayList<DBBeanSMSInfo> getSmsInfosByPhone(String countrycode, String phoneNuber, int count, DBBeanSMSInfo lastInfo){
        ArrayList<DBBeanSMSInfo> infos = new ArrayList<>();
        Cursor cursor;
        if(lastInfo == null){
            cursor = db.rawQuery("SELECT * FROM " + SMS_TABLE_NAME + " WHERE "+ SMS_COUNTRYCODE + " = ? AND "+ SMS_MESSAGETYPE + " != ? AND " + SMS_PHONENUMBER + " = ? ORDER BY " + SMS_ID + " DESC LIMIT ?", new String[]{countrycode,"voicemail", phoneNuber, String.valueOf(count)});
        }else{
            cursor = db.rawQuery("SELECT * FROM " + SMS_TABLE_NAME + " WHERE "+ SMS_COUNTRYCODE + " = ? AND "+ SMS_MESSAGETYPE + " != ? AND " + SMS_PHONENUMBER + " = ? AND " + SMS_ID + " < ? ORDER BY " + SMS_ID + " DESC LIMIT ?", new String[]{countrycode,"voicemail", phoneNuber, String.valueOf(lastInfo.getId()),String.valueOf(count)});
        }
        while (cursor.moveToNext()){
            DBBeanSMSInfo info = new DBBeanSMSInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex(SMS_ID)));
            info.setSmsId(cursor.getString(cursor.getColumnIndex(SMS_SMSID)));
            info.setCountryCode(cursor.getString(cursor.getColumnIndex(SMS_COUNTRYCODE)));
            info.setPhoneNumber(cursor.getString(cursor.getColumnIndex(SMS_PHONENUMBER)));
            info.setInputType(cursor.getInt(cursor.getColumnIndex(SMS_INPUTTYPE)));
            info.setTime(cursor.getString(cursor.getColumnIndex(SMS_TIME)));
            info.setContent(cursor.getString(cursor.getColumnIndex(SMS_CONTENT)));
            info.setStatus(cursor.getString(cursor.getColumnIndex(SMS_STATUS)));
            info.setMessageType(cursor.getString(cursor.getColumnIndex(SMS_MESSAGETYPE)));
            info.setPath(cursor.getString(cursor.getColumnIndex(SMS_PATH)));
            info.setMemo(cursor.getString(cursor.getColumnIndex(SMS_MEMO)));
            infos.add(info);
        }
        cursor.close();
        Collections.reverse(infos);
        return infos;
    }


    /**
     * Picks each conversation's latest non-voicemail message as the row with the highest _id for
     * that country code and number, and joins it to a contact by exact country code and number or
     * by a suffix match under 6 for entries that store neither. Results come newest time first, up
     * to count rows. Paging compares _id against lastID while ordering uses time, and an empty or
     * null lastID gives the first page.
     */
    public ArrayList<DBBeanConversation> getConversations(String lastID, int count){

        ArrayList<DBBeanConversation> beanConversations = new ArrayList<>();
        String sql = "select t1.*, c2.name,c2.contact_id " +
                " from (select sms.* from " +
                " (select countryCode, phoneNumber, max(_id) as max_id from sms_info_table where messageType!='voicemail' group by countryCode, phoneNumber " +
                "   ) as sms_max " +
                " join sms_info_table sms on  " +
                " sms._id = sms_max.max_id " +
                " )  t1 " +
                " left join  (select original_number,phone_number,country_code,contact_id from contact_phone_num group by phone_number,country_code,original_number) c1 on (t1.phoneNumber = c1.phone_number and t1.countryCode = c1.country_code) or " +
                " (c1.original_number like '%' || t1.phoneNumber and abs(length(c1.original_number) - length(t1.phoneNumber)) < 6 " +
                " and c1.country_code is NULL and c1.phone_number is NULL) left join contact_information c2 on c1.contact_id = c2.contact_id order by t1.time desc limit ?";

        Cursor cursor;
        if((TextUtils.isEmpty(lastID))){
            cursor = db.rawQuery(sql, new String[]{String.valueOf(count)});
        }else {
            sql = "select t1.*, c2.name,c2.contact_id  " +
                    " from " +
                    " (select sms.* from " +
                    " (select countryCode, phoneNumber, max(_id) as max_id from sms_info_table where messageType!='voicemail' group by countryCode, phoneNumber  ) as sms_max " +
                    " join sms_info_table sms on sms._id = sms_max.max_id )  t1   " +
                    " left join  " +
                    " (select original_number,phone_number,country_code,contact_id from contact_phone_num group by phone_number,country_code,original_number) c1   " +
                    " on (t1.phoneNumber = c1.phone_number and t1.countryCode = c1.country_code)  " +
                    " or  (c1.original_number like '%' || t1.phoneNumber and abs(length(c1.original_number) - length(t1.phoneNumber)) < 6        and c1.country_code is NULL and c1.phone_number is NULL) left join contact_information c2 on c1.contact_id = c2.contact_id  " +
                    " where t1._id < ?" +
                    " order by t1.time desc limit ?";
            cursor = db.rawQuery(sql, new String[]{lastID, String.valueOf(count)});
        }
        int id;
        String contactName;
        DBBeanConversation conversation;

        DBBeanSMSInfo info;
        while (cursor.moveToNext()){
            conversation = new DBBeanConversation();
            // Positions 0 to 10 rely on sms.* returning the table's columns in the order _id, ID,
            // countryCode, phoneNumber, inputType, time, content, status, messageType, path, memo;
            // position 11 is the joined name and 12 the contact_id.
            id = cursor.getInt(12);
            contactName = cursor.getString(11);
            conversation.setId(id);
            conversation.setName(contactName);

            info = new DBBeanSMSInfo();
            info.setId(cursor.getInt(0));
            info.setSmsId(cursor.getString(1));
            info.setCountryCode(cursor.getString(2));
            info.setPhoneNumber(cursor.getString(3));
            info.setInputType(cursor.getInt(4));
            info.setTime(cursor.getString(5));
            info.setContent(cursor.getString(6));
            info.setStatus(cursor.getString(7));
            info.setMessageType(cursor.getString(8));
            info.setPath(cursor.getString(9));
            info.setMemo(cursor.getString(10));
            conversation.setInfo(info);
            beanConversations.add(conversation);
        }
        cursor.close();
        return beanConversations;
    }

    /**
     * Returns the time of the row with the highest _id, or null when the table is empty or the
     * query throws.
     */
    public String getLastDate(){
        Cursor cursor = null;
        String time = null;
        try {
            String sql = "SELECT " + DBAdapter.SMS_TIME + " FROM " + DBAdapter.SMS_TABLE_NAME + " ORDER BY " + DBAdapter.SMS_ID + " DESC LIMIT 1";
            cursor = db.rawQuery(sql, null);
            if(cursor == null){
                return time;
            }
            while (cursor.moveToNext()){
                time = cursor.getString(0);
            }
        }catch (Exception e){}
        finally {
            cursor.close();
        }
        return time;
    }

    /**
     * A partial update: column is joined into the WHERE clause as written and limit is bound as
     * its value. Only fields that are set are written, with _id skipped at -1 and inputType
     * skipped at 0. For example, column "ID", limit "x1" and only status set give UPDATE ... SET
     * status=? WHERE ID='x1'. If no field is set, SQLiteDatabase.update rejects the empty values
     * with an IllegalArgumentException. Returns the number of rows changed.
     */
    public long updateSmsInfo(String column, String limit, DBBeanSMSInfo info){

        String sql = column + "=?";
        ContentValues values = new ContentValues();
        if(info.getId() != -1){
            values.put(SMS_ID, info.getId());
        }

        if(!TextUtils.isEmpty(info.getCountryCode())){
            values.put(SMS_COUNTRYCODE, info.getCountryCode());
        }

        if(!TextUtils.isEmpty(info.getPhoneNumber())){
            values.put(SMS_PHONENUMBER, info.getPhoneNumber());
        }

        if(info.getInputType() != 0){
            values.put(SMS_INPUTTYPE, info.getInputType());
        }

        if(!TextUtils.isEmpty(info.getTime())){
            values.put(SMS_TIME, info.getTime());
        }

        if(!TextUtils.isEmpty(info.getContent())){
            values.put(SMS_CONTENT, info.getContent());
        }

        if(!TextUtils.isEmpty(info.getStatus())){
            values.put(SMS_STATUS, info.getStatus());
        }

        if(!TextUtils.isEmpty(info.getMessageType())){
            values.put(SMS_MESSAGETYPE, info.getMessageType());
        }

        if(!TextUtils.isEmpty(info.getPath())){
            values.put(SMS_PATH, info.getPath());
        }

        if(!TextUtils.isEmpty(info.getMemo())){
            values.put(SMS_MEMO, info.getMemo());
        }

        if(!TextUtils.isEmpty(info.getSmsId())){
            values.put(SMS_SMSID, info.getSmsId());
        }

        return db.update(SMS_TABLE_NAME, values, sql, new String[]{limit});
    }

    /**
     * If several rows share the ID, the loop keeps the last one read; returns null when none match
     * or the query throws.
     */
    public DBBeanSMSInfo selectBySMSId(String id){
        DBBeanSMSInfo info = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + DBAdapter.SMS_TABLE_NAME + " WHERE " + SMS_SMSID +
                    " = ? ", new String[]{id});
            if(cursor == null){
                return info;
            }
            while (cursor.moveToNext()){
                info = new DBBeanSMSInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex(SMS_ID)));
                info.setSmsId(cursor.getString(cursor.getColumnIndex(SMS_SMSID)));
                info.setCountryCode(cursor.getString(cursor.getColumnIndex(SMS_COUNTRYCODE)));
                info.setPhoneNumber(cursor.getString(cursor.getColumnIndex(SMS_PHONENUMBER)));
                info.setInputType(cursor.getInt(cursor.getColumnIndex(SMS_INPUTTYPE)));
                info.setTime(cursor.getString(cursor.getColumnIndex(SMS_TIME)));
                info.setContent(cursor.getString(cursor.getColumnIndex(SMS_CONTENT)));
                info.setStatus(cursor.getString(cursor.getColumnIndex(SMS_STATUS)));
                info.setMessageType(cursor.getString(cursor.getColumnIndex(SMS_MESSAGETYPE)));
                info.setPath(cursor.getString(cursor.getColumnIndex(SMS_PATH)));
                info.setMemo(cursor.getString(cursor.getColumnIndex(SMS_MEMO)));
            }
        }catch (Exception e){}finally {
            cursor.close();
        }
        return info;
    }


    /**
     * Returns the non-voicemail message with the highest _id for this country code and number, or
     * null.
     */
    public DBBeanSMSInfo selectLastSMSInfoByNumber(String countrycode, String phoneNumber){
        DBBeanSMSInfo info = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + DBAdapter.SMS_TABLE_NAME + " WHERE "+ DBAdapter.SMS_COUNTRYCODE +" = ? AND "+ SMS_MESSAGETYPE + " != ? AND " + SMS_PHONENUMBER +
                    " = ? ORDER BY " + SMS_ID + " DESC LIMIT 1", new String[]{countrycode, "voicemail", phoneNumber});
            if(cursor == null){
                return info;
            }
            while (cursor.moveToNext()){
                info = new DBBeanSMSInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex(SMS_ID)));
                info.setSmsId(cursor.getString(cursor.getColumnIndex(SMS_SMSID)));
                info.setCountryCode(cursor.getString(cursor.getColumnIndex(SMS_COUNTRYCODE)));
                info.setPhoneNumber(cursor.getString(cursor.getColumnIndex(SMS_PHONENUMBER)));
                info.setInputType(cursor.getInt(cursor.getColumnIndex(SMS_INPUTTYPE)));
                info.setTime(cursor.getString(cursor.getColumnIndex(SMS_TIME)));
                info.setContent(cursor.getString(cursor.getColumnIndex(SMS_CONTENT)));
                info.setStatus(cursor.getString(cursor.getColumnIndex(SMS_STATUS)));
                info.setMessageType(cursor.getString(cursor.getColumnIndex(SMS_MESSAGETYPE)));
                info.setPath(cursor.getString(cursor.getColumnIndex(SMS_PATH)));
                info.setMemo(cursor.getString(cursor.getColumnIndex(SMS_MEMO)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return info;
    }



    /**
     * Returns every non-voicemail message for the number in ascending _id order, or only those
     * after lastSMSInfo's _id when it is given; status is not part of the filter.
     */
    public List<DBBeanSMSInfo> selectUnReadSMSOrderTime(String countrycode, String in_phonenumber, DBBeanSMSInfo lastSMSInfo){
        List<DBBeanSMSInfo> infos = new ArrayList<>();
        Cursor cursor;
        if(lastSMSInfo == null){
            cursor = db.rawQuery("SELECT * FROM " + SMS_TABLE_NAME + " WHERE "+ SMS_COUNTRYCODE + " = ? AND "+ SMS_MESSAGETYPE + " != ? AND " + SMS_PHONENUMBER +
                    " = ? ORDER BY "+ SMS_ID + " ASC", new String[]{countrycode,"voicemail",in_phonenumber});
        }else {
            cursor = db.rawQuery("SELECT * FROM " + SMS_TABLE_NAME + " WHERE "+ SMS_COUNTRYCODE + " = ? AND "+ SMS_MESSAGETYPE + " != ? AND " + SMS_PHONENUMBER + " = ? AND " +
                    " " + SMS_ID + " > ? ORDER BY " + SMS_ID + " ASC", new String[]{countrycode,"voicemail", in_phonenumber, String.valueOf(lastSMSInfo.getId())});
        }
        while (cursor.moveToNext()){
            DBBeanSMSInfo info = new DBBeanSMSInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex(SMS_ID)));
            info.setSmsId(cursor.getString(cursor.getColumnIndex(SMS_SMSID)));
            info.setCountryCode(cursor.getString(cursor.getColumnIndex(SMS_COUNTRYCODE)));
            info.setPhoneNumber(cursor.getString(cursor.getColumnIndex(SMS_PHONENUMBER)));
            info.setInputType(cursor.getInt(cursor.getColumnIndex(SMS_INPUTTYPE)));
            info.setTime(cursor.getString(cursor.getColumnIndex(SMS_TIME)));
            info.setContent(cursor.getString(cursor.getColumnIndex(SMS_CONTENT)));
            info.setStatus(cursor.getString(cursor.getColumnIndex(SMS_STATUS)));
            info.setMessageType(cursor.getString(cursor.getColumnIndex(SMS_MESSAGETYPE)));
            info.setPath(cursor.getString(cursor.getColumnIndex(SMS_PATH)));
            info.setMemo(cursor.getString(cursor.getColumnIndex(SMS_MEMO)));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    /**
     * Every message still in 发送中 becomes 发送失败.
     */
    public void updateSmsInfoToSendFailed(){
        String sql = "UPDATE " + SMS_TABLE_NAME + " SET " + SMS_STATUS + " = '" + smsStuts.发送失败.toString() +
                "' WHERE " + SMS_STATUS + " = '" + smsStuts.发送中.toString() + "'";
        db.execSQL(sql);
    }

    /**
     * Every message still in 发送中 becomes 发送成功; updateDateBsaeHelper calls this after its rebuild.
     */
    public void updateSmsInfoToSendSucceed(){
        String sql = "UPDATE " + SMS_TABLE_NAME + " SET " + SMS_STATUS + " = '" + smsStuts.发送成功.toString() +
                "' WHERE " + SMS_STATUS + " = '" + smsStuts.发送中.toString() + "'";
        db.execSQL(sql);
    }

    /**
     * Reinserting in ascending time order gives each message a new _id that follows its time, so
     * the _id-based paging and max(_id) conversation heads match chronology. For example, rows 1
     * (time t2) and 2 (time t1) come back as 3 (t1) and 4 (t2), and 1 and 2 are deleted. The rows
     * are handled one at a time with no transaction, and times are compared as stored text.
     */
    public void updateDateBsaeHelper(){

        //按时间顺序重新插入所有短信，并删除旧记录
        String sql = "SELECT * FROM ( SELECT * FROM " + SMS_TABLE_NAME + " ORDER BY " + SMS_TIME + " DESC ) ORDER BY " +
                SMS_TIME + " ASC ";
        Cursor cursor = db.rawQuery(sql, null);
        DBBeanSMSInfo info;
        while (cursor.moveToNext()){

            info = new DBBeanSMSInfo();

            info.setSmsId(cursor.getString(cursor.getColumnIndex(SMS_SMSID)));
            info.setCountryCode(cursor.getString(cursor.getColumnIndex(SMS_COUNTRYCODE)));
            info.setPhoneNumber(cursor.getString(cursor.getColumnIndex(SMS_PHONENUMBER)));
            info.setInputType(cursor.getInt(cursor.getColumnIndex(SMS_INPUTTYPE)));
            info.setTime(cursor.getString(cursor.getColumnIndex(SMS_TIME)));
            info.setContent(cursor.getString(cursor.getColumnIndex(SMS_CONTENT)));
            info.setStatus(cursor.getString(cursor.getColumnIndex(SMS_STATUS)));
            info.setMessageType(cursor.getString(cursor.getColumnIndex(SMS_MESSAGETYPE)));
            info.setPath(cursor.getString(cursor.getColumnIndex(SMS_PATH)));
            info.setMemo(cursor.getString(cursor.getColumnIndex(SMS_MEMO)));
            insertSingleSMSInfo(info);
            deleteSingleSMSInfo(cursor.getInt(cursor.getColumnIndex(SMS_ID)));
        }
        cursor.close();

        updateSmsInfoToSendSucceed();
    }


    /**
     * 按 _id 倒序取第 position 条（从0开始）语音邮件
     */
    public DBBeanSMSInfo getFirstVoiceMailID(int position){
        DBBeanSMSInfo dbBeanSMSInfo = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM sms_info_table WHERE messageType = 'voicemail' order by " + SMS_ID + " desc limit 1 offset ? ",
                    new String[]{String.valueOf(position)});
            if (cursor != null){
               while (cursor.moveToNext()){
                   dbBeanSMSInfo = new DBBeanSMSInfo();
                   dbBeanSMSInfo.setId(cursor.getInt(cursor.getColumnIndex(SMS_ID)));
                   dbBeanSMSInfo.setSmsId(cursor.getString(cursor.getColumnIndex(SMS_SMSID)));
               }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return dbBeanSMSInfo;
    }


    /**
     * 删除该位置的语音邮件及其文件
     */
    public DBBeanSMSInfo deleteVoiceMailOverNum(int position){
        DBBeanSMSInfo info = getFirstVoiceMailID(position);
        if(info != null){
            deleteSingleSMSInfo(info.getId());
            Util.deleteFile(info.getSmsId(), false);
        }
        return info;
    }

    /**
     * 短信及语音邮件的状态
     */
    public enum  smsStuts{
        已读,未读,发送成功,发送失败,未发送,发送中
    }


}
