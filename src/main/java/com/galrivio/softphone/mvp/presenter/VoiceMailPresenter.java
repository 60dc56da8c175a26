/*
 * Thin facade that forwards voicemail operations to two model objects, both created once in the
 * constructor. Building the display list goes to an IVoiceMailModel. Storage of single messages
 * goes to an IVoiceMailInfo: insert, batch insert, update, select, delete by SMS id, or delete by
 * a day count. Each method returns whatever its delegate returns, and this class keeps no other
 * state.
 */
package com.galrivio.softphone.mvp.presenter;

import com.galrivio.softphone.mvp.model.IVoiceMailInfo;
import com.galrivio.softphone.mvp.model.IVoiceMailModel;
import com.galrivio.softphone.mvp.model.VoiceMailInfo;
import com.galrivio.softphone.mvp.model.VoiceMailModel;

import java.util.ArrayList;

public class VoiceMailPresenter{


    private IVoiceMailModel mVoiceMailModel;
    private IVoiceMailInfo mVoiceMailInfo;

    public  VoiceMailPresenter(){
        mVoiceMailModel = new VoiceMailModel();
        mVoiceMailInfo = new VoiceMailInfo();
    }

    public ArrayList<VoiceMailModel> getVoiceMails(int id)
    {
        return mVoiceMailModel.getVoiceMails(id);
    }

    public long updateSmsInfo(String smsID, String msgType, VoiceMailInfo info)
    {
        return mVoiceMailInfo.updateSmsInfo(smsID,msgType,info);
    }

    public int deleteSingleSMSID(String smsID)
    {
        return mVoiceMailInfo.deleteSingleSMSID(smsID);
    }

    public VoiceMailInfo deleteVoiceMailOverNum(int day)
    {
        return mVoiceMailInfo.deleteVoiceMailOverNum(day);
    }

    public void batchInsertVoiceMailInfo(ArrayList<VoiceMailInfo> info)
    {
        mVoiceMailInfo.batchInsertVoiceMailInfo(info);
    }

    public VoiceMailInfo selectBySMSId(String smsID)
    {
        return mVoiceMailInfo.selectBySMSId(smsID);
    }

    public long insertSingleVoiceMailInfo(VoiceMailInfo info)
    {
        return mVoiceMailInfo.insertSingleVoiceMailInfo(info);
    }


}
