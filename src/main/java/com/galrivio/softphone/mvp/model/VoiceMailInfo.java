/*
 * Holds one voicemail record as a plain bean and carries the SQLite operations that read and write
 * such records in sms_info_table through one database handle shared by every instance. Rows are
 * inserted singly or in a batch that skips IDs already present, looked up by their ID string,
 * partly updated with only the fields that are set, and trimmed one at a time past a kept count,
 * where trimming also deletes the matching file. The database methods act on the record or
 * arguments passed in, not on this instance's own fields, so any instance can serve as the entry
 * point.
 */
package com.galrivio.softphone.mvp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Voicemail record kept in sms_info_table, together with its database operations.
 */
public class VoiceMailInfo implements Serializable,IVoiceMailInfo {

    /**
     * Static, so it is opened once when the class is first loaded and shared by all instances.
     */
    private static SQLiteDatabase db = DBAdapter.getInstance(MyApplication.baseContext).open();

    /**
     * -1 means no row id is known; updateSmsInfo leaves _id out of the update while it is -1.
     */
    private int id = -1;

    /**
     * Both flags start true and are neither written nor read by any of the SQL in this class, so
     * they live only in memory.
     */
    private boolean isTopRead = true;
    private boolean isBottomRead = true;

    public boolean isTopRead() {
        return isTopRead;
    }

    public void setTopRead(boolean topRead) {
        isTopRead = topRead;
    }

    public boolean isBottomRead() {
        return isBottomRead;
    }

    public void setBottomRead(boolean bottomRead) {
        isBottomRead = bottomRead;
    }

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    private String smsId = "";
    private String countryCode = "";
    private String phoneNumber = "";
    /**
     * 0 doubles as unset in updateSmsInfo, which never writes a zero inputType.
     */
    private int inputType = 0;
    private String time = "";
    private String content = "";
    private String status = "";
    private String messageType = "";
    private String path = "";
    private String memo = "";

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getInputType() {
        return this.inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Inserts the whole list inside one transaction, reusing one compiled statement for every row.
     * Each record's ID is looked up first and a match is skipped, so IDs already in the table or
     * earlier in the same list are not inserted twice. A record that fails, for instance because a
     * field is null and bindString rejects nulls, is printed and skipped, and the other rows are
     * still committed.
     */
    public void batchInsertVoiceMailInfo(ArrayList<VoiceMailInfo> arrayList) {
        SQLiteStatement stat = db.compileStatement("INSERT INTO sms_info_table (ID, countryCode, phoneNumber, inputType, time, content, status, messageType, path, memo) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        db.beginTransaction();
        Cursor cursor = null;
        for (VoiceMailInfo sms : arrayList) {
            try {
                cursor = db.rawQuery("select * from sms_info_table where ID=?", new String[]{sms.getSmsId()});

                // skip records that are already stored
                if (cursor != null && cursor.getCount() != 0) {
                    // continue still runs the finally block, so the cursor of a skipped record is
                    // closed.
                    continue;
                }

                stat.bindString(1, sms.getSmsId());
                stat.bindString(2, sms.getCountryCode());
                stat.bindString(3, sms.getPhoneNumber());
                stat.bindLong(4, sms.getInputType());
                stat.bindString(5, sms.getTime());
                stat.bindString(6, sms.getContent());
                stat.bindString(7, sms.getStatus());
                stat.bindString(8, sms.getMessageType());
                stat.bindString(9, sms.getPath());
                stat.bindString(10, sms.getMemo());
                stat.executeInsert();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Reached even after per-row failures, since each one is caught inside the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
        stat.close();
    }

    /**
     * Removes at most one voicemail, the row picked by getFirstVoiceMailID(keepNum), deleting both
     * its table row and its file by the same smsId. With keepNum 50 and 53 voicemails, the 51st
     * newest by _id is deleted and returned; with 50 or fewer, nothing is deleted and null is
     * returned. Trimming several rows takes repeated calls.
     */
    public VoiceMailInfo deleteVoiceMailOverNum(int keepNum) {
        VoiceMailInfo voiceMailInfo = null;

        voiceMailInfo = getFirstVoiceMailID(keepNum);
        if (voiceMailInfo != null) {
            deleteSingleSMSID(String.valueOf(voiceMailInfo.getSmsId()));

            //删除语音留言文件
            Util.deleteFile(voiceMailInfo.getSmsId(), false);

        }
        return voiceMailInfo;
    }

    /**
     * Returns the number of rows removed, 0 when no row has this ID.
     */
    public int deleteSingleSMSID(String smsID) {
        String[] whereArgs = {smsID};
        return db.delete("sms_info_table", "ID=?", whereArgs);
    }

    /**
     * Orders voicemail rows newest first by _id, skips keepNum of them and reads one, so keepNum 0
     * gives the newest row and keepNum 10 the eleventh. Only _id and the ID string are filled in;
     * other fields keep their defaults. Returns null when there are keepNum rows or fewer.
     */
    public VoiceMailInfo getFirstVoiceMailID(int keepNum) {
        Cursor cursor = null;
        VoiceMailInfo vms = null;

        try {
            cursor = db.rawQuery("SELECT * FROM sms_info_table WHERE messageType = 'voicemail' order by _id desc limit 1 offset ? ", new String[]{String.valueOf(keepNum)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    vms = new VoiceMailInfo();
                    vms.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    vms.setSmsId(cursor.getString(cursor.getColumnIndex("ID")));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return vms;
    }

    /**
     * Updates every row whose given column equals value, writing only the fields of sms that
     * differ from their defaults: non-empty strings, an inputType other than 0 and an _id other
     * than -1. A field therefore cannot be cleared to empty or set to 0 this way. column is joined
     * into the SQL text while value is bound as an argument. Returns the number of rows changed.
     */
    public long updateSmsInfo(String column, String value, VoiceMailInfo sms) {
        String clause = column + "=?";
        ContentValues values = new ContentValues();

        if (sms.getId() != -1) {
            values.put("_id", sms.getId());
        }

        if (!TextUtils.isEmpty(sms.getCountryCode())) {
            values.put("countryCode", sms.getCountryCode());
        }

        if (!TextUtils.isEmpty(sms.getPhoneNumber())) {
            values.put("phoneNumber", sms.getPhoneNumber());
        }


        if (sms.getInputType() != 0) {
            values.put("inputType", sms.getInputType());
        }

        if (!TextUtils.isEmpty(sms.getTime())) {
            values.put("time", sms.getTime());
        }

        if (!TextUtils.isEmpty(sms.getContent())) {
            values.put("content", sms.getContent());
        }

        if (!TextUtils.isEmpty(sms.getStatus())) {
            values.put("status", sms.getStatus());
        }

        if (!TextUtils.isEmpty(sms.getMessageType())) {
            values.put("messageType", sms.getMessageType());
        }

        if (!TextUtils.isEmpty(sms.getPath())) {
            values.put("path", sms.getPath());
        }

        if (!TextUtils.isEmpty(sms.getMemo())) {
            values.put("memo", sms.getMemo());
        }

        if (!TextUtils.isEmpty(sms.getSmsId())) {
            values.put("ID", sms.getSmsId());
        }

        return db.update("sms_info_table", values, clause, new String[]{value});
    }

    /**
     * Returns the row whose ID equals smsId with all columns copied, or null when none matches; if
     * several rows share the ID, the last one read is kept. Exceptions while reading are ignored
     * and whatever was built so far is returned.
     */
    public VoiceMailInfo selectBySMSId(String smsId) {
        Cursor cursor = null;
        VoiceMailInfo vms = null;

        try {
            cursor = db.rawQuery("SELECT * FROM sms_info_table WHERE ID = ? ", new String[]{smsId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    vms = new VoiceMailInfo();
                    vms.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    vms.setSmsId(cursor.getString(cursor.getColumnIndex("ID")));
                    vms.setCountryCode(cursor.getString(cursor.getColumnIndex("countryCode")));
                    vms.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
                    vms.setInputType(cursor.getInt(cursor.getColumnIndex("inputType")));
                    vms.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    vms.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    vms.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    vms.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
                    vms.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    vms.setMemo(cursor.getString(cursor.getColumnIndex("memo")));

                }
            }
        } catch (Exception e) {

        } finally {
            cursor.close();
        }

        return vms;
    }

    /**
     * Unlike updateSmsInfo, writes every field, empty strings and a zero inputType included, with
     * no check for an existing ID. Returns the new row id, or -1 when SQLite reports an error.
     */
    public long insertSingleVoiceMailInfo(VoiceMailInfo sms) {
        ContentValues values = new ContentValues();

        values.put("ID", sms.getSmsId());
        values.put("countryCode", sms.getCountryCode());
        values.put("phoneNumber", sms.getPhoneNumber());
        values.put("inputType", sms.getInputType());
        values.put("time", sms.getTime());
        values.put("content", sms.getContent());
        values.put("status", sms.getStatus());
        values.put("messageType", sms.getMessageType());
        values.put("path", sms.getPath());
        values.put("memo", sms.getMemo());

        return db.insert("sms_info_table", null, values);
    }
}
