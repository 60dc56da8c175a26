/*
 * Reads and writes the voice_mail table through a shared DBAdapter, reopening the database on each
 * call and keeping the latest handle in the db field. Listing maps each row to a VoiceMail, and
 * counting covers unread or all rows. Adding skips a file name already present. The oldest-entry
 * pair finds the earliest file by TIME and deletes the rows with that name.
 */
package com.galrivio.softphone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrivio.softphone.entity.VoiceMail;

import java.util.ArrayList;

public class VoiceMailDao {

    /**
     * These are positions in getAllVoiceMail's select list and must change with it; COUNTRY_CODE,
     * the seventh column, is read by name instead.
     */
    public static final int _ID_INDEX = 0;
    public static final int FILE_NAME_INDEX = 1;
    public static final int FROM_NUMBER_INDEX = 2;
    public static final int TIME_INDEX = 3;
    public static final int READ_INDEX = 4;
    public static final int LENGTH_INDEX = 5;
    public DBAdapter mDBAdapter;


    SQLiteDatabase db;

    public VoiceMailDao(Context context) {
        mDBAdapter = DBAdapter.getInstance(context);
    }

    public ArrayList<VoiceMail> getAllVoiceMail() {
        db = mDBAdapter.open();
        // Newest first, because TIME is sorted descending.
        Cursor voiceMailCursor = db.rawQuery("select _ID,FILE_NAME,FROM_NUMBER,TIME,READ,LENGTH,COUNTRY_CODE from voice_mail order by TIME desc ",
                null);
        if (voiceMailCursor != null) {
            ArrayList<VoiceMail> voiceMailArrayList = new ArrayList<VoiceMail>();
            while (voiceMailCursor.moveToNext()) {
                VoiceMail voiceMail = new VoiceMail();
                voiceMail._id = voiceMailCursor.getInt(_ID_INDEX);
                voiceMail.file_name = voiceMailCursor.getString(FILE_NAME_INDEX);
                voiceMail.countryCode = voiceMailCursor.getString(voiceMailCursor.getColumnIndex("COUNTRY_CODE"));
                voiceMail.phoneNumber = voiceMailCursor.getString(FROM_NUMBER_INDEX);
                voiceMail.time = voiceMailCursor.getLong(TIME_INDEX);
                // Only 1 counts as read; 0 or any other value maps to false.
                voiceMail.read = voiceMailCursor.getInt(READ_INDEX) == 1 ? true : false;
                voiceMail.length = voiceMailCursor.getInt(LENGTH_INDEX);
                voiceMailArrayList.add(voiceMail);
            }
            voiceMailCursor.close();
            return voiceMailArrayList;
        }
        // Reached only when rawQuery returns null; an empty table yields an empty list, not null.
        return null;
    }

    public int getVoiceMail_num() {
        db = mDBAdapter.open();
        // Counts unread messages, those whose READ equals "0"; the rows are fetched only to be
        // counted.
        Cursor voiceMailCursor = db.rawQuery("select * from voice_mail where READ=?", new String[]{"0"});
        int i = 0;
        i = voiceMailCursor.getCount();
        voiceMailCursor.close();
        return i;
    }

    public int getVoiceMail_Amount() {
        db = mDBAdapter.open();
        // Counts every stored message, read or not.
        Cursor voiceMailCursor = db.rawQuery("select * from voice_mail", null);
        int i = 0;
        i = voiceMailCursor.getCount();
        voiceMailCursor.close();
        return i;
    }

    /**
     * The file name is bound twice, once as the value and once for the NOT EXISTS check. read is
     * stored as "1" or "0", and time and length as decimal text.
     */
    public void addVoiceMail(VoiceMail voiceMail) {
        db = mDBAdapter.open();
        // Insert only if no row with the same file name exists yet
        db.execSQL("insert into voice_mail (file_name,from_number,time,read,length,country_code) select ?,?,?,?,?,? where not exists " +
                        "(select * from voice_mail where file_name = ?) ",
                new String[]{voiceMail.file_name, voiceMail.phoneNumber, voiceMail.time+"", (voiceMail.read ? 1 : 0)+"", voiceMail.length+"", voiceMail.countryCode, voiceMail.file_name});

    }

    public void delVoiceMailById(int id) {
        db = mDBAdapter.open();
        db.execSQL("delete from voice_mail where _id=?", new String[]{id + ""});
    }

    public void delVoiceMail() {
        db = mDBAdapter.open();
        db.execSQL("delete from voice_mail");
    }

    public void updateReadVoiceMailById(int id) {
        db = mDBAdapter.open();
        // Marks one message read; an unknown id updates nothing.
        db.execSQL("update voice_mail set read=? where _id=?", new String[]{"1", id + ""});
    }


    public String getLastVoiceMail() {
        db = mDBAdapter.open();
        // Ascending TIME puts the oldest message first; index 1 of select * is taken as the file
        // name, so this depends on the table's column order.
        Cursor cursor = db.rawQuery("select  * from voice_mail order by TIME asc", null);
        String filePath = null;
        // The break makes this loop run at most once; with no rows it returns null.
        while (cursor.moveToFirst()) {
            filePath = cursor.getString(1);
            break;
        }
        cursor.close();
        return filePath;
    }

    public void deleteLastVoiceMail() {
        db = mDBAdapter.open();
        String filePath = getLastVoiceMail();
        // Deletes every row that shares the oldest file name, not only the oldest row.
        db.execSQL("delete from voice_mail where FILE_NAME=?", new String[]{filePath});
    }

}
