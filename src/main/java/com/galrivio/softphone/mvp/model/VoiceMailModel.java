/*
 * Pairs a voicemail record with the name and contact id of a matching contact, and loads a list of
 * such pairs with one SQL query over sms_info_table, contact_phone_num and contact_information.
 * Each instance opens the database through DBAdapter when built, including every row object
 * created while loading.
 */
package com.galrivio.softphone.mvp.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.ui.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Voicemail entry joined with the matching contact's name and id.
 */
public class VoiceMailModel implements Serializable, IVoiceMailModel {

    private SQLiteDatabase db;
    public VoiceMailInfo info = null;

    public VoiceMailInfo getInfo() {
        return info;
    }

    public void setInfo(VoiceMailInfo info) {
        this.info = info;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String name;

    public int id;

    public int getId() {
        return this.id;
    }

    public void setId(int Id) {
        this.id = Id;
    }

    public VoiceMailModel() {
        db = DBAdapter.getInstance(MyApplication.baseContext).open();
    }

    /**
     * Left-joins voicemail rows to contact numbers either by equal number and country code, or,
     * for contact numbers whose split fields are null, by the original number ending with the
     * voicemail number and differing in length by fewer than 6 characters; a 14-character original
     * number thus matches an 11-character number it ends with. Unmatched voicemails still appear
     * with a null name. Rows come by time descending, at most keepNum of them, and one voicemail
     * appears once per matching contact.
     */
    public ArrayList<VoiceMailModel> getVoiceMails(int keepNum) {
        Cursor cursor = null;
        ArrayList<VoiceMailModel> result = new ArrayList<VoiceMailModel>();
        cursor = db.rawQuery("select t1.*, c2.name,c2.contact_id  from (select sms.* from sms_info_table sms where messageType='voicemail' ) t1 left join  " +
                "(select original_number,phone_number,country_code,contact_id from contact_phone_num group by phone_number,country_code,original_number) c1 " +
                "on (t1.phoneNumber = c1.phone_number and t1.countryCode = c1.country_code) or " +
                "(c1.original_number like '%' || t1.phoneNumber and abs(length(c1.original_number) - length(t1.phoneNumber)) < 6  and c1.country_code is NULL and c1.phone_number is NULL) " +
                "left join contact_information c2 on c1.contact_id = c2.contact_id order by t1.time desc limit ?", new String[]{String.valueOf(keepNum)});

        while (cursor.moveToNext()) {
            VoiceMailModel voiceMail = new VoiceMailModel();
            // Columns are read by position: 0 to 10 are expected to be sms_info_table's columns in
            // the order read below, 11 is c2.name and 12 is c2.contact_id, so a change to that
            // table's columns shifts every index.
            voiceMail.setId(cursor.getInt(12));
            voiceMail.setName(cursor.getString(11));

            VoiceMailInfo voiceMailInfo = new VoiceMailInfo();
            voiceMailInfo.setId(cursor.getInt(0));
            voiceMailInfo.setSmsId(cursor.getString(1));
            voiceMailInfo.setCountryCode(cursor.getString(2));
            voiceMailInfo.setPhoneNumber(cursor.getString(3));
            voiceMailInfo.setInputType(cursor.getInt(4));
            voiceMailInfo.setTime(cursor.getString(5));
            voiceMailInfo.setContent(cursor.getString(6));
            voiceMailInfo.setStatus(cursor.getString(7));
            voiceMailInfo.setMessageType(cursor.getString(8));
            voiceMailInfo.setPath(cursor.getString(9));
            voiceMailInfo.setMemo(cursor.getString(10));
            voiceMail.setInfo(voiceMailInfo);
            result.add(voiceMail);
        }

        cursor.close();

        return result;
    }
}
