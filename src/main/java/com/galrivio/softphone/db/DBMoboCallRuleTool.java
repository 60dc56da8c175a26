/*
 * Reads and rewrites the SQLite lookup tables that drive number handling: special numbers for each
 * market, number-check regular expressions and number prefixes for each country, the zero
 * operation for each country, Chinese city codes, country codes and billing rates. getInstance
 * creates the helper and opens one static connection, which every method then uses, so it must be
 * called before any other method. Each batchInsert method empties its table and refills it with
 * one compiled statement inside one transaction, so an exception rolls the table back to its
 * previous rows. Read methods bind their arguments as query parameters and map cursor rows to
 * strings or entity objects. queryRate joins rates, billing areas and country codes to find the
 * most specific area code for a dialed number.
 */
package com.galrivio.softphone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.galrivio.softphone.calllogs.model.CountryCode;
import com.galrivio.softphone.check_phone_number.BBData;
import com.galrivio.softphone.entity.CityName_Num;
import com.galrivio.softphone.entity.NationSpecialPhone;
import com.galrivio.softphone.entity.OperateZeroCountry;
import com.galrivio.softphone.entity.PhoneNumPrefix;
import com.galrivio.softphone.entity.PhoneVerification;
import com.galrivio.softphone.ratequery.model.Rate;
import com.galrivio.softphone.ratequery.model.RateQuery;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;

import java.util.ArrayList;
import java.util.List;

public class DBMoboCallRuleTool {
    public static final String PHONE_NUM_PREFIX = "dict_phone_num_prefix";
    public static final String PHONE_NUM_PREFIX_COUNTRY_CODE = "country_code";
    public static final String PHONE_NUM_PREFIX_NUM_PREFIX = "phone_num_prefix";

    public static final String NUMBER_LENGTH_RULE = "dict_phone_verification_rule";
    public static final String NUMBER_LENGTH_RULE_COUNTRY_CODE = "country_code";
    public static final String NUMBER_LENGTH_RULE_REGULAR_EXPRESS = "regular_express";

    public static final String NATION_SPECIAL_NUMBER = "dict_nation_special_phone";
    public static final String NATION_SPECIAL_NUMBER_MARKET = "nation_code";
    public static final String NATION_SPECIAL_NUMBER_SPECIAL_NUMBER = "special_number";
    public static final String NATION_SPECIAL_NUMBER_FLAG = "flag";

    public static final String OPERATE_ZERO_COUNTRY = "dict_operate_zero_country";
    public static final String OPERATE_ZERO_COUNTRY_COUNTRY_CODE = "country_code";
    public static final String OPERATE_ZERO_COUNTRY_OPERATION = "operation";
    public static final String OPERATE_ZERO_ADD_ZERO = "addZero";
    public static final String OPERATE_ZERO_REMOVE_ZERO = "removeZero";

    public static final String CHINA_CITYNAME_NUMCODE = "china_cityname_numcode";

    /**
     * Static connection shared by every method; open() sets it and close() closes it without
     * clearing it, so open() can reopen it later.
     */
    private static SQLiteDatabase db;
    private static BBData.DBOperator.DBHelper2 helper;
    private static DBMoboCallRuleTool instance;
    /**
     * Lock for open(), so two threads that see a missing or closed connection do not both call
     * getWritableDatabase.
     */
    static Object getMDBLock = new Object();

    /**
     * Only builds the helper; the connection is opened by open() after construction.
     */
    private DBMoboCallRuleTool(Context context) {
        helper = new BBData.DBOperator.DBHelper2(context);
    }

    /**
     * Synchronized on the class, so only the first call builds the instance and opens the
     * database; later calls return that instance and ignore their context argument.
     */
    public static synchronized DBMoboCallRuleTool getInstance(Context context) {
        if (instance == null) {
            instance = new DBMoboCallRuleTool(context);
            open();
        }
        return instance;
    }

    /**
     * Reopens the connection when it is missing or has been closed by close(); helper is set only
     * by the constructor, so getInstance must have run first.
     */
    public static void open() {
        synchronized (getMDBLock) {
            if (db == null || !db.isOpen()) {
                try {
                    // If the database cannot be opened, the error is logged and the process exits,
                    // because no method here works without a connection.
                    db = helper.getWritableDatabase();
                } catch (Exception e) {
                    DialerLog.d("database", "databse open \u5931\u8d25");
                    System.exit(0);
                }
            }
        }

    }

    /**
     * Closes the shared connection for every caller; any later query needs open() to be called
     * again first.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }

    }

    /**
     * 所定の市場での特殊番号を照会する<br>
     */
    public ArrayList<String> getNumberType(String nationCode)
    {
        String sql = "select "
                + NATION_SPECIAL_NUMBER_SPECIAL_NUMBER
                + " from "
                + NATION_SPECIAL_NUMBER
                + " where "
                + NATION_SPECIAL_NUMBER_MARKET
                + " = ?;";
        // The market code is bound as a parameter rather than concatenated into the SQL.
        Cursor cursor = db.rawQuery(sql, new String[] {nationCode});
        ArrayList<String> list = new ArrayList<String>();

        // When no row matches, the caller gets an empty list, not null.
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex(NATION_SPECIAL_NUMBER_SPECIAL_NUMBER)));
        }
        cursor.close();
        return list;
    }

    /**
     * 市場の特殊番号をバッチインサートする<br>
     */
    public void batchInsertSpecialNumber(ArrayList<NationSpecialPhone> values)
    {
        String sql = "insert into "
                + NATION_SPECIAL_NUMBER
                + " (" + NATION_SPECIAL_NUMBER_MARKET + ", "
                + NATION_SPECIAL_NUMBER_SPECIAL_NUMBER + ", "
                + NATION_SPECIAL_NUMBER_FLAG + ") values (?, ?, ?);";
        SQLiteStatement compileStatement = db.compileStatement(sql);
        db.beginTransaction();
        try {
        // The delete runs inside the same transaction as the inserts, so the table is replaced as
        // a whole and an exception in any insert restores the old rows.
        deleteMarketSpecialNumber();
        for (NationSpecialPhone nationSpecialNumber : values) {
            // Parameter positions follow the column order in the insert: market code, special
            // number, flag.
            compileStatement.bindString(1, nationSpecialNumber.getNationCode());
            compileStatement.bindString(2, nationSpecialNumber.getSpecialPhoneNumber());
            compileStatement.bindString(3, nationSpecialNumber.getFlay());
            compileStatement.executeInsert();
        }
        // Without this call, endTransaction rolls back both the delete and all the inserts.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            compileStatement.close();
        }
    }

    /**
     * 市場の特殊番号を削除する<br>
     */
    public void deleteMarketSpecialNumber()
    {
        db.delete(NATION_SPECIAL_NUMBER, null, null);
    }

    /**
     * 国コードと一致する番号の長さ規則を照会する<br>
     */
    public ArrayList<String> getRegularExpress(String countryCode)
    {
        String sql = "select "
                + NUMBER_LENGTH_RULE_REGULAR_EXPRESS
                + " from "
                + NUMBER_LENGTH_RULE
                + " where "
                + NUMBER_LENGTH_RULE_COUNTRY_CODE
                + " = ?;";

        Cursor cursor = db.rawQuery(sql, new String[] {countryCode});

        ArrayList<String> list = new ArrayList<String>();
        // When the country has no rules, an empty list is returned.
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex(NUMBER_LENGTH_RULE_REGULAR_EXPRESS)));
        }
        cursor.close();
        return list;
    }

    /**
     * 番号の長さ規則を削除する<br>
     */
    public void deleteRegularExpress()
    {
        db.delete(NUMBER_LENGTH_RULE, null, null);
    }

    /**
     * 番号の長さの規則をバッチインサートする<br>
     */
    public void batchInsertRegularExpress(ArrayList<PhoneVerification> values)
    {
        String sql = "insert into "
            + NUMBER_LENGTH_RULE + " ("
            + NUMBER_LENGTH_RULE_COUNTRY_CODE + ", " + NUMBER_LENGTH_RULE_REGULAR_EXPRESS + ")" + " values ( ?, ? );";
        SQLiteStatement compileStatement = db.compileStatement(sql);
        db.beginTransaction();
        try {
        // Same replace-in-one-transaction pattern as the special number batch: the old rules stay
        // in place unless every insert succeeds.
        deleteRegularExpress();
        for (PhoneVerification phoneVerification : values) {
            compileStatement.bindString(1, phoneVerification.getCountryCode());
            compileStatement.bindString(2, phoneVerification.getRegularExpress());
            compileStatement.executeInsert();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            compileStatement.close();
        }
    }

    /**
     * 指定国の番号プリフィックスを長い順に照会する<br>
     */
    public String[] getLocalCountryPrefixs(String countryCode)
    {
        // Sorting by prefix length, longest first, lets a caller that scans the array in order
        // meet the most specific prefix before its shorter forms, e.g. "1340" before "13".
        String sql = "select "
                + PHONE_NUM_PREFIX_NUM_PREFIX
                + " from "
                + PHONE_NUM_PREFIX
                + " where "
                + PHONE_NUM_PREFIX_COUNTRY_CODE
                + " = ? order by length(" + PHONE_NUM_PREFIX_NUM_PREFIX + ") desc;";

        Cursor cursor = db.rawQuery(sql, new String[] {countryCode});

        // When the country has no prefixes, null is returned, not an empty array, so callers must
        // check for null.
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        String[] resultStrings = new String[cursor.getCount()];
        // Each row is read by its absolute position, so the array keeps the length-descending
        // order of the query.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            resultStrings[i] = cursor.getString(cursor.getColumnIndex(PHONE_NUM_PREFIX_NUM_PREFIX));
        }
        cursor.close();
        return resultStrings;
    }

    /**
     * Loads every prefix row with its id and country code; an empty table gives null rather than
     * an empty list.
     */
    public List<PhoneNumPrefix> getPhoneNumPrefixs(){
        List<PhoneNumPrefix> list = new ArrayList<PhoneNumPrefix>();
        Cursor cursor = db.query(PHONE_NUM_PREFIX, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            PhoneNumPrefix pf = new PhoneNumPrefix();
            pf.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
            pf.setPhoneNumPrefix(cursor.getString(cursor.getColumnIndex(PHONE_NUM_PREFIX_NUM_PREFIX)));
            pf.setCountryCode(cursor.getString(cursor.getColumnIndex(PHONE_NUM_PREFIX_COUNTRY_CODE)));
            list.add(pf);
        }
        cursor.close();
        if(list.size()>0){
            return list;
        }
        return null;
    }

    public List<CountryCode> getCountryCodes(){
        List<CountryCode> list = new ArrayList<CountryCode>();
        // Reads the whole country code table, mapping the English and Chinese names and the nation
        // code of each row; null when the table is empty.
        Cursor cursor = db.query("dict_did_countrycode", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            CountryCode pf = new CountryCode();
            pf.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
            pf.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
            pf.setCountryNameEN(cursor.getString(cursor.getColumnIndex("country_name_en")));
            pf.setCountryNameCH(cursor.getString(cursor.getColumnIndex("country_name_ch")));
            pf.setNationCode(cursor.getString(cursor.getColumnIndex("nation_code")));
            list.add(pf);
        }
        cursor.close();
        if(list.size()>0){
            return list;
        }
        return null;
    }

    /**
     * 番号プリフィックスを削除する<br>
     */
    public void deleteCountryPrefix()
    {
        db.delete(PHONE_NUM_PREFIX, null, null);
    }

    /**
     * 番号プリフィックスをバッチインサートする<br>
     */
    public void batchInsertCountryPrefix(ArrayList<PhoneNumPrefix> values)
    {
        // The prefix column comes before the country code here, and the bindString calls below
        // follow that order.
        String sql = "insert into "
                + PHONE_NUM_PREFIX + " ("
                + PHONE_NUM_PREFIX_NUM_PREFIX + ", " + PHONE_NUM_PREFIX_COUNTRY_CODE + ") values (?, ?);";
        SQLiteStatement compileStatement = db.compileStatement(sql);
        db.beginTransaction();
        try {
        // Wipe and inserts share one transaction, so the prefix table is never left half-filled
        // after an exception.
        deleteCountryPrefix();
        for (PhoneNumPrefix phoneNumPrefix : values) {
            compileStatement.bindString(1, phoneNumPrefix.getPhoneNumPrefix());
            compileStatement.bindString(2, phoneNumPrefix.getCountryCode());
            compileStatement.executeInsert();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            compileStatement.close();
        }
    }

    /**
     * 全ての番号プリフィックスを長い順に照会する<br>
     */
    public String[] getPhoneNumPrefix()
    {
        // Same as getLocalCountryPrefixs but over every country, still longest prefix first, and
        // null when the table is empty.
        String sql = "select "
                + PHONE_NUM_PREFIX_NUM_PREFIX
                + " from "
                + PHONE_NUM_PREFIX
                + " order by length("
                + PHONE_NUM_PREFIX_NUM_PREFIX
                + ") desc;";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        String[] resultStrings = new String[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            resultStrings[i] = cursor.getString(cursor.getColumnIndex(PHONE_NUM_PREFIX_NUM_PREFIX));
        }
        cursor.close();
        return resultStrings;
    }

    /**
     * Returns the operation text stored for the first row matching the country code, or null when
     * the country has no row.
     */
    public String getOperateZeroFromCountry(String countryCode){
        String sql = "select " + OPERATE_ZERO_COUNTRY_OPERATION + " from " + OPERATE_ZERO_COUNTRY
                + " where " +OPERATE_ZERO_COUNTRY_COUNTRY_CODE + " = ?;";
        Cursor cursor = db.rawQuery(sql,new String[]{countryCode});
        if(cursor == null || cursor.getCount() == 0){
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String result = cursor.getString(cursor.getColumnIndex(OPERATE_ZERO_COUNTRY_OPERATION));
        cursor.close();
        return result;
    }

    /**
     * 0の操作を行う国を削除する<br>
     */
    public void deleteOperateZero()
    {
        db.delete(OPERATE_ZERO_COUNTRY,null,null);
    }

    /**
     * 0の操作を行う国をバッチインサートする<br>
     */
    public void batchInsertOperateZero(ArrayList<OperateZeroCountry> operateZeros){
        String sql = "insert into " + OPERATE_ZERO_COUNTRY + " (" + OPERATE_ZERO_COUNTRY_COUNTRY_CODE
                + ", " + OPERATE_ZERO_COUNTRY_OPERATION + ") values (?, ?);";
        SQLiteStatement compileStatement = db.compileStatement(sql);
        db.beginTransaction();
        try {
        // The old zero operations are deleted inside the transaction, so they survive if any
        // insert throws.
        deleteOperateZero();
        for (OperateZeroCountry operateZeroCountry : operateZeros) {
            // The country code is bound as a long, since the entity returns it as a number.
            compileStatement.bindLong(1, operateZeroCountry.getCountryCode());
            compileStatement.bindString(2, operateZeroCountry.getOperation());
            compileStatement.executeInsert();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            compileStatement.close();
        }
    }

    /**
     * Returns every city row with its Chinese name, English name and number code; an empty table
     * gives an empty list.
     */
    public ArrayList<CityName_Num> getCityCodeAndCityName()
    {
        String[] columns = new String[] {"cityname_ch", "cityname_en", "numcode"};
        ArrayList<CityName_Num> cins = new ArrayList<CityName_Num>();
        Cursor cursor = db.query(CHINA_CITYNAME_NUMCODE, columns, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            CityName_Num cin = new CityName_Num();
            cin.setCityname_ch(cursor.getString(cursor.getColumnIndex("cityname_ch")));
            cin.setCityname_en(cursor.getString(cursor.getColumnIndex("cityname_en")));
            cin.setCode(cursor.getString(cursor.getColumnIndex("numcode")));
            cins.add(cin);
        }
        cursor.close();
        return cins;
    }

    /**
     * DBに費用レートを保存する<br>
     */
    public long insertRate(List<RateQuery> list){
        // Old rates are deleted and new ones inserted in one transaction. The return value is the
        // row id of the last insert: 0 for an empty list, and -1 if that last insert failed.
        db.beginTransaction();
        db.delete("billing_rate", null, null);
        long lastId=0;
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("area_id", list.get(i).getAREAID());
            values.put("rate", list.get(i).getRATE());
            lastId = db.insert("billing_rate", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return lastId;
    }

    public Rate queryRate(String countryCode, String number){
        // The US and Canada variants are reduced to "1" so they match the country code rows stored
        // under plain 1.
        if (countryCode.equalsIgnoreCase("1USA") || countryCode.equalsIgnoreCase("1CAN"))
            countryCode = "1";

        Rate rate = new Rate();
        // The inner query keeps each billing area whose area_code is a prefix of country code plus
        // number, and scores it by the length gap between the two. The outer join keeps areas
        // under the given country, and ordering by that gap with limit 1 picks the longest
        // matching code. For example, countryCode "86" with number "13812345678" gives
        // "8613812345678" (13 characters). Areas "86" (gap 11) and "86138" (gap 8) both match, so
        // "86138" wins.
        String sql = " select "
                + " country_name_en , m.location_name as location_name , m.rate as rate , m.area_code as area_code "
                + " from "
                + " dict_did_countrycode c "
                + "  join "
                + "(select a.rate , b.location_name , b.area_code , abs(length(?) - length(b.area_code)) as minlength  "
                + "from billing_rate a join dict_billing_area b on a.area_id = b.area_id  COLLATE NOCASE  "
                + " where (? like b.area_code || '%' )) m "
                + "on m.area_code like c.country_code || '%'  "
                + "where c.country_code = ? "
                + "order by minlength asc limit 0,1 ";
        // The full number fills the first two placeholders (length score and prefix test) and the
        // bare country code fills the third.
        Cursor cursor = db.rawQuery(sql, new String[]{countryCode+number,countryCode+number,countryCode});
        // When no area matches, the method returns null, not an empty Rate.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        else {
            // The limit means at most one row, so this loop body runs at most once.
            while(cursor.moveToNext())
            {
                String rateDouble = cursor.getString(cursor.getColumnIndex("rate"));
                // A matched area without a rate value is treated the same as no match.
                if (rateDouble == null) {
                    cursor.close();
                    return null;
                }
                // The rate string is passed to Util.roundDigit with 3 before it is stored, and the
                // matched area code is kept next to it.
                rate.setRate(Util.roundDigit(3, cursor.getString(cursor.getColumnIndex("rate"))));
                rate.setAreaCode(cursor.getString(cursor.getColumnIndex("area_code")));
                if (countryCode.equals("1"))
                    rate.setCountryNameEN(countryCode.substring(1));
                String countryName = cursor.getString(cursor.getColumnIndex("location_name"));
                // A missing location name also yields null, even though the rate was already set
                // on the object.
                if (countryName == null) {
                    cursor.close();
                    return null;
                }
                rate.setCountryNameEN(countryName);

            }
            cursor.close();
        }
        return rate;
    }

}
