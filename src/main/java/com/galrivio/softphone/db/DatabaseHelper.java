/*
 * Defines the app's single SQLite database. Each string constant holds one table's CREATE
 * statement, and onCreate runs all of them, then calls static routines in Util and SMSCount with
 * the same database. onUpgrade drops a fixed set of tables and then re-runs onCreate. Callers
 * reach the one shared helper through getInstance, which builds it on first use. All but one
 * CREATE statement use IF NOT EXISTS, so tables that onUpgrade leaves alone keep their rows across
 * a version bump, while dropped tables come back empty.
 */
package com.galrivio.softphone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the one shared instance; it starts null and is filled by the first getInstance call.
     */
    public static DatabaseHelper databaseHelper;

    /**
     * Returns the shared helper and builds it only when none exists yet. The context given on that
     * first call is the one passed to the constructor; later calls ignore their argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    /**
     * Columns with a DEFAULT get that value whenever an insert omits them; for example, inserting
     * only acc_id yields rtp_port -1 and use_rfc5626 1. acc_id is NOT NULL, so an insert without
     * it fails.
     */
    private static final String TABLE_ACCOUNT_CREATE =
            "CREATE TABLE IF NOT EXISTS accounts ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "active INTEGER,"
                    + "wizard TEXT,"
                    + "display_name TEXT,"
                    + "priority INTEGER,"
                    + "acc_id TEXT NOT NULL,"
                    + "reg_uri TEXT,"
                    + "mwi_enabled BOOLEAN,"
                    + "publish_enabled INTEGER,"
                    + "reg_timeout INTEGER,"
                    + "ka_interval INTEGER,"
                    + "pidf_tuple_id TEXT,"
                    + "force_contact TEXT,"
                    + "allow_contact_rewrite INTEGER,"
                    + "contact_rewrite_method INTEGER,"
                    + "contact_params TEXT,"
                    + "contact_uri_params TEXT,"
                    + "transport INTEGER,"
                    + "use_srtp INTEGER,"
                    + "use_zrtp INTEGER,"
                    + "proxy TEXT,"
                    + "reg_use_proxy INTEGER,"
                    + "realm TEXT,"
                    + "scheme TEXT,"
                    + "username TEXT,"
                    + "datatype INTEGER,"
                    + "data TEXT,"
                    + "sip_stack INTEGER," + "vm_nbr TEXT," + "reg_dbr INTEGER,"
                    + "try_clean_reg INTEGER," + "use_rfc5626 INTEGER DEFAULT 1,"
                    + "rfc5626_instance_id TEXT," + "rfc5626_reg_id TEXT,"
                    + "vid_in_auto_show INTEGER DEFAULT -1,"
                    + "vid_out_auto_transmit INTEGER DEFAULT -1,"
                    + "rtp_port INTEGER DEFAULT -1," + "rtp_enable_qos INTEGER DEFAULT -1,"
                    + "rtp_qos_dscp INTEGER DEFAULT -1,"
                    + "rtp_bound_addr TEXT," + "rtp_public_addr TEXT,"
                    + "android_group TEXT,"
                    + "allow_via_rewrite INTEGER DEFAULT 0,"
                    + "sip_stun_use INTEGER DEFAULT -1,"
                    + "media_stun_use INTEGER DEFAULT -1,"
                    + "ice_cfg_use INTEGER DEFAULT -1,"
                    + "ice_cfg_enable INTEGER DEFAULT 0,"
                    + "turn_cfg_use INTEGER DEFAULT -1,"
                    + "turn_cfg_enable INTEGER DEFAULT 0,"
                    + "turn_cfg_server TEXT," + "turn_cfg_user TEXT,"
                    + "turn_cfg_pwd TEXT" + ");";

    /**
     * Call-log rows; onUpgrade drops this table on every version change, so its rows do not
     * survive an upgrade. is_delete is 0 unless set.
     */
    private static final String TABLE_CALLLOGS_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + "calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT , " +
                    "numberlabel TEXT , " +
                    "numbertype INTEGER , " +
                    "date INTEGER , " +
                    "duration INTEGER , " +
                    "new INTEGER , " +
                    "number TEXT , " +
                    "type INTEGER , " +
                    "call_type INTEGER , " +
                    "account_id INTEGER , " +
                    "status_code INTEGER , " +
                    "status_text TEXT , " +
                    "is_delete INTEGER DEFAULT 0 , " +
                    "phone_id INTEGER , " +
                    "info TEXT , " +
                    "sip_file TEXT , " +
                    "contact_id TEXT , " +
                    "call_date INTEGER , " +
                    "country_codes TEXT , " +
                    "split_number TEXT , " +
                    "original_number TEXT " +
                    ");";

    /**
     * onUpgrade never drops outgoing_filters, and IF NOT EXISTS makes its re-creation a no-op, so
     * filter rows outlast upgrades.
     */
    private static final String TABLE_FILTERS_CREATE =
            "CREATE TABLE IF NOT EXISTS " + "outgoing_filters (_id INTEGER PRIMARY KEY AUTOINCREMENT,priority INTEGER,account INTEGER,matches TEXT,replace TEXT,action INTEGER);";

    /**
     * SQLite accepts LONG and BOOLEAN as type names and gives both columns numeric affinity. This
     * table is also kept across upgrades.
     */
    private static final String TABLE_VOICEMAIL_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + "voice_mail (_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "FILE_NAME TEXT , "
                    + " FROM_NUMBER TEXT , "
                    + " TIME LONG , "
                    + " READ BOOLEAN , "
                    + " Length TEXT , "
                    + " COUNTRY_CODE TEXT "
                    + ");";

    /**
     * Every column besides _ID is TEXT; the table is not dropped on upgrade, so its rows persist.
     */
    private static final String TABLE_DID_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + "did (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "COUNTRYCODE TEXT,"
                    + "NATIONCODE TEXT,"
                    + "DID_NUMBER TEXT,"
                    + "MODDATE TEXT,"
                    + "NUMBER_TYPE TEXT,"
                    + "LOCAL_NUMBER TEXT ,"
                    + "JUMPTO TEXT,"
                    + "TRANSFERVOICEMAIL TEXT"
                    + ");";

    /**
     * The table name is speed_dail as spelled here, and queries must use that exact name. It is
     * dropped and rebuilt empty on upgrade.
     */
    private static final String TABLE_SDINFO_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + "speed_dail (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "call_active_count INTEGER,"
                    + "call_mode TEXT,"
                    + "city TEXT,"
                    + "load_time TEXT,"
                    + "name TEXT,"
                    + "out_phone_countrycode TEXT,"
                    + "out_phonenumber TEXT,"
                    + "speed_dial TEXT,"
                    + "is_contact INTEGER,"
                    + "dial_countrycode TEXT,"
                    + "dial_number TEXT,"
                    + "country_codes TEXT,"
                    + "split_number TEXT" + ");";

    /**
     * The table is named contact_reciever, which is distinct from contact_receiver_phone_num
     * further down. Both are rebuilt empty on upgrade.
     */
    private static final String TABLE_CONTACT_RECIEVER =
            "CREATE TABLE IF NOT EXISTS "+
                    "contact_reciever(_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    " contactId text , " +
                    " phoneId text , " +
                    " count text , " +
                    " rawContactId text , " +
                    " name text , " +
                    " telnum text , " +
                    " pyname text , " +
                    " pynameSign text , " +
                    " groups text , " +
                    " sortKey text , " +
                    " formattedNumber text , " +
                    " nameGroup text , " +
                    " selectType integer , " +
                    " callCount integer , " +
                    "  firstPos integer , " +
                    " selectFirstPos integer , " +
                    " numberLabels text , " +
                    " numberTypes integer , " +
                    " phoneAccountName text " +
                    ");";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices with a lower stored
     * version, which wipes the tables dropped there. Setting it below the stored version hits the
     * default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 21;
    /**
     * This is the only statement without IF NOT EXISTS, so running it where sipnum already exists
     * throws. onUpgrade drops sipnum before calling onCreate, which keeps that from happening.
     */
    private static final String TABLE_SIPNUMBER = "create table sipnum (_id integer primary key , phonenum text , sipnumber text , status text , countrycode text , memo text );";
	/**
	 * The column nation_cdoe must be queried by exactly that name. The table is rebuilt empty on
	 * upgrade.
	 */
	private String TABLE_autoMatchPhoneNumber = "create table IF NOT EXISTS automatchphonenum(_id INTEGER PRIMARY KEY AUTOINCREMENT, call_count integer, country_code text, phone_number text, nation_cdoe text, original_number text,insert_time text );";

    /**
     * All tables live in one database file named "com.galrivio.softphone.db". The null factory
     * gives default cursors.
     */
    private DatabaseHelper(Context context) {
        // The version passed here is what the framework compares with the stored version on first
        // open to choose between onCreate and onUpgrade.
        super(context, "com.galrivio.softphone.db", null, DATABASE_VERSION);

    }
    /**
     * marketinfo is dropped on upgrade, and the Util calls in onCreate run again after it is
     * recreated.
     */
    private static final String marketfunctiontable = "CREATE table if not EXISTS  marketinfo ("
    		+ "  market_id INTEGER PRIMARY KEY AUTOINCREMENT , "
    		+ " market_name text , "
    		+ " disablefunction text"
    		+ " );";

    /**
     * contact_id is an INTEGER PRIMARY KEY and so aliases the rowid. A duplicate contact_id makes
     * the insert fail on the key, and an insert without one gets the next rowid.
     */
    private final String createContactDetailsSQL = " CREATE TABLE IF NOT EXISTS contact_information ( " +
            "contact_id INTEGER PRIMARY KEY UNIQUE , " +
            "name TEXT ," +
            "first_letter TEXT ," +
            "full_spell TEXT ," +
            "simple_spell TEXT ," +
            "full_letter_numbers TEXT ," +
            "first_letters_positions TEXT " +
            " );";

    /**
     * country_code, nation_code and phone_number have INTEGER affinity, so numeric-looking text is
     * stored as an integer; "0123" reads back as 123.
     */
    private final String createContactPhoneNumberSQL = " CREATE TABLE IF NOT EXISTS contact_phone_num ( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "contact_id INTEGER ," +
            "original_number TEXT ," +
            "phone_type TEXT ," +
            "phone_label TEXT ," +
            "country_code INTEGER ," +
            "nation_code INTEGER ," +
            "phone_number INTEGER , " +
            "sip_num TEXT " +
            " );";

    /**
     * Rows point at a contact only through contact_id. No constraint links them to
     * contact_information, so removing a contact does not remove its rows here.
     */
    private final String createContactNameWithNumberCombination =
            " CREATE TABLE IF NOT EXISTS contact_fullLetters_combination (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "contact_id INTEGER ," +
                    "first_letter_length INTEGER ," +
                    "full_letters_trans TEXT " +
                    " );";

    /**
     * Without AUTOINCREMENT, _id can be set explicitly, and the id of a deleted highest row may be
     * handed out again.
     */
    private final String createPhoneNumPrefix = " CREATE TABLE IF NOT EXISTS dict_phone_num_prefix ( " +
            "_id INTEGER PRIMARY KEY , " +
            "phone_num_prefix TEXT , " +
            "country_code TEXT " +
            " ) ; ";

    /**
     * Like the prefix table, _id has no AUTOINCREMENT. The table is dropped and rebuilt empty on
     * every upgrade.
     */
    private final String createCountryCode = " CREATE TABLE IF NOT EXISTS dict_country_code ( " +
            "_id INTEGER PRIMARY KEY , " +
            "country_code TEXT , " +
            "country_name_en TEXT , " +
            "country_name_ch TEXT , " +
            "nation_code TEXT " +
            " ) ; ";

    /**
     * This table is one of those dropped on upgrade; contact_id is a plain integer with no link to
     * contact_information.
     */
    private final String createContactReceiverPhoneNumberSQL = " CREATE TABLE IF NOT EXISTS " +
            "contact_receiver_phone_num ( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "contact_id INTEGER ," +
            "original_number TEXT ," +
            "phone_id TEXT ," +
            "phone_type TEXT ," +
            "phone_label TEXT " +
            " );";

    /**
     * onUpgrade does not drop sms_info_table, so its rows persist across upgrades.
     */
    private final String createSMSInforTable = " CREATE TABLE IF NOT EXISTS sms_info_table ( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT  ," +
            "ID TEXT ," +
            "countryCode TEXT ," +
            "phoneNumber TEXT ," +
            "inputType INTEGER ," +
            "time TEXT ," +
            "content TEXT ," +
            "status TEXT ," +
            "messageType TEXT ," +
            "path TEXT ," +
            "memo TEXT " +
            " );";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs when the database file is first made and again at the end of each
        // onUpgrade. In the second case IF NOT EXISTS lets it skip tables that are still present.
        db.execSQL(TABLE_ACCOUNT_CREATE);
        db.execSQL(TABLE_CALLLOGS_CREATE);
        db.execSQL(TABLE_FILTERS_CREATE);
        db.execSQL(TABLE_VOICEMAIL_CREATE);
        db.execSQL(TABLE_DID_CREATE);
        db.execSQL(TABLE_SDINFO_CREATE);
        db.execSQL(TABLE_CONTACT_RECIEVER);
		db.execSQL(TABLE_SIPNUMBER);
		db.execSQL(TABLE_autoMatchPhoneNumber);
		// marketinfo has to exist before the Util calls below, which receive this same database.
		db.execSQL(marketfunctiontable);
		Util.insertSingaporeMarketInfo(db);
		Util.insertSGMarketInfo(db);
		Util.insertUSMarketInfo(db);
		Util.insertAUMarketInfo(db);
		Util.insertCAMarketInfo(db);
		Util.insertUSKRMarketInfo(db);
		Util.insertCAKRMarketInfo(db);

//新建联系人表
        db.execSQL(createContactDetailsSQL);
//新建联系人电话号码表
        db.execSQL(createContactPhoneNumberSQL);
//新建联系人全字母多音字转换表
        db.execSQL(createContactNameWithNumberCombination);
//新建电话号码前缀表
        db.execSQL(createPhoneNumPrefix);
//新建国家码表
        db.execSQL(createCountryCode);
//新建联系人接收方电话号码表
        db.execSQL(createContactReceiverPhoneNumberSQL);

        // SMSCount.create is called last, after every table above exists, and gets the same
        // database.
        db.execSQL(createSMSInforTable);
        SMSCount.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The logged message reads, for example, "Upgrading database from version 20 to 21".
        DialerLog.e("SIP ACC_DB", "Upgrading database from version "
                + oldVersion + " to " + newVersion);
        // accounts is dropped only under this check, so with an oldVersion of 1 or more the
        // account table and its rows stay.
        if (oldVersion < 1) {
            String sql1 = "DROP TABLE IF EXISTS accounts";
            db.execSQL(sql1);
        }
		// SQLiteOpenHelper calls onUpgrade only when the stored version is below the new one, so
		// this block runs on each upgrade. Going from 20 to 21, for example, drops the twelve
		// tables below.
		if (oldVersion < newVersion) {
			String sql2 = "DROP TABLE IF EXISTS calllogs";
			db.execSQL(sql2);

			String sql3 = "DROP TABLE IF EXISTS marketinfo";
			db.execSQL(sql3);

			String sql4 = "DROP TABLE IF EXISTS sipnum";
			db.execSQL(sql4);

			String sql5 = "DROP TABLE IF EXISTS speed_dail";
			db.execSQL(sql5);

			String sql6 = "drop table if exists automatchphonenum";
			db.execSQL(sql6);

            String sql7 = "DROP TABLE IF EXISTS contact_information";
            db.execSQL(sql7);

            String sql8 = "DROP TABLE IF EXISTS contact_phone_num";
            db.execSQL(sql8);

            String sql9 = "DROP TABLE IF EXISTS contact_fullLetters_combination";
            db.execSQL(sql9);

            String sql10 = "DROP TABLE IF EXISTS dict_phone_num_prefix";
            db.execSQL(sql10);

            String sql11 = "DROP TABLE IF EXISTS dict_country_code";
            db.execSQL(sql11);

            String sql12 = "DROP TABLE IF EXISTS contact_receiver_phone_num";
            db.execSQL(sql12);

            String sql13 = "DROP TABLE IF EXISTS contact_reciever";
            db.execSQL(sql13);
		}


        // Re-running onCreate rebuilds the dropped tables empty and repeats the Util and SMSCount
        // calls. Tables left in place are skipped by IF NOT EXISTS; sipnum was dropped above, so
        // its plain CREATE succeeds.
        onCreate(db);
    }

}
